/*
 * Builds and drives a horizontal status strip: an optional SIM image with a hidden insert-card
 * hint on the left, and on the right a status text, a layered battery icon with percentage,
 * stacked signal glyphs, overlapping pin/puk glyphs and a carrier glyph, all in a font loaded from
 * assets. The constructor creates every child view once, and updateStatus then takes string-coded
 * readings. It repaints the signal, highlight, attempt and pin/puk parts only when their reading
 * differs from a cached copy. Battery status "1024" starts a one-second Timer whose task hops to
 * the UI thread and cycles frames through updateAnimatedIcons; any other status stops it and draws
 * one fixed frame through updateIconForPhase. The frame counter is static, so every instance
 * shares it, while each instance owns its own Timer/TimerTask pair, which stopRefresh tears down
 * before any reschedule.
 */
package zallaVel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.theme.ThemeBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The host Context must be an Activity once the battery animation runs, and must be a MetroMainAct
 * for a tap to do anything.
 */
public class StatusBarLayout extends LinearLayout {
    /**
     * Carrier glyph color whenever the highlights reading is not "1".
     */
    int textColor = Color.DKGRAY;
    /**
     * bgColor and secondaryColor color the pin and puk glyphs when their normalized attempt flag
     * is "1"; the flag "0" paints them white.
     */
    int bgColor = 0xFF22FF22;
    int secondaryColor = 0xFF22FF22;
    /**
     * Base sizes passed to setTextSize, which reads them as sp; the constructor multiplies each by
     * the height scale and truncates, so 15 at scale 1.5 becomes 22. titleSize is later replaced
     * by the fitted hint size.
     */
    int titleSize = 15;
    int labelSize = 15;
    int smallSize = 12;
    int largeSize = 30;
    int bigSize = 30;
    TextView statusText;    // sim state text
    TextView leftIcon;    // battery icon
    TextView rightIcon;  // battery icon
    TextView percentView; // battery level
    TextView barLeft;             // signal icon
    TextView barMiddle;
    TextView barRight;
    TextView carrierText;
    ImageView simIcon;
    TextView insertCardHint;
    FrameLayout pinLayout;  // overlapping pin/puk icons, shown while the sim is puk locked
    TextView pinText;
    TextView pukText;
    /**
     * Readings from the previous updateStatus call, compared on each call to skip unchanged
     * sections; starting empty makes the first real reading count as a change.
     */
    String signalLevel = "";
    String highlight = "";
    String spareText = "";
    String percentValue = "";
    String attemptsLeft = "";
    String lastCode = "";
    /**
     * Glyph strings for the pin and puk layers, set in the constructor; they stay null if decoding
     * throws.
     */
    String pinIconText;
    String pukIconText;
    /**
     * Last normalized attempt flags ("0" or "1"); the initial empty string matches neither, so the
     * first call enters both blocks and treats the previous state as locked.
     */
    String pinStateSlot = "";
    String pukStateSlot = "";
    /**
     * Sim state from the previous call; "9" is the value that shows pinLayout, and a new value of
     * "-1" keeps this one.
     */
    String lastSimState = "";
    /**
     * True while the battery status is "1024" and the icon is cycling, false after any other
     * status.
     */
    boolean fastMode = false;
    /**
     * Set by startAnimation and cleared by updateStatus on a non-"1024" status;
     * setAnimating(false) stops the timer but leaves it set.
     */
    private boolean animating;
    /**
     * Owned by this view; a cancelled Timer is discarded and rebuilt by scheduleRefresh.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;
    private FrameLayout percentLayout = null;

    public StatusBarLayout(Context context) {
        super(context);
        // Horizontal padding of the battery frame: 3dp times the height scale. maxWidth below
        // subtracts it twice.
        int iWidth = (int)(UiUtils.dpToPx(getContext(),3) * MetroMainAct.getHeightScale(getContext()));
        int margin = UiUtils.dpToPx(getContext(), 6);
        // The strip itself gets 6dp side margins.
        UiUtils.applyLinearLayoutParams(this).setMargins(margin, 0, margin, 0);
        float scale = MetroMainAct.getHeightScale(getContext());
        titleSize = (int) (titleSize * scale);
        labelSize = (int) (labelSize * scale);
        smallSize = (int) (smallSize * scale);
        largeSize = (int) (largeSize * scale);
        bigSize = (int) (bigSize * scale);
        // Each glyph string is a two-byte array decoded as UTF-16; a failure is only logged.
        try {
            byte[] pinid = {(byte) 1, (byte) 83};
            pinIconText = new String(pinid, "UTF-16");
            byte[] pukid = {(byte) 1, (byte) 120};
            pukIconText = new String(pukid, "UTF-16");
        }catch (Exception e) {
            e.printStackTrace();
        }
        setGravity(Gravity.CENTER_VERTICAL);
        // content: sim icon and insert-card hint
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Under the theme type compared here, simIcon and insertCardHint stay null; showInsertHint
        // and the hint setup check the same condition or null before touching them.
        if (ThemeBase.currentType != ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
            simIcon = new ImageView(context);
            // The drawable is loaded with a size argument of one sixth of the screen width.
            BitmapDrawable d = UiUtils.loadDrawable(getContext(),"res/smartfren_haier/JazzX.png",dm.widthPixels/6);
            UiUtils.setDrawable(simIcon, d);
            addView(simIcon);

            insertCardHint = new TextView(context);
            insertCardHint.setVisibility(GONE);
            addView(insertCardHint);
        }
        // battery icon/signal strength
        LinearLayout statusLayout = new LinearLayout(getContext());
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);
        UiUtils.applyLinearLayoutParams(statusLayout);
        statusLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        statusText = new TextView(context);
        statusText.setTextSize(labelSize);
        statusLayout.addView(statusText);

        // Every glyph view uses this font, so the char codes assigned below pick glyphs from it,
        // not ordinary letters.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/dinreg.ttf");

        // battery icon and percentage
        percentLayout = new FrameLayout(getContext());
        leftIcon = new TextView(getContext());
        percentLayout.setPadding(iWidth, 0, iWidth, 0);
        leftIcon.setTextColor(Color.WHITE);
        leftIcon.setTypeface(tf);
        leftIcon.setTextSize(largeSize);
        percentLayout.addView(leftIcon);

        rightIcon = new TextView(getContext());
        rightIcon.setTextColor(Color.WHITE);
        rightIcon.setTypeface(tf);
        rightIcon.setTextSize(largeSize);
        percentLayout.addView(rightIcon);

        percentView = new TextView(getContext());
        percentView.setTextColor(0xFF00BBFF);
        percentView.setTypeface(tf);
        percentView.setTextSize(smallSize);
        // The 4dp top padding shifts the percentage text down inside the stacked battery glyphs.
        percentView.setPadding(0, UiUtils.dpToPx(getContext(), 4), 0, 0);
        percentView.setGravity(Gravity.CENTER);
        percentLayout.addView(percentView);
        statusLayout.addView(percentLayout);

        /*signal icons*/
        FrameLayout frameLayout = new FrameLayout(getContext());
        barLeft = new TextView(context);
        barLeft.setTypeface(tf);
        barLeft.setTextSize(largeSize);
        frameLayout.addView(barLeft);
        barMiddle = new TextView(context);
        barMiddle.setTypeface(tf);
        barMiddle.setTextSize(largeSize);
        frameLayout.addView(barMiddle);

        barRight = new TextView(context);
        barRight.setTypeface(tf);
        barRight.setTextSize(largeSize);
        barRight.setVisibility(View.INVISIBLE);
        frameLayout.addView(barRight);
        statusLayout.addView(frameLayout);

        // This local shadows the field; it is copied into the field so updateStatus can toggle it,
        // and starts GONE until sim state "9" arrives.
        FrameLayout pinLayout = new FrameLayout(getContext());
        this.pinLayout = pinLayout;
        pinLayout.setVisibility(View.GONE);
        pinText = new TextView(context);
        pinText.setTypeface(tf);
        pinText.setTextSize(largeSize);
        pinLayout.addView(pinText);
        pukText = new TextView(context);
        pukText.setTypeface(tf);
        pukText.setTextSize(largeSize);
        pinLayout.addView(pukText);
        statusLayout.addView(pinLayout);

        carrierText = new TextView(context);
        carrierText.setTypeface(tf);
        carrierText.setTextSize(bigSize);
        statusLayout.addView(carrierText);

        // One glyph is shown in the carrier view and its width measured, so the hint's available
        // width leaves room for four such glyphs.
        char[] chars = {(char) 0xd3};
        String value = String.copyValueOf(chars);
        carrierText.setTextColor(textColor);
        carrierText.setText(value);
        TextPaint paint = carrierText.getPaint();
        float leftLen = paint.measureText(value);
        // Width left for the hint: screen width minus four glyph widths, 12dp and both battery
        // paddings; e.g. 720px, a 30px glyph, 24px for 12dp and iWidth 6 give 720 - 120 - 24 - 12
        // = 564.
        int maxWidth = (int) (dm.widthPixels - leftLen * 4 - UiUtils.dpToPx(getContext(), 12) - iWidth * 2);
        // fitTextSize receives labelSize, maxWidth and the resource string; its result replaces
        // titleSize and sizes the hint.
        titleSize = CommonDialog.fitTextSize(getContext(), labelSize, maxWidth,
                context.getResources().getString(R.string.w_needsmartfren4gcard));
        if (insertCardHint != null) {
            insertCardHint.setTextColor(Color.RED);
            insertCardHint.setTextSize(titleSize);
            insertCardHint.setText("Please Insert Orbitel 4G Card    ");
        }
        // Reapplied after the measuring above so the status text uses the scaled label size.
        statusText.setTextSize(labelSize);

        addView(statusLayout);
        setFocusableInTouchMode(true);
        // A tap opens the pin page only when the status text contains "PIN" or "PUK" and the host
        // is a MetroMainAct; any other tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = statusText.getText().toString();
                if (text.indexOf("PIN") != -1
                        ||text.indexOf("PUK") != -1) {
                    Context context = getContext();
                    if (context instanceof MetroMainAct) {
                        ((MetroMainAct) context).onQuickAccessClick(0, QuickAccessLayout.ComponentType.pin_page.ordinal());
                    }
                }
            }
        });
    }

    /**
     * Swaps the insert-card hint and the SIM image so exactly one is visible; under the excluded
     * theme it does nothing, since both views are null there.
     */
    private void showInsertHint(boolean bShow) {
        if (ThemeBase.currentType != ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
            if (bShow) {
                insertCardHint.setVisibility(VISIBLE);
                simIcon.setVisibility(GONE);
            }else{
                insertCardHint.setVisibility(GONE);
                simIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * With true, the timer is restarted only if an animation is already running; with false, the
     * timer is stopped and dropped.
     */
    public void setAnimating(boolean animating) {
        if (animating) {
            if (this.animating) {
                stopRefresh(true);
                scheduleRefresh();
            }
        } else {
            stopRefresh(true);
        }
    }

    /**
     * The animating guard keeps repeated "1024" readings from restarting the cycle on every
     * updateStatus call.
     */
    private void startAnimation() {
        if (!this.animating) {
            this.animating = true;
            stopRefresh(true);
            scheduleRefresh();
        }
    }

    /**
     * Reuses the Timer if one exists, otherwise creates one; the task starts at once and repeats
     * every 1000ms.
     */
    private void scheduleRefresh() {
        if (refreshTimer == null)
            refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        // Frames advance 2, 3, 4, 2, ... because a value past 4 wraps to 2;
                        // starting from 1, frame 1 appears only before the first tick.
                        ++animFrame;
                        if (animFrame > 4) {
                            animFrame = 2;
                        }
                        updateAnimatedIcons();
                        // The percentage is redrawn on every tick from the cached percentValue.
                        percentView.setText(percentValue + "%");
                    }
                });
            }
        };
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    /**
     * A cancelled java.util.Timer rejects new tasks with IllegalStateException, so with cleartimer
     * true the reference is dropped and scheduleRefresh builds a fresh Timer.
     */
    private void stopRefresh(boolean cleartimer) {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            if (cleartimer)
                refreshTimer = null;
        }
    }

    /**
     * Static, so all instances share one frame counter; values 1 to 4 select icons, and any other
     * value leaves the battery glyphs as they are.
     */
    private static int animFrame = 1;

    // static battery icon for the current level
    private void updateIconForPhase() {
        // Fixed colors, independent of the battery level: frames 1 and 4 show only the base glyph
        // (gray, then green), and frames 2 and 3 add a red or green second glyph on rightIcon.
        char[] batteryChars = {0xf8};
        switch (animFrame) {
            case 1: {
                String first = String.copyValueOf(batteryChars);
                leftIcon.setTextColor(Color.GRAY);
                leftIcon.setText(first);
                rightIcon.setText("");
                break;
            }
            case 2: {
                String first = String.copyValueOf(batteryChars);
                leftIcon.setTextColor(Color.GRAY);
                leftIcon.setText(first);
                String second = String.copyValueOf(new char[]{0xf6});
                rightIcon.setTextColor(0xFFFF2222);
                rightIcon.setText(second);
                break;
            }
            case 3: {
                String first = String.copyValueOf(batteryChars);
                leftIcon.setTextColor(Color.GRAY);
                leftIcon.setText(first);
                String second = String.copyValueOf(new char[]{0xf7});
                rightIcon.setTextColor(0xFF44EE44);
                rightIcon.setText(second);
                break;
            }
            case 4: {
                String first = String.copyValueOf(batteryChars);
                leftIcon.setTextColor(0xFF44EE44);
                leftIcon.setText(first);
                rightIcon.setText("");
                break;
            }
            default:
                break;
        }
    }

    private void updateAnimatedIcons()
    {
        // If percentValue is not an integer, the parse fails and percent stays 0, which selects
        // the low-level color.
        int percent = 0;
        try {
            percent = Integer.valueOf(percentValue);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }

        int percentColor;
        // The threshold is 20: "19" paints red, "20" paints green.
        if (percent < 20) {
            percentColor = 0xFFFF2222;
        } else {
            percentColor = 0xFF44EE44;
        }

        TextView leftText = leftIcon;
        TextView rightText = rightIcon;
        String first = null;
        String second = null;
        first = String.copyValueOf(new char[]{0xf8});
        // Frames 1 to 3 keep the base glyph gray, and frames 2 and 3 color the overlay with the
        // level color; frame 4 colors the base glyph itself and sets no overlay string.
        switch (animFrame) {
            case 1:
                leftText = leftIcon;
                leftText.setTextColor(Color.GRAY);
                rightText = rightIcon;
                second = "";
                break;
            case 2:
                leftText = leftIcon;
                leftText.setTextColor(Color.GRAY);
                second = String.copyValueOf(new char[]{0xf6});
                rightText = rightIcon;
                rightText.setTextColor(percentColor);
                break;
            case 3:
                leftText = leftIcon;
                leftText.setTextColor(Color.GRAY);
                second = String.copyValueOf(new char[]{0xf7});
                rightText = rightIcon;
                rightText.setTextColor(percentColor);
                break;
            case 4:
                leftText = leftIcon;
                leftText.setTextColor(percentColor);
                rightText = rightIcon;
                break;
            default:
                break;
        }
        leftText.setText(first);
        rightText.setText(second);
    }

    /**
     * Every string argument except attempts and code is dereferenced directly, so callers must
     * pass non-null values; code is compared with equals, and a non-numeric attempts value is
     * caught.
     */
    public void updateStatus(String signal, String highlights, final String batStatus, String percent,
                             String code, String attempts, String pinpuk, String simState)
    {
        // pinpuk is "pin" or "pin,puk": "3,0" gives pin "3" and puk "0", and "2" gives pin "2"
        // with puk defaulting to "0".
        int commaPos = pinpuk.indexOf(",");
        String pinAttemptsStr = pinpuk;
        String pukAttemptsStr;
        if (commaPos == -1) {
            pukAttemptsStr = "0";
        } else {
            pinAttemptsStr = pinpuk.substring(0, commaPos);
            pukAttemptsStr = pinpuk.substring(commaPos + 1, pinpuk.length());
        }
        // Any value other than exactly "0" becomes "1", so "3" and "00" both normalize to "1".
        if (!pinAttemptsStr.equals("0"))
            pinAttemptsStr = "1";
        if (!pukAttemptsStr.equals("0"))
            pukAttemptsStr = "1";
        // Captured before simState is replaced and before lastSimState is overwritten, so it
        // reflects the previous call.
        boolean prePukLock = lastSimState.equals("9");
        if (simState.equals("-1"))
            simState = lastSimState;
        boolean cPukLock = simState.equals("9");
        // Runs when the pin flag or the sim state changed. Entering state "9" shows pinLayout;
        // leaving it hides the layout and clears the glyph.
        if (!pinStateSlot.equals(pinAttemptsStr) || !lastSimState.equals(simState)) {
            // A flag of "0" counts as locked and paints the glyph white; "1" paints it bgColor.
            boolean bCurPukLock = !pinAttemptsStr.equals("1");
            boolean bLastPukLock = !pinStateSlot.equals("1");
            if (cPukLock != prePukLock) {
                if (cPukLock) {
                    pinLayout.setVisibility(VISIBLE);
                    if (bCurPukLock) {
                        pinText.setTextColor(Color.WHITE);
                        pinText.setText(pinIconText);
                    } else {
                        pinText.setTextColor(bgColor);
                        pinText.setText(pinIconText);
                    }
                } else {
                    pinLayout.setVisibility(GONE);
                    pinText.setText("");

                }
            } else if (bCurPukLock != bLastPukLock) { // same locked state but different pin attempts
                // Still in the same sim state, only the flag flipped, so only the glyph color is
                // repainted.
                if (bCurPukLock) {
                    pinText.setTextColor(Color.WHITE);
                    pinText.setText(pinIconText);
                } else {
                    pinText.setTextColor(bgColor);
                    pinText.setText(pinIconText);
                }
            }
            // Stored after painting so the next call compares against this reading.
            pinStateSlot = pinAttemptsStr;
        }
        // Same pattern for the puk glyph, but it never changes pinLayout visibility and uses
        // secondaryColor for the "1" flag.
        if (!pukStateSlot.equals(pukAttemptsStr) || !lastSimState.equals(simState)) {
            boolean bCurPukLock = !pukAttemptsStr.equals("1");
            boolean bLastPukLock = !pukStateSlot.equals("1");
            if (cPukLock != prePukLock) {
                if (cPukLock) {
                    if (bCurPukLock) {
                        pukText.setTextColor(Color.WHITE);
                        pukText.setText(pukIconText);
                    } else {
                        pukText.setTextColor(secondaryColor);
                        pukText.setText(pukIconText);
                    }
                } else {
                    pukText.setText("");
                }
            } else if (bCurPukLock != bLastPukLock) {
                if (bCurPukLock) {
                    pukText.setTextColor(Color.WHITE);
                    pukText.setText(pukIconText);
                } else {
                    pukText.setTextColor(secondaryColor);
                    pukText.setText(pukIconText);
                }
            }
            pukStateSlot = pukAttemptsStr;
        }
        // Updated only after both blocks have read the old value.
        lastSimState = simState;

        // "-1" means no battery reading: the battery group is hidden, and
        // MetroMainAct.batteryLevel is set to 5 here and to 7 otherwise.
        if (percent.equals("-1")) {
            if (percentLayout.getVisibility() != GONE) {
                percentLayout.setVisibility(GONE);
            }
            MetroMainAct.batteryLevel = 5;
        } else {
            MetroMainAct.batteryLevel = 7;
            if (!percentLayout.isShown())
                percentLayout.setVisibility(VISIBLE);
            if (!percentValue.equals(percent)) {
                percentValue = percent;
            }
            // "1024" starts the cycling animation; any other value stops it and derives a fixed
            // frame.
            if (batStatus.equals("1024")) {
                fastMode = true;
                startAnimation();
            } else {
                fastMode = false;
                stopRefresh(true);
                animating = false;
                try {
                    // Frame is bits 8 to 15 plus one: "512" gives 2 + 1 = 3, and "0" gives 1. A
                    // value such as "1280" gives 6, which no frame case handles.
                    animFrame = (Integer.valueOf(batStatus) >> 8 & 0xff) + 1;
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }

                updateIconForPhase();
                percentView.setText(percentValue + "%");
            }
        }
        // Runs when either the attempt count or the code changed; both caches are updated first.
        if (!attemptsLeft.equals(attempts) || !lastCode.equals(code)) {
            attemptsLeft = attempts;
            lastCode = code;
            try {
                String str = "";
                // A non-integer attempts value throws here and is caught, leaving the status text
                // unchanged.
                Integer attempt = Integer.valueOf(attemptsLeft);
                // 2, 3 and 4 map to the pin-locked, puk-locked and no-card strings; larger values
                // show empty red text.
                if (attempt.intValue() > 1) {
                    if (attempt == 2) {
                        str = getContext().getResources().getString(R.string.pinsetting_remainingofattempts_pinlocked);
                    } else if (attempt == 3) {
                        str = getContext().getResources().getString(R.string.pinsetting_remainingofattempts_puklocked);
                    } else if (attempt == 4) {
                        str = getContext().getResources().getString(R.string.pinsetting_nouim);
                    }
                    statusText.setTextColor(Color.RED);
                    statusText.setTextSize(labelSize);
                    statusText.setText(str);
                    showInsertHint(false);
                } else if (lastCode.equals(getContext().getResources().getString(R.string.w_needsmartfren4gcard))) {
                    showInsertHint(true);
                    statusText.setText("");
                } else if (attempt == 0 || attempt == 1) {
                    statusText.setTextColor(Color.WHITE);
                    showInsertHint(false);
                    // Under the excluded theme, the white status text keeps its previous content.
                    if (ThemeBase.currentType != ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
                        statusText.setText("ZETA");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only "1" highlights the carrier glyph; any other value restores textColor.
        if (!highlight.equals(highlights)) {
            highlight = highlights;
            if (highlight.equals("1"))
                carrierText.setTextColor(Color.WHITE);
            else
                carrierText.setTextColor(textColor);
        }

        // The cache is updated before parsing, so a non-numeric value or one above 7 leaves the
        // previous glyphs shown.
        if (!signalLevel.equals(signal)) {
            signalLevel = signal;
            try {
                // Negative levels clamp to 0. Levels 0 to 4 keep a gray base layer and vary the
                // middle glyph; 5 to 7 clear the base layer, and 6 and 7 paint the middle red.
                Integer signalInt = Integer.valueOf(signal);
                if (signalInt <0) {
                    signalInt = 0;
                }
                if (signalInt == 0) {
                    String left = String.copyValueOf(new char[]{0xfd});
                    barLeft.setTextColor(Color.GRAY);
                    barLeft.setText(left);
                    String middle = String.copyValueOf(new char[]{0xfe});
                    barMiddle.setTextColor(Color.WHITE);
                    barMiddle.setText(middle);
                    barRight.setText("");
                } else if (signalInt == 1) {
                    String left = String.copyValueOf(new char[]{0xfd});
                    barLeft.setTextColor(Color.GRAY);
                    barLeft.setText(left);
                    String middle = String.copyValueOf(new char[]{0xf9});
                    barMiddle.setTextColor(Color.WHITE);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0xfe});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                } else if (signalInt == 2) {
                    String left = String.copyValueOf(new char[]{0xfd});
                    barLeft.setTextColor(Color.GRAY);
                    barLeft.setText(left);
                    String middle = String.copyValueOf(new char[]{0xfa});
                    barMiddle.setTextColor(Color.WHITE);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0xfe});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                } else if (signalInt == 3) {
                    String left = String.copyValueOf(new char[]{0xfd});
                    barLeft.setTextColor(Color.GRAY);
                    barLeft.setText(left);
                    String middle = String.copyValueOf(new char[]{0xfb});
                    barMiddle.setTextColor(Color.WHITE);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0xfe});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                } else if (signalInt == 4) {
                    String left = String.copyValueOf(new char[]{0xfd});
                    barLeft.setTextColor(Color.GRAY);
                    barLeft.setText(left);
                    String middle = String.copyValueOf(new char[]{0xfc});
                    barMiddle.setTextColor(Color.WHITE);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0xfe});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                } else if (signalInt == 5) {
                    barLeft.setText("");
                    String middle = String.copyValueOf(new char[]{0xfd});
                    barMiddle.setTextColor(Color.WHITE);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0xfe});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                } else if (signalInt == 6) {
                    barLeft.setText("");
                    String middle = String.copyValueOf(new char[]{0xff});
                    barMiddle.setTextColor(Color.RED);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0xfe});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                } else if (signalInt == 7) {
                    barLeft.setText("");
                    String middle = String.copyValueOf(new char[]{0xd7});
                    barMiddle.setTextColor(Color.RED);
                    barMiddle.setText(middle);
                    String right = String.copyValueOf(new char[]{0x152});
                    barRight.setTextColor(Color.WHITE);
                    barRight.setText(right);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
