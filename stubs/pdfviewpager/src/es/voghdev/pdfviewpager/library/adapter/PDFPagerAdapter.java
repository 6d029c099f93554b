/*
 * Shows a PDF with one page per pager item. The Builder gathers the path, scale and page click
 * listener, and the constructor opens the file with PdfBox, resolving a relative path against the
 * cache directory. A failed open or a call to close() leaves the renderer null, so getCount gives
 * 0. Each instantiated page is rendered to a bitmap that a PageView fits to the width, zooms by
 * the shared scale and pans within bounds, and destroyItem recycles that bitmap.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

/**
 * Stand-in for the outside PDF viewer library's PDFPagerAdapter, on PdfBox-Android: each
 * page is rendered to the screen width times the scale, opens zoomed about the scale's centre and
 * can be dragged; a tap goes to the page click listener.
 */
public class PDFPagerAdapter extends PagerAdapter {
    Context context;
    PdfScale scale = new PdfScale();
    View.OnClickListener pageClickListener;
    PDDocument document;
    PDFRenderer renderer;

    PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        try {
            File file = new File(pdfPath);
            if (!file.isAbsolute()) {
                file = new File(context.getCacheDir(), pdfPath);
            }
            PDFBoxResourceLoader.init(context);
            document = PDDocument.load(file);
            renderer = new PDFRenderer(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        Context context;
        String pdfPath = "";
        PdfScale scale = new PdfScale();
        View.OnClickListener pageClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        public Builder setScale(PdfScale scale) {
            this.scale = scale;
            return this;
        }

        public Builder setOnPageClickListener(View.OnClickListener listener) {
            this.pageClickListener = listener;
            return this;
        }

        public PDFPagerAdapter create() {
            PDFPagerAdapter adapter = new PDFPagerAdapter(context, pdfPath);
            adapter.scale = scale;
            adapter.pageClickListener = pageClickListener;
            return adapter;
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : document.getNumberOfPages();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageView view = new PageView(context, renderPage(position));
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageView view = (PageView) object;
        container.removeView(view);
        view.bitmap.recycle();
    }

    /** Renders page position at the screen width times the scale, capped to keep memory sane. */
    Bitmap renderPage(int position) {
        synchronized (this) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            float zoom = Math.max(1f, Math.min(scale.scale, 4096f / screenWidth));
            try {
                return renderer.renderImage(position, screenWidth * zoom / document.getPage(position).getCropBox().getWidth());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void close() {
        try {
            if (document != null) document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
    }

    /** One page: fitted to the width, then zoomed by the scale about its centre; drags pan it. */
    class PageView extends ImageView {
        Bitmap bitmap;
        Matrix matrix = new Matrix();
        boolean placed;
        GestureDetector detector;

        PageView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            setBackgroundColor(Color.LTGRAY);
            setScaleType(ScaleType.MATRIX);
            setImageBitmap(bitmap);
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (pageClickListener != null) pageClickListener.onClick(PageView.this);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    pan(-dx, -dy);
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (placed || w == 0) return;
            placed = true;
            float fit = (float) w / bitmap.getWidth();
            matrix.setScale(fit, fit);
            matrix.postScale(scale.scale, scale.scale, scale.centerX, scale.centerY);
            pan(0, 0);
        }

        /** Moves the page by (dx, dy), kept inside the view. */
        void pan(float dx, float dy) {
            float[] v = new float[9];
            matrix.getValues(v);
            float width = bitmap.getWidth() * v[Matrix.MSCALE_X];
            float height = bitmap.getHeight() * v[Matrix.MSCALE_Y];
            float x = clamp(v[Matrix.MTRANS_X] + dx, getWidth() - width);
            float y = clamp(v[Matrix.MTRANS_Y] + dy, getHeight() - height);
            matrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
            setImageMatrix(matrix);
        }

        /** Keeps a page edge at or beyond the view edge; a page smaller than the view is centred. */
        float clamp(float t, float min) {
            if (min > 0) return min / 2;
            return Math.max(min, Math.min(0, t));
        }

        /** Lets the pager turn the page only once the page is dragged to that side's edge. */
        @Override
        public boolean canScrollHorizontally(int direction) {
            float[] v = new float[9];
            matrix.getValues(v);
            float min = getWidth() - bitmap.getWidth() * v[Matrix.MSCALE_X];
            return direction < 0 ? v[Matrix.MTRANS_X] < 0 : v[Matrix.MTRANS_X] > min && min < 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }
}
