/*
 * Tests registration in two steps. RegisterActivityOne takes an eleven-digit phone, and
 * RegisterActivityTwo requests an SMS code, then takes the code and a password. stepTwo passes the
 * phone step's started Intent into step two and requests the code, which the tests read back from
 * the store's sms rows. A successful registration creates the user, logs them in and keeps the
 * preferences password in some other form. It then opens UpdateResumeRegisterActivity with the new
 * id.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

public class RegisterTest extends AppTest {

	/** Login, then step one with the phone, as the app goes; step two asks for the SMS code. */
	private RegisterActivityTwo stepTwo(String phone) {
		open(LoginActivity.class, new Intent());
		RegisterActivityOne one = open(RegisterActivityOne.class, new Intent());
		type(one, R.id.et_phone, phone);
		click(one, R.id.btn_next);
		Intent next = shadowOf(one).getNextStartedActivity();
		RegisterActivityTwo two = open(RegisterActivityTwo.class, next);
		click(two, R.id.tv_verification_code_get);
		return two;
	}

	@Test
	public void smsCodeThenRegistration() {
		RegisterActivityTwo two = stepTwo("13900000009");
		// Reads the code the store recorded for this phone, so no real SMS is needed.
		type(two, R.id.et_verification_code, store().find("sms", "phone", "13900000009").text("code"));
		type(two, R.id.et_password, "secret1");
		click(two, R.id.btn_ok);
		Row user = store().find("users", "phone", "13900000009");
		// The users row keeps the password as typed; only the copy in the preferences differs from
		// it.
		assertEquals("secret1", user.text("userPsw"));
		assertEquals(user.id(), app().getUserId());
		assertNotEquals("secret1", app().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0).getString("userPsw", null));
		Intent resume = shadowOf(two).getNextStartedActivity();
		assertEquals(UpdateResumeRegisterActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(user.id(), resume.getIntExtra("userId", 0));
	}

	@Test
	public void wrongCodeOrShortPasswordIsRefused() {
		RegisterActivityTwo two = stepTwo("13900000008");
		// A wrong code is refused first. Then a right code with the 3-character "abc" breaks the 6
		// to 20 length rule, and no users row is ever written.
		type(two, R.id.et_verification_code, "x");
		type(two, R.id.et_password, "secret1");
		click(two, R.id.btn_ok);
		assertEquals("验证码不正确", toast());
		type(two, R.id.et_verification_code, store().find("sms", "phone", "13900000008").text("code"));
		type(two, R.id.et_password, "abc");
		click(two, R.id.btn_ok);
		assertEquals("密码长度控制在6~20位", toast());
		assertNull(store().find("users", "phone", "13900000008"));
	}

	@Test
	public void phoneMustHaveElevenDigits() {
		RegisterActivityOne one = open(RegisterActivityOne.class, new Intent());
		type(one, R.id.et_phone, "1390000");
		click(one, R.id.btn_next);
		assertEquals("请输入正确的手机号码", toast());
		// No Intent was started, so step two never opens.
		assertNull(shadowOf(one).getNextStartedActivity());
	}
}
