package com.sydalia.ui.Main;

/**
 * Login texts of the router's left menu page.
 */
public class LeftPage {
    /** The status a login screen reports while the user still has to log in. */
    public static final String LOGIN_TAG = "login";

    /**
     * The text for a login reply's &lt;check&gt; value: 3 logged in, 1 wrong user name or
     * password, 2 the login token timed out, 4 refused after too many tries, anything else an
     * error. Texts come from App (filled when the app starts).
     */
    public static String getCheckMessage(String check) {
        if ("3".equals(check)) return "";
        if ("1".equals(check)) return App.loginErrorMessage;
        if ("2".equals(check)) return App.randTimeoutMessage;
        if ("4".equals(check)) return App.hackMessage;
        return App.errorHappenMessage;
    }
}
