/*
 * A GPS fix is set and Geocoder is shadowed before launch, so the first screens get a location and
 * a city name. Each step takes the intent the previous screen started, opens that activity, and
 * calls show(), which lays the window out at the configured display size, prints its visible texts
 * and writes a numbered PNG. next() turns a missing start into a failed assertion, so a broken
 * step in the flow stops the run at that screen. Native graphics mode is what lets draw() produce
 * real pixels for the PNGs.
 */
package com.torvovo.cloudresume;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.torvovo.cloudresume.activity.R;

/**
 * The start: `mvn -q test -Dtest=StartApp`. With the backend stand-in running (AppTest), launches the app as Android
 * would (the manifest's launcher activity, inside MyApplication) and follows the screens a first run opens: Welcome,
 * Guide and its last button, LoginChoose, "personal" into MainActivity and its three tabs, then "company" into the
 * company login. The phone has a GPS fix near the seeded jobs and a geocoder that names its city, so the home tab
 * shows the city and lists the jobs. Prints each screen's class and visible texts and saves a PNG of each to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.ShenzhenGeocoder.class)
public class StartApp extends AppTest {
	/**
	 * A path relative to the working directory, created at the start of the test.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Counts the screens saved so far, so each file name gets the next number.
	 */
	private int shot;

	/** The phone's geocoder: every point is in Shenzhen's science park. */
	@Implements(Geocoder.class)
	public static class ShenzhenGeocoder {
		/**
		 * Reporting the geocoder as present lets code that checks Geocoder.isPresent() go on to
		 * use it.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The same single address comes back for any coordinates, whatever maxResults asks
			// for.
			Address address = new Address(Locale.CHINA);
			address.setLocality("深圳市");
			address.setAddressLine(0, "广东省深圳市南山区科技园");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		// The fix is set before launch, so it is already there when the app asks for a location.
		simulateGpsFix(22.5405, 113.9532);
		System.out.println("application: " + app().getClass().getName());
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity welcome = open(launch);
		// This moves the paused looper's clock forward two seconds, so anything Welcome posted
		// with a delay runs before next() looks for the screen it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity guide = open(next(welcome));
		((ViewPager) guide.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
		settle();
		show(guide);
		guide.findViewById(R.id.btn_guide).performClick();
		// This intent is kept so the same LoginChoose screen can be opened a second time for the
		// company path.
		Intent choose = next(guide);
		Activity loginChoose = open(choose);
		loginChoose.findViewById(R.id.btn_personal).performClick();
		Activity main = open(next(loginChoose));
		// The home tab comes last, so the final shot of MainActivity shows the city and the job
		// list.
		for (int tab : new int[] { R.id.layout_news, R.id.layout_mine, R.id.layout_home }) {
			main.findViewById(tab).performClick();
			settle();
			show(main);
		}
		// A fresh LoginChoose is built, because the first one has already started MainActivity.
		loginChoose = open(choose);
		loginChoose.findViewById(R.id.btn_company).performClick();
		open(next(loginChoose));
	}

	private Intent next(Activity activity) {
		// Settling first lets the work queued by a click run before the started intent is read.
		// Reading it removes it from the queue.
		settle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
		}
		return intent;
	}

	private Activity open(Intent intent) throws Exception {
		// Resolves the activity class from the intent's component name. An unknown name throws
		// ClassNotFoundException, and a class that is not an Activity fails asSubclass.
		Activity activity = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		show(activity);
		return activity;
	}

	/** Prints the screen's class and visible texts and saves it as target/screens/NN_Class.png. */
	private void show(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// With the w360dp-h640dp-xhdpi qualifiers (scale 2) this is 720 by 1280 pixels, so the
		// shot covers the whole configured screen.
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		List<String> texts = new ArrayList<String>();
		collect(decor, texts);
		// For example, the third screen saved is named "03_" followed by its simple class name.
		String name = String.format("%02d_%s", ++shot, activity.getClass().getSimpleName());
		System.out.println("== " + name + " (" + activity.getClass().getName() + ")");
		System.out.println("   " + texts);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		// Drawing the decor view captures the whole window, including the status area views.
		decor.draw(new Canvas(bitmap));
		// try-with-resources closes the file even when compress fails. PNG is lossless, so the
		// quality value of 100 makes no difference.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, List<String> texts) {
		// isShown() also checks every ancestor, so a hidden branch is skipped with all its
		// children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (textView.getText().length() > 0) {
				texts.add(textView.getText().toString());
			} else if (view instanceof EditText && textView.getHint() != null) {
				texts.add("[" + textView.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
