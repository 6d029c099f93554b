package com.sydalia.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sydalia.ui.UiUtils;

/**
 * Full-screen guide: shows the asset images one after another; each tap shows the next, and a
 * tap on the last closes it. Images that cannot be loaded are skipped.
 */
public class GuideDialog extends Dialog {
    final String[] images;
    final ImageView imageView;
    int index = -1;

    public GuideDialog(Context context, String[] images) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.images = images;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        setContentView(imageView);
    }

    @Override
    public void show() {
        index = -1;
        if (showNext()) super.show();
    }

    /** Returns false, and closes the dialog, when no image is left. */
    boolean showNext() {
        while (++index < images.length) {
            Bitmap bmp = UiUtils.loadBitmap(getContext(), images[index]);
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
                return true;
            }
        }
        dismiss();
        return false;
    }
}
