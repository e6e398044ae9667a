/*
 * Drives the company recharge screens against the store. Reloading shows company 1's balance,
 * choosing package B opens a confirming popup, and paying from it fails, so neither the balance
 * nor the payments table changes. Company 5's HR page shows its own balance the same way.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;

public class RechargeTest extends AppTest {

	@Test
	public void unpaidRechargeCreditsNothing() {
		loginCompany(1);
		RechargeCenterActivity activity = open(RechargeCenterActivity.class, new Intent());
		click(activity, R.id.reload_account12);
		assertEquals("100米粒", text(activity, R.id.all_account12));

		click(activity, R.id.combo_layout_b2);
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals("你当前选择的为B套餐380米粒/300元", text(latestPopup(), R.id.show_info_view));
		// The Alipay class here always answers status 4000 (unpaid), so the failure toast shows,
		// the balance stays 100 and no payment row is written.
		click(latestPopup().findViewById(R.id.goto_pay));
		assertEquals("支付失败", toast());
		assertEquals(100, (int) store().get("companies", 1).number("accountBalance"));
		assertEquals(0, store().rows("payments").size());
	}

	@Test
	public void hrCentreShowsTheBalance() {
		loginCompany(5);
		HrPayActivity activity = open(HrPayActivity.class, new Intent());
		click(activity, R.id.reload_account12);
		assertEquals("50米粒", text(activity, R.id.all_account12));
	}
}
