package com.galtanix.commons.sdio;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

// SKELETON: to be written.
public class FileNameDialog {
    public interface OnFileSelectedListener {
        void onFileSelected(File file, boolean isFileChooser);
    }

    public FileNameDialog(Activity activity, File folder, String extension) {
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
    }

    public void show(String name) {
    }
}
