package com.torterio.core.network;

public interface TaskHandler {
    /**
     * 任务开始之前的请求参数
     * @return (RequestBean) 请求参数
     */
    RequestBean task_request();


    /**
     * 任务结束的回调函数
     */
    void task_response(String json_errno);
}
