package com.pages.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import zallaVel.Screens;

/**
 * The PDF viewer opens moby.pdf, which the application copies to its cache at start. Robolectric
 * has no PdfRenderer (native), so the pages themselves are not rendered here.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {
    @Test
    public void showsTheGuidePages() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moby.pdf");
        Screens.waitFor(() -> pdf.length() == 689, 5000);
        ActivityController<PdfActivity> viewer = Robolectric.buildActivity(PdfActivity.class).setup();
        assertTrue(viewer.get().pdfPager.getAdapter() instanceof PDFPagerAdapter);
        assertEquals(viewer.get().pdfPager, ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0));
        viewer.destroy();
    }
}
