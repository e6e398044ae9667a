package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.manage.activity.CompanyLoginActivity;

public class LoginChooseTest extends AppTest {

	private Intent choose(int button) {
		LoginChooseActivity activity = Robolectric.setupActivity(LoginChooseActivity.class);
		click(activity, button);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void personalOpensTheJobSeekerHome() {
		assertEquals(MainActivity.class.getName(), choose(R.id.btn_personal).getComponent().getClassName());
	}

	@Test
	public void companyOpensTheCompanyLogin() {
		Intent intent = choose(R.id.btn_company);
		assertEquals(CompanyLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("intent", intent.getStringExtra("flag"));
	}
}
