/*
 * Counts messages matching the conversation, date and type filters on a background thread, then
 * updates the count and history views and the export button. countMessages returns -1 when the
 * backup is not ready. showResult treats -1 as no history and shows the last import error in a
 * dialog when there is one. The export button stays disabled while the search runs.
 */
package com.galtanix.vbtotext.history;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import com.galtanix.commons.dialog.MessageDialogs;
import com.galtanix.commons.util.DateFilter;
import com.galtanix.commons.util.DateFormats;
import com.galtanix.commons.util.NumberFormats;
import com.galtanix.vbtotext.ConversationFilter;
import com.galtanix.vbtotext.R;
import com.galtanix.vbtotext.TypeFilter;

import java.util.Date;

@SuppressWarnings("rawtypes")
public class SearchTask extends AsyncTask {
	private Context context;
	private ConversationFilter conversationFilter;
	private DateFilter dateFilter;
	private TypeFilter typeFilter;
	private Button exportButton;
	private TextView countView;
	private TextView historyView;
	
	public SearchTask(final Context context, final ConversationFilter conversationFilter, final DateFilter dateFilter, final TypeFilter typeFilter,
			final Button exportButton, final TextView countView, final TextView historyView) {
		super();
		this.context = context;
		this.conversationFilter = conversationFilter;
		this.dateFilter = dateFilter;
		this.typeFilter = typeFilter;
		this.exportButton = exportButton;
		this.countView = countView;
		this.historyView = historyView;
	}
	
	protected Integer countMessages() {
		int count = -1;
		final BackupDatabase backup = BackupDatabase.getInstance(this.context);
		
		if (backup.isReady()) {
			// Sets the current filter values for MessageQuery, then counts right after.
			MessageQuery.setFilter(this.context, dateFilter.getStartTime(), dateFilter.getEndTime(), conversationFilter.getCId(), typeFilter.getType());
			count = MessageQuery.count(this.context);
		}
		
		return count;
	}
	
	protected void showResult(final Integer result) {
		BackupDatabase backup = BackupDatabase.getInstance(this.context);
		
		// On success the history line shows the database's modification time, which matches the
		// backup's time after an import. The conversation filter is reloaded to reflect the
		// current database.
		if (result >= 0) {
			final Date d = backup.getLastModified();
			final String date = DateFormats.getDateFormat(this.context).format(d);
			final String time = DateFormats.getTimeFormat(this.context).format(d);
			historyView.setText(this.context.getString(R.string.msg_history, time + " " + date));
			// The plural form is chosen from the raw count, while the shown number uses the
			// "#,##0" pattern.
			countView.setText(this.context.getResources().getQuantityString(R.plurals.found_msg, result, NumberFormats.format("#,##0", result)));
			conversationFilter.reload();
		} else {
			historyView.setText(this.context.getString(R.string.msg_history_not_found));
			countView.setText(this.context.getResources().getQuantityString(R.plurals.found_msg, 0, String.valueOf(0)));
			
			if (backup.getLastError() != null)
				MessageDialogs.show(this.context, backup.getLastError());
		}
		
		// Exporting needs at least one matching message.
		exportButton.setEnabled(result > 0);
	}
	
	@Override
	protected void onPreExecute() {
		exportButton.setEnabled(false);
		countView.setText(R.string.searching);
	}
	
	@Override
	protected Object doInBackground(final Object[] params) {
		return this.countMessages();
	}

	@Override
	protected void onPostExecute(final Object obj) {
		this.showResult((Integer)obj);
	}
}
