package com.galtanix.vbtotext;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galtanix.vbtotext.history.BackupDatabase;

/**
 * Lists the conversations, latest first; a tap returns its thread id as "cid".
 * Without a ready history it closes at once, with nothing picked.
 */
public class ConversationListActivity extends ListActivity {
    private SQLiteDatabase database;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No history yet: close at once, unpicked (RESULT_CANCELED).
        if (!BackupDatabase.getInstance(this).isReady()) {
            finish();
            return;
        }
        database = BackupDatabase.getInstance(this).getReadableDatabase();
        cursor = database.query("conversations", new String[] {"_id", "thread", "number", "name"},
                null, null, null, null, "timestamp DESC");
        setListAdapter(new ConversationAdapter(this, cursor));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        cursor.moveToPosition(position);
        setResult(RESULT_OK, new Intent().putExtra("cid", cursor.getLong(1)));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
            database.close();
        }
        super.onDestroy();
    }
}
