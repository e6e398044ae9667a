/*
 * Each test gets a new CloudServer, and the helpers drive the app only through views, intents and
 * shadows, then read results back from the server's Store. Every helper that triggers app work
 * ends in settle(), because background results still come back through the main looper. The order
 * is fixed: startServer runs before the test body, which can then use store() and log in, and
 * stopServer runs last. openStarted only peeks at a started intent, so returnResult can later
 * consume that same start. Rows are addressed by adapter position with header rows counted, while
 * count() leaves headers and footers out.
 */
package com.torvovo.cloudresume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.server.CloudServer;
import com.torvovo.cloudresume.server.Store;

/**
 * Base of the app's tests: a fresh backend stand-in (CloudServer, seed data) on a free loopback port for each test,
 * with "cloudresume.server" pointing HttpUtils_2 at it; AsyncTasks run at once on the calling thread. Offers what the
 * tests do as a user would: log in, open a screen, type, click, read texts, list rows, the popup and the toast.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set anew in startServer before each test, so no data carries over from one test to the next.
	 */
	private CloudServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick its own port. origin() is read only after start, so the
		// property names the port that was actually bound.
		server = new CloudServer(0);
		server.start();
		System.setProperty("cloudresume.server", server.origin());
		// Background work runs synchronously inside execute, but anything it posts back still
		// waits on the main looper until settle runs it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The setting keeps naming this machine, so an image load that ends after the test stays on it. */
	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what the app has queued (AsyncTasks and their results, posted work) until the main looper is idle. */
	protected void settle() {
		// Running queued work can queue more work, so idling repeats until the looper is idle. The
		// cap of 100 rounds stops work that keeps re-posting itself from hanging the test.
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The stand-in's data, to arrange a case or to check what a screen wrote. */
	protected Store store() {
		return server.store();
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in as a seeded user: the id in MyApplication, the name in the user preferences (what most screens read). */
	protected void login(int userId) {
		// The name comes from the row's "userName" column, so it matches what the server holds for
		// that id.
		login(userId, store().get("users", userId).text("userName"));
	}

	protected static void login(int userId, String userName) {
		app().setUserId(userId);
		// commit() writes synchronously, so the name is stored before the next screen reads the
		// preferences.
		app().getSharedPreferences("com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE).edit()
				.putString("userName", userName).commit();
	}

	/** Logs in as a seeded company or HR agency, as CompanyLoginActivity does. */
	protected void loginCompany(int comId) {
		app().setComId(comId);
		// The row stores comType as a number, and the cast drops any fraction.
		app().setComType((int) store().get("companies", comId).number("comType"));
	}

	/** The phone's GPS has this fix, as the location service would deliver it. */
	protected static void simulateGpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix gets a current timestamp, as one from a real receiver would carry.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Starts the screen with the intent its caller passes and lets its first loading finish. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass points the caller's intent at this type (it changes that intent). setup() then
		// takes the screen through create, start, resume and visible.
		T activity = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
		settle();
		return activity;
	}

	/** Shows the fragment in an empty activity, laid out before any answer arrives as on a phone; returns its view. */
	protected View showFragment(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit() only schedules the transaction; executing it now attaches the fragment and
		// creates its view before the measure below.
		host.getSupportFragmentManager().executePendingTransactions();
		View screen = host.getWindow().getDecorView();
		// A fixed 480x800 pass gives every view a real size, as a phone would, before settle
		// delivers any server answer.
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		settle();
		return fragment.getView();
	}

	/** Opens the screen the caller has just started (checked to be of this type); the start stays for returnResult. */
	protected <T extends Activity> T openStarted(Class<T> type, Activity caller) {
		// Peeking leaves the intent queued, so returnResult can later take that same start.
		Intent started = shadowOf(caller).peekNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// A copy is passed because open() calls setClass on its intent, and the queued original
		// must stay unchanged.
		return open(type, new Intent(started));
	}

	/** Hands the result a finished picker set to the screen that started it. */
	protected void returnResult(Activity picker, Activity caller) {
		// This consumes the start that openStarted only peeked at, so call it once, after the
		// picker has set its result.
		Intent started = shadowOf(caller).getNextStartedActivity();
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	/** An entity of the app made from a stand-in row, as the app's JSON parsing would. */
	protected static <T> T entity(Object row, Class<T> type) {
		Gson gson = new Gson();
		// Serialising the row and parsing it back maps its keys to the entity's fields by Gson's
		// field names, as a server reply would.
		return gson.fromJson(gson.toJson(row), type);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(View view) {
		view.performClick();
		settle();
	}

	protected void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the last MyToast shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast was shown. A toast without a view holding R.id.toast_msg
		// would fail here.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	/** The content of the popup the screen has just shown (prompts, filter menus). */
	protected static View latestPopup() {
		// A popup must already have been shown; the helper does not handle the case where there is
		// none.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** The row a list or grid shows at this position; header rows count, as they do in the app's item clicks. */
	protected static View row(AdapterView<?> list, int position) {
		// With a null convertView the adapter builds a new row on every call. The view returned is
		// not the one on screen, and with one header row the first data row is at position 1.
		return list.getAdapter().getView(position, null, list);
	}

	/** The number of data rows of a list (its header and footer rows left out). */
	protected static int count(AdapterView<?> list) {
		int count = list.getAdapter().getCount();
		// Only a ListView has header and footer rows to subtract. For example, 2 data rows plus 1
		// header give an adapter count of 3, and this returns 2; a grid's count is returned as it
		// is.
		return list instanceof ListView
				? count - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount() : count;
	}

	/** Taps a row as the user would. */
	protected void tapRow(AdapterView<?> list, int position) {
		// The item listener gets a newly built row view with the adapter's id for that position,
		// as if the user had tapped it.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** Taps the row that shows this text. */
	protected void pick(AdapterView<?> list, String text) {
		// Positions are scanned from 0, headers included, and the first row that matches is
		// tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ArrayList<View> views = new ArrayList<View>();
			row(list, i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
			// findViewsWithText also matches parts of a text, ignoring case, so only an exact
			// trimmed match counts. Every view it finds is taken to be a TextView.
			if (views.stream().anyMatch(view -> text.equals(((TextView) view).getText().toString().trim()))) {
				tapRow(list, i);
				return;
			}
		}
		// Fails the test when no row shows the text, rather than silently doing nothing.
		throw new AssertionError("no row " + text);
	}
}
