/*
 * Pays for one product without a picker. It reads the product id, fetches trade info in a
 * background task, builds options from PaymentProvider and starts paying with the first one.
 * Paying runs as a chain: PaymentSignTask signs, may ask for confirmation, then pays directly or
 * through PaymentExecuteTask. Payments report through messageHandler, which sets the activity
 * result and finishes. When no payment is available, it opens the full payment screen and forwards
 * that screen's result.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvetra.gamesdk.api.Log4Android;
import com.talvetra.gamesdk.api.ResourceLoader;
import com.talvetra.gamesdk.api.StringUtils;
import com.talvetra.gamesdk.exception.MDKException;

import java.util.ArrayList;
import java.util.List;

/**
 * 在不需要选择支付方式的情况下，直接采用最合适的情况支付
 */
public class MDKTradeQuickActivity extends Activity
{
	protected static final int THREADING_NOTIFIER = 111;

	public static final String KEY_PRODUCT_ID = "key_product_id";
	// 游戏自定义的交易号
	public static final String KEY_EXTEND_TRADE_NUMBER = "key_extend_trade_num";

	private String productId = null;
	private String extendTradeNumber = null;

	private Log4Android logger = new Log4Android(this);

	Product product = null; // 产品对象
	TradeConfig tradeConfig = null; // 交易配置

	List<PaymentOption> paymentOptions = new ArrayList<PaymentOption>();
	List<PaymentButton> paymentButtons = new ArrayList<PaymentButton>();

	PaymentProvider paymentProvider = null;

	private int selectedIndex = 0;

	public static final int GOTO_MDKTRADE_ACTIVITY = 1110;

	/**
	 * Set in onDestroy. The tasks' dialogs are dismissed when they end, also after a payment message
	 * has finished the screen, unless the screen is already gone.
	 */
	boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceLoader.getResourceId(this, "layout", "mdk_activity_trade_quick"));
		initViews();
		readIntentExtras();
		// readIntentExtras finishes the activity when the product id is missing; without this
		// check the fetch would start anyway.
		if (!isFinishing())
		{
			fetchPaymentInfo();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
	}

	private void initViews()
	{
	}

	/**
	 * A missing or empty product id sets result 40105 with "emsg" set to a parameter-error text,
	 * and nothing is fetched.
	 */
	private void readIntentExtras()
	{
		productId = getIntent().getStringExtra(KEY_PRODUCT_ID);
		if (StringUtils.isEmpty(productId))
		{
			Intent intent = new Intent();
			intent.putExtra("emsg", "参数错误");
			setResult(40105, intent);
			finish();
			return;
		}
		extendTradeNumber = getIntent().getStringExtra(KEY_EXTEND_TRADE_NUMBER);
		product = new Product(productId);
		if (!StringUtils.isEmpty(extendTradeNumber))
		{
			// An empty extension number leaves Product's default value in place.
			product.extendNumber = extendTradeNumber;
		}

		tradeConfig = new TradeConfig();
	}

	private void fetchPaymentInfo()
	{
		new FetchPaymentInfoTask(this).execute();
	}

	private void onPaymentInfoLoaded()
	{
		// paymentProvider is set by FetchPaymentInfoTask just before this call, so this must not
		// run earlier.
		fillPaymentOptions(paymentOptions, paymentProvider);
		logger.info(paymentOptions.size() + "  快捷支付的个数======");
		// 没有可用的快捷支付时转到完整的支付页面
		if (paymentOptions.size() == 0)
		{
			// The full screen is started for a result, and its outcome is forwarded in
			// onActivityResult under GOTO_MDKTRADE_ACTIVITY.
			Intent intent = new MDKTrade().getPayIntent(productId, extendTradeNumber, this);
			startActivityForResult(intent, GOTO_MDKTRADE_ACTIVITY);
		}
		// This still runs when the list is empty, and in that case it starts no payment.
		updateSelection();
	}

	private void updateSelection()
	{
		for (PaymentButton paymentButton : paymentButtons)
		{
			paymentButton.setSelected(false);
		}
		if (paymentButtons.size() >= selectedIndex + 1)
		{
			paymentButtons.get(selectedIndex).setSelected(true);
		}
		if (paymentOptions.size() > 0)
		{
			// selectedIndex is private and never changed in this class, so this always picks the
			// first provider payment. Its onSelected starts PaymentSignTask, which is what begins
			// paying.
			paymentOptions.get(selectedIndex).onSelected();
		}
	}

	/**
	 * 填充支付方式项目
	 */
	private void fillPaymentOptions(List<PaymentOption> options, PaymentProvider paymentProvider)
	{
		// Cleared first so that a repeated load does not duplicate entries. Options keep the
		// provider's order, and that order decides which payment is used.
		options.clear();

		List<Payment> payments = paymentProvider.getPayments();
		logger.debug(payments.size() + "=========");
		for (Payment payment : payments)
		{
			options.add(new PaymentOptionItem(payment));
		}
	}

	private class PaymentOptionItem extends PaymentOption
	{

		@Override
		public boolean isEnabled()
		{
			// Coin payments count as enabled whatever the base class says.
			if (payment instanceof CoinPayment)
			{
				return true;
			}
			return super.isEnabled();
		}

		Payment payment = null;

		PaymentOptionItem(Payment payment)
		{
			this.payment = payment;
		}

		@Override
		public String getTitle()
		{
			return payment.getDisplayStr();
		}

		@Override
		public void onSelected()
		{
			new PaymentSignTask(MDKTradeQuickActivity.this, payment).execute();
		}

		@Override
		public String getFeeText()
		{
			return payment.getFeeStr();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results of other requests skip the switch but still reach super.
		if (requestCode == GOTO_MDKTRADE_ACTIVITY)
		{
			switch (resultCode)
			{
				case Activity.RESULT_OK:
					if (data != null)
					{
						setResult(Activity.RESULT_OK, data);
					}
					else
					{
						setResult(Activity.RESULT_OK);
					}
					finish();
					break;
				case Activity.RESULT_CANCELED:
					setResult(Activity.RESULT_CANCELED);
					finish();
					break;
				case 30210:
					if (data != null)
					{
						setResult(30210, data);
					}
					else
					{
						setResult(30210);
					}
					finish();
					break;
				case 40213:
					if (data != null)
					{
						setResult(40213, data);
					}
					else
					{
						setResult(40213);
					}
					finish();
					break;
				default:
					// Any other code, including custom error codes, is reported as 30211, and the
					// returned data is dropped.
					setResult(30211);
					finish();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built without a looper, so it binds to the thread that creates the activity, while payments
	 * may post to it from background tasks. what=1 finishes with RESULT_OK and what=2 with 30210,
	 * each carrying the Intent from obj when present. what=3 finishes with 30211.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:// 交易成功
				{
					if (msg.obj == null || !(msg.obj instanceof Intent))
						setResult(Activity.RESULT_OK);
					else
						setResult(Activity.RESULT_OK, (Intent) msg.obj);

					finish();
				}
					break;
				case 2:// 交易成功
				{
					if (msg.obj == null || !(msg.obj instanceof Intent))
						setResult(30210);
					else
						setResult(30210, (Intent) msg.obj);

					finish();
				}
					break;
				case 3:// 交易失败
				{
					if (msg.obj == null || !(msg.obj instanceof String))
					{
						setResult(30211);
						finish();
					}
					else
					{
						// The balance-shortage text shows a notice for 1000 ms before finishing
						// with 30211. The delayed run does nothing if the activity is already
						// finishing.
						if (((String) msg.obj).equals("余额不足"))
						{
							final LoadingDialog mProcessDialog = new LoadingDialog(MDKTradeQuickActivity.this, "余额不足，请选择其他支付方式");
							mProcessDialog.show();
							Handler mHandler = new Handler();
							Runnable mRunn = new Runnable()
							{
								@Override
								public void run()
								{
									if (!isFinishing())
									{
										mProcessDialog.dismiss();
										setResult(30211);
										finish();
									}
								}
							};
							mHandler.postDelayed(mRunn, 1000);
						}
						else
						{
							setResult(30211);
							finish();
						}
					}
				}
					break;
			}
		}
	};

	private class PaymentSignTask extends PaymentAsyncTask<Object, Object, Object>
	{
		private Payment payment = null;
		private LoadingDialog progressDialog = null;

		public PaymentSignTask(Context context, Payment payment)
		{
			super(context);
			this.payment = payment;
			this.payment.resetErrOccured(); // 为了预防此payment已经有异常了，重置一次
			progressDialog = new LoadingDialog(context, "获取签名信息,请稍等...", this);
		}

		@Override
		protected void onPreTask()
		{
			super.onPreTask();
			if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
		}

		@Override
		protected void onTaskFinish()
		{
			super.onTaskFinish();
			if ((!destroyed) && progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected Object executeTask(Object... params) throws Exception
		{
			// getSign catches its own failures and only flags them, so onTaskSuccess runs even
			// after a signing error.
			payment.getSign();
			return null;
		}

		@Override
		protected void onTaskSuccess(Object result)
		{
			super.onTaskSuccess(result);
			// A signing error has already posted what=3, which finishes the activity, so payment
			// is skipped here. The else below belongs to the inner if.
			if (!payment.isErrOccured())
				if (!payment.isNeedConfirm())
				{
					startPayment();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					String message = "确定要支付" + payment.getFeeStr() + "吗?";
					builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							startPayment();
						}
					}).setNegativeButton("取消", null);
					// Cancelling just closes the dialog; the activity stays open with no result
					// set.
					AlertDialog dialog = builder.create();
					dialog.show();
				}
		}

		private void startPayment()
		{
			logger.info("开始支付======");
			if (!payment.isNeedAsync())
			{
				logger.info("不需要异步的支付=====");
				// Payments that are not async call pay right here, without a progress dialog.
				payment.pay();
			}
			else
			{
				logger.info("需要异步的支付=====");
				new PaymentExecuteTask(MDKTradeQuickActivity.this, payment).execute();
			}
		}

		private class PaymentExecuteTask extends PaymentAsyncTask<Object, Object, Object>
		{
			private Payment payment = null;
			private LoadingDialog progressDialog = null;

			public PaymentExecuteTask(Context context, Payment payment)
			{
				super(context);
				this.payment = payment;
				progressDialog = new LoadingDialog(context, "正在支付...", this);
			}

			@Override
			protected Object executeTask(Object... params) throws Exception
			{
				// Pay time is padded to at least one second. If pay took 300 ms the thread sleeps
				// 700 ms, and 1000 ms or more adds no wait.
				long startTime = System.currentTimeMillis();
				payment.pay(); // 开始执行支付
				long endTime = System.currentTimeMillis();
				// 设定至少1s的waiting过程
				if ((endTime - startTime) < 1000)
				{
					Thread.sleep(1000 - (endTime - startTime));
				}
				return null;
			}

			@Override
			protected void onPreTask()
			{
				super.onPreTask();
				progressDialog.show();
			}

			@Override
			protected void onTaskSuccess(Object result)
			{
				super.onTaskSuccess(result);
			}

			@Override
			protected void onTaskError(Exception e)
			{
				super.onTaskError(e);
				// Only exceptions that escape pay reach here; payments that catch their own errors
				// report through messageHandler instead.
				Toast.makeText(getContext(), "支付失败...", Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onTaskFinish()
			{
				super.onTaskFinish();
				if (progressDialog != null && progressDialog.isShowing() && !destroyed)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				logger.debug("支付异步任务完成");
			}

		}

	}

	private class FetchPaymentInfoTask extends PaymentAsyncTask<Object, Object, Object>
	{
		private LoadingDialog progressDialog = null;

		public FetchPaymentInfoTask(Context context)
		{
			super(context);
			progressDialog = new LoadingDialog(context, "获取支付信息,请稍等...", this);
		}

		@Override
		protected void onPreTask()
		{
			super.onPreTask();
			progressDialog.show();
		}

		@Override
		protected Object executeTask(Object... params) throws Exception
		{
			// 获取交易数据配置。
			TradeApi.getInstance().fetchTradeInfo(product);
			return null;
		}

		@Override
		protected void onTaskSuccess(Object result)
		{
			super.onTaskSuccess(result);
			// The provider receives messageHandler, which is how the payments it creates deliver
			// results to this activity.
			paymentProvider = new PaymentProvider(product, messageHandler, MDKTradeQuickActivity.this);
			onPaymentInfoLoaded();
		}

		@Override
		protected void onTaskError(Exception e)
		{
			// An MDKException keeps its own code when that code is positive, and keeps its
			// message. Anything else becomes 40100 with a fixed text. The product id is returned
			// alongside either one.
			int errCode = 0;
			String message = null;
			if (e instanceof MDKException)
			{
				MDKException he = (MDKException) e;
				if (he.getErrorCode() > 0)
					errCode = he.getErrorCode();
				else
					errCode = 40100;
				message = e.getMessage();
			}
			else
			{
				errCode = 40100;
				message = "获取支付信息失败";
			}

			Intent resultIntent = new Intent();
			resultIntent.putExtra("emsg", message);
			resultIntent.putExtra("product_id", productId);

			setResult(errCode, resultIntent);
			finish();

		}

		@Override
		protected void onTaskFinish()
		{
			super.onTaskFinish();
			// Once onTaskError has finished the activity, the dialog is not dismissed here.
			if (!isFinishing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

		}
	}
}
