/*
 * Process-wide holder for the application Context and the main activity, which other classes reach
 * through getInstance(); both stay null until their setters are called.
 */
package ixtanix.java_util;

import android.content.Context;

import ixtanix.activity.ActivityBaseAndroid;

public class ApplicationContext {
	private Context context;
	private ActivityBaseAndroid main_activity;

	private ApplicationContext() { }

	/**
	 * The JVM initialises this nested class on the first call to getInstance(), so the single
	 * instance is created lazily without explicit locking.
	 */
	private static class ApplicationContextHolder {
		private static final ApplicationContext INSTANCE = new ApplicationContext();
	}

	public static ApplicationContext getInstance() {
		return ApplicationContextHolder.INSTANCE;
	}

	public Context getApplicationContext() {
		return this.context;
	}

	public ActivityBaseAndroid getMainActivity() {
		return this.main_activity;
	}

	public void setApplicationContext(Context ctx) {
		this.context = ctx;
	}

	public void setMainActivity(ActivityBaseAndroid activity) {
		this.main_activity = activity;
	}
}
