package com.torterio.core.manager;

/**
 * 业务逻辑manager的标识接口
 */
public interface IManager {


}
