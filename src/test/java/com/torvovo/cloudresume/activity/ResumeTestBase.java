package com.torvovo.cloudresume.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** What the resume and picker tests share: opening a screen, picking a row by its text, handing a picker's answer back. */
abstract class ResumeTestBase extends StartTest {

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
		settle();
		return activity;
	}

	/** Taps the row of a list or grid that shows this text. */
	protected void pick(Activity activity, int listId, String text) {
		pick((AdapterView<?>) activity.findViewById(listId), text);
	}

	protected void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(rowText(row))) {
				list.performItemClick(row, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String rowText(View row) {
		for (int id : new int[] {R.id.choose_item, R.id.name, R.id.tv_job}) {
			if (row.findViewById(id) != null) {
				return ((TextView) row.findViewById(id)).getText().toString();
			}
		}
		return null;
	}

	/** The intent of the screen the caller has just started (left in place for answer()). */
	protected static Intent started(Activity caller) {
		return new Intent(shadowOf(caller).peekNextStartedActivity());
	}

	/** The answer a finished picker gives its caller. */
	protected static Intent answer(Activity picker) {
		return shadowOf(picker).getResultIntent();
	}

	/** Hands a picker's answer to the screen that started it. */
	protected void answer(Activity caller, Activity picker) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), answer(picker));
		settle();
	}
}
