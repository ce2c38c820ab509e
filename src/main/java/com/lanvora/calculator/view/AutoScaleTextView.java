/*
 * Keeps a single-line text view's font as large as the layout size allows while the text still
 * fits between the paddings. Each text change or width change measures the text on a copy of the
 * view's paint, starting from the size captured in the constructor and stepping down one pixel at
 * a time. Every fit starts again from that size, so text that gets shorter grows back.
 */
package com.lanvora.calculator.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width. The size from the
 * layout is the largest it uses.
 */
public class AutoScaleTextView extends TextView {
    /**
     * Scratch paint reused by every fit, so measuring allocates nothing.
     */
    private final Paint testPaint = new Paint();
    private float preferredTextSize;

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, because refitText's setTextSize changes getTextSize afterwards; this
        // field keeps the upper bound.
        preferredTextSize = getTextSize();
        setSingleLine();
    }

    private void refitText(String text, int viewWidth) {
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so text set then keeps its size until onSizeChanged refits
        // with the real width.
        if (availableWidth <= 0) {
            return;
        }
        float size = preferredTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        // The floor of 1 ends the loop even when nothing fits. For example, text 300 px wide at
        // size 48 in 250 px steps down until its measured width is 250 or less.
        while (size > 1 && testPaint.measureText(text) > availableWidth) {
            size--;
            testPaint.setTextSize(size);
        }
        // Pixels, because getTextSize returned pixels; the one-argument setTextSize would read the
        // number as scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
