/*
 * A folder browser built around one current folder in the folder field. open() sets that field,
 * relabels the screen and refills the adapter with the subfolder names. List taps go down a level,
 * Up goes to the parent, and the make button creates a child folder and then reopens the current
 * one. OK stores the current path under a preference key that getFolder reads back, so other code
 * can find the choice after this activity returns RESULT_OK.
 */
package com.galtanix.commons.sdio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtanix.commons.ResourceIds;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lets the user pick the export folder: up, into a folder, a new folder; OK keeps the choice.
 * It starts at the kept folder, else at the external storage.
 */
public class ChooseFolderActivity extends Activity {

    /**
     * Preference key for the chosen folder's path, written by the OK button and read by getFolder.
     */
    private static final String KEY = "sdio_folder";

    /**
     * The folder now shown. Every handler reads it, and only open() replaces it.
     */
    private File folder;
    private TextView label;
    private ArrayAdapter<String> adapter;

    /**
     * The kept folder, else defaultFolder under the external storage; made when missing.
     */
    public static File getFolder(Activity activity, String defaultFolder) {
        String kept = PreferenceManager.getDefaultSharedPreferences(activity).getString(KEY, null);
        File file = kept != null ? new File(kept)
                : new File(Environment.getExternalStorageDirectory(), defaultFolder);
        // mkdirs also makes any missing parent folders and does nothing when the folder already
        // exists.
        file.mkdirs();
        return file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.sdio_choose_folder);
        // With an empty default and nothing kept, the browser starts at the root of the external
        // storage.
        folder = getFolder(this, "");
        label = (TextView) findViewById(ResourceIds.ViewIds.sdio_choose_folder_label);
        adapter = new ArrayAdapter<String>(this, ResourceIds.LayoutIds.sdio_file,
                ResourceIds.ViewIds.sdio_file_label) {
            // Every row gets the folder icon, since open() lists directories only.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableIds.sdio_folder, 0, 0, 0);
                return view;
            }
        };
        ListView list = (ListView) findViewById(ResourceIds.ViewIds.sdio_choose_folder_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are bare names, so the File is rebuilt against the folder shown
                // now.
                open(new File(folder, adapter.getItem(position)));
            }
        });
        findViewById(ResourceIds.ViewIds.sdio_choose_folder_up).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At the file-system root getParentFile() is null, so Up does nothing there.
                if (folder.getParentFile() != null) {
                    open(folder.getParentFile());
                }
            }
        });
        findViewById(ResourceIds.ViewIds.sdio_choose_folder_make).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeFolder();
            }
        });
        findViewById(ResourceIds.ViewIds.sdio_choose_folder_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit() writes synchronously, so the path is stored before the caller receives
                // RESULT_OK.
                PreferenceManager.getDefaultSharedPreferences(ChooseFolderActivity.this).edit()
                        .putString(KEY, folder.getPath()).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        // The first listing comes last because open() needs both the label and the adapter.
        open(folder);
    }

    /**
     * Shows the folders of the given folder, sorted.
     */
    private void open(File dir) {
        folder = dir;
        label.setText(getString(ResourceIds.StringIds.sdio_sd_folder, dir.getPath()));
        File[] dirs = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles gives null when the folder can't be read, and that case becomes an empty list.
        String[] names = new String[dirs == null ? 0 : dirs.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = dirs[i].getName();
        }
        // Case-insensitive, so "apps", "Music" and "zip" sort in that order instead of putting
        // capitals first.
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.clear();
        adapter.addAll(names);
    }

    private void makeFolder() {
        final EditText edit = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(ResourceIds.StringIds.sdio_make_new_folder)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed. An empty entry names the current folder itself,
                        // which exists, so the exists toast appears.
                        File dir = new File(folder, edit.getText().toString().trim());
                        if (dir.exists()) {
                            Toast.makeText(ChooseFolderActivity.this,
                                    ResourceIds.StringIds.sdio_folder_exist, Toast.LENGTH_SHORT).show();
                        } else if (dir.mkdir()) {
                            // Reopening the same folder refreshes the list so the new folder
                            // appears in sorted order.
                            open(folder);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
