/*
 * Init hook called first by PIHandlerCallback._instance; its body is empty.
 */
package com.ixlelin.TripleDefense.tools;

import android.content.Context;

public class PIAccountCenter {
	public static void actionInit(Context context){
	}

}
