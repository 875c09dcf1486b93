/*
 * A bridge object for a WebView's JavaScript. openImage takes a picture URL from the page and
 * opens it in ShowWebImageActivity under the extra named image.
 */
package com.belvovik.until;

import android.content.Context;
import android.content.Intent;

import com.belvovik.fragment.qustionfragment.ShowWebImageActivity;

/**
 * js通信接口
 */
public class JavascriptInterface {

    private Context context;

    public JavascriptInterface(Context context) {
        this.context = context;
    }

    /**
     * Without this annotation, page scripts cannot call the method on API 17 and later.
     */
    @android.webkit.JavascriptInterface
    public void openImage(String img) {
        Intent intent = new Intent();
        intent.putExtra("image", img);
        intent.setClass(context, ShowWebImageActivity.class);
        context.startActivity(intent);
        System.out.println(img);
    }
}
