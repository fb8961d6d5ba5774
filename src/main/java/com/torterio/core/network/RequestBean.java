package com.torterio.core.network;

/**
 * 网络请求参数bean
 */
public class RequestBean {

}
