package es.voghdev.pdfviewpager.library.adapter;

/**
 * Stand-in for the outside PDF viewer library's PdfScale: the zoom a page opens at, and the point
 * (in view pixels) it zooms about.
 */
public class PdfScale {
    float scale = 1f;
    float centerX = 0f;
    float centerY = 0f;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }
}
