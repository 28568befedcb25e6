/*
 * Draws a gray ring with a blue arc for progress out of 100, with a label centered inside. Each
 * setter stores its value and calls invalidate. onDraw then repaints from the current progress,
 * text and view size.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.ccp.mobile.tv.R;

/**
 * 环形进度条：圆环显示下载进度，中间显示文字
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress = 0;
    private String text = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both ring paints use the same stroke width, so the filled arc sits exactly over the
        // background ring.
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.px14);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(getResources().getColor(R.color.blue_2d9dff));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(getResources().getColor(R.color.color_474747));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Paint.setTextSize takes pixels, not sp.
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by half the stroke so the stroke stays inside the view. For example, a
        // 14-pixel stroke in a 200-pixel view gives a ring from 7 to 193.
        float half = finishedPaint.getStrokeWidth() / 2;
        ring.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        // 从12点方向顺时针画已完成部分
        canvas.drawArc(ring, -90, progress * 360f / MAX, false, finishedPaint);
        // ascent is negative, so this puts the text's vertical center at mid-height. For example,
        // height 200, ascent -30 and descent 8 give a baseline of (200 - 8 + 30) / 2 = 111.
        float baseline = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
