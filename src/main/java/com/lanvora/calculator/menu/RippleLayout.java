/*
 * Frame layout that plays a water-ripple effect over its own contents, starting at each touch-down
 * point. startRipple snapshots the view into a bitmap and lays a 21-by-21 grid of points over it.
 * A CountDownTimer then grows the wave radius every 10 ms, warpMesh shifts the grid points near
 * that radius, and dispatchDraw draws the bent snapshot instead of the children until the timer
 * ends. The running flag, waveRadius and the two vertex arrays are shared between these steps.
 */
package com.lanvora.calculator.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RippleLayout extends FrameLayout {

    private final int meshWidth = 20;
    private final int meshHeight = 20;
    /**
     * The grid has 21 × 21 = 441 points, and the vertex arrays hold x,y pairs, so each array holds
     * 882 floats.
     */
    private final int meshSize = (meshWidth + 1) * (meshHeight + 1);
    /**
     * Undistorted grid positions. Each tick computes the drawn positions in vertices from these.
     */
    private final float[] originalVertices = new float[meshSize * 2];
    private final float[] vertices = new float[meshSize * 2];

    private Bitmap snapshot;
    private boolean running;

    /**
     * Half the thickness of the wave ring in pixels: a point moves only while its distance from
     * the touch lies within waveWidth of waveRadius.
     */
    private float waveWidth = 100f;
    private float waveRadius;
    /**
     * Pixels the ring grows per 10 ms tick.
     */
    private float waveSpeed = 15f;

    public RippleLayout(Context context) {
        super(context);
    }

    public RippleLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RippleLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While a ripple is running, the children are not drawn; the snapshot, warped through
        // vertices, is shown in their place.
        if (running && snapshot != null) {
            canvas.drawBitmapMesh(snapshot, meshWidth, meshHeight, vertices, 0, null, 0, null);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startRipple(event.getX(), event.getY());
        }
        // Only ACTION_DOWN starts a ripple, and every event is still passed on to the children, so
        // touches keep working under the effect.
        return super.dispatchTouchEvent(event);
    }

    public void startRipple(final float posX, final float posY) {
        // 防止重复启动
        if (running == true) {
            return;
        }

        // initMesh takes a fresh snapshot, so the ripple shows the layout as it looked at the
        // moment of the touch.
        initMesh();
        if (snapshot == null) {
            return;
        }
        running = true;

        // This is the number of ticks needed for the ring's inner edge to pass the snapshot's
        // diagonal. For 300×400 px the diagonal is 500, and (500 + 100) / 15 = 40 ticks, so the
        // timer runs for 400 ms.
        final int rippleTime = (int) (((int) distance(snapshot.getWidth(), snapshot.getHeight()) + waveWidth) / waveSpeed);
        CountDownTimer timer = new CountDownTimer(rippleTime * 10, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished counts down from about rippleTime × 10, so the radius rises
                // from about 0 to rippleTime × waveSpeed. With 40 ticks and 250 ms left, the
                // radius is (40 − 25) × 15 = 225 px.
                waveRadius = (rippleTime - millisUntilFinished / 10) * waveSpeed;
                warpMesh(posX, posY);
            }

            @Override
            public void onFinish() {
                // Clearing running and invalidating switches dispatchDraw back to drawing the real
                // children.
                running = false;
                invalidate();
            }
        };
        timer.start();
    }

    private void initMesh() {
        snapshot = captureView(this);
        if (snapshot == null) {
            return;
        }
        float bmpWidth = snapshot.getWidth();
        float bmpHeight = snapshot.getHeight();
        int pointCount = 0;
        // Points are spread evenly row by row; a 400 px high snapshot gives rows 20 px apart. Both
        // arrays get the same values, so the mesh starts undistorted.
        for (int y = 0; y <= meshHeight; y++) {
            float fy = bmpHeight * y / meshHeight;
            for (int x = 0; x <= meshWidth; x++) {
                float fx = bmpWidth * x / meshWidth;
                originalVertices[pointCount * 2] = vertices[pointCount * 2] = fx;
                originalVertices[pointCount * 2 + 1] = vertices[pointCount * 2 + 1] = fy;
                pointCount++;
            }
        }
    }

    private void warpMesh(float posX, float posY) {
        // Each point is recomputed from its original position, so points the ring has passed snap
        // back instead of drifting.
        for (int i = 0; i < meshSize * 2; i += 2) {
            float origX = originalVertices[i];
            float origY = originalVertices[i + 1];
            float dist = distance(origX - posX, origY - posY);
            if (dist > waveRadius - waveWidth && dist < waveRadius + waveWidth) {
                PointF pointF = displacePoint(posX, posY, origX, origY);
                vertices[i] = pointF.x;
                vertices[i + 1] = pointF.y;
            } else {
                vertices[i] = originalVertices[i];
                vertices[i + 1] = originalVertices[i + 1];
            }
        }
        invalidate();
    }

    private PointF displacePoint(float posX, float posY, float origX, float origY) {

        float deltaX = origX - posX;
        float deltaY = origY - posY;
        float dist = distance(deltaX, deltaY);
        // The angle from the touch is taken from the absolute slope, which gives 0 to π/2. The
        // signs are restored below by comparing coordinates.
        float deltaXYFactor = (float) Math.abs(deltaY / deltaX);
        float rad = (float) Math.atan(deltaXYFactor);

        float peakDisplacement = 10f;
        // Inside the ring band the argument lies between −1 and 1 radians, so the shift ranges
        // from about 5.4 px at the band edges to 10 px on the ring itself.
        float displacement = peakDisplacement * ((float) Math.cos((dist - waveRadius) / waveWidth));
        float xAxisDisplacement = displacement * ((float) Math.cos(rad));
        float yAxisDisplacement = displacement * ((float) Math.sin(rad));

        float resultX;
        float resultY;

        // Points just outside the ring are pushed away from the touch, and points inside it are
        // pulled toward it.
        if (dist < waveRadius + waveWidth && dist > waveRadius) {
            resultX = origX > posX ? (origX + xAxisDisplacement) : (origX - xAxisDisplacement);
            resultY = origY > posY ? (origY + yAxisDisplacement) : (origY - yAxisDisplacement);
        } else {
            resultX = origX > posX ? (origX - xAxisDisplacement) : (origX + xAxisDisplacement);
            resultY = origY > posY ? (origY - yAxisDisplacement) : (origY + yAxisDisplacement);
        }
        return new PointF(resultX, resultY);
    }

    private float distance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    private Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap snapshot = null;
        if (drawingCache != null) {
            // The drawing cache is copied before it is turned off, so the snapshot stays usable
            // afterwards. A null cache yields null, and startRipple then does nothing.
            snapshot = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return snapshot;
    }
}
