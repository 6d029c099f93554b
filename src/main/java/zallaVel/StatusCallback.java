/*
 * Receives StatusChecker results: a Handler to post on, a Context, and two completion callbacks.
 */
package zallaVel;

import android.content.Context;
import android.os.Handler;

import com.pages.ussd.DeviceStatus;

public interface StatusCallback {
    Handler getHandler();

    void onCheckDone(long startTime);

    void onCheckDoneWithStatus(long startTime, DeviceStatus status);

    Context getContext();
}
