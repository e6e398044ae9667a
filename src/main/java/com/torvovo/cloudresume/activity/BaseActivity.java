/*
 * Gives subclasses a back-button click handler that finishes the activity.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {
	public void onBackClick(View view) {
		finish();
	}
}
