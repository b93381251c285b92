/*
 * UnionPay channel of the payment flow. The fee is the Product's TypeUppPay entry, getSign has
 * TradeApi sign a UPPayOrder, and pay starts the UnionPay plug-in with the order's
 * transactionData. Outcomes go back through the result Handler: onPaySuccess posts what=2 with
 * trade fields, and onPayFailed with a text posts what=3. onPayFailed without arguments only sets
 * the error flag and sends nothing.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvetra.gamesdk.api.Log4Android;
import com.talvetra.gamesdk.api.StringUtils;
import com.talvetra.gamesdk.exception.MDKException;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;

public class UPPay extends Payment
{

	private Log4Android logger = new Log4Android(this);

	Product product;
	UPPayOrder order;

	Context context = null;

	Handler mainHandler = null;
	Handler resultHandler = null;

	public static final int REQUESTCODE_PAY = 0x72;

	public UPPay(Product product, Handler handler, Context context)
	{
		this.product = product;
		order = new UPPayOrder();
		// A fee of -1 here makes isAvailable report the channel as unavailable.
		order.fee = this.product.getCurrentFee(Product.TypeUppPay);
		resultHandler = handler;
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
	}

	@Override
	public boolean isNeedAsync()
	{
		// Returns the inherited mIsPayAsync flag, which decides in the quick activity whether pay
		// runs in a background task.
		return this.mIsPayAsync;
	}

	@Override
	public void getSign()
	{
		try
		{
			TradeApi.getInstance().requestSign(product, order);
		}
		catch (MDKException e)
		{
			onPayFailed("获取数据签名失败");
		}
		catch (JSONException e)
		{
			onPayFailed("服务器数据解析失败");
		}
	}

	@Override
	public void pay()
	{
		try
		{
			logger.info("启动控件========="+order.transactionData);
			// context must be an Activity for this cast. A failure to start is caught below and
			// only sets the error flag.
			UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class,null, null, order.transactionData,
					"00");
		}
		catch (Exception e)
		{
			logger.error(e);
			onPayFailed();
		}
	}

	@Override
	public boolean isAvailable()
	{
		logger.debug("银联金额="+order.fee);
		return (order.fee != -1);
	}

	@Override
	public String getFeeStr()
	{
		// For example, a fee of 12.5 shows as "12.5元".
		return order.fee + "元";
	}

	@Override
	public String getDisplayStr()
	{
		return "银联支付";
	}

	class UPPayOrder extends PaymentOrder
	{
		/**
		 * Passed unchanged to the plug-in in pay.
		 */
		public String transactionData; // 接入参数
		public String orderDescription;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	public void onPaySuccess()
	{
		logger.info("银联支付成功=======");
		Intent intent = new Intent();
		intent.putExtra("product_id", product.productId);
		intent.putExtra("trade_number", order.tradeNumber);
		intent.putExtra("trade_sign", order.sign);
		if (!StringUtils.isEmpty(order.extendNumber))
		{
			intent.putExtra("trade_extendnumber", order.extendNumber);
		}
		Message msg = new Message();
		// what=2 makes the quick activity finish with result 30210.
		msg.what = 2;
		msg.obj = intent;
		if (resultHandler != null) resultHandler.sendMessage(msg);
	}

	public void onPayFailed(String msg)
	{
		logger.info("银联支付失败=======");
		setErrOccured();
		if (resultHandler != null)
		{
			Message message = new Message();
			message.what = 3;
			message.obj = msg;
			resultHandler.sendMessage(message);
		}
	}

	public void onPayFailed()
	{
		logger.info("银联支付失败=======");
		setErrOccured();
	}

}
