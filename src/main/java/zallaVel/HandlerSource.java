/*
 * Declares one method that returns an android.os.Handler, for objects that supply one.
 */
package zallaVel;

import android.os.Handler;

public interface HandlerSource {
    public Handler getHandler();
}
