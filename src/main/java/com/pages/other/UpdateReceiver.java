/*
 * Handles a broadcast by reading an "update_on" flag from its own private preferences and, only
 * when the flag is true, showing a system-update reminder dialog. Both buttons write the flag back
 * as true, so a later broadcast shows the reminder again. The positive button also opens
 * CommonActivity with the FOTA content type in the CONTENT extra.
 */
package com.pages.other;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.CommonActivity;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context mctx, Intent intent) {
        final SharedPreferences settings = mctx.getSharedPreferences("UpdateReceiver", Context.MODE_PRIVATE);
		/* Just show a reminds if update */
        boolean show_update = settings.getBoolean("update_on", false);
        // The flag defaults to false, so nothing is shown until true has been stored under this
        // key.
        if (!show_update)
            return;

        AlertDialog.Builder update = new AlertDialog.Builder(mctx);
        update.setTitle("Reminds!")
                .setMessage("System update available")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("update_on", true);
                        editor.commit();

                        Intent fota = new Intent();
                        fota.setClass(mctx, CommonActivity.class);
                        // The content type is sent as the enum's ordinal, so reordering the
                        // ContentType constants would change which content this value selects.
                        fota.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
                        mctx.startActivity(fota);
                    }
                }).setNegativeButton(mctx.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("update_on", true);
                        editor.commit();
                    }
                }).show();
    }
}
