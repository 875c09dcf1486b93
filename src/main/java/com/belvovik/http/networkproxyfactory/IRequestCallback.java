/*
 * Receives the outcome of an asynchronous HTTP request: the response as a JSON string, or the
 * error that ended it.
 */
package com.belvovik.http.networkproxyfactory;

/**
 * Http 异步请求返回结果回调接口
 */
public interface IRequestCallback {

    void onSuccess(String jsonStr);

    void onFailure(Throwable throwable);
}
