package com.lanvora.calculator.circle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvora.calculator.util.ThemeHelper;

/**
 * Ring gauge. The arc starts at the top and runs clockwise; its sweep is progress out of
 * maxstepnumber, and the title and subtitle are drawn one above the other in the middle.
 */
public class CircleBar extends View {

    private Paint ringPaint;
    private Paint arcPaint;
    private Paint titlePaint;
    private Paint subtitlePaint;
    private final RectF oval = new RectF();

    private int maxstepnumber = 100;
    private float progress;
    private String title = "";
    private String subtitle = "";

    public CircleBar(Context context) {
        super(context);
        init();
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(12 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint = new Paint(ringPaint);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ThemeHelper.getThemeColor(getContext()));
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(22 * density);
        titlePaint.setColor(Color.DKGRAY);
        subtitlePaint = new Paint(titlePaint);
        subtitlePaint.setTextSize(16 * density);
        subtitlePaint.setColor(Color.GRAY);
    }

    /** The progress that fills the whole ring. */
    public void setMaxstepnumber(int maxstepnumber) {
        this.maxstepnumber = maxstepnumber;
        invalidate();
    }

    /**
     * Shows the two texts at once and sweeps the arc from 0 to progress over durationMs. A new call
     * restarts the sweep from 0.
     */
    public void animateProgress(int progress, int durationMs, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleBar.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        float sweep = maxstepnumber > 0 ? 360f * progress / maxstepnumber : 0;
        canvas.drawArc(oval, -90, Math.min(sweep, 360f), false, arcPaint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawText(title, cx, cy, titlePaint);
        canvas.drawText(subtitle, cx, cy + subtitlePaint.getTextSize() * 1.4f, subtitlePaint);
    }
}
