package com.galtanix.commons.util;

import android.app.Activity;

// SKELETON: to be written.
public class DateFilterActivity extends Activity {
}
