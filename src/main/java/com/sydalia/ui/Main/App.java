/*
 * Application subclass that, when the process starts, fills static label and login-message strings
 * from resources, replaces the SERIF typeface, resets the theme, runs app-wide initialization and
 * copies a bundled PDF asset into the cache directory. It publishes itself through the static
 * instance field, so other code can reach its resources and the activity references held by its
 * setters and getters. The order inside onCreate matters: instance must be set before
 * initLoginMessages, because that method reads resources through it.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.MainActivity;

import es.voghdev.pdfviewpager.library.asset.CopyAssetThreadImpl;

import java.io.File;
import java.lang.reflect.Field;

import zallaVel.MetroMainAct;

public class App extends Application {
   
        /**
         * Set in onCreate before AppInitializer.init and initLoginMessages, so code reached from
         * those calls can use it. It is null until onCreate has run.
         */
        public static App instance;
        
        /**
         * These activity references live on the process-wide application object. Only the setters
         * replace them and nothing here clears them, so each one keeps the last activity passed
         * in.
         */
        Activity currentActivity;
        public void setActivity(Activity activity) {
                this.currentActivity = activity;
        }
        
        MetroMainAct metroMainAct;
        public void setMetroMainAct(MetroMainAct metroMainAct) {
                this.metroMainAct = metroMainAct;
        }
        
        public MetroMainAct getMetroMainAct() {
            return this.metroMainAct;
        }
        
        MainActivity mainActivity;
        public void setMainActivity(MainActivity mainActivity) {
                this.mainActivity = mainActivity;
        }
        
        public MainActivity getMainActivity() {
            return this.mainActivity;
        }

        public String tag;
        
        /**
         * Shared static labels that are filled once in onCreate.
         */
        public static String allImagesLabel, allVideosLabel, allAudiosLabel, allPackagesLabel, allDocumentsLabel, searchFileLabel;
       /**
        * Login messages loaded by initLoginMessages; they stay null until onCreate has run.
        */
       public static String errorHappenMessage,loginErrorMessage,randTimeoutMessage,hackMessage;
   
        @Override
        public void onCreate() {
 
            // Each label is the localized resource string wrapped in angle brackets, e.g. a string
            // Images becomes <Images>.
            allImagesLabel = "<" + getResources().getString(R.string.w_allimages) + ">";
            allVideosLabel = "<" + getResources().getString(R.string.w_allvideos) + ">";
            allAudiosLabel = "<" + getResources().getString(R.string.w_allaudios) + ">";
            allPackagesLabel = "<" + getResources().getString(R.string.w_allpackages) + ">";
            allDocumentsLabel = "<" + getResources().getString(R.string.w_alldocuments) + ">";
            searchFileLabel = "<" + getResources().getString(R.string.w_searchfile) + ">";
            
            appContext = App.this;
            
            // Runs before the theme reset and the initializer, so any later read of Typeface.SERIF
            // gets the replacement font.
            overrideSerifFont();
            com.sydalia.ui.theme.ThemeBase.resetTheme();
            
            // Must come before initLoginMessages, which reads resources through App.instance
            // rather than through this.
            instance = App.this;
            
            AppInitializer.init();
            
    
            initLoginMessages();
            
            com.pages.log.VersionCheck.reset();
            
            // Copies the bundled moby.pdf asset into the cache directory under the same name. The
            // Handler is bound to the main thread that runs onCreate.
            new CopyAssetThreadImpl(this,new Handler()).copy("moby.pdf", new File(getCacheDir(), "moby.pdf").getAbsolutePath());
        }
        
        @Override
        public void onTerminate() {
        Log.d("APP", "onTerminate");
        }

        @Override
        public void onLowMemory() {
        super.onLowMemory();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("APP", "onConfigurationChanged");

        }

        /**
         * Reads resources through the static instance, so it only works after onCreate has set
         * that field.
         */
        void initLoginMessages() {
            errorHappenMessage = com.sydalia.ui.Main.App.instance.getResources().getString(R.string.login_errorhappen);
            loginErrorMessage = com.sydalia.ui.Main.App.instance.getResources().getString(R.string.login_error);
            randTimeoutMessage = com.sydalia.ui.Main.App.instance.getResources().getString(R.string.login_randtimeout);
            hackMessage = com.sydalia.ui.Main.App.instance.getResources().getString(R.string.login_hack);
        }

    // Replaces the system SERIF typeface with the app's bundled font via reflection
    private void overrideSerifFont() {
        try {
            Field defaultFontFamily = Typeface.class.getDeclaredField("SERIF");
            defaultFontFamily.setAccessible(true);
            // SERIF is a static field, so the target passed to set is null, and the font is loaded
            // from FontUtils.lightFontPath. If either reflective step throws, the stack trace is
            // printed and SERIF is left unchanged.
            defaultFontFamily.set(null, Typeface.createFromAsset(getAssets(), com.pages.log.FontUtils.lightFontPath));
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
        
        public Context appContext;
        public void attachContext(Context context) {
        }


        public void detachContext(Context context) {                
        }
}
