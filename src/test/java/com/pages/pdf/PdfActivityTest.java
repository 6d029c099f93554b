/*
 * Checks, with Robolectric native graphics so that bitmaps hold real pixels, that PdfActivity puts
 * its pager directly in the content view, that the pager has one page, and that this page's bitmap
 * has at least one non-white pixel.
 */
package com.pages.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import zallaVel.Screens;

/**
 * The PDF viewer opens moby.pdf, which the application copies to its cache at start, and shows
 * its one page drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfActivityTest {
    @Test
    public void showsTheGuidePages() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moby.pdf");
        // The test waits, with a limit of 5000, until the cached copy has reached 689 bytes, so
        // the viewer never opens a partly written file.
        Screens.waitFor(() -> pdf.length() == 689, 5000);
        ActivityController<PdfActivity> viewer = Robolectric.buildActivity(PdfActivity.class).setup();
        // The pager must be the first child of android.R.id.content, not wrapped in another
        // layout.
        assertEquals(viewer.get().pdfPager, ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(1, viewer.get().pdfPager.getAdapter().getCount());
        // This takes the pager's first child to be the ImageView of page 0 holding a
        // BitmapDrawable; if either cast does not hold, the test fails with ClassCastException.
        Bitmap page = ((BitmapDrawable) ((ImageView) viewer.get().pdfPager.getChildAt(0)).getDrawable()).getBitmap();
        int inked = 0;
        // Every pixel that is not exactly opaque white is counted, so a blank white page leaves
        // inked at 0 and fails the assertion below.
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getPixel(x, y) != Color.WHITE) inked++;
            }
        }
        assertTrue(inked > 0);
        viewer.destroy();
    }
}
