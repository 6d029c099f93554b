/*
 * Draws a five-bar signal meter whose bars rise from the bottom in increasing heights, with an
 * optional text label, or, for no signal, a T shape with a small cross. setSignal maps its input
 * to a level, and setSignalLevel either retargets a running LevelAnimator or starts a new one.
 * Each animator runs on its own daemon thread, filling or emptying one bar at a time in 9px steps
 * every 40ms and posting redraws. The bar list, signalLevel and the animator's running flag and
 * target are shared between the UI thread and that worker; the checks that decide the animator's
 * state are made while holding the view's monitor. layoutBars rebuilds the bars on every size
 * change and restarts any animation that was running.
 */
package com.pages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pages.log.Logger;

import java.util.ArrayList;

/****
 * 显示信号，五柱图
 */
public class WdgSignalView extends View {

    int width = -1;
    int height = -1;
    Context context = null;
    Paint barPaint = null;
    Paint textPaint = null;
    /**
     * Replaced as a whole by layoutBars; volatile makes the new list reference visible to the
     * animator thread.
     */
    volatile ArrayList<SignalBar> bars;
    /**
     * Bottom y of every bar, equal to the view height; a bar whose currentY equals this value is
     * empty.
     */
    float barBottom = 0;
    int signalLevel = -1;// 当前显示信号等级
    /**
     * Set at the end of the first layoutBars; LevelAnimator waits for it before touching the bars.
     */
    boolean ready = false;// 是否已经完成布局
    boolean showLabel = false;
    String label = null;
    /**
     * Set to true only for negative levels and to false when an animation starts.
     */
    boolean animationDone = true;//为true时显示无信号图标
    LevelAnimator animator = null;// 当前动画

    public WdgSignalView(Context context) {
        this(context, null);
    }

    public WdgSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    // 初始化画笔
    private void initPaints(Context context) {
        this.context = context;

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setDither(true);
        barPaint.setStrokeJoin(Paint.Join.ROUND);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        bars = new ArrayList<SignalBar>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutBars(w, h);
    }

    //******* Signal Bar ******* //
    class SignalBar {
        /**
         * x is the bar's column, top is the y of a full bar, and currentY is how far up it is
         * filled; a smaller y means a taller bar.
         */
        float x;
        float top;
        float currentY;// 当前时刻动画高度
    }

    private void layoutBars(int w, int h) {
        height = h;
        width = w;
        // Five bars at x = w/6 through 5w/6; bar i's top is barBottom*(6-i)/6, so for h 120 the
        // tops are 100, 80, 60, 40 and 20.
        float xSpace = (float) w * 1.0f / (6);
        barBottom = h * 1.0f;
        int restartTo = -1;
        synchronized (this) {
            // A running animator is stopped before the bars are replaced, and its target is kept
            // so it can restart against the new list.
            if (animator != null && animator.running) {
                animator.running = false;
                restartTo = animator.to;
            }
        }
        ArrayList<SignalBar> newBars = new ArrayList<SignalBar>();
        for (int i = 1; i < 6; i++) {
            SignalBar bar = new SignalBar();
            bar.x = xSpace * i;
            bar.top = barBottom * 1.0f / (6) * (6 - i);
            bar.currentY = barBottom;// 绘制的时候信号默认为0
            newBars.add(bar);
        }
        // The new bars start empty, so an animation that was running is drawn again from zero.
        bars = newBars;
        if (restartTo >= 0) {
            // 重新布局后从空柱重新动画到目标值
            startAnimator(-1, restartTo);
        }

        // 调整文字大小
        adjustTextSize(w * 1.0f / 5.0f * 3, 24);
        if (isInEditMode()) {// test the icons
            // In the layout editor's preview the no-signal shape is shown, since 7 maps to -1.
            setSignal(7);
        }
        ready = true;
    }

    /**
     * 根据目标宽度对信号文字大小做调整
     *
     * @param targetTextWidth 文字目标宽度
     * @param targetTextSize  初始文字大小
     */
    private void adjustTextSize(final float targetTextWidth, final float targetTextSize) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only shrinks: starting at targetTextSize, it drops 1px at a time until "100%"
                // fits, so a size that already fits is kept.
                float testtextsize = targetTextSize;
                Paint paint = new Paint();
                while (true) {
                    paint.setTextSize(testtextsize);
                    float testw = paint.measureText("100%");
                    if (testw > targetTextWidth) {// 如果当前测量宽度大于设置宽度，用减法
                        testtextsize = testtextsize - 1;
                    } else {
                        break;
                    }
                }
                Logger.info("信号的文字大小：" + testtextsize);
                textPaint.setTextSize(testtextsize);
                // textPaint is written from this worker thread, and the redraw request covers only
                // the right half of the view.
                postInvalidate(width / 2, 0, width, height);
            }
        });
        thread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four strokes: a horizontal bar and a vertical line at x = width/5 form a T, and two
        // diagonals form a cross near the bottom between 6/20 and 9/20 of the width.
        if(isAnimationDone() && !isInEditMode()){
            barPaint.setStrokeWidth(width/12);
            barPaint.setColor(Color.WHITE);
            float top = height/6f;
            float bottom = height - width/20f;
            float centerX = width/5f;
            canvas.drawLine(width/10f,top,(width/10f)*3,top,barPaint);
            canvas.drawLine(centerX,top,centerX,bottom,barPaint);
            canvas.drawLine((width/20f)*6,bottom-(width/20f)*3,(width/20f)*9,bottom,barPaint);
            canvas.drawLine((width/20f)*9,bottom-(width/20f)*3,(width/20f)*6,bottom,barPaint);
        }else {
            drawBars(canvas);
            drawLevels(canvas);
            drawLabel(canvas);
        }

    }

    /***
     * 底色
     * @param canvas
     */
    private void drawBars(Canvas canvas) {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width / 10);
        //默认底色
        barPaint.setColor(Color.parseColor("#af9f9f9f"));
        int barSize = bars.size();
        for (int i = 0; i < barSize; i++) {
            canvas.drawLine(bars.get(i).x, barBottom, bars.get(i).x, bars.get(i).top, barPaint);
        }
    }

    /**
     * 绘制当前信号强度
     */
    private void drawLevels(Canvas canvas) {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width / 10);
        barPaint.setColor(Color.WHITE);
        int barSize = bars.size();
        for (int i = 0; i < barSize; i++) {
            // Empty bars, whose currentY is at barBottom, are skipped.
            if (bars.get(i).currentY < barBottom) {
                canvas.drawLine(bars.get(i).x, barBottom, bars.get(i).x, bars.get(i).currentY, barPaint);
            }
        }

    }

    /****
     * 信号显示文字
     * @param canvas
     */
    private void drawLabel(Canvas canvas) {
        // In edit mode the label is forced to "4G" so the preview shows text.
        if ((showLabel && !TextUtils.isEmpty(label)) || this.isInEditMode()) {
            String t = null;
            if (this.isInEditMode()) {
                t = label = "4G";
            } else {
                t = label;
            }
            Rect rect = getTextRect(textPaint, t);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centres the font's line box on half the text-bounds height, which puts the label
            // near the top edge.
            int baseline = rect.height() / 2 - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
            // The label starts a twentieth of the width to the left of the first bar.
            canvas.drawText(t, bars.get(0).x - width / 20, baseline, textPaint);
        }
    }

    // ******** Utils ********* //
    private boolean isAnimationDone() {
        return animationDone;
    }

    private void setSignalLevel(int newLevel) {
        synchronized (this) {
            // While an animation runs, a non-negative level only retargets it, and a negative
            // level stops it and continues to the no-signal path.
            if (animator != null && animator.running) {
                // 动画进行中：改变目标值，无信号时停止动画
                if (newLevel >= 0) {
                    animator.to = newLevel;
                    return;
                }
                animator.running = false;
            } else if (signalLevel == newLevel) {
                return;
            }
        }
        // A negative level shows the no-signal shape and empties every bar at once.
        if (newLevel < 0) {
            animationDone = true;
            signalLevel = newLevel;
            int count = bars.size();
            for (int i = 0; i < count; i++) {
                bars.get(i).currentY = barBottom;
            }
            invalidate();
        } else {
            animationDone = false;
            // signalLevel changes only when an animation reaches its target. A call made sooner
            // changes the target of the running animation.
            startAnimator(signalLevel, newLevel);
        }

    }

    /**
     * Replaces the animator field; both callers make sure no previous animator is still running
     * before they get here.
     */
    private void startAnimator(int from, int to) {
        animator = new LevelAnimator(from, to);
        Thread thread = new Thread(animator);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 定义一个动画绘制线程
     */
    class LevelAnimator implements Runnable {

        private float value;
        private volatile boolean running = true;// 当前进度状态
        private int from;//开始值
        private volatile int to;//最终值

        public LevelAnimator(int from, int to) {
            // A negative start, meaning no signal yet, counts as zero bars filled.
            this.from = from >= 0 ? from : 0;
            this.to = to;
            Logger.debug("this.recordY=" + this.from);
            Logger.debug("this.current=" + this.to);
        }

        @Override
        public void run() {
            int count = 0;
            // Waits at most about 2 seconds (21 sleeps of 100 ms) for layout, then stops; layoutBars
            // starts the animation again once the bars exist.
            while (!ready) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
                if (count > 20) {
                    break;
                }
            }
            if (!ready) {
                return;
            }
            // Each pass fills or empties one bar and moves from one step toward to; to is volatile
            // and setSignalLevel may change it, so the loop always heads for the latest target.
            while (running) {
                // 动画结束
                synchronized (WdgSignalView.this) {
                    // Reaching the target is recorded under the view's monitor, so setSignalLevel
                    // sees signalLevel and running change together.
                    if (running && this.from == this.to) {
                        signalLevel = this.to;
                        running = false;
                    }
                }
                if (!running) {
                    postInvalidate();
                    break;
                }
                // Filling animates bar number from (0-based) from barBottom up to its top; a 100px
                // bar takes 12 steps of 40ms, about half a second.
                if (this.from < this.to) {// 从下向上填充
                    float startY;
                    Logger.verbose("recordY = " + this.from);
                    // from indexes the bars directly, so levels here count filled bars from 0 to
                    // 5.
                    startY = bars.get(this.from).top;
                    value = barBottom;
                    while (startY < value && running) {
                        value -= 9;
                        if (value < startY) {
                            value = startY;
                        }
                        synchronized (WdgSignalView.this) {
                            if (running) {
                                // The write is skipped once running is cleared, so a stopped
                                // animator leaves bars that layoutBars or setSignalLevel has reset
                                // untouched.
                                bars.get(this.from).currentY = value;
                            }
                        }
                        postInvalidate();
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    this.from++;
                } else if (this.from > this.to) {// 从上向下擦除
                    float bottom = barBottom, top;
                    // Emptying works on bar from-1, the highest filled bar, moving its currentY
                    // down to barBottom.
                    top = bars.get(this.from - 1).top;
                    value = top;
                    while (value < bottom && running) {
                        value += 9;
                        if (value > bottom) {
                            value = bottom;
                        }
                        synchronized (WdgSignalView.this) {
                            if (running) {
                                bars.get(this.from - 1).currentY = value;
                            }
                        }
                        postInvalidate();
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    this.from--;
                }
            }
        }
    }

    /**
     * 获取字符串在屏幕上绘制的边界
     *
     * @param textPaint
     * @param text
     * @return
     */
    public static Rect getTextRect(Paint textPaint, String text) {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    // ******* Public Method ******* //
    public void setSignal(int signal) {
        int num = -1;
        switch (signal) {
            // 这些值显示无信号图标
            case -1:
            case 6:
            case 7:
                num = -1;
                break;
            default:
                // Any other value, including other negatives, is passed through as the level.
                num = signal;
                break;
        }
        setSignalLevel(num);
    }
}
