/*
 * Builds the intent for the full payment page. The product id and extend number go under
 * MDKTradeQuickActivity's keys, which MDKTradeActivity reads back.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

/**
 * 支付入口
 */
public class MDKTrade
{
	/**
	 * 打开完整的支付页，由用户选择支付方式
	 */
	public Intent getPayIntent(String productId, String extendNumber, Context context)
	{
		Intent intent = new Intent(context, MDKTradeActivity.class);
		intent.putExtra(MDKTradeQuickActivity.KEY_PRODUCT_ID, productId);
		intent.putExtra(MDKTradeQuickActivity.KEY_EXTEND_TRADE_NUMBER, extendNumber);
		return intent;
	}
}
