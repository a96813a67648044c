package com.norrotro.androidjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;

import com.stonetrip.android.tools.S3DXAndroidTools;

/**
 * JoyExample - does the engine's part under Robolectric: hands its activity and main view to
 * S3DXAndroidTools, enables the joypad, feeds the overlay gamepad events and polls the queue.
 * Run with: mvn -B -q test -Dtest=JoyExample
 *
 */
@RunWith(RobolectricTestRunner.class)
public class JoyExample {
	// - The joypads' device ids and their sticks' flat (dead zone).
	static final int K_JOYPAD = 7;
	static final int K_JOYPAD_2 = 8;
	static final float K_FLAT = 0.2f;

	/**
	 * StartEngine. Starts an activity showing the engine's main view, hands both to the engine
	 * and registers two joypads with Android's input manager.
	 */
	static View StartEngine() {
		Activity oActivity = Robolectric.buildActivity(Activity.class).setup().get();
		View oMainView = new View(oActivity);
		oActivity.setContentView(oMainView);
		S3DXAndroidTools.SetMain(oActivity, oMainView);

		for (int iJoypad : new int[] {K_JOYPAD, K_JOYPAD_2}) {
			InputDeviceBuilder oBuilder = InputDeviceBuilder.newBuilder().setId(iJoypad)
					.setSources(InputDevice.SOURCE_JOYSTICK);
			for (int iAxis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z}) {
				oBuilder.addMotionRange(iAxis, InputDevice.SOURCE_JOYSTICK, -1.0f, 1.0f, K_FLAT, 0.0f, 0.0f);
			}
			shadowOf(oActivity.getSystemService(InputManager.class)).addInputDevice(oBuilder.build());
		}
		return oMainView;
	}

	/**
	 * Overlay. The shown popup's root view, where Android delivers the events, once the main
	 * loop has laid it out.
	 */
	static View Overlay() {
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow oPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return oPopup.getContentView().getRootView();
	}

	static KeyEvent Key(int iAction, int iKeyCode) {
		return new KeyEvent(0, 0, iAction, iKeyCode, 0, 0, K_JOYPAD, 0, 0, InputDevice.SOURCE_GAMEPAD);
	}

	/**
	 * Joystick. A joystick move of the first joypad, given as pairs of axis and value.
	 */
	static MotionEvent Joystick(float... afAxes) {
		return JoystickOf(K_JOYPAD, afAxes);
	}

	static MotionEvent JoystickOf(int iJoypad, float... afAxes) {
		MotionEvent.PointerProperties oProperties = new MotionEvent.PointerProperties();
		oProperties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
		MotionEvent.PointerCoords oCoords = new MotionEvent.PointerCoords();
		for (int iLoop = 0; iLoop < afAxes.length; iLoop += 2) {
			oCoords.setAxisValue((int) afAxes[iLoop], afAxes[iLoop + 1]);
		}
		MotionEvent oEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {oProperties}, new MotionEvent.PointerCoords[] {oCoords},
				0, 0, 1.0f, 1.0f, iJoypad, 0, InputDevice.SOURCE_JOYSTICK, 0);
		// Robolectric's event holds its device instead of asking the input manager for it.
		shadowOf(oEvent).setDevice(InputDevice.getDevice(iJoypad));
		return oEvent;
	}

	/**
	 * Poll. Polls the queue as the engine does: the count, then each action's fields.
	 */
	static List<String> Poll() {
		float[] afParams = new float[6];
		LibAndroidJoy.GetQueueCount(afParams);
		int iCount = (int) afParams[0];
		List<String> aActions = new ArrayList<>();
		for (int iIndex = 0; iIndex < iCount; iIndex++) {
			afParams[0] = iIndex;
			LibAndroidJoy.GetQueueAction(afParams);
			aActions.add(Arrays.toString(Arrays.copyOfRange(afParams, 1, 6)));
		}
		return aActions;
	}

	@Test
	public void run() {
		StartEngine();
		LibAndroidJoy.Enable(new float[] {1.0f});
		Poll();
		View oOverlay = Overlay();
		System.out.println("Overlay shown after Enable{1} and a poll: " + oOverlay.isAttachedToWindow());

		oOverlay.dispatchKeyEvent(Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		oOverlay.dispatchKeyEvent(Key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		oOverlay.dispatchGenericMotionEvent(Joystick(MotionEvent.AXIS_HAT_X, -1.0f));
		oOverlay.dispatchGenericMotionEvent(Joystick(MotionEvent.AXIS_HAT_X, 0.0f, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1.0f));
		oOverlay.dispatchGenericMotionEvent(Joystick(MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1.0f, MotionEvent.AXIS_RTRIGGER, 0.75f));

		System.out.println("Actions [type, joypad, index, value 1, value 2]:");
		for (String sAction : Poll()) {
			System.out.println("  " + sAction);
		}

		LibAndroidJoy.ToastLite_Show("Joypad ready");
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		LibAndroidJoy.Enable(new float[] {0.0f});
		System.out.println("Overlay shown after Enable{0}: " + Overlay().isAttachedToWindow());
		oOverlay.dispatchKeyEvent(Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
		System.out.println("Actions polled after Enable{0}: " + Poll().size());
	}
}
