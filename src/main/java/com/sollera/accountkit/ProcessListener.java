/*
 * Single-method callback through which a PIUserInfo is delivered.
 */
package com.sollera.accountkit;

import com.sollera.accountkit.data.PIUserInfo;

public interface ProcessListener {
	public void userInfoCallback(PIUserInfo userInfo);
}
