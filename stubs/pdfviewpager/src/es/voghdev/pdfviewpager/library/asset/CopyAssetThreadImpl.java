/*
 * Copies an asset to a file on a new thread; the handler goes unused and failures are only
 * printed.
 */
package es.voghdev.pdfviewpager.library.asset;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the outside PDF viewer library's asset copier: copies an asset to a file on a
 * worker thread.
 */
public class CopyAssetThreadImpl {
    Context context;
    Handler handler;

    public CopyAssetThreadImpl(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void copy(final String asset, final String destination) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = context.getAssets().open(asset);
                    OutputStream out = new FileOutputStream(destination);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
