/*
 * Shows text in a TextView with '(keyword)' emoticons and emoji drawn as inline images. The text
 * is rebuilt as escaped HTML with img tags, then Html.fromHtml asks imageGetter for each image by
 * drawable name. The EmoticonSource is static and set once for all instances, apart from the one
 * EmoticonParser holds. A failure during the rebuild falls back to the raw text, and a failure
 * there falls back to an empty string.
 */
package com.galtanix.commons.emoticon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galtanix.commons.text.EmojiCharacters;

public class EmoticonTextView extends TextView {
    private Resources resources;
    private Context context;
    /**
     * Resolves the tag's src as a drawable name in this app's package and sizes it to 1.3 times
     * the text size; for example, a 20px text size gives a 26 by 26 box. A name that does not
     * resolve makes getDrawable throw, and the catch in setEmoticonText handles it.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            final int resourceId = resources.getIdentifier(source, "drawable", context.getPackageName());
            drawable = resources.getDrawable(resourceId);
            if (drawable != null) {
                float size = getTextSize();
                int imageSize = (int) (1.3 * size);
                drawable.setBounds(0, 0, imageSize, imageSize);
            }
            return drawable;
        }
    };
    private static EmoticonSource sourceHandler;

    public EmoticonTextView(Context context) {
        super(context);
        this.context = context;
        resources = context.getResources();
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = context.getResources();
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        resources = context.getResources();
    }

    public static void setEmoticonSource(EmoticonSource source) {
        // The first registration wins, and later calls are ignored.
        if (sourceHandler == null) {
            sourceHandler = source;
        }
    }

    public void setEmoticonText(CharSequence text) {
        try {
            // Text with none of the trigger characters is set as it is, without any HTML
            // conversion.
            if (!EmoticonChecks.needsEmoticonParsing(text)) {
                setText(text);
                return;
            }
            try {
                final int len = text.length();
                StringBuilder builder = new StringBuilder(len * 3);
                outer:
                for (int i = 0; i < len; i++) {
                    char c = text.charAt(i);
                    if (c == '(' && i < len - 2 && sourceHandler != null) {
                        int max = i + 2 + sourceHandler.getMaxEmoticonLength();
                        if (max > len) {
                            max = len;
                        }
                        for (int j = i + 1; j < max; j++) {
                            if (text.charAt(j) == ')') {
                                String resource = sourceHandler.findImageSource(text.subSequence(i + 1, j).toString());
                                if (resource != null) {
                                    // The src is the name findImageSource returned, which
                                    // imageGetter later resolves as a drawable.
                                    builder.append("<img src=\"").append(resource).append("\"/>");
                                    i = j;
                                    continue outer;
                                }
                            }
                        }
                        builder.append(c);
                    } else if (EmojiCharacters.isEmoji(c)) {
                        builder.append(EmojiCharacters.toHtml(c));
                    } else if (c == '\u00a0') {
                        // The non-breaking space becomes a plain space here.
                        builder.append(' ');
                    } else {
                        // Escaped, so the message's own '<' or '&' shows as text, not markup.
                        builder.append(TextUtils.htmlEncode(String.valueOf(c)));
                    }
                }
                // fromHtml calls imageGetter for each img tag during this call, so a missing
                // drawable surfaces here.
                setText(Html.fromHtml(builder.toString(), imageGetter, null));
            } catch (Exception e) {
                setText(text);
            }
        } catch (Exception e) {
            // Reached when the check or setText itself throws; for example, null text fails at
            // text.length() and ends up here.
            setText("");
        }

    }
}
