/*
 * Stand-in for the Material Design library's ProgressBarCircularIndeterminate
 * (com.gc.materialdesign.views): an indeterminate spinner, a quarter arc turning once a second,
 * redrawn for as long as it is drawn (visible).
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarCircularIndeterminate extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here, whereas the library's spinner takes its colour from its layout
        // attributes.
        paint.setColor(0xFF1E88E5);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke, top = (getHeight() - size) / 2f + stroke;
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(left, top, left + size - 2 * stroke, top + size - 2 * stroke, start, 90f, false, paint);
        postInvalidateOnAnimation();
    }
}
