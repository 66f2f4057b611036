/*
 * Drives the main screen, which exports stored chat messages to a file that is either kept in a
 * chosen folder or mailed as an attachment. On the UI thread, the filters are set up, runExport
 * opens the database and query cursor, shows a progress dialog and hands the database, cursor and
 * target file to one long-lived worker thread started in onCreate. The worker writes each row
 * through a ChatWriter and reports progress and results through a Handler that holds the activity
 * weakly. It then closes the cursor and database and drops back to idle. A ReentrantLock taken by
 * the export button allows one export flow at a time, and the worker's state field coordinates
 * cancel, quit and the idle checks in onPause and onResume.
 */
package com.galtanix.vbtotext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtanix.commons.crypto.Digests;
import com.galtanix.commons.dialog.MessageDialogs;
import com.galtanix.commons.emoji.EmojiFormatter;
import com.galtanix.commons.emoticon.EmoticonParser;
import com.galtanix.commons.emoticon.EmoticonTextView;
import com.galtanix.commons.sdio.ChooseFolderActivity;
import com.galtanix.commons.sdio.FileNameDialog;
import com.galtanix.commons.setup.AppSetup;
import com.galtanix.commons.util.DateFilter;
import com.galtanix.commons.util.DateFilterActivity;
import com.galtanix.mail.AttachmentDialog;
import com.galtanix.mail.MailAccounts;
import com.galtanix.mail.MailPreferences;
import com.galtanix.mail.MailSender;
import com.galtanix.vbtotext.a.EmoticonSet;
import com.galtanix.vbtotext.export.ChatWriter;
import com.galtanix.vbtotext.history.BackupDatabase;
import com.galtanix.vbtotext.history.ConversationNameCache;
import com.galtanix.vbtotext.history.ImportTask;
import com.galtanix.vbtotext.history.MessageQuery;
import com.galtanix.vbtotext.history.SearchTask;
import com.galtanix.vbtotext.history.ThreadNames;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class VBtoTextActivity extends Activity {

    /**
     * Background worker. States: 1 idle, 2 export, 3 cancel, 4 quit.
     */
    private class ProcessThread extends Thread {

        /**
         * Read by run without a lock on every pass. It is volatile so that a cancel or quit set
         * from the UI thread is seen at the next row or poll. Writes go through synchronized
         * setState or the synchronized block at the end of an export.
         */
        private volatile int state = 1;
        /**
         * Set by start(database, cursor, outputFile) and owned by the worker until the export
         * ends, when the cursor and database are closed and nulled in the finally block.
         */
        private SQLiteDatabase database;
        private Cursor cursor;
        private File outputFile;

        private ProcessThread() {
            super("Process Thread");
        }

        public synchronized void setState(int state) {
            this.state = state;
        }

        /**
         * This overload does not start the thread. It only stores the export inputs and then
         * switches the state to export, so the fields are written before the state write that the
         * worker polls. The running loop picks up the job within about one poll interval of one
         * second.
         */
        public void start(SQLiteDatabase database, Cursor cursor, File outputFile) {
            this.database = database;
            this.cursor = cursor;
            this.outputFile = outputFile;
            setState(2);
        }

        public synchronized boolean isIdle() {
            return this.state == 1;
        }

        @Override
        public void run() {

            // Background priority keeps a long export from competing with the UI thread for CPU
            // time.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {

                // Idle waiting is a one-second sleep per pass with no wake-up signal, so a job set
                // by start can wait up to that long before the first row is written.
                if (state == 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                    continue;
                }

                // A cancel that arrives while no row loop is running still reports the cancel and
                // returns the worker to idle.
                if (state == 3) {
                    Dialogs.sendArgMessage(handler, android.R.string.cancel);
                    setState(1);
                    continue;
                }

                // Quit, set by onDestroy, is the only way out of the loop, and it ends the thread.
                if (state == 4) {
                    break;
                }

                if (state == 2) {

                    // Only the htmlc file type adds the sender to one-to-one messages; group
                    // messages always get it, as the branch below shows.
                    boolean htmlc = "htmlc".equals(fileType.getValue());
                    ChatWriter writer = null;

                    try {

                        // The writer is told the row count up front, the same count used as the
                        // progress maximum in runExport.
                        writer = fileType.createWriter(outputFile, cursor.getCount());
                        int i = 0;
                        // One Date object is reused for every row and reset with setTime, so no
                        // per-row allocation is needed for it.
                        final Date date = new Date();
                        cursor.moveToFirst();

                        do {
                            // Checked before each row, so a cancel stops between rows. The cursor
                            // is then not after its last row, and the finally block treats the
                            // export as incomplete and deletes the file.
                            if (state == 3) {
                                Dialogs.sendArgMessage(handler, android.R.string.cancel);
                                break;
                            }

                            // Columns read by position: 0 time in milliseconds, 1 conversation id,
                            // 2 message type, 3 contact id, 4 contact name, 5 message text.
                            long convId = cursor.getLong(1);
                            int type = cursor.getInt(2);

                            date.setTime(cursor.getLong(0));
                            String id = null;
                            String name = null;
                            CharSequence body = null;

                            // For group conversations the id is the conversation id as text and
                            // the name comes from ThreadNames. The body carries the sender from
                            // column 4, except for type 1 rows, which pass a null sender.
                            if (ThreadNames.isGroupId(convId)) {
                                id = String.valueOf(convId);
                                name = ThreadNames.groupName(VBtoTextActivity.this, convId);
                                body = EmojiFormatter.formatWithSender(type == 1 ? null : cursor.getString(4),
                                        cursor.getString(5), 1);
                            } else {
                                id = cursor.getString(3);
                                name = cursor.getString(4);
                                if (htmlc) {
                                    body = EmojiFormatter.formatWithSender(type == 1 ? null
                                            : cursor.getString(4), cursor.getString(5),
                                            1);
                                } else {
                                    // Other file types write only the formatted text, with no
                                    // sender.
                                    body = EmojiFormatter.format(cursor.getString(5), 1);
                                }
                            }

                            writer.write(date, type, id, name, body);

                            // Progress message code 2; arg1 counts rows written so far. For
                            // example, after the third row arg1 is 3, out of the maximum set in
                            // runExport.
                            Message msg = Message.obtain(handler, 2);
                            msg.arg1 = ++i;
                            handler.sendMessageAtTime(msg, SystemClock.uptimeMillis());

                        } while (cursor.moveToNext());

                    } catch (Exception e) {
                        // The error text from e.toString() goes to the handler, and the finally
                        // block below still closes everything and deletes the partial file.
                        progressDialog.dismiss();
                        Dialogs.sendObjMessage(handler, e.toString());
                    } finally {
                        if (writer != null)
                            writer.close();

                        // True only when the row loop ended because moveToNext ran past the last
                        // row. It must be read before the cursor is closed on the next line.
                        boolean complete = cursor.isAfterLast();
                        cursor.close();
                        cursor = null;

                        database.close();
                        database = null;

                        if (complete) {
                            // Export type 1 is mail, the same value that made the export button
                            // call exportByEmail.
                            if (exportType.getValue() == 1) {

                                // Dialogs must be built on the UI thread, so creation and
                                // dismissal are posted, in turn. The send below runs on this
                                // worker thread, which keeps network work off the main thread.
                                handler.post(new Runnable() {
                                    public void run() {

                                        mailDialog = new ProgressDialog(VBtoTextActivity.this);
                                        mailDialog.setCancelable(false);
                                        mailDialog.setIndeterminate(true);
                                        mailDialog.setMessage(getText(R.string.mail_sending_email));
                                        mailDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        mailDialog.show();
                                    }
                                });
                                progressDialog.dismiss();
                                try {

                                    // The mail goes to the configured recipient only when one is
                                    // set and is a valid address. Otherwise it goes to the device
                                    // account address, which is also used as the sender.
                                    boolean recipientSet = MailPreferences.isRecipientSet(VBtoTextActivity.this);
                                    String recipient = MailPreferences.getRecipient(VBtoTextActivity.this);
                                    String email = MailAccounts.getAccount(VBtoTextActivity.this);
                                    MailSender mailSender = new MailSender(VBtoTextActivity.this);
                                    if (recipientSet && MailAccounts.isValidAddress(recipient))
                                        mailSender.addRecipient(recipient);
                                    else
                                        mailSender.addRecipient(email);
                                    mailSender.setSubject(getText(R.string.app_name));
                                    mailSender.setBody("");
                                    mailSender.addAttachment(outputFile);
                                    mailSender.setFrom(email);
                                    mailSender.send();
                                    // Success and failure are both reported through the handler,
                                    // because this code runs on the worker thread.
                                    Dialogs.sendArgMessage(handler, R.string.mail_sent_success);

                                } catch (Exception e) {
                                    Dialogs.sendObjMessage(handler, MailSender.getErrorMessage(
                                            VBtoTextActivity.this, e));
                                } finally {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            mailDialog.dismiss();
                                            mailDialog = null;
                                        }
                                    });
                                    // The attachment file is deleted after every send attempt,
                                    // whether or not it succeeded.
                                    if (outputFile != null && outputFile.exists())
                                        outputFile.delete();
                                }
                            } else {
                                // A folder export keeps the written file and only reports success.
                                progressDialog.dismiss();
                                Dialogs.sendArgMessage(handler, R.string.export_success);
                            }
                        } else {
                            // An export stopped by cancel or by an error deletes the partly
                            // written file.
                            if (outputFile != null && outputFile.exists())
                                outputFile.delete();
                        }
                    }
                    // Returns to idle after every export outcome, so the next export and
                    // onPause/onResume see the worker as idle; a quit from onDestroy stays.
                    synchronized (this) {
                        if (state != 4)
                            state = 1;
                    }
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<VBtoTextActivity> activityRef;

        private MessageHandler(VBtoTextActivity activity) {
            activityRef = new WeakReference<VBtoTextActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            VBtoTextActivity activity = activityRef.get();

            if (activity != null) {
                // Message codes: 2 updates the progress bar from arg1, 3 shows a toast of the
                // string resource in arg1, and 1 shows a dialog with the text in obj. Any other
                // code is ignored.
                if (msg.what == 2) {
                    activity.progressDialog.setProgress(msg.arg1);
                } else if (msg.what == 3) {
                    Toast.makeText(activity, msg.arg1, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 1) {
                    MessageDialogs.show(activity, (String) msg.obj);
                }
            }
        }

    }

    /**
     * Created during construction on the UI thread, so it is bound to the main looper.
     * handleMessage and every posted Runnable, including the mail dialog code in the worker, run
     * there.
     */
    private final Handler handler = new MessageHandler(this);
    /**
     * Held by the UI thread from an export tap until the file chooser is cancelled or the progress
     * dialog is dismissed.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private ConversationNameCache nameCache;
    private ConversationFilter conversationFilter;
    private DateFilter dateFilter;
    private TypeFilter typeFilter;
    private FileType fileType;
    private ExportType exportType;
    private Button exportButton;
    private TextView totalMessageView;
    private TextView historyView;
    private ProgressDialog progressDialog;
    private ProgressDialog mailDialog;

    private BackupDatabase databaseHelper;

    private ProcessThread processThread;
    private AdView adView;

    /**
     * The target folder comes from ChooseFolderActivity.getFolder, and the file name dialog uses
     * the extension of the chosen file type. The default name is vbchat_ followed by the current
     * date as yyyyMMdd in the US locale.
     */
    private void exportToFolder() {

        File file = ChooseFolderActivity.getFolder(this, "/BackupTextForViber");

        FileNameDialog fileChooser = new FileNameDialog(this, file, fileType
                .getExtension());
        fileChooser.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling the chooser releases the export lock, but only when this thread holds
                // it.
                if (lock.isHeldByCurrentThread())
                    lock.unlock();
            }
        });
        fileChooser.setOnFileSelectedListener(new FileNameDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(File outputFile, boolean isFileChooser) {
                runExport(outputFile);
            }
        });
        fileChooser.show(new SimpleDateFormat("'vbchat_'yyyyMMdd", Locale.US).format(new Date()));

    }

    /**
     * Opens the database and runs the message query on the UI thread, then passes both to the
     * worker, which closes them. The progress dialog cannot be cancelled by back; its Cancel
     * button sets the worker state to 3 and does not itself close the dialog.
     */
    private void runExport(final File outputFile) {

        SQLiteDatabase database = databaseHelper.openDatabase();
        Cursor cursor = MessageQuery.query(this, database);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMax(cursor.getCount());
        progressDialog.setMessage(getString(R.string.exporting, outputFile.getName()));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        processThread.setState(3);
                    }
                });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

                // Releases the export lock taken by the button tap, only if the thread running
                // this listener is the one holding it.
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }

            }
        });
        progressDialog.show();
        processThread.start(database, cursor, outputFile);

    }

    /**
     * Same flow as exportToFolder, but the file is written into the app cache directory and later
     * mailed and deleted by the worker.
     */
    private void exportByEmail() {

        AttachmentDialog fileChooser = new AttachmentDialog(this, getCacheDir(),
                fileType.getExtension());
        fileChooser.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (lock.isHeldByCurrentThread())
                    lock.unlock();
            }
        });
        fileChooser.setOnAttachmentReadyListener(new AttachmentDialog.OnAttachmentReadyListener() {
            @Override
            public void onAttachmentReady(File outputFile, String email) {
                runExport(outputFile);
            }
        });
        fileChooser.show(new SimpleDateFormat("'vbchat_'yyyyMMdd", Locale.US).format(new Date()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 is the conversation picker. OK sets the chosen id from the cid extra,
            // which defaults to -1; any other result resets the filter to -1.
            case 0: {
                if (resultCode == Activity.RESULT_OK)
                    conversationFilter.setCId(data.getLongExtra("cid", -1));
                else
                    conversationFilter.setCId(-1);
                break;
            }
            case 1: {
                // Request 1 is the date filter screen, and the filter is enabled only when that
                // screen returns OK.
                dateFilter.setEnable(resultCode == Activity.RESULT_OK);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Quit if the app name does not match the expected hash.
        if (!Digests.hash(getString(R.string.app_name)).equals(
                "86775ebb52b6540835b542b61d14a2f7"))
            finish();

        AppSetup.init(this);

        EmoticonParser.setSource(EmoticonSet.getInstance());
        EmoticonTextView.setEmoticonSource(EmoticonSet.getInstance());

        setContentView(R.layout.main);

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        nameCache = ConversationNameCache.getInstance(this);

        databaseHelper = BackupDatabase.getInstance(this);
        databaseHelper.readIntent(getIntent());

        // One worker per activity instance. It idles until runExport hands it a job and exits when
        // onDestroy sets quit.
        processThread = new ProcessThread();
        processThread.start();

        totalMessageView = (TextView) findViewById(R.id.total_message);
        exportButton = (Button) findViewById(R.id.export_button);
        exportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps always run on the UI thread, so a second tap while a flow is open re-enters
                // the lock with a hold count of 2 and gives that hold straight back. The first
                // hold stays until cancel or dismissal releases it.
                lock.lock();
                if (lock.getHoldCount() > 1) {
                    lock.unlock();
                } else {
                    if (exportType.getValue() == 1) {
                        exportByEmail();
                    } else {
                        exportToFolder();
                    }
                }
            }
        });

        conversationFilter = (ConversationFilter) findViewById(R.id.conversation_filter);
        conversationFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent().setClass(VBtoTextActivity.this,
                        ConversationListActivity.class), 0);
            }
        });
        // Each filter toggle starts a new SearchTask with all three filters and the views it
        // updates, so the count and button reflect the new selection.
        conversationFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SearchTask(VBtoTextActivity.this, conversationFilter, dateFilter, typeFilter,
                        exportButton, totalMessageView, historyView).execute();
            }
        });

        dateFilter = (DateFilter) findViewById(R.id.date_filter);
        dateFilter.setIconId(R.drawable.date);
        dateFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent().setClass(VBtoTextActivity.this,
                        DateFilterActivity.class), 1);
            }
        });
        dateFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SearchTask(VBtoTextActivity.this, conversationFilter, dateFilter, typeFilter,
                        exportButton, totalMessageView, historyView).execute();
            }
        });

        typeFilter = (TypeFilter) findViewById(R.id.type_filter);
        typeFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(4);
            }
        });
        typeFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SearchTask(VBtoTextActivity.this, conversationFilter, dateFilter, typeFilter,
                        exportButton, totalMessageView, historyView).execute();
            }
        });

        fileType = (FileType) findViewById(R.id.file_type);
        fileType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(3);
            }
        });

        exportType = (ExportType) findViewById(R.id.export_type);
        exportType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(2);
            }
        });

        // The button label follows the chosen export type. The export type dialog receives the
        // button and relabels it on each choice.
        exportButton.setText(exportType.getText());

        historyView = (TextView) findViewById(R.id.msg_history);
        historyView.setText(getString(R.string.msg_history, ""));
        historyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageDialogs.show(VBtoTextActivity.this, R.string.how_to_use, R.string.how_to);
            }
        });

    }

    /**
     * The ids match the showDialog calls: 1 about, 2 export type, 3 file type, 4 type filter. Any
     * other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
            case 1: {
                dialog = Dialogs.createAboutDialog(this, R.string.app_name, R.drawable.ic_launcher);
                break;
            }
            case 2: {
                dialog = Dialogs.createExportDialog(this, exportType, exportButton,
                        R.array.export_type_keys, false);
                break;
            }
            case 3: {
                dialog = Dialogs.createFileTypeDialog(this, fileType, R.array.file_type_keys,
                        R.array.file_type_values);
                break;
            }
            case 4: {
                dialog = Dialogs.createTypeFilterDialog(this, typeFilter);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Lets the worker leave its loop. An export in progress runs to its end first.
        processThread.setState(4);
        // The banner ad view is released along with the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent().setClass(this, SettingsActivity.class));
                break;
            case R.id.menu_how_to_use:
                MessageDialogs.show(this, R.string.how_to_use, R.string.how_to);
                break;
            case R.id.menu_about:
                showDialog(1);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // The conversation name cache is cleared only while no export is running.
        if (processThread.isIdle()) {
            nameCache.clear();
        }

        // The filter and output choices are saved to the default preferences on every pause.
        // commit writes them synchronously before the pause completes.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        conversationFilter.save(editor);
        dateFilter.save(editor);
        typeFilter.save(editor);
        fileType.save(editor);
        exportType.save(editor);

        editor.commit();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        // The search runs only while the worker is idle. When databaseHelper.refresh() returns
        // false, the search task is handed to an ImportTask instead of being run directly.
        if (processThread.isIdle()) {

            final SearchTask search = new SearchTask(this, conversationFilter, dateFilter,
                    typeFilter, exportButton, totalMessageView, historyView);

            if (databaseHelper.refresh()) {
                search.execute();
            } else {
                new ImportTask(this, databaseHelper, search).execute();
            }
        }

    }

}
