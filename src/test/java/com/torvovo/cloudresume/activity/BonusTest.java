/*
 * Opens the referral, bonus record and withdrawal screens with the extras their callers pass. Each
 * test checks a toast, a started screen or list rows against the server's data, and the withdrawal
 * tests first request an SMS code through openWithdrawal.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

public class BonusTest extends AppTest {

	@Test
	public void referralStatsAreShown() {
		GeneralizeActivity activity = open(GeneralizeActivity.class, new Intent().putExtra("userId", "1"));
		assertEquals("100001", text(activity, R.id.tv_recommend_id));
		assertEquals("1", text(activity, R.id.tv_recommend_num));
	}

	@Test
	public void claimNeedsAVerifiedIdentity() {
		GetBonusRecordActivity activity = open(GetBonusRecordActivity.class, new Intent()
				.putExtra("userId", "1").putExtra("inviteNo", "100001").putExtra("haveAmount", "2")
				.putExtra("phoneNum", "13800000001").putExtra("identityFlag", "1").putExtra("name", "张伟"));
		// The balance shown is the "haveAmount" extra, not a value loaded from the server.
		assertEquals("2", text(activity, R.id.tv_balance));
		click(activity, R.id.tv_getbonus);
		assertEquals("请先进行身份验证", toast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(IdentityVerificationActivity.class.getName(), next.getComponent().getClassName());
		// The identity screen is started with flag "passiveness", the mode in which the claim
		// screen sends the user there.
		assertEquals("passiveness", next.getStringExtra("flag"));
	}

	@Test
	public void loadingMoreRecordsKeepsTheFirstPage() {
		// Eleven rows for user 1, one more than the first page holds.
		for (int i = 1; i <= 11; i++) {
			store().insert("fetches", new Row().with("uid", 1).with("amount", "100").with("orderNo", "T" + i)
					.with("fetchDate", "2015-07-10 10:00:00").with("status", "申请中"));
		}
		GetBonusRecordActivity activity = open(GetBonusRecordActivity.class, new Intent()
				.putExtra("userId", "1").putExtra("inviteNo", "100001").putExtra("haveAmount", "2")
				.putExtra("phoneNum", "13800000001").putExtra("identityFlag", "0").putExtra("name", "张伟"));
		ListView records = activity.findViewById(R.id.listview_record);
		assertEquals(10, count(records));
		activity.onLoadMore();
		settle();
		assertEquals(11, count(records));
		// T1 was inserted first and is read at position 11. So the later rows came first, and
		// loading more added to the first page instead of replacing it.
		assertEquals("订单号T1", text(row(records, 11), R.id.tv_no));
	}

	private RecommendBonusActivity openWithdrawal() {
		RecommendBonusActivity activity = open(RecommendBonusActivity.class, new Intent()
				.putExtra("userId", "1").putExtra("inviteNo", "100001").putExtra("haveAmount", "2")
				.putExtra("phoneNum", "13800000001").putExtra("name", "张伟"));
		// The code is requested first so the app holds it, and getGetBonusCode can read it in the
		// test.
		click(activity, R.id.tv_verification_code_get);
		type(activity, R.id.et_account, "6222000011112222");
		type(activity, R.id.et_ensure_account, "6222000011112222");
		return activity;
	}

	@Test
	public void withdrawalChecksTheSmsCode() {
		RecommendBonusActivity activity = openWithdrawal();
		String code = app().getGetBonusCode();
		assertTrue(code.length() > 0);
		type(activity, R.id.et_get_amount, "1");
		// Appending a digit always makes the entry differ from the real code.
		type(activity, R.id.et_verification_code, code + "9");
		click(activity, R.id.btn_commit);
		assertEquals("验证码不正确", toast());

		type(activity, R.id.et_verification_code, code);
		click(activity, R.id.btn_commit);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The expected message depends on today's date. On days 10 to 20 the amount of 1 fails the
		// 100 minimum; on the 9th, for example, the date window fails first.
		assertEquals(day < 10 || day > 20 ? "提现失败，提现日期需在每个月的10~20号" : "提现失败，提现金额的最小值不低于100元",
				toast());
	}

	@Test
	public void amountOverTheBalanceIsRefused() {
		RecommendBonusActivity activity = openWithdrawal();
		type(activity, R.id.et_get_amount, "50");
		// The balance is 2, so an amount of 50 is refused whatever code is typed.
		type(activity, R.id.et_verification_code, "1234");
		click(activity, R.id.btn_commit);
		assertEquals("请输入正确的提现金额", toast());
	}
}
