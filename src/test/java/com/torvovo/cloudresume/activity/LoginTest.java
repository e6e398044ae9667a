/*
 * Tests LoginActivity through login(name, password), which types both fields and presses
 * btn_login; it overloads AppTest's login(int) with a different signature. A right password sets
 * user id 1, keeps the account in the activity_user preferences with the password stored in some
 * other form, toasts and finishes. A wrong password leaves the id at 0, and an empty field is
 * asked for with its own toast.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class LoginTest extends AppTest {

	private LoginActivity login(String name, String password) {
		LoginActivity activity = open(LoginActivity.class, new Intent());
		type(activity, R.id.resume_name, name);
		type(activity, R.id.resume_password, password);
		click(activity, R.id.btn_login);
		return activity;
	}

	@Test
	public void rightPasswordLogsInAndKeepsTheUser() {
		LoginActivity activity = login("13800000001", "123456");
		assertEquals(1, app().getUserId());
		assertEquals("13800000001", activity.getSharedPreferences("com.torvovo.cloudresume.activity_user", 0)
				.getString("userName", ""));
		// The stored password must differ from the typed one.
		assertNotEquals("123456", activity.getSharedPreferences("com.torvovo.cloudresume.activity_user", 0)
				.getString("userPsw", null));
		assertEquals("登录成功", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity activity = login("13800000001", "654321");
		assertEquals(0, app().getUserId());
		assertEquals("登录失败，用户名或密码错误", toast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyAccountOrPasswordIsAskedFor() {
		// Each call opens a fresh LoginActivity, so the two checks don't share typed text.
		login("", "123456");
		assertEquals("请输入账号", toast());
		login("13800000001", "");
		assertEquals("请输入密码", toast());
	}
}
