package com.galtanix.vbtotext;

import android.app.Activity;

// SKELETON: to be written.
public class ConversationListActivity extends Activity {
}
