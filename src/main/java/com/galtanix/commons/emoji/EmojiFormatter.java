package com.galtanix.commons.emoji;

/**
 * Joins a message's sender and text. The '\u00a0' between them reads as a space in the files
 * and in EmoticonTextView.
 */
public class EmojiFormatter {
    public static CharSequence format(String text, int spaces) {
        return formatWithSender(null, text, spaces);
    }

    /**
     * With a sender, gives "sender:" and the text after the given number of non-breaking spaces;
     * without one, the text alone.
     */
    public static CharSequence formatWithSender(String sender, String text, int spaces) {
        if (sender == null) {
            return text;
        }
        final StringBuilder builder = new StringBuilder(sender).append(':');
        for (int i = 0; i < spaces; i++) {
            builder.append('\u00a0');
        }
        return builder.append(text);
    }
}
