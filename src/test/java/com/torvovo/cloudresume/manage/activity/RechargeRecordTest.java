/*
 * Twelve seeded payments of 100 to 1200 fill a first page of ten, a pull-up at the bottom adds the
 * remaining two, and a pull-down after one more payment drops back to a single page of ten with
 * the new payment first. The helpers seed rows in the shared store and replay a finger drag, so
 * the XListView's own touch handling decides between refresh and load-more.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.view.XListView;

/** The recharge records (an XListView): pulling down reloads the first page; pulling up at the end loads the next. */
public class RechargeRecordTest extends AppTest {

	/**
	 * Every row belongs to company 1, and totalMoney is a tenth of totalAccount: pay(1200) is
	 * listed as 1200米粒/120元.
	 */
	private void pay(int mili) {
		store().insert("payments", new Row().with("comId", 1).with("totalAccount", String.valueOf(mili))
				.with("totalMoney", String.valueOf(mili / 10)).with("type", "A").with("payDate", "2016-01-01 10:00"));
	}

	private void drag(XListView list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten equal MOVE steps, so a drag from 400 to 100 passes 370, 340 and so on down to 100, a
		// gradual pull rather than a jump.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		settle();
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		for (int i = 1; i <= 12; i++) {
			pay(100 * i);
		}
		loginCompany(1);
		XListView list = open(RechargeRecordActivity.class, new Intent()).findViewById(R.id.record_listview);
		assertEquals(10, count(list));
		// The newest payment, 1200, is expected at row 1, so records come newest first.
		assertEquals("A套餐：充值1200米粒/120元", text(row(list, 1), R.id.record_name));

		// Scrolling to the last row comes first because the pull-up is meant to load more from the
		// end of the list.
		list.setSelection(list.getCount() - 1);
		settle();
		drag(list, 400, 100);
		assertEquals(12, count(list));

		list.setSelection(0);
		settle();
		// The 5000 payment is added after the list loaded, so it appears only once the pull-down
		// reloads; thirteen records then give a first page of ten again.
		pay(5000);
		drag(list, 100, 400);
		assertEquals(10, count(list));
		assertEquals("A套餐：充值5000米粒/500元", text(row(list, 1), R.id.record_name));
	}
}
