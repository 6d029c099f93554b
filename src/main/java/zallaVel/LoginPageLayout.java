package zallaVel;

import android.widget.LinearLayout;

import com.sydalia.ui.UiHost;

/**
 * The metro login page.
 */
public class LoginPageLayout extends LinearLayout {
    public static int borderColor = 0xffffffff;

    public LoginPageLayout(UiHost host) {
        super(host.getContext());
    }
}
