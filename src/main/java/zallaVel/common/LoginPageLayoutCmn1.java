package zallaVel.common;

import com.sydalia.ui.UiHost;

import zallaVel.LoginPageLayout;

/**
 * The login page of the COMMON1 theme: the metro page in that theme's text colour.
 */
public class LoginPageLayoutCmn1 extends LoginPageLayout {
    public LoginPageLayoutCmn1(UiHost host) {
        super(host);
        statusView.setTextColor(0xff517d8a);
    }
}
