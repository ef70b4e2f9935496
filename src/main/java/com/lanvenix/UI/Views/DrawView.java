/*
 * Records finger strokes and redraws all of them in order, later strokes over earlier ones. The
 * paths and paints lists run in parallel: ACTION_DOWN appends one path and one paint, ACTION_MOVE
 * extends the last path, and clear empties both lists together so their indexes keep matching.
 */
package com.lanvenix.UI.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent canvas for finger drawing. Each stroke keeps the colour and width that were set
 * when it was started.
 */
public class DrawView extends View {

    private final List<Path> paths = new ArrayList<Path>();
    private final List<Paint> paints = new ArrayList<Paint>();
    private int color = Color.BLACK;
    /**
     * Width in pixels for strokes started before setWidth is called.
     */
    private float width = 10;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Strokes already drawn keep their colour, because newPaint copies the colour into each
     * stroke's own paint.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The stroke width in pixels.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                Path path = new Path();
                path.moveTo(x, y);
                // A tap without moving still leaves a dot.
                path.lineTo(x + 0.1f, y);
                paths.add(path);
                paints.add(newPaint());
                break;
            case MotionEvent.ACTION_MOVE:
                // The stroke in progress is the last one that ACTION_DOWN added.
                Path current = paths.get(paths.size() - 1);
                // Moves can arrive batched; adding the historical points keeps a fast stroke
                // following the finger instead of cutting straight across the skipped samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    current.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                current.lineTo(x, y);
                break;
            // Up, cancel and other actions only end the gesture; the stroke stays as drawn and
            // nothing is redrawn.
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make the tiny segment of a tap draw as a round dot as wide as the stroke.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index i of paths and paints belong to the same stroke.
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
