/*
 * Builds an Android DDNS settings form in code and keeps it in sync with a device over HTTP. The
 * constructor lays out the rows, shows a loading dialog and starts a Timer that calls fetchStatus
 * every few seconds on a background thread. fetchStatus GETs an XML status page, checks that every
 * expected tag is present and posts updateFromXml to the UI thread. The needsInit flag makes
 * updateFromXml fill the editable fields only on the first good response after construction or
 * after a submit, so later polls refresh just the status labels and leave user edits alone. submit
 * POSTs the form on its own thread, checks the reply flags, then reloads through fetchStatus.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttpClient;
import com.http.HttpClient.HttpResult;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.ResponseHolder;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.ResourceUtils;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.zennora.set.TextListAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SetDDNSLayout extends LinearLayout implements Refreshable {
	/**
	 * Static, so every instance shares it, and each constructor overwrites it before any row is
	 * built. It holds the bold width of the status caption at textSize plus 10dp, rounded by
	 * adding 0.5 and truncating; for example 120.3px of text plus 30px gives 150.8, stored as 150.
	 */
	public static int labelWidth = 20;

    
    /**
     * Loaded from string resources in the constructor and shown by updateFromXml in the status
     * label; they stay null until then.
     */
    private String statusOk = null;
    private String statusIdle = null;
    private String statusBlock = null;

    LinearLayout rootLayout;

    CheckBox enableCheckBox;
    LinearLayout serverRow;
    LinearLayout domainRow;
    LinearLayout usernameRow;
    LinearLayout passwordRow;
    LinearLayout showPasswordRow;
    LinearLayout statusRow;
    
    EditText domainInput;
    EditText usernameInput;
    EditText passwordInput;
    
    TextListAdapter adapter;

    
    Spinner serverSpinner;
    
    TextView statusLabel;
    TextView ipLabel;

    /**
     * Size in sp used for every styled text, the row helpers and the labelWidth measurement, so
     * changing it resizes labels and inputs together.
     */
    int textSize = 15;
    /**
     * The order here is the spinner order; submit maps the selected position back to an entry by
     * index, and updateFromXml matches the device's server text against it.
     */
    private ArrayList<String> servers;

    public SetDDNSLayout(Context context) {
        super(context);
        // Set before polling starts so the first complete response fills the form from the device.
        markNeedsInit();
        
        statusOk = context.getResources().getString(R.string.ddnssetting_status_ok);
		statusIdle = context.getResources().getString(R.string.ddnssetting_status_idle);
		statusBlock = context.getResources().getString(R.string.ddnssetting_status_block);

        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(UiUtils.spToPx(getContext(), textSize));
        labelWidth = (int) (textPaint.measureText("DDNS State:  ")
                + UiUtils.dpToPx(getContext(), 10) + 0.5f);

        int margin = UiUtils.dpToPx(getContext(), 10);

        setOrientation(LinearLayout.VERTICAL);

        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLp.setMargins(margin, margin, margin, margin);
        rootLayout.setLayoutParams(rootLp);
        addView(rootLayout);

        // Rows are added in this order, which is their on-screen order; all detail rows must exist
        // before setDetailsVisible runs, as it touches each one.
        addEnableRow();
        addServerRow();
        addDomainRow();
        addUsernameRow();
        addPasswordRow();
        addShowPasswordRow();
        addStatusRow();

        addApplyButton();
        
        // Any dialog already showing is dismissed first so only one is visible; the first
        // successful poll dismisses this one. Polling starts last because the timer fires at once
        // and its update needs every field built.
        LoadingDialog.dismiss();
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		LoadingDialog.getDialog().setCancelable(true);
        startPolling();
    }

	/**
	 * Empty Refreshable hook; the view refreshes itself through the poll timer instead.
	 */
	@Override
	public void update() {
	}
	
	public void apply(){
		submit();
	}

    private void markNeedsInit() {
        setNeedsInit(true);
    }

    /**
     * Volatile because submit's worker thread sets it while updateFromXml reads and clears it on
     * the UI thread, so the write is seen across threads.
     */
    private volatile boolean needsInit;

    private void setNeedsInit(boolean needsInit) {
        this.needsInit = needsInit;
    }

    /**
     * Adds the button to rootLayout as well as returning it. Sizes are dp converted with rounding:
     * at density 2.0 the margin is 10px, side padding 20px and top margin 20px.
     */
    private Button createButton(String text) {
        Context ctx = getContext();
        float density = ctx.getResources().getDisplayMetrics().density;
        int margin = (int) (density * 5 + 0.5f);
        Button btn = new Button(ctx);
        btn.setTextSize(15);
        btn.setTextColor(Color.BLACK);
        btn.setText(text);
        btn.setBackgroundResource(R.drawable.bg_btn_custom);
        btn.setPadding(margin * 2, 0, margin * 2, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        lp.topMargin = (int) (density * 10 + 0.5f);
        lp.rightMargin = margin;
        btn.setLayoutParams(lp);

        rootLayout.addView(btn);
        return btn;
    }

    private void styleText(TextView textView) {
		textView.setTextSize(textSize);
		textView.setTextColor(Color.BLACK);
	}

 /**
  * Builds the enable checkbox and the warning text under it; both stay visible whatever the
  * checkbox state.
  */
 private void addEnableRow() {
    	
    	enableCheckBox = new CheckBox(getContext());
    	styleText(enableCheckBox);
    	enableCheckBox.setText(ResourceUtils.getString(getContext(), R.string.ddnssetting_enableddns));
        rootLayout.addView(enableCheckBox);
        
        // Fires both for user taps and for setChecked in updateFromXml, so the detail rows follow
        // the checkbox either way.
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(enableCheckBox.isChecked()){
					setDetailsVisible(true);
				}else{
					setDetailsVisible(false);
				}
			}
		});
        
        TextView enableWarning = new TextView(getContext());
        enableWarning.setFocusableInTouchMode(true);
        styleText(enableWarning);
        enableWarning.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        enableWarning.setText(ResourceUtils.getString(getContext(), R.string.ddnssetting_enableddns_warning));
        rootLayout.addView(enableWarning);
    }

    private void addServerRow() {
    	// The helper returns a list whose index 0 is the whole row and index 2 the spinner; index
    	// 1 is not used here.
    	ArrayList<Object> row = CommonDialog.createSpinnerRow(getContext(), labelWidth,  ResourceUtils.getString(getContext(), R.string.ddnssetting_server), textSize);
        serverRow = (LinearLayout) row.get(0);
        rootLayout.addView(serverRow);
        serverRow.setPadding(0,  UiUtils.dpToPx(getContext(), 10),  0, 0);

        serverSpinner = (Spinner) row.get(2);
        
        servers = new ArrayList<String>();
        servers.add("no-ip.com");
        servers.add("dyndns.com");
        servers.add("oray.com");
        
        adapter = new TextListAdapter(servers, textSize, getContext());
        serverSpinner.setAdapter(adapter);
    }

    private void addDomainRow() {
    	ArrayList<Object> row = CommonDialog.createInputRow(getContext(), labelWidth, ResourceUtils.getString(getContext(), R.string.ddnssetting_domain), textSize);
        domainRow = (LinearLayout) row.get(0);
        rootLayout.addView(domainRow);
        domainRow.setPadding(0,  UiUtils.dpToPx(getContext(), 10),  0, 0);

        domainInput = (EditText) row.get(2);
        styleText(domainInput);
        domainInput.setHint("");
        // Caps input at 32 characters; the same cap is set on username and password.
        UiUtils.setMaxLength(domainInput,32);
        UiUtils.applyInputStyle(domainInput);
    }

    private void addUsernameRow() {
    	ArrayList<Object> row = CommonDialog.createInputRow(getContext(), labelWidth, ResourceUtils.getString(getContext(), R.string.ddnssetting_username), textSize);
        usernameRow = (LinearLayout) row.get(0);
        rootLayout.addView(usernameRow);
        usernameRow.setPadding(0,  UiUtils.dpToPx(getContext(), 10),  0, 0);
        
        usernameInput = (EditText) row.get(2);
        styleText(usernameInput);
        usernameInput.setHint("");
        UiUtils.setMaxLength(usernameInput,32);
    }


    private void addPasswordRow() {
    	ArrayList<Object> row = CommonDialog.createInputRow(getContext(), labelWidth, ResourceUtils.getString(getContext(), R.string.ddnssetting_password), textSize);
        passwordRow = (LinearLayout) row.get(0);
        rootLayout.addView(passwordRow);
        passwordRow.setPadding(0,  UiUtils.dpToPx(getContext(), 10),  0, 0);
        
        passwordInput = (EditText) row.get(2);
        styleText(passwordInput);
        passwordInput.setHint("");
        UiUtils.setMaxLength(passwordInput,32);
        UiUtils.applyInputStyle(passwordInput);
        UiUtils.setPasswordVisible(passwordInput, false);
    }
    
    /**
     * GONE removes the rows from layout, so the apply button moves up under the warning when DDNS
     * is off. The null check covers a call before the rows are built.
     */
    private void setDetailsVisible(boolean visible) {
        if (serverRow == null) {
            return;
        }
        if (visible) {
            serverRow.setVisibility(View.VISIBLE);
            domainRow.setVisibility(View.VISIBLE);
            usernameRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.VISIBLE);
            showPasswordRow.setVisibility(View.VISIBLE);
            statusRow.setVisibility(View.VISIBLE);
        } else {
            serverRow.setVisibility(View.GONE);
            domainRow.setVisibility(View.GONE);
            usernameRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.GONE);
            showPasswordRow.setVisibility(View.GONE);
            statusRow.setVisibility(View.GONE);
        }
    }


    private void addShowPasswordRow() {
        showPasswordRow = new LinearLayout(getContext());
        showPasswordRow.setPadding(0,  UiUtils.dpToPx(getContext(), 10),  0, 0);
        showPasswordRow.setGravity(Gravity.RIGHT);
        
        // Final so the listener below can read its checked state.
        final CheckBox showPassword = new CheckBox(getContext());
        styleText(showPassword);
        
        showPasswordRow.addView(showPassword);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggles the password field between masked and plain text; it starts masked from
				// addPasswordRow.
				if(showPassword.isChecked()){
					UiUtils.setPasswordVisible(passwordInput, true);
				}else{
					UiUtils.setPasswordVisible(passwordInput, false);
				}
			}
		});
        showPassword.setText(ResourceUtils.getString(getContext(), R.string.ddnssetting_password_showpassword));
        rootLayout.addView(showPasswordRow);
    }
    
    private void addStatusRow() {
    	// The helper returns container, label, spacer and value in that order; here the spacer at
    	// index 2 becomes statusLabel and the last view becomes ipLabel, so both share the width
    	// right of the caption.
    	ArrayList<Object> row = createLabeledRow(getContext(), labelWidth,  ResourceUtils.getString(getContext(), R.string.ddnssetting_ddnsstatus), textSize);
        statusRow = (LinearLayout) row.get(0);
        rootLayout.addView(statusRow);
        statusRow.setPadding(0,  UiUtils.dpToPx(getContext(), 10),  0, 0);

        statusLabel = (TextView) row.get(2);
        ipLabel = (TextView) row.get(3);
        styleText(statusLabel);
        styleText(ipLabel);
    }


    void addApplyButton() {
        Button btn = createButton(ResourceUtils.getString(getContext(), R.string.apply));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    
    /**
     * Must run on the UI thread since it writes views. Fields the device reports as "-" are
     * treated as empty, and the editable fields are written only while needsInit is set, after
     * which it is cleared so the next poll cannot overwrite user input.
     */
    private void updateFromXml(String xml, String enable) {
    	String server = XmlTextUtils.extractBetween(xml, "<server>", "</server>");
        String domain = XmlTextUtils.extractBetween(xml, "<domain>", "</domain>");
        String ddns_user = XmlTextUtils.extractBetween(xml, "<ddns_user>", "</ddns_user>");
        String ddns_pwd = XmlTextUtils.extractBetween(xml, "<ddns_pwd>", "</ddns_pwd>");
        String ddns_state = XmlTextUtils.extractBetween(xml, "<ddns_state>", "</ddns_state>");
        String ddns_ip_addr = XmlTextUtils.extractBetween(xml, "<ddns_ip_addr>", "</ddns_ip_addr>");
        
        if(domain.equals("-")){
        	domain = "";
        }
        if(ddns_user.equals("-")){
        	ddns_user = "";
        }
        if(ddns_pwd.equals("-")){
        	ddns_pwd = "";
        }

        if (needsInit) {
            setNeedsInit(false);
            // Any enable value other than "0", including empty, checks the box and shows the rows.
            if("0".equals(enable)){
            	enableCheckBox.setChecked(false);
            	setDetailsVisible(false);
            }else{
            	enableCheckBox.setChecked(true);
            	setDetailsVisible(true);
            }
            
            // If the device's server text matches no entry, the spinner keeps its current
            // selection.
            for(int i=0; i<adapter.size(); i++){
            	if(adapter.getItemText(i).equals(server)){
            		serverSpinner.setSelection(i, true);
            		break;
            	}
            }
            
            domainInput.setText(domain);
            usernameInput.setText(ddns_user);
            passwordInput.setText(ddns_pwd);

        }

        // Integer.valueOf throws NumberFormatException when the state text is not a decimal
        // integer.
        int state = parseState(ddns_state);
        // Idle shows the idle text while any credential is empty, else the blocked text; for
        // example state 0 with domain "-" shows statusIdle, but with all three filled it shows
        // statusBlock. Codes outside the four constants leave both labels as they were.
        if (state == DDNS_IDLE) {
        	if(domain.equals("")||ddns_user.equals("")||ddns_pwd.equals("")){
        		statusLabel.setText(statusIdle);
        	}else{
        		statusLabel.setText(statusBlock);
        	}
            ipLabel.setText("");
        } else if (state == DDNS_CONNECTING) {
        	statusLabel.setText(statusIdle);
        	ipLabel.setText("");
        } else if (state == DDNS_FAIL) {
            statusLabel.setText(statusBlock);
            ipLabel.setText("");
        } else if (state == DDNS_SUCCESS) {
            statusLabel.setText(statusOk);
            ipLabel.setText(ddns_ip_addr);
        }
        
        // Runs after the state mapping, so with DDNS not enabled both labels end up blank whatever
        // the state said.
        if(!"1".equals(enable)){
        	ipLabel.setText("");
        	statusLabel.setText("");
        }
    }

    /**
     * Blocks on network I/O, so it is called from the timer thread or submit's worker, never the
     * UI thread; view work is posted with runOnUiThread. Polls pass null, while submit passes a
     * result whose success flag tells this method to leave the dialog and toasts to submit.
     */
    public void fetchStatus(final DdnsResult result) {
        boolean had = false;

        String name = null;
        if (MainActivity.getBaseUrl().endsWith("/")) {
            name = MainActivity.getBaseUrl() + "mark_set_ddns.w.xml";
        } else {
            name = MainActivity.getBaseUrl() + "/mark_set_ddns.w.xml";
        }

        HttpResult req = HttpClient.get(name);

        if (req.code == 0) {
            String body = req.body;
            // The body counts as valid only if all eight opening tags appear; dsc is required here
            // though nothing reads it.
            if (body.indexOf("<dsc>") == -1
                    || body.indexOf("<ddns_enable>") == -1
                    || body.indexOf("<server>") == -1
                    || body.indexOf("<domain>") == -1
                    || body.indexOf("<ddns_user>") == -1
                    || body.indexOf("<ddns_pwd>") == -1
                    || body.indexOf("<ddns_state>") == -1
                    || body.indexOf("<ddns_ip_addr>") == -1) {
            } else {
                had = true;
                
                final String enable = XmlTextUtils.extractBetween(body, "<ddns_enable>", "</ddns_enable>");
                
                final ResponseHolder holder = new ResponseHolder();
                holder.text = body;
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateFromXml(holder.text, enable);
                    }
                });
            }
            
            if(!had){
            	// An auth-lost body sends the auth broadcast and stops; any other incomplete body
            	// sends the fetch-failed broadcast. Neither branch dismisses the loading dialog.
            	if(UiUtils.isAuthLost(body)){
            		Intent intent = new Intent();
    				intent.setAction("com.sydalia.webserver.auth.lost");
    				getContext().sendBroadcast(intent);
    				return;
            	}else{
            		Intent intent = new Intent();
    				intent.setAction("com.sydalia.fail.get.data");
    				getContext().sendBroadcast(intent);
            	}
            }else{
            	// When submit already reported success it dismisses the dialog and shows its own
            	// toast, so this path returns without touching the UI.
            	if(result != null && result.success){
    				return;
    			}
    			((Activity) getContext()).runOnUiThread(new Runnable() {
    				
    	            @Override
    	            public void run() {
    	            	LoadingDialog.dismiss();
    	            }
    	        });
            }
		} else {
			// A failed request during polling dismisses the dialog and toasts on every tick until
			// a request gets through.
			if(result != null && result.success){
				return;
			}
			((Activity) getContext()).runOnUiThread(new Runnable() {
				
	            @Override
	            public void run() {
	            	LoadingDialog.dismiss();
	            	Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
	            }
	        });
		}

    }
    
    /**
     * Passed from submit into fetchStatus; success is set as soon as the device sends any HTTP
     * response, and saved once every reply flag was "1".
     */
    class DdnsResult{
    	boolean success;
    	boolean saved;
    }

    /**
     * Shows the dialog on the calling UI thread, then does the network work on a new thread so the
     * UI stays responsive. The URL is the base plus a fixed path with no slash handling.
     */
    private void submit() {
		LoadingDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
		LoadingDialog.getDialog().setCancelable(true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String name = MainActivity.getBaseUrl() + "wxml/set_ddns.xml";
				
				// The device expects "1" or "0" rather than true or false.
				int enableValue = enableCheckBox.isChecked() ? 1 : 0;

				Log.v("fwfw", "值 ："+ serverSpinner.getSelectedItemPosition());
				
				// Positions 0 and 1 pick their own entries; any other position, including -1 when
				// nothing is selected, falls through to the third entry.
				String server = serverSpinner.getSelectedItemPosition() == 0 ? servers.get(0) : 
					serverSpinner.getSelectedItemPosition() == 1 ? servers.get(1) : servers.get(2);
				String domain = domainInput.getText().toString();
				String username = usernameInput.getText().toString();
				String password = passwordInput.getText().toString();

		        List<NameValuePair> params = new ArrayList<NameValuePair>();

		        params.add(new BasicNameValuePair("enable", enableValue+""));
		        params.add(new BasicNameValuePair("server", server));
		        params.add(new BasicNameValuePair("domain", domain));
		        params.add(new BasicNameValuePair("username", username));
		        params.add(new BasicNameValuePair("password", password));
		        
		        final DdnsResult result = new DdnsResult();

		        try {
		        	HttpPost post = UiUtils.createPost(name);
		        	// Sends the five fields as a URL-encoded form body in UTF-8.
		        	post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		        	HttpResponse response = UiUtils.createHttpClient(8000).execute(post);
		        	// Set once the device has answered, so the next fetch reloads the form from
		        	// what the device now holds.
		        	markNeedsInit();
		        	
		            int code = response.getStatusLine().getStatusCode();
		            // True for any status code, so even a non-200 reply marks the result as
		            // answered.
		            result.success = true;
		            
		            // Only a 200 reply is parsed; any other code shows the generic failure toast.
		            if(code == 200){
		            	String resultXml = EntityUtils.toString(response.getEntity());
		            	Log.v("fwfw", "返回result = "+resultXml);
		            	String addOpe = XmlTextUtils.extractBetween(resultXml, "<enable>", "</enable>");
		            	String addOpe0 = XmlTextUtils.extractBetween(resultXml, "<set0>", "</set0>");
		            	String addOpe1 = XmlTextUtils.extractBetween(resultXml, "<set1>", "</set1>");
		            	String addOpe2 = XmlTextUtils.extractBetween(resultXml, "<set2>", "</set2>");
		            	String addOpe3 = XmlTextUtils.extractBetween(resultXml, "<set3>", "</set3>");
		            	String commit = XmlTextUtils.extractBetween(resultXml, "<commit>", "</commit>");
		            	// Saving counts as done only if enable, set0 through set3 and commit each
		            	// read exactly "1"; a commit of "0" or a missing tag shows the failure
		            	// toast instead.
		            	if(("1".equals(addOpe))
								&&("1".equals(addOpe0))
								&&("1".equals(addOpe1))
								&&("1".equals(addOpe2))
								&&("1".equals(addOpe3))
								&&("1".equals(commit))){
							result.saved = true;
							// Called directly on this worker thread before the success toast is
							// posted; since needsInit was just set, the fetched data refills the
							// form, and since success is true fetchStatus leaves the dialog for
							// the runnable below.
							fetchStatus(result);
							((Activity) getContext()).runOnUiThread(new Runnable() {
								
					            @Override
					            public void run() {
					            	LoadingDialog.dismiss();
					            	Toast.makeText(getContext(), getContext().getResources().getString(R.string.ddnssetting_settingsuccess), Toast.LENGTH_SHORT).show();

					            }
					        });
						}else{
							((Activity) getContext()).runOnUiThread(new Runnable() {
								
					            @Override
					            public void run() {
					            	LoadingDialog.dismiss();
					            	Toast.makeText(getContext(), getContext().getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
					            }
					        });
						}
		            }else{
		            	((Activity) getContext()).runOnUiThread(new Runnable() {
							
				            @Override
				            public void run() {	
				            	LoadingDialog.dismiss();
				            	Toast.makeText(getContext(), getContext().getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
				            }
				        });
		            }
					

				} catch (UnsupportedEncodingException e) {
					// ClientProtocolException extends IOException, so it has to be caught before
					// the IOException clause; all three paths end in the same failure toast.
					e.printStackTrace();
					showSaveFailed();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showSaveFailed();
				} catch (IOException e) {
					e.printStackTrace();
					showSaveFailed();
				}
			}
		}).start();
	}

    /**
     * Posts to the UI thread because it is called from submit's worker thread.
     */
    private void showSaveFailed() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss();
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

    private int parseState(String s) {
        int x = Integer.valueOf(s);

        return x;
    }

    /**
     * Returns container, label, spacer and value in that order. The label has a fixed width, while
     * the spacer and value both get zero width with weight 1, so they split the remaining width
     * equally.
     */
    public static ArrayList<Object> createLabeledRow(Context ctx, int labelWidth, String text, int textSize) {
        LinearLayout containerLayout = new LinearLayout(ctx);

        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyLinearLayoutParams(containerLayout);

        TextView label = new TextView(ctx);
        label.setTextColor(Color.BLACK);
        label.setTextSize(textSize);
        label.setText(text);

        UiUtils.setFixedWidth(label, labelWidth);

        containerLayout.addView(label);

        TextView empty = new TextView(ctx);
        empty.setLayoutParams(new LinearLayout.LayoutParams(
        		0, LayoutParams.WRAP_CONTENT, 1f));
        containerLayout.addView(empty);

        TextView value = new TextView(ctx);
        value.setLayoutParams(new LinearLayout.LayoutParams(
        		0, LayoutParams.WRAP_CONTENT, 1f));
        containerLayout.addView(value);

        ArrayList<Object> result = new ArrayList<Object>();
        result.add(containerLayout);
        result.add(label);
        result.add(empty);
        result.add(value);

        return result;
    }

    /**
     * Device state codes read by parseState; 2 and other values match none of them.
     */
    private static final int DDNS_IDLE = 0;
    private static final int DDNS_CONNECTING = 1;
    private static final int DDNS_FAIL = 4;
    private static final int DDNS_SUCCESS = 3;

    /**
     * Both are set together in startPolling and cleared together in stopPolling.
     */
    private Timer timer;
    private TimerTask timerTask;
    
    // Refreshes the DDNS status every 3 seconds.
    public void startPolling() {
		// Stopping first means a repeated start replaces the old timer instead of leaving two
		// polling at once.
		stopPolling();
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				fetchStatus(null);
			}
		};
		// Starts immediately and repeats with a fixed delay on the Timer's single background
		// thread, so a slow fetch pushes back the next one rather than running beside it.
		timer.schedule(timerTask, 0, 3000);
	}
    
    /**
     * Does nothing when no timer is running; cancelling the timer also ends its background thread
     * once any running fetch returns.
     */
    public void stopPolling() {
		if(timer != null){
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}
}
