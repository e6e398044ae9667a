/*
 * Checks where the login chooser leads: the personal button starts MainActivity, and the company
 * button starts CompanyLoginActivity with the flag "intent".
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.manage.activity.CompanyLoginActivity;

public class LoginChooseTest extends AppTest {

	/**
	 * Each call opens a fresh chooser, because the click finishes it, and returns the intent that
	 * the click started.
	 */
	private Intent choose(int button) {
		LoginChooseActivity activity = open(LoginChooseActivity.class, new Intent());
		click(activity, button);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void personalOpensTheJobSeekerHomeAndCompanyTheCompanyLogin() {
		assertEquals(MainActivity.class.getName(), choose(R.id.btn_personal).getComponent().getClassName());
		Intent company = choose(R.id.btn_company);
		assertEquals(CompanyLoginActivity.class.getName(), company.getComponent().getClassName());
		// The company login is told by the "intent" flag how it was reached.
		assertEquals("intent", company.getStringExtra("flag"));
	}
}
