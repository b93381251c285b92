/*
 * Robolectric tests of the quick trade screen, which is started with a product id extra and then
 * either pays at once or hands off to the full trade screen. setUp resets TestHost and starts the
 * server with user u1 but no product, so each test adds the product it needs through
 * MDKTradeActivityTest's helpers.
 */
package com.talvetra.gamesdk.trade;

import static com.talvetra.gamesdk.trade.MDKTradeActivityTest.PRODUCT;
import static com.talvetra.gamesdk.trade.MDKTradeActivityTest.addProduct;
import static com.talvetra.gamesdk.trade.MDKTradeActivityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.api.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MDKTradeQuickActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		TestHost.reset();
		TestHost.startServer().addUser("u1", "玩家", "F", 20, "北京", 39.9, 116.4);
	}

	@After
	public void tearDown()
	{
		TestHost.stopServer();
	}

	private static MDKTradeQuickActivity start(String productId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MDKTradeQuickActivity.class);
		// A null productId goes in as a null extra; the last test uses this for the case without a
		// product.
		intent.putExtra(MDKTradeQuickActivity.KEY_PRODUCT_ID, productId);
		return Robolectric.buildActivity(MDKTradeQuickActivity.class, intent).setup().get();
	}

	@Test
	public void quickPayPaysWithTheFirstPaymentAtOnce() throws Exception
	{
		// The fees pass through a HashMap, so the order of arguments here does not fix the order
		// of payments. The coins going from 10 to 4 show that the 6.0 coin payment was the one
		// made.
		addProduct(Product.TypeAliPay, 0.6, Product.TypeMomoPay, 6.0);
		TestHost.server.giveCoins("u1", 10);
		TestHost.loginAs("u1");
		MDKTradeQuickActivity quick = start(PRODUCT);
		MDKTradeActivityTest.confirm();
		assertEquals(Activity.RESULT_OK, result(quick));
		assertEquals(PRODUCT, shadowOf(quick).getResultIntent().getStringExtra("product_id"));
		assertNotNull(shadowOf(quick).getResultIntent().getStringExtra("trade_number"));
		assertEquals(4.0, TestHost.server.getUser("u1").coins, 0);
	}

	@Test
	public void withoutAPaymentTheFullScreenOpensAndItsResultIsPassedUp() throws Exception
	{
		// With no fees the product has no payment, which sends the quick screen on to the full
		// screen.
		addProduct();
		TestHost.loginAs("u1");
		Intent data = new Intent().putExtra("product_id", PRODUCT);
		for (int code : new int[] { 30210, 30200 })
		{
			final MDKTradeQuickActivity quick = start(PRODUCT);
			TestHost.waitFor("the full screen", () -> shadowOf(quick).peekNextStartedActivity() != null);
			Intent full = shadowOf(quick).getNextStartedActivity();
			assertEquals(MDKTradeActivity.class.getName(), full.getComponent().getClassName());
			assertEquals(PRODUCT, full.getStringExtra(MDKTradeQuickActivity.KEY_PRODUCT_ID));
			shadowOf(quick).receiveResult(full, code, data);
			// Only 30210 is passed up with its intent. Any other code, such as 30200 here, becomes
			// 30211 with no result intent.
			assertEquals(code == 30210 ? 30210 : 30211, result(quick));
			assertSame(code == 30210 ? data : null, shadowOf(quick).getResultIntent());
		}
	}

	@Test
	public void withoutAProductOrWithAnUnknownOneItFinishesWithTheCode() throws Exception
	{
		TestHost.loginAs("u1");
		MDKTradeQuickActivity quick = start(null);
		// The screen without a product has already finished when setup returns, with no wait.
		assertEquals(true, quick.isFinishing());
		assertEquals(30200, result(start("no.such.product")));
		// Nothing was fetched for the screen without a product, so its 40105 stands.
		assertEquals(40105, shadowOf(quick).getResultCode());
		assertEquals(1, TestHost.server.requests("trade/info").size());
	}
}
