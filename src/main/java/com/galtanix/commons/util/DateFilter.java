package com.galtanix.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A row that narrows the messages to the range DateFilterActivity keeps, while it is checked.
 */
public class DateFilter extends LinearLayout {
    private static final String KEY = "date_filter";
    static final String START = "date_filter_start";
    static final String END = "date_filter_end";

    private final TextView summaryView;
    private final CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener listener;

    public DateFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceIds.LayoutIds.date_filter, this);
        summaryView = (TextView) findViewById(ResourceIds.ViewIds.date_filter_summary);
        checkBox = (CheckBox) findViewById(ResourceIds.ViewIds.date_filter_checkbox);
        checkBox.setChecked(getPreferences().getBoolean(KEY, false));
        showSummary();
    }

    /**
     * The first millisecond of the calendar's day, or with end the last one.
     */
    static long day(Calendar calendar, boolean end) {
        Calendar c = (Calendar) calendar.clone();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (end) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MILLISECOND, -1);
        }
        return c.getTimeInMillis();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void setIconId(int iconId) {
        ((ImageView) findViewById(ResourceIds.ViewIds.date_filter_icon)).setImageResource(iconId);
    }

    /**
     * Checks or unchecks the row; checking it again tells the listener of the new range all the
     * same.
     */
    public void setEnable(boolean enable) {
        if (enable && checkBox.isChecked()) {
            showSummary();
            if (listener != null) {
                listener.onCheckedChanged(checkBox, true);
            }
        } else {
            checkBox.setChecked(enable);
        }
    }

    /**
     * -1, no limit, while unchecked; else 00:00:00.000 of the start day (today when none is kept).
     */
    public long getStartTime() {
        return checkBox.isChecked() ? getPreferences().getLong(START, day(Calendar.getInstance(), false)) : -1;
    }

    /**
     * -1, no limit, while unchecked; else the last millisecond of the end day.
     */
    public long getEndTime() {
        return checkBox.isChecked() ? getPreferences().getLong(END, day(Calendar.getInstance(), true)) : -1;
    }

    /**
     * Hears every change of the check box, after the summary follows it.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showSummary();
                DateFilter.this.listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putBoolean(KEY, checkBox.isChecked());
    }

    private void showSummary() {
        if (checkBox.isChecked()) {
            DateFormat format = DateFormats.getDateFormat(getContext());
            String start = format.format(getStartTime());
            String end = format.format(getEndTime());
            summaryView.setText(start.equals(end)
                    ? getContext().getString(ResourceIds.StringIds.filter_date_yes2, start)
                    : getContext().getString(ResourceIds.StringIds.filter_date_yes1, start, end));
        } else {
            summaryView.setText(ResourceIds.StringIds.filter_date_no);
        }
    }
}
