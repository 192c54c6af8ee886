/*
 * Stand-in for the Material Design library's LayoutRipple (com.gc.materialdesign.views): a
 * clickable RelativeLayout that draws a translucent circle growing from the touch point. The
 * radius grows by speed / 10 dp each frame; clicks are handled as usual by RelativeLayout.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed = 10f;
    private float x, y;
    private float radius = -1f;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setColor(0x40000000);
    }

    public void setRippleSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            radius = 0f;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius < 0f) {
            return;
        }
        canvas.drawCircle(x, y, radius, paint);
        radius += speed / 10f * getResources().getDisplayMetrics().density;
        if (radius > Math.hypot(getWidth(), getHeight())) {
            radius = -1f;
        }
        postInvalidateOnAnimation();
    }
}
