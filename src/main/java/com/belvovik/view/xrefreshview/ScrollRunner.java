/*
 * Runnable base class carrying a public isStopLoadMore flag, initially false.
 */
package com.belvovik.view.xrefreshview;

public abstract class ScrollRunner implements Runnable {
    public boolean isStopLoadMore = false;
}
