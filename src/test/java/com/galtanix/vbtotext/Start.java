package com.galtanix.vbtotext;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app under Robolectric, from the launcher or, given -Dbackup=zip, as the share intent
 * delivers that file; accepts the licence as a user does and prints the main screen. Left out of
 * the test run: mvn -q test -Dtest=Start -Dbackup=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Harness.reset();
        String backup = System.getProperty("backup");
        Intent intent = backup == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("application/zip")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(backup).getAbsoluteFile()));
        VBtoTextActivity activity = Harness.start(intent).get();
        Button export = (Button) activity.findViewById(R.id.export_button);
        System.out.println(((TextView) activity.findViewById(R.id.msg_history)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.total_message)).getText());
        System.out.println(export.getText() + (export.isEnabled() ? " (enabled)" : " (disabled)"));
    }
}
