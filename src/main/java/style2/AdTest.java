/*
 * Receives system broadcasts and, on USER_PRESENT, loads a bundled image and shrinks it so its
 * longer side is at most 64 dp, keeping the aspect ratio.
 */
package style2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sydalia.ui.UiUtils;

public class AdTest extends BroadcastReceiver {

    public static boolean shown;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The first test always holds when the second does, so only USER_PRESENT reaches
        // scaleAppleIcon.
        if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            scaleAppleIcon(context);
        }
    }

    public static Object lock = new Object();

    public static Thread worker = null;

    static public void scaleAppleIcon(Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apple.com/cn/"));
        Bitmap bMap = UiUtils.loadBitmap(context, "res/common/apple.jpg");
        int width = bMap.getWidth();
        int height = bMap.getHeight();
        // wh is the longer side; an image already within 64 dp keeps its loaded size.
        int wh = width > height ? width : height;
        int standard = UiUtils.dpToPx(context, 64);
        if (wh > standard) {
            Bitmap dst;
            if (width > height) {
                // Multiplying before dividing keeps integer precision: 400x200 with standard 128
                // gives height 200*128/400 = 64 and width 128.
                height = height * standard / width;
                width = standard;
                dst = Bitmap.createScaledBitmap(bMap, width, height, false);
                // createScaledBitmap may hand back the source when the size is unchanged, so the
                // source is recycled only when a separate bitmap came back.
                if (!(dst == bMap)) {
                    bMap.recycle();
                }
            } else {
                width = width * standard / height;
                height = standard;
                dst = Bitmap.createScaledBitmap(bMap, width, height, false);
                if (!(dst == bMap)) {
                    bMap.recycle();
                }
            }
        }
    }

}
