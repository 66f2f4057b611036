/*
 * Binds conversation rows of a cursor to list items, showing the thread name, a cached message
 * snippet and a contact photo. Photos are looked up by address in an in-memory LRU cache. On a
 * miss the placeholder is shown and a background task loads the photo, stores it in the cache and
 * sets it on the view only if the view is still tagged with the same thread id. Group threads
 * always show the shared group image and never start a load.
 */
package com.galtanix.vbtotext;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galtanix.commons.contact.ContactPhotoLoader;
import com.galtanix.commons.emoticon.EmoticonTextView;
import com.galtanix.vbtotext.history.MessageSnippetCache;
import com.galtanix.vbtotext.history.ThreadNames;

public class ConversationAdapter extends ResourceCursorAdapter
{
	private ContactPhotoLoader photoManager;
	private LruCache<String, Bitmap> bitmapCache;
	private MessageSnippetCache snippetCache;
	private Bitmap placeholderBitmap;
	private Bitmap groupBitmap;

	public ConversationAdapter(Context context, Cursor cursor)
	{
		super(context, R.layout.conversation_item, cursor, false);

		photoManager = ContactPhotoLoader.getInstance(context);

		snippetCache = MessageSnippetCache.getInstance(context);

		groupBitmap = BitmapFactory.decodeResource(context.getResources(),
			R.drawable.group);
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
			R.drawable.commons_placeholder);

		// Capacity is 2 MiB counted in bytes by sizeOf; for example, a 96x96 ARGB_8888 photo costs
		// 96*4*96 = 36864 bytes.
		bitmapCache = new LruCache<String, Bitmap>(
			2 * 1024 * 1024)
		{
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Shared default bitmaps do not count against the cache size
				if (bitmap == placeholderBitmap || bitmap == groupBitmap)
				{
					return 0;
				}

				// getByteCount exists only from API 12, so earlier releases use row bytes times
				// height instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					return bitmap.getByteCount();
				}
				else
				{
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			}

		};
	}

	private class PhotoLoadTask extends AsyncTask<String, String, Bitmap>
	{
		private View itemView;

		private long conversationId;

		private PhotoLoadTask(View targetView, long conversationId)
		{
			itemView = targetView;
			this.conversationId = conversationId;
		}

		@Override
		protected Bitmap doInBackground(String... address)
		{
			return loadBitmap(address);
		}

		protected void showBitmap(Bitmap bitmap)
		{
			// The view may have been recycled for another conversation meanwhile
			Long tagConversationId = (Long) itemView.getTag();
			if (tagConversationId.equals(conversationId))
			{
				ImageView photoView = (ImageView) itemView.findViewById(R.id.conversation_item_photo);
				photoView.setImageBitmap(bitmap);
			}
		}

		protected void onPostExecute(Bitmap b)
		{
			showBitmap(b);
		}

		/**
		 * Runs on the worker thread. A failed lookup falls back to the placeholder, and the result
		 * is cached even when it is the placeholder, so an address without a photo is not looked
		 * up again while its entry stays in the cache.
		 */
		protected Bitmap loadBitmap(String... params)
		{
			String address = params[0];

			Bitmap bitmap;
			try
			{
				bitmap = photoManager.loadPhoto(address, placeholderBitmap);
			}
			catch (Exception e)
			{
				bitmap = placeholderBitmap;
			}

			bitmapCache.put(address, bitmap);
			return bitmap;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// Columns used: 1 is the thread id, 2 the address and 3 the name. The thread id becomes
		// the view's tag, which PhotoLoadTask checks before setting its image.
		long threadId = cursor.getLong(1);
		view.setTag(threadId);

		// Conversation name
		TextView nameTextView = (TextView) view.findViewById(R.id.conversation_item_name);
		nameTextView.setText(cursor.getString(3));

		// Find proper message text
		EmoticonTextView msgTextView = (EmoticonTextView) view.findViewById(R.id.conversation_item_msg);
		CharSequence snippet = snippetCache.getSnippet(threadId);
		if (snippet != null)
		{
			msgTextView.setEmoticonText(snippet);
		}
		else
		{
			msgTextView.setText(R.string.no_msgs);
		}

		ImageView photoView = (ImageView) view.findViewById(R.id.conversation_item_photo);

		if (ThreadNames.isGroupId(threadId))
		{
			photoView.setImageBitmap(groupBitmap);
		}
		else
		{
			String address = cursor.getString(2);

			Bitmap bitmap = bitmapCache.get(address);
			if (bitmap != null)
			{
				photoView.setImageBitmap(bitmap);
			}
			else
			{
				// The placeholder is set first so that a recycled view does not keep the previous
				// conversation's photo while the load runs.
				photoView.setImageBitmap(placeholderBitmap);
				new PhotoLoadTask(view, threadId).execute(address);
			}
		}
	}
}
