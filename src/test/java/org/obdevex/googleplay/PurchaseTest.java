/*
 * Drives the Google Play purchase path of googleplayapiwraper through the PocketHeros screen under
 * Robolectric. pay launches a flow on the IabHelper stub, answer feeds the store's reply into
 * onActivityResult, a paid order is saved to purchase.db and sent to native code, and notifyGoogle
 * settles it. ShadowWrapper swaps the native callback for a list, so each test reads what reached
 * native code. The wrapper keeps its state in static fields: reset restores them after each test,
 * and createGame clears the list before it. Work posted to the main looper only runs when idle is
 * called.
 */
package org.obdevex.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.os.Looper;

import com.cocos2dx.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.tool.GooglePurchaseData;
import org.cocos2dx.tool.TestSupport;
import org.cocos2dx.tool.PurchaseFileService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import util.IabHelper;

/** Google Play purchase on the game screen, and its record in purchase.db. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseTest.ShadowWrapper.class)
public class PurchaseTest {
	/**
	 * Replaces nativePayCallback, so a purchase sent for verification lands in sent as "info
	 * signature" instead of going into native code.
	 */
	@Implements(googleplayapiwraper.class)
	public static class ShadowWrapper {
		/**
		 * Static, so it outlives each test; createGame clears it before every test.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected static void nativePayCallback(String info, String signature) {
			sent.add(info + " " + signature);
		}
	}

	private PocketHeros game;

	@Before
	public void createGame() {
		game = Robolectric.buildActivity(PocketHeros.class).setup().get();
		ShadowWrapper.sent.clear();
	}

	/** What a new process starts with. */
	@After
	public void reset() {
		// The helper and database are closed first. Both timers are then cancelled so they cannot
		// fire into the next test, and the static dialog and flags are cleared so the next
		// initialize and pay start from nothing.
		googleplayapiwraper.destory();
		googleplayapiwraper.closePurchaseDb();
		if (googleplayapiwraper.timer != null)
			googleplayapiwraper.timer.cancel();
		if (googleplayapiwraper.timerEndDalog != null)
			googleplayapiwraper.timerEndDalog.cancel();
		googleplayapiwraper.timerEndDalog = null;
		googleplayapiwraper.dialog = null;
		googleplayapiwraper.m_bInitSuccessful = false;
		googleplayapiwraper.m_bPurchaseStatus = false;
		googleplayapiwraper.m_bNotifyProcessing = false;
	}

	private static void idle() {
		// Runs the tasks queued so far on the main looper; the tests call it after each step whose
		// effects they then check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Installing a package named com.google.android.gms is what makes the GooglePlayServicesUtil
	 * stub report SUCCESS, so initialize builds mHelper.
	 */
	private void initializeWithPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(game.getPackageManager()).installPackage(gms);
		googleplayapiwraper.initialize("key");
		idle();
		// The 40 s resend is run by hand here.
		googleplayapiwraper.timer.cancel();
	}

	/**
	 * A purchase JSON whose orderId the tests later look for in stored(), with productId gem, the
	 * sku every pay call buys.
	 */
	private static String json(String order) {
		return "{\"orderId\":\"" + order + "\",\"productId\":\"gem\"}";
	}

	/**
	 * Carries the two extras the IabHelper stub needs for a paid result; without either, a
	 * RESULT_OK answer is reported as an unknown purchase response.
	 */
	private static Intent paid(String order) {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json(order)).putExtra("INAPP_DATA_SIGNATURE", "sig");
	}

	/** The store's answer, as the system hands it to the game screen. */
	private void answer(int resultCode, Intent data) {
		// 12521 must match the request code pay launched with (see launches()), or the stub's
		// handleActivityResult returns false and the answer is dropped. The method is protected,
		// so it is reached by reflection.
		ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, 12521),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
		idle();
	}

	private static List<String> stored() {
		List<String> orders = new ArrayList<String>();
		// Lists the orders still unverified in purchase.db, in the order getUnVerifyPurchaseData
		// returns them.
		for (GooglePurchaseData data : PurchaseFileService.getUnVerifyPurchaseData())
			orders.add(data.getPurchaseOrderId());
		return orders;
	}

	private static int launches() {
		// Counts launch log lines, so a second pay that is blocked while a flow is open leaves the
		// count unchanged.
		return Collections.frequency(TestSupport.logs("IabHelper"), "launchPurchaseFlow sku=gem requestCode=12521 extraData=x");
	}

	@Test
	public void withoutPlayServicesNothingIsSetUp() {
		googleplayapiwraper.initialize("key");
		idle();
		assertEquals(game.getString(R.string.gmsservice_warnning), ShadowToast.getTextOfLatestToast());
		assertNull(googleplayapiwraper.mHelper);
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(game.getString(R.string.gmsservice_warnning), ShadowToast.getTextOfLatestToast());

		initializeWithPlayServices();
		assertNotNull(googleplayapiwraper.mHelper);
		assertTrue(googleplayapiwraper.m_bInitSuccessful);
	}

	@Test
	public void onePurchaseAtATimeAndCancelStoresNothing() {
		initializeWithPlayServices();
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		assertEquals(1, launches());
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		assertEquals(game.getString(R.string.pruchase_processing), ShadowToast.getTextOfLatestToast());
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(stored().isEmpty());
		assertTrue(ShadowWrapper.sent.isEmpty());
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		assertEquals(2, launches());
	}

	@Test
	public void paidPurchaseIsKeptUntilVerified() {
		initializeWithPlayServices();
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		answer(Activity.RESULT_OK, paid("o1"));
		assertEquals(List.of("o1"), stored());
		assertTrue(googleplayapiwraper.dialog.isShowing());
		assertEquals(game.getString(R.string.verifyPruchase), shadowOf(googleplayapiwraper.dialog).getMessage().toString());
		assertEquals(List.of(json("o1") + " sig"), ShadowWrapper.sent);
		googleplayapiwraper.notifyGoogle(true, "");
		idle();
		assertTrue(stored().isEmpty());
		assertNull(googleplayapiwraper.dialog);
		assertEquals(game.getString(R.string.verifySuccessful), ShadowToast.getTextOfLatestToast());

		// A network error keeps the record for the resend; any other failure drops it.
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		answer(Activity.RESULT_OK, paid("o2"));
		googleplayapiwraper.notifyGoogle(false, "network error");
		idle();
		assertEquals(List.of("o2"), stored());
		// Running the resend by hand sends o2 again, which is why sent ends with o2 twice after
		// o1.
		googleplayapiwraper.checkingPruchaseData();
		idle();
		assertEquals(List.of(json("o1") + " sig", json("o2") + " sig", json("o2") + " sig"), ShadowWrapper.sent);
		googleplayapiwraper.notifyGoogle(false, "bad signature");
		idle();
		assertTrue(stored().isEmpty());
	}

	@Test
	public void unansweredVerifyTimesOutAfterEightSeconds() throws Exception {
		initializeWithPlayServices();
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		answer(Activity.RESULT_OK, paid("o1"));
		long start = System.currentTimeMillis();
		// idleUntil keeps running the looper until the dialog is gone. More than 7000 ms of wall
		// time must pass, and the timeout deletes nothing.
		TestSupport.idleUntil(() -> googleplayapiwraper.dialog == null);
		assertTrue(System.currentTimeMillis() - start > 7000);
		assertEquals(game.getString(R.string.outTime), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("o1"), stored());
	}

	@Test
	public void itemStillOwnedFromBeforeIsConsumedAndSentFirst() {
		initializeWithPlayServices();
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		// The store answers after the helper has been torn down: the item stays owned.
		IabHelper helper = googleplayapiwraper.mHelper;
		googleplayapiwraper.destory();
		// The stub records o3 in its static sOwned even though this helper is torn down, and a new
		// helper reads it through queryInventoryAsync.
		helper.handleActivityResult(12521, Activity.RESULT_OK, paid("o3"));
		// Rebuilds the static state and the screen as a new process would, while sOwned keeps o3.
		reset();
		createGame();

		initializeWithPlayServices();
		googleplayapiwraper.pay("1", "gem", "x");
		idle();
		assertEquals(1, launches());
		assertEquals(List.of(json("o3") + " sig"), ShadowWrapper.sent);
		assertTrue(googleplayapiwraper.dialog.isShowing());
	}

	@Test
	public void purchaseRecordSaveListDelete() {
		PurchaseFileService.save("o1", "p1", "s1");
		PurchaseFileService.save("o2", "p2", "s2");
		try {
			PurchaseFileService.save("o1", "p3", "s3");
			fail("the same order id was stored twice");
		} catch (SQLException expected) {
		}
		assertEquals(List.of("o1", "o2"), stored());
		assertEquals("p1", PurchaseFileService.getUnVerifyPurchaseData().get(0).getPurchaseInfo());
		PurchaseFileService.delete("o1");
		assertEquals(List.of("o2"), stored());

		googleplayapiwraper.closePurchaseDb();
		PurchaseFileService.save("o4", "p4", "s4");
		PurchaseFileService.delete("o2");
		assertTrue(stored().isEmpty());
		googleplayapiwraper.openPurchaseDb();
		assertEquals(List.of("o2"), stored());
	}
}
