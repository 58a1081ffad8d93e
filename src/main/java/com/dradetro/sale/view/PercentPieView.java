/*
 * Pie chart view: setData stores parallel arrays of values and colours plus a title, then redraws.
 * onDraw turns each value into a slice proportional to the total, then covers the centre with a
 * white disc and writes the title on it.
 */
package com.dradetro.sale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 百分比饼图
 */
public class PercentPieView extends View {

    private int[] values; //数值
    private String[] captions; //说明
    private int[] colours; //颜色
    private String title; //标题
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public PercentPieView(Context context) {
        super(context);
    }

    public PercentPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int[] values, String[] captions, int[] colours, String title) {
        this.values = values;
        this.captions = captions;
        this.colours = colours;
        this.title = title;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the exact size when the parent fixes it, caps the default size at the
        // limit for AT_MOST, and uses the default when unconstrained.
        setMeasuredDimension(resolveSize(Constant.DEFAULT_WIDTH, widthMeasureSpec),
                resolveSize(Constant.DEFAULT_HEIGHT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 40 percent of the shorter side, leaving a margin around the pie.
        float r = Math.min(getWidth(), getHeight()) * 0.4f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Summed as a long so many large ints cannot overflow; negative values count as 0.
        long sum = 0;
        if (values != null) {
            for (int v : values) {
                sum += Math.max(v, 0);
            }
        }
        //扇形
        paint.setStyle(Paint.Style.FILL);
        // With no data or an all-zero total, no slices are drawn, which also avoids dividing by
        // zero.
        if (sum > 0) {
            float start = -90;
            for (int i = 0; i < values.length; i++) {
                // Slices start at -90 degrees, the top, and run clockwise: values {1, 3} give a
                // sum of 4 and sweeps of 90 and 270 degrees.
                float sweep = 360f * Math.max(values[i], 0) / sum;
                // Slices beyond the colours array fall back to gray instead of reading past its
                // end.
                paint.setColor(colours != null && i < colours.length ? colours[i] : Color.GRAY);
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
        //中间标题
        if (title != null) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r / 2, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(r / 6);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent plus descent puts the text's
            // visual centre on cy.
            canvas.drawText(title, cx, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
