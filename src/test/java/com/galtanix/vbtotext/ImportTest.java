package com.galtanix.vbtotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @Test
    public void launcherStartImportsTheBackupAndCountsIt() throws Exception {
        Harness.writeBackup(new File(Harness.storage(), Harness.BACKUP_NAME), Harness.BACKUP);
        VBtoTextActivity activity = Harness.start().get();
        assertEquals("8 messages found",
                ((TextView) activity.findViewById(R.id.total_message)).getText().toString());
        assertTrue(((Button) activity.findViewById(R.id.export_button)).isEnabled());
    }
}
