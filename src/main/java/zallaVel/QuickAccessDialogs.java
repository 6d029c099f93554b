/*
 * Builds the quick-access screen's modal dialogs in code and maps component type ordinals to their
 * introduction strings. Every dialog follows one pattern: an AlertDialog is created first, then a
 * vertical LinearLayout with the light red background gets a bold message and a column of themed
 * buttons, and that layout is set as the dialog's view before show. Button listeners close over
 * the final dialog reference so each one can dismiss it. Action buttons run the caller's Runnable
 * or listener, and the last button in each dialog only dismisses. Nothing is kept between calls,
 * so every call builds a fresh dialog.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

/**
 * Has only static methods and no fields; the dialog methods each end in dialog.show(), so the
 * Context passed in must be able to host a dialog.
 */
public class QuickAccessDialogs {
    /**
     * Compares type against the ordinal of each QuickAccessLayout.ComponentType constant in turn
     * and returns the matching localized introduction. For example, ComponentType.sms.ordinal()
     * skips every earlier branch and returns the sms introduce string. The checks stop at the
     * first match.
     */
    public static String getItemIntroduction(int type, Context context) {
        if (type == QuickAccessLayout.ComponentType.http_share.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_httpshare_introduce);
        if (type == QuickAccessLayout.ComponentType.wifi_camera.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_lancamera_introduce);
        if (type == QuickAccessLayout.ComponentType.internet_camera.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_wancamera_introduce);
        if (type == QuickAccessLayout.ComponentType.wps_pbc.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_wpspbcbutton_introduce);
        if (type == QuickAccessLayout.ComponentType.quick_setting.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_quicksetting_introduce);
        if (type == QuickAccessLayout.ComponentType.advance_setting.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_advancesetting_introduce);
        if (type == QuickAccessLayout.ComponentType.mac_filter_setting.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_macfilter_introduce);
        if (type == QuickAccessLayout.ComponentType.pin_page.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_pinsetting_introduce);
        if (type == QuickAccessLayout.ComponentType.wps_setting_page.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_wps_introduce);
        if (type == QuickAccessLayout.ComponentType.Loginout.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_loginandlogout_introduce);
        if (type == QuickAccessLayout.ComponentType.Status.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_status_introduce);
        if (type == QuickAccessLayout.ComponentType.Connection.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_connection_introduce);
        if (type == QuickAccessLayout.ComponentType.wifi_disk.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_wifidisk_introduce);
        if (type == QuickAccessLayout.ComponentType.setting.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_setting_introduce);
        if (type == QuickAccessLayout.ComponentType.quick_my_smartfren.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_mysmartfren_introduce);
        if (type == QuickAccessLayout.ComponentType.fota.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_onlineupdate_introduce);
        if (type == QuickAccessLayout.ComponentType.about.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_about_introduce);
        if (type == QuickAccessLayout.ComponentType.sms.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_sms_introduce);
        if (type == QuickAccessLayout.ComponentType.ussd.ordinal())
            return ResourceUtils.getString(context, R.string.components_item_ussd_introduce);
        // Any int that matches none of the listed ordinals, such as a negative value or a constant
        // with no branch above, falls through to an empty string rather than null.
        return "";
    }

    /**
     * 移动元素位置
     */
    public static void showPositionChooser(Context context, int position, final Runnable onChooseDone) {
        // Created before the views so that runBack and the cancel listener below can capture it as
        // a final local and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // One value drives the title padding and the cancel button's side and bottom margins.
        int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setGravity(Gravity.LEFT);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(17.0F);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        // The title is a literal, not a string resource, so unlike the other texts here it is not
        // localized.
        titleView.setText("Click to choose position");
        // contentLayout is just another name for layout, so the children added below land in the
        // same view that is passed to setView.
        LinearLayout contentLayout = layout;
        int smallPadding = UiUtils.dpToPx(context, 4.0F);
        // Final copy of context so the anonymous Runnable can use it for the toast.
        final Context innerContext = context;
        // Handed to QuickAccessChooseLayout as its completion callback. It always dismisses, but
        // the success toast and onChooseDone run only when a callback was supplied, so passing
        // null gives a silent close.
        Runnable runBack = new Runnable() {
            public void run() {
                dialog.dismiss();
                if (onChooseDone != null) {
                    Toast.makeText(innerContext, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
                    onChooseDone.run();
                }
            }
        };
        // The chooser sits between the title and the cancel button; zero top padding and 4 dp
        // sides and bottom keep it close under the title.
        QuickAccessChooseLayout quickAccessChooseLayout = new QuickAccessChooseLayout(context, position, runBack);
        quickAccessChooseLayout.setPadding(smallPadding, 0, smallPadding, smallPadding);
        MyButton cancelButton = ThemeBase.createButton(context);
        // Margins cover only the sides and bottom, so the button sits directly under the chooser
        // with one padding of space below it.
        UiUtils.applyLinearLayoutParams(cancelButton).setMargins(padding, 0, padding, padding);
        cancelButton.setText(context.getResources().getString(R.string.cancel));
        cancelButton.setTextSize(13);
        // Cancel closes without going through runBack, so no toast is shown and onChooseDone does
        // not run.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The order of addView sets the top-to-bottom order: title, chooser, cancel.
        contentLayout.addView(titleView);
        contentLayout.addView(quickAccessChooseLayout);
        contentLayout.addView(cancelButton);
        // Not cancelable, so the back key and outside touches do nothing; the dialog closes only
        // through runBack or the cancel button.
        dialog.setCancelable(false);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Shows message above an add button and a cancel button. The add button forwards its click,
     * with the clicked view, to onAdd, so onAdd must be non-null or pressing add throws.
     */
    public static void showAddComponentDialog(Context context, String message, final View.OnClickListener onAdd) {
        // Cancelable, so back or an outside touch closes it without calling onAdd, the same as
        // pressing cancel.
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(17.0F);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(message);
        MyButton addButton = ThemeBase.createButton(context);
        // The params returned by applyLinearLayoutParams get side and bottom margins and are then
        // set back on the button explicitly.
        LinearLayout.LayoutParams addParams = UiUtils.applyLinearLayoutParams(addButton);
        addParams.setMargins(padding, 0, padding, padding);
        addButton.setLayoutParams(addParams);
        addButton.setText(ResourceUtils.getString(context, R.string.components_addcomponents));
        addButton.setTextSize(13);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismiss runs before the listener, so anything onAdd shows appears after this
                // dialog has closed.
                dialog.dismiss();
                onAdd.onClick(view);
            }
        });
        MyButton cancelButton = ThemeBase.createButton(context);
        UiUtils.applyLinearLayoutParams(cancelButton).setMargins(padding, 0, padding, padding);
        cancelButton.setText(ResourceUtils.getString(context, R.string.cancel));
        cancelButton.setTextSize(13);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Vertical order is title, add, cancel.
        layout.addView(titleView);
        layout.addView(addButton);
        layout.addView(cancelButton);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * BT1 and BT2 are the two button captions. Pressing BT1 runs callback and then dismisses; if
     * callback throws, the dismiss is never reached and the dialog stays open. BT2, back or an
     * outside touch only close it. callback must be non-null or a BT1 press throws.
     */
    public static void showConfirmDialog(final String BT1, final String BT2, final Context context, final String message, final Runnable callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(17.0F);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(message);
        MyButton button1 = ThemeBase.createButton(context);
        LinearLayout.LayoutParams params1 = UiUtils.applyLinearLayoutParams(button1);
        params1.setMargins(padding, 0, padding, padding);
        button1.setLayoutParams(params1);
        button1.setText(BT1);
        button1.setTextSize(13);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                callback.run();
                dialog.dismiss();
            }
        });
        MyButton button2 = ThemeBase.createButton(context);
        UiUtils.applyLinearLayoutParams(button2).setMargins(padding, 0, padding, padding);
        button2.setText(BT2);
        button2.setTextSize(13);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(titleView);
        layout.addView(button1);
        layout.addView(button2);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Same layout with three buttons: BT1 runs runnable1, BT2 runs runnable2, and BT3 only
     * dismisses. Each action runs before dismiss, so a Runnable that opens another dialog does so
     * while this one is still showing, and an exception leaves this one open.
     */
    public static void showThreeButtonDialog(final String BT1, final String BT2, final String BT3, final Context context, final String message, final Runnable runnable1, final Runnable runnable2) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources()
                .getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(17.0F);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(message);
        MyButton button1 = ThemeBase.createButton(context);
        LinearLayout.LayoutParams params1 = UiUtils.applyLinearLayoutParams(button1);
        params1.setMargins(padding, 0, padding, padding);
        button1.setLayoutParams(params1);
        button1.setText(BT1);
        button1.setTextSize(13);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runnable1.run();
                dialog.dismiss();
            }
        });
        MyButton button2 = ThemeBase.createButton(context);
        LinearLayout.LayoutParams params2 = UiUtils.applyLinearLayoutParams(button2);
        params2.setMargins(padding, 0, padding, padding);
        button2.setLayoutParams(params2);
        button2.setText(BT2);
        button2.setTextSize(13);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runnable2.run();
                dialog.dismiss();
            }
        });
        MyButton button3 = ThemeBase.createButton(context);
        UiUtils.applyLinearLayoutParams(button3).setMargins(padding, 0, padding, padding);
        button3.setText(BT3);
        button3.setTextSize(13);
        // The third button carries no Runnable; it closes the dialog just as back or an outside
        // touch would.
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(titleView);
        layout.addView(button1);
        layout.addView(button2);
        layout.addView(button3);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Four-button variant: BT1 to BT3 map in order to runnable1 to runnable3, each run before
     * dismiss, and BT4 is the plain close button. The Runnables are captured as given, so a null
     * one fails only when its button is pressed.
     */
    public static void showFourButtonDialog(final String BT1, final String BT2, final String BT3, final String BT4, final Context context, final String message, final Runnable runnable1, final Runnable runnable2, final Runnable runnable3) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources()
                .getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(17.0F);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(message);
        MyButton button1 = ThemeBase.createButton(context);
        LinearLayout.LayoutParams params1 = UiUtils.applyLinearLayoutParams(button1);
        params1.setMargins(padding, 0, padding, padding);
        button1.setLayoutParams(params1);
        button1.setText(BT1);
        button1.setTextSize(13);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runnable1.run();
                dialog.dismiss();
            }
        });
        MyButton button2 = ThemeBase.createButton(context);
        UiUtils.applyLinearLayoutParams(button2).setMargins(padding, 0, padding, padding);
        button2.setText(BT2);
        button2.setTextSize(13);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runnable2.run();
                dialog.dismiss();
            }
        });
        MyButton button3 = ThemeBase.createButton(context);
        LinearLayout.LayoutParams params2 = UiUtils.applyLinearLayoutParams(button3);
        params2.setMargins(padding, 0, padding, padding);
        button3.setLayoutParams(params2);
        button3.setText(BT3);
        button3.setTextSize(13);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runnable3.run();
                dialog.dismiss();
            }
        });
        MyButton button4 = ThemeBase.createButton(context);
        UiUtils.applyLinearLayoutParams(button4).setMargins(padding, 0, padding, padding);
        button4.setText(BT4);
        button4.setTextSize(13);
        // Only the fourth button has no Runnable; like back or an outside touch, it closes the
        // dialog without running any action.
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(titleView);
        layout.addView(button1);
        layout.addView(button2);
        layout.addView(button3);
        layout.addView(button4);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Same layout and add-button caption as showAddComponentDialog, but it takes a Runnable and
     * reverses the order: runOK runs first and the dialog is dismissed afterwards.
     */
    public static void showAddComponentConfirm(Context context, String message, final Runnable runOK) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).create();
        int padding = UiUtils.dpToPx(context, 10.0F);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.smart_light_red));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(context);
        UiUtils.applyLinearLayoutParams(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(17.0F);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(message);
        MyButton addButton = ThemeBase.createButton(context);
        LinearLayout.LayoutParams addParams = UiUtils.applyLinearLayoutParams(addButton);
        addParams.setMargins(padding, 0, padding, padding);
        addButton.setLayoutParams(addParams);
        addButton.setText(ResourceUtils.getString(context, R.string.components_addcomponents));
        addButton.setTextSize(13);
        // If runOK throws, dismiss is skipped and the dialog remains visible.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runOK.run();
                dialog.dismiss();
            }
        });
        MyButton cancelButton = ThemeBase.createButton(context);
        UiUtils.applyLinearLayoutParams(cancelButton).setMargins(padding, 0, padding, padding);
        // The cancel caption is read through context.getResources here, while
        // showAddComponentDialog uses ResourceUtils; both pass R.string.cancel.
        cancelButton.setText(context.getResources().getString(R.string.cancel));
        cancelButton.setTextSize(13);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(titleView);
        layout.addView(addButton);
        layout.addView(cancelButton);
        dialog.setView(layout);
        dialog.show();
    }
}
