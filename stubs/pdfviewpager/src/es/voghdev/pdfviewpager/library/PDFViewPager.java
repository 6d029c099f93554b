package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

/**
 * Stand-in for the outside PDF viewer library's PDFViewPager: a pager with one page per PDF page.
 * A relative path is a file in the cache directory.
 */
public class PDFViewPager extends ViewPager {
    public PDFViewPager(Context context, String pdfPath) {
        super(context);
        setAdapter(new PDFPagerAdapter.Builder(context).setPdfPath(pdfPath).create());
    }

    /** A replaced PDF adapter closes its file. */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = getAdapter();
        super.setAdapter(adapter);
        if (old instanceof PDFPagerAdapter && old != adapter) ((PDFPagerAdapter) old).close();
    }
}
