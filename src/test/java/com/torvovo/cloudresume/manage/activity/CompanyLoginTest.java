/*
 * Tests CompanyLoginActivity opened with the flag extra "intent". A right password opens
 * CompanyManageActivity, broadcasts LoginOk and sets comId 1 and comType 0 on the app. It also
 * keeps the name and a changed password in the activity_company preferences, then finishes. A
 * wrong password, an unknown name and each empty field get their own toast and leave comId at 0. A
 * company with an incomplete profile goes to CompanyWriteBasicInfoActivity with its id as a
 * String.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;

public class CompanyLoginTest extends AppTest {

	private CompanyLoginActivity login(String name, String password) {
		CompanyLoginActivity activity = open(CompanyLoginActivity.class, new Intent().putExtra("flag", "intent"));
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_password, password);
		click(activity, R.id.btn_login);
		return activity;
	}

	@Test
	public void rightPasswordOpensManagementAndSaysLoginOk() {
		CompanyLoginActivity activity = login("cloudtech", "123456");
		assertEquals(CompanyManageActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Scans every broadcast the app sent for one with the action LoginOk, so other broadcasts
		// don't affect the check.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "LoginOk".equals(i.getAction())));
		assertEquals(1, app().getComId());
		assertEquals(0, app().getComType());
		assertEquals("cloudtech", app().getSharedPreferences("com.torvovo.cloudresume.activity_company", 0)
				.getString("comName", null));
		assertNotEquals("123456", app().getSharedPreferences("com.torvovo.cloudresume.activity_company", 0)
				.getString("comPsw", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordUnknownNameAndEmptyFieldsAreRefused() {
		// Each login call opens a new activity, and toast() reads the latest message after each
		// attempt.
		login("cloudtech", "654321");
		assertEquals("登录失败，密码错误", toast());
		login("nobody", "123456");
		assertEquals("登录失败，用户名不存在", toast());
		login("", "123456");
		assertEquals("用户名不能为空！", toast());
		login("cloudtech", "");
		assertEquals("密码不能为空！", toast());
		// comId is still 0 after all four refused attempts.
		assertEquals(0, app().getComId());
	}

	@Test
	public void incompleteProfileLeadsToTheBasicInfoForm() {
		CompanyLoginActivity activity = login("newcom", "123456");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyWriteBasicInfoActivity.class.getName(), next.getComponent().getClassName());
		// newcom is company 4, and its id is passed as the String "4".
		assertEquals("4", next.getStringExtra("comId"));
		assertEquals("企业信息尚未完善", toast());
	}
}
