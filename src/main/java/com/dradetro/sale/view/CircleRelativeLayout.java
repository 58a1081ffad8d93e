/*
 * RelativeLayout that paints a filled, anti-aliased circle behind its children, in the color set
 * through setColor.
 */
package com.dradetro.sale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆形背景的RelativeLayout
 */
public class CircleRelativeLayout extends RelativeLayout {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRelativeLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this call the circle is never painted.
        setWillNotDraw(false);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    //颜色
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Drawn before super so the children appear on top; the circle fits the shorter side, so
        // 200 by 100 gives radius 50 centred at (100, 50).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
        super.onDraw(canvas);
    }
}
