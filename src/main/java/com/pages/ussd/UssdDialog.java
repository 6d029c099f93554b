/*
 * Runs USSD sessions in a popup that shows the exchange as a chat-like message list. openMenu
 * records menuType and starts a query, a bundle subscription or the recharge prompt. Worker
 * threads check the login page and send codes through UssdRequests, while a one-second Timer calls
 * pollUssdResponse. That poll parses each reply and updates the list on the UI thread. A
 * subscription runs in two phases: subscribeStep 0 queries the balance and closes the session,
 * then a tap on appendText1 sends the step code for the menu. menuType, subscribeStep, isSend,
 * retryCount and timerOn are shared by the UI thread, the worker threads and the timer thread.
 */
package com.pages.ussd;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.Logger;
import com.sydalia.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zallaVel.MetroMainAct;

/**
 * 处理Ussd的弹窗，请求USSD数据，解析ussd响应结果，处理单项或组合功能
 */
public class UssdDialog {

    /**
     * Hosts the popup and supplies resources, system services, runOnUiThread and the window whose
     * alpha is animated.
     */
    Activity activity;
    /**
     * Set to 0 before each request, to 1 by a successful verifyLogin and to -1 by onNotLoggedIn.
     */
    int resultCode;
    /**
     * Menu chosen by openMenu; the click handlers, showPopupWithHeight and the reply switch in
     * pollUssdResponse all branch on it.
     */
    int menuType;
    DialogViews views = new DialogViews();
    /**
     * Stays null until initViews builds it; initViews returns early once it exists, so the views
     * are inflated once per instance.
     */
    PopupWindow popup = null;
    /**
     * Created by startTimer and cancelled and cleared by stopTimer, together with timerTask.
     */
    Timer timer = null;
    TimerTask timerTask = null;
    /**
     * Set when appendText1 is tapped and only logged afterwards.
     */
    boolean submitClicked;
    /**
     * Balances parsed from the step-0 reply for menus 5/14 and 6/15, in that order.
     */
    private Float balance50,balance100Six;
    private Button newCancelButton;
    private TextView cancelButton;
    private TextView noteView;
    /**
     * Balances parsed from the step-0 reply for menus 12, 13, 10 and 4/11, in that order.
     */
    private Float balance100,balance150,balance25,balance60;
    /**
     * Holds the balance text when the parsed balance is not above the price; showSubscribeFailure
     * puts it into its message.
     */
    private String balanceText =null;
    /**
     * Zero while the balance is being queried; afterwards it holds the step code that
     * subscribeBundle sent, which the reply switch matches per menu.
     */
    int subscribeStep = 0;
    /**
     * Set to true when the parsed balance is not above the price amount. The appendText1 handler
     * then shows the failure message instead of subscribing, and showSubscribeFailure resets it to
     * false.
     */
    private boolean balanceEnough;
    /**
     * Set to true when the user sends typed input, and cleared by resetState and by any reply that
     * parses. It selects which sample reply is used and whether the reply switch stops the timer.
     */
    boolean isSend;
    MessageListAdapter messageAdapter;
    /**
     * One counter is shared by the 200-response limit of 16 and the status-5 limit of 3. An
     * increment from either path counts toward both limits. startTimer resets it.
     */
    int retryCount;
    /**
     * Guards startTimer against creating a second timer, and makes stopTimer a no-op when no timer
     * runs.
     */
    boolean timerOn;

    /**
     * Only written, being reset to -1 by resetState.
     */
    int stepIndex = -1;
    boolean useSampleReplies; //为true时使用内置的示例响应代替设备返回的内容
    /**
     * Conversation shown in the list; the reply handlers append to it or replace it, then pass it
     * to messageAdapter.setItems.
     */
    List<MessageItem> messages = new ArrayList<>();
    /**
     * Only ever cleared, by the query reply branches.
     */
    List<MessageItem> pendingMessages = new ArrayList<>();

    /**
     * Last parsed reply, assigned on the UI thread just before the menu switch reads its message.
     */
    UssdResult ussdResult;

    /**
     * Builds the popup and its listeners at once; the popup is not shown until switchView or the
     * keyboard listener calls showPopupWithHeight.
     */
    public UssdDialog(Activity activity) {
        this.activity = activity;
        this.useSampleReplies = false;
        initViews();
    }

    /**
     * Clears the conversation, records the menu, then starts the matching request. Menus 4, 5, 6
     * and 10 to 15 all call subscribeBundle(0), which is the same balance query. They differ only
     * later, in which price index and step code the reply switch and the appendText1 handler use
     * for that menuType. Menu 8 sends nothing here: it only shows the card-number prompt and waits
     * for input. Unknown types do nothing beyond clearing messages.
     */
    public void openMenu(int type) {
        messages.clear();
        menuType = type;
        switch (type) {
            case 6: {
                subscribeBundle(0);
                break;
            }
            case 3: {
                queryContactNumber();
                break;
            }
            case 2: {
                queryBundleUsage();
                break;
            }
            case 1: {
                sendBalanceQuery();
                break;
            }
            case 4: {
                subscribeBundle(0);
                break;
            }
            case 5: {
                subscribeBundle(0);                                  //订购50套餐

                break;
            }
            case 7: {
                cancelRenewal();                                                //取消所有套餐
                break;
            }
            case 8: {
                // Clears the adapter as well as messages, because recharge adds its items straight
                // to the adapter.
                messageAdapter.clearItems();
                messages.clear();
                messageAdapter.addItem(new MessageItem("Enter 14 digit Scratch card number",false));
                // Input mode toggles the keyboard; the popup appears once the keyboard listener
                // sees the keyboard open.
                switchView(1);
                noteView.setText("Recharge");
                break;
            }
            case 9: {
                queryChangeContact();
                break;
            }
            case 10: {
                subscribeBundle(0);
                break;
            }
            case 11: {
                subscribeBundle(0);
                break;
            }
            case 12: {

                subscribeBundle(0);                                                         //订购100套餐

                break;
            }
            case 13: {

                subscribeBundle(0);
                break;
            }
            case 14: {
                subscribeBundle(0);
                break;
            }
            case 15: {
                subscribeBundle(0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Inflates the popup layout, locates the views, builds a PopupWindow as wide as the screen and
     * wires every listener. The early return keeps a second call from replacing the popup or
     * stacking listeners.
     */
    private void initViews() {
        if (popup != null)
            return;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_ussd_pop_input, null);
        // The input and append groups are the parents of vgInput and vgAppend, so hiding a parent
        // also hides its title and spacing.
        views.inputLayout = (ViewGroup) view.findViewById(R.id.vgInput).getParent();
        views.appendLayout = (ViewGroup) view.findViewById(R.id.vgAppend).getParent();
        views.bottomView = view.findViewById(R.id.vBottom);
        cancelButton = (TextView) view.findViewById(R.id.btnCancel);
        newCancelButton = (Button)view.findViewById(R.id.new_cancel);

        noteView = (TextView)view.findViewById(R.id.note);
        // Children are taken by index, so the layout must keep the EditText first and the send
        // Button second in vgInput, and the three TextViews in order in vgAppend.
        views.inputEdit = (EditText) ((ViewGroup) view.findViewById(R.id.vgInput)).getChildAt(0);
        views.sendButton = (Button) ((ViewGroup) view.findViewById(R.id.vgInput)).getChildAt(1);
        views.appendText1 = (TextView) ((ViewGroup) view.findViewById(R.id.vgAppend)).getChildAt(0);
        views.appendText2 = (TextView) ((ViewGroup) view.findViewById(R.id.vgAppend)).getChildAt(1);
        views.appendText3 = (TextView) ((ViewGroup) view.findViewById(R.id.vgAppend)).getChildAt(2);
        views.inputTitle = (TextView) view.findViewById(R.id.tvInputTitle);
        views.listView = (ListView) view.findViewById(R.id.lv);

        Logger.info("屏幕宽度 ："+activity.getResources().getDisplayMetrics().widthPixels);
        // The focusable flag lets the popup's EditText take keyboard input while it is shown.
        popup = new PopupWindow(view, activity.getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setContentView(view);
        popup.setTouchable(true);
        popup.setAnimationStyle(R.style.popwindow_anim_style_wifi_guest);
        ColorStateList colorStateList = activity.getResources().getColorStateList(R.drawable.pop_btn_text);
        cancelButton.setTextColor(colorStateList);
        // Any dismissal, from a button or otherwise, removes the keyboard listener, restores the
        // window alpha, resets the step state and stops polling. A later openMenu therefore starts
        // from step 0 with no timer running.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                resetState();
                stopTimer();
            }
        });

        // The popup closes first. For the query, recharge and cancel-renewal menus, a cancel
        // request then ends the open USSD session on a worker thread. Subscription menus are left
        // out because their step-0 handling already sends the cancel.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (menuType == 9 || menuType == 8 || menuType == 7 || menuType == 2 || menuType==1 || menuType == 3) {
                    sendCancelCommand();
                }
            }
        });

        // Has the same behaviour but a smaller set of menus, without 1 and 3. showPopupWithHeight
        // keeps this button INVISIBLE in both of its layouts.
        newCancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (menuType == 9 || menuType == 8 || menuType == 7 || menuType == 2) {
                    sendCancelCommand();
                }
            }
        });
        // Empty input is ignored. Otherwise isSend marks that the next reply answers user input,
        // which the sample replies and the timer-stop checks depend on.
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = views.inputEdit.getText().toString();
                if (TextUtils.isEmpty(input))
                    return;
                isSend=true;
                // These menus continue the open session through answerUssd, and the field is
                // cleared here. Recharge clears the field itself, and only when the card number
                // has the right length.
                if (menuType == 7 || menuType == 9 || menuType == 2 || menuType==1 ||menuType == 3) {
                    views.inputEdit.setText(null);
                    sendUserInput(input);
                } else if (menuType == 8) {
                    recharge(input);
                }
            }
        });

        // Confirms the subscription offered by the step-0 note. It reads the last message, so
        // messages must not be empty; the balance note added at step 0 ensures this. An empty
        // outgoing placeholder is added unless the last message is already empty, so repeated taps
        // do not stack blanks.
        views.appendText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!messages.get(messages.size()-1).text.equals("")) {
                    messages.add(new MessageItem("", true));
                }
                submitClicked = true;
                // Each menu sends the step number its branch in pollUssdResponse waits for: 12
                // sends 7, 4 and 11 send 3, 6 and 15 send 6, 13 sends 4, 5 and 14 send 5.
                // subscribeBundle turns that step into the option code. Menu 10 sends 2.
                switch (menuType) {
                    case 10: {
                        // A true flag means the balance was not above the price, so the failure
                        // note is shown instead. For example, a balance of 900 against a price
                        // that parses to 999 gives 900 > 999 false, the flag becomes true, and
                        // tapping shows the failure with "900".
                        if (balanceEnough) {
                            showSubscribeFailure(balance25 + "", balanceText);
                        } else
                            sendSubscribeStep(2, true, true);
                        break;
                    }
                    case 12: {
                        if (balanceEnough) {
                            showSubscribeFailure( balance100 + "", balanceText);
                        } else
                            sendSubscribeStep(7, true, true);
                        break;
                    }
                    case 4:
                    case 11: {
                        if (balanceEnough) {
                            showSubscribeFailure( balance60 + "", balanceText);
                        } else
                            sendSubscribeStep(3, true, true);
                        break;
                    }
                    case 6:
                    case 15: {
                        if (balanceEnough) {
                            showSubscribeFailure(balance100Six + "", balanceText);
                        } else
                            sendSubscribeStep(6, true, true);
                        break;
                    }
                    case 13: {
                        if (balanceEnough) {
                            showSubscribeFailure(balance150 + "", balanceText);
                        } else
                            sendSubscribeStep(4, true, true);
                        break;
                    }
                    case 14:
                    case 5: {
                        if (balanceEnough) {
                            showSubscribeFailure(balance50 + "", balanceText);
                        } else
                            sendSubscribeStep(5, true, true);
                        break;
                    }
                }
            }
        });
        // The switch has no cases, so tapping this view does nothing.
        views.appendText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (menuType) {
                }
            }
        });
        // For menu 2 this re-runs the balance query through subscribeBundle(0), which also resets
        // subscribeStep to 0. For menu 1 it re-sends the balance query directly.
        views.appendText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (menuType) {
                    case 2:
                        subscribeBundle(0);
                        break;
                    case 1:
                        sendBalanceQuery();
                        break;
                }
            }
        });
        views.inputEdit.addTextChangedListener(new SendInputWatcher(views));
        // The Done action hides the keyboard and clears focus, and returns true to consume the
        // event. IME_NULL is also accepted, which covers an Enter key with no IME action.
        views.inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        views.inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm2.isActive() && views.inputEdit.getWindowToken() != null) {
                        imm2.hideSoftInputFromWindow(views.inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    views.inputEdit.clearFocus();
                    return true;
                }
                return false;
            }
        });
        messageAdapter = new MessageListAdapter(activity);
        views.listView.setAdapter(messageAdapter);
        // Returning true consumes the event, so the popup's default handling never sees it. This
        // applies to an ACTION_DOWN outside the bounds in MetroMainAct.windowWidth and
        // windowHeight, and to any ACTION_OUTSIDE. Other touches reach the content normally.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= MetroMainAct.windowWidth || y < 0 || y >= MetroMainAct.windowHeight))
                    return true;
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
                    return true;
                return false;
            }
        });
    }
    /**
     * Replaces the conversation with a single failure note built from the second argument, and
     * switches to the view with no input and no buttons. It then stops polling and closes the USSD
     * session in the background. Clearing balanceEnough means the next attempt must pass a new
     * balance query before failing again.
     */
    public void showSubscribeFailure(String yue,String amount){
        Logger.debug("进入订购之后余额不足的里面");
        messages.clear();
        String note = activity.getString(R.string.alert_ussd_subscribe_something_fail, amount);
        messages.add(new MessageItem(note, false));
        switchView(3);
        LoadingDialog.dismiss();
        messageAdapter.setItems(messages);
        stopTimer();
        sendCancelCommand();
        balanceEnough = false;
    }
    /**
     * On the first show it dims the activity window and picks the placement. Subscription menus
     * are centred at 80% of the screen width, for example 1080 px giving 864 px. All other menus
     * sit at the bottom at full width. On every call, including calls while already showing, the
     * bottom spacer is resized to the given height.
     */
    private void showPopupWithHeight(int bottom) {
        if (popup == null)
            return;
        if (!popup.isShowing()) {
            fadeWindow(true);

            if(menuType == 10|| menuType ==4 || menuType == 13 || menuType == 5 ||  menuType ==6 || menuType ==11 || menuType ==14||menuType ==15||menuType ==12){
                cancelButton.setVisibility(View.VISIBLE);
                newCancelButton.setVisibility(View.INVISIBLE);
                popup.setWidth((int)(activity.getResources().getDisplayMetrics().widthPixels *0.8));
                popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
            }else {
                cancelButton.setVisibility(View.VISIBLE);
                newCancelButton.setVisibility(View.INVISIBLE);
                popup.setWidth(activity.getResources().getDisplayMetrics().widthPixels);
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
        // The spacer height is the keyboard height reported by the layout listener, which lifts
        // the content above the keyboard. A height of 0 collapses the spacer again.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) views.bottomView.getLayoutParams();
        params.height = bottom;
        views.bottomView.setLayoutParams(params);
    }

    /**
     * Type 1 shows the input row and opens the keyboard; the popup itself appears through the
     * keyboard listener rather than here. Types 2 and 3 show the popup directly with a zero
     * spacer. Type 2 shows the append buttons and type 3 shows neither row. Any other value
     * changes nothing.
     */
    private void switchView(int type) {
        switch (type) {
            case 1: {
                Logger.info("执行到这里");
                views.inputLayout.setVisibility(View.VISIBLE);
                views.appendLayout.setVisibility(View.GONE);
                // The listener must be registered before the keyboard is toggled, or the opening
                // layout pass that shows the popup would be missed.
                addKeyboardListener();
                toggleKeyboard(activity);
                views.inputEdit.setText(null);
                views.inputEdit.requestFocus();
                views.inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            break;
            case 2: {
                views.inputLayout.setVisibility(View.GONE);
                views.appendLayout.setVisibility(View.VISIBLE);
                showPopupWithHeight(0);
            }
            break;
            case 3: {
                views.inputLayout.setVisibility(View.GONE);
                views.appendLayout.setVisibility(View.GONE);
                showPopupWithHeight(0);
            }
            break;
        }
    }

    /**
     * The keyboard listener is removed before the null check so it never outlives the popup; the
     * rest only applies to a built popup.
     */
    private void onPopupDismissed() {
        removeKeyboardListener();
        if (popup == null)
            return;
        fadeWindow(false);
        hideKeyboard(activity);
        views.inputEdit.clearFocus();
    }

    /**
     * Animates the activity window alpha linearly over 200 ms, from 1 to 0.6 when showing and from
     * 0.6 back to 1 when hiding. Each frame writes the current value into the window attributes.
     */
    private void fadeWindow(boolean isShow) {
        float start = isShow ? 1 : 0.6f;
        float end = isShow ? 0.6f : 1;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = alpha;
                activity.getWindow().setAttributes(params);
            }
        });
        animator.start();
    }

    /**
     * Returns the flow to its starting point: step 0, no pending user input and stepIndex at -1.
     */
    private void resetState() {
        subscribeStep = 0;
        stepIndex = -1;
        isSend = false;
    }

    /**
     * retryCount is reset on every call, even while a timer already runs, so sending a new step
     * restarts the timeout count without creating a second timer.
     */
    private void startTimer() {
        retryCount = 0;
        Logger.verbose("打印测试isTimerOn == "+timerOn);
        if (timerOn) return;
        timerOn = true;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                pollUssdResponse();
            }
        };
        // The first poll runs at once, then one runs every second. Each poll runs on the Timer's
        // thread, so UI work in pollUssdResponse is posted with runOnUiThread.
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * Dismisses the loading dialog as well as cancelling the timer. Because of the timerOn guard,
     * that dialog is only dismissed here while polling was active. It is called from the UI thread
     * and also from the timer thread, in the timeout and status-5 paths.
     */
    private void stopTimer() {
        if (!timerOn) return;
        LoadingDialog.dismiss();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerOn = false;
    }

    /**
     * Shows the loading dialog and starts polling before the code is sent, so the first reply is
     * picked up on the next tick. The sent code is added as an outgoing message. If the login
     * check does not return 1 nothing is sent, and the timer keeps polling until one of its limits
     * is reached.
     */
    private void sendBalanceQuery() {
        LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        startTimer();
        messages.add(new MessageItem(UssdCodes.getFirstCode(), true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (verifyLogin() != 1)
                    return;

                sendUssdCode(UssdCodes.getFirstCode());
            }
        }).start();
    }

    /**
     * The verify flag controls both the loading dialog and the login check, and startPolling
     * controls the timer. The appendText1 handler passes true for both. If the check fails, only
     * the loading dialog is closed, on the UI thread.
     */
    private void sendSubscribeStep(final int code, final boolean verify, final boolean startPolling) {
        if (verify)
            LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        if (startPolling)
            startTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (verify && verifyLogin() != 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                    return;
                }
                Logger.info("是否点击了按钮 ："+submitClicked);
                // Runs on this worker thread; subscribeBundle then starts its own thread to send
                // the code.
                subscribeBundle(code);
            }
        }).start();
    }

    /**
     * Uses the same steps as sendBalanceQuery with the code from UssdCodes.getCodeAt7.
     */
    private void queryContactNumber() {
        LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        startTimer();
        messages.add(new MessageItem(UssdCodes.getCodeAt7(), true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (verifyLogin() != 1)
                    return;
                sendUssdCode(UssdCodes.getCodeAt7());
            }
        }).start();
    }

    /**
     * Uses the same steps as sendBalanceQuery with the code from UssdCodes.getCodeAt8.
     */
    private void queryChangeContact() {
        LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        startTimer();
        messages.add(new MessageItem(UssdCodes.getCodeAt8(), true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (verifyLogin() != 1)
                    return;
                sendUssdCode(UssdCodes.getCodeAt8());
            }
        }).start();
    }

    /**
     * Uses the same steps as sendBalanceQuery with the code from UssdCodes.getCodeAt17.
     */
    private void queryBundleUsage() {
        LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        startTimer();
        messages.add(new MessageItem(UssdCodes.getCodeAt17(), true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (verifyLogin() != 1)
                    return;
                sendUssdCode(UssdCodes.getCodeAt17());
            }
        }).start();
    }
    /**
     * Step 0 runs the balance query on the calling thread. Steps 2 to 7 send
     * UssdCodes.getOptionCodeAlt2 on a new thread with these arguments: 2 gives 10, 3 gives 11, 4
     * gives 12, 5 gives 13, 6 gives 15 and 7 gives 6. Any other code is recorded but sends
     * nothing. No login check is made here; callers such as sendSubscribeStep do it first.
     */
    private void subscribeBundle(final int code) {
        // Recorded before anything is sent, so the reply switch in pollUssdResponse already
        // matches the new step when the first reply arrives.
        subscribeStep = code;
        if (code == 0) {
            sendBalanceQuery();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (code == 2) {
                        Logger.debug("开始去订购25GB的套餐 ：");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(10));
                    } else if (code == 3) {
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(11));//一键订购60GB
                    } else if (code ==4){
                        Logger.debug("订购150GB套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(12));//确认订购150Gb
                    }else if(code == 5){
                        Logger.debug("订购50GB 3Month套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(13));
                    }else if (code ==6){
                        Logger.debug("订购100GB 6Month套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(15));
                    }else if (code ==7){
                        Logger.debug("订购100GB套餐");
                        sendUssdCode(UssdCodes.getOptionCodeAlt2(6));//确认订购100GB
                    }
                }
            }).start();

        }
    }

    /**
     * Follows the sendBalanceQuery pattern, but the code comes from UssdCodes.getOptionCodeAlt(7).
     */
    private void cancelRenewal() {
        LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        startTimer();
        Log.v("fwfw","打印 ："+UssdCodes.getOptionCodeAlt(7));
        messages.add(new MessageItem(UssdCodes.getOptionCodeAlt(7), true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (verifyLogin() != 1)
                    return;

                sendUssdCode(UssdCodes.getOptionCodeAlt(7));


            }
        }).start();
    }

    /**
     * A card number must be exactly 14 characters. Any other length only shows a toast and leaves
     * the field as typed. A valid number is added straight to the adapter, the field is cleared
     * and polling starts. The code from UssdCodes.withPin is sent without a login check.
     */
    private void recharge(final String input) {
        if (input.length() != 14) {
            showToast(R.string.toast_ussd_wrong_input);
        } else {
            messageAdapter.addItem(new MessageItem(UssdCodes.withPin(input), true));
            views.listView.setSelection(messageAdapter.getCount() - 1);
            views.inputEdit.setText(null);
            LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
            startTimer();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Logger.debug("充值");
                    sendUssdCode(UssdCodes.withPin(input));
                }
            }).start();
        }
    }

    /**
     * The input is added to both messages and the adapter, so the list shows it at once. It goes
     * out through answerUssd, which replies within the session the earlier code opened.
     */
    private void sendUserInput(final String input) {
        MessageItem item = new MessageItem(input, true);
        messages.add(item);
        messageAdapter.addItem(item);
        views.listView.setSelection(messageAdapter.getCount() - 1);
        LoadingDialog.show(activity, "", getStringById(R.string.please_wait));
        startTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendUssdRequest(input);
            }
        }).start();
    }

    /**
     * Runs the cancel request on its own thread because callers are on the UI thread or inside the
     * UI runnable of the poll.
     */
    private void sendCancelCommand() {
        Logger.info("发送取消按钮 ："+"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCancelRequest();
            }
        }).start();
    }

    /**
     * Runs on the timer thread once per second. A 200 reply that shows the login page, as judged
     * by XmlTextUtils.isNotLoginPage returning false, triggers the not-logged-in toast and ends
     * that poll. Otherwise the reply is parsed. After 16 counted 200 responses the timer stops
     * with a timeout toast, which at one poll per second is about 16 seconds. A parsed reply is
     * handed to the UI thread and handled according to menuType and subscribeStep.
     */
    private void pollUssdResponse() {

        resultCode = 0;
        int status = UssdRequests.queryUssdResult(new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (statusCode == 200) {
                    if (!XmlTextUtils.isNotLoginPage(content)) {
                        onNotLoggedIn();
                        return;
                    }

                    String test = "";
                    // When useSampleReplies is true, a built-in sample reply chosen by menuType,
                    // isSend and subscribeStep replaces the device content. The constructor sets it
                    // to false, so device replies are used unless that changes.
                    if (useSampleReplies) {
                        if (menuType == 1) {

                            if(isSend)
                                test="<res>1,Balance available in your MBB Device 03000000001 is Rs.125.74\n0:Main Menu</res>";
                            else
                                test="<res>1,Balance available in your MBB Device 03000000001 is Rs.125.74\n0:Main Menu</res>";
                        }else if(menuType == 9) {
                            Logger.debug("-isSend="+isSend);
                            if(isSend)
                            test = "<res>1,Contact Number 03000000002  is configured for your MBB Device" +
                                    " 03000000001\n" +
                                    "0:Main Menu</res>";
                            else
                            test = "<res>1,1:Recharge MBB No\n" +
                                    "2:Show MBB &amp; Contact No\n" +
                                    "3:Balance of MBB No\n" +
                                    "4:Usage of MBB Bundles\n" +
                                    "5:Subscribe MBB Bundles\n" +
                                    "6:Add/Change MBB Contact No\n" +
                                    "7:Cancel Bundle Renewal</res>";
                            Logger.debug("-str="+test);
                        }else if(menuType == 3){
                            if(isSend){
                                test = "<res>1,Contact Number 03000000003  is configured for your MBB Device" +
                                        " 03000000004\r\n" +
                                        "0:Main Menu</res>";
                            }else{
                                test = "<res>1,Contact Number 03000000003  is configured for your MBB Device" +
                                        " 03000000004\r\n" +
                                        "0:Main Menu</res>";
                            }
                        }else if(menuType ==7 ){
                            if(isSend){
                                test = "<res>0,Your un-subscription request is already in process.</res>";
                            }else{
                                test = "<res>1,1:15GB@Rs.999/30days (-)\n" +
                                        "2:36GB@Rs.1500/30days (-)\n" +
                                        "3:75GB@Rs.2500/30days (-)\n" +
                                        "99:MORE</res>";
                            }
                        }else if(menuType ==10|| menuType ==4 || menuType == 13 || menuType == 5 ||  menuType ==6){
                            Logger.debug("解析数据");
                            if(menuType ==10||menuType ==5 ||menuType ==6){
                               if(subscribeStep == 0){
                                   test = "<res>1,Balance available in your MBB Device 03000000001 is Rs.900\n" +
                                           "0:Main Menu</res>";
                               }else if(subscribeStep ==1){
                               }else{
                                   test = "<res>0,You have successfully subscribed to Monthly Internet - Basic Bundle (15GB) for 30 days valid till 12 May 02:55PM. Status *117*73*2#</res>";
                               }
                           }
                            else if(menuType == 4){
                               if(subscribeStep ==0){
                                   test = "<res>1,Balance available in your MBB Device 03000000001 is Rs.1501\n" +
                                           "0:Main Menu</res>";
                               }else if (subscribeStep ==1){
                               }else{
                                   test = "<res>0,You have successfully subscribed to Monthly Internet - Regular Bundle (70GB) for 30 days valid till 12 May 02:55PM. Status *117*73*2#</res>";
                               }
                            }else{
                               if(subscribeStep ==0){
                                   test = "<res>1,Balance available in your MBB Device 03000000001 is Rs.2250\n" +
                                           "0:Main Menu</res>";
                               }else if (subscribeStep ==1){
                               }else{
                                   test = "<res>0,You have successfully subscribed to Monthly Internet - Heavy Bundle (150GB) for 30 days valid till 12 May 02:55PM.</res>";
                               }
                            }
                        } else if(menuType == 2){

                            Logger.debug("-isSend="+isSend);
                            if(isSend)
                                test = "<res>1,Contact Number 03000000002  is configured for your MBB Device 03000000001\n" +
                                        "0:Main Menu</res>";
                            else
                                test = "<res>1,Heavy-75GB (-): Remaining 230400MB till 11.06.2018 00:00:00\n" +
                                        "Regular-36GB (-): Remaining 137244MB till 25.06.2018 00:00:00\n" +
                                        "Basic-15GB (Active): Remaining 64338.9MB till\n" +
                                        "99:MORE</res>";
                            Logger.debug("-str="+test);
                        } else if (menuType ==8){
                            if(isSend)
                                test = "<res>0,Rs.76.94 have been added to your account. Your balance is Rs.4549.58</res>";
                        }
                    }

                    // An empty sample string means the device content is used. It is always used
                    // when sample replies are off.
                    String str = TextUtils.isEmpty(test) ? content : test;
                    final UssdResult parsed = UssdResponseParser.parseResult(str);
                    if (parsed != null){
                        Logger.info("recordModel.note="+parsed.message);
                        // Clearing isSend before the UI runnable is posted means the later !isSend
                        // checks stop the timer, unless the user sends new input in between.
                        isSend = false;
                    }

                    // The count includes every 200 response, parsed or not. With retryCount reset
                    // to 0 by startTimer, the 17th such callback finds 16 and ends polling.
                    if (retryCount >= 16) {

                        stopTimer();
                        retryCount = 0;
                        isSend = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.toast_ussd_time_out);
                            }
                        });
                        return;
                    } else {

                        retryCount++;
                        // Replies that arrive after polling was stopped, and replies that do not
                        // parse, are dropped after being counted.
                        if (parsed == null || !timerOn) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // ussdResult is written here on the UI thread, so the menu cases
                                // below always read the reply posted with this runnable.
                                ussdResult = parsed;
                                switch (menuType) {
                                    case 2:{
                                        noteView.setText("Check Bundle Usage");
                                        if(!isSend){
                                            stopTimer();
                                        }
                                        if (pendingMessages != null) {
                                            pendingMessages.clear();
                                        }
                                        messages.add(new MessageItem(ussdResult.message, false));
                                        LoadingDialog.dismiss();
                                        // When the popup is not yet shown, input mode opens the
                                        // keyboard and the keyboard listener then shows the popup;
                                        // an already-shown popup keeps its current mode.
                                        if (!popup.isShowing())
                                            switchView(1);
                                        messageAdapter.setItems(messages);
                                        views.listView.setSelection(messageAdapter.getCount() - 1);
                                        break;}

                                    case 1:{
                                        noteView.setText("Current Balance");
                                        if(!isSend){
                                            stopTimer();
                                        }
                                        if (pendingMessages != null) {
                                            pendingMessages.clear();
                                        }
                                        messages.add(new MessageItem(ussdResult.message, false));
                                        LoadingDialog.dismiss();
                                        if (!popup.isShowing())
                                            switchView(1);
                                        messageAdapter.setItems(messages);
                                        views.listView.setSelection(messageAdapter.getCount() - 1);
                                        break;}
                                    case 7: {
                                        if(!isSend){
                                            stopTimer();
                                        }
                                        Log.v("fwfw","点击的是退订所有的");
                                        // The cancel-renewal reply replaces the whole conversation
                                        // instead of being appended.
                                        messageAdapter.clearItems();
                                        messages.clear();
                                        messages.add(new MessageItem(ussdResult.message, false));
                                        LoadingDialog.dismiss();
                                        if (!popup.isShowing())
                                            switchView(1);
                                        messageAdapter.setItems(messages);
                                        views.listView.setSelection(messageAdapter.getCount() - 1);

                                        break;
                                    }
                                    case 3:{
                                        noteView.setText("My MBB Number");
                                        if(!isSend){
                                            stopTimer();
                                        }
                                        if (pendingMessages != null) {
                                            pendingMessages.clear();
                                        }
                                        messages.add(new MessageItem(ussdResult.message, false));
                                        LoadingDialog.dismiss();
                                        if (!popup.isShowing())
                                            switchView(1);
                                        messageAdapter.setItems(messages);
                                        views.listView.setSelection(messageAdapter.getCount() - 1);

                                        break;}
                                    case 9: {
                                        noteView.setText("Add/Change MBB Contact No");
                                        if(!isSend){
                                            stopTimer();
                                        }
                                        if (pendingMessages != null) {
                                            pendingMessages.clear();
                                        }

                                        messages.add(new MessageItem(ussdResult.message, false));
                                        LoadingDialog.dismiss();
                                        if (!popup.isShowing())
                                            switchView(1);
                                        messageAdapter.setItems(messages);
                                        views.listView.setSelection(messageAdapter.getCount() - 1);
                                        break;
                                    }


                                    case 5:
                                    case 14:{
                                        noteView.setText("Subscribe Bundles");
                                        Logger.debug("线程: 订购50GB套餐");
                                        Logger.debug("线程: 订购50GB套餐recordSubscribeStep  "+subscribeStep);
                                        // Step 0 is the balance reply. The balance is the text
                                        // after the last space of the first line, minus its first
                                        // four characters. For example, "... is Rs.125.74" gives "
                                        // Rs.125.74" and then "125.74". Without a space, the first
                                        // four characters of the whole line are dropped. The piece
                                        // must have at least four characters or substring throws.
                                        // This menu compares the balance with the price at
                                        // UssdCodes.amounts index 4.
                                        if (subscribeStep == 0) {
                                            String result = UssdResponseParser.firstLineOrSelf(ussdResult.message);
                                            // Returning from the runnable leaves the timer
                                            // running, so polling continues until a usable reply
                                            // or the 16-response limit.
                                            if (result == null) return;
                                            int last = result.lastIndexOf(" ");
                                            String yue = result.substring(last == -1 ? 0 : last);
                                            String yushu = yue.substring(4);
                                            // An unparsable balance becomes 0, so any positive
                                            // price makes balanceEnough true and the later tap
                                            // shows the failure note.
                                            balance50 = parseFloat(yushu);

                                            Float min = parseFloat(UssdCodes.amounts[4]);
                                            if (balance50 > min){
                                                balanceEnough = false;
                                            }else{
                                                balanceText = yushu;
                                                balanceEnough = true;
                                            }
                                            String note = activity.getString(R.string.current_balance, yushu) + activity.getString(R.string.subscribe_3month_50GB)+activity.getString(R.string.other_subscribe);
                                            messages.add(new MessageItem(note, false));
                                            views.appendText2.setVisibility(View.GONE);
                                            views.appendText3.setVisibility(View.GONE);
                                            views.appendText1.setVisibility(View.VISIBLE);
                                            // The append view shows the popup with only
                                            // appendText1 visible; that tap sends the step that
                                            // the else-if branch below waits for.
                                            switchView(2);
                                            LoadingDialog.dismiss();
                                            messageAdapter.setItems(messages);
                                            // The balance session is stopped and cancelled here,
                                            // so the subscribe step opens a fresh session through
                                            // sendSubscribeStep.
                                            stopTimer();
                                            sendCancelCommand();
                                        } else if (subscribeStep == 5){
                                            messages.clear();
                                            messages.add(new MessageItem(ussdResult.message, false));
                                            views.appendLayout.setVisibility(View.GONE);
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                        }
                                        break;
                                    }
                                   case 11:
                                    case 4:{
                                        noteView.setText("Subscribe Bundles");
                                        // Follows the 5/14 branch, but compares with the price at
                                        // amounts index 1 and finishes when the reply for step 3
                                        // arrives.
                                        if (subscribeStep == 0) {
                                            Logger.debug("线程: 订购60GB套餐"+" == "+ussdResult.message);
                                            String result = UssdResponseParser.firstLineOrSelf(ussdResult.message);
                                            if (result == null) return;
                                            int last = result.lastIndexOf(" ");
                                            String yue = result.substring(last == -1 ? 0 : last);
                                            String yushu = yue.substring(4, yue.length());
                                            Logger.debug("---yue == "+yushu);

                                            balance60 = parseFloat(yushu);

                                            Float min = parseFloat(UssdCodes.amounts[1]);
                                            if (balance60 > min){
                                                balanceEnough = false;
                                            }else{
                                                balanceText=yushu;
                                                balanceEnough = true;
                                            }
                                            String note = activity.getString(R.string.current_balance, yushu) + activity.getString(R.string.subscribe_60GB) + activity.getString(R.string.other_subscribe);
                                            messages.add(new MessageItem(note, false));
                                            views.appendText2.setVisibility(View.GONE);
                                            views.appendText3.setVisibility(View.GONE);
                                            views.appendText1.setVisibility(View.VISIBLE);
                                            switchView(2);
                                            LoadingDialog.dismiss();
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                            sendCancelCommand();
                                        } else if (subscribeStep == 3) {
                                            Logger.debug("---3");
                                            messages.clear();
                                            messages.add(new MessageItem(ussdResult.message, false));
                                            views.appendLayout.setVisibility(View.GONE);
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                        }
                                        break;
                                    }case 13:{
                                        noteView.setText("Subscribe Bundles");
                                        Logger.debug("线程: 订购150GB套餐");
                                        Logger.debug("线程: 订购150GB套餐recordSubscribeStep  "+subscribeStep);
                                        // Follows the 5/14 branch, but compares with the price at
                                        // amounts index 3 and finishes when the reply for step 4
                                        // arrives.
                                        if (subscribeStep == 0) {
                                            String result = UssdResponseParser.firstLineOrSelf(ussdResult.message);
                                            if (result == null) return;
                                            int last = result.lastIndexOf(" ");
                                            String yue = result.substring(last == -1 ? 0 : last);
                                            String yushu = yue.substring(4);
                                            balance150 = parseFloat(yushu);

                                            Float min = parseFloat(UssdCodes.amounts[3]);
                                            if (balance150 > min){
                                                balanceEnough = false;
                                            }else{
                                                balanceText = yushu;
                                                balanceEnough = true;
                                            }
                                            String note = activity.getString(R.string.current_balance, yushu) + activity.getString(R.string.subscribe_150GB)+activity.getString(R.string.other_subscribe);
                                            messages.add(new MessageItem(note, false));
                                            views.appendText2.setVisibility(View.GONE);
                                            views.appendText3.setVisibility(View.GONE);
                                            views.appendText1.setVisibility(View.VISIBLE);
                                            switchView(2);
                                            LoadingDialog.dismiss();
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                            sendCancelCommand();
                                        } else if (subscribeStep == 4) {
                                            Logger.debug("---------4");
                                            messages.clear();
                                            messages.add(new MessageItem(ussdResult.message, false));
                                            views.appendLayout.setVisibility(View.GONE);
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                        }
                                        break;
                                    }case 6:
                                    case 15:{
                                        noteView.setText("Subscribe Bundles");
                                        Logger.debug("线程: 订购100GB套餐");
                                        Logger.debug("线程: 订购100GB套餐recordSubscribeStep  "+subscribeStep);
                                        // Follows the 5/14 branch, but compares with the price at
                                        // amounts index 5 and finishes when the reply for step 6
                                        // arrives.
                                        if (subscribeStep == 0) {
                                            String result = UssdResponseParser.firstLineOrSelf(ussdResult.message);
                                            if (result == null) return;
                                            int last = result.lastIndexOf(" ");
                                            String yue = result.substring(last == -1 ? 0 : last);
                                            String yushu = yue.substring(4);
                                            balance100Six = parseFloat(yushu);

                                            Float min = parseFloat(UssdCodes.amounts[5]);
                                            if (balance100Six > min){
                                                balanceEnough = false;
                                            }else{
                                                balanceText = yushu;
                                                balanceEnough = true;
                                            }
                                            String note = activity.getString(R.string.current_balance, yushu) + activity.getString(R.string.subscribe_6month_100GB)+activity.getString(R.string.other_subscribe);
                                            messages.add(new MessageItem(note, false));
                                            views.appendText2.setVisibility(View.GONE);
                                            views.appendText3.setVisibility(View.GONE);
                                            views.appendText1.setVisibility(View.VISIBLE);
                                            switchView(2);
                                            LoadingDialog.dismiss();
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                            sendCancelCommand();
                                        } else if (subscribeStep == 6){
                                            messages.clear();
                                            messages.add(new MessageItem(ussdResult.message, false));
                                            views.appendLayout.setVisibility(View.GONE);
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                        }
                                        break;
                                    }

                                    // The recharge reply replaces the adapter contents directly.
                                    // The popup view is not changed, and the loading dialog closes
                                    // only through stopTimer.
                                    case 8: {
                                        Logger.info("执行的是recharge");
                                        Logger.info("recordModel.note内容 ："+ussdResult.message);
                                        if(!isSend){
                                            stopTimer();
                                        }
                                        messageAdapter.clearItems();
                                        messages.clear();
                                        messageAdapter.addItem(new MessageItem(ussdResult.message, false));
                                        views.listView.setSelection(messageAdapter.getCount() - 1);
                                        break;
                                    }

                                    case 10: {

                                        noteView.setText("Subscribe Bundles");
                                        // Follows the 5/14 branch, but compares with the price at
                                        // amounts index 0 and finishes when the reply for step 2
                                        // arrives.
                                        if (subscribeStep == 0) {
                                            Logger.debug("线程: 订购25GB套餐");
                                            String result = UssdResponseParser.firstLineOrSelf(ussdResult.message);
                                            if (result == null) return;
                                            int last = result.lastIndexOf(" ");
                                            String yue = result.substring(last == -1 ? 0 : last);
                                            String yushu = yue.substring(4);    //余额
                                            Logger.debug("线程: 订购25GB套餐中查询余额为 ："+yushu);
                                            balance25= parseFloat(yushu);
                                            Float min = parseFloat(UssdCodes.amounts[0]);       //费用
                                            Logger.debug("线程: 订购30GB套餐中查询FuKuan为 ："+min);

                                            if (balance25 > min){
                                                balanceEnough = false;
                                            }else{
                                                balanceText = yushu;
                                                balanceEnough = true;
                                            }
                                            String note = activity.getString(R.string.current_balance, yushu) + activity.getString(R.string.subscribe_25GB) + activity.getString(R.string.other_subscribe);
                                            messages.add(new MessageItem(note, false));
                                            views.appendText2.setVisibility(View.GONE);
                                            views.appendText3.setVisibility(View.GONE);
                                            views.appendText1.setVisibility(View.VISIBLE);
                                            switchView(2);
                                            LoadingDialog.dismiss();
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                            sendCancelCommand();
                                        } else if (subscribeStep == 2) {
                                            Logger.debug("---1");
                                            Logger.debug("----------2");
                                            messages.clear();
                                            messages.add(new MessageItem(ussdResult.message, false));
                                            views.appendLayout.setVisibility(View.GONE);
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                        }
                                        break;}
                                    case 12: {

                                        noteView.setText("Subscribe Bundles");
                                        // Follows the 5/14 branch, but compares with the price at
                                        // amounts index 2 and finishes when the reply for step 7
                                        // arrives.
                                        if (subscribeStep == 0) {
                                            Logger.debug("线程: 订购100GB套餐"+" == "+ussdResult.message);
                                            String result = UssdResponseParser.firstLineOrSelf(ussdResult.message);
                                            if (result == null) return;
                                            int last = result.lastIndexOf(" ");
                                            String yue = result.substring(last == -1 ? 0 : last);
                                            String yushu = yue.substring(4, yue.length());
                                            Logger.debug("---yue == "+yushu);

                                            balance100= parseFloat(yushu);

                                            Float min = parseFloat(UssdCodes.amounts[2]);
                                            if (balance100 > min){
                                                balanceEnough = false;
                                            }else{
                                                balanceText = yushu;
                                                balanceEnough = true;
                                            }
                                            String note = activity.getString(R.string.current_balance, yushu) + activity.getString(R.string.subscribe_100GB) + activity.getString(R.string.other_subscribe);
                                            messages.add(new MessageItem(note, false));
                                            views.appendText2.setVisibility(View.GONE);
                                            views.appendText3.setVisibility(View.GONE);
                                            views.appendText1.setVisibility(View.VISIBLE);
                                            switchView(2);
                                            LoadingDialog.dismiss();
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                            sendCancelCommand();
                                        } else if (subscribeStep == 7) {
                                            Logger.debug("---3");
                                            messages.clear();
                                            messages.add(new MessageItem(ussdResult.message, false));
                                            views.appendLayout.setVisibility(View.GONE);
                                            messageAdapter.setItems(messages);
                                            stopTimer();
                                        }
                                        break;
                                    }

                                }
                            }
                        });
                    }
                }
            }
        });
        // 连续多次返回状态5时停止轮询
        if (status == 5) {
            // Status 5 uses the shared retryCount. For example, after three earlier increments
            // from any path, the next status-5 result stops polling at once.
            if (retryCount >= 3) {
                stopTimer();
                retryCount = 0;
                return;
            }
            retryCount++;
        }
    }

    /**
     * Returns 1 for a 200 reply that is not the login page, -1 when the login page is detected,
     * and 0 otherwise. The value is read right after getSetActionPage returns, so only what the
     * callback set before that return counts. Callers send their code only when the result is 1.
     */
    private int verifyLogin() {

        // A one-element array lets the anonymous callback write a value that this method then
        // returns.
        final int[] result = {0};
        resultCode = 0;
        UssdRequests.getSetActionPage(new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (statusCode == 200) {
                    if (!XmlTextUtils.isNotLoginPage(content)) {
                        onNotLoggedIn();
                        result[0] = -1;
                        return;
                    }
                    resultCode = 1;
                    result[0] = 1;
                }
            }
        });
        return result[0];
    }
    /**
     * 发送隐藏的取消按钮
     */
    private int sendCancelRequest() {
        // Returns the status from UssdRequests.cancelUssd; sendCancelCommand does not use it, and
        // the callback only checks for the login page.
        resultCode = 0;
        int code = UssdRequests.cancelUssd(UssdRequest.buildCancelParams(), new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (statusCode == 200) {
                    if (!XmlTextUtils.isNotLoginPage(content)) {
                        onNotLoggedIn();
                        return;
                    }
                }
            }
        });
        return code;
    }

    /**
     * Starts a new USSD request with the given code. It is called from worker threads, and its
     * response is only checked for the login page; the actual reply comes later through
     * pollUssdResponse.
     */
    private void sendUssdCode(final String code) {
        Logger.debug("发送指令内容 ："+code);
        resultCode = 0;
        UssdRequests.sendUssd(UssdRequest.buildSendParams(code), new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (statusCode == 200) {
                    if (!XmlTextUtils.isNotLoginPage(content)) {
                        onNotLoggedIn();
                        return;
                    }

                }
            }
        });
    }

    /**
     * Differs from sendUssdCode in using answerUssd, which sends the user's input within the
     * running session.
     */
    private void sendUssdRequest(String input) {
        resultCode = 0;
        UssdRequests.answerUssd(UssdRequest.buildSendParams(input), new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (statusCode == 200) {
                    if (!XmlTextUtils.isNotLoginPage(content)) {
                        onNotLoggedIn();
                        return;
                    }

                }
            }
        });
    }

    /**
     * Can be called from worker or timer threads, so the toast is posted to the UI thread.
     */
    void onNotLoggedIn() {
        resultCode = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.toast_need_to_log_in);
            }
        });
    }

    /**
     * Must run on the UI thread; the callers on background threads wrap it in runOnUiThread.
     */
    void showToast(int stringId) {
        Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
    }

    String getStringById(int stringId) {
        return activity.getString(stringId);
    }


    /**
     * Returns 0 on any failure, including null or non-numeric text. For example, "125.74" gives
     * 125.74f and "12a" gives 0. A balance reply that cannot be read therefore counts as not above
     * the price.
     */
    private static final float parseFloat(String input) {
        float real = 0;
        try {
            real = Float.valueOf(input);
        } catch (Exception e) {
        }
        return real;
    }

    /**
     * Toggles rather than shows, so a keyboard that is already open is closed by this call.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏手机键盘
     *
     * @param context
     */
    public static void hideKeyboard(Context context) {
        // The context must be an Activity, and only the view that currently has focus is used to
        // hide the keyboard.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) context).getCurrentFocus();
        if (imm.isActive() && view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Kept so that removeKeyboardListener can unregister the same instance that
     * addKeyboardListener registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Keyboard height from the previous layout pass; a change while the keyboard stays open
     * triggers a spacer resize.
     */
    int lastKeyboardHeight;

    /**
     * 当键盘出现或消失时，收到消息
     */
    private void addKeyboardListener() {
        // Tracks keyboard show and hide from layout passes of the decor view and resizes the popup
        // spacer to match. It reacts only when the open state flips or the open keyboard changes
        // height, so ordinary layouts do not reshow the popup.
        final View decorView = activity.getWindow().getDecorView();
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getRootView().getHeight();
                int keyboardHeight = screenHeight - r.bottom;
                // The keyboard counts as open when the visible frame ends above 80% of the root
                // height. For example, a root of 2000 px with the frame ending at 1200 gives 0.6,
                // which is open, and a keyboard height of 800.
                boolean isOpen = (double) r.bottom / screenHeight < 0.8;
                boolean isKeyboardHeightChanged = lastKeyboardHeight != keyboardHeight;
                lastKeyboardHeight = keyboardHeight;
                // While the state is unchanged, only a height change of an open keyboard resizes
                // the spacer. On a flip, the new state is stored and the popup is shown or
                // resized, with 0 after the keyboard closes.
                if ((isOpen && wasOpen) || (!isOpen && !wasOpen)) {
                    if (isOpen && wasOpen && isKeyboardHeightChanged) {
                        showPopupWithHeight(keyboardHeight);
                    }
                } else {
                    wasOpen = isOpen;
                    showPopupWithHeight(keyboardHeight);
                }
            }
        };
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 键盘再次消失后，移除消息通知
     */
    @SuppressLint("NewApi")
    private void removeKeyboardListener() {
        // Uses removeOnGlobalLayoutListener from API 16 on, and the older
        // removeGlobalOnLayoutListener below that.
        final View decorView = activity.getWindow().getDecorView();
        final ViewTreeObserver observer = decorView.getViewTreeObserver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            observer.removeOnGlobalLayoutListener(layoutListener);
        else
            observer.removeGlobalOnLayoutListener(layoutListener);

    }

    /**
     * Holds the popup's views, filled once by initViews and then shared by every handler.
     */
    class DialogViews {
        ViewGroup inputLayout;
        ViewGroup appendLayout;
        View bottomView;
        EditText inputEdit;         // 输入框
        Button sendButton;
        TextView appendText1;
        TextView appendText2;
        TextView appendText3;
        TextView inputTitle;
        ListView listView;
    }

}
