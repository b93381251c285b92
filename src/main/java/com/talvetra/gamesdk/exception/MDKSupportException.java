/*
 * An MDKException with the fixed code 40213 and a fixed message.
 */
package com.talvetra.gamesdk.exception;

/**
 * 平台客户端未安装或版本过低，不支持 GAMESDK
 */
public class MDKSupportException extends MDKException {

    public MDKSupportException() {
        super(40213, "请安装或升级平台客户端");
    }
}
