/*
 * Builds the app's dialogs and posts status messages to a Handler. The about dialog is assembled
 * in code as a scrolling vertical column of text lines and buttons, titled with the app name and
 * version. The choice dialogs each show a single-choice list preselected from a holder object,
 * write the picked item back into that holder and close themselves. The two send helpers differ
 * only in the message code and in whether the payload travels in arg1 or obj.
 */
package com.galtanix.vbtotext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtanix.commons.intents.RateLauncher;
import com.galtanix.commons.intents.UrlLauncher;

public class Dialogs
{
	public static AlertDialog createAboutDialog(final Activity context, final int appNameId, final int iconId)
	{
		final TypedArray t = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });

		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		// Copyright text view
		{
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setText("Copyright (c) 2017 Vendor");
			textView.setTextColor(t.getColor(0, 0x00ffffff));
			textView.setTextSize(18);
			layout.addView(textView);
			t.recycle();
		}

		// These params, with a 10-pixel top margin, are shared by both web lines and both buttons
		// below.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = 10;

		{
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			// Auto-link turns the address text into a tappable web link.
			textView.setAutoLinkMask(Linkify.WEB_URLS);
			textView.setText("www.vendor.example");
			textView.setTextSize(18);
			layout.addView(textView);
		}

		{
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setAutoLinkMask(Linkify.WEB_URLS);
			textView.setText("www.vendor.example/privacy/");
			textView.setTextSize(18);
			layout.addView(textView);
		}

		// 'Rate it' button
		{
			Button rateButton = new Button(context);
			rateButton.setLayoutParams(layoutParams);
			rateButton.setCompoundDrawablePadding(4);
			rateButton.setCompoundDrawablesWithIntrinsicBounds(
				context.getResources().getDrawable(R.drawable.commons_star), null, null, null);
			rateButton.setText(R.string.commons_rate_it);
			// The rate and page buttons open their targets through the commons launchers, using
			// the dialog's activity as context.
			rateButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RateLauncher.openRatePage(context);
				}
			});
			layout.addView(rateButton);
		}

		// Facebook button
		{
			final Button fbButton = new Button(context);
			fbButton.setCompoundDrawablePadding(4);
			fbButton.setCompoundDrawablesWithIntrinsicBounds(
				context.getResources().getDrawable(R.drawable.commons_fb), null, null, null);
			fbButton.setLayoutParams(layoutParams);
			fbButton.setText(R.string.commons_fb);
			fbButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UrlLauncher.openUrl(context,
						"http://www.facebook.com/examplepage");
				}
			});
			layout.addView(fbButton);
		}

		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT));
		scrollView.addView(layout);

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(iconId);

		// If the package cannot be found the dialog has no title, but the icon and content are
		// still shown.
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			builder.setTitle(context.getString(appNameId) + " " + info.versionName);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		builder.setView(scrollView);
		// A null listener still lets the neutral button close the dialog.
		builder.setNeutralButton(R.string.commons_close, null);

		return builder.create();
	}

	/**
	 * itemsId is the items array resource, and exportType's current value is the preselected
	 * index. A click stores the chosen index, relabels the button and closes the
	 * dialog.
	 */
	public static AlertDialog createExportDialog(final Context context, final ExportType exportType,
		final Button button, final int itemsId, final boolean changeExtension)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.export_to);
		builder.setSingleChoiceItems(itemsId, exportType.getValue(),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int item)
				{
					exportType.setValue(item);
					// The label is read back from exportType after the new value is set, so it
					// shows whatever text the holder gives for the new index.
					button.setText(exportType.getText());
					dialog.dismiss();
				}
			});
		return builder.create();
	}

	/**
	 * keysId is the displayed items array, and the array named by valuesId supplies the stored
	 * values. Both arrays must have the same length and order, because one
	 * index is used for both.
	 */
	public static AlertDialog createFileTypeDialog(final Context context, final FileType fileType,
		final int keysId, final int valuesId)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.file_type);
		builder.setSingleChoiceItems(keysId, fileType.getCheckedItem(),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The values array is read at click time and indexed with the same position as
					// the displayed item; for example, picking the third key stores the third
					// value.
					final String[] entries =
						context.getResources().getStringArray(valuesId);
					fileType.setValue(entries[which]);
					dialog.dismiss();
				}
			});
		return builder.create();
	}

	public static AlertDialog createTypeFilterDialog(final Context context, final TypeFilter typeFilter)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.filter_type);
		// The clicked position itself is stored as the type, so the order of type_filter_keys
		// fixes the numbering that TypeFilter receives.
		builder.setSingleChoiceItems(R.array.type_filter_keys,
			typeFilter.getType(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					typeFilter.setType(which);
					dialog.dismiss();
				}
			});
		return builder.create();
	}

	public static void sendArgMessage(Handler handler, int resId)
	{
		// Sends what code 3 with the resource id in arg1. The receiving handler tells this apart
		// from sendObjMessage's code 1 by the what field.
		Message message = handler.obtainMessage(3);
		message.arg1 = resId;
		handler.sendMessage(message);
	}

	public static void sendObjMessage(Handler handler, String text)
	{
		// obtainMessage takes a Message from the shared pool instead of allocating a new one, and
		// the text is carried in obj.
		Message message = handler.obtainMessage(1);
		message.obj = text;
		handler.sendMessage(message);
	}
}
