/*
 * Robolectric tests of the full trade screen, run against the local server and the payment stubs.
 * Before each test, setUp resets TestHost, starts the server with user u1 and puts PRODUCT on it
 * with coin (Product.TypeMomoPay), Alipay and UnionPay fees. The helpers chain together: open
 * builds a screen and waits for its payment list, tap clicks a payment by its place in that list,
 * confirm presses the confirmation dialog, and result waits for the screen to finish and reads its
 * code.
 */
package com.talvetra.gamesdk.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.talvetra.gamesdk.api.TestHost;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MDKTradeActivityTest
{
	static final String PRODUCT = "com.wemomo.game.TD.2";

	@Before
	public void setUp() throws Exception
	{
		TestHost.reset();
		TestHost.startServer().addUser("u1", "玩家", "F", 20, "北京", 39.9, 116.4);
		addProduct(Product.TypeMomoPay, 6.0, Product.TypeAliPay, 0.6, Product.TypeUppPay, 0.5);
	}

	@After
	public void tearDown()
	{
		// willPay is static in both stubs, so a test that sets it to true would otherwise leave
		// the next test paid.
		PayTask.setWillPay(false);
		PayActivity.setWillPay(false);
		TestHost.stopServer();
	}

	/** Puts PRODUCT on the server with the fees given as type, fee, type, fee... */
	static void addProduct(Object... fees)
	{
		Map<Integer, Double> map = new HashMap<Integer, Double>();
		for (int i = 0; i < fees.length; i += 2)
		{
			// Keys must box to Integer and fees to Double: a fee written as 6 rather than 6.0
			// throws ClassCastException, and an odd count of arguments throws
			// ArrayIndexOutOfBoundsException on fees[i + 1]. A call with no arguments gives the
			// product no payments.
			map.put((Integer) fees[i], (Double) fees[i + 1]);
		}
		TestHost.server.addProduct(PRODUCT, "宝石", "一袋宝石", map);
	}

	static void confirm() throws Exception
	{
		// ProgressDialog is a kind of AlertDialog, so this check passes over a progress dialog
		// that is the latest one while the screen is busy, and waits for the real confirmation.
		TestHost.waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static int result(final Activity screen) throws Exception
	{
		// The code is read only once the screen has begun to finish, so the test does not see it
		// while it is still unset.
		TestHost.waitFor("the screen to finish", () -> screen.isFinishing());
		return shadowOf(screen).getResultCode();
	}

	/** The payment list: the title, then one PaymentButton per payment. */
	private static ViewGroup payments(final Activity trade) throws Exception
	{
		// Child 0 is the title, so payment n is child n. A count above 1 means at least one
		// payment button has arrived.
		final ViewGroup list = (ViewGroup) ((ViewGroup) trade.findViewById(android.R.id.content)).getChildAt(0);
		TestHost.waitFor("the payments", () -> list.getChildCount() > 1);
		return list;
	}

	private static MDKTradeActivity open() throws Exception
	{
		// The screen is built from MDKTrade's own pay intent, with an empty second argument.
		// setup() takes it through create, start and resume before the list is awaited.
		Intent intent = new MDKTrade().getPayIntent(PRODUCT, "", RuntimeEnvironment.getApplication());
		MDKTradeActivity trade = Robolectric.buildActivity(MDKTradeActivity.class, intent).setup().get();
		payments(trade);
		return trade;
	}

	private static MDKTradeActivity tap(MDKTradeActivity trade, int payment) throws Exception
	{
		payments(trade).getChildAt(payment).performClick();
		return trade;
	}

	/** Answers UnionPay's pay screen stand-in, which the trade screen started for its result. */
	private static int payOnUnionPayScreen(final MDKTradeActivity trade) throws Exception
	{
		// Tapping UnionPay makes the trade screen start a pay screen for a result. So the helper
		// starts that screen, passes its code and intent back to the trade screen, and only then
		// waits for the trade screen's own code.
		TestHost.waitFor("the UnionPay screen", () -> shadowOf(trade).peekNextStartedActivity() != null);
		Activity pay = TestHost.startNext(trade);
		shadowOf(trade).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return result(trade);
	}

	@Test
	public void buyFromTheEngineShowsTheFeesPaysTheTappedPaymentAndTellsTheEngine() throws Exception
	{
		TestHost.server.giveCoins("u1", 10);
		TripleDefenseActivity player = TestHost.loginAs("u1");
		JSPlugin._MomoBuyProduct(1);
		TestHost.idle();
		// The engine's buy call makes the player start a help activity, which starts the trade
		// screen; both starts are run by hand.
		Activity help = TestHost.startNext(player);
		Activity trade = TestHost.startNext(help);
		ViewGroup list = payments(trade);
		// Four children: the title, then one button for each of the three fees.
		assertEquals(4, list.getChildCount());
		assertEquals("悌悌币支付  6悌悌币", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals("支付宝快捷  0.6元", ((TextView) list.getChildAt(2)).getText().toString());
		assertEquals("银联支付  0.5元", ((TextView) list.getChildAt(3)).getText().toString());

		list.getChildAt(1).performClick();
		confirm();
		// A coin payment ends with RESULT_OK, while the paid Alipay and UnionPay payments in the
		// next test end with 30210.
		assertEquals(Activity.RESULT_OK, result(trade));
		Intent data = shadowOf(trade).getResultIntent();
		assertEquals(PRODUCT, data.getStringExtra("product_id"));
		assertNotNull(data.getStringExtra("trade_number"));
		// The 10 coins given, less the 6.0 fee.
		assertEquals(4.0, TestHost.server.getUser("u1").coins, 0);
		// The engine hears of the outcome only after the trade screen's result reaches the help
		// activity.
		shadowOf(help).receiveResult(trade.getIntent(), Activity.RESULT_OK, data);
		assertEquals("", TestHost.waitForMessage("MomoSuccessFunction"));

		// Backing out of the pay screen (result 0) is a failure for the engine.
		JSPlugin._MomoBuyProduct(1);
		TestHost.idle();
		help = TestHost.startNext(player);
		// The trade screen is never run: its intent is taken from help's started activities and
		// answered RESULT_CANCELED with no data.
		shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("-1", TestHost.waitForMessage("MomoFailFunction"));
	}

	@Test
	public void unpaidPaidAndUnsignedPaymentsEndTheScreenWithTheirCodes() throws Exception
	{
		TestHost.loginAs("u1");
		MDKTradeActivity trade = tap(open(), 1);
		confirm();
		// No coins were given, so the coin payment is refused and the screen ends with 30211.
		assertEquals("no coins", 30211, result(trade));
		// Each check opens a new screen. Both stubs answer unpaid because willPay is still false.
		assertEquals("Alipay unpaid", 30211, result(tap(open(), 2)));
		assertEquals("UnionPay unpaid", 30211, payOnUnionPayScreen(tap(open(), 3)));

		PayTask.setWillPay(true);
		PayActivity.setWillPay(true);
		trade = tap(open(), 2);
		// The Alipay stub calls its listener before pay returns, so no pay screen comes in
		// between, unlike UnionPay.
		assertEquals("Alipay paid", 30210, result(trade));
		assertEquals(PRODUCT, shadowOf(trade).getResultIntent().getStringExtra("product_id"));
		assertNotNull(shadowOf(trade).getResultIntent().getStringExtra("trade_number"));
		assertEquals("UnionPay paid", 30210, payOnUnionPayScreen(tap(open(), 3)));

		// The product lost its Alipay fee after the screen loaded: signing fails, nothing is paid.
		trade = open();
		addProduct(Product.TypeMomoPay, 6.0);
		// The list loaded before the change still shows the Alipay button, so tapping child 2 asks
		// for a signature on a fee the product no longer has.
		assertEquals("unsigned", 30211, result(tap(trade, 2)));
	}
}
