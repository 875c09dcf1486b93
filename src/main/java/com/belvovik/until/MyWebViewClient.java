/*
 * After each page load, runs a script that gives every img element a click handler. The handler
 * calls openImage on the page's imagelistner object with the picture's URL. That object must be
 * added to the WebView under the name imagelistner with an openImage(String) method, as
 * JavascriptInterface has.
 */
package com.belvovik.until;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once a page has loaded, makes every picture in it open through the "imagelistner" bridge.
 */
public class MyWebViewClient extends WebViewClient {
    private WebView mWebView;
    public MyWebViewClient(WebView mWebView){
        this.mWebView = mWebView;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // JavaScript is switched on at both page start and page finish so that the injected
        // javascript: URL can run.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        // Injection runs after loading ends so the img elements already exist. Pictures added to
        // the page later get no handler.
        addImageClickListner(mWebView);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    // 注入js函数监听
    private void addImageClickListner(WebView mWebView) {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去

        mWebView.loadUrl("javascript:(function(){"
                +"var objs = document.getElementsByTagName(\"img\"); "
                +"for(var i=0;i<objs.length;i++)  {"
                + "    objs[i].onclick=function()  "
                +    "    {          "
                + "window.imagelistner.openImage(this.src);  "
                + "    }"
                + "  }"
                + "})()");
    }
}
