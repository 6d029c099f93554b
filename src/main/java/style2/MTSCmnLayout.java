/*
 * Themed linear layout that styles a support Toolbar: attach sets the navigation icon, fixed
 * title, white title text and accent background from the getters, and getThemeBackground builds
 * its drawable through StyleHelper. clear, refresh2 and attachActionBar leave everything
 * unchanged.
 */
package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.sydalia.ui.Main.ActionBarTheme;
import com.sydalia.ui.Main.ToolbarTheme;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.StyleHelper;

public class MTSCmnLayout extends LinearLayout implements ToolbarTheme, ActionBarTheme {

    public MTSCmnLayout(Context context) {
        super(context);
    }

    @Override
    public void attach(Toolbar t) {
        // Each value comes from a public getter, so a subclass can override icon, title or colours
        // without changing attach.
        t.setNavigationIcon(getNavIcon());
        t.setTitle(getTitle());
        t.setTitleTextColor(getTitleColor());
        t.setBackgroundColor(getBackgroundColor());
    }

    @Override
    public void clear() {

    }

    @Override
    public Drawable getThemeBackground() {
        return StyleHelper.createBackground(getContext());
    }

    @Override
    public void refresh2() {

    }

    @Override
    public void attachActionBar(ActionBar b) {

    }

    public Drawable getNavIcon() {
        return UiUtils.loadDrawable(getContext(), "res/mts/cs_actionbar_icon.png");
    }

    public int getBackgroundColor() {
        return StyleHelper.getAccentColor();
    }

    public String getTitle() {
        return "NOTIFICATION";
    }

    public int getTitleColor() {
        // Opaque white as ARGB.
        return 0xffffffff;
    }


}
