package com.norrotro.androidjoy;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * JoyView - a classe that will collect the joypad events and
 *           send them back to native code.
 *
 */
public class JoyView extends View {

	// - K_ACTION_xxx.
	public static final int K_ACTION_STICK     = 1;		// - Stick action.
	public static final int K_ACTION_BUTTON    = 2;		// - Button action.

	// - Dead zone.
	static final float K_DEFAULT_DEADZONE = 0.1f;		// - Normal deadzone (used when the axis has no flat value).
	
	// - Main view.
	JoyView thisView;
	/**
	 * Every key, motion and touch event this view does not consume is forwarded to this view.
	 */
	View shivaView;

	// - Event Queue.
	Queue queue;									// - Incoming event queue.
	
	// - Previous DPAD states.
    static boolean bDPAD_L = false;
    static boolean bDPAD_R = false;
    static boolean bDPAD_U = false;
    static boolean bDPAD_D = false;

 	// - Joystick vars.
	static InputDevice		oDevice;
	static int				iEventSource;
    static InputDevice.MotionRange		oRange;
    /**
     * Scratch values reused for every axis read in CheckSticks, one after another.
     */
    static float			fStickValX = 0.0f;
	static float			fStickValY = 0.0f;

	// - Previous stick & trigger states.
    static float fOldStick0_X = 0.0f;
    /**
     * Last values sent, for the joypad being checked; an action is queued only when a new reading
     * differs.
     */
    static float fOldStick0_Y = 0.0f;
    static float fOldStick1_X = 0.0f;
    static float fOldStick1_Y = 0.0f;
    static float fOldTrigger_L = 0.0f;
    static float fOldTrigger_R = 0.0f;
    static float fOldTrigger_Gas = 0.0f;
    static float fOldTrigger_Brake = 0.0f;

    // - Current dead zone.
    static float fDeadZone = K_DEFAULT_DEADZONE;

    // - Each joypad's DPAD, stick & trigger states by device id, loaded into the fields above
    //   while its event is checked.
    static SparseArray<float[]> aPadStates = new SparseArray<float[]>();
		
	/**
	 * Constructor.
	 */
	public JoyView(Context context, View CallerView) {
		super(context);
		// The view must hold focus, or joypad key events never reach onKeyDown and onKeyUp.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		// A transparent background, so the full-screen overlay does not hide what is drawn
		// beneath it.
		setBackgroundColor(Color.TRANSPARENT);

        thisView = this;
		queue = new Queue();

		shivaView = CallerView;
	}
	
	/**
	 * onWindowFocusChanged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			thisView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else {
			// Take focus back whenever the window loses it, so joypad keys keep arriving here.
			thisView.requestFocus();
		}
	}

	/**
	 * Intercept key presses of the joypad buttons.
	 * @param keyCode
	 * @param event
	 */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	boolean bEventHandled = true;
    	
    	// The forwarded view's own result is returned, so unhandled keys still propagate.
    	if (!KeyEvent.isGamepadButton(keyCode)) {
    		// - Not a joy button. Pass event to Shiva.
    		bEventHandled = shivaView.dispatchKeyEvent(event);
    	}
    	else {
    		// - Joy button. Dismiss if repeat.
    		if ((event.getRepeatCount () > 0) ) {
    			// Repeats are consumed without queueing, so a held button gives exactly one press
    			// action; its release comes from onKeyUp.
    			return true;
    		}
    		AddToQueue(event.getDeviceId(), Action.K_TYPE_BUTTON, keyCode, 1.0f, 1.0f);
    	}
    	return bEventHandled;
    }

	/**
	 * onKeyUp. Intercept key release of joypad buttons.
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean bEventHandled = true;
	
    	if (!KeyEvent.isGamepadButton(keyCode)) {
    		// - Not a joy button. Pass event to Shiva.
    		bEventHandled = shivaView.dispatchKeyEvent(event);
    	}
    	else {
    		// - Button.
    		AddToQueue(event.getDeviceId(), Action.K_TYPE_BUTTON, keyCode, 0.0f, 0.0f);
    	}
    	return bEventHandled;
	}
	
	/**
	 * onGenericMotionEvent.
	 * @param event
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		boolean bEventHandled = true;

		// Only ACTION_MOVE carries joypad axis changes; every other motion action is forwarded
		// untouched.
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			// - Pass other motion events to Shiva to handle.

			bEventHandled = shivaView.dispatchGenericMotionEvent(event);
		}
		else {
			// - Handle joypad motions, against this joypad's own previous states.
			LoadPadStates(event.getDeviceId());
			bEventHandled = CheckDpad(event) | CheckSticks(event);
			SavePadStates(event.getDeviceId());
			// False means no axis changed, so the event is offered to the other view.
			if (bEventHandled == false) {
				// - Pass to Shiva as it wasn't handled.
				bEventHandled = shivaView.dispatchGenericMotionEvent(event);
			}
		}
		return bEventHandled;
	}

	/**
	 * onTouchEvent.
	 * @param event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This view covers the screen, so touches are passed straight through.
		return shivaView.dispatchTouchEvent(event);
	}
	
	/**
	 * CheckDpad.
	 */
	private boolean CheckDpad(MotionEvent event) {

		int iJoypad = event.getDeviceId();
		boolean bChanged = false;
		
		// Hat axes are read against a ±0.5 threshold. For example, -1.0 on X is left, 0.0 is
		// centred and +1.0 is right.
		float DPAD_X = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		float DPAD_Y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
  		
   		// - Is it DPAD left?
		if (DPAD_X < -0.5f) {
			// A press is queued once on entering the direction, and a release once on leaving it.
			if (bDPAD_L == false) {
				bDPAD_L = true;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_LEFT, 1.0f, 1.0f);
				bChanged = true;
			}
		}
		else {
			if (bDPAD_L) {
				bDPAD_L = false;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_LEFT, 0.0f, 0.0f);
				bChanged = true;
			}
		}
		
		// - Is it DPAD right?
		if (DPAD_X > 0.5f) {
			if (bDPAD_R == false) {
				bDPAD_R = true;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_RIGHT, 1.0f, 1.0f);
				bChanged = true;
			}
		}
		else {
			if (bDPAD_R) {
				bDPAD_R = false;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_RIGHT, 0.0f, 0.0f);
				bChanged = true;
			}
		}
		// - Is it DPAD down?
		if (DPAD_Y > 0.5f) {
			if (bDPAD_D == false) {
				bDPAD_D = true;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_DOWN, 1.0f, 1.0f);
				bChanged = true;
			}
		}
		else {
			if (bDPAD_D) {
				bDPAD_D = false;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_DOWN, 0.0f, 0.0f);
				bChanged = true;
			}
		}

		// - Is it DPAD up?
		if (DPAD_Y < -0.5f) {
			if (bDPAD_U == false) {
				bDPAD_U = true;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_UP, 1.0f, 1.0f);
				bChanged = true;
			}
		}
		else {
			if (bDPAD_U) {
				bDPAD_U = false;
				AddToQueue(iJoypad, Action.K_TYPE_BUTTON, KeyEvent.KEYCODE_DPAD_UP, 0.0f, 0.0f);
				bChanged = true;
			}
		}
		return bChanged;
	}
	
	/**
	 * CheckSticks. Checks sticks and triggers for changes. If they have changed,
	 * an action is queued.
	 * @param event
	 * @return
	 */
	private boolean CheckSticks(MotionEvent event) {
		// - Check both sticks for moves.
		boolean bChanged = false;
		
		int iJoypad = event.getDeviceId();
		// getMotionRange returns null when the device lacks that axis for this source, hence the
		// fallback to K_DEFAULT_DEADZONE.
		oDevice = event.getDevice();
		iEventSource = event.getSource();
		
		// - Check stick A x & y.
		fStickValX = event.getAxisValue(MotionEvent.AXIS_X);						// Stick 0 X.

		oRange = oDevice.getMotionRange(MotionEvent.AXIS_X, iEventSource);			// Apply normal dead zone.
	    if (oRange != null) {
	    	// The device's flat value is the dead zone. With a flat of 0.1, a reading of 0.08
	    	// becomes 0 and 0.12 passes through.
	    	fDeadZone = oRange.getFlat();
	    }
	    else {
	    	fDeadZone = K_DEFAULT_DEADZONE;
	    }
	    if (Math.abs (fStickValX) <= fDeadZone) {
	    	fStickValX = 0.0f;
	    }
		
	    // Negated so that up is positive: a raw -1.0 (pushed up) is sent as +1.0.
	    fStickValY = -event.getAxisValue(MotionEvent.AXIS_Y);						// Stick 0 Y (corrected +up, -down)
		
		oRange = oDevice.getMotionRange(MotionEvent.AXIS_Y, iEventSource);			// Apply normal dead zone.
	    if (oRange != null) {
	    	fDeadZone = oRange.getFlat();
	    }
	    else {
	    	fDeadZone = K_DEFAULT_DEADZONE;
	    }
	    if (Math.abs (fStickValY) <= fDeadZone) {
	    	fStickValY = 0.0f;
	    }
	    // Both axes are sent together whenever either one changed.
	    if ((fOldStick0_X != fStickValX) ||
	    	(fOldStick0_Y != fStickValY)) {
	    	
	    	// - A stick has changed. Remember it.
	    	fOldStick0_X = fStickValX;
	    	fOldStick0_Y = fStickValY;
	    	
		    AddToQueue(iJoypad, Action.K_TYPE_STICK, 0, fStickValX, fStickValY);
		    bChanged = true;
		}
		
		// - Check stick B x & y.
	    fStickValX = event.getAxisValue(MotionEvent.AXIS_Z);						// Stick 1 X

		oRange = oDevice.getMotionRange(MotionEvent.AXIS_Z, iEventSource);			// Apply normal dead zone.
	    if (oRange != null) {
	    	fDeadZone = oRange.getFlat();
	    }
	    else {
	    	fDeadZone = K_DEFAULT_DEADZONE;
	    }
	    if (Math.abs (fStickValX) <= fDeadZone) {
	    	fStickValX = 0.0f;
	    }
	    
	    // Negated in the same way as stick A's Y axis.
	    fStickValY = -event.getAxisValue(MotionEvent.AXIS_RZ);						// Stick 1 Y
	    
	    oRange = oDevice.getMotionRange(MotionEvent.AXIS_RZ, iEventSource);			// Apply normal dead zone.
	    if (oRange != null) {
	    	fDeadZone = oRange.getFlat();
	    }
	    else {
	    	fDeadZone = K_DEFAULT_DEADZONE;
	    }
	    if (Math.abs (fStickValY) <= fDeadZone) {
	    	fStickValY = 0.0f;
	    }
		if ((fOldStick1_X != fStickValX) ||
		    (fOldStick1_Y != fStickValY)) {
		    		
		    // - A stick has changed. Remember it.
		    fOldStick1_X = fStickValX;
		    fOldStick1_Y = fStickValY;
					    	
		    AddToQueue(iJoypad, Action.K_TYPE_STICK, 1, fStickValX, fStickValY);
		    bChanged = true;
		}

		// - Check both triggers.
		fStickValX = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		// Triggers have no dead zone; any change at all is queued.
		if (fOldTrigger_L != fStickValX) {
			fOldTrigger_L = fStickValX;
			AddToQueue(iJoypad, Action.K_TYPE_TRIGGER, 0, fStickValX, fStickValX);
			bChanged = true;
		}
		
		fStickValX = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
		if (fOldTrigger_R != fStickValX) {
			fOldTrigger_R = fStickValX;
			AddToQueue(iJoypad, Action.K_TYPE_TRIGGER, 1, fStickValX, fStickValX);
			bChanged = true;
		}

	    fStickValX = event.getAxisValue(MotionEvent.AXIS_BRAKE);
		if (fOldTrigger_Brake != fStickValX) {
			fOldTrigger_Brake = fStickValX;
			// Brake shares index 0 with the left trigger, and gas shares index 1 with the right
			// trigger.
			AddToQueue(iJoypad, Action.K_TYPE_TRIGGER, 0, fStickValX, fStickValX);
			bChanged = true;
		}
		
	    fStickValX = event.getAxisValue(MotionEvent.AXIS_GAS);
		if (fOldTrigger_Gas != fStickValX) {
			fOldTrigger_Gas = fStickValX;
			AddToQueue(iJoypad, Action.K_TYPE_TRIGGER, 1, fStickValX, fStickValX);
			bChanged = true;
		}

		return bChanged;
	}
	
	/**
	 * LoadPadStates. Loads the states that this joypad's last event left (all at rest at first).
	 */
	private static void LoadPadStates(int iJoypad) {
		float[] afStates = aPadStates.get(iJoypad, new float[12]);
		bDPAD_L = afStates[0] > 0.0f;
		bDPAD_R = afStates[1] > 0.0f;
		bDPAD_U = afStates[2] > 0.0f;
		bDPAD_D = afStates[3] > 0.0f;
		fOldStick0_X = afStates[4];
		fOldStick0_Y = afStates[5];
		fOldStick1_X = afStates[6];
		fOldStick1_Y = afStates[7];
		fOldTrigger_L = afStates[8];
		fOldTrigger_R = afStates[9];
		fOldTrigger_Gas = afStates[10];
		fOldTrigger_Brake = afStates[11];
	}

	/**
	 * SavePadStates. Keeps the states just checked as this joypad's own.
	 */
	private static void SavePadStates(int iJoypad) {
		aPadStates.put(iJoypad, new float[] {bDPAD_L ? 1.0f : 0.0f, bDPAD_R ? 1.0f : 0.0f,
				bDPAD_U ? 1.0f : 0.0f, bDPAD_D ? 1.0f : 0.0f, fOldStick0_X, fOldStick0_Y,
				fOldStick1_X, fOldStick1_Y, fOldTrigger_L, fOldTrigger_R, fOldTrigger_Gas,
				fOldTrigger_Brake});
	}

	/**
	 * AddToQueue.
	 * @param iJoypad	: Joypad device id.
	 * @param iType		: Action.K_TYPE_xxx.
	 * @param iIndex	: Keycode for buttons/dpad, stick/trigger index for sticks and triggers.
	 * @param DX		: Stick x / trigger value. 1.0f on press, 0.0f on release for buttons and dpad.
	 * @param DY		: Stick y / trigger value. 1.0f on press, 0.0f on release for buttons and dpad.
	 */
	private void AddToQueue(int iJoypad, int iType, int iIndex, float DX, float DY) {
		// - Create an action and add to queue.
		Action action = new Action();
		// Queue.AddAction copies these fields into its own slot, so this Action is not kept.
		action.iJoypad = iJoypad;
		action.iType   = iType;
		action.iIndex = iIndex;
		action.fValue1  = DX;
		action.fValue2  = DY;
		queue.AddAction(action);
	}
}
