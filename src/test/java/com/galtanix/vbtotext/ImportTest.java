/*
 * Each test puts a backup into Robolectric's external storage, or leaves none. It starts
 * VBtoTextActivity through Harness, which idles the main looper and accepts the licence. It then
 * checks the main screen's texts, the export button, the dialogs, or the rows the import wrote to
 * the backup database. setUp's reset drops the database and cache singletons, so no test sees
 * another's import. A test that starts the app twice calls reset again in between.
 */
package com.galtanix.vbtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.galtanix.commons.util.DateFormats;
import com.galtanix.vbtotext.history.BackupDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Without the reset, BackupDatabase's singleton and the name and snippet caches from an
     * earlier test would survive, and AsyncTasks would run on an executor instead of inline.
     */
    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean exportEnabled(Activity activity) {
        return ((Button) activity.findViewById(R.id.export_button)).isEnabled();
    }

    @Test
    public void launcherStartImportsTheBackupAndCountsIt() throws Exception {
        // The zip is written before the start, under the name the app's storage search matches.
        // BACKUP's three CSVs hold 8 messages.
        File zip = Harness.writeBackup(new File(Harness.storage(), Harness.BACKUP_NAME), Harness.BACKUP);
        VBtoTextActivity activity = Harness.start().get();
        // The expected history line is the zip's modification time, formatted with the app's own
        // time format and then its date format, so the check follows the test device's locale.
        Date date = new Date(zip.lastModified());
        assertEquals("Message history: " + DateFormats.getTimeFormat(activity).format(date) + " "
                + DateFormats.getDateFormat(activity).format(date), text(activity, R.id.msg_history));
        assertEquals("8 messages found", text(activity, R.id.total_message));
        assertTrue(exportEnabled(activity));
    }

    @Test
    public void sharedZipIsImportedFromWhereItLies() throws Exception {
        // The zip lies in a subfolder under another name, so only the share intent's stream URI
        // can lead to it. BACKUP[3] is Bob's CSV text, since names sit at even indexes and texts
        // at odd ones.
        File zip = Harness.writeBackup(new File(Harness.storage(), "elsewhere/chats.zip"),
                "Bob.csv", Harness.BACKUP[3]);
        VBtoTextActivity activity = Harness.start(new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip))).get();
        assertEquals("2 messages found", text(activity, R.id.total_message));
    }

    @Test
    public void unreadableOrEmptyBackupFindsNothingToExport() throws Exception {
        File zip = new File(Harness.storage(), Harness.BACKUP_NAME);
        // Plain text under the matched name is found by the search but fails to unzip. The error
        // dialog's message is expected to name ZipException.
        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        VBtoTextActivity activity = Harness.start().get();
        assertEquals("Message history not found", text(activity, R.id.msg_history));
        assertFalse(exportEnabled(activity));
        CharSequence error = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(error.toString(), error.toString().contains("ZipException"));

        // Resetting again makes the second start build a fresh database instead of reusing the
        // first import. A zip whose only entry is an empty CSV then counts 0 and leaves export
        // disabled.
        Harness.reset();
        Harness.writeBackup(zip, "Dave.csv", "");
        activity = Harness.start().get();
        assertEquals("0 messages found", text(activity, R.id.total_message));
        assertFalse(exportEnabled(activity));
    }

    @Test
    public void conversationRowWithoutHistoryClosesUnpicked() throws Exception {
        // No backup is written here, so the list opened below has no conversations to offer.
        VBtoTextActivity activity = Harness.start().get();
        activity.findViewById(R.id.conversation_filter).performClick();
        // The filter row starts the conversation list for a result. Robolectric does not launch
        // it, so the test builds it from the captured intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ConversationListActivity> list =
                Robolectric.buildActivity(ConversationListActivity.class, request).setup();
        // With no history, the list finishes during setup, before anything can be picked.
        assertTrue(list.get().isFinishing());
        // Returns the list's result code with no data, as the system would. The idle below lets
        // the activity apply it before the row is read.
        shadowOf(activity).receiveResult(request, shadowOf(list.get()).getResultCode(), null);
        list.destroy();
        Harness.idle();
        ConversationFilter row = activity.findViewById(R.id.conversation_filter);
        assertFalse(row.isChecked());
        assertEquals("All conversations",
                ((TextView) row.findViewById(R.id.option_row_summary)).getText().toString());
        assertEquals("0 messages found", text(activity, R.id.total_message));
    }

    @Test
    public void licenceIsAskedUntilAccepted() throws Exception {
        // Built directly, not through Harness.start, so the licence dialog stays unanswered.
        VBtoTextActivity activity = Robolectric.buildActivity(VBtoTextActivity.class).setup().get();
        // The app-name check finishes every start under this build; only Decline is watched here.
        shadowOf(activity).resetIsFinishing();
        Harness.licence().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertTrue(activity.isFinishing());

        // The first start accepts the licence. The second start must then show none, so licence()
        // returning null proves that acceptance persists.
        Harness.start();
        Harness.start();
        assertNull(Harness.licence());
    }

    @Test
    public void howToUseShowsFromTheMenuAndTheHistoryLine() throws Exception {
        VBtoTextActivity activity = Harness.start().get();
        String howTo = activity.getString(R.string.how_to);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_how_to_use));
        assertEquals(howTo, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing first means the isShowing check below can only pass if the history line
        // opened a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.findViewById(R.id.msg_history).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(howTo, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Chats, a group, both time forms, a comma and a continued line, as the database holds them. */
    @Test
    public void importKeepsSendersNumbersTimesAndWholeMessages() throws Exception {
        Harness.writeBackup(new File(Harness.storage(), Harness.BACKUP_NAME), Harness.BACKUP);
        VBtoTextActivity activity = Harness.start().get();
        SQLiteDatabase db = BackupDatabase.getInstance(activity).getReadableDatabase();
        // The expected times are parsed in the JVM's default time zone and compared as epoch
        // milliseconds with the stored timestamp.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try (Cursor c = db.rawQuery("SELECT thread, type, number, name, data, timestamp FROM messages"
                + " ORDER BY _id", null)) {
            // The columns are thread, type, number, name, data and timestamp. The group's thread,
            // 2147483648, is one more than Integer.MAX_VALUE, so the column must hold values
            // beyond int range.
            String[][] expected = {
                {"1", "0", "+15550001", "Alice", "Hello (smiley)", "05/03/2014 09:15:00"},
                {"1", "1", "+15550001", "Alice", "Hi, how are you?", "05/03/2014 21:16:00"},
                {"1", "0", "+15550001", "Alice", "Fine thanks and you?", "06/03/2014 21:30:00"},
                {"2", "1", "+15550002", "+15550002", "Are you there?", "06/03/2014 10:00:00"},
                {"2", "0", "+15550002", "+15550002", "Yes", "06/03/2014 10:05:00"},
                {"2147483648", "0", "+15550001", "Alice", "Party at 8", "07/03/2014 12:00:00"},
                {"2147483648", "1", "+15559999", "Me", "I'll bring (beer)", "07/03/2014 12:01:00"},
                {"2147483648", "0", "+15550003", "Carol", "Great", "07/03/2014 12:02:00"},
            };
            assertEquals(expected.length, c.getCount());
            for (String[] row : expected) {
                assertTrue(c.moveToNext());
                // The first five columns are compared by their text form, so numeric columns must
                // match exactly as written. The timestamp is compared as a long.
                for (int i = 0; i < 5; i++) {
                    assertEquals(row[i], c.getString(i));
                }
                assertEquals(format.parse(row[5]).getTime(), c.getLong(5));
            }
        }
        // After ORDER BY thread, moveToLast lands on the highest thread, the group's 2147483648
        // row.
        try (Cursor c = db.rawQuery("SELECT thread, number, name FROM conversations ORDER BY thread", null)) {
            assertTrue(c.moveToLast());
            assertEquals("2147483648/2147483648/Group 1", c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2));
        } finally {
            db.close();
        }
    }
}
