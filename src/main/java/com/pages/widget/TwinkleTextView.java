/*
 * Animates a light band sweeping across the text by setting a black-white-black horizontal
 * gradient as the text paint's shader and shifting it a fifth of the width every 100ms.
 */
package com.pages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwinkleTextView extends TextView {

    private LinearGradient gradient;
    private Paint paint;
    private int viewWidth = 0;
    private int offset;//线性渐变移动距离
    private Matrix matrix;

    public TwinkleTextView(Context context) {
        super(context);
    }

    public TwinkleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is built only once, the first time a nonzero width is seen; later size
        // changes keep that first width.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            if (viewWidth > 0) {
                paint = getPaint();
                //黑-白-黑
                gradient = new LinearGradient(0, 0, viewWidth, 0, new int[]{0xFF000000,
                        0xffffffff, 0xFF000000}, null, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                matrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null) {
            // offset cycles from -viewWidth to 2*viewWidth: with width 100 it steps by 20 and
            // resets to -100 once it passes 200.
            offset += viewWidth / 5;
            if (offset > (2 * viewWidth)) {
                offset = -viewWidth;
            }
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
            // Each draw schedules the next one, so the animation continues for as long as the view
            // keeps drawing.
            postInvalidateDelayed(100);
        }
    }
}
