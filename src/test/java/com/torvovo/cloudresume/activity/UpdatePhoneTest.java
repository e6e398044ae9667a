/*
 * Changes user 1's phone through the full form. The helper logs in, fills the new number and the
 * current password, and requests a code. It then reads that code back from the sms row the request
 * wrote and confirms. The tests check the toast and the stored phone for three cases: a successful
 * change, reusing the current number, and a wrong password.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class UpdatePhoneTest extends AppTest {

	private UpdatePhoneActivity update(String phone, String password) {
		login(1);
		UpdatePhoneActivity activity = open(UpdatePhoneActivity.class, new Intent());
		type(activity, R.id.et_phone_number, phone);
		type(activity, R.id.et_current_password, password);
		click(activity, R.id.tv_get_verification_code);
		// The sms row is looked up by the new number, so the code request must come before this
		// line.
		type(activity, R.id.et_verification_code, store().find("sms", "phone", phone).text("code"));
		click(activity, R.id.btn_ok);
		return activity;
	}

	@Test
	public void showsTheOldPhoneAndChangesIt() {
		UpdatePhoneActivity activity = update("13900000006", "123456");
		assertEquals("13800000001", text(activity, R.id.tv_old_phone));
		assertEquals("修改成功", toast());
		assertEquals("13900000006", store().get("users", 1).text("phone"));
	}

	@Test
	public void samePhoneOrWrongPasswordIsRefused() {
		update("13800000001", "123456");
		assertEquals("新旧手机号不能相同", toast());
		update("13900000006", "000000");
		assertEquals("修改失败，当前密码错误", toast());
		// Neither refused attempt changed the stored phone.
		assertEquals("13800000001", store().get("users", 1).text("phone"));
	}
}
