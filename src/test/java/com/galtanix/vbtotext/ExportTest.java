/*
 * Robolectric tests that drive the main screen's export from a backup written by Harness. They
 * cover file types, the save-as name dialog, the replace prompt, cancelling mid-export and the
 * chosen folder, then read the written files and toasts. The helpers idle the looper after clicks
 * so that dialogs opened by one step exist before the next step. The last test calls ChatWriter
 * directly.
 */
package com.galtanix.vbtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;
import com.galtanix.commons.emoticon.EmoticonParser;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.vbtotext.a.EmoticonSet;
import com.galtanix.vbtotext.export.ChatWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Exports without a typed name use this default, built from today's date, so find(NAME + ext)
     * locates them.
     */
    private static final String NAME =
            new SimpleDateFormat("'vbchat_'yyyyMMdd", Locale.US).format(new Date());

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /** The file of that name that an export put under the storage, or null. */
    private static File find(String name) throws Exception {
        try (Stream<Path> paths = Files.walk(Harness.storage().toPath())) {
            // Files.walk descends into every subfolder, so the file is found whichever folder the
            // export used; the first match wins.
            return paths.filter(p -> p.endsWith(name)).map(Path::toFile).findFirst().orElse(null);
        }
    }

    private static AlertDialog latest() {
        // Idles first so that a dialog opened by the last click has been shown before it is
        // fetched.
        Harness.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Harness.idle();
    }

    /** The export button, then OK in the name dialog, with the name typed if not null. */
    private static void export(Activity activity, String name) {
        ShadowToast.reset();
        activity.findViewById(R.id.export_button).performClick();
        name(latest(), name);
    }

    private static void name(AlertDialog dialog, String name) {
        if (name != null) {
            ((EditText) dialog.findViewById(ResourceIds.ViewIds.sdio_saveas_dialog_file)).setText(name);
        }
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static String toast() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, since the toast can arrive several
        // looper turns after the click.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Harness.idle();
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String read(String ext) throws Exception {
        return read(find(NAME + "." + ext));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static VBtoTextActivity start(String... backup) throws Exception {
        Harness.writeBackup(new File(Harness.storage(), Harness.BACKUP_NAME), backup);
        return Harness.start().get();
    }

    /** Clicks a row and picks the item in its dialog. */
    private static void pick(Activity activity, int row, int item) {
        activity.findViewById(row).performClick();
        ListView list = latest().getListView();
        // performItemClick needs a row view, so getView builds one; the position and id are both
        // the item index.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Harness.idle();
    }

    @Test
    public void exportsEachFileTypeWithTheSettings() throws Exception {
        // unix new lines let split("\n") yield whole lines, bom puts U+FEFF before the first one,
        // and the descending sort puts the newest message first, which txt[0] checks.
        settings().putString("new_line", "unix").putBoolean("bom", true)
                .putString("date_format", "dd.MM.yy").putString("time_format", "HH:mm")
                .putString("sort1", "timestamp DESC").commit();
        VBtoTextActivity activity = start(Harness.BACKUP);
        // Indexes 0 to 3 walk the four file types in file_type_values order; the last two both
        // write .html, hence the replace prompt at 3.
        for (int i = 0; i < 4; i++) {
            pick(activity, R.id.file_type, i);
            export(activity, null);
            if (i == 3) {
                // html's file is there: it stays until the user says yes.
                AlertDialog replace = latest();
                // Before the yes, the file still holds the table written by the html pass, and a
                // group body keeps its no-break space after the sender.
                assertTrue(read("html").contains("<td>Alice:\u00a0Party at 8</td></tr>"));
                click(replace, DialogInterface.BUTTON_POSITIVE);
            }
            assertEquals("Export success", toast());
        }
        String[] txt = read("txt").split("\n");
        // split drops the empty string after the final new line, so 8 entries mean 8 messages.
        assertEquals(8, txt.length);
        assertEquals("\ufeff07.03.14 12:02 Group 1 (Received): Carol: Great", txt[0]);
        assertEquals("05.03.14 09:15 Alice (Received): Hello (smiley)", txt[7]);
        // The id and name cells are both the number here, and no cell needs quotes.
        assertTrue(read("csv").contains("\n06.03.14,10:00,Sent,+15550002,+15550002,Are you there?\n"));
        String htmlc = read("html");
        assertTrue(htmlc.contains("<meta charset=\"UTF-8\">"));
        assertTrue(htmlc.contains("Alice:\u00a0Party at 8</p>"));
        // With emoticon images left at their setting, htmlc turns (smiley) into an img tag, while
        // the txt line above kept it as text.
        assertTrue(htmlc.contains("Alice:\u00a0Hello <img src=\"http://i.vendor.example/vbtt/smiley.png\""));
        assertTrue(htmlc.contains("<br/>Are you there?</p>"));
    }

    @Test
    public void byEmailRelabelsTheExportButton() throws Exception {
        VBtoTextActivity activity = start(Harness.BACKUP);
        // Index 1 of export_type_keys is email, and the button's label follows the choice.
        pick(activity, R.id.export_type, 1);
        assertEquals("Export by email",
                ((TextView) activity.findViewById(R.id.export_button)).getText().toString());
    }

    @Test
    public void cancelsLeaveNoFileAndFreeTheNextExport() throws Exception {
        // Rows heavy enough (html, emoticon images) that the cancel lands mid-export.
        settings().putString("file_type", "html").commit();
        // Backups are given as name and content pairs, here a single csv of 1000 identical lines.
        VBtoTextActivity activity = start("Alice.csv",
                ("05/03/2014,09:15:00,Alice,+15550001," + "(smiley)".repeat(50) + "\n").repeat(1000));

        activity.findViewById(R.id.export_button).performClick();
        // Cancelling the name dialog first checks that a dropped export leaves the button usable
        // again.
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        // A blank name is refused, and the dialog stays open for another.
        export(activity, " ");
        AlertDialog named = latest();
        assertTrue(named.isShowing());
        name(named, "big");

        ProgressDialog progress = (ProgressDialog) latest();
        File file = null;
        // Waits up to five seconds for big.html to appear, so that the cancel comes after writing
        // has begun.
        for (long end = System.currentTimeMillis() + 5000; (file = find("big.html")) == null
                && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        click(progress, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cancel", toast());
        assertFalse(file.exists());
    }

    @Test
    public void chosenFolderIsOfferedByTheNextExport() throws Exception {
        ChooseFolderActivity chooser = Robolectric.setupActivity(ChooseFolderActivity.class);
        ListView list = (ListView) chooser.findViewById(ResourceIds.ViewIds.sdio_choose_folder_list);
        // Makes b, then a, then a again: the repeat is refused with a toast, leaving two folders.
        for (String name : new String[] {"b", "a", "a"}) {
            chooser.findViewById(ResourceIds.ViewIds.sdio_choose_folder_make).performClick();
            AlertDialog dialog = latest();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("The folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        chooser.findViewById(ResourceIds.ViewIds.sdio_choose_folder_up).performClick();
        list.performItemClick(null, 1, 1);
        chooser.findViewById(ResourceIds.ViewIds.sdio_choose_folder_ok).performClick();
        // OK returns RESULT_OK and keeps the folder, which the next export's save-as dialog then
        // shows.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        start(Harness.BACKUP).findViewById(R.id.export_button).performClick();
        // Into a, up, into b: the sorted list's second folder.
        assertEquals("Folder: " + new File(Harness.storage(), "b"), ((TextView) latest()
                .findViewById(ResourceIds.ViewIds.sdio_saveas_dialog_text1)).getText().toString());
    }

    @Test
    public void writersEscapeQuoteAndFollowTheSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // mac new lines end each row with a carriage return, hence the trailing \r expected in
        // csv, and images off leave (smiley) as text in html.
        settings().putString("new_line", "mac").putBoolean("emoticon_image", false).commit();
        EmoticonParser.setSource(EmoticonSet.getInstance());
        File file = new File(context.getCacheDir(), "x");
        for (String type : new String[] {"csv", "html"}) {
            ChatWriter writer = ChatWriter.create(context, type, file);
            // The body holds a quote, a comma and a new line, so csv doubles the quotes and wraps
            // the cell; the name's <&> checks html escaping.
            writer.write(new Date(0), 0, "1", "A<&>", "say \"hi\",\nnow (smiley)");
            writer.close();
            // Each pass reuses the file x, which FileOutputStream truncates, so a pass sees only
            // its own writer's output.
            assertTrue(read(file).contains(type.equals("csv")
                    ? ",Received,1,A<&>,\"say \"\"hi\"\",\nnow (smiley)\"\r"
                    : "<td>A&lt;&amp;&gt;</td><td>Received</td><td>say &quot;hi&quot;,\nnow (smiley)</td>"));
        }
    }
}
