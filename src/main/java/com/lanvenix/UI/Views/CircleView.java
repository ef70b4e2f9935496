/*
 * Draws one filled circle centred in the view, as large as the shorter side allows, and an outline
 * over its edge. Both paints share the same centre and radius, so the outline sits exactly on the
 * fill's border; each setter repaints the view.
 */
package com.lanvenix.UI.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in one colour, as large as fits the view, with an optional outline.
 */
public class CircleView extends View {

    private static final float STROKE_WIDTH_DP = 1.5f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The width is given in dp and turned into pixels; at density 2 it is 3 pixels.
        strokePaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        // No outline until setStrokeColor is called.
        strokePaint.setColor(Color.TRANSPARENT);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return fillPaint.getColor();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is cut by half the stroke so the outline stays inside the view: a 40 x 30
        // view at density 2 gives min(20, 15) - 1.5 = 13.5.
        float radius = Math.min(centerX, centerY) - strokePaint.getStrokeWidth() / 2;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // The outline is drawn after the fill so it covers the fill's edge.
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
    }
}
