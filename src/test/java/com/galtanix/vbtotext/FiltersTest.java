/*
 * Robolectric tests of the main screen's conversation, date and type filter rows, each checked by
 * the total count text after a choice comes back. setUp adds one conversation dated today to
 * Harness.BACKUP and starts the main screen. open keeps the intent the main screen started, so
 * done can feed the child activity's result back to it. The last test restarts the screen to check
 * that the choices were saved.
 */
package com.galtanix.vbtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.commons.util.DateFilter;
import com.galtanix.commons.util.DateFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** Contacts: a 5x7 photo for Alice. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            // A phone lookup gets a row only for the number ending this check, and every other
            // path gets one. That row is the PNG when the first column asked for is data15, and
            // otherwise the string 7.
            if (!u.getPath().startsWith("/phone_lookup") || u.getPath().endsWith("+15550001")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png);
                c.addRow(new Object[] {"data15".equals(p[0]) ? png.toByteArray() : "7"});
            }
            return c;
        }

        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<VBtoTextActivity> controller;
    private VBtoTextActivity main;
    private Intent request;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Resizes BACKUP to 8 entries and puts one more csv name and its single line at indexes 6
        // and 7.
        String[] backup = Arrays.copyOf(Harness.BACKUP, 8);
        backup[6] = "Dave.csv";
        // The only message dated today; its body carries <, & and > plus an emoticon for the
        // snippet check.
        backup[7] = new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ",00:00:00,Dave,+15550004,x<y & y>z (smiley)\n";
        Harness.writeBackup(new File(Harness.storage(), Harness.BACKUP_NAME), backup);
        main = (controller = Harness.start()).get();
    }

    private <T extends Activity> T open(int rowId, Class<T> c) {
        click(main, rowId);
        // Keeps the intent that the row's click started, so done can answer it with the child's
        // result.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(c, request).setup().get();
    }

    private String done(Activity a) {
        // Hands the child's result code and intent to the main screen as a returned result, then
        // reads the refreshed count.
        shadowOf(main).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return count();
    }

    private String count() {
        Harness.idle();
        return text(main.findViewById(R.id.total_message), R.id.total_message);
    }

    private static String text(View root, int id) {
        return root.<TextView>findViewById(id).getText().toString();
    }

    private String summary(int rowId) {
        // The date row has its own summary id, while the other rows are OptionRows.
        return text(main.findViewById(rowId), rowId == R.id.date_filter ? R.id.date_filter_summary : R.id.option_row_summary);
    }

    private String uncheck(int rowId) {
        main.findViewById(rowId).findViewById(R.id.option_row_checkbox).performClick();
        return count();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private String pickDates(int start, int end) {
        DateFilterActivity a = open(R.id.date_filter, DateFilterActivity.class);
        for (int id : new int[] {R.id.date_filter_start_date, R.id.date_filter_end_date}) {
            click(a, id);
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 2 is the third month, as Calendar counts months from 0; the start day and the
            // end day are set in turn.
            dialog.updateDate(2014, 2, id == R.id.date_filter_end_date ? end : start);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            Harness.idle();
        }
        click(a, R.id.date_filter_ok);
        return done(a);
    }

    private String pickType(int index) {
        click(main, R.id.type_filter);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        return count();
    }

    private static Bitmap photo(ListView list, int row) {
        ImageView view = list.getChildAt(row).findViewById(R.id.conversation_item_photo);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aPickedConversationCountsAlone() {
        // Registers the fake Contacts under the contacts authority so that the list can load
        // photos.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ConversationListActivity a = open(R.id.conversation_filter, ConversationListActivity.class);
        ListView list = a.getListView();
        String names = "";
        for (int i = 0; i < 4; i++) {
            names += text(list.getChildAt(i), R.id.conversation_item_name) + ";";
        }
        // Newest conversation first, as the list sorts by timestamp descending; one conversation
        // is listed by its number.
        assertEquals("Dave;Group 1;Alice;+15550002;", names);
        TextView snippet = list.getChildAt(0).findViewById(R.id.conversation_item_msg);
        // The emoticon becomes the object replacement character carrying one ImageSpan, while <, &
        // and > stay as typed.
        assertEquals("x<y & y>z \ufffc", snippet.getText().toString());
        assertEquals(1, ((Spanned) snippet.getText()).getSpans(0, 11, ImageSpan.class).length);
        // The group conversation gets the group drawable, and the contact gets the fake provider's
        // 5x7 bitmap, so its width is 5.
        assertTrue(photo(list, 1).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.group)));
        assertEquals(5, photo(list, 2).getWidth());

        // Item 2, the third row, returns its thread as cid, which narrows the count to that
        // conversation's 3 messages.
        shadowOf(list).performItemClick(2);
        assertEquals("3 messages found", done(a));
        assertEquals("Alice", summary(R.id.conversation_filter));
        // Unchecking the row drops the conversation limit and brings back all 9 messages.
        assertEquals("9 messages found", uncheck(R.id.conversation_filter));
        assertEquals("All conversations", summary(R.id.conversation_filter));
    }

    @Test
    public void aRangeOrPresetCountsItsDays() {
        // Days 5 and 6 of the month; the end time runs to one millisecond before the following day
        // starts, as the asserts check.
        assertEquals("5 messages found", pickDates(5, 6));
        assertEquals("From Mar 5, 2014 to Mar 6, 2014", summary(R.id.date_filter));
        DateFilter filter = main.findViewById(R.id.date_filter);
        assertEquals(new GregorianCalendar(2014, 2, 5).getTimeInMillis(), filter.getStartTime());
        assertEquals(new GregorianCalendar(2014, 2, 7).getTimeInMillis() - 1, filter.getEndTime());

        DateFilterActivity a = open(R.id.date_filter, DateFilterActivity.class);
        click(a, R.id.date_filter_preset_range);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        click(a, R.id.date_filter_ok);
        assertEquals("1 message found", done(a));

        a = open(R.id.date_filter, DateFilterActivity.class);
        // Backing out of the date screen clears the date filter instead of keeping the earlier
        // range.
        a.onBackPressed();
        assertEquals("9 messages found", done(a));
        assertEquals("All dates", summary(R.id.date_filter));
    }

    @Test
    public void theOwnTypeCountsMeRows() {
        // Index 1 of type_filter_keys is type 1, the sent messages.
        assertEquals("3 messages found", pickType(1));
        assertEquals("Sent", summary(R.id.type_filter));
        assertEquals("9 messages found", uncheck(R.id.type_filter));
    }

    @Test
    public void theChoicesComeBack() throws Exception {
        ConversationListActivity a = open(R.id.conversation_filter, ConversationListActivity.class);
        shadowOf(a.getListView()).performItemClick(2);
        done(a);
        // All three filters at once, one conversation, a single day and received only, leave one
        // message.
        pickDates(6, 6);
        assertEquals("1 message found", pickType(0));
        // Destroys the screen and resets Harness, then starts a fresh screen that has only the
        // stored choices to go on.
        controller.pause().stop().destroy();
        Harness.reset();
        main = Harness.start().get();
        assertEquals("1 message found", count());
        assertEquals("Alice", summary(R.id.conversation_filter));
        assertEquals("On Mar 6, 2014", summary(R.id.date_filter));
        assertEquals("Received", summary(R.id.type_filter));
    }
}
