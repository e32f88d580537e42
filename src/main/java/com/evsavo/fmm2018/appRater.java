/*
 * Decides on each launch whether to ask the user to rate the app and shows that prompt.
 * app_launched counts launches and records the first-launch time in the "apprater" preferences.
 * Once there have been 3 launches and 14 days have passed, it calls showRateDialog, which builds a
 * three-button dialog in code. "Rate" and "No, thanks" set dontshowagain, which stops all later
 * counting and prompting. "Remind me later" only closes the dialog, so the prompt returns on every
 * later launch until the user makes one of the other choices.
 */
package com.evsavo.fmm2018;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class appRater
{
	private final static int DAYS_UNTIL_PROMPT = 14;
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
	private final static String GOOGLE_APP_STORE_TAG = "com.evsavo.fmm2018";
	private final static String AMAZON_APP_STORE_TAG = "B00AHDHR8I";
	private final static String APP_TITLE = "Football Manager Mobile";
	public static final boolean display_debug = false;
	private static final String APP_TAG = "EvsaVo";

	public static void app_launched(Context mContext)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the user has chosen, nothing more is counted or recorded.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
 
		SharedPreferences.Editor editor = prefs.edit();
 
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero marks a first run, so the current time is stored only once.
		if (0 == date_firstLaunch)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (	(launch_count >= LAUNCHES_UNTIL_PROMPT) &&
				(System.currentTimeMillis() > (date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L)))	)
		{
			showRateDialog(mContext, editor);
		}
 
		// Saves the counter and first-launch date even when the dialog was shown; the buttons
		// commit through the same editor later.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Please Rate " + APP_TITLE);
 
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
 
		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy playing Football Manager Mobile, please take a moment to rate it. Thanks for your support!");
		// Width is in pixels, which keeps the message narrow inside the dialog.
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
 
		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (null != editor)
				{
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				
				// The store is chosen from a string resource: "amazon" opens a web review page in
				// a new task, anything else opens the Play Store listing.
				if(	mContext.getResources().getString(R.string.inapp_store_frontend).equals("amazon") )
				{
					// Launch Amazon App Store to update the FMM app
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/Sega-of-America-Football-Mobile/product-reviews/" + AMAZON_APP_STORE_TAG + "/"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				else
				{
					// Launch app in Google Play Store
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_APP_STORE_TAG)));
				}

				if (dialog.isShowing()) { dialog.dismiss(); }
			}
		});
		ll.addView(b1);
 
		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (dialog.isShowing()) { dialog.dismiss(); }
			}
		});
		ll.addView(b2);
 
		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Declining is remembered just like rating, so the prompt never appears again.
				if (null != editor)
				{
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				if (dialog.isShowing()) { dialog.dismiss(); }
			}
		});
		ll.addView(b3);
 
		dialog.setContentView(ll);        
		dialog.show();        
	}
}
