/*
 * Filter row for the message type, stored under type_filter as the chosen index, or as -1 while
 * the box is unchecked. The check box holds whether the filter is on and type holds the last
 * choice. So getType reports -1 while the box is off without losing that choice.
 */
package com.galtanix.vbtotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

/**
 * Narrows the messages to one type: the index in type_filter_keys is the messages' type column,
 * 0 received and 1 sent.
 */
public class TypeFilter extends OptionRow {

    private static final String KEY = "type_filter";

    private int type;

    public TypeFilter(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.filter_type, true);
        final int saved = getPreferences().getInt(KEY, -1);
        // A saved -1 means off: type falls back to index 0 and the box stays unchecked; a saved 1
        // checks the box with type 1.
        type = saved == -1 ? 0 : saved;
        checkBox.setChecked(saved != -1);
        showSummary();
    }

    /**
     * -1, every type, while unchecked.
     */
    public int getType() {
        return isChecked() ? type : -1;
    }

    public void setType(int type) {
        this.type = type;
        choose();
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt(KEY, getType());
    }

    @Override
    protected void showSummary() {
        summaryView.setText(isChecked() ? getResources().getStringArray(R.array.type_filter_keys)[type]
                : getContext().getString(R.string.filter_type_no));
    }
}
