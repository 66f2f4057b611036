/*
 * Reports whether any char of the text lies in the EmojiCharacters ranges, stopping at the first
 * match. Empty text gives false.
 */
package com.galtanix.commons.emoji;

import com.galtanix.commons.text.EmojiCharacters;

public class EmojiChecks {
    public static boolean containsEmoji(CharSequence text) {
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            if (EmojiCharacters.isEmoji(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
