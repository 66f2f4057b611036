/*
 * Keeps the chosen export file type as a string under file_type, defaulting to txt. It turns that
 * string into the dialog's checked index, the label shown, the file extension and the writer for
 * an export. setValue refreshes the summary, and save only fills an editor that the caller
 * commits.
 */
package com.galtanix.vbtotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.galtanix.vbtotext.export.ChatWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The export's file type, one of file_type_values: txt, csv, html and htmlc.
 */
public class FileType extends OptionRow {

    private static final String KEY = "file_type";

    private String value;

    public FileType(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.file_type, false);
        value = getPreferences().getString(KEY, "txt");
        showSummary();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        showSummary();
    }

    public int getCheckedItem() {
        // Finds value's position in file_type_values, which also indexes file_type_keys for the
        // summary; a value not in the array gives -1.
        return Arrays.asList(getResources().getStringArray(R.array.file_type_values)).indexOf(value);
    }

    /**
     * htmlc is an html page too.
     */
    public String getExtension() {
        // html and htmlc both give html, so the two types write the same file name; txt and csv
        // pass through unchanged.
        return value.startsWith("html") ? "html" : value;
    }

    public ChatWriter createWriter(File file, int count) throws IOException {
        // ChatWriter.create picks Text or Html, and csv or chat form, from value alone.
        return ChatWriter.create(getContext(), value, file);
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putString(KEY, value);
    }

    @Override
    protected void showSummary() {
        summaryView.setText(getResources().getStringArray(R.array.file_type_keys)[getCheckedItem()]);
    }
}
