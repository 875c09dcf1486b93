/*
 * Single callback that reports whether the content is at its bottom.
 */
package com.belvovik.view.xrefreshview.listener;

public interface OnBottomLoadMoreTime {
    boolean isBottom();
}
