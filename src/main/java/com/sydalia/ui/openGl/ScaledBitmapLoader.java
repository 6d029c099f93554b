/*
 * Decodes an image file in two passes when the view has a context, and otherwise returns null. A
 * bounds-only pass reads the size, and an integer sample size is taken from the larger side
 * against a target width. The second pass then decodes in RGB_565.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.UiUtils;

// Decodes an image file downsampled to thumbnail size.
public class ScaledBitmapLoader extends BitmapSource {			
	String filePath;
	
	public ScaledBitmapLoader(String filePath) {
		this.filePath = filePath;
	}
	@Override
	protected Bitmap decodeBitmap(MainGlView view) {
		Context context=view.getContext();
        if (context!=null) {
        	int densityX;
        	// With sizeMode 1 the target is a fixed 192 or 96 pixels depending on density;
        	// otherwise it is 96 dp converted to pixels.
        	if (sizeMode == 1) {
        		densityX = (MainGlView.density > 1.5f) ? 192 : 96;
        	}
    		else {
    			densityX = UiUtils.dpToPx(context, 96.0f);
    		}
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);

            int maxDimension = (o.outHeight > o.outWidth) ? o.outHeight : o.outWidth;
            	
			if (maxDimension > densityX) {				
				// Uses integer division, so a 1000x600 image against a target of 192 gets 5.
				// Images at or below the target keep the default sample size.
				o.inSampleSize = maxDimension / densityX; //96 = decode as thumbnail
			}

            o.inJustDecodeBounds = false;

            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inPurgeable = true;
            o.inInputShareable = true;        					
            o.inDither = false;    
                        
            Bitmap b = BitmapFactory.decodeFile(filePath, o);
            return b;
        }
        else
        {
        	return null;
        }		
	}	
}
