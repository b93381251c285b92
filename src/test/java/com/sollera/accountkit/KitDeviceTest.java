/*
 * Checks two device behaviours of the account kit under Robolectric: the internet time falls back
 * to the local clock when the time server can't be reached, and a failing BaseTask toasts its
 * error message, or the generic text when the message is null.
 */
package com.sollera.accountkit;

import static org.junit.Assert.assertTrue;

import com.talvetra.gamesdk.api.TestHost;
import com.talvetra.gamesdk.exception.MDKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KitDeviceTest {

	@Test
	public void internetTimeIsTheLocalTimeWhenTheTimeServerCannotBeReached() {
		// The guard refuses the time server's name before it is looked up.
		System.setSecurityManager(new TestHost.Guard());
		// The local clock is read before and after, so the stored time must fall between the two
		// readings.
		long before = System.currentTimeMillis();
		AccountCenterBase.refreshInternetTime();
		// The guard is removed before anything else runs, so it can't affect later tests in the
		// same process.
		System.setSecurityManager(null);
		long time = AccountCenterBase.getInternetTime();
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void baseTaskErrorToastsItsMessageOrTheGenericText() throws Exception {
		for (final String message : new String[] { "余额不足", null }) {
			new BaseTask<Object, Object, Object>(RuntimeEnvironment.getApplication()) {
				@Override
				protected Object executeTask(Object... params) throws MDKException {
					throw new MDKException(1, message);
				}
			}.execute();
			// A null message must fall back to the generic text, so each pass of the loop waits
			// for the toast it expects.
			String toast = message == null ? "请求失败，请重试" : message;
			TestHost.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
