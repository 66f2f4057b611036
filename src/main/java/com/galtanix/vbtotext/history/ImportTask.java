/*
 * Runs the backup import off the UI thread behind an indeterminate progress dialog, then starts
 * the given SearchTask to recount messages. Snippets are cleared before the rebuild and
 * conversation names after it.
 */
package com.galtanix.vbtotext.history;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galtanix.vbtotext.R;

@SuppressWarnings("rawtypes")
public class ImportTask extends AsyncTask {
	private Context context;
	private BackupDatabase backup;
	private ProgressDialog progressDialog;
	private SearchTask searchTask;
	
	public ImportTask(final Context context, final BackupDatabase backup, final SearchTask searchTask) {
		super();
		this.context = context;
		this.backup = backup;
		this.searchTask = searchTask;
	}
	
	protected Boolean runImport() {
		MessageSnippetCache.getInstance(this.context).clear();
		this.backup.prepare();
		return this.backup.isReady();
	}
	
	/**
	 * The import result is not used here. Because an AsyncTask can run only once, each ImportTask
	 * needs a fresh SearchTask.
	 */
	protected void onImportDone(final Boolean result) {
		ConversationNameCache.getInstance(this.context).clear();
		this.progressDialog.dismiss();
		this.searchTask.execute();
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(this.context, null, this.context.getString(R.string.loading_msg), true);
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.runImport();
	}

	@Override
	protected void onPostExecute(final Object obj) {
		this.onImportDone((Boolean)obj);
	}
}
