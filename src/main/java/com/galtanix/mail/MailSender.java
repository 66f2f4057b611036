package com.galtanix.mail;

import android.content.Context;

import java.io.File;

// SKELETON: to be written.
public class MailSender {
    public MailSender(Context context) {
    }

    public void addRecipient(String address) {
    }

    public void setFrom(String address) {
    }

    public void setSubject(CharSequence subject) {
    }

    public void setBody(CharSequence body) {
    }

    public void addAttachment(File file) {
    }

    public void send() throws Exception {
        throw new Exception("not written yet");
    }

    public static String getErrorMessage(Context context, Exception e) {
        return e.toString();
    }
}
