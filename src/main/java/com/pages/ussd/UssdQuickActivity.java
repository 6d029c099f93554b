/*
 * Runs a screen of nine icons, each starting a USSD exchange with the device through UssdRequests,
 * and shows the exchange as a chat-style list in a bottom popup. A click sets menuType, and a
 * helper sends a code on a background thread after a session check. startPolling then runs
 * pollResult every second on a Timer thread. pollResult parses each reply into a UssdResult and,
 * on the UI thread, switches on menuType, step, stage and selection. That switch either adds lines
 * to messages, chains the next queryOption, cancelBundle or subscribeBundle call, or stops
 * polling. A broadcast receiver closes the screen when a reply turns out to be a login page or the
 * poll keeps failing.
 */
package com.pages.ussd;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.SizeUtils;
import com.pages.log.Logger;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the clicks of every icon itself (see onClick) and keeps the whole flow state in plain
 * fields, which both the UI thread and the Timer and worker threads read and write.
 */
public class UssdQuickActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this in onCreate before bindViews, because initPopup, the adapter rows and the
     * anonymous classes all build views or look up services through it.
     */
    Activity activity;

    /**
     * Built lazily in registerLogoutReceiver and unregistered in onDestroy, so it must be non-null
     * by the time the screen is destroyed.
     */
    BroadcastReceiver logoutReceiver = null;

    BundleIconViews bundleViews = new BundleIconViews();
    PopupViews popupViews = new PopupViews();
    /**
     * Created once by initPopup; the null check there keeps a second call from building another
     * popup.
     */
    PopupWindow inputPopup = null;

    /**
     * True from startPolling until stopPolling. startPolling returns early while it is set, so at
     * most one Timer runs, and pollResult checks it before posting any UI work.
     */
    boolean timerRunning;
    Timer pollTimer = null;
    TimerTask pollTask = null;
    /**
     * Selects the flow that pollResult handles: 1 balance, 2 bundle usage, 3 MBB number, 4/5/6 the
     * three subscribe icons, 16 unsubscribe menu, 17 recharge, 18 MBB menu, as assigned in
     * onClick.
     */
    int menuType = 0;
    /**
     * The conversation of the current flow. onClick clears it, and the UI-thread branches of
     * pollResult append to it before pushing it into listAdapter with setItems.
     */
    List<UssdMessage> messages = new ArrayList<UssdMessage>();
    /**
     * Holds bundle lines found while queryOption walks through several options in a row, so they
     * are shown together once the last option has answered.
     */
    List<UssdMessage> pendingMessages = new ArrayList<UssdMessage>();
    UssdListAdapter listAdapter;
    /**
     * The option last passed to queryOption, read by pollResult to know which reply arrived.
     * pollResult also sets it to 6 or 7 after a failed lookup, so that appendThree can tell which
     * group to retry.
     */
    int step = 0;
    /**
     * Sub-phase of the subscribe flows. 0 means the balance check, 1 means the bundle checks
     * started by appendOne, and 2, 3 or 4 means the final subscribe for menuType 4, 5 or 6 as set
     * by subscribeBundle.
     */
    int stage = 0;
    /**
     * The bundle option last cancelled by cancelBundle, or -1. Because cancelBundle leaves step
     * unchanged, pollResult compares this with step to tell a cancel-status reply from a
     * bundle-info reply.
     */
    int selection = -1;
    private String[] labels = null;

    private Integer[] iconIds = {
            R.drawable.icon_ussd_check, R.drawable.icon_ussd_usage,
            R.drawable.icon_ussd_mbbnumber, R.drawable.icon_ussd_mbbmenu,
            R.drawable.icon_ussd_15, R.drawable.icon_ussd_36,
            R.drawable.icon_ussd_75, R.drawable.icon_ussd_unsubscribe,
            R.drawable.icon_ussd_recharge
    };

    /**
     * Set when the send button submits text. It is cleared by resetState, by the timeout path and
     * whenever a reply parses. For menuType 16, 17 and 18 it decides whether polling continues
     * after a reply.
     */
    boolean inputSent;

    /**
     * When true, pollResult parses a fixed reply picked from the current flow state instead of the
     * response body; markReady sets it.
     */
    boolean ready;
    /**
     * Kept so that unregisterKeyboardListener removes the same listener instance that
     * registerKeyboardListener added.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void markReady() {
        this.ready = true;
    }

    /**
     * Enables the up arrow in the action bar and builds the screen. The order matters: activity is
     * needed by bindViews, the receiver must exist before any request can broadcast a logout, and
     * loadMenu sends the cancel request on a background thread.
     */
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        // setHomeButtonEnabled exists only from API 14, which is the first level above
        // HONEYCOMB_MR2.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            bar.setHomeButtonEnabled(true);
        }
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayUseLogoEnabled(false);

        setTitle(R.string.title_ussd_advance);

        activity = this;
        bindViews();
        registerLogoutReceiver();
        loadMenu();
    }

    /**
     * The home (up) item behaves like the back key; every item still goes through the superclass
     * handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the theme's exit transition after the superclass has started finishing the activity.
     */
    public void finish() {
        super.finish();
        ThemeBase.getInstance().applyExitAnimation(this, 0);
    }

    @Override
    protected void onDestroy() {
        // Polling stops first so the Timer thread cannot post UI work to a destroyed activity. The
        // receiver registered in onCreate is then released.
        stopPolling();
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * The content view must be set before the findViewById calls. initPopup runs last and creates
     * listAdapter, which onClick uses right away for the recharge icon.
     */
    private void bindViews() {
        setContentView(R.layout.layout_ussd_subservice);
        bundleViews.checkBalance = findViewById(R.id.ivCheckBalance);
        bundleViews.checkBundleUsage = findViewById(R.id.ivCheckBundleUsage);
        bundleViews.showMbbNumber = findViewById(R.id.ivShowMyMBBNumber);
        bundleViews.mbbMenu = findViewById(R.id.ivMBBMenu);

        bundleViews.subscribe15 = findViewById(R.id.ivSubscribe15);
        bundleViews.subscribe36 = findViewById(R.id.ivSubscribe36);
        bundleViews.subscribe75 = findViewById(R.id.ivSubscribe75);
        bundleViews.unsubscribe = findViewById(R.id.ivUnsubscribe);
        bundleViews.recharge = findViewById(R.id.ivRecharge);

        setClickListeners(
                bundleViews.checkBalance, bundleViews.checkBundleUsage,
                bundleViews.showMbbNumber, bundleViews.mbbMenu,
                bundleViews.subscribe15, bundleViews.subscribe36,
                bundleViews.subscribe75, bundleViews.unsubscribe,
                bundleViews.recharge);

        initPopup();
    }

    /**
     * Every icon shares this activity as its listener, and onClick tells them apart by view id.
     */
    private void setClickListeners(View... views) {
        for (int i = 0; i < views.length; i++)
            views[i].setOnClickListener(this);
    }

    /**
     * Each click starts a fresh conversation, because messages is cleared before the flow-specific
     * call.
     */
    public void onClick(View v) {
        messages.clear();
        switch (v.getId()) {
            case R.id.ivCheckBalance:
                menuType = 1;
                queryBalance();
                break;
            case R.id.ivCheckBundleUsage:
                menuType = 2;
                queryOption(0, true, true);
                break;
            case R.id.ivMBBMenu:
                menuType = 18;
                queryMbbMenu();
                break;
            case R.id.ivRecharge:
                menuType = 17;
                // Passing null to setItems empties the list, since the recharge flow fills the
                // adapter with addItem directly.
                listAdapter.setItems((List<UssdMessage>) null);
                // Recharge sends nothing yet; it only opens the text input so the user can type
                // the 14-character value checked in recharge.
                switchPanel(1);
                break;
            case R.id.ivShowMyMBBNumber:
                menuType = 3;
                queryMbbNumber();
                break;
            case R.id.ivSubscribe15:
                menuType = 4;
                // All three subscribe icons begin with the balance check (plan 0); menuType alone
                // later tells pollResult which bundle price to compare the balance against.
                subscribeBundle(0);
                break;
            case R.id.ivSubscribe36:
                menuType = 5;
                subscribeBundle(0);
                break;
            case R.id.ivSubscribe75:
                menuType = 6;
                subscribeBundle(0);
                break;
            case R.id.ivUnsubscribe:
                menuType = 16;
                unsubscribeMenu();
                break;
        }
    }

    private void showToastRes(int res) {
        showToast(getString(res));
    }

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * toggleSoftInput flips the keyboard state rather than only showing it, and SHOW_FORCED keeps
     * it open until it is hidden explicitly.
     */
    public static void showKeyboard(Context mContext) {
        InputMethodManager imm2 = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The context must be an Activity because of the cast. Nothing happens unless a focused view
     * with a window token exists.
     */
    public static void hideKeyboard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v2 = ((Activity) mContext).getCurrentFocus();
        if (imm.isActive()) {
            if (v2 != null && v2.getWindowToken() != null)
                imm.hideSoftInputFromWindow(v2.getWindowToken(), 0);
        }
    }

    /**
     * Builds the bottom popup and its listeners once. It depends on the layout's structure:
     * vgInput holds the EditText at child 0 and the send Button at child 1, vgAppend holds the
     * three action TextViews at children 0 to 2, and the shown or hidden containers are the
     * parents of those two groups.
     */
    private void initPopup() {
        if (inputPopup != null) return;
        View window = LayoutInflater.from(activity).inflate(
                R.layout.layout_ussd_pop_input, null);

        popupViews.inputContainer = (ViewGroup) window.findViewById(R.id.vgInput)
                .getParent();

        popupViews.appendContainer = (ViewGroup) window.findViewById(R.id.vgAppend)
                .getParent();

        popupViews.bottomView = window.findViewById(R.id.vBottom);
        TextView cancelText = (TextView) window.findViewById(R.id.btnCancel);

        popupViews.inputEditText = (EditText) ((ViewGroup) window
                .findViewById(R.id.vgInput)).getChildAt(0);
        popupViews.sendButton = (Button) ((ViewGroup) window.findViewById(R.id.vgInput))
                .getChildAt(1);

        popupViews.appendOne = (TextView) ((ViewGroup) window.findViewById(R.id.vgAppend))
                .getChildAt(0);
        popupViews.appendTwo = (TextView) ((ViewGroup) window.findViewById(R.id.vgAppend))
                .getChildAt(1);
        popupViews.appendThree = (TextView) ((ViewGroup) window
                .findViewById(R.id.vgAppend)).getChildAt(2);

        popupViews.inputTitle = (TextView) window.findViewById(R.id.tvInputTitle);
        popupViews.listView = (ListView) window.findViewById(R.id.lv);

        // The width is the full screen width, the height wraps the content, and the fourth
        // argument makes the popup focusable so the EditText can receive the keyboard.
        inputPopup = new PopupWindow(window,
                activity.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        inputPopup.setContentView(window);
        inputPopup.setTouchable(true);
        inputPopup.setAnimationStyle(R.style.popwindow_anim_style_wifi_guest);
        cancelText.setTextColor(getResources().getColorStateList(
                R.drawable.pop_btn_text));

        // Any way of closing the popup ends the flow: the keyboard listener is removed, the window
        // undimmed, step, stage, selection and inputSent reset, and polling stopped.
        inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                dismissPopup();

                resetState();
                stopPolling();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputPopup.dismiss();
                // The interactive flows (unsubscribe menu, recharge, MBB menu) also call loadMenu,
                // which sends the cancel request so the open session is ended on the device.
                if (menuType == 18 || menuType == 17 || menuType == 16) {
                    loadMenu();
                }
            }
        });

        // Empty input is ignored. Replies to an open menu (16, 18) go out through sendCommand.
        // Recharge (17) goes through recharge, which rejects anything that is not exactly 14
        // characters long.
        popupViews.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String input = popupViews.inputEditText.getText().toString();
                if (TextUtils.isEmpty(input)) return;
                inputSent = true;
                if (menuType == 16 || menuType == 18) {
                    popupViews.inputEditText.setText(null);
                    sendCommand(input);
                } else if (menuType == 17) {
                    recharge(input);
                }
            }
        });

        // The confirm action of the subscribe flows, shown once the balance covers the price. It
        // adds an empty user-side line as a divider unless the last line already is one. That
        // lookup needs messages to be non-empty, which holds because pollResult adds the balance
        // line before showing this button. It then moves to stage 1 and starts the bundle checks:
        // option 1 for menuType 4, and option 0 for 5 and 6.
        popupViews.appendOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!messages.get(messages.size() - 1).text.equals("")) {
                    messages.add(new UssdMessage("", true));
                }
                stage = 1;
                switch (menuType) {
                    case 4:
                        queryOption(1, true, true);
                        break;
                    case 5:
                        queryOption(0, true, true);
                        break;
                    case 6:
                        queryOption(0, true, true);
                        break;
                }
            }
        });

        // Usage flow only. After the first group of options (0 to 3) has finished, step is still
        // 3, and this starts the second group at option 4. pollResult chains option 5 after it.
        popupViews.appendTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (menuType) {
                    case 2:
                        if (step == 3) {
                            queryOption(4, true, true);
                            return;
                        }
                        return;
                }
            }
        });

        // The retry action. For balance it repeats the query. For usage, step 6 means the first
        // group failed and it restarts at option 0, while step 7 means the second group failed and
        // it restarts at option 4.
        popupViews.appendThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (menuType) {
                    case 1:
                        queryBalance();
                        return;
                    case 2:
                        if (step == 6 || step == 7) {
                            int nextOption = (step == 7) ? 4 : 0;
                            queryOption(nextOption, true, true);
                            return;
                        }
                        return;
                }
            }
        });

        popupViews.inputEditText.addTextChangedListener(new InputWatcher());
        popupViews.inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done or Enter key only hides the keyboard and drops focus; it does not send, so the
        // user still has to press the send button.
        popupViews.inputEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView textView, int i,
                                                  KeyEvent keyEvent) {
                        switch (i) {
                            case EditorInfo.IME_NULL:
                            case EditorInfo.IME_ACTION_DONE:
                                InputMethodManager imm = (InputMethodManager) activity
                                        .getSystemService(INPUT_METHOD_SERVICE);
                                if (imm.isActive()
                                        && popupViews.inputEditText.getWindowToken() != null)
                                    imm.hideSoftInputFromWindow(
                                            popupViews.inputEditText.getWindowToken(), 2);
                                popupViews.inputEditText.clearFocus();
                                return true;
                            default:
                                return false;
                        }
                    }
                });

        // The adapter is created here, so any call to listAdapter before bindViews has run would
        // find it null.
        listAdapter = new UssdListAdapter();
        popupViews.listView.setAdapter(listAdapter);
    }

    /**
     * Shows the popup at the bottom of the window, dimmed, if it is not already showing. It then
     * sizes the bottom spacer so the content sits above the keyboard; height 0 collapses the
     * spacer. The spacer's layout params must be LinearLayout.LayoutParams for the cast.
     */
    private void updatePopupHeight(int height) {
        if (inputPopup == null) return;

        if (!inputPopup.isShowing()) {
            setWindowDim(true);
            inputPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                    0, 0);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popupViews.bottomView
                .getLayoutParams();
        layoutParams.height = height;
        popupViews.bottomView.setLayoutParams(layoutParams);
    }

    /**
     * Mode 1 shows the text input, mode 2 shows the action buttons, and mode 3 shows only the
     * list. Mode 1 does not show the popup itself: the keyboard listener shows it, through
     * updatePopupHeight, once it sees the keyboard open. Modes 2 and 3 show it at once with no
     * spacer.
     */
    private void switchPanel(int mode) {
        switch (mode) {
            case 1:
                popupViews.inputContainer.setVisibility(View.VISIBLE);
                popupViews.appendContainer.setVisibility(View.GONE);
                registerKeyboardListener();
                showKeyboard(activity);
                // Clears any earlier input before focusing the field, so a new flow starts with an
                // empty box and a disabled-looking send button.
                popupViews.inputEditText.setText(null);
                popupViews.inputEditText.requestFocus();
                break;
            case 2:
                popupViews.inputContainer.setVisibility(View.GONE);
                popupViews.appendContainer.setVisibility(View.VISIBLE);
                updatePopupHeight(0);
                break;
            case 3:
                popupViews.inputContainer.setVisibility(View.GONE);
                popupViews.appendContainer.setVisibility(View.GONE);
                updatePopupHeight(0);
                break;
        }
    }

    /**
     * The listener is removed even when the popup was never built, because switchPanel(1) can
     * register it first.
     */
    private void dismissPopup() {
        unregisterKeyboardListener();
        if (inputPopup == null) return;
        setWindowDim(false);
        hideKeyboard(activity);
        popupViews.inputEditText.clearFocus();
    }

    /**
     * Fades the whole activity window over 200 ms, from full opacity down to 0.6 while the popup
     * opens and back to 1.0 when it closes, by rewriting the window's alpha on each frame.
     */
    private void setWindowDim(boolean isShow) {
        ValueAnimator animator = isShow ? ValueAnimator.ofFloat(1.0f, 0.6f)
                : ValueAnimator.ofFloat(0.6f, 1.0f);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float alpha = (Float) animator.getAnimatedValue();
                        WindowManager.LayoutParams params = activity.getWindow()
                                .getAttributes();
                        params.alpha = alpha;
                        activity.getWindow().setAttributes(params);
                    }
                });
        animator.start();
    }

    /**
     * Measures the keyboard on each global layout as the root height minus the bottom of the
     * visible frame, and treats it as open when that exceeds a third of the root height. For
     * example, a root of 1920 px with a visible bottom at 1100 gives 820 > 640, so it counts as
     * open and the spacer becomes 820 px. It acts only on a change between open and closed.
     */
    private void registerKeyboardListener() {
        final View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as closed, so the first layout that sees the keyboard open triggers
            // updatePopupHeight and shows the popup.
            boolean keyboardOpen = false;

            public void onGlobalLayout() {
                Rect r = new Rect();
                decor.getWindowVisibleDisplayFrame(r);
                int height = decor.getRootView().getHeight();
                int keyboardHeight = height - r.bottom;
                boolean isOpen = keyboardHeight > (height / 3);
                if ((isOpen && keyboardOpen) || (!isOpen && !keyboardOpen)) return;
                keyboardOpen = isOpen;
                if (isOpen) updatePopupHeight(keyboardHeight);
                else
                    updatePopupHeight(0);
            }
        };
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16. Older levels only have the deprecated
     * removeGlobalOnLayoutListener name for the same operation.
     */
    @SuppressLint("NewApi")
    private void unregisterKeyboardListener() {
        ViewTreeObserver observer = activity.getWindow().getDecorView()
                .getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        } else {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Listens for the two broadcasts this class sends: a logout when a reply is a login page, and
     * a data failure after repeated bad polls. Both close the loading dialog and finish the
     * screen, and a logout also shows a toast. The priority only affects ordered broadcasts.
     */
    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydalia.fail.get.data");
        filter.addAction("com.sydalia.logout");
        filter.setPriority(1000);
        if (logoutReceiver == null)
            logoutReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.sydalia.logout")) {
                        LoadingDialog.dismiss();
                        showToastRes(R.string.auth_lost);
                        finish();
                    } else {
                        LoadingDialog.dismiss();
                        finish();
                    }
                }
            };
        registerReceiver(logoutReceiver, filter);
    }

    /**
     * retryCount is reset even when a timer is already running, so each new request chained from
     * pollResult gets a fresh budget. The first poll runs immediately and then once every 1000 ms
     * on the Timer thread.
     */
    private void startPolling() {
        retryCount = 0;
        if (timerRunning) return;
        timerRunning = true;
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            public void run() {
                pollResult();
            }
        };
        pollTimer.schedule(pollTask, 0L, 1000L);
    }

    /**
     * Does nothing, not even dismissing the loading dialog, when no timer is running. Otherwise it
     * cancels both the Timer and its task and clears the flag, so that a poll already in flight
     * stops posting UI work.
     */
    private void stopPolling() {
        if (!timerRunning) return;
        LoadingDialog.dismiss();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        timerRunning = false;
    }

    /**
     * Polling starts before the code is sent, and the worker thread sends the first code only when
     * checkSession reports 1. The reply is handled in pollResult under menuType 1, or under 4 to 6
     * when called from subscribeBundle(0).
     */
    private void queryBalance() {
        LoadingDialog.show(activity, "", getString(R.string.please_wait));
        startPolling();
        new Thread(new Runnable() {
            public void run() {
                int status = checkSession();
                if (status == 1) sendUssdCode(UssdCodes.getFirstCode());
            }
        }).start();
    }

    Integer resultCode;
    UssdResult recordModel;

    /**
     * Returns the flow back to its starting values; called when the popup is dismissed.
     */
    private void resetState() {
        step = 0;
        stage = 0;
        selection = -1;

        inputSent = false;
    }

    /**
     * Stores option in step before sending, so pollResult knows which answer to expect.
     * showLoading also gates the session check: the calls chained from pollResult pass false,
     * skipping both the dialog and checkSession. Options map to code indexes 0→0, 1→1, 2→2, 3→5,
     * 4→4 and 5→6.
     */
    private void queryOption(final int option, final boolean showLoading,
                             boolean poll) {
        step = option;
        if (showLoading)
            LoadingDialog.show(activity, "", getString(R.string.please_wait));
        if (poll) startPolling();
        new Thread(new Runnable() {
            public void run() {
                int status = (showLoading) ? checkSession() : 1;
                // Without a valid session no code is sent; the UI thread only closes the loading
                // dialog.
                if (status != 1) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                    return;
                }
                switch (option) {
                    case 0:
                        Logger.info("检查15GB套餐");
                        sendUssdCode(UssdCodes.getOptionCode(0));
                        break;
                    case 1:
                        Logger.info("检查36GB Bundle A套餐");
                        sendUssdCode(UssdCodes.getOptionCode(1));
                        break;
                    case 2:
                        Logger.info("检查36GB Bundle B套餐");
                        sendUssdCode(UssdCodes.getOptionCode(2));
                        break;
                    case 3:
                        Logger.info("检查75GB套餐");
                        sendUssdCode(UssdCodes.getOptionCode(5));
                        break;
                    case 4:
                        Logger.info("检查50GB套餐");
                        sendUssdCode(UssdCodes.getOptionCode(4));
                        break;
                    case 5:
                        Logger.info("检查100GB套餐");
                        sendUssdCode(UssdCodes.getOptionCode(6));
                        break;
                }
            }
        }).start();
    }

    /**
     * Asks for the device's own number; pollResult case 3 formats the first line of the reply.
     */
    private void queryMbbNumber() {
        LoadingDialog.show(activity, "", getString(R.string.please_wait));
        startPolling();
        new Thread(new Runnable() {
            public void run() {
                int status = checkSession();
                if (status == 1) sendUssdCode(UssdCodes.getCodeAt7());
            }
        }).start();
    }

    /**
     * The dialled code is added as a user-side line first, so the list shows it above the menu the
     * device returns.
     */
    private void queryMbbMenu() {
        LoadingDialog.show(activity, "", getString(R.string.please_wait));
        startPolling();
        messages.add(new UssdMessage(UssdCodes.getMbbMenuCode(), true));
        new Thread(new Runnable() {
            public void run() {
                int status = checkSession();
                if (status == 1) sendUssdCode(UssdCodes.getMbbMenuCode());
            }
        }).start();
    }

    /**
     * stage takes the plan so pollResult can route the next reply. Plan 0 is the balance check;
     * plans 2, 3 and 4 send the subscribe codes at indexes 0, 3 and 5. Those three are called from
     * inside a running poll, so they show no dialog, skip the session check and do not start
     * polling. Other plans send nothing.
     */
    private void subscribeBundle(final int plan) {
        stage = plan;
        if (plan == 0) queryBalance();
        else
            new Thread(new Runnable() {
                public void run() {
                    if (plan == 2) {
                        Logger.info("订购15GB套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(0));
                    } else if (plan == 3) {
                        Logger.info("订购36GB Bundle A套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(3));
                    } else if (plan == 4) {
                        Logger.info("订购75GB套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(5));
                    }
                }
            }).start();
    }

    /**
     * Echoes the dialled code, then sends it. The device's menu comes back in pollResult case 16,
     * which opens the input so the user can reply.
     */
    private void unsubscribeMenu() {
        LoadingDialog.show(activity, "", getString(R.string.please_wait));
        startPolling();
        messages.add(new UssdMessage(UssdCodes.getOptionCodeAlt(7), true));
        new Thread(new Runnable() {
            public void run() {
                int status = checkSession();
                if (status == 1) sendUssdCode(UssdCodes.getOptionCodeAlt(7));
            }
        }).start();
    }

    /**
     * Records option in selection before sending and leaves step unchanged. The next reply for the
     * same step is then read as a cancel status with parseBundleStatus rather than as bundle info.
     * Options 0, 1 and 2 send the cancel codes at indexes 0, 1 and 5.
     */
    private void cancelBundle(final int option, final boolean showLoading,
                              boolean poll) {
        selection = option;
        if (showLoading)
            LoadingDialog.show(activity, "", getString(R.string.please_wait));
        if (poll) startPolling();
        new Thread(new Runnable() {
            public void run() {
                if (option == 0) {
                    Logger.info("退订15GB套餐");
                    sendUssdCode(UssdCodes.getOptionCodeAlt(0));
                } else if (option == 1) {
                    Logger.info("退订36GB Bundle A套餐");
                    sendUssdCode(UssdCodes.getOptionCodeAlt(1));
                } else if (option == 2) {
                    Logger.info("退订75GB套餐");
                    sendUssdCode(UssdCodes.getOptionCodeAlt(5));
                }
            }
        }).start();
    }

    private void recharge(final String command) {
        // Input must be exactly 14 characters. InputWatcher caps the field at 14, so in practice
        // this rejects shorter input.
        if (command.length() != 14) {
            showToastRes(R.string.toast_ussd_wrong_input);
        } else {
            // The echo goes straight into the adapter, not into messages, which matches case 17 of
            // pollResult appending replies with addItem.
            listAdapter.addItem(new UssdMessage(UssdCodes.withPin(command), true));
            popupViews.listView.setSelection(listAdapter.getCount() - 1);
            popupViews.inputEditText.setText(null);
            LoadingDialog.show(activity, "", getString(R.string.please_wait));
            startPolling();
            new Thread(new Runnable() {
                public void run() {
                    Logger.info("充值");
                    sendUssdCode(UssdCodes.withPin(command));
                }
            }).start();
        }
    }

    /**
     * Sends the typed text as an answer into the open session through answerUssd, after echoing it
     * into both messages and the adapter and scrolling to it.
     */
    private void sendCommand(final String str) {
        UssdMessage message = new UssdMessage(str, true);
        messages.add(message);
        listAdapter.addItem(message);
        popupViews.listView.setSelection(listAdapter.getCount() - 1);
        LoadingDialog.show(activity, "", getString(R.string.please_wait));
        startPolling();
        new Thread(new Runnable() {
            public void run() {
                sendUssdQuiet(str);
            }
        }).start();
    }

    /**
     * Runs fetchMenu off the UI thread; its return value is not used here.
     */
    private void loadMenu() {
        new Thread(new Runnable() {
            public void run() {
                fetchMenu();
            }
        }).start();
    }

    /**
     * Poll counter shared by two limits in pollResult: 16 polls that return a 200 reply and 3
     * polls that return status 5. startPolling resets it.
     */
    int retryCount = 0;

    /**
     * Runs on the Timer thread once per tick. It asks for the pending result, turns a login page
     * into a logout broadcast, optionally swaps in a fixed reply, parses the reply, and posts the
     * flow-specific handling to the UI thread. Replies that do not parse are skipped, and the next
     * tick tries again.
     */
    private void pollResult() {
        resultCode = 0;
        int status = UssdRequests.queryUssdResult(new ResponseCallback() {
            public void onResponse(int state, String response) {
                if (state == 200) {
                    // isNotLoginPage false means the session was lost, so the logout broadcast
                    // makes the receiver close the screen.
                    if (!XmlTextUtils.isNotLoginPage(response)) {
                        resultCode = -1;
                        Intent logoutIntent = new Intent();
                        logoutIntent.setAction("com.sydalia.logout");
                        sendBroadcast(logoutIntent);
                        return;
                    }
                    String str = null;
                    // Canned replies replace the device's answer while this flag is set
                    if (ready) {
                        // The fixed reply is picked by the same menuType, stage, step, selection
                        // and inputSent values that the UI branches below use, so each branch
                        // receives text in the shape it parses.
                        if (menuType == 1) {
                            str = "<res>0,Rs.4546.70 Ab Bairoon-e-mulk say Rs 200 ka jazz load mangwain aur izafi 2 guna Bonus balance +2000 MBs data pain  Bonus ki miyad 10 din</res>";
                        } else if (menuType == 18) {
                            Logger.info("-isSend=" + inputSent);
                            if (inputSent) {
                                str = "<res>1,Contact Number 03000000001  is configured for your MBB Device 03000000002\n0:Main Menu</res>";
                            } else {
                                str = "<res>1,1:Recharge MBB No\n2:Show MBB &amp; Contact No\n3:Balance of MBB No\n4:Usage of MBB Bundles\n5:Subscribe MBB Bundles\n6:Add/Change MBB Contact No\n7:Cancel Bundle Renewal</res>";
                            }
                            Logger.info("-str=" + str);
                        } else if (menuType == 3) {
                            str = "<res>0,MSISDN:\r923000000003</res>";
                        } else if (menuType == 16) {
                            if (inputSent) {
                                str = "<res>0,Your un-subscription request is already in process.</res>";
                            } else {
                                str = "<res>1,1:15GB@Rs.999/30days (-)\n2:36GB@Rs.1500/30days (-)\n3:75GB@Rs.2500/30days (-)\n99:MORE</res>";
                            }
                        } else if (menuType == 4 || menuType == 5 || menuType == 6) {
                            Logger.info("解析数据");
                            if (menuType == 4) {
                                if (stage == 0) {
                                    str = "<res>0,Rs.4546.70 Ab Bairoon-e-mulk say Rs 200 ka jazz load mangwain aur izafi 2 guna Bonus balance +2000 MBs data pain  Bonus ki miyad 10 din</res>";
                                } else if (stage == 1) {
                                    if (step == 1) {
                                        if (selection != 1)
                                            str = "<res>0,Your have 52660 MBs left in Monthly Internet - Regular, which can be utilized till 13 May 12:52PM.</res>";
                                        else
                                            str = "<res>0,Monthly Internet - Regular has been un-subscribed</res>";
                                    } else if (step == 3) {
                                        if (selection != 2) {
                                            str = "<res>0,You are not subscribed to Monthly Internet - Heavy.</res>";
                                        } else
                                            str = "<res>0,Sorry! Your request to un-subscribe to Monthly Internet - Heavy cannot be processed at the moment. Please dial 111 for assistance.</res>";
                                    }
                                } else {
                                    str = "<res>0,You have successfully subscribed to Monthly Internet - Basic Bundle (15GB) for 30 days valid till 12 May 02:55PM. Status *117*73*2#</res>";
                                }
                            } else if (menuType == 5) {
                                if (stage == 0) {
                                    str = "<res>0,Rs.3586.21 Ab Bairoon-e-mulk say Rs 200 ka jazz load mangwain aur izafi 2 guna Bonus balance +2000 MBs data pain  Bonus ki miyad 10 din</res>";
                                } else if (stage == 1) {
                                    if (step == 0) {
                                        if (selection != 0)
                                            str = "<res>0,Your have 1 MBs left in Monthly Internet - Basic, which can be utilized till 11 May 07:50PM.</res>";
                                        else
                                            str = "<res>0,Monthly Internet - Basic has been un-subscribed.</res>";
                                    } else if (step == 3) {
                                        if (selection != 2) {
                                            str = "<res>0,You are not subscribed to Monthly Internet - Heavy.</res>";
                                        } else
                                            str = "<res>0,Sorry! Your request to un-subscribe to Monthly Internet - Heavy cannot be processed at the moment. Please dial 111 for assistance.</res>";
                                    }
                                } else {
                                    str = "<res>0,You have successfully subscribed to Monthly Internet - Regular Bundle (36GB) for 30 days valid till 12 May 02:55PM. Status *117*73*2#</res>";
                                }
                            } else if (stage == 0) {
                                str = "<res>0,Rs.934.55 Ab Bairoon-e-mulk say Rs 200 ka jazz load mangwain aur izafi 2 guna Bonus balance +2000 MBs data pain  Bonus ki miyad 10 din</res>";
                            } else if (stage == 1) {
                                if (step == 0) {
                                    if (selection != 0)
                                        str = "<res>0,Your have 1 MBs left in Monthly Internet - Basic, which can be utilized till 11 May 07:50PM.</res>";
                                    else
                                        str = "<res>0,Monthly Internet - Basic has been un-subscribed.</res>";
                                } else if (step == 1) {
                                    if (selection != 1)
                                        str = "<res>0,Your have 52660 MBs left in Monthly Internet - Regular, which can be utilized till 13 May 12:52PM.</res>";
                                    else
                                        str = "<res>0,Monthly Internet - Regular has been un-subscribed</res>";
                                }
                            } else {
                                str = "<res>0,You have successfully subscribed to Monthly Internet - Heavy Bundle (75GB) for 30 days valid till 12 May 02:55PM.</res>";
                            }
                        } else if (menuType == 2) {
                            if (step == 0) {
                                str = "<res>0,Your have 52660 MBs left in Monthly Internet - Basic, which can be utilized till 13 May 12:52PM.</res>";
                            } else if (step == 1) {
                                str = "<res>0,Your have 34697 MBs left in Monthly Internet - Regular, which can be utilized till 12 May 02:55PM.</res>";
                            } else if (step == 2) {
                                str = "<res>0,Your have 25600 MBs left in Monthly Internet - Regular, which can be utilized till 12 May 02:55PM.</res>";
                            } else if (step == 3) {
                                str = "<res>0,Your have 77645 MBs left in Monthly Internet - Heavy, which can be utilized till 8 May 11:55AM.</res>";
                            } else if (step == 4) {
                                str = "<res>0,Your have 51200 MBs left in 50G Monthly MBB  LBC Bundle, which can be utilized till 18 August 3:24PM.</res>";
                            } else if (step == 5) {
                                str = "<res>0,You are not subscribed to Monthly MBB Super LBC Bundle</res>";
                            }
                        } else if (menuType == 17) {
                            if (inputSent) {
                                str = "<res>0,Rs.76.94 have been added to your account. Your balance is Rs.4549.58</res>";
                            }
                        }
                    }

                    // With no fixed reply chosen, the real response body is parsed.
                    if (TextUtils.isEmpty(str)) str = response;
                    final UssdResult parsed = UssdResponseParser.parseResult(str);
                    // A parsed reply means the device answered the last input, so inputSent is
                    // cleared here, before the posted UI code runs.
                    if (parsed != null) {
                        Logger.debug("recordModel.note="
                                + parsed.message);
                        inputSent = false;
                    }
                    // The timeout counts 200 replies, parsed or not. With retryCount starting at
                    // 0, the 17th such poll stops polling and shows the timeout toast instead of
                    // handling the reply.
                    if (retryCount >= 16) {
                        stopPolling();
                        retryCount = 0;
                        inputSent = false;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showToastRes(R.string.toast_ussd_time_out);
                            }
                        });
                    } else {
                        retryCount++;
                        // An unparsed reply just waits for the next tick. A reply that arrives
                        // after stopPolling is dropped.
                        if (parsed == null || !timerRunning)
                            return;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs on the UI thread. recordModel keeps the reply that the
                                // switch below reads.
                                recordModel = parsed;
                                switch (menuType) {
                                    case 1: {
                                        // A balance line from the parser is shown formatted with
                                        // no actions. When the parser gives none, the raw message
                                        // is shown with only the retry action (appendThree).
                                        String hexStr = UssdResponseParser.firstLineOrSelf(recordModel.message);
                                        Logger.info("BLDecode str->" + hexStr);
                                        LoadingDialog.dismiss();
                                        if (hexStr == null) {
                                            messages.add(new UssdMessage(recordModel.message, false));
                                            // switchPanel is only called when the popup is not yet
                                            // showing. If it is, only the button row's visibility
                                            // changes, so the input container keeps its state.
                                            if (!inputPopup.isShowing())
                                                switchPanel(2);
                                            else {
                                                popupViews.appendContainer.setVisibility(View.VISIBLE);
                                            }
                                            popupViews.appendTwo.setVisibility(View.GONE);
                                            popupViews.appendThree.setVisibility(View.VISIBLE);
                                            popupViews.appendOne.setVisibility(View.GONE);
                                        } else {
                                            messages.add(new UssdMessage(getString(R.string.alert_ussd_current_balance, hexStr), false));
                                            if (!inputPopup.isShowing())
                                                switchPanel(3);
                                            else
                                                popupViews.appendContainer.setVisibility(View.GONE);
                                        }
                                        listAdapter.setItems(messages);
                                        stopPolling();
                                        break;
                                    }
                                    case 2: {
                                        // info[1] is "fail", "not" or the found value, and info[2]
                                        // is the second value placed into the formatted line.
                                        // Steps 0 to 3 form the first group and steps 4 and 5 the
                                        // second.
                                        String[] info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                        // The first group chains options 0, 1, 2, 3 without a
                                        // dialog, gathering found bundles in pendingMessages. For
                                        // example, with 0 found, 1 not, 2 found and 3 not, pending
                                        // ends with two lines, which are then flushed into
                                        // messages with the appendTwo action to look up the second
                                        // group.
                                        if (step == 0 || step == 1 || step == 2 || step == 3) {
                                            if (info[1].equals("fail")) {
                                                // step 6 marks that the first group failed, so
                                                // appendThree restarts at option 0.
                                                step = 6;
                                                LoadingDialog.dismiss();
                                                UssdMessage message = new UssdMessage(
                                                        getString(R.string.alert_ussd_error_get_result), false);
                                                messages.add(message);
                                                if (!inputPopup.isShowing()) {
                                                    popupViews.appendTwo.setVisibility(View.GONE);
                                                    popupViews.appendThree.setVisibility(View.VISIBLE);
                                                    popupViews.appendOne.setVisibility(View.GONE);
                                                    switchPanel(2);
                                                } else {
                                                    popupViews.appendTwo.setVisibility(View.GONE);
                                                    popupViews.appendThree.setVisibility(View.VISIBLE);
                                                    popupViews.appendOne.setVisibility(View.GONE);
                                                }
                                                listAdapter.setItems(messages);
                                                stopPolling();
                                            } else if (info[1].equals("not")) {
                                                // Option 0 starts a new lookup, so old pending lines
                                                // are dropped even when nothing is found.
                                                if (step == 0) {
                                                    pendingMessages.clear();
                                                    queryOption(1, false, true);
                                                } else if (step == 1 || step == 2) {
                                                    int next = (step == 1) ? 2 : 3;
                                                    queryOption(next, false, true);
                                                } else {
                                                    LoadingDialog.dismiss();
                                                    // The last option of the group found nothing. With
                                                    // no pending lines the list shows a no-bundles line
                                                    // and no actions; otherwise the pending lines are
                                                    // shown with appendTwo.
                                                    if (pendingMessages.size() < 1) {
                                                        UssdMessage message = new UssdMessage(
                                                                getString(R.string.alert_ussd_no_bundles_subscribled), false);
                                                        messages.add(message);
                                                        if (!inputPopup.isShowing())
                                                            switchPanel(3);
                                                        else
                                                            popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else {
                                                        messages.addAll(pendingMessages);
                                                        if (!inputPopup.isShowing()) {
                                                            popupViews.appendTwo.setVisibility(View.VISIBLE);
                                                            popupViews.appendThree.setVisibility(View.GONE);
                                                            popupViews.appendOne.setVisibility(View.GONE);
                                                            switchPanel(2);
                                                        } else {
                                                            popupViews.appendTwo.setVisibility(View.VISIBLE);
                                                            popupViews.appendThree.setVisibility(View.GONE);
                                                            popupViews.appendOne.setVisibility(View.GONE);
                                                        }
                                                        listAdapter.setItems(messages);
                                                    }
                                                    stopPolling();
                                                }
                                            } else if (step == 0) {
                                                pendingMessages.clear();
                                                String[] items = getResources().getStringArray(
                                                        R.array.zongliang);
                                                String str = getString(
                                                        R.string.alert_ussd_from_witch_gb,
                                                        items[0], info[1], info[2]);
                                                pendingMessages.add(new UssdMessage(str,
                                                        false));
                                                queryOption(1, false, true);
                                            } else if (step == 1 || step == 2) {
                                                String[] items = getResources().getStringArray(
                                                        R.array.zongliang);
                                                String str;
                                                // Options 1 and 2 both use the second name in the
                                                // array and are told apart by the letters A and B.
                                                if (step == 1) {
                                                    str = getString(
                                                            R.string.alert_ussd_from_witch_36gb,
                                                            items[1], "A", info[1], info[2]);
                                                    pendingMessages.add(new UssdMessage(str,
                                                            false));
                                                    queryOption(2, false, true);
                                                } else {
                                                    str = getString(
                                                            R.string.alert_ussd_from_witch_36gb,
                                                            items[1], "B", info[1], info[2]);
                                                    pendingMessages.add(new UssdMessage(str,
                                                            false));
                                                    queryOption(3, false, true);
                                                }
                                            } else {
                                                // A bundle found at option 3 ends the group: the
                                                // pending lines and this one are shown together with
                                                // appendTwo.
                                                messages.addAll(pendingMessages);
                                                String[] items = getResources().getStringArray(
                                                        R.array.zongliang);
                                                String str = getString(
                                                        R.string.alert_ussd_from_witch_gb,
                                                        items[2], info[1], info[2]);
                                                messages.add(new UssdMessage(str, false));
                                                LoadingDialog.dismiss();
                                                popupViews.appendTwo.setVisibility(View.VISIBLE);
                                                popupViews.appendThree.setVisibility(View.GONE);
                                                popupViews.appendOne.setVisibility(View.GONE);
                                                if (!inputPopup.isShowing()) {
                                                    switchPanel(2);
                                                }
                                                listAdapter.setItems(messages);
                                                stopPolling();
                                            }
                                            break;
                                        }
                                        // Only steps 4 and 5 are handled from here on; other
                                        // steps, such as 6 and 7, ignore the reply.
                                        if (step != 4 && step != 5) {
                                            return;
                                        }
                                        if (info[1].equals("fail")) {
                                            // step 7 marks that the second group failed, so
                                            // appendThree restarts at option 4.
                                            step = 7;
                                            LoadingDialog.dismiss();
                                            UssdMessage message = new UssdMessage(
                                                    getString(R.string.alert_ussd_error_get_result), false);
                                            messages.add(message);
                                            popupViews.appendTwo.setVisibility(View.GONE);
                                            popupViews.appendThree.setVisibility(View.VISIBLE);
                                            popupViews.appendOne.setVisibility(View.GONE);
                                            // This group appends its error line to the adapter
                                            // with addItem rather than calling setItems, so the
                                            // list keeps what it already showed.
                                            listAdapter.addItem(message);
                                            stopPolling();
                                        } else if (info[1].equals("not")) {
                                            // At option 4, old pending lines are dropped before
                                            // option 5 is chained. At option 5 the lookup ends,
                                            // showing either the no-other-bundles line or the
                                            // pending lines, with the action row hidden.
                                            if (step == 4) {
                                                pendingMessages.clear();
                                                queryOption(5, false, true);
                                            } else {
                                                LoadingDialog.dismiss();
                                                if (pendingMessages.size() < 1) {
                                                    UssdMessage message = new UssdMessage(
                                                            getString(R.string.alert_ussd_no_other_bundles_subscribled), false);
                                                    messages.add(message);
                                                    popupViews.appendContainer.setVisibility(View.GONE);
                                                    listAdapter.addItem(message);
                                                } else {
                                                    messages.addAll(pendingMessages);
                                                    LoadingDialog.dismiss();
                                                    popupViews.appendContainer.setVisibility(View.GONE);
                                                    listAdapter.setItems(messages);
                                                }
                                                stopPolling();
                                            }
                                        } else if (step == 4) {
                                            pendingMessages.clear();
                                            String[] items = getResources().getStringArray(
                                                    R.array.zongliang1);
                                            String str = getString(
                                                    R.string.alert_ussd_from_witch_gb,
                                                    items[0], info[1], info[2]);
                                            pendingMessages.add(new UssdMessage(str,
                                                    false));
                                            queryOption(5, false, true);
                                        } else {
                                            // Option 5 found a bundle: the pending line and this
                                            // one are shown together, and polling stops.
                                            messages.addAll(pendingMessages);
                                            String[] items = getResources().getStringArray(
                                                    R.array.zongliang1);
                                            String str = getString(
                                                    R.string.alert_ussd_from_witch_gb,
                                                    items[1], info[1], info[2]);
                                            messages.add(new UssdMessage(str, false));
                                            LoadingDialog.dismiss();
                                            popupViews.appendContainer.setVisibility(View.GONE);
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        }
                                        break;
                                    }
                                    case 3: {
                                        // The first line of the reply is placed into the
                                        // MBB-number string, and the list is shown without
                                        // actions.
                                        String firstLine = UssdResponseParser.firstLine(recordModel.message);
                                        messages.add(new UssdMessage(
                                                getString(R.string.alert_ussd_mbb_number,
                                                        firstLine), false));
                                        LoadingDialog.dismiss();
                                        if (!inputPopup.isShowing())
                                            switchPanel(3);
                                        listAdapter.setItems(messages);
                                        stopPolling();
                                        break;
                                    }
                                    // menuType 4, first bundle. Stage 0 compares the balance with
                                    // the price, stage 1 cancels any conflicting bundles at steps
                                    // 1 and 3, and stage 2 shows the subscribe result.
                                    case 4:
                                        if (stage == 0) {
                                            Logger.info("线程: 订购15GB套餐");
                                            String str = UssdResponseParser.firstLineOrSelf(recordModel.message);
                                            // When no first line can be read, the reply is ignored
                                            // and polling continues.
                                            if (str == null) return;
                                            // The prefix is removed case-insensitively. For
                                            // example, "Rs.1200.50" becomes "1200.50" and then
                                            // 1200.50. The rest must be a plain number for
                                            // Float.valueOf.
                                            str = str.toLowerCase(Locale.ENGLISH).replace("rs.", "");
                                            String[] flows = getResources().getStringArray(
                                                    R.array.zongliang);
                                            String[] prices = getResources().getStringArray(
                                                    R.array.jiage);
                                            String[] amounts = getResources().getStringArray(
                                                    R.array.fukuan);
                                            // The comparison is strict, so a balance equal to the
                                            // amount in fukuan[0] counts as not enough and shows
                                            // the fail text with no confirm button.
                                            boolean isEnough = Float.valueOf(str) > Float
                                                    .valueOf(amounts[0]);
                                            String resultStr;
                                            if (isEnough)
                                                resultStr = getString(
                                                        R.string.alert_ussd_subscribe_something,
                                                        str, flows[0], prices[0]);
                                            else
                                                resultStr = getString(
                                                        R.string.alert_ussd_subscribe_something_fail,
                                                        str);
                                            messages.add(new UssdMessage(resultStr, false));
                                            LoadingDialog.dismiss();
                                            if (!inputPopup.isShowing()) {
                                                if (isEnough) {
                                                    popupViews.appendTwo.setVisibility(View.GONE);
                                                    popupViews.appendThree.setVisibility(View.GONE);
                                                    popupViews.appendOne.setVisibility(View.VISIBLE);
                                                    switchPanel(2);
                                                } else {
                                                    switchPanel(3);
                                                }
                                            }
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        } else if (stage == 1) {
                                            Logger.info("---1");
                                            String cmdStr;
                                            String[] info;
                                            // Step 1 first reads bundle info. "not" moves to
                                            // option 3, and a found bundle is cancelled with
                                            // cancelBundle(1), which sets selection to 1. The next
                                            // step-1 reply is then read as a cancel status, and
                                            // unless it fails, option 3 follows.
                                            if (step == 1) {
                                                if (selection != 1) {
                                                    info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                                    if (info[1].equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(
                                                                recordModel.message, false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else if (info[1].equals("not")) queryOption(3, false, true);
                                                    else {
                                                        cancelBundle(1, false, true);
                                                    }
                                                } else {
                                                    cmdStr = UssdResponseParser.parseBundleStatus(recordModel.message)[1];
                                                    if (cmdStr.equals("fail")) {
                                                        stopPolling();
                                                    } else {
                                                        queryOption(3, false, true);
                                                    }
                                                }
                                            } else if (step == 3) {
                                                // Step 3 works the same way with selection 2. Once
                                                // no bundle remains or the cancel succeeds,
                                                // subscribeBundle(2) sends the subscribe code and
                                                // moves to stage 2.
                                                if (selection != 2) {
                                                    info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                                    if (info[1].equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else if (info[1].equals("not")) {
                                                        subscribeBundle(2);
                                                    } else {
                                                        cancelBundle(2, false, true);
                                                    }
                                                } else {
                                                    cmdStr = UssdResponseParser.parseBundleStatus(recordModel.message)[1];
                                                    if (cmdStr.equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(
                                                                recordModel.message, false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else {
                                                        subscribeBundle(2);
                                                    }
                                                }
                                            }
                                        } else if (stage == 2) {
                                            Logger.info("---2");
                                            messages.add(new UssdMessage(recordModel.message, false));
                                            popupViews.appendContainer.setVisibility(View.GONE);
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        }
                                        break;
                                    // menuType 5, second bundle. The balance is compared with
                                    // amounts[1]. Stage 1 checks steps 0 and 3, cancelling options
                                    // 0 and 2, and subscribeBundle(3) moves to stage 3 for the
                                    // result.
                                    case 5:
                                        if (stage == 0) {
                                            Logger.info("线程: 订购36GB套餐");
                                            Logger.info("---0");
                                            String str = UssdResponseParser.firstLineOrSelf(recordModel.message);
                                            if (str == null) return;
                                            str = str.toLowerCase(Locale.ENGLISH).replace("rs.", "");
                                            String[] flows = getResources().getStringArray(
                                                    R.array.zongliang);
                                            String[] prices = getResources().getStringArray(
                                                    R.array.jiage);
                                            String[] amounts = getResources().getStringArray(
                                                    R.array.fukuan);
                                            boolean isEnough = Float.valueOf(str) > Float
                                                    .valueOf(amounts[1]);
                                            String resultStr;
                                            if (isEnough)
                                                resultStr = getString(
                                                        R.string.alert_ussd_subscribe_something,
                                                        str, flows[1], prices[1]);
                                            else
                                                resultStr = getString(
                                                        R.string.alert_ussd_subscribe_something_fail,
                                                        str);
                                            messages.add(new UssdMessage(resultStr, false));
                                            LoadingDialog.dismiss();
                                            if (!inputPopup.isShowing()) {
                                                if (isEnough) {
                                                    popupViews.appendTwo.setVisibility(View.GONE);
                                                    popupViews.appendThree.setVisibility(View.GONE);
                                                    popupViews.appendOne.setVisibility(View.VISIBLE);
                                                    switchPanel(2);
                                                } else {
                                                    switchPanel(3);
                                                }
                                            }
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        } else if (stage == 1) {
                                            Logger.info("---1");
                                            // appendOne starts this flow at option 0. "not", or a
                                            // successful cancel, moves on to option 3.
                                            if (step == 0) {
                                                if (selection != 0) {
                                                    String[] info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                                    if (info[1].equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else if (info[1].equals("not")) {
                                                        queryOption(3, false, true);
                                                    } else {
                                                        cancelBundle(0, false, true);
                                                    }
                                                } else {
                                                    String str = UssdResponseParser.parseBundleStatus(recordModel.message)[1];
                                                    if (str.equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else {
                                                        queryOption(3, false, true);
                                                    }
                                                }
                                            } else if (step == 3) {
                                                if (selection != 2) {
                                                    String[] info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                                    if (info[1].equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else if (info[1].equals("not")) {
                                                        subscribeBundle(3);
                                                    } else {
                                                        cancelBundle(2, false, true);
                                                    }
                                                } else {
                                                    String str = UssdResponseParser.parseBundleStatus(recordModel.message)[1];
                                                    if (str.equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else {
                                                        subscribeBundle(3);
                                                    }
                                                }
                                            }
                                        } else if (stage == 3) {
                                            Logger.info("---2");
                                            messages.add(new UssdMessage(recordModel.message,
                                                    false));
                                            popupViews.appendContainer.setVisibility(View.GONE);
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        }
                                        break;
                                    // menuType 6, third bundle. The balance is compared with
                                    // amounts[2]. Stage 1 checks steps 0 and 1, cancelling options
                                    // 0 and 1, and subscribeBundle(4) moves to stage 4 for the
                                    // result.
                                    case 6:
                                        Logger.info("线程: 订购75GB套餐");
                                        if (stage == 0) {
                                            String str = UssdResponseParser.firstLineOrSelf(recordModel.message);
                                            if (str == null) return;
                                            str = str.toLowerCase(Locale.ENGLISH).replace("rs.", "");
                                            String[] flows = getResources().getStringArray(
                                                    R.array.zongliang);
                                            String[] prices = getResources().getStringArray(
                                                    R.array.jiage);
                                            String[] amounts = getResources().getStringArray(
                                                    R.array.fukuan);
                                            boolean isEnough = Float.valueOf(str) > Float
                                                    .valueOf(amounts[2]);
                                            String resultStr;
                                            if (isEnough)
                                                resultStr = getString(
                                                        R.string.alert_ussd_subscribe_something,
                                                        str, flows[2], prices[2]);
                                            else
                                                resultStr = getString(
                                                        R.string.alert_ussd_subscribe_something_fail,
                                                        str);
                                            messages.add(new UssdMessage(resultStr, false));
                                            LoadingDialog.dismiss();
                                            if (!inputPopup.isShowing()) {
                                                if (isEnough) {
                                                    popupViews.appendTwo.setVisibility(View.GONE);
                                                    popupViews.appendThree.setVisibility(View.GONE);
                                                    popupViews.appendOne.setVisibility(View.VISIBLE);
                                                    switchPanel(2);
                                                } else {
                                                    switchPanel(3);
                                                }
                                            }
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        } else if (stage == 1) {
                                            if (step == 0) {
                                                if (selection != 0) {
                                                    String[] info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                                    if (info[1].equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else if (info[1].equals("not")) {
                                                        queryOption(1, false, true);
                                                    } else {
                                                        cancelBundle(0, false, true);
                                                    }
                                                } else {
                                                    String str = UssdResponseParser.parseBundleStatus(recordModel.message)[1];
                                                    if (str.equals("fail")) {
                                                        stopPolling();
                                                        messages.add(new UssdMessage(recordModel.message,
                                                                false));
                                                        popupViews.appendContainer.setVisibility(View.GONE);
                                                        listAdapter.setItems(messages);
                                                    } else {
                                                        queryOption(1, false, true);
                                                    }
                                                }
                                            } else if (step == 1) {
                                                if (selection != 1) {
                                                    String[] info = UssdResponseParser.parseBundleInfo(recordModel.message);
                                                    // In this step a failed lookup only stops polling,
                                                    // and the list is left unchanged.
                                                    if (info[1].equals("fail")) stopPolling();
                                                    else if (info[1].equals("not")) {
                                                        subscribeBundle(4);
                                                    } else {
                                                        cancelBundle(1, false, true);
                                                    }
                                                } else {
                                                    String str = UssdResponseParser.parseBundleStatus(recordModel.message)[1];
                                                    if (str.equals("fail")) stopPolling();
                                                    else {
                                                        subscribeBundle(4);
                                                    }
                                                }
                                            }
                                        } else if (stage == 4) {
                                            messages.add(new UssdMessage(recordModel.message,
                                                    false));
                                            popupViews.appendContainer.setVisibility(View.GONE);
                                            listAdapter.setItems(messages);
                                            stopPolling();
                                        }
                                        break;
                                    // Shows the first line of each menu reply and opens the input
                                    // so the user can answer. Polling stops only when no typed
                                    // answer is pending.
                                    case 16:
                                        if (!inputSent) stopPolling();
                                        messages.add(new UssdMessage(UssdResponseParser.firstLine(recordModel.message), false));
                                        LoadingDialog.dismiss();
                                        if (!inputPopup.isShowing()) switchPanel(1);
                                        listAdapter.setItems(messages);
                                        popupViews.listView.setSelection(listAdapter.getCount() - 1);
                                        return;
                                    // The recharge reply is appended to the adapter alone,
                                    // alongside the echo that recharge added there; messages is
                                    // not used in this flow.
                                    case 17:
                                        if (!inputSent) stopPolling();
                                        listAdapter.addItem(new UssdMessage(recordModel.message,
                                                false));
                                        popupViews.listView.setSelection(listAdapter.getCount() - 1);
                                        return;
                                    // The whole MBB menu reply is shown, and the input is opened
                                    // for the next choice.
                                    case 18:
                                        if (!inputSent) stopPolling();
                                        messages.add(new UssdMessage(recordModel.message, false));
                                        LoadingDialog.dismiss();
                                        if (!inputPopup.isShowing()) switchPanel(1);
                                        listAdapter.setItems(messages);
                                        popupViews.listView.setSelection(listAdapter.getCount() - 1);
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        });
        // status is the return value of queryUssdResult. Each status 5 adds to the shared
        // retryCount, and at 3 polling stops and the data-failure broadcast closes the screen.
        if (status == 5) {
            if (retryCount >= 3) {
                stopPolling();
                retryCount = 0;
                Intent intent = new Intent();
                intent.setAction("com.sydalia.fail.get.data");
                sendBroadcast(intent);
            } else {
                retryCount++;
            }
        }
    }

    /**
     * Only starts the request. The device's answer is fetched later by pollResult, and this
     * callback only checks whether the reply is a login page and broadcasts a logout.
     */
    private void sendUssdCode(String code) {
        resultCode = 0;
        UssdRequests.sendUssd(UssdRequest.buildSendParams(code),
                new ResponseCallback() {
                    public void onResponse(int state, String response) {
                        if (state == 200
                                && !XmlTextUtils.isNotLoginPage(response)) {
                            resultCode = -1;
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.logout");
                            sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * Same as sendUssdCode but uses answerUssd, so the text goes into the open session as a reply
     * rather than being dialled as a new code.
     */
    private void sendUssdQuiet(String code) {
        resultCode = 0;
        UssdRequests.answerUssd(UssdRequest.buildSendParams(code),
                new ResponseCallback() {
                    public void onResponse(int state, String response) {
                        if (state == 200
                                && !XmlTextUtils.isNotLoginPage(response)) {
                            resultCode = -1;
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.logout");
                            sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * Returns the session status as it stands right after getSetActionPage returns. It is 1 only
     * if the callback has already seen a page for which isNotLoginPage is true.
     */
    private int checkSession() {
        resultCode = 0;
        // A one-element array lets the anonymous callback set the value that this method returns.
        final int[] sessionCode = {0};
        UssdRequests.getSetActionPage(new ResponseCallback() {
            public void onResponse(int state, String response) {
                if (state == 200) {
                    if (XmlTextUtils.isNotLoginPage(response)) {
                        sessionCode[0] = 1;
                        resultCode = 1;
                    } else {
                        // A 200 reply that is a login page broadcasts a logout, which the receiver
                        // turns into finish().
                        resultCode = 0;
                        Intent intent = new Intent();
                        intent.setAction("com.sydalia.logout");
                        sendBroadcast(intent);
                    }
                }
            }
        });
        return sessionCode[0];
    }

    /**
     * Sends the cancel request that ends any open session, broadcasts a logout on a login page,
     * and returns the request's status.
     */
    private int fetchMenu() {
        resultCode = 0;
        int rval = UssdRequests.cancelUssd(
                UssdRequest.buildCancelParams(), new ResponseCallback() {
                    public void onResponse(int state, String response) {
                        if (state == 200
                                && !XmlTextUtils.isNotLoginPage(response)) {
                            resultCode = -1;
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.logout");
                            sendBroadcast(intent);
                        }
                    }
                });
        return rval;
    }

    /**
     * View holders filled in initPopup. appendOne is the subscribe confirm, appendTwo the
     * next-usage-group action and appendThree the retry action.
     */
    class PopupViews {
        ViewGroup inputContainer;
        ViewGroup appendContainer;
        ListView listView;
        View bottomView;
        EditText inputEditText;
        TextView inputTitle;
        Button sendButton;
        TextView appendOne;
        TextView appendTwo;
        TextView appendThree;
    }

    /**
     * The nine icons wired to onClick in bindViews.
     */
    class BundleIconViews {
        View checkBalance;
        View checkBundleUsage;

        View showMbbNumber;
        View mbbMenu;
        View subscribe15;
        View subscribe36;
        View subscribe75;
        View unsubscribe;
        View recharge;
    }

    /**
     * Backs the popup list with copies of each message's text and side. Later changes to messages
     * only appear after setItems is called again, while addItem appends to the adapter alone.
     */
    class UssdListAdapter extends BaseAdapter {

        /**
         * Keyed by row position. Every position below getCount needs an entry, because getView
         * unboxes the value directly.
         */
        Map<Integer, Boolean> rightFlags = new HashMap<Integer, Boolean>();
        List<String> texts = new ArrayList<String>();

        public UssdListAdapter() {
            super();
        }

        public void setItems(List<UssdMessage> items) {
            texts.clear();
            rightFlags.clear();
            // Null or empty input leaves the list empty.
            if (items != null) for (int i = 0; i < items.size(); i++) {
                UssdMessage msg = items.get(i);
                texts.add(msg.text);
                rightFlags.put(i, msg.right);
            }
            notifyDataSetInvalidated();
        }

        public void addItem(UssdMessage msg) {
            // The key is taken before the text is added, so it equals the new row's index: with 3
            // rows the flag goes under 3 and texts grows to 4.
            rightFlags.put(getCount(), msg.right);
            texts.add(msg.text);
            notifyDataSetInvalidated();
        }

        public int getCount() {
            return texts.size();
        }

        public Object getItem(int item) {
            return texts.get(item);
        }

        public long getItemId(int id) {
            return id;
        }

        /**
         * Builds a LinearLayout with one TextView per new row and keeps the TextView as the row's
         * tag, so recycled rows skip the building step. User-side rows are orange and
         * right-aligned; reply rows are blue and left-aligned.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                LinearLayout itemLayout = new LinearLayout(activity);
                convertView = itemLayout;
                itemLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                textView = new TextView(activity);
                // The dimension is read in pixels and converted, because setTextSize without a
                // unit takes sp.
                textView.setTextSize(SizeUtils.pxToSp(activity, getResources().getDimension(R.dimen.font_size_tiny)));
                itemLayout.addView(textView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            if (textView != null) {
                textView.setTextColor(rightFlags.get(position) ?
                        getResources().getColor(R.color.orange) :
                        getResources().getColor(R.color.blue));
                textView.setGravity(
                        rightFlags.get(position) ?
                                Gravity.RIGHT :
                                Gravity.LEFT);
                textView.setText(texts.get(position));
            }
            return convertView;
        }
    }

    /**
     * Keeps the popup field at most 14 characters long and switches the send button's background
     * depending on whether there is text.
     */
    class InputWatcher implements TextWatcher {
        boolean hasText;

        InputWatcher() {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            Editable editable = popupViews.inputEditText.getText();
            int lens = editable.length();
            if (lens < 1) hasText = false;
            else {
                hasText = true;
                int selEndIndex;
                // Longer text is cut to its first 14 characters. setText re-enters this method
                // with 14 characters, which skips the cut. The cursor is clamped to the new end:
                // pasting to 16 characters with the cursor at 16 leaves 14 characters with the
                // cursor at 14.
                if (lens > 14) {
                    selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, 14);
                    popupViews.inputEditText.setText(newStr);
                    editable = popupViews.inputEditText.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) selEndIndex = editable.length();
                    Selection.setSelection(editable, selEndIndex);
                }
            }
            if (hasText) {
                popupViews.sendButton.setBackgroundResource(R.drawable.bg_btn_pop_send);
            } else
                popupViews.sendButton.setBackgroundResource(R.drawable.icon_ussd_send_disable);
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * A line of the conversation. right is true for text the user dialled or typed (the echoed
     * codes and input) and false for replies.
     */
    class UssdMessage {
        String text;
        boolean right;

        public UssdMessage(String txt, boolean isRight) {
            text = txt;
            right = isRight;
        }
    }
}
