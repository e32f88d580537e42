/*
 * Wraps a WebView inside a dialog, takes control calls that may come from threads other than the
 * UI thread, and passes page events on to native callbacks. The constructor builds the dialog, the
 * view and its client on the UI thread and then calls onWebCreated. Each public control method
 * posts its work through the host activity's runOnUiThread, so the calls run in the order they are
 * made. Page starts report their URL through onUrlChange, a page whose title contains "404"
 * reports an empty URL, and cancelling the dialog reports onWebViewClosed.
 */
package dalvinex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import veldanor.dalvinex.R;

public class WebViewAndroid extends Activity {

	static boolean DISABLE_SSL_CHECK_FOR_TESTING = false;

	private Activity context;
	private WebView web_view;
	private Dialog dialog;
	private SharedPreferences pref;


	/**
	 * runOnUiThread runs the set-up at once when the constructor is already on the UI thread and
	 * otherwise posts it, so onWebCreated can run before dialog and web_view exist.
	 */
	public WebViewAndroid(Activity host_activity){
		// Set at once, so calls from another thread queue on the UI thread behind the set-up below
		context = host_activity;
		host_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dialog = new Dialog(context);
				dialog.setContentView(R.layout.auth_dialog);


				// Only a cancel reaches the native onWebViewClosed, such as a back press once
				// createBrowser has made the dialog cancelable; closeBrowser hides the dialog
				// without cancelling it.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onWebViewClosed();
					}
				});


				pref = context.getSharedPreferences("AppPref", Activity.MODE_PRIVATE);
				web_view = dialog.findViewById(R.id.webv);

				//Custom settings
				web_view.getSettings().setJavaScriptEnabled(true);
				web_view.getSettings().setDomStorageEnabled(true);

				web_view.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// A page titled "404 Not Found", for example, is reported as an empty URL
						// after its start has already reported the real one.
						if(view.getTitle().contains("404")){
							onUrlChange("");
						}
					}
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						// Reports each URL as loading begins, before the page has finished.
						onUrlChange(url);
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						if (DISABLE_SSL_CHECK_FOR_TESTING) {
							handler.proceed();
						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(context).create();
							String message = "SSL Certificate Error";

							// Primary errors not matched below keep the generic message set above.
							switch (error.getPrimaryError()) {
								case SslError.SSL_UNTRUSTED:
									message = "The certificate authority is not trusted";
									break;
								case SslError.SSL_EXPIRED:
									message = "The certificate has expired";
									break;
								case SslError.SSL_IDMISMATCH:
									message = "The certificate has a Hostname mismatch";
									break;
								case SslError.SSL_NOTYETVALID:
									message = "The certificate is not yet valid";
									break;
							}

							alertDialog.setTitle("SSL Certificate Error");
							alertDialog.setMessage(message);
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							// The load is cancelled before the alert appears, so the OK button
							// only has to dismiss the alert.
							handler.cancel();
							alertDialog.show();

						}
					}

				});

			}
		});

		//Notify native code that the web view is being created
		onWebCreated();
	}

	public void closeBrowser(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// hide keeps the dialog and its WebView alive, so a later createBrowser shows the
				// same page and history again.
				dialog.hide();
			}
		});

	}

	public void createBrowser(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
				// Being cancelable lets a back press cancel the dialog, which fires the cancel
				// listener and onWebViewClosed.
				dialog.setCancelable(true);
			}
		});
	}

	public void goBack(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web_view.goBack();
			}
		});
	}

	public void goForward(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web_view.goForward();
			}
		});
	}

	public void loadUrl(final String url){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web_view.loadUrl(url);
			}
		});
	}

	public void reload(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web_view.reload();
			}
		});
	}

	public void stopLoad(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				web_view.stopLoading();
			}
		});
	}

	public void executeJavascript(final String script){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null callback discards any value the script returns.
				web_view.evaluateJavascript(script, null);
			}
		});
	}

	public void skipSecurityChecks(boolean skip){
		DISABLE_SSL_CHECK_FOR_TESTING = skip;
	}

	//CallBacks for connecting native code

	public native void onWebCreated();

	/**
	 * Called only from the dialog's cancel listener, not from closeBrowser.
	 */
	public native void onWebViewClosed();

	public native void onUrlChange(String url);

}
