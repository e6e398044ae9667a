package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class SettingsTest extends AppTest {

	private SharedPreferences prefs(String name) {
		return app().getSharedPreferences("com.torvovo.cloudresume.activity_" + name, 0);
	}

	@Test
	public void togglesAreStored() {
		UserCenterActivity center = open(UserCenterActivity.class, new Intent());
		click(center, R.id.iv_chat);
		click(center, R.id.iv_events_message);
		assertFalse(prefs("preferences").getBoolean("sound", true));
		assertFalse(prefs("user").getBoolean("receive_events_message", true));
		click(center, R.id.iv_chat);
		assertTrue(prefs("preferences").getBoolean("sound", false));
		PushSetActivity push = open(PushSetActivity.class, new Intent());
		click(push, R.id.iv_friend_message);
		assertFalse(prefs("user").getBoolean("receive_friend_message", true));
	}

	@Test
	public void versionScreenChecksForUpdatesAndReopensTheGuide() {
		VersionInformationActivity version = open(VersionInformationActivity.class, new Intent());
		assertEquals("已是最新版本", text(version, R.id.tv_update_status));
		click(version, R.id.tr_check_update);
		assertEquals("已是最新版本，无需更新", toast());
		click(version, R.id.tr_welcome_page);
		Intent intent = shadowOf(version).getNextStartedActivity();
		assertEquals("VersionInformationActivity", intent.getStringExtra("flag"));
		GuideActivity guide = open(GuideActivity.class, intent);
		((ViewPager) guide.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
		click(guide, R.id.btn_guide);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void signOutForgetsTheUser() {
		login(1);
		UserCenterActivity center = open(UserCenterActivity.class, new Intent());
		click(center, R.id.tr_sign_out);
		assertEquals(0, app().getUserId());
		assertEquals("", prefs("user").getString("userName", ""));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}
}
