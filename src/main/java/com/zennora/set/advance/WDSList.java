/*
 * Shows WdsEntry records under a header label, each row a bold title from the entry's comment over
 * a line with its MAC and a fixed "Auto" rate. WdsAdapter reads the entries list given to the
 * constructor, so callers change that list and then call refresh. onMeasure asks for the largest
 * AT_MOST height so the list measures all its rows instead of scrolling. Rows are WDSView
 * instances, and a recycled view is reused only when it is one.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.theme.ThemeBase;

import java.util.ArrayList;

public class WDSList extends ListView{
    ArrayList<WdsEntry> entries;
	TextView headerText;
    WdsAdapter adapter;
    LinearLayout headerLayout;
    
    /**
     * 0 means not yet computed; the first WDSView fits it to the screen width and every later row
     * in this list reuses that value.
     */
    int textSize = 0;
    
    public WDSList( Context ctx, ArrayList<WdsEntry> entries ){
        super( ctx );
        this.entries = entries;
        
        UiUtils.dpToPx(getContext(), 2);

        headerText = new TextView(getContext());
        headerText.setTextSize(13);
        headerText.setText("Click to remove items");
        UiUtils.applyLinearLayoutParams(headerText);
        headerText.setTextColor(Color.WHITE);
        headerText.setBackgroundColor(ThemeBase.getThemeColor(getContext()));
        
        headerLayout = new LinearLayout(getContext());
        headerLayout.addView(headerText);
        
        
        
        setFooterDividersEnabled( true );
        
        adapter = new WdsAdapter();
    	// The header is added before setAdapter, which older Android versions require.
    	addHeaderView(headerLayout);
        setAdapter( adapter );
    }
    
    public void refresh(){
    	adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onMeasure( int w, int h ){
        // Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec, so
        // with AT_MOST the list takes its full content height.
        super.onMeasure( w, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) );
    }
    
    
    public class WdsAdapter extends BaseAdapter{
        public int getCount(){
            return entries.size();
        }
        
        public Object getItem( int position ){
            // Rows are read from entries by position in getView, so item objects and ids are not
            // used.
            return null;
        }
        
        public long getItemId( int position ){
            return 0;
        }
        
        public View getView( int position, View convertView, ViewGroup parent ){
            WDSView row;
            if( convertView == null ){
                row = new WDSView(getContext());
            }else if( !(convertView instanceof WDSView) ){
                row = new WDSView(getContext());
            }else
                row = (WDSView) convertView;
            WdsEntry e = entries.get( position );
            row.titleView.setText(e.comment);
            // The entry's rate field is not shown; the text is always "Auto".
            row.rateView.setText("Mac Address:" + e.mac + "   Tx Rate:" + "Auto");


            return row;
        }
    } // end of WdsAdapter
    
    public class WDSView extends LinearLayout{
        public TextView titleView;
        public TextView rateView;        
    	public LinearLayout bodyLayout;


       public WDSView( Context ctx ){
            super( ctx );

    		if (textSize == 0) {
    			Resources resources = getResources();
    			DisplayMetrics metrics = resources.getDisplayMetrics();
    			// Starts from size 13 and fits a sample line to the screen width minus 20 dp.
    			textSize = CommonDialog.fitTextSize(getContext(), 13, metrics.widthPixels - UiUtils.dpToPx(getContext(), 20), "-Mac-Address:DD-DD-DD-DD-DD-DD  Tx Rate:Auto"); 

    		}
    		
            
            setOrientation( LinearLayout.VERTICAL );
            UiUtils.dpToPx(getContext(), 10);

            LinearLayout ll = new LinearLayout( ctx );
            UiUtils.applyLinearLayoutParams(ll);
            
            addView(ll);
            titleView = new TextView( ctx );
            // The title is drawn 4 units larger than the detail line.
            titleView.setTextSize(textSize+4);

  
            titleView.setTextColor( Color.BLACK );
            titleView.getPaint().setFakeBoldText( true );
            ll.addView(titleView);
            
            LinearLayout ll2 = new LinearLayout( ctx );
            bodyLayout = ll2;
            UiUtils.applyLinearLayoutParams(ll2);
            addView(ll2);
            
            rateView = new TextView( ctx );
            rateView.setTextSize(textSize);
            rateView.setTextColor(Color.BLACK);
            ll2.addView(rateView);
       }
    } // end of WDSView
}
