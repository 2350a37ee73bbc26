/*
 * Runs InGameServerSideResult against a local HttpServer that answers four paths, and checks the
 * dialogs it shows on an activity and the listener set through
 * PiwiBillingMainActivity.setPurchaseNofifyEvent. topUp starts one request and expects a showing
 * ProgressDialog at once. It then runs the looper until two more dialogs have been shown, and
 * returns the alert once the wait dialog is dismissed. The listener is static, so reset clears it
 * along with stopping the server.
 */
package piwi.tw.inappbilling.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.tool.TestSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The card top-up result: wait dialog, GET, alert with the reply's msg, purchase listener. */
@RunWith(RobolectricTestRunner.class)
public class TopUpResultTest {
	private HttpServer server;

	@After
	public void reset() {
		server.stop(0);
		PiwiBillingMainActivity.setPurchaseNofifyEvent(null);
	}

	private AlertDialog topUp(Activity activity, String path) throws Exception {
		// Counting from the dialogs already shown lets topUp run repeatedly on one activity: shown
		// + 2 is this call's wait dialog plus its alert.
		int shown = ShadowDialog.getShownDialogs().size();
		new InGameServerSideResult(activity, "http://127.0.0.1:" + server.getAddress().getPort() + path).start();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 2);
		assertFalse(wait.isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void replyIsShownAndListenerToldOnlyForAValidReply() throws Exception {
		// Port 0 lets the system pick a free port, which topUp reads back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets HTTP 200. /ok and /fail get JSON with result and msg, /nomsg gets JSON
		// without msg, and any other path gets non-JSON, so the cases differ only in the body.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = path.equals("/ok") ? "{\"result\":1,\"msg\":\"儲值成功\"}"
					: path.equals("/fail") ? "{\"result\":0,\"msg\":\"卡號無效\"}"
					: path.equals("/nomsg") ? "{\"result\":1}" : "<html>busy</html>";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicInteger notified = new AtomicInteger();
		PiwiBillingMainActivity.setPurchaseNofifyEvent(notified::incrementAndGet);

		AlertDialog alert = topUp(activity, "/ok");
		assertEquals("卡號儲值", shadowOf(alert).getTitle().toString());
		assertEquals("儲值成功", shadowOf(alert).getMessage().toString());
		assertEquals(android.R.drawable.ic_dialog_info, shadowOf(alert).getIconId());
		assertEquals(1, notified.get());

		alert = topUp(activity, "/fail");
		assertEquals("卡號無效", shadowOf(alert).getMessage().toString());
		assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(alert).getIconId());
		// The listener counts any reply that has both result and msg, whether result is 1 or 0;
		// only the icon tells them apart.
		assertEquals(2, notified.get());

		for (String path : new String[] {"/bad", "/nomsg"}) {
			alert = topUp(activity, path);
			// The message contains "html" for /bad and "msg" for /nomsg, both get the alert icon,
			// and the listener count stays at 2.
			assertTrue(shadowOf(alert).getMessage().toString().contains(path.equals("/bad") ? "html" : "msg"));
			assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(alert).getIconId());
		}
		assertEquals(2, notified.get());
	}
}
