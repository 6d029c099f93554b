/*
 * Builds a full-screen splash view with a centre-cropped background image and, layered above it, a
 * logo centred at the bottom of a LinearLayout. Each constructor stores half the display width in
 * the shared static halfScreenWidth, adds the background first and the logo layer second, then
 * starts a 1.5 second zoom of the background through animateZoom. The constructors differ in where
 * the logo comes from, a resource id or a ready bitmap. The second also picks the logo size and
 * zoom depth from ThemeBase.currentType.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;

public class MyKenBurnsView extends FrameLayout{
	ImageView backgroundView;
	ImageView logoView;
	/**
	 * Static, so every construction overwrites it for all readers, and it holds 100 until the
	 * first view is built. A 1080 px wide display gives 540.
	 */
	public static int halfScreenWidth=100;//屏幕宽度的一半
	Context context;
	public MyKenBurnsView(Context context,Bitmap bg,int logoResId) {
		super(context);
		this.context=context;
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;          
        halfScreenWidth=width/2;
        
        backgroundView=new ImageView(this.context);
        backgroundView.setImageBitmap(bg);
        backgroundView.setScaleType(ScaleType.CENTER_CROP);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // The logo is decoded from the resource id through UiUtils, so this constructor needs no
        // pre-loaded logo bitmap.
        Bitmap logoBitmap=UiUtils.loadBitmap(this.context, logoResId);
        logoView=new ImageView(this.context);
        logoView.setImageBitmap(logoBitmap);
        LinearLayout layout=new LinearLayout(this.context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        // The 50 dp bottom padding lifts the logo off the screen edge, and dpToPx scales it by
        // screen density.
        layout.setPadding(0, 0, 0, UiUtils.dpToPx(getContext(), 50.0f));
        layout.addView(logoView);
        // Adding the background first makes the logo layer draw on top of it.
        addView(backgroundView);
        addView(layout);         
        animateZoom(backgroundView,1500L, 1f, 1.2f, 0f, 0f, 0f, 0f);
	}
	
	public MyKenBurnsView(Context _ctx,Bitmap bg,Bitmap logoBitmap)
    {
    	super(_ctx);
        context = _ctx;
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
        
        int width = dm.widthPixels;  
        int height = dm.heightPixels;         
        halfScreenWidth=width/2;
        
        backgroundView=new ImageView(context);
        backgroundView.setImageBitmap(bg);
        backgroundView.setScaleType(ScaleType.CENTER_CROP);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        logoView=new ImageView(context);
        logoView.setImageBitmap(logoBitmap);
      
        LinearLayout layout=new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // For the OpenGL Smartfren theme the logo spans the full display width and gets no
        // padding, with its height scaled by 450/1536. For example, 1080 px gives 1080*450/1536 =
        // 316 px after integer division, and multiplying before dividing keeps that result from
        // truncating to zero.
        if(com.sydalia.ui.theme.ThemeBase.currentType 
        		== com.sydalia.ui.theme.ThemeBase.ThemeType.HAIER_SMARTFREN_OPENGL){
            layout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            LayoutParams lp = new LayoutParams(width,width * 450/1536);
            logoView.setLayoutParams(lp);
        }else{
            layout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);      
            layout.setPadding(0, 0, 0, UiUtils.dpToPx(getContext(), 50.0f));
        }
        layout.addView(logoView);
      
        addView(backgroundView);
        addView(layout);   
        
        // This theme zooms to 1.2x and every other theme to 1.1x, both over 1500 ms from unscaled.
        if(com.sydalia.ui.theme.ThemeBase.currentType 
        		== com.sydalia.ui.theme.ThemeBase.ThemeType.HAIER_SMARTFREN_OPENGL){
            animateZoom(backgroundView,1500L, 1.0f, 1.2f, 
                    0.0f, 0.0f, 0.0f, 0.0f);
        }else{
            animateZoom(backgroundView,1500L, 1.0f, 1.1f, 
                    0.0f, 0.0f, 0.0f, 0.0f);
        }
    }

    /**
     * Sets the view to startZoom with no translation, then animates its scale to endZoom and its X
     * translation to endX, while the Y translation is always animated to 0. Scaling pivots on the
     * view's centre by default, so the crop grows evenly. Below API level 15 nothing runs and the
     * view stays unscaled.
     */
    private void animateZoom(View view, long duration, float startZoom, 
            float endZoom, float startX, float startY, float endX, float endY)
    
    {
		if (Build.VERSION.SDK_INT > 14)
		{
	        view.setScaleX(startZoom);
	        view.setScaleY(startZoom);
	        view.setTranslationX(0.0f);
			view.setTranslationY(0.0f);
			view.animate().translationX(endX).translationY(0.0f).scaleX(endZoom).scaleY(endZoom).setDuration(duration).start();
		}
    }
}
