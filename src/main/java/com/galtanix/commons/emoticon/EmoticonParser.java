/*
 * Turns text into HTML-ready markup: a registered EmoticonSource replaces '(keyword)' runs with
 * image tags, emoji chars become their HTML form and newlines become <br/>. Text that the checks
 * clear is returned as the same object; otherwise a StringBuilder comes back.
 */
package com.galtanix.commons.emoticon;

import com.galtanix.commons.text.EmojiCharacters;

public class EmoticonParser {
  private static EmoticonSource source;

  public static CharSequence parseEmoticons(CharSequence text, boolean parseEmoticons) {
    return parseEmoticons(text, parseEmoticons, true);
  }

  public static CharSequence parseEmoticons(CharSequence text, boolean parseEmoticons, boolean parseEmoji) {
    if (parseEmoticons ? EmoticonChecks.needsEmoticonParsing(text)
        : EmoticonChecks.containsEmoji(text)) {
      final int len = text.length();
      StringBuilder builder = new StringBuilder(len * 3);
      outer:
      for (int i = 0; i < len; i++) {
        char c = text.charAt(i);
        // Example: with a max length of 5, a '(' at i=0 in "(smile) hi" gives max=7, so j scans
        // from 1 to 6, finds ')' at 6 and looks up "smile". An unknown keyword keeps the scan
        // going for a later ')', and otherwise '(' is emitted alone.
        if (c == '(' && i < len - 2 && parseEmoticons && source != null) {
          int max = i + 2 + source.getMaxEmoticonLength();
          if (max > len) {
            max = len;
          }
          for (int j = i + 1; j < max; j++) {
            if (text.charAt(j) == ')') {
              String resource = source.findImageSource(text.subSequence(i + 1, j).toString());
              if (resource != null) {
                builder.append(source.buildImageTag(text.subSequence(i, j + 1).toString(), resource));
                i = j;
                continue outer;
              }
            }
          }
          builder.append(c);
        } else if (EmojiCharacters.isEmoji(c) && parseEmoji) {
          builder.append(EmojiCharacters.toHtml(c));
        } else if (c == '\n') {
          // The newline becomes a line break, which HTML would otherwise fold into a space.
          builder.append("<br/>");
        } else {
          builder.append(c);
        }
      }
      text = builder;
    }
    return text;
  }

  /**
   * Register the source of the emoticon resources.
   */
  public static void setSource(EmoticonSource emoticonSource) {
    // Later calls are ignored, so the first source registered stays in place.
    if (source == null) {
      source = emoticonSource;
    }
  }
}
