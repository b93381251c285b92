/*
 * Alipay channel of the payment flow. The constructor reads the Alipay fee from the Product.
 * getSign asks TradeApi to sign the order, and pay hands order.payInfo to the Alipay PayTask.
 * Results go back to the caller's Handler as messages: success posts what=2 with an Intent of
 * trade fields, and failures set the error flag and post what=3, either with a text or empty.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.pay.PayTask;
import com.talvetra.gamesdk.api.Log4Android;
import com.talvetra.gamesdk.api.StringUtils;
import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;

class AliPayPayment extends Payment
{
	private Log4Android logger = new Log4Android(this);

	Product product = null;
	PaymentOrder order = null;

	Context context = null;

	Handler messageHandler = null;
	Handler callback = null;

	public AliPayPayment(Product product, Handler handler, Context context)
	{
		this.product = product;
		order = new PaymentOrder();
		order.fee = this.product.getCurrentFee(Product.TypeAliPay);
		this.callback = handler;
		this.context = context;
		// Strings posted here as what=1 are parsed for the status between "resultStatus={" and
		// "};memo=". For "resultStatus={9000};memo={}" the start is 0+14=14 and the end is 18,
		// which gives "9000". That is the only status that reports success; any other status posts
		// nothing.
		messageHandler = new Handler(context.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
					{
						String resultInfo = (String) msg.obj;
						try
						{
							String tradeStatus = "resultStatus={";
							int imemoStart = resultInfo.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = resultInfo.indexOf("};memo=");
							tradeStatus = resultInfo.substring(imemoStart, imemoEnd);
							if ("9000".equals(tradeStatus))
							{
								notifyPaySuccess();
							}
						}
						catch (Exception e)
						{
							// A null string or a missing "};memo=" (end index -1) makes substring
							// throw, and that lands here as an error with no text.
							notifyPayError();
						}
					}
						break;
					case 2:
						notifyPayError();
						break;
				}
			}
		};
	}

	@Override
	public void getSign()
	{
		try
		{
			// Failures become what=3 messages plus the error flag instead of exceptions. A task
			// that runs getSign therefore completes normally and has to check isErrOccured.
			TradeApi.getInstance().requestSign(product, order);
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
		logger.info("支付宝支付===========");
		// The context is cast to Activity, so this payment must be built with an Activity context.
		final PayTask payTask = new PayTask((Activity) context, new PayTask.OnPayListener()
		{
			@Override
			public void onPaySuccess(Context context, String resultStatus, String memo, String result)
			{
				notifyPaySuccess();
			}

			@Override
			public void onPayFailed(Context context, String resultStatus, String memo, String result)
			{
				logger.info("支付失败，失败状态码" + resultStatus);
				// Unlike a parse error, this failure carries a text that includes the PayTask
				// status code.
				notifyPayFailed("支付失败，失败状态码" + resultStatus);
			}
		});
		logger.info("支付===" + order.payInfo);
		payTask.pay(order.payInfo);
	}

	@Override
	public boolean isAvailable()
	{
		logger.debug("支付宝金额=" + order.fee);
		// Besides returning the answer, this writes the shared static
		// MDKTradeActivity.aliPayAvailable flag; a fee of -1 means the product has no Alipay
		// price.
		if(order.fee == -1){
			MDKTradeActivity.aliPayAvailable = false;
		}else{
			MDKTradeActivity.aliPayAvailable = true;
		}
		return order.fee != -1;
	}

	@Override
	public String getFeeStr()
	{
		// fee is a double, so a fee of 6 prints as "6.0元".
		return order.fee + "元";
	}

	@Override
	public String getDisplayStr()
	{
		return "支付宝快捷";
	}

	public void notifyPaySuccess()
	{
		Intent intent = new Intent();
		intent.putExtra("product_id", product.productId);
		intent.putExtra("trade_number", order.tradeNumber);
		intent.putExtra("trade_sign", order.sign);
		// The game's own trade number is added only when it is non-empty.
		if (!StringUtils.isEmpty(order.extendNumber))
		{
			intent.putExtra("trade_extendnumber", order.extendNumber);
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = intent;
		if (callback != null) callback.sendMessage(msg);
	}

	public void notifyPayError()
	{
		setErrOccured();
		if (callback != null) callback.sendEmptyMessage(3);
	}

	public void notifyPayFailed(String error_msg)
	{
		setErrOccured();
		if (callback != null)
		{
			Message msg = new Message();
			msg.what = 3;
			msg.obj = error_msg;
			callback.sendMessage(msg);
		}
	}
}
