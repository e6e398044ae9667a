/*
 * Resets a password with an SMS code. The reset helper fills in the phone and the new password,
 * asks for a code, reads that code back from the store's sms row for the phone, and confirms. A
 * registered phone gets the new password and is logged out; an unknown phone is refused.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class ForgotPasswordTest extends AppTest {

	private ForgotPasswordActivity reset(String phone, String password) {
		ForgotPasswordActivity activity = open(ForgotPasswordActivity.class, new Intent());
		type(activity, R.id.et_phone_number, phone);
		type(activity, R.id.et_newPassword, password);
		click(activity, R.id.tv_get_verification_code);
		// The code is looked up only after the request click, and by this phone number.
		type(activity, R.id.et_verification_code, store().find("sms", "phone", phone).text("code"));
		click(activity, R.id.btn_ok);
		return activity;
	}

	@Test
	public void smsCodeSetsTheNewPassword() {
		login(1);
		ForgotPasswordActivity activity = reset("13800000001", "newpass1");
		assertEquals("newpass1", store().get("users", 1).text("userPsw"));
		assertEquals("修改成功，请使用新密码重新登录", toast());
		// A user id of 0 matches the logged-out state that LoginTest expects, so the reset ended
		// the login(1) session.
		assertEquals(0, app().getUserId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownPhoneIsRefused() {
		reset("13900000007", "newpass1");
		assertEquals("修改失败，该手机号尚未注册", toast());
	}
}
