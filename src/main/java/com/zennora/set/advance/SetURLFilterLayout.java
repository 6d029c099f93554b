/*
 * Builds a vertical settings panel for a URL filter: a checkbox that turns filtering on or off, a
 * warning text, a list of URL slots and an Apply button. The constructor shows a loading dialog
 * and starts fetchData, which GETs mark_set_url.w.xml on a worker thread and passes the XML to
 * populateFromXml on the UI thread. The shared urls list is filled by that fetch and read by
 * saveUrls. saveUrls rejects case-insensitive duplicates, then POSTs the checkbox state and URL
 * fields to wxml/set_url.xml. View updates from worker threads go through runOnUiThread, so the
 * context must be an Activity.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.http.HttpClient.HttpResult;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.ResponseHolder;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

public class SetURLFilterLayout extends LinearLayout implements Refreshable{
    CheckBox enableCheckBox;
    TextView warningText;
    /**
     * Given to the list view in initViews and assigned to its items field in populateFromXml;
     * saveUrls treats "-" entries as empty slots.
     */
    ArrayList<String> urls;
    int textSize = 15;
    LinearLayout container;
    top_tek_QR_list urlList;


    public SetURLFilterLayout( Context ctx ){
        super(ctx);
        // 10 dp, converted to pixels, used as the margin on all four sides of the container.
        int urlfilter_padding = UiUtils.dpToPx(getContext(), 10);
        setOrientation( LinearLayout.VERTICAL );
        container = new LinearLayout( getContext() );
        container.setOrientation( LinearLayout.VERTICAL );
        LayoutParams cp  = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
        cp.setMargins( urlfilter_padding, urlfilter_padding, urlfilter_padding, urlfilter_padding );
        container.setLayoutParams( cp );
        addView(container);

        // Order matters: container must exist first, and createButton appends to container, so
        // adding the button after initViews places Apply below the list.
        initViews();
        addApplyButton();


        // Clears any dialog still showing before a new one opens; fetchData dismisses it when the
        // request finishes.
        LoadingDialog.dismiss();
        LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		fetchData();
    }
    
    
    
	private Button createButton( String text ){
		Context ctx = getContext();
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// Converts 5 dp to pixels, rounded to nearest; at density 2.0 that is 10.5, giving 10 px.
		int button_padding = (int) (metrics.density * 5 + 0.5F); // dip to pixel
		final Button btn = new Button( ctx );
		btn.setTextSize( 15 );
		btn.setTextColor( Color.BLACK );
		btn.setText( text );
		btn.setBackgroundResource( R.drawable.bg_btn_custom );
		btn.setPadding( button_padding*2, 0, button_padding*2, 0 );
		LayoutParams btnParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		btnParams.gravity = Gravity.RIGHT;
		btnParams.topMargin = (int) (metrics.density * 10 + 0.5F);
		btnParams.rightMargin = button_padding;

		btn.setLayoutParams( btnParams );
		container.addView(btn);
		return btn;
	}
	

    private void initViews(){
    	//Enable URLFilter CheckBox
    	enableCheckBox = new CheckBox( getContext() );
    	enableCheckBox.setTextSize(textSize);
    	enableCheckBox.setText( ResourceUtils.getString(getContext(), R.string.urlfiltersetting_enableurlfilter) );
    	enableCheckBox.setTextColor( Color.BLACK );
 
    	enableCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton bv, boolean c) {
            	// The listener is registered before warningText and urlList are created, so this
            	// guard keeps an early toggle from touching null views.
            	if( urlList == null )
            		return;
            	
                if( enableCheckBox.isChecked() ){
                	urlList.setVisibility(View.VISIBLE);
                	warningText.setVisibility(View.VISIBLE);
                }else{
                	warningText.setVisibility(View.GONE);
                	urlList.setVisibility(View.GONE);
                }
            }
        });
    	
    	container.addView(enableCheckBox);
    	
 
    	//Warning Text
      	warningText = new TextView( getContext() );
    	warningText.setTextSize(13);
    	warningText.setTextColor( Color.BLACK );
    	warningText.setText( ResourceUtils.getString(getContext(), R.string.urlfiltersetting_warning)  );
    	// Warning and list start visible until populateFromXml sets the state reported by the
    	// device.
    	warningText.setVisibility(View.VISIBLE);
    	container.addView(warningText);    	
    	

    	
    	//List View
		urls = new ArrayList< String >();
		// Ten "-" placeholders fill the list until the fetch replaces them; ten matches the url0
		// to url9 fields that saveUrls sends.
		for(int i=0; i< 10; i++){
			urls.add("-");
		}
		urlList = new top_tek_QR_list(getContext(), urls, com.zennora.set.FilterType.URL );
		container.addView( urlList );
    }


	void addApplyButton(){
		Button btn = createButton(ResourceUtils.getString(getContext(), R.string.apply));
		btn.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		saveUrls();
        	}
        });
	}



	private void populateFromXml(ResponseHolder rh, String enable){
		// Refills the same list object in place with the <url> values from the response, which may
		// be fewer than ten; the loop stops when extractBetween on the holder returns null.
		urls.clear();
		while(true){
			String url = UiUtils.extractBetween( rh, "<url>", "</url>" );
			if( url == null )
				break;
			
			urls.add(url);
		}
		
		// Only the exact string "0" disables; any other value checks the box, and a change of
		// checked state also runs the listener, which sets the warning's visibility.
		if(enable.equals("0")){
			enableCheckBox.setChecked(false);
			urlList.items = urls;
			urlList.refresh();
			urlList.setVisibility(View.GONE);
		}else{
			enableCheckBox.setChecked(true);
			urlList.items = urls;
			urlList.refresh();
			urlList.setVisibility(View.VISIBLE);			
		}

	}



	public void fetchData(){
        new Thread( new Runnable(){
            @Override
            public void run(){
                String host = MainActivity.getBaseUrl();
                String url = host.endsWith("/") ? host + "mark_set_url.w.xml" : host + "/mark_set_url.w.xml";
                HttpResult hr = HttpClient.get( url );
                // A result code of 0 is the success case; any other code goes to the failure toast
                // and broadcast below.
                if( hr.code == 0 ){
                    boolean parsed = false;
                    final String xml = hr.body;
                    // All three tags must be present before parsing; otherwise parsed stays false
                    // and the auth-lost check runs.
                    if( xml.indexOf("<dsc>") != -1 && xml.indexOf("<enable>") != -1 && xml.indexOf("<url_filter>") != -1  ){
                    	// enable is read from the raw string, and the holder for the <url> scan is
                    	// built separately.
                    	final String enable = XmlTextUtils.extractBetween(xml, "<enable>", "</enable>");
                        final ResponseHolder rh = new ResponseHolder();
                        rh.text = xml;
                        ((Activity) getContext()).runOnUiThread( new Runnable(){
                            public void run(){
                                populateFromXml( rh, enable );
                            }
                        });
                        parsed = true;
                    } // end of if
                    
                    // Runs only when parsing failed and the body signals lost authentication; it
                    // broadcasts and returns without reaching the dismiss below.
                    if( parsed == false && UiUtils.isAuthLost(xml) ){
                        Intent intent = new Intent();
                        intent.setAction("com.sydalia.webserver.auth.lost");
                        getContext().sendBroadcast( intent );
                        return;
                    }
                    
                    try{
                        // Waits 500 ms on the worker thread before posting the dismiss, which is
                        // queued after the populate task.
                        Thread.sleep(500);
                    }catch( Exception e ){
                        e.printStackTrace();
                    }
 
                    ((Activity) getContext()).runOnUiThread( new Runnable(){
                        public void run(){
                            LoadingDialog.dismiss();
                        }
                    });         
                           	
                }else{
                    ((Activity) getContext()).runOnUiThread( new Runnable(){
                        // Failure path: close the dialog, show a toast and broadcast the
                        // data-fetch failure.
                        public void run(){
                        	LoadingDialog.dismiss();
                        	Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();

          	
                            Intent intent = new Intent("com.sydalia.fail.get.data");
           					getContext().sendBroadcast(intent);                         	
                        }
                    } );                    
                } // end of if
                
            }
        } ).start();        		
		
		
		
	}

	
	public void saveUrls(){

		
		//check repeated url
		boolean boolrepeated = false;
		// Compares each non-placeholder entry with every later one, ignoring case, so "a.com" and
		// "A.COM" count as a repeat; the outer loop stops one short because the last entry has
		// nothing after it.
		for(int i=0; i< urls.size() - 1; i++){
			if( !urls.get(i).equals("-") ){
				String mstr = urls.get(i);
				for(int j=i+1; j < urls.size() ; j++){
					if( mstr.equalsIgnoreCase(urls.get(j)) == true ){
						boolrepeated = true;
						break;
					}
				}
				if(boolrepeated == true)
					break;
				Log.v("fwfw", "mArr.size(" + i + ")" + urls.get(i));
			}

		}
		
		if(boolrepeated == true){
            Toast.makeText(getContext(), R.string.url_error, Toast.LENGTH_SHORT).show();
			return;
		}

		
		
		// Shown on the calling thread before the worker starts; every exit path of the worker
		// below either dismisses it or calls handleError.
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		new Thread( new Runnable(){
			public void run(){	
				
				String host = MainActivity.getBaseUrl();
                String url = host.endsWith("/") ? host + "wxml/set_url.xml" : host + "/wxml/set_url.xml";
                                        
                StringBuffer buf = new StringBuffer();
    			// Enabled: sends enable=1, then urlN for each non-placeholder among the first ten,
    			// then url0 to url9 again with empty values; for ["a","-","b"] the order is
    			// enable, url0, url2, then url0 to url9 empty.
    			if( enableCheckBox.isChecked() ){
                    	
                	HttpClient.appendParam( buf, "enable", "1" );

    				// i keeps each URL's slot number, so a URL in slot 2 is sent as url2 even when
    				// slot 1 is empty.
    				for(int i=0; i< urls.size() && i <= 9; i++){
    					String urlField = "url" + String.valueOf(i);	

		    			if( !urls.get(i).equals("-") ){
		    				HttpClient.appendParam( buf, urlField, UiUtils.encodeValue(urls.get(i)) );
		    			}


    				}
    				
    				for(int i=0; i< 10; i++){
    					String urlField = "url" + i;
    					HttpClient.appendParam( buf, urlField, "" );
    				}
    				
    			}else{ 
                	// Disabled: every one of the first ten entries is sent, "-" placeholders
                	// included.
                	HttpClient.appendParam( buf, "enable", "0" );
    				for(int i=0; i< urls.size() && i <= 9 ; i++){
		    			String urlField = "url" + String.valueOf(i);
		    			HttpClient.appendParam( buf, urlField, UiUtils.encodeValue(urls.get(i)) );
    				}	
    			}
				
						
				HttpResult hr = HttpClient.post( url, buf.toString() );
				if( hr.code == 0 ){
					final boolean success; 
					final String xml = hr.body;
					// Lost authentication is checked before the response is judged, and it ends
					// the request.
					if( UiUtils.isAuthLost(xml) ){
						((Activity) getContext()).runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText( getContext(), R.string.auth_lost, Toast.LENGTH_SHORT ).show();
								LoadingDialog.dismiss();
							}
						});
						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast( intent );
						return;
					} // end of if
					// Success needs the literal text <enable>1</enable>; a missing enable tag goes
					// to handleError, and an enable tag with any other value gives the failure
					// toast.
					if( xml.indexOf("<enable>1</enable>") != -1 )
						success = true;
					else if( XmlTextUtils.extractTag(xml, "enable") == null ){
						HttpClient.handleError( getContext() );
						return;
					} else
						success = false;
					
					((Activity) getContext()).runOnUiThread( new Runnable(){
						public void run(){
							if( success ){
								Toast.makeText( getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT ).show();
								((Activity) getContext()).finish();
							}else{
								Toast.makeText( getContext(), R.string.operation_failed, Toast.LENGTH_SHORT ).show();
							}
							LoadingDialog.dismiss();
						}
					});
				}else{
					HttpClient.handleError( getContext() );
				} // end of if
			}
		} ).start();


		
	
		
	}

	/**
	 * Refreshable callback with an empty body; data is loaded only by the fetchData call in the
	 * constructor.
	 */
	@Override
	public void update() {
	}






}
