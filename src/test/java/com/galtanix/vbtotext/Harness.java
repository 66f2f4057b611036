package com.galtanix.vbtotext;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.galtanix.commons.contact.ContactPhotoLoader;
import com.galtanix.vbtotext.history.BackupDatabase;
import com.galtanix.vbtotext.history.ConversationNameCache;
import com.galtanix.vbtotext.history.MessageSnippetCache;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs the app under Robolectric as a user does: the licence accepted, the import and the count
 * let finish.
 */
public final class Harness {

    /** A name that the app's own search of the storage matches. */
    public static final String BACKUP_NAME = "Viber messages.zip";

    /** The README's example: two private chats and a group, 8 messages. */
    public static final String[] BACKUP = {
        "Alice.csv", example("Alice.csv"), "Bob.csv", example("Bob.csv"), "Group.csv", example("Group.csv"),
    };

    private Harness() {
    }

    /**
     * Before each test: the app's singletons and caches from earlier tests dropped, and
     * AsyncTasks run in place, their results delivered when the main looper idles.
     */
    public static void reset() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Class<?> c : new Class<?>[] {BackupDatabase.class, ConversationNameCache.class,
                MessageSnippetCache.class, ContactPhotoLoader.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            for (String cache : new String[] {"nameCache", "snippetCache", "uriCache"}) {
                try {
                    Field field = c.getDeclaredField(cache);
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                } catch (NoSuchFieldException e) {
                    // Not this class's cache.
                }
            }
        }
    }

    private static String example(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get("example", name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static File storage() {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        return dir;
    }

    /** Writes a zip of the given entry names and CSV texts, in turn. */
    public static File writeBackup(File file, String... namesAndTexts) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /** Starts the activity from the launcher. */
    public static ActivityController<VBtoTextActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static ActivityController<VBtoTextActivity> start(Intent intent) {
        ActivityController<VBtoTextActivity> controller =
                Robolectric.buildActivity(VBtoTextActivity.class, intent).setup();
        idle();
        AlertDialog licence = licence();
        if (licence != null) {
            licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        return controller;
    }

    /** The licence dialog, while it shows. */
    public static AlertDialog licence() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (button != null && "Decline".contentEquals(button.getText())) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
