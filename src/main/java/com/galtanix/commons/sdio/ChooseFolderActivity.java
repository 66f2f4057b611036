package com.galtanix.commons.sdio;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

// SKELETON: to be written.
public class ChooseFolderActivity extends Activity {
    public static File a(Activity activity, String defaultFolder) {
        return new File(Environment.getExternalStorageDirectory(), defaultFolder);
    }
}
