/*
 * Splash screen that picks both its view and the next screen from ThemeBase.currentType. For the
 * Metro, MTS and COMMON1 themes it shows a login-style view ticked once a second by a Timer,
 * starts a StatusChecker and waits for onCheckDone or onCheckDoneWithStatus. For every other theme
 * it shows MyKenBurnsView, and a worker thread calls launchNextScreen. Each path keeps the splash
 * up for at least 700 ms, starts the next activity through mainHandler, then finishes this one 1 s
 * later after nulling contentView. onCreate must set mainHandler and startTime before any callback
 * runs.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.pages.ussd.DeviceStatus;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.theme.ThemeBase;
import com.sydalia.ui.theme.ThemeBase.ThemeType;
import com.zennora.set.RouterSettings;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zallaVel.MetroMainAct;
import zallaVel.SimpleLoginView;
import zallaVel.StatusCallback;
import zallaVel.StatusChecker;

import style2.Style2Act;

public class WelcomAct
  extends Activity
  implements StatusCallback
{
  View contentView;
  Handler mainHandler;
  long startTime;
  Context context;
  
  Timer detectTimer = null;
  TimerTask detectTask = null;
  
  /**
   * Cancels both the timer and the task and nulls them, so a second call does nothing.
   */
  private void cancelTimers()
  {
    if (detectTimer != null)
    {
      detectTimer.cancel();
      detectTimer = null;
    }
    if (detectTask != null)
    {
      detectTask.cancel();
      detectTask = null;
    }
  }
  
  @Override
  protected void onDestroy()
  {
    // Stops the one-second schedule so no further ticks fire after the activity is destroyed.
    cancelTimers();
    super.onDestroy();
  }
  
  /**
   * Picks the next activity by theme: Metro goes to MetroMainAct, MTS to Style2Act and every other
   * theme to MainActivity. Finishing is delayed 1 s so the slide transition plays while this
   * activity is still alive.
   */
  public void launchNextScreen(final boolean firstRun)
  {
    Intent startMainActivity;

    if(com.sydalia.ui.theme.ThemeBase.currentType 
        		          == ThemeType.HAIER_SMARTFREN_METRO){
    	startMainActivity = new Intent(WelcomAct.this, MetroMainAct.class);
    }else if(com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.ZTE_MTS){
    	startMainActivity = new Intent(WelcomAct.this, Style2Act.class);    	
    }else{
        startMainActivity = new Intent(WelcomAct.this, MainActivity.class);
    }
    
    startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(startMainActivity);
    overridePendingTransition(R.anim.slide_right_in_5s, R.anim.slide_left_out_5s);
    mainHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        contentView = null;
        WelcomAct.this.finish();
        System.gc();
      }
    }, 1000L);
  }
  
  /**
   * Hands the main-thread handler to the StatusCallback caller, and returns null until onCreate
   * creates it.
   */
  @Override
  public Handler getHandler()
  {
    return mainHandler;
  }
  
  /**
   * Runs when the status check finds a device. The delay tops the splash up to 700 ms after
   * startTime: a check that ends 250 ms in waits 450 ms, and one that ends at 900 ms waits 0.
   * Posting to mainHandler makes the launch run on the main thread whichever thread called back.
   */
  @Override
  public void onCheckDoneWithStatus(long timeTakenInMs, final DeviceStatus status)
  {
    Log.i("ADDC","<<已经检测到设备>>");
    long curTime = SystemClock.uptimeMillis();
    long timeTakenSoFar = curTime - startTime;
    
    long timeToWaitInMs = 0L;
    long minTimeBeforeProceesMs = 700L;
    
    if (timeTakenSoFar < minTimeBeforeProceesMs) {
      timeToWaitInMs = minTimeBeforeProceesMs - timeTakenSoFar;
    }
    mainHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        
        Log.i("ADDC","_featrue="+ThemeBase.currentType);
        Intent startMainActivity;

        if(com.sydalia.ui.theme.ThemeBase.currentType 
        		          == ThemeType.HAIER_SMARTFREN_METRO){
        	Log.i("ADDC","这个");
            startMainActivity = new Intent(WelcomAct.this, MetroMainAct.class);
            // Only the Metro screen receives the outcome, as CON=true and the detected status
            // under SER. MTS and COMMON1 go to MainActivity in this callback.
            startMainActivity.putExtra("CON", true);
            startMainActivity.putExtra("SER", status);
        }else{
        	Log.i("ADDC","其他");
            startMainActivity = new Intent(WelcomAct.this, MainActivity.class);
        }
        
        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMainActivity);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        mainHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            contentView = null;
            WelcomAct.this.finish();
            System.gc();
          }
        }, 1000L);
      }
    }, timeToWaitInMs);
  }
  
  /**
   * Uses the same 700 ms timing as onCheckDoneWithStatus when no device is found. The Metro screen
   * gets CON=false and no SER extra.
   */
  @Override
  public void onCheckDone(long timeTakenInMs)
  {
    Log.e("ADDC","<<没有检测到设备>>");
    long curTime = SystemClock.uptimeMillis();
    long timeTakenSoFar = curTime - startTime;
    
    long timeToWaitInMs = 0L;
    long minTimeBeforeProceesMs = 700L;
    
    if (timeTakenSoFar < minTimeBeforeProceesMs) {
      timeToWaitInMs = minTimeBeforeProceesMs - timeTakenSoFar;
    }
    mainHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        
        Log.e("ADDC","_featrue="+ThemeBase.currentType);
        Intent startMainActivity;
        if(com.sydalia.ui.theme.ThemeBase.currentType 
        		          == ThemeType.HAIER_SMARTFREN_METRO){
        	Log.e("ADDC","这个");
            startMainActivity = new Intent(WelcomAct.this, MetroMainAct.class);
            startMainActivity.putExtra("CON", false);
        }else{
        	Log.e("ADDC","其他");
            startMainActivity = new Intent(WelcomAct.this, MainActivity.class);
        }

        startMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMainActivity);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        mainHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            contentView = null;
            WelcomAct.this.finish();
            System.gc();
          }
        }, 1000L);
      }
    }, timeToWaitInMs);
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
	// Clears the shared RouterSettings instance each time this splash is created.
	RouterSettings.instance=null;
    super.onCreate(savedInstanceState);
    context = this;
    String cfgPath=UiUtils.getConfigPath(this);
    if(cfgPath!=null){
    	ResourceUtils.setConfigPath(cfgPath);
    }
    
    // This has to come before setContentView, because Android rejects window features requested
    // after the content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Created on the main thread, so everything posted through it, including the status-check
    // outcome, runs on the UI thread.
    mainHandler = new Handler();
    
    if(com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.HAIER_SMARTFREN_METRO
    		||com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.ZTE_MTS
    		||com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.COMMON1_HAIER_SMART){
    	// Metro uses SimpleLoginView, while COMMON1 and MTS use LoginLayoutTwo with their own logo
    	// and background asset paths.
    	if(com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.HAIER_SMARTFREN_METRO){
            contentView = new SimpleLoginView(this);
    	}else if(com.sydalia.ui.theme.ThemeBase.currentType 
        		== ThemeType.COMMON1_HAIER_SMART){
        	contentView = new LoginLayoutTwo(this,"res/cmn1/app_logo.png","res/cmn1/cmn_bg_a.png");
	    }else{
    		contentView = new LoginLayoutTwo(this,"res/mts/mts_logo.png","res/mts/bk2.png");
    	}
    	
        // The Timer thread fires at once and then every 1000 ms, passing each tick to the main
        // thread through mainHandler.
        detectTimer = new Timer();
        detectTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Every polled view must implement Ticker. Once contentView is
                        // cleared before finishing, late ticks are skipped.
                        if (contentView != null) {
                            ((Ticker) contentView).tick();
                        }
                    }
                });
            }
        };
        detectTimer.schedule(detectTask, 0, 1000);
    }else if(com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.HAIER_SMARTFREN_OPENGL){
        //SmartfrenOpengl
        Bitmap logoBitmap=UiUtils.loadBitmap(this, "res/smartfren_haier/logo_bottom.jpg");
        Bitmap bg=UiUtils.loadBitmap(this, "res/smartfren_haier/lg_bk.jpg");
        contentView = new MyKenBurnsView(this,bg,logoBitmap);
    }else{
        Bitmap bg=UiUtils.loadBitmap(this, "res/sydalia/sydalia_lg.jpg");
        contentView = new MyKenBurnsView(this,bg,R.drawable.sydalia_logo);
    }
    setContentView(contentView);
    if(com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.HAIER_SMARTFREN_METRO
    		||com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.ZTE_MTS
    		||com.sydalia.ui.theme.ThemeBase.currentType 
    		== ThemeType.COMMON1_HAIER_SMART){
    	// startTime is taken just before the check starts, and the callbacks measure their 700 ms
    	// minimum from here.
    	startTime = SystemClock.uptimeMillis();

    	StatusChecker task = new StatusChecker(this, true);
      
    	task.setContext(this);
    	task.start();
    }else{
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            long timeStampAtAppLaunch = System.currentTimeMillis();
            
            String appDataDir = getDir("entry", 0).getAbsolutePath();
            boolean firstRun = !new File(appDataDir).exists();
            
            long totalTimeForLoadingItems = System.currentTimeMillis() - 
              timeStampAtAppLaunch;
            // Only the getDir call is timed, so the thread sleeps the rest of the 700 ms; if it
            // took 20 ms, the sleep is 680 ms.
            long minTimeToDisplayIntroImage = (long)700;
            if (totalTimeForLoadingItems < minTimeToDisplayIntroImage) {
              try
              {
                Thread.sleep(minTimeToDisplayIntroImage - 
                  totalTimeForLoadingItems);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
            final boolean firstRunFinal = firstRun;
            mainHandler.post(new Runnable()
            {
              @Override
              public void run()
              {
                // Posted back so the launch runs on the UI thread rather than on this worker.
                launchNextScreen(firstRunFinal);
              }
            });
          }
        }).start();
    }
  }
  
  /**
   * Returns this activity as the context that StatusCallback asks for.
   */
  @Override
  public Context getContext()
  {
    return this;
  }

}
