package com.stonetrip.android.tools;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the engine's S3DXAndroidTools (the host program that loads this plug-in is not
 * rebuilt). It returns the main activity and main view that the host hands it with SetMain.
 *
 */
public class S3DXAndroidTools {
	private static Activity oMainActivity;
	private static View oMainView;

	/**
	 * SetMain. Called by the host with its activity and the engine's main view.
	 */
	public static void SetMain(Activity oActivity, View oView) {
		oMainActivity = oActivity;
		oMainView = oView;
	}

	public static Activity getMainActivity() {
		return oMainActivity;
	}

	public static View getMainView() {
		return oMainView;
	}
}
