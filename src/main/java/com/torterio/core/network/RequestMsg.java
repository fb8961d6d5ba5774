package com.torterio.core.network;

/**
 * 网络请求实例
 */
public class RequestMsg {

}
