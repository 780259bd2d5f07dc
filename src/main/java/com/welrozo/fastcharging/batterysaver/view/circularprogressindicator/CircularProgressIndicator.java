/*
 * Draws a full grey ring with a blue arc over it, whose sweep follows currentProgress.
 * setCurrentProgress stores the value and invalidates the view, so onDraw repaints with it.
 */
package com.welrozo.fastcharging.batterysaver.view.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welrozo.fastcharging.batterysaver.R;

/** A grey ring with a blue arc over it, from the top and clockwise, for a progress of 0 to 100. */
public class CircularProgressIndicator extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int currentProgress;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // 8 dp in pixels, e.g. 24 px at density 3.
        ringPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFFE0E0E0);
        // The arc copies the ring's style and stroke width, then takes its own colour.
        arcPaint.set(ringPaint);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.blue));
    }

    public void setCurrentProgress(int progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke straddles its path, so insetting by half the width keeps the ring inside the
        // view: a 24 px stroke is inset 12 px.
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        // Angle -90 is 12 o'clock, and progress 25 sweeps 90 degrees, to 3 o'clock.
        canvas.drawArc(bounds, -90, 360f * currentProgress / 100, false, arcPaint);
    }
}
