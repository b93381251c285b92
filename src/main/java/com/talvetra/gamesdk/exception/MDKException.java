/*
 * Checked exception that carries an int error code alongside its message.
 */
package com.talvetra.gamesdk.exception;

/**
 * SDK 的统一异常，带服务器或本地的错误码
 */
public class MDKException extends Exception {

    private int errorCode = 0;

    public MDKException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public MDKException(int errorCode, String msg, Throwable cause) {
        super(msg, cause);
        this.errorCode = errorCode;
    }

    /**
     * Wrapping only a cause leaves the code at 0, which MDKTradeActivity treats as not being a
     * server code.
     */
    public MDKException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
