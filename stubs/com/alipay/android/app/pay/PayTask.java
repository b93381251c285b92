// Stand-in for the Alipay payment library, which is not reached from here. It never takes money:
// every payment answers unpaid (onPayFailed, status 6001) unless a test's own call to
// setWillPay(true) has set it to answer paid (onPaySuccess, status 9000).
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PayTask {
	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String memo, String result);

		void onPayFailed(Context context, String resultStatus, String memo, String result);
	}

	private static boolean willPay = false;

	private final Activity activity;
	private final OnPayListener listener;

	public PayTask(Activity activity, OnPayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static void setWillPay(boolean pay) {
		willPay = pay;
	}

	public void pay(String payInfo) {
		Log.i("Alipay", "pay " + payInfo);
		String result = "resultStatus={" + (willPay ? "9000" : "6001") + "};memo={};result={" + payInfo + "}";
		if (willPay) {
			listener.onPaySuccess(activity, "9000", "", result);
		} else {
			listener.onPayFailed(activity, "6001", "用户中途取消", result);
		}
	}
}
