/*
 * Checks the settings screens against SharedPreferences and the app's user id. It covers the
 * message toggles, the update status and the guide link, signing out, and the password change.
 * logIn fills in LoginActivity's real form, so after a change it shows which password is accepted.
 */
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

	/**
	 * Every preference file here shares the com.torvovo.cloudresume.activity_ prefix. name selects
	 * preferences, user or temp.
	 */
	private SharedPreferences prefs(String name) {
		return app().getSharedPreferences("com.torvovo.cloudresume.activity_" + name, 0);
	}

	@Test
	public void togglesAreStored() {
		UserCenterActivity center = open(UserCenterActivity.class, new Intent());
		click(center, R.id.iv_chat);
		click(center, R.id.iv_events_message);
		// Each default is the opposite of the expected value, so an assertion passes only if the
		// click actually wrote the key.
		assertFalse(prefs("preferences").getBoolean("sound", true));
		assertFalse(prefs("user").getBoolean("receive_events_message", true));
		// A second click on iv_chat turns sound back on.
		click(center, R.id.iv_chat);
		assertTrue(prefs("preferences").getBoolean("sound", false));
		PushSetActivity push = open(PushSetActivity.class, new Intent());
		click(push, R.id.iv_friend_message);
		assertFalse(prefs("user").getBoolean("receive_friend_message", true));
	}

	@Test
	public void versionScreenChecksForUpdatesAndReopensTheGuide() {
		VersionInformationActivity version = open(VersionInformationActivity.class, new Intent());
		// With no stored update_status, the screen reads 已是最新版本.
		assertEquals("已是最新版本", text(version, R.id.tv_update_status));
		click(version, R.id.tr_check_update);
		assertEquals("已是最新版本，无需更新", toast());
		click(version, R.id.tr_welcome_page);
		Intent intent = shadowOf(version).getNextStartedActivity();
		// The flag marks GuideActivity as opened from this screen. Its last button then only
		// finishes it and starts nothing.
		assertEquals("VersionInformationActivity", intent.getStringExtra("flag"));
		GuideActivity guide = open(GuideActivity.class, intent);
		((ViewPager) guide.findViewById(R.id.guide_viewPager)).setCurrentItem(4, false);
		// btn_guide is clicked on page index 4, which setCurrentItem without smooth scrolling
		// reaches at once.
		click(guide, R.id.btn_guide);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void aCheckWithNoUpdateClearsAFoundUpdate() {
		// commit writes synchronously, so the value is in place before the screen reads it.
		prefs("temp").edit().putString("update_status", "发现新版本").commit();
		VersionInformationActivity version = open(VersionInformationActivity.class, new Intent());
		assertEquals("发现新版本", text(version, R.id.tv_update_status));
		click(version, R.id.tr_check_update);
		assertEquals("已是最新版本", text(version, R.id.tv_update_status));
		// A reopened screen shows the same status, so the check stored its result rather than only
		// displaying it.
		assertEquals("已是最新版本", text(open(VersionInformationActivity.class, new Intent()), R.id.tv_update_status));
	}

	@Test
	public void signOutForgetsTheUser() {
		login(1);
		UserCenterActivity center = open(UserCenterActivity.class, new Intent());
		click(center, R.id.tr_sign_out);
		// Signing out resets the user id to 0 and empties userName.
		assertEquals(0, app().getUserId());
		assertEquals("", prefs("user").getString("userName", ""));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Logs in with 13800000001, the phone of user 1.
	 */
	private LoginActivity logIn(String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.resume_name, "13800000001");
		type(login, R.id.resume_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void passwordChangeNeedsTheCurrentOneAndLogsOut() {
		login(1);
		UserCenterActivity center = open(UserCenterActivity.class, new Intent());
		click(center, R.id.tr_update_password);
		UpdatePasswordActivity change = openStarted(UpdatePasswordActivity.class, center);
		type(change, R.id.et_current_password, "654321");
		type(change, R.id.et_new_password, "abc7890");
		click(change, R.id.btn_ok);
		// A wrong current password is refused, and nothing is changed.
		assertEquals("修改失败，当前密码错误", toast());
		type(change, R.id.et_current_password, "123456");
		click(change, R.id.btn_ok);
		assertEquals("修改成功，请重新登录", toast());
		assertEquals(0, app().getUserId());
		assertEquals("", prefs("user").getString("userName", ""));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// The old password no longer logs in, so the id stays 0. The new password logs in user 1.
		logIn("123456");
		assertEquals(0, app().getUserId());
		logIn("abc7890");
		assertEquals(1, app().getUserId());
	}
}
