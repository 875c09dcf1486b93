/* Stand-in for SmartRefreshLayout's ClassicsHeader: a line of text above the list telling the pull state. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only a text line here; the library's ClassicsHeader also shows an arrow, a progress icon and the
 * last update time.
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setTextColor(0xFF666666);
        setVisibility(GONE);
    }

    /** Shows the text, or hides the header when it is null. */
    public void show(CharSequence text) {
        setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
    }
}
