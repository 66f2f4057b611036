package com.galtanix.vbtotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.galtanix.vbtotext.history.ConversationNameCache;

/**
 * Narrows the messages to one conversation, by its thread id.
 */
public class ConversationFilter extends OptionRow {

    private static final String KEY = "conversation_filter";

    private long cid;

    public ConversationFilter(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.filter_conversation, true);
        cid = getPreferences().getLong(KEY, -1);
        checkBox.setChecked(cid != -1);
        // A checked row shows its name at reload(), once the database is ready.
        if (cid == -1) {
            showSummary();
        }
    }

    /**
     * -1, no limit, while unchecked.
     */
    public long getCId() {
        return isChecked() ? cid : -1;
    }

    /**
     * A thread id checks the row; -1 unchecks it.
     */
    public void setCId(long id) {
        if (id == -1) {
            checkBox.setChecked(false);
        } else {
            cid = id;
            choose();
        }
    }

    /**
     * Shows the name again, from the database as it is now.
     */
    public void reload() {
        showSummary();
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putLong(KEY, getCId());
    }

    @Override
    protected void showSummary() {
        summaryView.setText(isChecked() ? ConversationNameCache.getInstance(getContext()).getName(cid)
                : getContext().getString(R.string.filter_conversation_no));
    }
}
