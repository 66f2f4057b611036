package com.galtanix.commons.emoji;

/**
 * Joins a message's sender and text. The '\u00a0' between them is the line break that
 * EmoticonParser turns into &lt;br/&gt; and EmoticonTextView into a space.
 */
public class EmojiFormatter {
    public static CharSequence format(String text, int breaks) {
        return formatWithSender(null, text, breaks);
    }

    /**
     * With a sender, gives "sender:" and the text after the given number of line breaks; without
     * one, the text alone.
     */
    public static CharSequence formatWithSender(String sender, String text, int breaks) {
        if (sender == null) {
            return text;
        }
        final StringBuilder builder = new StringBuilder(sender).append(':');
        for (int i = 0; i < breaks; i++) {
            builder.append('\u00a0');
        }
        return builder.append(text);
    }
}
