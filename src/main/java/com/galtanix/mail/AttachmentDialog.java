package com.galtanix.mail;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

// SKELETON: to be written.
public class AttachmentDialog {
    public interface OnAttachmentReadyListener {
        void onAttachmentReady(File file, String email);
    }

    public AttachmentDialog(Activity activity, File folder, String extension) {
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    }

    public void setOnAttachmentReadyListener(OnAttachmentReadyListener listener) {
    }

    public void show(String name) {
    }
}
