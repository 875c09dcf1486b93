/*
 * Sizes itself from the dot count and draws the dots as a centred row of circles. setCount changes
 * the size and relayouts, while setSeletion only changes colours and redraws.
 */
package com.belvovik.until;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots: one per page, the current one in colour.
 */
public class FlowIndicator extends View {
    private int count;
    private int seletion;
    private final float radius;
    private final float space;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The 4 dp radius and 8 dp gap are converted to pixels so the dots look the same on every
        // screen density.
        radius = 4 * density;
        space = 8 * density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSeletion(int index) {
        this.seletion = index;
        invalidate();
    }

    private float dotsWidth() {
        // For example, 3 dots at density 2 have radius 8 and gap 16, giving 3·16 + 2·16 = 80 px.
        // Zero dots give 0 rather than a negative gap.
        return count * 2 * radius + Math.max(0, count - 1) * space;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) dotsWidth() + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps this requested size unless the parent's measure spec demands an exact
        // or smaller one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x starts at the centre of the first dot, with the whole row centred. A width of 200 and
        // a row of 80 give x = 60 + 8 = 68.
        float x = (getWidth() - dotsWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A selection index outside 0..count-1 leaves every dot grey.
            paint.setColor(i == seletion ? Color.parseColor("#006994") : Color.parseColor("#CCCCCC"));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + space;
        }
    }
}
