// Stand-in for UnionPay's pay screen, which is not reached from here. It never takes money: it
// answers "cancel" in the extra "pay_result" unless a test's own call to setWillPay(true) has set
// it to answer "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean willPay = false;

	public static void setWillPay(boolean pay) {
		willPay = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", willPay ? "success" : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
