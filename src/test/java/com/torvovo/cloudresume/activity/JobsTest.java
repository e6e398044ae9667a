package com.torvovo.cloudresume.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.MyApplication;

/** What the job screens' tests share: logging in, clicking, reading texts, list rows and the app's toast. */
abstract class JobsTest extends AppTest {

	protected static void login(int userId) {
		((MyApplication) RuntimeEnvironment.getApplication()).setUserId(userId);
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row view an adapter view shows at this position (header rows included), laid out for reading. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The number of data rows of a list (without XListView's header and footer). */
	protected static int count(AdapterView<?> list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()
				: list.getAdapter().getCount();
	}

	/** Taps a row as the user would (the position counts header rows). */
	protected void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** The content of the popup the screen has just shown (PromptView, CenterPromptView, filter menus). */
	protected static View latestPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	/** Clicks a view of the prompt the screen has just shown. */
	protected void clickInPrompt(int id) {
		click(latestPopup().findViewById(id));
	}

	/** The text of the last MyToast shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
	}
}
