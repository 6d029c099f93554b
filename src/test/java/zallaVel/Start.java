package zallaVel;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import router.RouterStandIn;

/**
 * The program's start (not a test of a job): starts the router stand-in (unless -Drouter=off),
 * launches the launcher activity under Robolectric, lets the splash finish and prints the screen
 * it reaches. Run: mvn -q test -Dtest=Start [-Drouter=off]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        RouterStandIn router = "off".equals(System.getProperty("router")) ? null : new RouterStandIn().start(80);
        try {
            Intent next = Screens.runSplash();
            System.out.println("splash started: " + next.getComponent().getClassName()
                    + " CON=" + next.getBooleanExtra("CON", false));
            Activity screen = Robolectric.buildActivity(MetroMainAct.class, next).setup().get();
            System.out.println("screen: " + screen.getClass().getName());
            for (String text : Screens.texts(screen.getWindow().getDecorView()))
                System.out.println("  " + text);
        } finally {
            if (router != null) router.stop();
        }
    }
}
