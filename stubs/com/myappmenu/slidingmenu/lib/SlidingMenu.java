/*
 * Stand-in for the sliding-menu library's com.myappmenu.slidingmenu.lib.SlidingMenu (a library no
 * registry serves). Only the members MainActivity calls. toggle's argument asks for an animation;
 * here the switch is immediate. The view lies over the activity's content: hidden while closed;
 * while open the menu (behind view) covers the content except a strip as wide as the behind
 * offset, where the content shows dimmed by the fade and a tap closes the menu. Swipes are not
 * followed, so the touch mode and the scroll scale, which shape dragging, have no effect.
 */
package com.myappmenu.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private final View fade;
    private final FrameLayout behind;
    private Drawable shadow;
    private int mode;
    private int behindOffset;
    private boolean fadeEnabled;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        fade = new View(context);
        fade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(false);
            }
        });
        behind = new FrameLayout(context);
        behind.setClickable(true);
        addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setWillNotDraw(false);
    }

    /** Sets the menu's view (the activity's setBehindContentView inflates it). */
    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle(boolean animate) {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    /** Whether the menu is open. */
    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** 0: the menu on the left, 1: on the right. */
    public void setMode(int mode) {
        this.mode = mode;
        arrange();
    }

    /** The width of the content strip left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        arrange();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        arrange();
    }

    /** How dark the content strip gets, 0 to 1. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        arrange();
    }

    public void setTouchModeAbove(int touchMode) {
    }

    /** Drawn along the menu's edge next to the content. */
    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
    }

    private void arrange() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
        params.leftMargin = mode == 1 ? behindOffset : 0;
        params.rightMargin = mode == 1 ? 0 : behindOffset;
        behind.setLayoutParams(params);
        fade.setBackgroundColor(fadeEnabled ? Color.argb((int) (fadeDegree * 255), 0, 0, 0) : Color.TRANSPARENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null) {
            int width = shadow.getIntrinsicWidth();
            int left = mode == 1 ? behind.getLeft() - width : behind.getRight();
            shadow.setBounds(left, behind.getTop(), left + width, behind.getBottom());
            shadow.draw(canvas);
        }
    }
}
