/*
 * Matches a lookup name against the older Contacts provider's phone filter to get a person Uri,
 * and then loads that person's photo. Each name is queried once, and the result, hit or miss, is
 * kept in the shared uriCache.
 */
package com.galtanix.commons.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;

import com.galtanix.commons.ResourceIds;

class LegacyContactPhotoLoader extends ContactPhotoLoader {
  private Context context;

  public LegacyContactPhotoLoader(Context context) {
    this.context = context;
  }

  @Override
  public Bitmap loadPhoto(String lookupName, Bitmap bitmap) {
    // A null or empty name returns the given bitmap unchanged; a cached null Uri also skips
    // loading, so a miss is never queried again while it stays cached.
    if (lookupName != null && lookupName.length() > 0) {
      Uri uri = null;
      if (uriCache.containsKey(lookupName)) {
        uri = uriCache.get(lookupName);
      } else {
        uri = lookupPersonUri(lookupName);
        uriCache.put(lookupName, uri);
      }
      if (uri != null) {
        // Once a person is found, the caller's default is replaced by the platform's result, which
        // is the commons_placeholder image when that person has no photo.
        bitmap = Contacts.People.loadContactPhoto(context, uri, ResourceIds.DrawableIds.commons_placeholder, null);
      }
    }
    return bitmap;
  }

  public Uri lookupPersonUri(String lookupName) {
    Uri uri = null;
    Uri searchUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(lookupName));
    Cursor c = null;
    try {
      c = context.getContentResolver().query(searchUri, new String[]{Contacts.Phones.PERSON_ID}, null, null, null);
      // Only the first matching row is used; a null person id leaves the Uri null.
      if (c != null && c.moveToFirst() && !c.isNull(0)) {
        uri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(c.getInt(0)));
      }
    } catch (IllegalArgumentException e) {
      // No person could be looked up; fall through with a null uri.
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return uri;
  }
}
