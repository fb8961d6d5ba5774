package com.torterio.core.network;

/**
 * 网络请求返回数据实例
 */
public class ResponseMsg {

    /**
     * Result text and status code of a network response, set and read directly.
     */
    public String mResult;
    public int mStatusCode;

}
