/*
 * Wraps a login layout in a fixed-width dialog and passes status and loading updates on to it. The
 * constructor picks one of two layout types based on the current theme. It then sizes the window
 * to 320 dp wide and to the height the layout measures. applyStatus decides whether the dialog
 * closes, then passes the status on.
 */
package zallaVel;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.UiHost;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

import zallaVel.common.LoginPageLayoutCmn1;

public class LoginDialog extends Dialog {
    public LoginLayout loginLayout;

    /**
     * Dismisses when status is null, when status is the login tag and connCtrl is false, or when
     * status is any other string and connCtrl is true. The layout receives the update in every
     * case, even after dismissal.
     */
    public void applyStatus(boolean connCtrl, String status) {
        if (status == null) {
            dismiss();
        } else {
            if (status.equals(LeftPage.LOGIN_TAG)) {
                if (connCtrl == false) {
                    dismiss();
                }
            } else {
                if (connCtrl == true) {
                    dismiss();
                }
            }

        }
        loginLayout.applyStatus(connCtrl, status);
    }

    public void setLoadingState(boolean loadingState) {
        loginLayout.setLoadingState(loadingState);
    }

    public LoginDialog(UiHost uiHost) {
        super(uiHost.getContext(), R.style.bubble_dialog);

        int width = UiUtils.dpToPx(uiHost.getContext(), 320);
        int padding = width / 20;
        if (ThemeBase.currentType == ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
            loginLayout = new LoginPageLayoutCmn1(uiHost);
        } else {
            loginLayout = new LoginPageLayout(uiHost);
        }
        ((LinearLayout)loginLayout).setOrientation(LinearLayout.VERTICAL);
        setContentView((LinearLayout)loginLayout);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = loginLayout.measureHeight();
        dialogWindow.setAttributes(lp);
    }
}
