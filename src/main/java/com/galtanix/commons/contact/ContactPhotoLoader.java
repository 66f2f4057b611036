/*
 * Creates a photo loader suited to the platform's contacts API on the first call and returns that
 * same instance afterwards, so only the first caller's Context is kept. Subclasses share uriCache,
 * which maps each lookup name to a contact Uri, or to null after a failed lookup.
 */
package com.galtanix.commons.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;

public abstract class ContactPhotoLoader {
  private static ContactPhotoLoader instance;
  private static final HashMap<String, String> lookupNames = new HashMap<String, String>();

  protected final static HashMap<String, Uri> uriCache = new HashMap<String, Uri>();

  public static synchronized ContactPhotoLoader getInstance(Context context) {
    if (instance != null) {
      return instance;
    }
    try {
      // Build.VERSION.SDK is a string; if it does not parse, the catch falls through to the legacy
      // loader.
      final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
      if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
        instance = new ModernContactPhotoLoader(context);
        return instance;
      }
    } catch (NumberFormatException e) {
    }
    instance = new LegacyContactPhotoLoader(context);
    return instance;
  }

  public abstract Bitmap loadPhoto(String lookupName, Bitmap defaultPhoto);
}
