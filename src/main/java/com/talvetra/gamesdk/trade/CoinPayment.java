/*
 * Coin-balance channel of the payment flow. The fee comes from the Product's TypeMomoPay entry,
 * getSign asks TradeApi for a coin-specific signature, and pay spends coins through
 * TradeApi.payWithCoins. All outcomes go back through the caller's Handler: success posts what=1,
 * server error code 30210 posts what=2 with the same trade Intent, and other failures post what=3.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvetra.gamesdk.api.Log4Android;
import com.talvetra.gamesdk.api.StringUtils;
import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;

class CoinPayment extends Payment
{
	Log4Android logger = new Log4Android(this);

	PaymentOrder order = null;
	Product product = null;
	Handler callback = null;

	public CoinPayment(Product product, Handler handler)
	{
		this.product = product;
		this.callback = handler;
		order = new PaymentOrder();
		order.fee = this.product.getCurrentFee(Product.TypeMomoPay);
		// The flags are set before any task reads them, because the quick activity's sign task
		// checks the payment's confirm and async flags right after signing.
		setAsync(); // 异步
		setNeedConfirm(); // 需要确认
	}

	@Override
	public void getSign()
	{
		try
		{
			// 先获取签名信息
			TradeApi.getInstance().requestCoinSign(product, order);
		}
		catch (MDKException e)
		{
			notifyPayFailed("获取数据签名失败");
		}
		catch (JSONException e)
		{
			notifyPayFailed("服务器数据解析失败");
		}
	}

	@Override
	public void pay()
	{
		try
		{
			// 执行支付
			TradeApi.getInstance().payWithCoins(order);
			// Reached only if payWithCoins returned without throwing.
			notifyPaySuccess();
		}
		catch (Exception e)
		{
			// Non-MDK exceptions, and MDK errors with a code of 0 or less, keep errorCode at 0 and
			// fall through to notifyPayError.
			int errorCode = 0;
			if (e instanceof MDKException)
			{
				MDKException he = (MDKException) e;
				if (he.getErrorCode() > 0)
				{
					errorCode = he.getErrorCode();
				}
			}
			if (errorCode == 30213)
			{
				// The code itself is sent as the failure text, which the quick activity turns into
				// result 30211.
				notifyPayFailed("30213");
			}
			else if (errorCode == 30210)// 悌悌币支付已经支付成功
			{
				// Builds the same trade Intent as notifyPaySuccess but sends what=2, and does not
				// set the error flag.
				Intent intent = new Intent();
				intent.putExtra("product_id", product.productId);
				intent.putExtra("trade_number", order.tradeNumber);
				intent.putExtra("trade_sign", order.sign);
				if (!StringUtils.isEmpty(order.extendNumber))
				{
					intent.putExtra("trade_extendnumber", order.extendNumber);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = intent;
				if (callback != null) callback.sendMessage(msg);
			}
			else
			{
				notifyPayError();
			}
		}
	}

	@Override
	public boolean isAvailable()
	{
		logger.debug("悌悌币金额=" + order.fee);
		return order.fee != -1;
	}

	@Override
	public String getFeeStr()
	{
		// The cast truncates, so a fee of 10.9 shows as "10悌悌币".
		return (int) order.fee + "悌悌币";
	}

	@Override
	public String getDisplayStr()
	{
		return "悌悌币支付";
	}

	public void notifyPaySuccess()
	{
		Intent intent = new Intent();
		intent.putExtra("product_id", product.productId);
		intent.putExtra("trade_number", order.tradeNumber);
		intent.putExtra("trade_sign", order.sign);
		if (!StringUtils.isEmpty(order.extendNumber))
		{
			intent.putExtra("trade_extendnumber", order.extendNumber);
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = intent;
		Log.i("tag", "data是否为空-----" + intent);
		if (callback != null) callback.sendMessage(msg);
	}

	public void notifyPayFailed(String error_msg)
	{
		setErrOccured();
		if (callback != null)
		{
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			logger.info("error_msg====" + error_msg);
			callback.sendMessage(msg);
		}
	}

	public void notifyPayError()
	{
		setErrOccured();
		if (callback != null) callback.sendEmptyMessage(3);
	}

}
