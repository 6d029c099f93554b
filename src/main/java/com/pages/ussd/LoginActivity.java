/*
 * Shows a username and password form and signs in to the device in one of two modes, picked from
 * the "sdcard" intent extra: mode 0 goes through performLogin and mode 1 through
 * performCheckLogin. Each runs on a worker thread. It first calls fetchRand to put a fresh token
 * into loginState, then posts the credentials. Response callbacks write loginState.status, and a
 * UI-thread runnable reads it together with the post's return value to either finish with a result
 * code or show an error toast. A press outside the form fields hides the soft keyboard and clears
 * field focus.
 */
package com.pages.ussd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pages.log.CustomTypefaceSpan;
import com.pages.log.FontUtils;
import com.pages.log.Logger;
import com.pages.log.VersionCheck;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.theme.ThemeBase;

import zallaVel.MetroConfig;
import zallaVel.MetroMainAct;

public class LoginActivity extends Activity {

    EditText usernameField;
    EditText passwordField;
    CheckBox recordCheckBox;
    Button loginButton;
    /**
     * Set to this in onCreate before applyTitleSpan uses it to load the font; the worker threads
     * also use it to post results back to the UI thread.
     */
    Activity activity;
    
    /**
     * 0 sends a normal login through performLogin and 1 sends a check through performCheckLogin;
     * onLogin branches on it and onCreate sets it from the intent extra.
     */
    private int loginMode = 0; 
    
    private TextView sdcardLoginText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = super.getActionBar();
        // Shows the up arrow without the app icon; tapping the arrow reaches onOptionsItemSelected
        // as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        activity = this;

        // Must come after activity is assigned, because applyTitleSpan passes activity to the font
        // loader.
        applyTitleSpan(actionBar, getString(R.string.title_back));

        setContentView(R.layout.layout_login);

        usernameField = (EditText) findViewById(R.id.edtUsername);
        passwordField = (EditText) findViewById(R.id.edtPassword);
        recordCheckBox = (CheckBox) findViewById(R.id.cbxRecord);
        loginButton = (Button) findViewById(R.id.btnLog);
        sdcardLoginText = (TextView) findViewById(R.id.sdcard_login);
        
        Intent intent = getIntent();
        Logger.info("打印登录界面 ： " + intent.getStringExtra("sdcard"));
        
        // Runs after the findViewById calls, since it sets the font on four of the views found
        // above.
        applyTypeface();
        // Caps the username at 32 characters, while setAsciiKeyListener below limits which
        // characters can be typed at all.
        usernameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setAsciiKeyListener(usernameField);

        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
        // DONE on the soft keyboard triggers the listener below, which submits the form.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The checkbox is hidden on every path through onCreate, but it still gets the font and
        // stays in getTouchViews.
        recordCheckBox.setVisibility(View.INVISIBLE);

        passwordField.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard. Both cases clear focus,
                // hide the keyboard and submit through onLogin with a null view.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    passwordField.clearFocus();
                    hideKeyboard(activity);
                    onLogin(null);
                }
                // Returning false leaves the IME's own handling of the action in place.
                return false;
            }
        });
        
        // The value "sdcardLogin" shows the sdcard notice, empties both fields and switches to
        // mode 1; any other value keeps mode 0.
        if (intent.getStringExtra("sdcard").equals("sdcardLogin")){
        	
        	sdcardLoginText.setVisibility(View.VISIBLE);
        	recordCheckBox.setVisibility(View.INVISIBLE);
        	loginMode = 1;
        	usernameField.setText("");
        	passwordField.setText("");
        	
        	usernameField.requestFocus();
        }else {
        	// A static flag on MetroMainAct decides between two setups: fields prefilled with
        	// fixed default credentials and left unfocused, or fields left empty with the username
        	// focused.
        	if (MetroMainAct.defaultLogin){
        		
        		usernameField.setText("admin");
            	passwordField.setText("admin");
            	
            	loginMode = 0;
            	usernameField.clearFocus();
                passwordField.clearFocus();
                
        	}else {
        		usernameField.requestFocus();
        	}
        	
        }

    }

    private void applyTitleSpan(ActionBar actionBar, String title) {

        SpannableString s = new SpannableString(title);

        // SPAN_EXCLUSIVE_EXCLUSIVE over 0..length covers exactly the existing title text with the
        // light font, matching the fonts used on the form.
        s.setSpan(new CustomTypefaceSpan(FontUtils.loadTypeface(activity, FontUtils.lightFontPath)), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getActionBar().setTitle(s);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled, and it behaves like the back key; the event is still
        // passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
    		// The ThemeBase exit animation is applied right after finish, so it plays both for
    		// back presses and for the successful login paths that call finish.
    		super.finish();
            ThemeBase.getInstance().applyExitAnimation(this, 0);
		}
    

	/**
	 * Takes a View so it can serve as a click handler; the IME listener calls it with null.
	 */
	public void onLogin(View v) {

        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // An empty username or password stops here with a toast, and no thread or dialog is
        // started.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {

            showToast(R.string.toast_empty_username_password);

        } else {
        	
        		// Mode 1 posts the check request, and any other mode posts the regular login.
        		if (loginMode == 1){
        			performCheckLogin(username, password);
        		}else{performLogin(username, password);
        	
        }
        }
    }

    private void applyTypeface() {
        Typeface tf = FontUtils.loadTypeface(activity, FontUtils.lightFontPath);

        loginButton.setTypeface(tf);
        usernameField.setTypeface(tf);
        passwordField.setTypeface(tf);
        recordCheckBox.setTypeface(tf);
    }

    private void showToast(int resId) {

        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a wait dialog, then on a worker thread probes the device before logging in. The probe
     * is skipped once VersionCheck.hasState() is true; otherwise getTitlePage must return 1, and
     * its 200 reply sets MetroConfig.labelWidth and VersionCheck's SDK level and version. Only
     * after that is a token fetched and the login posted. Every path dismisses the dialog on the
     * UI thread.
     */
    private void performLogin(final String username, final String password) {

        LoadingDialog.show(activity, "", getString(R.string.please_wait));

        new Thread(new Runnable() {
            @Override
            public void run() {

                final int result;

                // The || short-circuits, so the title page is requested only while VersionCheck
                // has no state.
                if (VersionCheck.hasState() || UssdRequests.getTitlePage(new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {

                        if (statusCode == 200) {
                            MetroConfig.labelWidth = UssdResponseParser.hasSmsCount(response);
                            String[] batterys = UssdResponseParser.parseBattery(response);
                            // Level 0 applies when both battery tags are present and not both
                            // "-1"; otherwise level 1. For example, "-1" with "-1" gives 1, while
                            // "-1" with "50" gives 0.
                            if (batterys[0] != null && batterys[1] != null
                                    && !("-1".equals(batterys[0]) && "-1".equals(batterys[1]))) {
                                VersionCheck.setSdkLevel(0);

                            } else {
                                VersionCheck.setSdkLevel(1);
                            }
                            String swver = UssdResponseParser.parseSwVersion(response);
                            VersionCheck.parseVersion(swver);

                        }
                    }
                }) == 1) {

                    fetchRand();

                    // The token is checked straight after fetchRand returns, so this relies on the
                    // lang-page callback having run by then. A null token sets result 0, which is
                    // reported as a wrong host, and no credentials are posted.
                    if (loginState.token != null) {

                        result = requestLogin(username, password);

                    } else {
                        result = 0;
                    }

                } else {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                    // The probe failed, so the dialog closes with no toast and no login attempt.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // Success is read from loginState.status, which requestLogin's callback
                        // set. Failing that, result 0 shows the wrong-host toast, 1 a generic
                        // login error, and any other value the wrong username or password toast.
                        if (loginState.status == 3 || loginState.status == 7) // login succeeded
                        {
                            showToast(R.string.toast_log_in_success);
                            // Result code 10 tells the caller a normal login succeeded; the check
                            // path returns 1000 instead.
                            setResult(10);
                            finish();
                        }else if (result == 0){
        					showToast(R.string.toast_log_error_wrong_host);
        				}
        				else if (result != 1){
        					showToast(R.string.toast_log_error_wrong_username_password);
        				}
        				else
                            showToast(R.string.login_error);
                    }
                });
            }
        }).start();
    }

    /**
     * Follows the same flow as performLogin but without the device probe: it fetches a token,
     * posts the check through requestCheck, and on the UI thread accepts only status 3 as success.
     */
    private void performCheckLogin(final String username, final String password) {

        LoadingDialog.show(activity, "", getString(R.string.please_wait));

        new Thread(new Runnable() {
            @Override
            public void run() {

                final int result;

                fetchRand();

                if (loginState.token != null) {
                    result = requestCheck(username, password);
                } else {
                    result = 0;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        if (loginState.status == 3) {
                            // Marks the check as passed in a static flag on MetroMainAct before
                            // returning result code 1000.
                            MetroMainAct.sdcardLoginChecked = true;
                            setResult(1000);
                            finish();
                        }
                        else if (result == 0){
        					showToast(R.string.toast_log_error_wrong_host);
        				}
        				else if (result != 1){
        					showToast(R.string.toast_log_error_wrong_username_password);
        				}
        				else
                            showToast(R.string.login_error);
                    }
                });
            }
        }).start();
    }

    /* Network */

    class LoginState {
        /**
         * Holds the rand tag of the lang page, or null until fetchRand's callback stores one.
         */
        String token;
        /**
         * Filled from the login_check or check tag by the post callbacks; it stays 0 after reset
         * when the post gets no 200 reply.
         */
        int status;

        /**
         * Called at the start of each attempt, so a token or status from an earlier try cannot
         * carry into the next one.
         */
        void reset() {
            token = null;
            status = 0;
        }
    }

    /**
     * A single instance shared by the worker thread, the response callbacks and the UI-thread
     * runnable of the current attempt.
     */
    LoginState loginState = new LoginState();

    /**
     * Clears loginState, then requests the lang page, and only a 200 reply stores a token. It
     * returns getLangPage's own value, which both callers ignore.
     */
    private int fetchRand() {
    	
        loginState.reset();
        return UssdRequests.getLangPage(new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String response) {
                if (statusCode == 200) {
                    loginState.token = UssdResponseParser.parseRand(response);
                }
            }
        });
    }

    /**
     * Posts the login built from the current token and returns the post's value, which the UI
     * thread maps to a toast. A 200 reply sets loginState.status from login_check.
     */
    private int requestLogin(String username, String password) {
        return UssdRequests.postLogin(
                UssdRequest.buildLoginParams(loginState.token, username, password),
                new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        if (statusCode == 200) {
                            loginState.status = UssdResponseParser.parseLoginCheck(response);
                        }
                    }
                });
    }

    /**
     * Works like requestLogin but uses the remote-login post with buildLoginParamsHashed and reads
     * the check tag. The response body is also written to the verbose log.
     */
    private int requestCheck(String username, String password) {
        return UssdRequests.postRemoteLogin(
                UssdRequest.buildLoginParamsHashed(loginState.token, username, password),
                new ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        Log.v("fwfw", "询问sd结果 ："+ response);
                        if (statusCode == 200) {
                            loginState.status = UssdResponseParser.parseCheck(response);
                        }
                    }
                });
    }

    /* Hide Keyboard */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is examined; moves and releases pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // Presses on the fields or the checkbox keep the keyboard open, so the user can move
            // between fields.
            if (isTouchInsideViews(getTouchViews(), ev)) {
                return super.dispatchTouchEvent(ev);
            }

            if (getEditTexts() == null || getEditTexts().length == 0)
                return super.dispatchTouchEvent(ev);

            // For a press elsewhere, the keyboard is hidden and focus cleared only when one of the
            // two fields holds focus. The event is still dispatched afterwards.
            View v = getCurrentFocus();
            if (isEditTextInViews(v, getEditTexts())) {
                // hideKeyboard reads getCurrentFocus to get the window token, so it must run
                // before focus is cleared.
                hideKeyboard(this);
                clearFocusIfMatched(v, getEditTexts());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouchInsideViews(View[] views, MotionEvent ev) {
        if (views == null || views.length == 0)
            return false;

        int[] coords = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(coords);
            int l = coords[0];
            int t = coords[1];
            // The bounds are strict, so a press exactly on an edge counts as outside. For example,
            // a view at left 100 with width 200 matches x only strictly between 100 and 300.
            if (ev.getX() > l && ev.getX() < l + view.getWidth() && ev.getY() > t
                    && ev.getY() < t + view.getHeight()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares by reference. A null focus or a focus that is not an EditText always gives false.
     */
    public boolean isEditTextInViews(View v, View... views) {
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            for (View view : views) {
                if (et == view)
                    return true;
            }
        }
        return false;
    }

    /**
     * Clears focus on v only when it is the same object as one of the views; a null v or an empty
     * list does nothing.
     */
    public void clearFocusIfMatched(View v, View... views) {
        if (v == null || views == null || views.length <= 0) {
            return;
        }

        for (View view : views) {
            if (v == view) {
                v.clearFocus();
                return;
            }
        }
    }

    public View[] getTouchViews() {
        // Built fresh on each call; these are the views where a press does not hide the keyboard.
        return new View[] { usernameField, passwordField, recordCheckBox };
    }

    public EditText[] getEditTexts() {
        return new EditText[] { usernameField, passwordField };
    }

    public static void hideKeyboard(Activity act) {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (act == null || act.getCurrentFocus() == null)
            return;

        InputMethodManager mInputMethodManager = (InputMethodManager) act
                .getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
    }

    private static char[] passwordChars;
    /**
     * Built once on first use and then shared by every listener that setAsciiKeyListener creates.
     */
    private static char[] acceptedChars;

    /**
     * Limits editText to printable ASCII. The accepted set runs from space (0x20) to tilde (0x7e),
     * 95 characters, so control characters and non-ASCII letters are rejected.
     */
    public static void setAsciiKeyListener(EditText editText) {
        editText.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                if (acceptedChars == null) {
                    StringBuilder sb = new StringBuilder(256);
                    for (char ch = 0x20; ch <= 0x7e; ++ch) {
                        sb.append(ch);
                    }
                    acceptedChars = sb.toString().toCharArray();
                }
                return acceptedChars;
            }

            @Override
            public int getInputType() {
                // The visible-password variation asks the keyboard for a plain layout without
                // suggestions, while the field stays a text field.
                return InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        });
    }
}
