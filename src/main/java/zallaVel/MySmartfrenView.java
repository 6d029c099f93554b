/*
 * Shows a web portal in a WebView and prepares the device parameters the portal is posted.
 * openSmartfrenPortal runs first: on a worker thread it reads the device's mark_about.w.xml and
 * builds a parameter string of imsi, token, device_type, sw_version and browser. It then starts
 * CommonActivity with that string as the PARAMETER0 extra. The constructor reads PARAMETER0 from
 * its host activity's intent and POSTs it, keeping the shared LoadingDialog up until a page
 * finishes loading. Errors end in a toast, a message or a broadcast instead of opening the
 * activity.
 */
package zallaVel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.http.HttpClient;
import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.LoadingDialog;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Refreshable;
import com.sydalia.ui.MainActivity;
import com.pages.ussd.XmlTextUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.theme.ThemeBase;

public class MySmartfrenView extends WebView implements Refreshable {

	Context hostContext;

	@SuppressLint("SetJavaScriptEnabled")
	public MySmartfrenView(final Context ctx) {
		super(ctx);
		this.hostContext = ctx;

		WebSettings ws = this.getSettings();

		ws.setAllowFileAccess(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setBuiltInZoomControls(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		ws.setSavePassword(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		ws.setLoadWithOverviewMode(true);

		ws.setLoadsImagesAutomatically(true);

		ws.setGeolocationEnabled(true); // geo location

		String appCachePath = "/data/data/com.pakistan.mobilink.jazzwifi/databases/";
		ws.setGeolocationDatabasePath(appCachePath);

		ws.setDomStorageEnabled(true);

		this.requestFocus();
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				Log.v("AC", "shouldOverrideUrlLoading\nurl:" + url);

				return true;
			}

			@Override
			public void onPageFinished(WebView v, String url) {
				// Ends the wait dialog shown before postUrl once any page finishes loading.
				LoadingDialog.dismiss();
			}
		});

		this.setWebChromeClient(new WebChromeClient());

		// The cast requires an Activity context. The extra is the string that openSmartfrenPortal
		// puts into the intent.
		Intent i = ((Activity) ctx).getIntent();
		String para = i.getStringExtra("PARAMETER0");

		// the parameters carry the IMSI and token, so only their presence is logged
		Log.i("AC", "my portal view para received : " + (para != null));
		byte[] bufs = null;
		try {
			// A missing extra makes para null; the NullPointerException is swallowed, bufs stays
			// null and nothing is posted.
			bufs = para.getBytes("UTF-8");
		} catch (Exception e) {
		}

		if (bufs != null) {
			LoadingDialog.dismiss();
			LoadingDialog.show(ctx, "",
					ctx.getString(R.string.please_wait));
			// Cancelable, so the user can leave the wait if the page never finishes.
			LoadingDialog.getDialog().setCancelable(true);

			// The bytes go unchanged as the POST body, not as a query string.
			this.postUrl(
					"https://portal.example/api/device/profile.php",
					bufs);
		}

	}

	@Override
	public void update() {
		// A refresh replaces the current page with a blank one and does not post the parameters
		// again.
		this.loadUrl("about:blank");
	}

	public static void openSmartfrenPortal(final Context context) {
		// Shown on the caller's thread before the worker starts; each normal exit path below
		// dismisses it.
		LoadingDialog.show(context, "",
				context.getString(R.string.please_wait));

		// Failure path: dismisses the dialog and broadcasts com.sydalia.fail.get.data.
		final Runnable endingWork = new Runnable() {

			@Override
			public void run() {
				LoadingDialog.dismiss();

				Intent i = new Intent();
				i.setAction("com.sydalia.fail.get.data");
				context.sendBroadcast(i);
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean formatReady = false;

				String url;
				// Adds a slash only when the base URL lacks one, so the two parts never join with
				// a double or missing slash.
				if (MainActivity.getBaseUrl().endsWith("/"))
					url = MainActivity.getBaseUrl()
							+ "mark_about.w.xml";
				else
					url = MainActivity.getBaseUrl()
							+ "/mark_about.w.xml";

				HttpClient.HttpResult hr = HttpClient.get(url);

				// Any non-zero code skips parsing; formatReady stays false, so endingWork runs.
				if (hr.code == 0) {
					String content = hr.body;

					// The response counts as usable only if all three tag names appear anywhere in
					// its text.
					formatReady = (content.indexOf("imsi") != -1
							&& content.indexOf("hwver") != -1 && content
							.indexOf("swver") != -1);

					// An auth-loss response gets its own toast and broadcast and then returns, so
					// endingWork's failure broadcast is not also sent.
					if (formatReady == false && UiUtils.isAuthLost(content)) {
						UiUtils.runOnUiThread(context,
								new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												context,
												R.string.auth_lost,
												Toast.LENGTH_SHORT)
												.show();
										LoadingDialog
												.dismiss();

									}
								});

						final Intent i = new Intent();
						i.setAction("com.sydalia.webserver.auth.lost");
						context.sendBroadcast(i);
						return;
					}

					if (formatReady) {

						String imsi = XmlTextUtils
								.extractTag(content, "imsi");
						// "-" marks a missing SIM; the message is shown without any broadcast.
						if (imsi.equals("-"))
							UiUtils.runOnUiThread(context,
									new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog
													.dismiss();

											CommonDialog
											.showMessage(
													"SIM not found",
													context);

										}
									});
						else {
							// the token is derived from the IMSI
							String baseStr = imsi
								.substring(5)
								+ "TOKEN_SALT_PLACEHOLDER";

							// The hash input drops the first five IMSI characters before the
							// literal suffix. A 15-digit IMSI contributes its last 10 digits, and
							// an IMSI shorter than five characters throws
							// StringIndexOutOfBoundsException on this thread.
							final String token = UiUtils
									.hashString(baseStr);
							final String swver = XmlTextUtils.extractTag(
									content, "swver");
							final String hwver = XmlTextUtils.extractTag(
									content, "hwver");

							// The order of these calls sets the parameter order in the posted
							// body.
							final StringBuffer para = new StringBuffer();
							HttpClient.appendParam(para,
									"imsi", imsi);
							HttpClient.appendParam(para,
									"token", token);
							HttpClient.appendParam(para,
									"device_type", hwver);
							HttpClient.appendParam(para,
									"sw_version", swver);
							HttpClient.appendParam(para,
									"browser", "android_apk");
							final String params = para.toString();

							UiUtils.runOnUiThread(context,
									new Runnable() {

										@Override
										public void run() {
											LoadingDialog.dismiss();

											Intent intent = new Intent(
													context,
													CommonActivity.class);
											intent.putExtra(
													"CONTENT",
													CommonActivity.ContentType.MACRO_CONTENT_MYSMARFREN
															.ordinal());
											// PARAMETER0 is the extra the constructor reads back
											// and posts.
											intent.putExtra(
													"PARAMETER0",
													params);
											
											ThemeBase.getInstance()
													.startActivity((Activity) context, intent);

										}
									});
						}

					}

				}

				// On success the UI runnables above dismiss the dialog themselves, so endingWork
				// is needed only here.
				if (formatReady == false) {

					UiUtils.runOnUiThread(context, endingWork);

				}

			}
		}).start();

	}
}
