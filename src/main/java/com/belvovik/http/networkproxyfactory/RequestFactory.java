package com.belvovik.http.networkproxyfactory;

/**
 * 创建网络请求器
 */
public class RequestFactory {

}
