/*
 * Tests LibAndroidJoy the way the engine drives it, through JoyExample's helpers. setUp starts the
 * engine, enables the joypad and polls once, then takes the overlay's root view. Each test
 * dispatches key and motion events to that root and reads the queue back with Poll as strings of
 * [type, joypad, index, value 1, value 2]. Tests that move a hat, stick or trigger end by
 * dispatching an empty Joystick(), which puts every axis back to zero. tearDown disables the
 * joypad again.
 */
package com.norrotro.androidjoy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * LibAndroidJoyTest - the jobs and their rules, as the engine joins them (see JoyExample).
 * JoyView keeps its D-pad, stick and trigger states in statics, so each test ends at rest.
 *
 */
@RunWith(RobolectricTestRunner.class)
public class LibAndroidJoyTest {
	/**
	 * The view handed to the engine; the overlay passes on events it does not queue to this view.
	 */
	View oMainView;
	View oOverlay;

	/**
	 * Poll comes before Overlay because the overlay appears after a poll; Overlay then idles the
	 * main looper so the popup is laid out.
	 */
	@Before
	public void setUp() {
		oMainView = JoyExample.StartEngine();
		LibAndroidJoy.Enable(new float[] {1.0f});
		JoyExample.Poll();
		oOverlay = JoyExample.Overlay();
	}

	@After
	public void tearDown() {
		// Disabling detaches the overlay and empties the queue, as the first test checks.
		LibAndroidJoy.Enable(new float[] {0.0f});
	}

	@Test
	public void EnableShowsTheOverlayAndDisableClearsIt() {
		assertTrue(oOverlay.isAttachedToWindow());
		// The focus sits on the overlay's JoyView, so key events dispatched to the root reach it.
		assertTrue(oOverlay.findFocus() instanceof JoyView);
		oOverlay.dispatchKeyEvent(JoyExample.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));

		LibAndroidJoy.Enable(new float[] {0.0f});
		assertFalse(oOverlay.isAttachedToWindow());
		// Prefilling with 9s shows that both calls overwrite every field: the count comes back as
		// 0, and reading action 0 of an empty queue zeroes fields 1 to 5.
		float[] afParams = {0.0f, 9.0f, 9.0f, 9.0f, 9.0f, 9.0f};
		LibAndroidJoy.GetQueueCount(afParams);
		LibAndroidJoy.GetQueueAction(afParams);
		assertArrayEquals(new float[6], afParams, 0.0f);
	}

	@Test
	public void PollsFromTheGameThreadShowOneOverlay() throws InterruptedException {
		LibAndroidJoy.Enable(new float[] {0.0f});
		LibAndroidJoy.Enable(new float[] {1.0f});
		// Enable{0} then Enable{1} leaves no overlay up; after two polls from another thread and
		// an idle main looper, exactly one window has been added.
		int iWindows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		Thread oGameThread = new Thread(() -> { JoyExample.Poll(); JoyExample.Poll(); });
		oGameThread.start();
		oGameThread.join();
		JoyExample.Overlay();
		assertEquals(iWindows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
	}

	@Test
	public void ButtonPressAndReleaseAreQueued() {
		oOverlay.dispatchKeyEvent(JoyExample.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		oOverlay.dispatchKeyEvent(JoyExample.Key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// Type 1 is a button; 96 is KEYCODE_BUTTON_A, with values 1 on press and 0 on release.
		assertEquals(List.of("[1.0, 7.0, 96.0, 1.0, 1.0]", "[1.0, 7.0, 96.0, 0.0, 0.0]"), JoyExample.Poll());
	}

	@Test
	public void DpadHatMoveIsAPressAndItsReturnTheRelease() {
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_HAT_X, -1.0f));
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_HAT_X, 0.0f));
		// A hat X of -1 is queued as KEYCODE_DPAD_LEFT (21); going back to 0 releases it.
		assertEquals(List.of("[1.0, 7.0, 21.0, 1.0, 1.0]", "[1.0, 7.0, 21.0, 0.0, 0.0]"), JoyExample.Poll());
		// - A diagonal presses, then releases, both of its directions in one event.
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_HAT_X, -1.0f, MotionEvent.AXIS_HAT_Y, -1.0f));
		// No axes means every axis reads 0, so the hat returns to rest.
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick());
		assertEquals(List.of("[1.0, 7.0, 21.0, 1.0, 1.0]", "[1.0, 7.0, 19.0, 1.0, 1.0]", "[1.0, 7.0, 21.0, 0.0, 0.0]",
				"[1.0, 7.0, 19.0, 0.0, 0.0]"), JoyExample.Poll());
	}

	@Test
	public void EachJoypadKeepsItsOwnStates() {
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_HAT_X, -1.0f));
		oOverlay.dispatchGenericMotionEvent(JoyExample.JoystickOf(JoyExample.K_JOYPAD_2, MotionEvent.AXIS_HAT_X, -1.0f));
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_LTRIGGER, 1.0f));
		oOverlay.dispatchGenericMotionEvent(JoyExample.JoystickOf(JoyExample.K_JOYPAD_2, MotionEvent.AXIS_LTRIGGER, 1.0f));
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick());
		oOverlay.dispatchGenericMotionEvent(JoyExample.JoystickOf(JoyExample.K_JOYPAD_2));
		// Within one event, D-pad actions come before the trigger: joypad 7's third event releases
		// its hat (21) and then presses LTRIGGER as trigger 0.
		assertEquals(List.of("[1.0, 7.0, 21.0, 1.0, 1.0]", "[1.0, 8.0, 21.0, 1.0, 1.0]", "[1.0, 7.0, 21.0, 0.0, 0.0]",
				"[2.0, 7.0, 0.0, 1.0, 1.0]", "[1.0, 8.0, 21.0, 0.0, 0.0]", "[2.0, 8.0, 0.0, 1.0, 1.0]",
				"[2.0, 7.0, 0.0, 0.0, 0.0]", "[2.0, 8.0, 0.0, 0.0, 0.0]"), JoyExample.Poll());
	}

	@Test
	public void StickAndTriggerMovesAreQueued() {
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1.0f,
				MotionEvent.AXIS_RTRIGGER, 0.75f));
		// Stick 0 is queued as type 3 with Y flipped (-1 gives 1.0); RTRIGGER is trigger 1, with
		// its value given twice.
		assertEquals(List.of("[3.0, 7.0, 0.0, 0.5, 1.0]", "[2.0, 7.0, 1.0, 0.75, 0.75]"), JoyExample.Poll());
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick());
	}

	@Test
	public void OtherEventsReachTheMainView() {
		List<InputEvent> aReceived = new ArrayList<>();
		// Each listener returns List.add's true, so every dispatch below reports the event as
		// handled.
		oMainView.setOnKeyListener((oView, iKeyCode, oEvent) -> aReceived.add(oEvent));
		oMainView.setOnGenericMotionListener((oView, oEvent) -> aReceived.add(oEvent));
		oMainView.setOnTouchListener((oView, oEvent) -> aReceived.add(oEvent));

		KeyEvent oKey = JoyExample.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		MotionEvent oScroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10.0f, 10.0f, 0);
		MotionEvent oTouch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.0f, 10.0f, 0);
		assertTrue(oOverlay.dispatchKeyEvent(oKey));
		assertTrue(oOverlay.dispatchGenericMotionEvent(oScroll));
		assertTrue(oOverlay.dispatchTouchEvent(oTouch));
		assertEquals(List.of(oKey, oScroll, oTouch), aReceived);
		// None of these events adds an action to the queue.
		assertEquals(List.of(), JoyExample.Poll());
	}

	@Test
	public void ToastShowsTheText() {
		LibAndroidJoy.ToastLite_Show("Joypad ready");
		assertEquals("Joypad ready", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void FocusSetsImmersiveMode() {
		oOverlay.dispatchWindowFocusChanged(true);
		assertEquals(0x1706, oOverlay.findFocus().getSystemUiVisibility());
	}

	// - The rules the jobs rest on.

	@Test
	public void KeyRepeatIsIgnored() {
		// A repeat count of 1 marks a held key: it is consumed but not queued.
		KeyEvent oRepeat = KeyEvent.changeTimeRepeat(JoyExample.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A), 0, 1);
		assertTrue(oOverlay.dispatchKeyEvent(oRepeat));
		assertEquals(List.of(), JoyExample.Poll());
	}

	@Test
	public void SticksInsideTheDeadZoneQueueNothingAndYIsFlipped() {
		// - The device gives AXIS_Y a flat of 0.2; AXIS_RZ has no range, so 0.1 applies.
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_Y, 0.15f, MotionEvent.AXIS_RZ, 0.1f));
		assertEquals(List.of(), JoyExample.Poll());
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_Y, 0.15f, MotionEvent.AXIS_RZ, 0.15f));
		// AXIS_Y 0.15 is still under its 0.2 flat, so stick 0 stays silent; AXIS_RZ 0.15 is past
		// 0.1 and comes out flipped as stick 1's second value, -0.15.
		assertEquals(List.of("[3.0, 7.0, 1.0, 0.0, -0.15]"), JoyExample.Poll());
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick());
	}

	@Test
	public void BrakeAndGasAreTriggers() {
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick(MotionEvent.AXIS_BRAKE, 0.5f, MotionEvent.AXIS_GAS, 0.25f));
		// BRAKE is queued as trigger 0 and GAS as trigger 1.
		assertEquals(List.of("[2.0, 7.0, 0.0, 0.5, 0.5]", "[2.0, 7.0, 1.0, 0.25, 0.25]"), JoyExample.Poll());
		oOverlay.dispatchGenericMotionEvent(JoyExample.Joystick());
	}
}
