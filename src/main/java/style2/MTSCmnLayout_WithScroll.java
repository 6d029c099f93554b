/*
 * Scroll view counterpart of the themed layout: it implements only the action-bar theme, supplies
 * the StyleHelper background drawable and leaves clear, refresh2 and attachActionBar without
 * effect.
 */
package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ScrollView;

import com.sydalia.ui.Main.ActionBarTheme;
import com.sydalia.ui.theme.StyleHelper;

public class MTSCmnLayout_WithScroll extends ScrollView implements ActionBarTheme {

    public MTSCmnLayout_WithScroll(Context context) {
        super(context);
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

    /**
     * Same fixed title text as MTSCmnLayout.
     */
    public String getTitle() {
        return "NOTIFICATION";
    }

}
