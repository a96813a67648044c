package com.norrotro.androidjoy;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.stonetrip.android.tools.S3DXAndroidTools;

/**
 * LibAndroidJoy - a lib for handling joypads in S3DX for Android.
 *
 */
public class LibAndroidJoy {
    /**
     * Joy stuff.
     */
	private static PopupWindow PopWin;
	/**
	 * Created on the UI thread inside IsJoyReady, and only read after bInitialised is true.
	 */
	private static JoyView Joy;
	private static boolean bEnabled = false;
	private static volatile boolean bInitialised  = false;
	// - Set while the popup's building is posted, so that later polls do not post it again.
	private static volatile boolean bInitialising = false;

	/**
	 * IsJoyReady. Returns true if the joypad is initialised and ready (it
	 * takes a few milliseconds for it to become available and we don't
	 * want to skip any input events...).
	 * @return
	 */
	private static boolean IsJoyReady() {
		// While disabled, the GetQueue calls report zero actions and zeroed fields.
		if (!bEnabled) {
			return false;
		}

		// - If it's not initialised yet, do initialisation here (runs on the UI thread).
		if (bInitialised == false && bInitialising == false) {
			final Activity oThis = S3DXAndroidTools.getMainActivity();
			bInitialising = true;
			try {
			// runOnUiThread runs at once when called on the UI thread and is otherwise posted.
			// From another thread, calls return false until the posted code has run.
			oThis.runOnUiThread (new Runnable() {
				public void run() {
					LinearLayout layoutOfPopup = new LinearLayout(oThis);
					layoutOfPopup.setOrientation(LinearLayout.VERTICAL);
					layoutOfPopup.setFocusable (true);
	
					View oView = S3DXAndroidTools.getMainView();
					Joy = new JoyView (oThis, oView);

					
					// - Get the full screen size including padded areas (status bar & softkeys)
					WindowManager wm = (WindowManager) oThis.getSystemService(Context.WINDOW_SERVICE);
	                Display display = wm.getDefaultDisplay();
	                DisplayMetrics outMetrics = new DisplayMetrics();
	                // getRealMetrics includes the status bar and soft keys, so the view covers the
	                // whole display.
	                display.getRealMetrics(outMetrics);
	                int iWidth = outMetrics.widthPixels;
	                int iHeight = outMetrics.heightPixels;
					layoutOfPopup.addView (Joy, iWidth, iHeight);
					
					// - Create our popup window at 0,0 to cover the full screen.
					PopWin = new PopupWindow(layoutOfPopup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					PopWin.setContentView(layoutOfPopup);
					PopWin.setFocusable (true);
					// The popup is focusable so key events reach Joy rather than the main view.
					PopWin.showAtLocation (oView, Gravity.TOP, 0, 0);
					bInitialised = true;
					bInitialising = false;
				}
			});
			} catch (Exception e) {
				bInitialising = false;
			}
		}
		
		// - Return initialisation state.
		return bInitialised;
	}
	

	/**
	 * Enable. Enable/disabled the joypad interface. Disabled by default.
	 * @param afParams
	 *
	 * 	afParams[0] : Enabled. (> 0 => enabled)
	 */
	public static void Enable(float[] afParams) {

		// - Get params.
		if (afParams[0] > 0.0f) {
			bEnabled = true;
		}
		else {
			bEnabled = false;
		}
		
		// - Clean up global resources if we are going to disable the joypad.
		final boolean bNowEnabled = bEnabled;
		final Activity oThis = S3DXAndroidTools.getMainActivity();
		try {
		oThis.runOnUiThread (new Runnable() {
			public void run() {
				// Only disabling does work here. Enabling takes effect on the next IsJoyReady
				// call, which builds the popup.
				if (!bNowEnabled) {
					if (bInitialised) {
						PopWin.dismiss();
						PopWin = null;
						// Clearing this makes the next IsJoyReady call rebuild the popup and a new
						// JoyView.
						bInitialised = false;
					}
				}
			}
		});
		} catch (Exception e) {}
	}
	
	
	/**
	 * GetQueueCount. Get number of actions packed in the queue.
	 * @param afParams
	 *
	 * 	afParams[0] : Dummy.
	 *  returns!!!
	 *  afParams[0] : Number of actions in queue.
	 */
	public static void GetQueueCount(float[] afParams) {
		if (IsJoyReady()) {
			// GetCount also empties the queue. Call this first, then GetQueueAction for indexes 0
			// to count-1.
			afParams[0] = Joy.queue.GetCount();
		}
		else {
			afParams[0] = 0;
		}
	}
	
	
	/**
	 * GetQueueAction.
	 * @param afParams
	 *
	 * 	afParams[0] : Qindex.
	 *  returns:
	 *  afParams[1] : Action type (Action.K_TYPE_xxx).
	 *  afParams[2] : Motion event device id (the joypad).
	 *  afParams[3] : Keycode or stick/trigger index.
	 *  afParams[4] : Value 1.
	 *  afParams[5] : Value 2.
	 */
	public static void GetQueueAction(float[] afParams) {
		if (IsJoyReady()) {
			// The float index is truncated to an int and must lie in 0..127, the queue's array
			// bounds.
			int iIndex = (int)afParams[0];

			Action action = Joy.queue.GetAction(iIndex);
			
			afParams[1] = action.iType;
			afParams[2] = action.iJoypad;
			afParams[3] = action.iIndex;
			afParams[4] = action.fValue1;
			afParams[5] = action.fValue2;
		}
		else {
			afParams[1] = 0.0f;
			afParams[2] = 0.0f;
			afParams[3] = 0.0f;
			afParams[4] = 0.0f;
			afParams[5] = 0.0f;
		}
	}

	
	/**
	 * ToastLite_Show. Shows a short toast with the given text.
	 * @param sText
	 */
	public static void ToastLite_Show(final String sText) {
		final Activity oThis = S3DXAndroidTools.getMainActivity();
		try {
		oThis.runOnUiThread (new Runnable() {
			public void run() {
				Toast.makeText(oThis, sText, Toast.LENGTH_SHORT).show();
			}
		});
		} catch (Exception e) {}
	}
}
