package com.galtanix.vbtotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the main screen: a title, a summary and, on the filters, a check box.
 */
public abstract class OptionRow extends LinearLayout {

    protected final TextView summaryView;
    protected final CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener listener;

    protected OptionRow(Context context, AttributeSet attrs, int titleId, boolean checkable) {
        super(context, attrs);
        inflate(context, R.layout.option_row, this);
        ((TextView) findViewById(R.id.option_row_title)).setText(titleId);
        summaryView = (TextView) findViewById(R.id.option_row_summary);
        checkBox = (CheckBox) findViewById(R.id.option_row_checkbox);
        if (checkable) {
            checkBox.setVisibility(VISIBLE);
        }
    }

    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Hears every change of the check box, after the summary follows it.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showSummary();
                OptionRow.this.listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * Checks the row after a new choice; when it is checked already, the listener hears of the
     * choice all the same.
     */
    protected void choose() {
        if (checkBox.isChecked()) {
            showSummary();
            if (listener != null) {
                listener.onCheckedChanged(checkBox, true);
            }
        } else {
            checkBox.setChecked(true);
        }
    }

    protected abstract void showSummary();
}
