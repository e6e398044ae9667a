/*
 * Tests the company password change. change() opens a fresh activity, fills both fields and
 * presses OK, and each check reads the toast that follows. A success writes the new password to
 * the store, ends the session (comId 0 and the saved comPsw removed) and starts the company login
 * screen.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;

public class UpdatePasswordTest extends AppTest {

	private UpdatePasswordActivity change(String current, String wanted) {
		UpdatePasswordActivity activity = open(UpdatePasswordActivity.class, new Intent());
		type(activity, R.id.et_current_password, current);
		type(activity, R.id.et_new_password, wanted);
		click(activity, R.id.btn_ok);
		return activity;
	}

	@Test
	public void newPasswordEndsTheCompanySession() {
		loginCompany(1);
		// The saved password is seeded so the test can show the change removes it.
		app().getSharedPreferences("com.torvovo.cloudresume.activity_company", 0).edit().putString("comPsw", "123456").commit();
		UpdatePasswordActivity activity = change("123456", "abc7890");
		assertEquals("修改成功，请重新登录", toast());
		assertEquals("abc7890", store().get("companies", 1).text("loginPassword"));
		assertEquals(0, app().getComId());
		assertEquals(null, app().getSharedPreferences("com.torvovo.cloudresume.activity_company", 0).getString("comPsw", null));
		assertEquals(CompanyLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongCurrentPasswordShortNewOneAndNoLoginAreRefused() {
		// No company is logged in yet, and a three-character password still gets the length toast,
		// so length is checked before the login. A valid length then gives please_login, and only
		// after logging in is the current password compared.
		change("123456", "abc");
		assertEquals("请控制密码长度在6~12位", toast());
		UpdatePasswordActivity activity = change("123456", "abc7890");
		assertEquals(activity.getString(R.string.please_login), toast());
		loginCompany(1);
		change("654321", "abc7890");
		assertEquals("修改失败，当前密码错误", toast());
		// The refused change leaves the stored password at its seeded 123456.
		assertEquals("123456", store().get("companies", 1).text("loginPassword"));
	}
}
