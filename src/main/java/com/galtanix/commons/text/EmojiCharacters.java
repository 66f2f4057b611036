package com.galtanix.commons.text;

/**
 * Emoji that fit in one char: the symbol and dingbat blocks (U+2600 to U+27BF) and the private-use
 * area (U+E000 to U+F8FF), where phones kept their own emoji.
 */
public class EmojiCharacters {
    public static boolean isEmoji(char c) {
        return (c >= '\u2600' && c <= '\u27bf') || (c >= '\ue000' && c <= '\uf8ff');
    }

    /**
     * A numeric character reference, so the emoji survives whatever charset reads the page.
     */
    public static String toHtml(char c) {
        return "&#" + (int) c + ";";
    }
}
