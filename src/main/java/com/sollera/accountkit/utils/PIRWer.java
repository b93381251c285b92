/*
 * Lazily created singleton. The first caller's context is stored, and later calls return that same
 * instance and ignore their argument.
 */
package com.sollera.accountkit.utils;

import android.content.Context;

/**
 * 账号组件的单例，保存第一次给它的上下文
 */
public class PIRWer {
	private static PIRWer instance;
	private final Context context;

	private PIRWer(Context context) {
		this.context = context;
	}

	public static PIRWer instance(Context context) {
		if (instance == null) {
			instance = new PIRWer(context);
		}
		return instance;
	}
}
