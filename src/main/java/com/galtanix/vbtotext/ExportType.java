/*
 * Shows and stores where an export goes, kept as an int under export_type in the default
 * preferences and shown as the matching label from export_type_keys. The saved index, or 0 when
 * none is saved, is read at construction, and setValue refreshes the summary.
 */
package com.galtanix.vbtotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * Where the export goes, an index in export_type_keys: 0 to a folder, 1 by email.
 */
public class ExportType extends OptionRow {

    private static final String KEY = "export_type";

    private int value;

    public ExportType(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.export_to, false);
        value = getPreferences().getInt(KEY, 0);
        showSummary();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        showSummary();
    }

    public CharSequence getText() {
        // value indexes the array directly, so it must stay within export_type_keys; an index past
        // its end throws here.
        return getResources().getTextArray(R.array.export_type_keys)[value];
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt(KEY, value);
    }

    @Override
    protected void showSummary() {
        summaryView.setText(getText());
    }
}
