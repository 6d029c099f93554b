/*
 * A full-screen dark gray vertical layout holding a background image panel sized from the screen
 * metrics, with a bold white "connecting" message below it. The message animates trailing dots:
 * each tick() call from the Ticker driver advances one of four frames.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.Ticker;
import com.sydalia.ui.UiUtils;

public class SimpleLoginView extends LinearLayout implements Ticker {
	public String connectingText = null; 
 	TextView messageView;
	/**
	 * Four frames holding zero to three dots, built once in the constructor.
	 */
	String[] dotFrames=null; 
	int frameIndex=0;
	ImageView logoView =null;
	public SimpleLoginView(Context context) {
		super(context);
		connectingText = context.getResources().getString(R.string.connecting_device);
		dotFrames= new String[]{ connectingText,
			 connectingText+".",
			 connectingText+"..",
			 connectingText+"..."};
		buildLayout(context);
	}
 
	@Override
	public void tick() {
		// Shows the current frame and then advances; after index 3 it wraps to 0, so the dots
		// cycle with each tick.
		messageView.setText(dotFrames[frameIndex]);
		
		frameIndex++;
		if(frameIndex>3)
			frameIndex=0;
	}
	private void buildLayout(Context context){
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT); 
		this.setLayoutParams(lp0);
		setGravity(Gravity.CENTER);
		
		LinearLayout logo = new LinearLayout(context);
		logo.setOrientation(VERTICAL);
		logo.setGravity(Gravity.CENTER);
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		int logo_w;
		int logo_h;
		int padding;
		
		// Portrait, e.g. height 1280: logo_h 960, padding 120, logo_w 576. Landscape, e.g. width
		// 1280: logo_w 426, logo_h 710, padding 0.
		if(dm.widthPixels<dm.heightPixels){
			logo_h = ( dm.heightPixels*3/4 );
			
			padding = logo_h*1/8;
			
			logo_w = logo_h*48/80;
		}
		else {
			 
			logo_w = dm.widthPixels/3;
			logo_h = logo_w*80/48;
			padding = 0;
		}
		
		// Defaults to 480x340. Screens narrower than 480 keep that ratio, e.g. width 360 gives
		// 255. Otherwise, if logo_w is below the smaller screen side, the width becomes two thirds
		// of that side, e.g. 720 gives 480x340.
		int bk_width=480;
		int bk_heigh=340;
		if (dm.widthPixels < 480) {
			bk_width = dm.widthPixels;
			bk_heigh = (int) ((bk_width / 480.0f) * 340.0f + 0.5f);
		} else {
			int min = Math.min(dm.heightPixels, dm.widthPixels);
			if (logo_w < min) {
				bk_width = (int) (min * 2 / 3.0f);
				bk_heigh = (int) ((bk_width / 480.0f) * 340);
			}
		}
		
		
 		///////// add background
		logo.setLayoutParams(new LinearLayout.LayoutParams(bk_width,bk_heigh));
		UiUtils.setBackground(logo, UiUtils.loadDrawable(context,"res/smartfren_haier/bk.jpg"));
		
		
		// Bottom padding is nonzero only in portrait, which lifts the content.
		this.setPadding(0, 0, 0, padding);
		this.setBackgroundColor(Color.DKGRAY);
		this.addView(logo);
		
		messageView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  			
    			LayoutParams.WRAP_CONTENT,
    			LayoutParams.WRAP_CONTENT);
         // The parent centers its children, and this gravity centers the message horizontally
         // below the panel.
         lp.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		messageView.setText(dotFrames[0]);
		messageView.setLayoutParams(lp);
		messageView.setTextSize(15);
		messageView.getPaint().setFakeBoldText(true);
		messageView.setTextColor(Color.WHITE);
		
		 
		this.addView(messageView);
	}
}
