/*
 * Posts payment requests with the user token to endpoints under one base path. It copies fields
 * from each reply's data object into Product or PaymentOrder. Signing must come before paying,
 * because sign stores the trade number and sign that payWithCoins later sends.
 */
package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.api.BaseAPI;
import com.talvetra.gamesdk.exception.MDKException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 支付相关的服务器接口
 */
class TradeApi extends BaseAPI
{
	private static final String API = "https://game-api.talvetra.com/game/2/trade/";
	/**
	 * Created eagerly when the class loads and shared by every caller.
	 */
	private static final TradeApi instance = new TradeApi();

	public static TradeApi getInstance()
	{
		return instance;
	}

	/**
	 * 商品的名称、描述和每种支付方式的金额（键是 Product 的支付类型）
	 */
	public void fetchTradeInfo(Product product) throws MDKException, JSONException
	{
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("product_id", product.productId);
		JSONObject data = data(doPostWithToken(API + "info", maps));
		product.productName = data.optString("name");
		product.productDesc = data.optString("desc");
		// getJSONObject throws JSONException when fees is missing, while a missing name or desc
		// just becomes an empty string through optString.
		JSONObject fees = data.getJSONObject("fees");
		Iterator<String> types = fees.keys();
		while (types.hasNext())
		{
			String type = types.next();
			// Each key must be a decimal number, so a key of "3" is parsed to 3. A non-numeric key
			// throws NumberFormatException, which is unchecked and not in the throws clause.
			product.setFee(fees.getDouble(type), Integer.parseInt(type));
		}
	}

	/**
	 * 支付宝或银联的订单签名；支付宝得到 payInfo，银联得到 transactionData
	 */
	public void requestSign(Product product, PaymentOrder order) throws MDKException, JSONException
	{
		// The order's runtime class alone decides both the pay type sent and which reply field is
		// read.
		boolean upPay = order instanceof UPPay.UPPayOrder;
		JSONObject data = sign("sign", product, order, upPay ? Product.TypeUppPay : Product.TypeAliPay);
		if (upPay)
		{
			((UPPay.UPPayOrder) order).transactionData = data.getString("transaction_data");
		}
		else
		{
			order.payInfo = data.getString("pay_info");
		}
	}

	public void requestCoinSign(Product product, PaymentOrder order) throws MDKException, JSONException
	{
		// Only the trade number and sign from the reply are kept on the order; the rest of the
		// data is discarded.
		sign("coin_sign", product, order, Product.TypeMomoPay);
	}

	/**
	 * 用悌悌币支付已签名的订单；已支付过为 30210，其它错误码按服务器所给
	 */
	public void payWithCoins(PaymentOrder order) throws MDKException
	{
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("trade_number", order.tradeNumber);
		maps.put("sign", order.sign);
		// The reply is not read, so a failure can only come back as a thrown MDKException.
		// tradeNumber and sign must already have been filled by requestCoinSign.
		doPostWithToken(API + "coin_pay", maps);
	}

	private JSONObject sign(String path, Product product, PaymentOrder order, int payType) throws MDKException, JSONException
	{
		// Set before the request, so the order carries the product's extend number even if the
		// call then fails.
		order.extendNumber = product.extendNumber;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("product_id", product.productId);
		maps.put("pay_type", payType + "");
		// Sent as Java's text for a double: a fee of 6 becomes "6.0", and an unset fee becomes
		// "-1.0".
		maps.put("fee", order.fee + "");
		maps.put("extend_number", product.extendNumber);
		JSONObject data = data(doPostWithToken(API + path, maps));
		order.tradeNumber = data.getString("trade_number");
		order.sign = data.getString("sign");
		return data;
	}

	private static JSONObject data(String response) throws JSONException
	{
		return new JSONObject(response).getJSONObject("data");
	}
}
