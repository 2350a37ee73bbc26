/*
 * Checks that the game's bridges (ngameapi, XgPushApi, appsflyerapi and testinapi) reach their SDK
 * stubs by reading back the log lines each stub writes, fetched by tag through TestSupport.logs.
 * ngameapi's native callbacks are read from the calls list that its shadow fills. Bridge work runs
 * through the main looper, so each test calls idle before reading the logs; the AppsFlyer test
 * proves nothing is logged before that. The bridges keep static state, which reset clears after
 * each test so that one test's account, user or registration does not leak into the next.
 */
package org.obdevex.ngame;

import static org.cocos2dx.tool.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ngames.game321sdk.SelectBindActivity;
import com.ngames.game321sdk.util.NGamesAgent;
import com.ngames.game321sdk.util.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.tool.XgPushApi;
import org.cocos2dx.tool.testinapi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.appsflyer.appsflyerapi;
import org.obdevex.googleplay.googleplayapiwraper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The NGames, XG push, AppsFlyer and Testin bridges from the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgesTest.ShadowNgameapi.class)
public class BridgesTest {
	/**
	 * Records each native callback of ngameapi by name instead of calling into native code.
	 */
	@Implements(ngameapi.class)
	public static class ShadowNgameapi {
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void nativeLoginSuccess() {
			calls.add("login");
		}

		@Implementation
		protected static void nativeBindSuccess() {
			calls.add("bind");
		}

		@Implementation
		protected static void nativeShareSuccess() {
			calls.add("shareSuccess");
		}

		@Implementation
		protected static void nativeShareFail() {
			calls.add("shareFail");
		}
	}

	private PocketHeros game;

	@Before
	public void createGame() {
		game = Robolectric.buildActivity(PocketHeros.class).setup().get();
		ShadowNgameapi.calls.clear();
	}

	@After
	public void reset() {
		googleplayapiwraper.closePurchaseDb();
		ngameapi.m_userInfo = null;
		// These fields are reset by reflection. m_strUserInfo goes back to a single space, which
		// the Testin test then sees as "[ ]" in its first report.
		ReflectionHelpers.setStaticField(XgPushApi.class, "m_account", null);
		ReflectionHelpers.setStaticField(XgPushApi.class, "m_bRegister", false);
		ReflectionHelpers.setStaticField(testinapi.class, "m_strUserInfo", " ");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void xgPushCallsCarryTheGameScreen() {
		XgPushApi.regPush();
		XgPushApi.setAccount("u1");
		XgPushApi.unregPush();
		XgPushApi.setTag("vip");
		XgPushApi.delTag("vip");
		// Ten and a half minutes past the coming midnight.
		Calendar now = Calendar.getInstance();
		// Seconds left until midnight: at 23:59:30 this is 30, so toMidnight + 630 falls at
		// 00:10:30 tomorrow, which the bridge reports as hour 0, min 10.
		int toMidnight = 86400 - (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND));
		now.add(Calendar.DATE, 1);
		String tomorrow = new SimpleDateFormat("yyyyMMdd").format(now.getTime());
		XgPushApi.localNotification(toMidnight + 630, "Energy is full", 1);
		XgPushApi.clearLocalNotifications();
		idle();
		String ctx = " context=PocketHeros";
		// The final unregisterPush and registerPush follow all the other calls in the log and
		// carry the account u1 given to setAccount.
		assertEquals(List.of("registerPush" + ctx, "unregisterPush" + ctx, "setTag vip" + ctx, "deleteTag vip" + ctx,
				"addLocalNotification type=1 content=Energy is full date=" + tomorrow + " hour=0 min=10" + ctx,
				"clearLocalNotifications" + ctx, "unregisterPush" + ctx, "registerPush account=u1" + ctx), logs("XGPushManager"));
	}

	@Test
	public void ngamesLoginUserRechargeBindBallAndShare() {
		// With no user yet, these recharge calls log nothing, so the first log line is create.
		ngameapi.setServerID("s1");
		ngameapi.doRecharge("s1");
		ngameapi.init();
		idle();
		assertEquals(List.of("create"), logs("NGamesAgent"));

		NGamesAgent.NGamesAgentCallBack callBack = NGamesAgent.getCallBack();
		// Message types 1 to 5: types 1 and 3 reach nativeLoginSuccess, types 2 and 4 reach
		// nativeBindSuccess, and type 5 reaches neither. Every type still stores the user, so
		// getUserId returns id5.
		for (int type = 1; type <= 5; type++)
			callBack.onLogin(new UserInfo("id" + type, "name", "fb", "token", "", type));
		assertEquals(List.of("login", "bind", "login", "bind"), ShadowNgameapi.calls);
		assertEquals("id5", ngameapi.getUserId());
		assertEquals("name", ngameapi.getUserName());
		assertEquals("token", ngameapi.getToken());
		assertEquals("fb", ngameapi.getBind());
		// The email was passed as an empty string but reads back as null.
		assertNull(ngameapi.getEmail());

		// Once a user is stored, this setServerID and doRecharge pair yields two
		// setRechargeUserInfo lines with server s2, then toRecharge.
		ngameapi.setServerID("s2");
		ngameapi.doRecharge("s2");
		ngameapi.doBind();
		ngameapi.visableBall(true);
		ngameapi.visableBall(false);
		ngameapi.share("n", "caption", "description", "http://link", "http://picture");
		idle();
		String user = "setRechargeUserInfo userId=id5 userType=fb serverId=s2 userName=name";
		assertEquals(List.of("create", user, user, "toRecharge"), logs("NGamesAgent"));
		assertEquals(SelectBindActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of("createPopView", "removePopView"), logs("PopWindowManager"));
		assertTrue(logs("FBShareHelper").contains("shareFacebook caption=caption description=description link=http://link picture=http://picture"));
		// Index 4 is the first entry after the four login and bind calls; the FBShareHelper stub
		// answers every share with onFailure.
		assertEquals("shareFail", ShadowNgameapi.calls.get(4));
		// The stub never succeeds, so calling the share listener directly is the only way to reach
		// nativeShareSuccess.
		ngameapi.m_shareCallBack.onSuccess();
		idle();
		assertEquals(List.of("login", "bind", "login", "bind", "shareFail", "shareSuccess"), ShadowNgameapi.calls);
	}

	@Test
	public void appsFlyerCallsRunOnTheMainLooper() {
		appsflyerapi.setAppsflyerDevKey("key");
		appsflyerapi.setAppsflyerIsHttps(true);
		appsflyerapi.setAppsflyerCurrentCode("USD");
		appsflyerapi.setAppsflyerCustomUserId("u1");
		appsflyerapi.trackEvent("purchase", "9.99");
		// Nothing is logged until the looper runs. The calls then run in call order, with
		// sendTracking logged right after the key.
		assertTrue(logs("AppsFlyerLib").isEmpty());
		idle();
		assertEquals(List.of("setAppsFlyerKey key", "sendTracking PocketHeros", "setUseHTTPFalback true", "setCurrencyCode USD",
				"setAppUserId u1", "sendTrackingWithEvent PocketHeros purchase 9.99"), logs("AppsFlyerLib"));
	}

	@Test
	public void testinReportsCarryTheUserOnceNamed() {
		testinapi.initialize("key", "channel");
		testinapi.sendDumpMessage("first");
		testinapi.setUserName("bob");
		testinapi.sendDumpMessage("second");
		idle();
		assertEquals(List.of("init PocketHeros key channel", "reportCustomizedException 0 [ ] first", "setUserInfo bob",
				"reportCustomizedException 0 [bob] second"), logs("TestinAgent"));
	}
}
