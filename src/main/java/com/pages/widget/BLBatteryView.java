/*
 * Draws a battery icon with an optional percentage label: a stroked rounded outline, a small
 * filled tip, and an inner fill sized to the charge, or a lightning shape while charging when
 * iconStyle is 0. onSizeChanged builds all size-dependent state: it sets the stroke width, creates
 * a BatteryGeometry holding the outline, tip and fill rectangles, and starts a background search
 * for a label text size that fits. onDraw reads that geometry, so drawing relies on onSizeChanged
 * having run first. The body colour is chosen on every frame: the charging colour if charging,
 * else the low colour when lowBattery is 1, else the normal colour. setBatteryPercent updates the
 * percentages and the low flag, then requests a redraw.
 */
package com.pages.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pakistan.mobilink.jazzwifi.R;

public class BLBatteryView extends View {
    /**
     * Inset in pixels on each side of the battery body in the horizontal layout; verticalPadding
     * plays the same part in the vertical layout.
     */
    static int horizontalPadding = 4;
    static int verticalPadding = 4;
    /**
     * Static, so shared by every instance: each BatteryGeometry overwrites it from its view size,
     * and drawBattery reads it for the outline corners and, divided by 1.5, for the fill corners.
     */
    static int cornerRadius = 12;
    static int defaultNormalColor = Color.WHITE;// 正常电量颜色
    static int defaultChargingColor = 0xFF38966D;// 充电颜色
    static int defaultLowColor = Color.RED;// 低电颜色
    static int defaultTextColor = Color.BLACK;
    static int defaultIconStyle = 1;// 充电图标样式：0为闪电，1为按电量填充
    /**
     * Besides placing the text, 0 makes onSizeChanged halve the stroke width, and makes
     * BatteryGeometry give the battery only half the view width and half the corner radius.
     */
    static int defaultTextAlign = 0;// 1居中，0居左
    static int defaultFillDirection = 0;// 0左边到右边，1底部到顶部
    static int defaultTextSize = 40;
    Paint bodyPaint;
    Paint textPaint;
    BatteryGeometry geometry;
    Context context;
    boolean charging = false;// 是否正在充电
    /**
     * Reused on every frame to hold the drawn charge rectangle, so drawing allocates nothing; it
     * keeps its previous bounds when fillDirection is neither 0 nor 1.
     */
    RectF fillRect = new RectF();
    /**
     * Reused path for the lightning shape; it is reset before each rebuild.
     */
    Path tickPath = new Path();
    int width;
    int height;
    int normalColor;
    int textColor;
    int chargingColor;
    int iconStyle;
    int lowColor;// 低电量颜色
    int textAlign;
    int fillDirection;
    int batteryPercent;// 电量百分比
    float textSize;// 电量百分比显示字体大小
    boolean showText;// 是否显示百分比
    /**
     * Recomputed from the percent on every setBatteryPercent call; drawBattery picks lowColor when
     * this is 1 and the view is not charging.
     */
    int lowBattery;// 设定的低电量状态，只在电量低20%时生效
    boolean attached;
    /**
     * Set together with batteryPercent; the charging fill style reads this value, while the label
     * and the normal fill read batteryPercent.
     */
    int displayedPercent;

    /**
     * Code-only constructor: it assigns the defaults directly instead of reading attributes,
     * starting at 0% with lowBattery 1, which agrees with the below-20 rule.
     */
    public BLBatteryView(Context context) {
        super(context);
        this.context = context;
        iconStyle = defaultIconStyle;
        textAlign = defaultTextAlign;
        fillDirection = defaultFillDirection;
        batteryPercent = 0;
        displayedPercent = 0;
        lowColor = defaultLowColor;
        chargingColor = defaultChargingColor;
        normalColor = defaultNormalColor;
        textColor = defaultTextColor;
        textSize = defaultTextSize;
        lowBattery = 1;
        showText = true;
        initPaints();
    }

    public BLBatteryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both XML constructors end here; readAttributes does all the attribute reading and builds the
     * paints.
     */
    public BLBatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The numeric indices passed below are positions within this styleable array, so they
        // depend on the order in which its attributes are declared.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        iconStyle = typedArray.getInt(2, defaultIconStyle);
        textAlign = typedArray.getInt(9, defaultTextAlign);
        fillDirection = typedArray.getInt(3, defaultFillDirection);
        batteryPercent = typedArray.getInt(6, 0);
        displayedPercent = batteryPercent;
        lowColor = typedArray.getColor(5, defaultLowColor);
        chargingColor = typedArray.getColor(1, defaultChargingColor);
        normalColor = typedArray.getColor(7, defaultNormalColor);
        textColor = typedArray.getColor(8, defaultTextColor);
        // Dimensions come back as whole pixels; this is only the starting size, because
        // adjustTextSize later replaces it with one that fits the available width.
        textSize = typedArray.getDimensionPixelSize(10, defaultTextSize);
        showText = typedArray.getBoolean(4, true);
        // Same below-20 rule as setBatteryPercent, e.g. 19 gives 1 and 20 gives 0.
        lowBattery = batteryPercent < 20 ? 1 : 0;// 本地计算是否为低电量
        // 如果不显示文字，则电池图标占满整个宽度
        if (!showText) {
            textAlign = 1;
        }
        initPaints();
        // Returns the TypedArray to the system for reuse, so no read may follow this call.
        typedArray.recycle();
    }

    /**
     * Creates both paints; colour and style are set at draw time, and the body stroke width is set
     * in onSizeChanged.
     */
    private void initPaints() {
        //电池画笔
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setDither(true);
        bodyPaint.setStrokeJoin(Paint.Join.ROUND);
        bodyPaint.setStrokeCap(Paint.Cap.ROUND);

        //文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(textSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAttachment();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        // The stroke is a twentieth of the shorter side, halved again when the text sits beside
        // the battery; a 200x100 view gives 5, or 2.5 with textAlign 0.
        float size = Math.min(w, h) / 20f;
        if (textAlign == 0) {
            size = size / 2;
        }
        bodyPaint.setStrokeWidth(size);
        //尺寸变化后，电池图标宽高位置
        geometry = new BatteryGeometry(w, h, size, textAlign, fillDirection);
        // 文字居中时，以电池内部填充区域宽度为标准计算文字大小
        if (textAlign == 1) {
            // The current textSize is the starting point, so each resize searches outward from the
            // last fitted size.
            adjustTextSize(geometry.fillRect.width(), textSize);
        } else {
            adjustTextSize(w / 2f, textSize);// 文字居左,以控件一半宽度为标准
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBattery(canvas);
        if (showText) {
            drawPercentText(canvas);
        }
    }

    /**
     * 设置百分比参数后的刷新
     */
    public void setBatteryPercent(int percent) {
        if (percent < 0) {
            this.batteryPercent = 0;
        } else if (percent > 100) {
            this.batteryPercent = 100;
        } else {
            this.batteryPercent = percent;
        }
        this.displayedPercent = percent;
        lowBattery = percent < 20 ? 1 : 0;// 本地直接计算当前电量是否为低电量
        // invalidate must be called on the UI thread, so callers on other threads need to post
        // this call there.
        invalidate();
    }

    /**
     * 根据目标宽度对电池百分比文字大小做调整
     *
     * @param targetTextWidth 文字目标宽度
     * @param targetTextSize  初始文字大小
     */
    private void adjustTextSize(final float targetTextWidth, final float targetTextSize) {
        // Runs off the UI thread, so the result is applied with postInvalidate. The first
        // measurement fixes the direction, and the size then moves in 1px steps. Shrinking stops
        // at the first size whose "100%" width is not above the target, or at 0 when the target
        // is not above 0. Growing stops one step below the first size that exceeds it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                float testtextsize = targetTextSize;
                Paint paint = new Paint();
                paint.setTextSize(testtextsize);
                String text = new String("100%");
                // direct records the first step, 1 for shrinking and 2 for growing; the loop stops
                // once a measurement asks for the opposite direction.
                int direct = 0;
                float measure = paint.measureText(text);
                if (measure > targetTextWidth) {// 如果当前测量宽度大于设置宽度，用减法
                    testtextsize = testtextsize - 1;
                    direct = 1;
                } else if (measure < targetTextWidth) {// 如果当前测量宽度小于设置宽度，用加法
                    testtextsize = testtextsize + 1;
                    direct = 2;
                } else {
                    // An exact match leaves both textSize and textPaint's size as they were.
                    return;// 如果当前测量宽度等于设置宽度，则直接返回
                }
                // Example: with target 100, if sizes 40 and 41 measure 98 and 101, the size moves
                // to 41, measures over, drops back to 40 and stops there.
                while (true) {
                    paint.setTextSize(testtextsize);
                    float testw = paint.measureText(text);
                    if (testw > targetTextWidth) {// 如果当前测量宽度大于设置宽度，用减法
                        testtextsize = testtextsize - 1;
                        if (direct == 2 || testtextsize <= 0) {// 如果初始方向为加法，或已缩到0，则跳出循环
                            break;
                        }
                    } else if (testw < targetTextWidth) {// 如果当前测量宽度小于设置宽度，用加法
                        if (direct == 1) {// 如果初始方向为减法，则跳出循环
                            break;
                        }
                        testtextsize = testtextsize + 1;
                    } else {
                        break;// 如果当前测量宽度等于设置宽度，则跳出循环
                    }
                }
                // These fields are written from the worker thread; postInvalidate is the redraw
                // request for use off the UI thread, and it covers only the right half of the
                // view, where left-aligned text sits.
                textSize = testtextsize;
                textPaint.setTextSize(testtextsize);
                postInvalidate(width / 2, 0, width, height);
            }
        });
        thread.start();
    }

    /**
     * 绘制电池图标
     */
    private void drawBattery(Canvas canvas) {
        //先画电池外面长方形边框和电池头
        if (this.charging) {
            bodyPaint.setColor(chargingColor);// 当正在充电时，显示充电颜色
        } else {
            if (lowBattery == 1) {
                bodyPaint.setColor(lowColor);// 电量低20%显示低电量颜色
            } else {
                bodyPaint.setColor(normalColor);// 普通电量颜色
            }
        }
        bodyPaint.setStyle(Paint.Style.STROKE);
        // The outline is stroked with the corner radius last written by a BatteryGeometry; the tip
        // is then filled solid in the same colour.
        canvas.drawRoundRect(geometry.outlineRect, cornerRadius, cornerRadius, bodyPaint);
        bodyPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(geometry.tipRect, bodyPaint);

        if (this.charging) {
            Log.v("ADDC", "充电-刷新");
            bodyPaint.setStyle(Paint.Style.FILL);
            if (iconStyle == 0) {// 闪电样式,画闪电图标
                // sizeBase keeps the bolt's top and bottom points a fortieth of the view height
                // inside the fill area; x positions are fractions of innerWidth in 55ths and y
                // positions fractions of innerHeight in 64ths.
                float sizeBase = height / 40f;
                tickPath.reset();
                // The outline goes from the left middle up to the top, back down near the middle,
                // out to the right middle, down to the bottom and back up near the middle; filling
                // the path closes the shape back to the start.
                tickPath.moveTo(geometry.fillRect.left, height / 2);

                tickPath.lineTo(geometry.fillRect.left + geometry.innerWidth / 55f * 35, geometry.fillRect.top + sizeBase);
                tickPath.lineTo(geometry.fillRect.left + geometry.innerWidth / 55f * 30, geometry.fillRect.top + geometry.innerHeight / 64f * 36);

                tickPath.lineTo(geometry.fillRect.right, height / 2);

                tickPath.lineTo(geometry.fillRect.left + geometry.innerWidth / 55f * 20, geometry.fillRect.bottom - sizeBase);
                tickPath.lineTo(geometry.fillRect.left + geometry.innerWidth / 55f * 25, geometry.fillRect.top + geometry.innerHeight / 64f * 28);
                tickPath.moveTo(geometry.fillRect.left, height / 2);
                canvas.drawPath(tickPath, bodyPaint);
                fillRect.setEmpty();// The lightning replaces the fill, so no fill is drawn over it.
            } else if (iconStyle == 1) {
                Log.v("ADDC", "---" + this.displayedPercent + "%");
                if (fillDirection == 1) {
                    // Bottom-to-top fill: the top rises by the fill height times percent/100, e.g.
                    // a 60px fill at 25% starts 15px above the bottom.
                    float top = geometry.fillRect.bottom - geometry.fillRect.height() / 100f * displayedPercent;
                    fillRect.set(geometry.fillRect.left, top, geometry.fillRect.right, geometry.fillRect.bottom);
                } else if (fillDirection == 0) {
                    // Left-to-right fill: the right edge is left plus the width times percent/100,
                    // e.g. an 80px fill at 50% ends 40px right of its left edge.
                    float right = (geometry.fillRect.right - geometry.fillRect.left) / 100f * this.displayedPercent + geometry.fillRect.left;
                    fillRect.set(geometry.fillRect.left, geometry.fillRect.top, right, geometry.fillRect.bottom);
                }
            }

        } else {
            // When not charging, the fill is sized the same way but from the clamped
            // batteryPercent.
            if (fillDirection == 1) {
                float top = geometry.fillRect.bottom - geometry.fillRect.height() / 100f * batteryPercent;
                fillRect.set(geometry.fillRect.left, top, geometry.fillRect.right, geometry.fillRect.bottom);
            } else if (fillDirection == 0) {
                float right = (geometry.fillRect.right - geometry.fillRect.left) / 100f * batteryPercent + geometry.fillRect.left;
                fillRect.set(geometry.fillRect.left, geometry.fillRect.top, right, geometry.fillRect.bottom);
            }
        }
        // Fill corners use two thirds of the outline radius, truncated to an int with a minimum of
        // 1: radius 12 gives 8, and radius 1 gives 0, which is raised to 1.
        int size = (int) (cornerRadius / 1.5f);
        size = size < 1 ? 1 : size;
        canvas.drawRoundRect(fillRect, size, size, bodyPaint);
    }

    /**
     * 画电池百分比文字
     *
     * @param canvas 画布
     */
    private void drawPercentText(Canvas canvas) {
        // The label always shows batteryPercent, the clamped value.
        String text = batteryPercent + "%";
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom span on height/2, e.g. with top -30 and bottom 8 on a
        // 100px view the baseline is 50 - 19 + 30 = 61.
        int baseline = height / 2 - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
        textPaint.setColor(textColor);
        // Both fill directions place the text the same way and only textAlign matters: centred
        // text uses the measured width, and left-aligned text starts at the view's horizontal
        // middle, beside the half-width battery.
        if (fillDirection == 1) {// 当填充方向为下-上时
            if (textAlign == 1) {// 文字居中
                float textw = textPaint.measureText(text);
                canvas.drawText(text, (width - textw) / 2, baseline, textPaint);
            } else if (textAlign == 0) {// 文字居左
                canvas.drawText(text, width / 2, baseline, textPaint);// 文字注意画笔终点坐标为当前文字左下角的角点
            }
        } else if (fillDirection == 0) {// 当填充方向为左-右时
            if (textAlign == 1) {// 文字居中
                float textw = textPaint.measureText(text);
                canvas.drawText(text, (width - textw) / 2, baseline, textPaint);
            } else if (textAlign == 0) {// 文字居左
                canvas.drawText(text, width / 2, baseline, textPaint);// 文字注意画笔终点坐标为当前文字左下角的角点
            }
        }
    }

    /**
     * Clears the flag once; later calls return early.
     */
    private void releaseAttachment() {
        if (!attached) {
            return;
        }
        attached = false;
    }

    /**
     * Computes the outline, tip and fill rectangles for one view size, and keeps the intermediate
     * sizes, innerWidth and innerHeight, that drawBattery uses for the lightning shape.
     */
    class BatteryGeometry {
        int orientation;
        RectF outlineRect;
        RectF tipRect;
        RectF fillRect;
        float strokeWidth;
        int width;
        int height;
        int strokeSize;
        int bodyWidth;
        int bodyHeight;
        int tipSize;
        int innerWidth;
        int innerHeight;

        public BatteryGeometry(int width, int height, float stroke, int gravity, int orientation) {
            // The corner radius is a twelfth of the shorter side, halved when the text sits beside
            // the battery, truncated to an int and at least 1; 200x100 with gravity 1 gives 8.
            float curve = (Math.min(width, height)) / 12f;
            if (gravity == 0) { // 区别显示
                curve = curve / 2f;
            }
            cornerRadius = curve < 1 ? 1 : ((int) curve);

            this.strokeWidth = stroke;
            this.orientation = gravity;
            // With gravity 0 the battery gets only the left half of the view, leaving the right
            // half for the text.
            if (gravity == 0) {//电池占一半宽度
                this.width = width / 2;
                this.height = height;
            } else if (gravity == 1) {
                this.width = width;
                this.height = height;
            }
            //根据当前显示的宽高以及接下来的填充方向计算显示位置
            applyLayout(orientation);
        }

        /**
         * Only orientations 0 and 1 assign the rectangles.
         */
        public void applyLayout(int orientation) {
            switch (orientation) {
                case 0:
                    this.layoutHorizontal();
                    break;
                case 1:
                    this.layoutVertical();
            }
        }

        //绘制左右显示
        private void layoutHorizontal() {
            // offset is half the stroke, so the stroke, which is centred on the path, stays inside
            // the computed bounds. Example with width 100 and stroke 2.5: body_width 92,
            // strokeSize 3, bodyWidth 89, bodyHeight 45 (44.5 rounds up), tipSize 15, innerWidth
            // 76, innerHeight 32.
            float offset = this.strokeWidth / 2.0F;
            float body_width = (float) (this.width - horizontalPadding * 2);// 去掉两边的padding
            this.strokeSize = Math.round(this.strokeWidth);
            this.bodyWidth = Math.round(body_width - (float) this.strokeSize);
            this.bodyHeight = Math.round((float) this.bodyWidth / 2.0F);
            this.tipSize = Math.round((float) this.bodyHeight / 3.0F);
            this.innerWidth = Math.round((float) this.bodyWidth - (this.strokeWidth + (float) horizontalPadding) * 2.0F);
            this.innerHeight = Math.round((float) this.bodyHeight - (this.strokeWidth + (float) horizontalPadding) * 2.0F);
            // The body outline sits after the left padding and is centred vertically in the view.
            this.outlineRect = new RectF((float) horizontalPadding + offset, ((float) this.height - (float) this.bodyHeight) / 2.0F + offset, (float) horizontalPadding + (float) this.bodyWidth - offset, ((float) this.height + (float) this.bodyHeight) / 2.0F - offset);
            // The tip runs from just inside the outline's right edge out to the padded width, and
            // is centred vertically with height tipSize.
            this.tipRect = new RectF((float) horizontalPadding + (float) this.bodyWidth - offset, ((float) this.height - (float) this.tipSize) / 2.0F, (float) horizontalPadding + body_width, ((float) this.height + (float) this.tipSize) / 2.0F);
            // The fill is centred within the width minus strokeSize, which keeps it clear of the
            // tip on the right.
            this.fillRect = new RectF(((float) this.width - (float) this.strokeSize - (float) this.innerWidth) / 2.0F, ((float) this.height - (float) this.innerHeight) / 2.0F, ((float) this.width - (float) this.strokeSize + (float) this.innerWidth) / 2.0F, ((float) this.height + (float) this.innerHeight) / 2.0F);
        }

        //绘制上下显示
        private void layoutVertical() {
            float offset = this.strokeWidth / 2.0F;
            // Mirrors the horizontal layout on the other axis: the tip is at the top and is as
            // tall as the rounded stroke, the body width is half the body height, and strokeSize
            // holds the tip width, a third of the body width.
            float body_height = 1.0F * (float) (this.height) - (float) (verticalPadding * 2);
            this.tipSize = Math.round(this.strokeWidth);
            this.bodyHeight = Math.round(body_height - (float) this.tipSize);
            this.bodyWidth = Math.round((float) this.bodyHeight / 2.0F);
            this.strokeSize = Math.round((float) this.bodyWidth / 3.0F);
            this.innerHeight = Math.round((float) this.bodyHeight - (this.strokeWidth + (float) verticalPadding) * 2.0F);
            this.innerWidth = Math.round((float) this.bodyWidth - (this.strokeWidth + (float) verticalPadding) * 2.0F);
            // The outline starts below the top padding and the tip, is inset by half the stroke,
            // and is centred horizontally.
            this.outlineRect = new RectF(((float) this.width - (float) this.bodyWidth) / 2.0F + offset, (float) verticalPadding + (float) this.tipSize + offset, ((float) this.width + (float) this.bodyWidth) / 2.0F - offset, (float) verticalPadding + (float) this.tipSize + (float) this.bodyHeight - offset);
            this.tipRect = new RectF(((float) this.width - (float) this.strokeSize) / 2.0F, (float) verticalPadding, ((float) this.width + (float) this.strokeSize) / 2.0F, (float) verticalPadding + (float) this.tipSize + offset);
            // The fill is inset horizontally by an extra half stroke on each side and centred
            // vertically within the body.
            this.fillRect = new RectF(((float) this.width - (float) this.innerWidth) / 2.0F + offset, (float) verticalPadding + (float) this.tipSize + ((float) this.bodyHeight - (float) this.innerHeight) / 2.0F, ((float) this.width + (float) this.innerWidth) / 2.0F - offset, (float) verticalPadding + (float) this.tipSize + ((float) this.bodyHeight + (float) this.innerHeight) / 2.0F);
        }
    }
}
