/*
 * Runs a save-as flow in two steps. show() opens a name dialog filled with a suggested name. On OK
 * it either flags an empty name, or closes the dialog and passes the File to the file listener,
 * asking through confirm() first when that file already exists. The cancel listener is read when
 * each dialog is built, so it has to be set before show(). The file listener is read only when OK
 * or yes is pressed.
 */
package com.galtanix.commons.sdio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

import java.io.File;

/**
 * Asks for the name of a new file in a folder. The extension is added to the name; an empty name
 * is refused, and an existing file is replaced only after the user says yes.
 */
public class FileNameDialog {
    public interface OnFileSelectedListener {
        /**
         * Every call from this class passes false for isFileChooser.
         */
        void onFileSelected(File file, boolean isFileChooser);
    }

    private final Activity activity;
    private final File folder;
    private final String extension;
    private DialogInterface.OnCancelListener cancelListener;
    private OnFileSelectedListener fileListener;

    public FileNameDialog(Activity activity, File folder, String extension) {
        this.activity = activity;
        this.folder = folder;
        this.extension = extension;
    }

    /**
     * Hears Cancel, Back and a "no" to replacing a file.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        fileListener = listener;
    }

    public void show(String name) {
        final View view = activity.getLayoutInflater().inflate(ResourceIds.LayoutIds.sdio_saveas_dialog, null);
        ((TextView) view.findViewById(ResourceIds.ViewIds.sdio_saveas_dialog_text1))
                .setText(activity.getString(ResourceIds.StringIds.sdio_sd_folder, folder.getPath()));
        final EditText edit = (EditText) view.findViewById(ResourceIds.ViewIds.sdio_saveas_dialog_file);
        // The suggested name is shown as given. OK adds the extension later if it is missing.
        edit.setText(name);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceIds.StringIds.sdio_save_as)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss(), so Cancel reaches the same cancel
                        // listener as Back.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
        // Set after show(), so that a refused name leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String fileName = edit.getText().toString().trim();
                if (fileName.length() == 0) {
                    // The sdio_file_name text appears as an error on the field, and the dialog
                    // stays open.
                    edit.setError(activity.getText(ResourceIds.StringIds.sdio_file_name));
                    return;
                }
                // The check is case-sensitive. With extension txt, "notes" becomes "notes.txt",
                // "notes.txt" stays as it is, and "notes.TXT" becomes "notes.TXT.txt".
                if (!fileName.endsWith("." + extension)) {
                    fileName += "." + extension;
                }
                final File file = new File(folder, fileName);
                // The name dialog closes before the existence check, so a "no" in confirm() ends
                // the flow instead of going back to the name.
                dialog.dismiss();
                if (file.exists()) {
                    confirm(file);
                } else {
                    fileListener.onFileSelected(file, false);
                }
            }
        });
    }

    private void confirm(final File file) {
        // Yes hands over the existing file. Writing over it is left to the file listener.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceIds.StringIds.sdio_file_exist)
                .setMessage(activity.getString(ResourceIds.StringIds.sdio_confirm_save_as, file.getName()))
                .setPositiveButton(ResourceIds.StringIds.commons_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fileListener.onFileSelected(file, false);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() reports the "no" to the same cancel listener as Cancel in the
                        // name dialog.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .show();
    }
}
