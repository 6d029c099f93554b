package com.sydalia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The one "please wait" dialog of the app. show replaces the dialog on screen, if any. dismiss
 * and showMessage may be called from any thread; they run on the main thread.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(final Context context, final String title, final String message) {
        Runnable r = new Runnable() {
            public void run() {
                close();
                dialog = new ProgressDialog(context);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
        };
        onMainThread(r);
    }

    /** The dialog last shown, or null after dismiss. */
    public static ProgressDialog getDialog() {
        return dialog;
    }

    public static void dismiss() {
        onMainThread(new Runnable() {
            public void run() {
                close();
            }
        });
    }

    /** Closes the dialog and tells the user message instead. */
    public static void showMessage(final Context context, final String message) {
        onMainThread(new Runnable() {
            public void run() {
                close();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void close() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // the window of its activity is already gone
            }
            dialog = null;
        }
    }

    private static void onMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
