package com.galtanix.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

// SKELETON: to be written.
public class DateFilter extends LinearLayout {
    public DateFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconId(int iconId) {
    }

    public void setEnable(boolean enable) {
    }

    public long getStartTime() {
        return -1;
    }

    public long getEndTime() {
        return -1;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    }

    public void save(SharedPreferences.Editor editor) {
    }
}
