/*
 * Animates packets falling down the view and lets a touch open one. Positions are kept as
 * fractions, left of the free width and top of the height, so they still hold after a resize. The
 * frame runnable adds speed to top every 16 ms and posts itself again while running. onDraw turns
 * the fractions into pixels through bounds, and onTouchEvent uses the same bounds to find the
 * packet under the finger. The running flag gates both the repost and touches.
 */
package com.lanvora.calculator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvora.calculator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A rain of red packets. start() fills the view with packets that fall and come back at the top;
 * touching a falling packet opens it: the listener gets what it held, and a new packet takes its
 * place. pause() stops the rain (touches are ignored then) and resume() goes on.
 */
public class RedPacketTest extends View {

    public interface OnRedPacketClickListener {
        void onRedPacketClick(RedPacketResult redPacketResult);
    }

    /** The amounts a packet can hold; 67.5, 75 and 82.5 are Hb's special prizes. */
    private static final float[] AMOUNTS = { 0.88f, 1.68f, 2.5f, 5.2f, 6.66f, 8.88f, 10f, 18.8f,
            66f, 67.5f, 75f, 82.5f };
    /**
     * Replacing a packet never adds or drops one, so the count stays at this number after start.
     */
    private static final int PACKET_COUNT = 10;
    /**
     * Delay between frames, about 60 frames a second.
     */
    private static final long FRAME_MS = 16;

    private final Random random = new Random();
    private final List<Packet> packets = new ArrayList<Packet>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed size in pixels, 48 by 64 density-independent pixels, so packets look the same size on
     * any screen.
     */
    private final float packetWidth, packetHeight;
    private boolean running;
    private OnRedPacketClickListener onRedPacketClickListener;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < packets.size(); i++) {
                Packet packet = packets.get(i);
                // speed is a fraction of the view height per frame, so a speed of 0.004 crosses
                // the whole height in 250 frames, about 4 s.
                packet.top += packet.speed;
                // Past the bottom, a packet comes back just above the top as a new one.
                if (packet.top > 1f) {
                    // A top of minus the packet height over the view height puts the packet's
                    // bottom edge on the view's top edge. For example, 64 px on a 1280 px view
                    // gives -0.05. Math.max avoids dividing by zero before layout.
                    packets.set(i, newPacket(-packetHeight / Math.max(getHeight(), 1)));
                }
            }
            invalidate();
            // The repost happens only while running; pause also removes a frame that is already
            // pending.
            if (running) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    /** Where a packet is, as fractions of the view, how fast it falls and what it holds. */
    private static class Packet {
        /**
         * left is a fraction of the width that is left over after one packet, top a fraction of
         * the view height, and speed the increase of top per frame.
         */
        float left, top, speed;
        RedPacketResult result;
    }

    public RedPacketTest(Context context) {
        this(context, null);
    }

    public RedPacketTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        packetWidth = 48 * density;
        packetHeight = 64 * density;
    }

    public void setOnRedPacketClickListener(OnRedPacketClickListener listener) {
        this.onRedPacketClickListener = listener;
    }

    /** Fills the view with new packets spread over its height and starts the rain. */
    public void start() {
        // Starting again discards the current packets. Tops drawn from [0, 0.8) spread the new
        // ones down the view, so the rain does not begin with an empty screen.
        packets.clear();
        for (int i = 0; i < PACKET_COUNT; i++) {
            packets.add(newPacket(random.nextFloat() * 0.8f));
        }
        // Removing a pending frame first keeps a second start from running two loops, which would
        // double the fall speed.
        removeCallbacks(frame);
        running = true;
        postDelayed(frame, FRAME_MS);
    }

    public void pause() {
        running = false;
        removeCallbacks(frame);
    }

    public void resume() {
        // The guard stops a repeated resume, or a resume after start, from posting a second loop.
        if (!running) {
            running = true;
            postDelayed(frame, FRAME_MS);
        }
    }

    private Packet newPacket(float top) {
        Packet packet = new Packet();
        packet.left = random.nextFloat();
        packet.top = top;
        // Speed is drawn from [0.002, 0.006) per frame. At 16 ms a frame the slowest packet takes
        // about 8 s to fall the full height and the fastest about 2.7 s.
        packet.speed = 0.002f + random.nextFloat() * 0.004f;
        // About one packet in four is empty.
        packet.result = random.nextInt(4) == 0 ? new RedPacketResult(false, 0)
                : new RedPacketResult(true, AMOUNTS[random.nextInt(AMOUNTS.length)]);
        return packet;
    }

    private RectF bounds(Packet packet) {
        // Scaling by the width minus one packet keeps the packet from hanging past the right edge;
        // on a view narrower than a packet, x is 0.
        float x = packet.left * Math.max(getWidth() - packetWidth, 0);
        float y = packet.top * getHeight();
        return new RectF(x, y, x + packetWidth, y + packetHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press starts a hit test. Moves, releases and every event while paused get View's
        // default handling.
        if (event.getAction() != MotionEvent.ACTION_DOWN || !running) {
            return super.onTouchEvent(event);
        }
        // The packet drawn last is on top, so it is the one touched.
        for (int i = packets.size() - 1; i >= 0; i--) {
            Packet packet = packets.get(i);
            if (bounds(packet).contains(event.getX(), event.getY())) {
                // The touched packet is replaced before the listener runs, so it is gone on the
                // next draw and cannot be opened twice. The listener still gets the old packet's
                // result.
                packets.set(i, newPacket(-packetHeight / Math.max(getHeight(), 1)));
                if (onRedPacketClickListener != null) {
                    onRedPacketClickListener.onRedPacketClick(packet.result);
                }
                return true;
            }
        }
        // A miss while running still consumes the press.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Packet packet : packets) {
            RectF r = bounds(packet);
            paint.setColor(getResources().getColor(R.color.red));
            canvas.drawRoundRect(r, packetWidth / 8, packetWidth / 8, paint);
            paint.setColor(getResources().getColor(R.color.yellow));
            // The circle is centered across the packet, a third of the way down from its top.
            canvas.drawCircle(r.centerX(), r.top + packetHeight / 3, packetWidth / 5, paint);
        }
    }
}
