package com.galtanix.vbtotext.export;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Date;

// SKELETON: to be written.
public abstract class ChatWriter {
    public static ChatWriter create(Context context, String type, File file, int count) throws IOException {
        throw new IOException("not written yet");
    }

    public abstract void write(Date date, int type, String id, String name, CharSequence body) throws IOException;

    public abstract void close();
}
