/*
 * A bottom-aligned banner that reports a photo upload's success or failure, hides itself 10
 * seconds after being shown, and opens a file browser activity when tapped. showSuccess and
 * showFailure set the state and text, slide the banner in, and schedule hideTask on the handler of
 * the context, which must implement HandlerSource. setPath and showFailure record whether the
 * upload went over LAN or WAN. onClick uses state and source to choose what to open: the LAN path
 * directly, a WAN path through an HTTP share login in openShare, or the camera cache folder tagged
 * with its source.
 */
package zallaVel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.file.HTTPShare.HttpShareClient;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileViewActivity_Local_Camera_Cache;
import com.sydalia.ui.ResponseHolder;
import com.sydalia.ui.theme.ThemeBase;

import java.io.File;

public class SideTipLayout_Camera  extends TextView implements View.OnClickListener{
 	AnimationHelper animator = new AnimationHelper();
 	public String successText=null;
 	public String failureText=null;
 	
 	/**
 	 * state picks the shown text and, with source, the click target.
 	 */
 	enum State {show_suc,show_fail};
 	enum Source{wan,lan};
 	
 	State state=State.show_suc;
 	Source source=Source.lan;
 	
 	/**
 	 * Starting size in sp; the constructor replaces it with the fitted size.
 	 */
 	int textSize=15;
 	
 	public SideTipLayout_Camera(Context context) {
		super(context);
		successText = context.getResources().getString(R.string.w_photouploadsuccess); 
		failureText = context.getResources().getString(R.string.w_photouploadfailed); 
		
		// Starts GONE, so the first showSuccess or showFailure slides it in.
		this.setVisibility(View.GONE);
		setBackgroundColor(MainMetro_Cpy.themeColor1);
		// Shows themeColor2 while pressed and restores themeColor1 on release or cancel.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
					if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						setBackgroundColor(MainMetro_Cpy.themeColor2);
					}
					else if(arg1.getAction()==MotionEvent.ACTION_UP
							||arg1.getAction()==MotionEvent.ACTION_CANCEL){
						setBackgroundColor(MainMetro_Cpy.themeColor1);	
					}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
 		setTextColor(Color.WHITE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(  			
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		 
        lp.gravity=Gravity.BOTTOM;
        int padding=UiUtils.dpToPx(context, 10);
        
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		 
		int winW=dm.widthPixels;
		// The size is fitted to the screen width minus 10 dp using only the success text; the
		// failure text reuses the same size.
		textSize = CommonDialog.fitTextSize(context,textSize, winW-UiUtils.dpToPx(context, 10), successText);
        setTextSize(textSize);
        
		setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER );
        setClickable(true);
        setOnClickListener(this);
		setLayoutParams(lp);
		
		
		// A single Runnable instance is kept so removeCallbacks can cancel an earlier pending hide
		// before a new one is posted.
		hideTask= new Runnable() {
			
			@Override
			public void run() {			
				animateVisibility(false);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		if(state==State.show_suc){
			if(source==Source.lan){
				Intent intent = new Intent( getContext(), FileAct_Imi.class);
				// Mode byte 1 with HTTP_PATH opens the uploaded LAN location.
				intent.putExtra(FileAct_Imi.modeKey, (byte)1);
				intent.putExtra("HTTP_PATH", lanPath);
				ThemeBase.getInstance().startActivity(getContext(), intent);
				
			}else if(source==Source.wan){
				openShare(wanPath);
			}
		}
		else if(state==State.show_fail){
			if(source==Source.lan){
				Intent intent = new Intent( getContext(), FileAct_Imi.class);	    			 
	 			String path = UiUtils.getCameraCachePath();
	 			File f = new File(path);
	 			// Creates the cache directory if absent, so the browser opens on an existing
	 			// folder.
	 			if(!f.exists()) f.mkdirs();
	   			intent.putExtra(FileAct_Imi.modeKey, (byte)4);
	   			intent.putExtra("PATH", UiUtils.getCameraCachePath());
	   			// The CacheSource ordinal tells the cache viewer which camera source the failed
	   			// photos came from.
	   			intent.putExtra("src", FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal());
	   			
	   			ThemeBase.getInstance().startActivity(getContext(), intent);
			}
			else if(source==Source.wan){
				Intent intent = new Intent( getContext(), FileAct_Imi.class);	    			 
	 			String path = UiUtils.getCameraCachePath();
	 			File f = new File(path);
	 			if(!f.exists()) f.mkdirs();
	   			intent.putExtra(FileAct_Imi.modeKey, (byte)4);
	   			intent.putExtra("PATH", UiUtils.getCameraCachePath());
	   			intent.putExtra("src", FileViewActivity_Local_Camera_Cache.CacheSource.src_wan_camera.ordinal());
	   			
	   			ThemeBase.getInstance().startActivity(getContext(), intent);
			}
		}
 	}
	
	/**
	 * Written by setPath; onClick reads only the one matching the current source.
	 */
	String lanPath,wanPath;
	
	/**
	 * Logs in to the HTTP share stored in the "http_share" preferences and opens its folder at
	 * path in the Wi-Fi disk browser; a failed login shows its message.
	 */
	public void openShare(final String path) {
		// Checks the network before showing the spinner, so an offline tap just shows a toast.
		if(!UiUtils.isNetworkConnected(getContext())){
			Toast.makeText(getContext(), getContext().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
			return;
		}
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		// The login runs off the UI thread; both outcomes are posted back with runOnUiThread,
		// which requires the context to be an Activity.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences prefs = getContext().getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE); 
				String url = prefs.getString(HttpShareLoginAct.DATA_URL_KEY, ""); 
				String usr = prefs.getString(HttpShareLoginAct.DATA_USR_KEY, ""); 
				String pass = prefs.getString(HttpShareLoginAct.DATA_PASS_KEY, ""); 
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;
				// Passed to login, which can fill in message; the failure toast appends it.
				final ResponseHolder holder = new ResponseHolder();
				holder.context = getContext();
				 if(HttpShareClient.login(url, usr, pass, holder))
				 {
					 // Copied into a final local so the inner Runnable can capture the possibly
					 // reassigned url.
					 final String finalUrl = url;
					 ((Activity)getContext()).runOnUiThread(new Runnable() {
						 
						@Override
						public void run() {
							LoadingDialog.dismiss();
							
							Intent intent = new Intent( getContext(), FileAct_Imi.class);
							intent.putExtra(FileAct_Imi.modeKey, (byte)1);
							intent.putExtra("HTTP_PATH", path);
							intent.putExtra("url", finalUrl);
							
							ThemeBase.getInstance().startActivity(getContext(), intent);
						}
					});
				 }
				 else
				 ((Activity)getContext()).runOnUiThread(new Runnable() {
					      
					@Override
					public void run() {		
						 Toast.makeText(getContext(),getContext().getResources().getString(R.string.operationfailed)+" "+ holder.message, Toast.LENGTH_LONG).show();
						 LoadingDialog.dismiss();
						
					}
				});
				 
			}
		}).start();
	}

	/**
	 * Also switches source, so a later tap in the success state uses this path.
	 */
	public void setPath(boolean lan, String path){
		if(lan){
			source=Source.lan;
			lanPath = path;
		}
		else{
			source=Source.wan;
			wanPath =  path;
		}
	}
	
	public void showSuccess(String message){
		state=State.show_suc;
		 HandlerSource hs= (HandlerSource) getContext();
		 // Removing the pending hide first means repeated calls restart the 10000 ms timer instead
		 // of leaving an earlier hide to fire early.
		 hs.getHandler().removeCallbacks(hideTask);
		 this.setText(successText);
		 animateVisibility(true);
		 hs.getHandler().postDelayed(hideTask, 10000);
	}
	Runnable hideTask;
	
	/**
	 * Unlike showSuccess, this sets source directly, which selects the LAN or WAN cache tag on
	 * tap.
	 */
	public void showFailure(Source source){
		this.source=source;
		state=State.show_fail;
		 HandlerSource hs= (HandlerSource) getContext();
		 hs.getHandler().removeCallbacks(hideTask);
		 this.setText(failureText);
		 animateVisibility(true);
		 hs.getHandler().postDelayed(hideTask, 10000);
	}
	

	/**
	 * Slides in over 700 ms when asked to show, whether GONE or VISIBLE; slides out only from
	 * VISIBLE.
	 */
	public void animateVisibility(boolean visible){
		if(getVisibility()==View.GONE){
			if(visible)
				animator.slideIn(this, 700, 0);
		}
		else  if(getVisibility()==View.VISIBLE){
			if(visible){
				animator.slideIn(this, 700, 0);
			}
			else
				animator.slideOut(this, 700, 0);
		}
 
	}
}
