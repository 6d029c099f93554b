package zallaVel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydalia.ui.Main.WelcomAct;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: runs the program's start as the host does and reads what a screen shows.
 */
public class Screens {

    /** Launches the splash and runs it until it starts the next screen; returns that intent. */
    public static Intent runSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(WelcomAct.class).setup().get();
        return waitForStart(splash, 20000);
    }

    /** Runs the main looper until the activity starts another one, or null after the time. */
    public static Intent waitForStart(Activity from, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return next;
    }

    /** Launches the program with the router stand-in answering and returns its main screen. */
    public static MetroMainAct startMain() throws InterruptedException {
        return Robolectric.buildActivity(MetroMainAct.class, runSplash()).setup().get();
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds; fails after ms. */
    public static void waitFor(Condition condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Whether the screen shows this text. */
    public static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The shown texts of a view tree, depth first. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof WaterWaveView) out.add(((WaterWaveView) view).getTitle());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
