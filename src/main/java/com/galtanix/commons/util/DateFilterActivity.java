/*
 * Edits two Calendars, start and end, loaded from the preferences that DateFilter reads. Each date
 * row opens a date picker on its own Calendar, and a preset rewrites both. Every change redraws
 * the two summaries through showDates(). On OK, DateFilter.day rounds start to its first
 * millisecond and end to its last before they are stored, so the kept range always covers whole
 * days.
 */
package com.galtanix.commons.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;

import java.util.Calendar;

/**
 * Chooses the date filter's range: a start and an end date, or a preset range; OK keeps it where
 * DateFilter reads it.
 */
public class DateFilterActivity extends Activity {
    /**
     * Both begin at the current instant, which onCreate uses as the fallback when nothing is
     * stored.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.date_filter_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        start.setTimeInMillis(preferences.getLong(DateFilter.START, start.getTimeInMillis()));
        end.setTimeInMillis(preferences.getLong(DateFilter.END, end.getTimeInMillis()));
        setUpDate(ResourceIds.ViewIds.date_filter_start_date, ResourceIds.StringIds.start_date, start);
        setUpDate(ResourceIds.ViewIds.date_filter_end_date, ResourceIds.StringIds.end_date, end);
        showDates();

        findViewById(ResourceIds.ViewIds.date_filter_preset_range).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(DateFilterActivity.this)
                        .setTitle(ResourceIds.StringIds.preset_range)
                        .setSingleChoiceItems(ResourceIds.ArrayIds.date_filter_preset_range_keys, -1,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which indexes both the keys array shown here and the
                                        // values array read in choosePreset, so the two arrays
                                        // must match in length and order.
                                        choosePreset(which);
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });

        findViewById(ResourceIds.ViewIds.date_filter_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // day() works on a clone, so start and end keep their time of day. Only the stored
                // values are rounded.
                preferences.edit().putLong(DateFilter.START, DateFilter.day(start, false))
                        .putLong(DateFilter.END, DateFilter.day(end, true)).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The preset's value is a number of days, today counted, ending today.
     */
    private void choosePreset(int which) {
        // parseInt throws NumberFormatException for a value that isn't a whole number.
        int days = Integer.parseInt(getResources().getStringArray(
                ResourceIds.ArrayIds.date_filter_preset_range_values)[which]);
        // Both take the current instant, time of day included. OK rounds them to day bounds later.
        end.setTimeInMillis(System.currentTimeMillis());
        start.setTimeInMillis(end.getTimeInMillis());
        // Example: a preset of 7 picked on the 10th sets start to the 4th and end to the 10th,
        // which is seven days counting today. A preset of 1 gives today only.
        start.add(Calendar.DAY_OF_MONTH, 1 - days);
        ((TextView) findViewById(ResourceIds.ViewIds.date_filter_preset_range_summary)).setText(
                getResources().getStringArray(ResourceIds.ArrayIds.date_filter_preset_range_keys)[which]);
        showDates();
    }

    /**
     * date is the start or end field itself, so the picker writes straight into it.
     */
    private void setUpDate(int rowId, int nameId, final Calendar date) {
        View row = findViewById(rowId);
        ((TextView) row.findViewById(ResourceIds.ViewIds.date_filter_date_name)).setText(nameId);
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(DateFilterActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // set(year, month, day) keeps the hour and minute already there. The month
                        // is 0-based, as DatePicker passes it.
                        date.set(year, month, dayOfMonth);
                        showDates();
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void showDates() {
        showDate(ResourceIds.ViewIds.date_filter_start_date, start);
        showDate(ResourceIds.ViewIds.date_filter_end_date, end);
    }

    /**
     * Only the date part is shown, in the medium format from DateFormats, even though the Calendar
     * also holds a time.
     */
    private void showDate(int rowId, Calendar date) {
        ((TextView) findViewById(rowId).findViewById(ResourceIds.ViewIds.date_filter_date_summary))
                .setText(DateFormats.getDateFormat(this).format(date.getTime()));
    }
}
