/*
 * idleUntil alternates draining the main looper with short sleeps, so work on other threads can
 * post back before the condition is checked again. logs returns the messages Robolectric captured
 * for one tag.
 */
package org.cocos2dx.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Test helpers: a bounded wait on the main looper, and what a stand-in has logged. */
public class TestSupport {
	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails with "timed out" once 15 s pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The 20 ms sleep gives worker threads time to run before the next drain.
			Thread.sleep(20);
		}
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
