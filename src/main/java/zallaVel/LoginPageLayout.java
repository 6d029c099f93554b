/*
 * Builds its views once in the constructor and afterwards changes them only through the
 * LoginLayout calls: applyStatus sets the text, setLoadingState shows or hides the progress bar,
 * and measureHeight reports the height the content needs. The button opens LoginActivity with an
 * empty sdcard extra, the plain login rather than the storage one.
 */
package zallaVel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pages.ussd.LoginActivity;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.UiHost;
import com.sydalia.ui.theme.ThemeBase;

/**
 * The metro login page: the status line, a progress bar while loading, and a button that opens
 * the login screen.
 */
public class LoginPageLayout extends LinearLayout implements LoginLayout {
    public static int borderColor = 0xffffffff;
    protected TextView statusView;
    ProgressBar progress;

    public LoginPageLayout(UiHost host) {
        super(host.getContext());
        final Context context = host.getContext();
        statusView = new TextView(context);
        addView(statusView);
        progress = new ProgressBar(context);
        // Hidden until setLoadingState(true), so a fresh page shows no spinner.
        progress.setVisibility(GONE);
        addView(progress);
        Button login = ThemeBase.createButton(context);
        login.setText(R.string.leftmenu_userlogin);
        login.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ThemeBase.getInstance().startActivity(context,
                        new Intent(context, LoginActivity.class).putExtra("sdcard", ""));
            }
        });
        addView(login);
    }

    @Override
    public void applyStatus(boolean connCtrl, String status) {
        // Only the status text is shown; a null status shows as empty.
        statusView.setText(status == null ? "" : status);
    }

    @Override
    public void setLoadingState(boolean loadingState) {
        progress.setVisibility(loadingState ? VISIBLE : GONE);
    }

    @Override
    public int measureHeight() {
        // No parent limits are applied, so the height is exactly what the children ask for.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return getMeasuredHeight();
    }
}
