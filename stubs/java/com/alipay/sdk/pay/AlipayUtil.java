// Stand-in for the Alipay payment SDK (no registry serves it). There is no payment channel: every pay answers unpaid
// (status 4000, 订单支付失败) to the caller's handler as Message{what=1, obj=<Alipay's raw result string>}, after
// giving the order a trade number (traceNo).
package com.alipay.sdk.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import android.content.Context;
import android.os.Handler;

public class AlipayUtil {
	private static final AlipayUtil instance = new AlipayUtil();

	/** The trade number of the last order. */
	public static String traceNo;

	private AlipayUtil() {
	}

	public static AlipayUtil getInstance(Context context) {
		return instance;
	}

	public void pay(Handler handler, String subject, String body, String price) {
		traceNo = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date()) + new Random().nextInt(10000);
		handler.obtainMessage(1, "resultStatus={4000};memo={订单支付失败};result={}").sendToTarget();
	}
}
