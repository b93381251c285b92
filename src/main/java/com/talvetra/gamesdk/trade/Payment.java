/*
 * Abstract payment method whose subclasses fetch a sign, then pay, and report availability, fee
 * and display text. Three flags go with each instance: pay in the background, ask the user first,
 * and an error mark. The first two can only be switched on; only the error mark can be reset.
 */
package com.talvetra.gamesdk.trade;

/**
 * 一种支付方式：先取签名，再支付，结果发给支付页的 Handler
 */
public abstract class Payment
{
	protected boolean mIsPayAsync = false;
	private boolean needConfirm = false;
	private boolean errOccured = false;

	public abstract void getSign();

	public abstract void pay();

	public abstract boolean isAvailable();

	public abstract String getFeeStr();

	public abstract String getDisplayStr();

	/**
	 * 支付要在后台任务里进行
	 */
	public void setAsync()
	{
		mIsPayAsync = true;
	}

	public boolean isNeedAsync()
	{
		return mIsPayAsync;
	}

	/**
	 * 支付前要用户确认
	 */
	public void setNeedConfirm()
	{
		needConfirm = true;
	}

	public boolean isNeedConfirm()
	{
		return needConfirm;
	}

	public void setErrOccured()
	{
		errOccured = true;
	}

	public boolean isErrOccured()
	{
		return errOccured;
	}

	public void resetErrOccured()
	{
		errOccured = false;
	}
}
