/*
 * Provides quick pre-scans that let callers skip emoticon and emoji work on plain text.
 */
package com.galtanix.commons.emoticon;

import com.galtanix.commons.emoji.EmojiChecks;
import com.galtanix.commons.text.EmojiCharacters;

public class EmoticonChecks {
    public static boolean containsEmoji(CharSequence text) {
        return EmojiChecks.containsEmoji(text);
    }

    public static boolean needsEmoticonParsing(CharSequence text) {
        boolean need = false;
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Any control character below space (which includes '\n'), a non-breaking space, an
            // emoji char or '(' counts, and the first hit ends the scan.
            if (c < ' ' || c == '\u00a0' || EmojiCharacters.isEmoji(c) || c == '(') {
                need = true;
                break;
            }
        }
        return need;
    }
}
