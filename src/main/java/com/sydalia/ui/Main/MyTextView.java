/*
 * Draws a filled dark-red disc sized from the view width, with a short string centred over it in
 * white, recomputing both from the current width on every draw. setDisplayText stores the string
 * and invalidates so onDraw repaints. onDraw does not call super, so only that string is drawn,
 * not the TextView's own text.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	private String text; 
	private int textColor; 
	private float textSize; 
	private float textWidth;
	private Paint paint; 
	private int viewWidth;
	private int viewHeight;
	private float strokeWidth;
	public MyTextView(Context context) {
		this(context, null);
	}
	public MyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	/**
	 * text starts empty so onDraw's length check has a value before setDisplayText is first
	 * called, and the colour defaults to white.
	 */
	private void initPaint(){ 
		text="";
		
		textColor = Color.WHITE;
		
		paint = new Paint(); 
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		
		textSize=(float) ((double)viewWidth * 0.7);
		strokeWidth  = (float)((double)viewWidth * 0.1);
		int contW = getWidth(); 
		int contH = getHeight(); 

		// The radius is half the width minus half the stroke, so the stroked edge reaches the view
		// edge: a width of 100 gives stroke 10 and radius 45, putting the outer edge at 50.
		int radius = (int)((float)(contW/2) - strokeWidth / 2.0f);
		
		/**draw circle of background**/
		resetPaint();
		paint.setColor(Color.parseColor("#9d0b0e"));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(strokeWidth);
		// Both centre coordinates come from the width, so in a view taller than it is wide the
		// disc sits at the top rather than the middle.
		canvas.drawCircle(contW/2, contW/2, radius, paint);

		
		/**draw text**/
		resetPaint();
		
		paint.setStrokeWidth(0); 
		paint.setColor(textColor); 
		
		paint.setStyle(Paint.Style.STROKE); 
		paint.setTypeface( Typeface.DEFAULT);
		
		// Three-character strings use half the width as the font size and all others 0.6 of it, so
		// a width of 100 gives 50 or 60 px.
		if(text.length() == 3)
		{
			textSize=(float) ((double)viewWidth * 0.5);
			paint.setTextSize(textSize); 
			textWidth = this.measureTextWidth(text, textSize);
			float centerX = contW/2 - textWidth/2.0f;
			// The baseline is half the width, minus sqrt(3)/8 of the width, plus half the text
			// width. With a width of 100 that is 50 − 21.65 + textWidth/2.
			float centerY = (float) ((double)(contW/2) - (Math.sqrt(3.0)* (contW/2)/4.0) + textWidth/2.0f);
			canvas.drawText(text, centerX, centerY, paint);
		}
		else
		{
			textSize=(float) ((double)viewWidth * 0.6);
			paint.setTextSize(textSize); 
			textWidth = this.measureTextWidth(text, textSize);
			// Centred horizontally by half the measured width, with the baseline a third of the
			// text width below the centre.
			canvas.drawText(text, contW/2 - textWidth/2.0f, contW/2 + textWidth/3.0f, paint); 
		}
		
		
	} 
	
	/** 
	 * 显示 
	 */ 
	public void setDisplayText(String displayText) { 
		text = displayText; 
		invalidate(); 
	} 

	private void resetPaint() {
		paint.reset(); 
		paint.setAntiAlias(true); 
	}
	
	/**
	 * Measures with a fresh TextPaint at the given size and the default typeface, matching the
	 * Typeface.DEFAULT used for drawing, and returns the advance width in pixels.
	 */
	public float measureTextWidth(String text, float fontSize )
	{
		TextPaint tp = new TextPaint();   
		tp.setTextSize(fontSize);
		return tp.measureText(text);        
	}
}
