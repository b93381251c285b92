/*
 * One choice on the payment page; an option is enabled unless a subclass overrides isEnabled.
 */
package com.talvetra.gamesdk.trade;

/**
 * 支付页上的一个选项
 */
abstract class PaymentOption
{
	public boolean isEnabled()
	{
		return true;
	}

	public abstract String getTitle();

	public abstract String getFeeText();

	public abstract void onSelected();
}
