/*
 * Mutable order record filled in by the signing calls; fee starts at -1 and the strings at null.
 */
package com.talvetra.gamesdk.trade;

/**
 * 一次支付的订单：金额，服务器给的交易号和签名，游戏的交易号，第三方支付的参数
 */
class PaymentOrder
{
	public double fee = -1;
	public String tradeNumber = null;
	public String sign = null;
	public String extendNumber = null;
	public String payInfo = null;
}
