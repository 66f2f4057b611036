package com.galtanix.vbtotext.export;

import android.content.Context;
import android.text.TextUtils;

import com.galtanix.commons.emoticon.EmoticonParser;
import com.galtanix.vbtotext.AppSettings;
import com.galtanix.vbtotext.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

/**
 * Writes the exported messages to a file, UTF-8, one message a line, in the date and time formats
 * and the new line set. The file types: txt and csv (Text), html and htmlc (Html).
 */
public abstract class ChatWriter {

    protected final Writer out;
    protected final DateFormat dateFormat;
    protected final DateFormat timeFormat;
    protected final String newLine;
    /** By type: 0 received, 1 the user's own. */
    protected final String[] types;

    protected ChatWriter(Context context, File file, boolean bom) throws IOException {
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        if (bom) {
            out.write('\ufeff');
        }
        dateFormat = AppSettings.getDateFormat(context);
        timeFormat = AppSettings.getTimeFormat(context);
        newLine = AppSettings.getNewLine(context);
        types = context.getResources().getStringArray(R.array.type_filter_keys);
    }

    /**
     * type is one of file_type_values: txt, csv, html or htmlc.
     */
    public static ChatWriter create(Context context, String type, File file) throws IOException {
        return type.startsWith("html") ? new Html(context, file, type.equals("htmlc"))
                : new Text(context, file, type.equals("csv"));
    }

    /**
     * In a group, id is the thread id, name the group's and body "sender:\u00a0text"; one-to-one,
     * id is the number and name the contact's.
     */
    public abstract void write(Date date, int type, String id, String name, CharSequence body)
            throws IOException;

    /** Writes what ends the file. */
    protected void end() throws IOException {
    }

    public void close() {
        try {
            try {
                end();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A file that can't be finished is no worse than one cut short by a failure.
        }
    }

    /**
     * "date time name (type): text" a line, or CSV quoted per RFC 4180.
     */
    private static class Text extends ChatWriter {

        private final boolean csv;

        Text(Context context, File file, boolean csv) throws IOException {
            super(context, file, AppSettings.useBom(context));
            this.csv = csv;
        }

        @Override
        public void write(Date date, int type, String id, String name, CharSequence body)
                throws IOException {
            String text = body.toString().replace('\u00a0', ' ');
            String day = dateFormat.format(date);
            String time = timeFormat.format(date);
            if (csv) {
                String[] cells = {day, time, types[type], id, name, text};
                for (int i = 0; i < cells.length; i++) {
                    String cell = cells[i];
                    if (cell.matches("(?s).*[\",\r\n].*")) {
                        cell = '"' + cell.replace("\"", "\"\"") + '"';
                    }
                    out.write(i == 0 ? cell : "," + cell);
                }
            } else {
                out.write(day + " " + time + " " + name + " (" + types[type] + "): " + text);
            }
            out.write(newLine);
        }
    }

    /**
     * A table a message, or (htmlc) a chat-like page: the conversation's name above its messages,
     * each with its sender as handed over, the user's own on the right.
     */
    private static class Html extends ChatWriter {

        private final boolean chat;
        private final boolean images;
        private String lastId;

        Html(Context context, File file, boolean chat) throws IOException {
            super(context, file, false);
            this.chat = chat;
            images = AppSettings.useEmoticonImages(context);
            out.write("<!DOCTYPE html>" + newLine + "<html><head><meta charset=\"UTF-8\"><title>"
                    + TextUtils.htmlEncode(file.getName()) + "</title><style>td{border:1px solid #ccc;"
                    + "padding:4px}p{background:#eee;padding:6px;width:70%}.t1{margin-left:auto;"
                    + "background:#cec}</style></head><body>" + (chat ? "" : "<table>") + newLine);
        }

        @Override
        public void write(Date date, int type, String id, String name, CharSequence body)
                throws IOException {
            CharSequence text = EmoticonParser.parseEmoticons(TextUtils.htmlEncode(body.toString()),
                    images);
            String when = dateFormat.format(date) + " " + timeFormat.format(date);
            name = TextUtils.htmlEncode(name);
            if (!chat) {
                out.write("<tr><td>" + when + "</td><td>" + name + "</td><td>" + types[type]
                        + "</td><td>" + text + "</td></tr>");
            } else {
                if (!id.equals(lastId)) {
                    out.write("<h3>" + name + "</h3>");
                    lastId = id;
                }
                out.write("<p class=\"t" + type + "\"><small>" + when + "</small><br/>" + text + "</p>");
            }
            out.write(newLine);
        }

        @Override
        protected void end() throws IOException {
            out.write((chat ? "" : "</table>") + "</body></html>" + newLine);
        }
    }
}
