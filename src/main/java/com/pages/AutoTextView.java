/*
 * Draws a single line of text centred in the view, shrinking the font below a 10 dp ceiling just
 * enough for the text to fit the width. onSizeChanged caches the size and onDraw works out size
 * and position again on every draw, so setText only has to store the text and invalidate.
 */
package com.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AutoTextView extends View {
    //每一个宽度的最大文字大小
    private int maxTextSize = 10;
    //View的宽度
    private int viewWidth;
    //View的高度
    private int viewHeight;
    private Context context;
    private String text = "";
    private Paint paint;

    public AutoTextView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1f);
    }

    /**
     * 设置文字内容
     */
    public AutoTextView setText(String text) {
        this.text = text;
        invalidate();
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawAutoText(canvas);
    }

    /**
     * 绘制自动文字居中的TextView
     */
    private void drawAutoText(Canvas canvas) {
        // getRightSize returns a dp value, which is turned into pixels here; it has left the paint
        // at the maximum size, so the size must be set again.
        float rightSize = getRightSize();
        paint.setTextSize(dpToPx(rightSize));
        int x = (int) (viewWidth / 2 - paint.measureText(text) / 2);
        // ascent is negative, so subtracting the midpoint of descent and ascent moves the baseline
        // down until the glyph box is vertically centred.
        int y = (int) (viewHeight / 2 - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, x, y, paint);
    }

    /**
     * 获取当前宽度下合适的字体大小
     */
    private float getRightSize() {
        paint.setTextSize(dpToPx(maxTextSize));
        //设置画笔对齐方式
        paint.setTextAlign(Paint.Align.LEFT);
        float textWidth = paint.measureText(text);
        // Example at density 2: the 10 dp maximum is 20 px, and text measuring 300 px in a 150 px
        // view gives 10 × 150 / 300 = 5 dp. Before the first onSizeChanged the width is 0, so
        // non-empty text gets size 0.
        if (textWidth < viewWidth) {
            return maxTextSize;
        } else {
            return maxTextSize * viewWidth / textWidth;
        }
    }

    /**
     * Dp转Px
     */
    private int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }
}
