/*
 * Sets up process-wide state once at startup. It caches the application context and screen width
 * in statics for code that has no Context of its own, then starts Intercom and the analytics
 * tracker. Finally it sets Intercom's bottom padding.
 */
package com.wellelio.mittkorkort;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import app.util.DensityUtils;

import io.intercom.android.sdk.Intercom;

import analytics.AnalyticsTracker;

public class CustomApplication extends Application {

	public static int pendingCount = 0;
	public static int screenWidth;
	public static Bitmap photoBitmap;
	
	private static Context appContext;
	public static Context getAppContext()  {
		return appContext;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
 
		Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

		AnalyticsTracker.update();
		AnalyticsTracker.start();
		
		// 56 dp is converted to pixels for the current density; Intercom.client() is only usable
		// after the initialize call above.
		Intercom.client().setBottomPadding((int) DensityUtils.dpToPx(getAppContext(), 56));
	}

}
