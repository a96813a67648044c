package com.norrotro.androidjoy;

/**
 * The action queue for passing events back to the native side.
 *
 */
public class Queue {
	
	// - Max # of elements in queue.
	public static final int K_MAX_QUEUE_LEN = 128;		// - Max # events in queue.
	
	private Action aAction[] = new Action[K_MAX_QUEUE_LEN];
	// - The actions last counted by GetCount; GetAction reads these while adds go to aAction.
	private Action aCounted[] = new Action[K_MAX_QUEUE_LEN];

	/**
	 * Ranges over 0..127; it is reset only by GetCount.
	 */
	private int iActionsInQueue;
	
	/**
	 * Constructor.
	 */
	public Queue() {
		// - Create 'nodes' for all queue elements.
		for (int iLoop = 0; iLoop < K_MAX_QUEUE_LEN; iLoop ++) {
			aAction[iLoop] = new Action();
			aCounted[iLoop] = new Action();
		}
		// - Init queue cursor.
		iActionsInQueue = 0;
	}
	
	/**
	 * AddAction. Adds an action to the queue.
	 * @param action
	 */
	public synchronized void AddAction(Action action) {
		
		// - Add to end of queue (goes silent if queue beyond max size).
		aAction[iActionsInQueue].iType = action.iType;
		aAction[iActionsInQueue].iJoypad = action.iJoypad;
		aAction[iActionsInQueue].iIndex = action.iIndex;
		aAction[iActionsInQueue].fValue1 = action.fValue1;
		aAction[iActionsInQueue].fValue2 = action.fValue2;
		// The count never passes 127, so slot 127 is written but never counted, and every later
		// add overwrites it.
		if (iActionsInQueue < K_MAX_QUEUE_LEN - 1) {
			iActionsInQueue++;
		}
	}
	
	/**
	 * GetCount. Returns the number of queued actions and empties the queue.
	 * @return
	 */
	public synchronized int GetCount() {
		int iCount = iActionsInQueue;
		// GetAction reads the counted actions until the next GetCount; new adds go to the other
		// array from index 0.
		Action aSwap[] = aCounted;
		aCounted = aAction;
		aAction = aSwap;
		iActionsInQueue = 0;
		return iCount;
	}
	
	/**
	 * GetAction.
	 * @param iIndex
	 * @return
	 */
	public synchronized Action GetAction(int iIndex) {
		// An index outside 0..127 throws ArrayIndexOutOfBoundsException.
		return aCounted[iIndex];
	}
}
