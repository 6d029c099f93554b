/*
 * Draws a round, tappable gauge: a translucent ring, centered title, subtitle and hint text, and a
 * filled bottom segment that carries an animated sine wave while running. start() sets running and
 * posts message 0 to animHandler, which invalidates and reposts itself every 60 ms until stop()
 * removes it. Each onDraw in that state advances phase, which makes the wave scroll. The geometry
 * comes from onSizeChanged. Pressing inside the circle's square tints the disc, and releasing
 * calls openConnection on the hosting MetroMainAct. Only phase is kept across saved instance
 * state.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.UiUtils;

public class WaterWaveView extends View {
    // 控件的宽度
    private int viewWidth;
    // 控件的高度
    private int viewHeight;
    // 画波浪的画笔
    private Paint arcPaint;
    // 画出控件边框的画笔
    private Paint ringPaint;
    // 画出白色边框的画笔
    private Paint borderPaint;
    // 按下时的填充画笔
    private Paint fillPaint;
    // 圆环的宽度
    private int ringStrokeWidth = 15;
    // 内部线的宽度
    private int innerStrokeWidth = 2;
    // 内部线的宽度
    private int thinStrokeWidth = 1;
    // 是否按下
    private boolean pressed = false;
    // 波浪的高度
    private float waveHeight = 10.0f;
    // 波浪的路径
    private Path wavePath;
    // 画出字体的画笔
    private Paint textPaint;
    // 画出字体的画笔
    private Paint hintPaint;
    // 文字的颜色
    private int textColor = 0xFFFFFFFF;
    // 描边的颜色
    private int ringColor = 0xFFFFFFFF;
    // 波浪的颜色
    private int arcColor = 0xFFFFFFFF;
    // 运转时弧线的起始角度
    private float startAngle;
    // 文字的垂直偏移
    private int textOffset;
    // 波浪起始相位
    private long phase = 0;
    // 是否运转中
    private boolean running = false;
    // 动画控制器
    private Handler animHandler;
    // 子标题画笔
    private Paint subtitlePaint;
    private int defaultSize = 50;
    private String title = "";
    private String subtitle = "";
    private int radius;


    // 起始水位 0~1
    private float waterLevel = 0.5f;
    // 波密度 0~1
    private final float waveDensity = 0.033f;
    private Context context;
    /**
     * Multiplies every stroke width, wave height and text size in initPaints. Only the (Context,
     * float) constructor sets it, and it must be set before initPaints runs, because later changes
     * do not resize the paints.
     */
    public float scale= 1f;

    /**
     * Text baseline offset as a fraction of radius; a radius of 285 gives textOffset 19.
     */
    private final float ratio = 0.07f;
    // 静止时弧线的起始角度
    private float idleArcAngle = 0f;

    public String getTitle() {
        return title;
    }

    /**
     * Skips all work when both strings are unchanged. While running, the 60 ms loop redraws
     * anyway, so invalidate is only needed when the view is idle.
     */
    public void setTitles(String title, String subtitle) {
        if (this.title.equals(title) && this.subtitle.equals(subtitle)) {
            return;
        }
        this.title = title;
        this.subtitle = subtitle;
        if (running) {
            return;
        }
        invalidate();
    }

    public WaterWaveView(Context context, float scale) {
        super(context);
        this.scale = scale;
        this.context = context;
        initPaints(this.context);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(this.context);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints(this.context);
    }

    private int waveRange = 0;
    /**
     * Sizes are derived from 10, 8, 24, 21 and 10 dp, each times the width scale and scale. At 3
     * px per dp with both scales at 1, the ring is 30 px, the inner line is 30 * 2 / 15 = 4 px and
     * the wave is 24 px high. thinStrokeWidth is not rescaled and stays 1.
     */
    private void initPaints(Context ctx) {
        ringStrokeWidth = (int) ((UiUtils.dpToPx(getContext(), 10) * MetroMainAct.getWidthScale(getContext())) * scale);
        innerStrokeWidth = (int) ((UiUtils.dpToPx(getContext(), 10) * MetroMainAct.getWidthScale(getContext())) * 2 / 15 * scale);
        waveHeight = scale * UiUtils.dpToPx(getContext(), 8) * MetroMainAct.getWidthScale(getContext());
        borderPaint = new Paint();
        borderPaint.setColor(ringColor);
        // Calling setAlpha after setColor replaces the color's alpha. The border therefore draws
        // at 100/255 and the pressed fill at 50/255.
        borderPaint.setAlpha(100);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(ringStrokeWidth);

        fillPaint = new Paint();
        fillPaint.setColor(ringColor);
        fillPaint.setAlpha(50);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(ringStrokeWidth);

        ringPaint = new Paint();
        ringPaint.setColor(textColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(innerStrokeWidth);

        strokePaint = new Paint();
        strokePaint.setColor(textColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(thinStrokeWidth);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(scale * UiUtils.dpToPx(getContext(), 24) * MetroMainAct.getWidthScale(getContext()));

        subtitlePaint = new Paint();
        subtitlePaint.setColor(textColor);
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextSize(scale * UiUtils.dpToPx(getContext(), 21) * MetroMainAct.getWidthScale(getContext()));

        hintPaint = new Paint();
        hintPaint.setColor(textColor);
        hintPaint.setStyle(Paint.Style.FILL);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(scale * UiUtils.dpToPx(getContext(), 10) * MetroMainAct.getWidthScale(getContext()));

        arcPaint = new Paint();
        // arcPaint keeps Paint's default FILL style, so drawArc with useCenter false fills the
        // circular segment under its chord. The 1 px wave columns drawn with the same paint share
        // its 100/255 alpha.
        arcPaint.setStrokeWidth(1);
        arcPaint.setColor(arcColor);
        arcPaint.setAlpha(100);
        wavePath = new Path();
        // The no-argument Handler binds to the looper of the thread that runs the constructor, so
        // the view must be built on a thread with a looper. Only message 0 is handled. Reposting
        // happens only while running, so the loop ends once stop() clears the flag and removes the
        // queued message.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                    if (running) {
                        sendEmptyMessageDelayed(0, 60);
                    }
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Each axis is measured separately and the smaller size is used for both, so the view is
        // always square. onSizeChanged derives the circle from the width alone.
        int widthSize = measureSize(widthMeasureSpec, true);
        int heightSize = measureSize(heightMeasureSpec, false);
        if (widthSize < heightSize) {
            setMeasuredDimension(widthSize, widthSize);
        } else {
            setMeasuredDimension(heightSize, heightSize);
        }
    }

    private int measureSize(int measureSpec, boolean isWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // An EXACTLY spec returns its size unchanged; in the other modes the base is padding plus
        // the suggested minimum size.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
            if (specMode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, specSize);
                } else {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Insetting by half the ring stroke keeps the stroke, which is centered on the circle,
        // inside the view. For example, w = 600 with a 30 px ring gives radius 300 - 15 = 285.
        this.radius = this.viewWidth / 2 - ringStrokeWidth / 2;
        // Computes, in degrees, where a chord lying waveHeight below the centre meets the inner
        // circle of radius radius - ringStrokeWidth / 2. With 24 / 270, asin is about 0.089,
        // roughly 5.1 degrees. Sweeping from that angle through 180 minus twice it puts the
        // segment's chord on the wave columns' bottom line.
        this.startAngle = (float) (Math.asin(waveHeight / (radius - ringStrokeWidth / 2)) * 180 / Math.PI);
        this.textOffset = (int) (radius * ratio);
        // Fixed angle for the idle segment, not derived from the size the way startAngle is.
        this.idleArcAngle = 4.0107045f;
        this.waveRange = (int) (radius * (1.0 - Math.sqrt(0.99510002F)));
    }

    private Paint strokePaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取宽度
        int width = getWidth();
        int height = getHeight();
        int radius = this.radius;

        // When pressed, a translucent disc fills the area inside the border band, in addition to
        // the band itself.
        if (pressed) {
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, radius, borderPaint);
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, radius - ringStrokeWidth / 2, fillPaint);
        } else {
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, radius, borderPaint);
        }
        // Thin line at the band's inner edge, on the same circle that the arcs and the wave use.
        canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, radius - ringStrokeWidth / 2, ringPaint);
        float w = textPaint.measureText(title);
        // Each text is centered horizontally by subtracting half its measured width. Baselines sit
        // at 1/2 (title), 3/8 (subtitle) and 6/8 (hint) of the height, each shifted down by
        // textOffset.
        canvas.drawText(title, this.viewWidth * 4 / 8 - w / 2, this.viewHeight * 4 / 8 + textOffset, textPaint);
        float w2 = subtitlePaint.measureText(subtitle);
        canvas.drawText(subtitle, this.viewWidth * 4 / 8 - w2 / 2, this.viewHeight * 3 / 8 + textOffset, subtitlePaint);
        // The hint string is fetched from resources on every draw, including every 60 ms animation
        // frame.
        String hintLabel = getContext().getResources().getString(R.string.flow_tapnotice);
        float w3 = hintPaint.measureText(hintLabel);
        canvas.drawText(hintLabel, this.viewWidth * 4 / 8 - w3 / 2, this.viewHeight * 6 / 8 + textOffset, hintPaint);

        // This branch is also taken before the first size change, while viewWidth and viewHeight
        // are still 0, so the wave code never runs on zero geometry. phase does not advance on
        // this path.
        if (!running || viewWidth == 0 || viewHeight == 0) {
            canvas.drawArc(new RectF(
                            this.viewWidth / 2 - radius + ringStrokeWidth / 2,
                            this.viewHeight / 2 - radius + ringStrokeWidth / 2,
                            this.viewWidth / 2 + radius - ringStrokeWidth / 2,
                            this.viewHeight / 2 + radius - ringStrokeWidth / 2),
                    idleArcAngle, 180.0f - idleArcAngle * 2.0f, false, arcPaint);
            return;
        }

        canvas.drawArc(new RectF(
                        this.viewWidth / 2 - radius + ringStrokeWidth / 2,
                        this.viewHeight / 2 - radius + ringStrokeWidth / 2,
                        this.viewWidth / 2 + radius - ringStrokeWidth / 2,
                        this.viewHeight / 2 + radius - ringStrokeWidth / 2),
                startAngle, 180.0f - startAngle * 2.0f, false, arcPaint);

        // 连续动画
        if (phase >= 8388607L) {
            phase = 0;
        }

        // Advances one step per drawn frame, so scroll speed follows the number of redraws rather
        // than elapsed time. An invalidate from anywhere else also moves the wave.
        phase++;
        final float _waterLevel = this.viewHeight * (1.0f - waterLevel);

        int waveBottom = (int) (_waterLevel + waveHeight);
        canvas.save();
        wavePath.reset();
        for (int x = this.viewWidth / 2 - radius + ringStrokeWidth / 2;
             x < this.viewWidth / 2 + radius - ringStrokeWidth / 2;
             x++) {
            // A sine with a period of one view width, whose argument shifts by phase * width *
            // waveDensity pixels. With width 600, each frame moves the pattern left by 19.8 px, so
            // it repeats about every 30 frames.
            double calcY = waveHeight * Math.sin(2.0f * (x + phase * width * waveDensity) * Math.PI / width);
            int yPosition = (int) (_waterLevel - calcY);
            // Each column is a vertical 1 px line from the wave down to waveBottom, the lowest
            // trough, where the filled segment takes over.
            canvas.drawLine(x, yPosition, x, waveBottom, arcPaint);
        }
        canvas.restore();
    }

    /**
     * 返回数据
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        // phase stays below the bound enforced in onDraw, so the cast to int keeps its value.
        state.phase = (int) phase;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restores the phase written by onSaveInstanceState. running is not part of the saved
        // state, so the restored view stays idle until start() is called.
        phase = savedState.phase;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Switches this view to a software layer on each attach, so its drawing does not go
        // through hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 开始波浪
     */
    public void start() {
        // Does nothing if already running, so repeated calls never queue a second message loop.
        // Otherwise it resets phase and posts the first frame at once.
        if (!running) {
            phase = 0;
            running = true;
            animHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // DOWN inside the circle's bounding square, not the circle itself, marks the view pressed
        // and consumes the event so UP arrives. UP while pressed calls openConnection (CANCEL only
        // clears the press), so the context must be a MetroMainAct.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();

                int width = getWidth();
                int height = getHeight();
                int radius = this.radius;
                //计算当前触摸的点,是否在圆的外接正方形内
                boolean pointIsInCircle = (x >= (width / 2 - radius) && x <= width / 2 + radius) && (y >= height / 2 - radius && y <= height / 2 + radius);
                if (pointIsInCircle) {
                    pressed = true;
                    invalidate();
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (pressed) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((MetroMainAct) getContext()).openConnection();
                    }

                    pressed = false;
                    invalidate();
                }
            }
        }

        // Reached for DOWN outside the square, for MOVE, and after UP or CANCEL; in those cases
        // the return value is View's own.
        return super.onTouchEvent(event);
    }

    /**
     * 停止波浪
     */
    public void stop() {
        // Removing message 0 stops the loop at once instead of waiting for the handler to see
        // running as false. Nothing is redrawn here, so the idle arc appears on the view's next
        // draw.
        if (running) {
            phase = 0;
            running = false;
            animHandler.removeMessages(0);
        }
    }

    /**
     * 返回是否运转中
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Carries phase in a Parcel alongside the superclass state. The Parcel constructor must read
     * phase after super(in), in the same order writeToParcel writes it.
     */
    static class SavedState extends BaseSavedState {
        int phase;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            phase = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(phase);
        }

        /**
         * Parcelable needs this static CREATOR field so the framework can rebuild SavedState, and
         * arrays of it, from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
