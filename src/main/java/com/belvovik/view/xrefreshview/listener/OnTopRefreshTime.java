/*
 * Single callback that reports whether the content is at its top.
 */
package com.belvovik.view.xrefreshview.listener;

public interface OnTopRefreshTime {
    boolean isTop();
}
