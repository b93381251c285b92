/*
 * Creates the coin, AliPayPayment and UPPay methods once per product and hands out the ones
 * available at the time of the call.
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品可用的支付方式：悌悌币、支付宝、银联，每次返回同样的实例
 */
class PaymentProvider
{
	private List<Payment> allPayments = new ArrayList<Payment>();

	public PaymentProvider(Product product, Handler handler, Activity activity)
	{
		allPayments.add(new CoinPayment(product, handler));
		allPayments.add(new AliPayPayment(product, handler, activity));
		allPayments.add(new UPPay(product, handler, activity));
	}

	/**
	 * Builds a new list on every call, filtered by isAvailable at that moment and kept in
	 * construction order; the Payment objects themselves are shared.
	 */
	public List<Payment> getPayments()
	{
		List<Payment> payments = new ArrayList<Payment>();
		for (Payment payment : allPayments)
		{
			if (payment.isAvailable())
			{
				payments.add(payment);
			}
		}
		return payments;
	}
}
