/*
 * Pairs a Result value with the MDKException, if any, that replaced it.
 */
package com.sollera.accountkit;

import com.talvetra.gamesdk.exception.MDKException;

class AsyncResult<Result> {

	Result result;
	MDKException exception;
}
