// Stand-in for the Alipay payment SDK (no registry serves it). There is no payment channel: every pay answers unpaid
// (status 4000, 订单支付失败) to the caller's handler as Message{what=1, obj=<Alipay's raw result string>}. Only a
// test's own call of the package-private answerNextPayForTest can make the next pay answer another status.
package com.alipay.sdk.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import android.content.Context;
import android.os.Handler;

public class AlipayUtil {
	private static final String UNPAID = "4000";
	private static AlipayUtil instance;
	private static String nextStatus;

	/** The trade number of the last order. */
	public static String traceNo;

	private AlipayUtil() {
	}

	public static synchronized AlipayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AlipayUtil();
		}
		return instance;
	}

	public void pay(Handler handler, String subject, String body, String price) {
		traceNo = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date()) + new Random().nextInt(10000);
		String status;
		synchronized (AlipayUtil.class) {
			status = nextStatus != null ? nextStatus : UNPAID;
			nextStatus = null;
		}
		String memo = "9000".equals(status) ? "支付成功" : "订单支付失败";
		String raw = "resultStatus={" + status + "};memo={" + memo + "};result={out_trade_no=\"" + traceNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"}";
		handler.obtainMessage(1, raw).sendToTarget();
	}

	/** For tests only: the next pay answers this status (e.g. "9000"), then pays answer unpaid again. */
	static synchronized void answerNextPayForTest(String resultStatus) {
		nextStatus = resultStatus;
	}
}
