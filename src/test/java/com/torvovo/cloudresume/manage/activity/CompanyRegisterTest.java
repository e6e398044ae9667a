/*
 * Registers a company account. The helper opens the form, takes the account type by feeding a
 * result for the ListChooseActivity it started, fills name, password and phone, and requests the
 * code. The code is read back from the app. A correct entry creates the companies row and moves on
 * to the basic info form with the new id, while a changed code or a taken name is refused.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.ListChooseActivity;
import com.torvovo.cloudresume.activity.R;

public class CompanyRegisterTest extends AppTest {

	/** Fills the form, picks an account type and asks for the SMS code. */
	private CompanyRegisterActivity fill(String name, String phone) {
		CompanyRegisterActivity activity = open(CompanyRegisterActivity.class, new Intent());
		click(activity, R.id.tr_account_type);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListChooseActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is never opened. Its result is delivered straight to the form against the
		// intent it started, with the label 企业 and resultCode "1" as a string.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("result", "企业").putExtra("resultCode", "1"));
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_password, "abc123");
		type(activity, R.id.et_phone_number, phone);
		click(activity, R.id.tv_get_verification_code);
		return activity;
	}

	@Test
	public void newAccountIsStoredAndGoesOnToTheBasicInfo() {
		CompanyRegisterActivity activity = fill("newfirm", "13911112222");
		// The code is read after fill has requested it.
		type(activity, R.id.et_verification_code, app().getRegisterCode());
		click(activity, R.id.btn_next);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyWriteBasicInfoActivity.class.getName(), next.getComponent().getClassName());
		// The id handed to the next form is the new row's id as text, the same string form the
		// login path passes.
		assertEquals(store().find("companies", "loginAccount", "newfirm").text("id"), next.getStringExtra("comId"));
		assertEquals("13911112222", store().find("companies", "loginAccount", "newfirm").text("phone"));
	}

	@Test
	public void wrongCodeAndTakenNameAreRefused() {
		CompanyRegisterActivity activity = fill("newfirm", "13911112222");
		// Prefixing x makes the code wrong, so no companies row is created for the name.
		type(activity, R.id.et_verification_code, "x" + app().getRegisterCode());
		click(activity, R.id.btn_next);
		assertEquals("验证码不正确", toast());
		assertNull(store().find("companies", "loginAccount", "newfirm"));

		// cloudtech is already an existing account, so it is refused even with the right code.
		activity = fill("cloudtech", "13911112222");
		type(activity, R.id.et_verification_code, app().getRegisterCode());
		click(activity, R.id.btn_next);
		assertEquals("注册失败，用户名已被占用", toast());
	}
}
