/*
 * Resolves a lookup name through the phone lookup table to a lookup-key Uri, then to a numeric
 * contact id. It caches the Uri built from that id in the shared uriCache and decodes the
 * contact's photo stream. A failure at any step yields a null Uri, which is cached as well, and
 * the caller's default bitmap is returned.
 */
package com.galtanix.commons.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

class ModernContactPhotoLoader extends ContactPhotoLoader {
  private Context context;

  public ModernContactPhotoLoader(Context context) {
    this.context = context;
  }

  @Override
  public Bitmap loadPhoto(String lookupName, Bitmap bitmap) {
    if (lookupName != null && lookupName.length() > 0) {
      Uri uri = null;
      if (uriCache.containsKey(lookupName)) {
        uri = uriCache.get(lookupName);
      } else {
        int id = lookupContactId(lookupName);
        if (id != -1) {
          uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        }
        // A miss is stored as null too, so that name is not queried again while the entry stays
        // cached.
        uriCache.put(lookupName, uri);
      }
      if (uri != null) {
        // A contact without a photo gives a null stream, and the caller's bitmap is then kept as
        // it is.
        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        if (inputStream != null) {
          bitmap = BitmapFactory.decodeStream(inputStream);
          try {
            inputStream.close();
          } catch (IOException e) {
            // The photo is already decoded.
          }
        }
      }
    }
    return bitmap;
  }

  public Uri lookupContactUri(String lookupName) {
    Uri uri = null;
    Uri searchUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(lookupName));
    Cursor c = null;
    try {
      c = context.getContentResolver().query(searchUri, new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
      // Only the lookup key of the first matching row is used; an unknown name or a null key
      // leaves the Uri null.
      if (c != null && c.moveToFirst() && !c.isNull(0)) {
        uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, c.getString(0));
      }
    } catch (IllegalArgumentException e) {
      // No contact could be looked up; fall through with a null uri.
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return uri;
  }

  public int lookupContactId(String lookupName) {
    int contactId = -1;
    // This takes two queries: lookupContactUri finds the lookup key, then the Contacts table
    // resolves it to _ID. A result of -1 means either step found nothing.
    Uri uri = lookupContactUri(lookupName);
    if (uri == null) {
      return contactId;
    }
    Cursor c = null;
    try {
      c = context.getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
      if (c != null && c.moveToFirst() && !c.isNull(0)) {
        contactId = c.getInt(0);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return contactId;
  }
}
