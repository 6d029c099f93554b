package style2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;

/**
 * A notice across the top of a screen: the text given, or "New message received" for none.
 * Tapping it hides it; a screen shows one notice at a time.
 */
public class NotifactionLayout extends TextView {

    NotifactionLayout(Activity activity) {
        super(activity);
        setBackgroundColor(0xE0202020);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        int p = (int) (12 * activity.getResources().getDisplayMetrics().density);
        setPadding(p, p, p, p);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(NotifactionLayout.this);
            }
        });
    }

    /** Shows the notice on activity; may be called from any thread. */
    public static void show(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                NotifactionLayout notice = (NotifactionLayout) content.findViewWithTag(NotifactionLayout.class);
                if (notice == null) {
                    notice = new NotifactionLayout(activity);
                    notice.setTag(NotifactionLayout.class);
                    content.addView(notice, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                }
                notice.setText(text != null ? text : activity.getString(R.string.notice_new_message));
            }
        });
    }
}
