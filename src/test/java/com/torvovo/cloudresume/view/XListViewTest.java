package com.torvovo.cloudresume.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.manage.activity.RechargeRecordActivity;
import com.torvovo.cloudresume.server.Store.Row;

/** Pulling a record list down reloads its first page; pulling it up at the end loads the next page. */
public class XListViewTest extends AppTest {

	private void pay(int mili) {
		store().insert("payments", new Row().with("comId", 1).with("totalAccount", String.valueOf(mili))
				.with("totalMoney", String.valueOf(mili / 10)).with("type", "A").with("payDate", "2016-01-01 10:00"));
	}

	private void drag(XListView list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		settle();
	}

	private String firstRow(XListView list) {
		return ((TextView) list.getChildAt(1).findViewById(R.id.record_name)).getText().toString();
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		for (int i = 1; i <= 12; i++) {
			pay(100 * i);
		}
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		application.setComId(1);
		application.setComType(0);
		RechargeRecordActivity activity = Robolectric.setupActivity(RechargeRecordActivity.class);
		settle();
		XListView list = (XListView) activity.findViewById(R.id.record_listview);
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals("A套餐：充值1200米粒/120元", firstRow(list));

		list.setSelection(list.getCount() - 1);
		settle();
		drag(list, 400, 100);
		assertEquals(12, list.getAdapter().getCount() - 2);

		list.setSelection(0);
		settle();
		pay(5000);
		drag(list, 100, 400);
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals("A套餐：充值5000米粒/500元", firstRow(list));
	}
}
