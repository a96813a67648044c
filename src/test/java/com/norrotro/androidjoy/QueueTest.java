package com.norrotro.androidjoy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * QueueTest - the queue's rules: GetCount empties it, and it keeps at most its capacity.
 *
 */
public class QueueTest {

	static Queue Fill(int iActions) {
		Queue queue = new Queue();
		for (int iLoop = 0; iLoop < iActions; iLoop++) {
			Action action = new Action();
			action.iIndex = iLoop;
			queue.AddAction(action);
		}
		return queue;
	}

	@Test
	public void GetCountEmptiesTheQueue() {
		Queue queue = Fill(2);
		assertEquals(2, queue.GetCount());
		// - An add while the counted actions are read leaves them as they were.
		Action action = new Action();
		action.iIndex = 5;
		queue.AddAction(action);
		assertEquals(0, queue.GetAction(0).iIndex);
		assertEquals(1, queue.GetCount());
		assertEquals(0, queue.GetCount());
	}

	@Test
	public void FullQueueOverwritesItsLastSlot() {
		Queue queue = Fill(Queue.K_MAX_QUEUE_LEN + 2);
		assertEquals(Queue.K_MAX_QUEUE_LEN - 1, queue.GetCount());
		assertEquals(Queue.K_MAX_QUEUE_LEN - 2, queue.GetAction(Queue.K_MAX_QUEUE_LEN - 2).iIndex);
		assertEquals(Queue.K_MAX_QUEUE_LEN + 1, queue.GetAction(Queue.K_MAX_QUEUE_LEN - 1).iIndex);
	}
}
