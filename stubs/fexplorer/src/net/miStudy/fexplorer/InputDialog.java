package net.miStudy.fexplorer;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Asks for one line of text. The dialog stays open while the listener refuses the text.
 */
public class InputDialog {
    public interface OnConfirmListener {
        /** Returns false to refuse the text and keep the dialog open. */
        boolean onConfirm(String text);
    }

    final Context context;
    final String title;
    final String message;
    final String text;
    final OnConfirmListener listener;

    public InputDialog(Context context, String title, String message, String text, OnConfirmListener listener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.text = text;
        this.listener = listener;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(text);
        input.setSelection(input.getText().length());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show, so a refused text does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.onConfirm(input.getText().toString().trim())) {
                    dialog.dismiss();
                }
            }
        });
    }
}
