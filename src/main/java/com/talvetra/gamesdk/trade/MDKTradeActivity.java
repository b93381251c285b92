/*
 * Runs the full payment flow: it checks the product id, fetches the payment info in the
 * background, builds a PaymentProvider and shows one button per payment. A tapped button starts
 * SignTask, which fetches the signature, asks for confirmation when needed, and then calls pay.
 * Payments report back through messageHandler, which sets the result and finishes; UPPay results
 * arrive through onActivityResult. paymentProvider exists only after FetchTradeInfoTask succeeds.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.Log4Android;
import com.talvetra.gamesdk.api.StringUtils;
import com.talvetra.gamesdk.exception.MDKException;

/**
 * 完整的支付页：加载商品的支付信息，每种可用的支付方式一个按钮，用户点哪个就用哪个支付。
 * 结果码与 MDKTradeQuickActivity 相同
 */
public class MDKTradeActivity extends Activity
{
	/**
	 * AliPayPayment.isAvailable 设置
	 */
	public static boolean aliPayAvailable = false;

	private Log4Android logger = new Log4Android(this);
	private Product product = null;
	private PaymentProvider paymentProvider = null;
	private TextView titleView = null;
	private LinearLayout paymentList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String productId = getIntent().getStringExtra(MDKTradeQuickActivity.KEY_PRODUCT_ID);
		// A missing or empty id ends the activity with 40105 before any layout or task is set up.
		if (StringUtils.isEmpty(productId))
		{
			finishWith(40105, "参数错误");
			return;
		}
		product = new Product(productId);
		String extendNumber = getIntent().getStringExtra(MDKTradeQuickActivity.KEY_EXTEND_TRADE_NUMBER);
		// An empty extend number leaves the Product's own value in place.
		if (!StringUtils.isEmpty(extendNumber))
		{
			product.extendNumber = extendNumber;
		}

		paymentList = new LinearLayout(this);
		paymentList.setOrientation(LinearLayout.VERTICAL);
		paymentList.setPadding(24, 24, 24, 24);
		titleView = new TextView(this);
		titleView.setTextSize(18);
		// The title is the first child, so a child count of 1 after showPayments means no buttons
		// were added.
		paymentList.addView(titleView);
		setContentView(paymentList);
		setTitle("选择支付方式");

		new FetchTradeInfoTask().execute();
	}

	private void finishWith(int resultCode, String emsg)
	{
		Intent intent = new Intent();
		intent.putExtra("emsg", emsg);
		// product is still null when the id check failed, so product_id is null in that case.
		intent.putExtra("product_id", product == null ? null : product.productId);
		setResult(resultCode, intent);
		finish();
	}

	private void showPayments()
	{
		titleView.setText(product.productName + "  " + product.productDesc);
		for (final Payment payment : paymentProvider.getPayments())
		{
			paymentList.addView(new PaymentButton(this, new PaymentOption()
			{
				@Override
				public String getTitle()
				{
					return payment.getDisplayStr();
				}

				@Override
				public String getFeeText()
				{
					return payment.getFeeStr();
				}

				@Override
				public void onSelected()
				{
					new SignTask(payment).execute();
				}
			}));
		}
		if (paymentList.getChildCount() == 1)
		{
			titleView.setText("没有可用的支付方式");
		}
	}

	/**
	 * 1 支付成功（RESULT_OK），2 支付成功（30210），3 支付失败（30211，有文字时先提示）
	 */
	private Handler messageHandler = new Handler()
	{
		// The handler is created as a field, so it binds to the looper of the thread that
		// constructs the activity, which is the main thread, and handleMessage runs there.
		@Override
		public void handleMessage(Message msg)
		{
			// Only an Intent payload is passed on as result data, and the 30211 result sends none.
			Intent data = msg.obj instanceof Intent ? (Intent) msg.obj : null;
			switch (msg.what)
			{
				case 1:
					setResult(Activity.RESULT_OK, data);
					finish();
					break;
				case 2:
					setResult(30210, data);
					finish();
					break;
				case 3:
					if (msg.obj instanceof String)
					{
						Toast.makeText(MDKTradeActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					}
					setResult(30211);
					finish();
					break;
			}
		}
	};

	/**
	 * 银联支付页的结果交给银联支付
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored, and so are results that arrive before paymentProvider
		// exists.
		if (requestCode != UPPay.REQUESTCODE_PAY || paymentProvider == null)
		{
			return;
		}
		for (Payment payment : paymentProvider.getPayments())
		{
			if (payment instanceof UPPay)
			{
				// A null data intent counts as a failure, as does any pay_result other than
				// "success". Every UPPay in the provider gets the outcome.
				String payResult = data == null ? null : data.getStringExtra("pay_result");
				logger.info("银联支付结果=" + payResult);
				if ("success".equals(payResult))
				{
					((UPPay) payment).onPaySuccess();
				}
				else
				{
					((UPPay) payment).onPayFailed("银联支付未完成");
				}
			}
		}
	}

	/**
	 * 运行期间显示带文字的进度框
	 */
	private abstract class LoadingTask extends PaymentAsyncTask<Object, Object, Object>
	{
		private LoadingDialog progressDialog = null;

		public LoadingTask(String text)
		{
			super(MDKTradeActivity.this);
			// Passing this task links the dialog's cancel to this task's cancel(true).
			progressDialog = new LoadingDialog(MDKTradeActivity.this, text, this);
		}

		@Override
		protected void onPreTask()
		{
			progressDialog.show();
		}

		@Override
		protected void onTaskFinish()
		{
			progressDialog.dismiss();
		}
	}

	private class FetchTradeInfoTask extends LoadingTask
	{
		public FetchTradeInfoTask()
		{
			super("获取支付信息,请稍等...");
		}

		@Override
		protected Object executeTask(Object... params) throws Exception
		{
			TradeApi.getInstance().fetchTradeInfo(product);
			return null;
		}

		@Override
		protected void onTaskSuccess(Object result)
		{
			// The provider receives messageHandler, which is how payments later report success or
			// failure.
			paymentProvider = new PaymentProvider(product, messageHandler, MDKTradeActivity.this);
			showPayments();
		}

		/**
		 * 服务器的正错误码原样返回，其它失败为 40100
		 */
		@Override
		protected void onTaskError(Exception e)
		{
			super.onTaskError(e);
			// For example, an exception built from a cause alone has code 0, so it ends with 40100
			// instead.
			if (e instanceof MDKException && ((MDKException) e).getErrorCode() > 0)
			{
				finishWith(((MDKException) e).getErrorCode(), e.getMessage());
			}
			else
			{
				finishWith(40100, "获取支付信息失败");
			}
		}
	}

	/**
	 * 后台取签名，然后直接支付或确认后支付；签名失败时支付方式已经通知了 Handler
	 */
	private class SignTask extends LoadingTask
	{
		private Payment payment = null;

		public SignTask(Payment payment)
		{
			super("获取签名信息,请稍等...");
			this.payment = payment;
			// Clearing the flag here stops an error from an earlier attempt with the same payment
			// from suppressing this one.
			payment.resetErrOccured();
		}

		@Override
		protected Object executeTask(Object... params) throws Exception
		{
			payment.getSign();
			return null;
		}

		@Override
		protected void onTaskSuccess(Object result)
		{
			if (payment.isErrOccured())
			{
				return;
			}
			if (!payment.isNeedConfirm())
			{
				startPayment();
				return;
			}
			new AlertDialog.Builder(MDKTradeActivity.this).setTitle("提示")
					.setMessage("确定要支付" + payment.getFeeStr() + "吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							startPayment();
						}
					}).setNegativeButton("取消", null).show();
		}

		private void startPayment()
		{
			// Payments that need it run pay on a separate task with no loading dialog; the others
			// call pay directly.
			if (!payment.isNeedAsync())
			{
				payment.pay();
				return;
			}
			new PaymentAsyncTask<Object, Object, Object>(MDKTradeActivity.this)
			{
				@Override
				protected Object executeTask(Object... params) throws Exception
				{
					payment.pay();
					return null;
				}
			}.execute();
		}
	}
}
