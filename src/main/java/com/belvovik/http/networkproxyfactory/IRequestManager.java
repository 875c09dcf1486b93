package com.belvovik.http.networkproxyfactory;

/**
 * 实现类需要提供以下功能：
 * 添加 GET 请求
 * 添加 POST 请求
 */
public interface IRequestManager {

    /**
     * The result or the error is delivered through requestCallback, not returned.
     */
    void get(String url,
             IRequestCallback requestCallback);

    /**
     * The request parameters are passed as one JSON string rather than as a map.
     */
    void post(String url, String paramsJsonStr,
              IRequestCallback requestCallback);
}
