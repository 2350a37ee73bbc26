/*
 * Robolectric tests that build the PocketHeros screen and check what its lifecycle reaches. The
 * first test runs the screen from create to destroy. It checks that each wrapper's static context
 * points at the screen, that a saved purchase reads back and is gone after destroy, and that the
 * share helper logged every lifecycle call in order. The second test presses back and cancels the
 * exit dialog.
 */
package org.cocos2dx.PocketHeros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.cocos2dx.tool.TestSupport.logs;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.cocos2dx.android.R;

import java.util.List;

import org.cocos2dx.tool.AndroidClientTool;
import org.cocos2dx.tool.PurchaseFileService;
import org.cocos2dx.tool.XgPushApi;
import org.cocos2dx.tool.testinapi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.googleplay.googleplayapiwraper;
import org.obdevex.ngame.ngameapi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game screen's lifecycle as the program runs it. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/** The game screen opens purchase.db in a static; a new process starts without it. */
	@After
	public void closePurchaseDb() {
		googleplayapiwraper.closePurchaseDb();
	}

	@Test
	public void lifecycleReachesEveryWrapperDatabaseAndShareHelper() {
		// setup drives create, start and resume, so the screen is already resumed here.
		ActivityController<PocketHeros> controller = Robolectric.buildActivity(PocketHeros.class).setup();
		PocketHeros game = controller.get();
		assertSame(game, ReflectionHelpers.getStaticField(AndroidClientTool.class, "mCurrentActivity"));
		assertSame(game, ReflectionHelpers.getStaticField(testinapi.class, "m_ctx"));
		assertSame(game, googleplayapiwraper.m_ctx);
		assertSame(game, ReflectionHelpers.getStaticField(ngameapi.class, "m_ctx"));
		assertSame(game, ReflectionHelpers.getStaticField(XgPushApi.class, "context"));

		PurchaseFileService.save("order-1", "{}", "sig");
		assertEquals("order-1", PurchaseFileService.getUnVerifyPurchaseData().get(0).getPurchaseOrderId());
		// Reads back what the AppEventsLogger tag logged during setup: exactly one activateApp
		// line, carrying the app id string.
		assertEquals(List.of("activateApp " + game.getString(org.weldavel.herosummoners.R.string.app_id)), logs("AppEventsLogger"));

		// Called directly, so its log line lands between onResume and onPause in the list checked
		// below.
		game.onActivityResult(5, 0, null);
		controller.pause().saveInstanceState(new Bundle());
		assertEquals(List.of("FBShareHelper PocketHeros", "onCreate", "onResume", "onActivityResult requestCode=5 resultCode=0",
				"onPause", "onSaveInstanceState"), logs("FBShareHelper"));

		Intent intent = new Intent("again");
		// newIntent delivers the intent to the running screen; the assertion shows that the screen
		// adopts it as its current intent.
		controller.newIntent(intent);
		assertSame(intent, game.getIntent());

		controller.stop().destroy();
		// After destroy, the unverified purchase saved above is no longer listed.
		assertTrue(PurchaseFileService.getUnVerifyPurchaseData().isEmpty());
	}

	@Test
	public void backAsksBeforeQuittingAndCancelKeepsTheGame() {
		PocketHeros game = Robolectric.buildActivity(PocketHeros.class).setup().get();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(R.string.exitTip), shadowOf(dialog).getTitle().toString());
		assertEquals(game.getString(R.string.exitMsg), shadowOf(dialog).getMessage().toString());
		// Pressing the negative button and draining the main looper dismisses the dialog without
		// finishing the screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}
}
