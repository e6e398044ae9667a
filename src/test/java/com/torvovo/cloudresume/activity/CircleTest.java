package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.MyApplication;

/** What the circle, friend and bonus screens' tests share: a logged-in user, typing, clicking, lists and MyToast. */
abstract class CircleTest extends AppTest {

	/** Logs in as the given user: the id in MyApplication, the name in the user preferences. */
	protected static void login(int userId, String userName) {
		((MyApplication) RuntimeEnvironment.getApplication()).setUserId(userId);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torvovo.cloudresume.activity_user",
				Context.MODE_PRIVATE).edit().putString("userName", userName).commit();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's own adapter (without the header and footer a list may wrap it in). */
	protected static Adapter rows(Activity activity, int id) {
		Adapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text of a view in the row at the position. */
	protected static String rowText(Activity activity, int listId, int position, int viewId) {
		ListView list = (ListView) activity.findViewById(listId);
		return ((TextView) rows(activity, listId).getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	/** The text of the last MyToast shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
	}
}
