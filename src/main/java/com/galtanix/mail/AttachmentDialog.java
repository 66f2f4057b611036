/*
 * Wraps FileNameDialog so that a chosen file arrives together with the name of the device's first
 * mail account. MailAccounts looks that name up at the moment the file is picked.
 */
package com.galtanix.mail;

import android.app.Activity;

import com.galtanix.commons.sdio.FileNameDialog;

import java.io.File;

/**
 * Names the file to attach, in the given folder; hands it over with the sender's address.
 */
public class AttachmentDialog extends FileNameDialog {
    public interface OnAttachmentReadyListener {
        void onAttachmentReady(File file, String email);
    }

    /**
     * Kept here because the account lookup needs a Context when a file is chosen.
     */
    private final Activity activity;

    public AttachmentDialog(Activity activity, File folder, String extension) {
        super(activity, folder, extension);
        this.activity = activity;
    }

    public void setOnAttachmentReadyListener(final OnAttachmentReadyListener listener) {
        setOnFileSelectedListener(new OnFileSelectedListener() {
            public void onFileSelected(File file, boolean isFileChooser) {
                // The address is null when no account name is a mail address.
                listener.onAttachmentReady(file, MailAccounts.getAccount(activity));
            }
        });
    }
}
