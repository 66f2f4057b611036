/*
 * Supplies emoticon keywords, the image names they map to and the length of the longest keyword.
 */
package com.galtanix.commons.emoticon;

public interface EmoticonSource {
    int getMaxEmoticonLength();
    CharSequence buildImageTag(String keyword, String path);
    String findImageSource(String keyword);
}
