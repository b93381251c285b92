/*
 * Holds a product's identity fields and one fee per payment channel, selected by the Type
 * constants. Every fee starts at -1, which the payment classes read in isAvailable as an
 * unavailable channel, until setFee stores a price. getCurrentFee and setFee switch on the same
 * constants, so a type added to one must be added to the other.
 */
package com.talvetra.gamesdk.trade;

class Product
{
	public String productName = "";
	public String productDesc = "";
	public String productId = "";
	public String extendNumber = "";
	public String app_id = "";
	public String morePayUrl = "";
	public String moreInfo = null;
	public int default_channel = 0;

	/**
	 * The constants are matched by equality in the switches below, so they must stay distinct.
	 */
	public static final int TypeAliPay = 0x01;
	public static final int TypeMomoPay = 0x02;
	public static final int TypeMMPay = 0x04;
	public static final int TypeUnipay = 0x08;
	public static final int TypeCtePay = 0x16;
	public static final int TypeGameBasePay = 0x64;
	public static final int TypeIgamePay = 0x32;
	public static final int TypeUniBroadbandPay = 0x128;
	public static final int TypeUppPay = 0x256;	    // 银联支付

	/* 下面是几种支付方式的资费 */
	private double aliFee = -1;
	private double momoFee = -1;
	private double mmFee = -1;
	private double unipayFee = -1;
	private double cteFee = -1;
	private double mbaseFee = -1;
	private double igameFee = -1;
	private double uniBroadbandFee = -1;
	private double uppFee = -1;

	/**
	 * @param productId
	 *            游戏内自定义的产品标识
	 */
	public Product(String productId)
	{
		this.productId = productId;
	}

	public double getCurrentFee(int currentType)
	{
		// An unknown type matches no case and returns -1, the same as an unset fee.
		double fee = -1;
		switch (currentType)
		{
			case TypeAliPay:
				fee = aliFee;
				break;
			case TypeMomoPay:
				fee = momoFee;
				break;
			case TypeMMPay:
				fee = mmFee;
				break;
			case TypeUnipay:
				fee = unipayFee;
				break;
			case TypeCtePay:
				fee = cteFee;
				break;
			case TypeGameBasePay:
				fee = mbaseFee;
				break;
			case TypeIgamePay:
				fee = igameFee;
				break;
			case TypeUniBroadbandPay:
				fee = uniBroadbandFee;
				break;
			case TypeUppPay:
				fee = uppFee;
				break;
		}
		return fee;
	}

	public void setFee(double fee, int paymentType)
	{
		// An unknown type matches no case, so no fee changes.
		switch (paymentType)
		{
			case TypeAliPay:
				aliFee = fee;
				break;
			case TypeMomoPay:
				momoFee = fee;
				break;
			case TypeMMPay:
				mmFee = fee;
				break;
			case TypeUnipay:
				unipayFee = fee;
				break;
			case TypeCtePay:
				cteFee = fee;
				break;
			case TypeGameBasePay:
				mbaseFee = fee;
				break;
			case TypeIgamePay:
				igameFee = fee;
				break;
			case TypeUniBroadbandPay:
				uniBroadbandFee = fee;
				break;
			case TypeUppPay:
				uppFee = fee;
		}
	}

}
