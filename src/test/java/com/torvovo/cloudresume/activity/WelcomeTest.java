/*
 * Tests the launch routing. After two seconds of main-looper time the welcome screen starts the
 * guide on a first run, or the login choice on later runs, depending on a boolean in the
 * activity_preferences file. The guide's button on its last page sets that flag to false and moves
 * on to the login choice.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class WelcomeTest extends AppTest {

	private Intent next() {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		// Idling the main looper for two seconds lets any start the welcome screen posts within
		// that time run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastButtonRecordsIt() {
		Intent intent = next();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("WelcomeActivity", intent.getStringExtra("flag"));
		GuideActivity guide = open(GuideActivity.class, intent);
		((ViewPager) guide.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
		// The pager is first moved to index 4 without animation, so the button is pressed from
		// that page.
		click(guide, R.id.btn_guide);
		assertFalse(guide.getSharedPreferences("com.torvovo.cloudresume.activity_preferences", 0)
				.getBoolean("first_use_1.0.0", true));
		assertEquals(LoginChooseActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunsGoToLoginChoose() {
		// Writing false with commit before the welcome screen opens makes this run count as a
		// later one.
		app().getSharedPreferences("com.torvovo.cloudresume.activity_preferences", 0).edit()
				.putBoolean("first_use_1.0.0", false).commit();
		assertEquals(LoginChooseActivity.class.getName(), next().getComponent().getClassName());
	}
}
