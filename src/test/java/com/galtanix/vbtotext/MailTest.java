/*
 * These tests run the email export against a GreenMail SMTP server on a dynamic local port, and
 * also cover the menu's settings and about entries. start() registers two accounts, points the
 * default preferences at the server, writes the example backup, starts the activity and picks the
 * export type at list position 1. export() names the file "chat", confirms, and polls until busy()
 * sees the cached file gone and no progress dialog showing. mail() then flattens the received
 * message into one string, which tests compare against SENT. tearDown stops the server that
 * start() created, so every test calls start().
 */
package com.galtanix.vbtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galtanix.commons.ResourceIds;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** The export by email, and the menu's settings and about. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    static final String ME = "me@example.com";
    /**
     * The prefix mail() yields: the count 1, the sender ME, then the subject. The recipient
     * follows it.
     */
    static final String SENT = "1 " + ME + " Chat Backup to Text ";
    GreenMail server;
    /**
     * Kept so a test can drive the activity's lifecycle directly, as the mid-send test does.
     */
    ActivityController<VBtoTextActivity> controller;

    /** A local SMTP server set, a phone and a mail account, the recipient; "by email" chosen. */
    VBtoTextActivity start(String recipient) throws Exception {
        // A dynamic port lets the server bind wherever a port is free, instead of at a fixed
        // number.
        server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // A phone-type account sits beside the com.google one. The tests expect ME, the com.google
        // name, as sender, and as recipient when the configured one is not an address.
        shadowOf(accounts).addAccount(new Account("+15559999", "com.example.phone"));
        shadowOf(accounts).addAccount(new Account(ME, "com.google"));
        // commit writes synchronously, so host, recipient and port are in place before the
        // activity reads them. The port is stored as a string.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("smtp_host", "127.0.0.1").putString("recipient", recipient)
                .putString("smtp_port", "" + server.getSmtp().getPort()).commit();
        Harness.writeBackup(new File(Harness.storage(), Harness.BACKUP_NAME), Harness.BACKUP);
        VBtoTextActivity activity = (controller = Harness.start()).get();
        activity.findViewById(R.id.export_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        return activity;
    }

    Dialog export(VBtoTextActivity activity) throws Exception {
        activity.findViewById(R.id.export_button).performClick();
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(ResourceIds.ViewIds.sdio_saveas_dialog_file)).setText("chat");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The export writes chat.txt into the cache directory. busy() treats the file's presence
        // as the send still running.
        File file = new File(activity.getCacheDir(), "chat.txt");
        // At most 200 polls of 50 ms each, so about 10 seconds, before the assertion below gives
        // up.
        for (int i = 0; i < 200 && busy(file); i++) {
            Thread.sleep(50);
        }
        assertFalse(busy(file));
        // Returns the latest dialog, so a caller can read an error shown when the send fails.
        return ShadowDialog.getLatestDialog();
    }

    /** The worker not done: the file still there or a progress dialog showing. */
    boolean busy(File file) {
        // Idling first delivers any result the worker has posted to the main looper before the
        // file and dialogs are checked.
        Harness.idle();
        boolean busy = file.exists();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            busy |= d instanceof ProgressDialog && d.isShowing();
        }
        return busy;
    }

    /** The count of mails, then the first's sender, subject, recipient, attachment and its text. */
    String mail() throws Exception {
        // Waits up to 5000 ms for one message. If none arrives, the array is empty and m[0]
        // throws.
        server.waitForIncomingEmail(5000, 1);
        MimeMessage[] m = server.getReceivedMessages();
        // Body part 1, the second part, is read as the attachment: its file name and its UTF-8
        // text.
        BodyPart part = ((Multipart) m[0].getContent()).getBodyPart(1);
        return m.length + " " + m[0].getFrom()[0] + " " + m[0].getSubject() + " " + m[0].getAllRecipients()[0]
                + " " + part.getFileName() + " " + new String(part.getInputStream().readAllBytes(), "UTF-8");
    }

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emailExportSendsTheFileToTheRecipient() throws Exception {
        VBtoTextActivity activity = start("you@example.com");
        // A cancelled naming lets the next export start.
        activity.findViewById(R.id.export_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        export(activity);
        assertEquals("Email sent", ShadowToast.getTextOfLatestToast());
        String mail = mail();
        // The subject is followed by the given recipient and the attachment name chat.txt. The
        // body must include the group's "Party at 8".
        assertTrue(mail, mail.startsWith(SENT + "you@example.com chat.txt ") && mail.contains("Party at 8"));
    }

    @Test
    public void failedSendShowsTheErrorAndDropsTheFile() throws Exception {
        VBtoTextActivity activity = start("");
        // The server is stopped before the export, so the connection fails and export() returns
        // the error dialog.
        server.stop();
        assertEquals("The network is unavailable",
                shadowOf((AlertDialog) export(activity)).getMessage().toString());
    }

    @Test
    public void workerEndsWhenTheScreenClosesMidSend() throws Exception {
        VBtoTextActivity activity = start("");
        // Port 0 picks a free port. This socket accepts the connection but never answers, so the
        // worker hangs mid-send.
        try (ServerSocket smtp = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("smtp_port", "" + smtp.getLocalPort()).commit();
            activity.findViewById(R.id.export_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // accept waits at most 10 seconds for the app to connect.
            smtp.setSoTimeout(10000);
            Socket send = smtp.accept();
            // The worker thread is read before the screen is destroyed, so it can still be joined
            // afterwards.
            Thread worker = ReflectionHelpers.getField(activity, "processThread");
            // The screen closes while the send hangs. Closing the accepted socket then breaks the
            // worker's connection, and it must end within 5 seconds.
            controller.pause().stop().destroy();
            send.close();
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
    }

    @Test
    public void mailGoesToTheAccountWithoutAValidRecipient() throws Exception {
        // "not an address" is no valid recipient, so the mail is expected at ME.
        export(start("not an address"));
        assertTrue(mail().startsWith(SENT + ME + " chat.txt "));
    }

    @Test
    public void settingsFromTheMenuShapeTheNextMail() throws Exception {
        VBtoTextActivity activity = start("");
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is built from the captured intent, since Robolectric does not launch
        // it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference("new_line")).setValue("unix");
        ((EditTextPreference) settings.findPreference("date_format")).setText("dd.MM.yyyy");
        ((ListPreference) settings.findPreference("sort1")).setValue("name");
        ((ListPreference) settings.findPreference("sort2")).setValue("timestamp");
        ((EditTextPreference) settings.findPreference("recipient")).setText("you@example.com");
        // Only the start of the folder chooser is checked. No folder is picked.
        settings.getListView().performItemClick(null, 0, 0); // the export folder
        assertEquals(ChooseFolderActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        export(activity);
        String mail = mail();
        // Sorting by name puts "+15550002" before "Alice", since '+' sorts before 'A'. Its two
        // messages then come by timestamp, dated as dd.MM.yyyy, with only \n line ends and no \r.
        assertTrue(mail, mail.startsWith(SENT + "you@example.com chat.txt 06.03.2014 10:00:00 +15550002 (Sent):"
                + " Are you there?\n06.03.2014 10:05:00 +15550002 (Received): Yes\n") && !mail.contains("\r"));
    }

    @Test
    public void aboutShowsTheAppAndOpensItsPages() throws Exception {
        VBtoTextActivity activity = start("");
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Chat Backup to Text 1.0", shadowOf(about).getTitle().toString());
        // The dialog view's first child holds the rows. Children 1 to 4 are checked, and texts[0]
        // is only a placeholder for the unchecked index 0.
        ViewGroup views = (ViewGroup) ((ViewGroup) shadowOf(about).getView()).getChildAt(0);
        String[] texts = {"", "www.vendor.example", "www.vendor.example/privacy/",
            "Rate it market://details?id=com.galtanix.vbtotext", "Our page http://www.facebook.com/examplepage"};
        for (int i = 1; i < 5; i++) {
            TextView view = (TextView) views.getChildAt(i);
            String text = view.getText().toString();
            // Children 3 and 4 must carry a left drawable and start an activity on click. The
            // started intent's data URI is appended to their text.
            if (i > 2) {
                assertNotNull(view.getCompoundDrawables()[0]);
                view.performClick();
                text += " " + shadowOf(activity).getNextStartedActivity().getData();
            }
            assertEquals(texts[i], text);
        }
        // With activity checking on, a started intent needs an activity that resolves it. The next
        // click finds none and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        views.getChildAt(3).performClick();
        assertEquals("No app is available for this action", ShadowToast.getTextOfLatestToast());
    }
}
