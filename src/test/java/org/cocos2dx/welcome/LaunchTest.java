/*
 * One end-to-end Robolectric run of the first launch. With room on both stores, the splash starts
 * dataCheckingActivity after two seconds. That screen is built from the splash's intent and run
 * until it starts PocketHeros, which is built from that intent in turn. Each screen's visible
 * texts are printed along the way, and the test ends by checking that Resource.ccp exists under
 * the chosen data path.
 */
package org.cocos2dx.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.tool.AndroidClientTool;
import org.cocos2dx.tool.TestSupport;
import org.cocos2dx.tool.dataCheckingActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.googleplay.googleplayapiwraper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: launches the app as a user does and follows each screen it opens, printing what each
 * shows, until the game screen is reached with the data pack in place.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/** The game screen opens purchase.db in a static; a new process starts without it. */
	@After
	public void closePurchaseDb() {
		googleplayapiwraper.closePurchaseDb();
	}

	@Test
	public void launchCopiesDataAndReachesGame() throws Exception {
		// A phone with 400 MB free and an SD card with 1 GB free (4096-byte blocks).
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 250000, 100000, 100000);
		// SD card: 500000 blocks in total, 250000 free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 250000, 250000);

		Activity screen = Robolectric.buildActivity(welcomeActivity.class).setup().get();
		print(screen);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(dataCheckingActivity.class.getName(), next.getComponent().getClassName());

		// Built with the intent the splash started, as the system would deliver it.
		final Activity check = Robolectric.buildActivity(dataCheckingActivity.class, next).setup().get();
		// Waits because preparing the data runs off the main thread.
		TestSupport.idleUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
		print(check);
		next = shadowOf(check).getNextStartedActivity();
		assertEquals(PocketHeros.class.getName(), next.getComponent().getClassName());

		Activity game = Robolectric.buildActivity(PocketHeros.class, next).setup().get();
		print(game);
		File data = new File(AndroidClientTool.getFinalDataPath(), "Resource.ccp");
		// Printed for inspection only; the assertion below checks that the file exists, not its
		// size.
		System.out.println("data pack: " + data + " (" + data.length() + " bytes)");
		assertTrue(data.exists());
	}

	private static void print(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("screen " + activity.getClass().getName() + ": " + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden or gone view is skipped together with all its children, so only text a user
		// could see is collected.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			text.append('[').append(((TextView) view).getText()).append(']');
		// Walks the children in order, so texts appear in layout order, each in brackets.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
