/*
 * Single-line TextView that draws its text at a moving x offset instead of using TextView's own
 * drawing. setExternalText sets and measures the text and restarts a runnable. The runnable moves
 * the offset left every frame and wraps it back to the right edge. Detaching from the window stops
 * the loop.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 温馨提示跑马灯：单行文字从右向左循环滚动
 */
public class MarqueeView extends TextView {

    /** 每帧移动的像素与帧间隔 */
    private static final int STEP = 2;
    /**
     * 2 pixels every 20 ms is about 100 pixels per second.
     */
    private static final int FRAME_DELAY = 20;

    private float offsetX;
    private float textWidth;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            offsetX -= STEP;
            // 文字完全移出左边后，从右边重新进入
            if (offsetX < -textWidth) {
                // Example: 300-pixel text in a 1000-pixel view starts at 1000 and wraps after 651
                // steps, when the offset reaches -302, which takes about 13 seconds.
                offsetX = getWidth();
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
    }

    public void setExternalText(String text) {
        setText(text);
        textWidth = getPaint().measureText(getText().toString());
        // The start position is the current width; before layout that is 0, so the first pass
        // starts at the left edge.
        offsetX = getWidth();
        // Removing the old loop before posting keeps repeated calls from running two loops at
        // double speed.
        removeCallbacks(scroll);
        post(scroll);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so TextView gravity and ellipsizing have no effect here.
        getPaint().setColor(getCurrentTextColor());
        float baseline = (getHeight() - getPaint().descent() - getPaint().ascent()) / 2;
        canvas.drawText(getText().toString(), offsetX, baseline, getPaint());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scroll);
    }
}
