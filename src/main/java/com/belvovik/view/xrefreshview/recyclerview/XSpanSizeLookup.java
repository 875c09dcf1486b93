/*
 * Grid span lookup that gives header and footer positions of a BaseRecyclerAdapter mSpanSize
 * spans, and every other position one span.
 */
package com.belvovik.view.xrefreshview.recyclerview;

import android.support.v7.widget.GridLayoutManager;

public class XSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter adapter;
    private int mSpanSize = 1;

    public XSpanSizeLookup(BaseRecyclerAdapter adapter, int mSpanSize) {
        this.adapter = adapter;
        this.mSpanSize = mSpanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isSpanSize = adapter.isFooter(position)
                || adapter.isHeader(position);
        // Example: with mSpanSize 3, a footer takes 3 spans and an ordinary item takes 1.
        return isSpanSize ? mSpanSize : 1;
    }
}
