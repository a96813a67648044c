package com.norrotro.androidjoy;

/**
 * An action object.
 *
 */
public class Action {
	// - K_TYPE_xxx.
	public static final int K_TYPE_UNDEFINED = 0;		// - Undefined.
	public static final int K_TYPE_BUTTON    = 1;		// - Joypad button.
	public static final int K_TYPE_TRIGGER   = 2;		// - Joypad trigger.
	public static final int K_TYPE_STICK     = 3;		// - Joypad stick.
	public static final int K_TYPE_KEYBOARD  = 4;		// - Keyboard key.
	
	/**
	 * Action fields.
	 *
	 */
	public int iType = K_TYPE_UNDEFINED;
	public int iJoypad = 0;
	public int iIndex = 0;
	/**
	 * For buttons and the DPAD both values are 1 on press and 0 on release; triggers carry the
	 * same value twice.
	 */
	public float fValue1 = 0.0f;
	public float fValue2 = 0.0f;
}
