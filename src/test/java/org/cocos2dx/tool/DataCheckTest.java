/*
 * Robolectric tests of where the game data goes and how it arrives. Shadowed disk stats steer
 * needCopyData to the app's files directory, to an external folder, or to giving up. splash
 * advances two seconds and returns what the splash screen started, and dataScreen runs
 * dataCheckingActivity until it starts the next screen. serve runs a real local HTTP server that
 * answers byte ranges, records each Range header and points the app's downloadUrl meta-data at
 * itself, so FileDownloader talks to it over loopback.
 */
package org.cocos2dx.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.cocos2dx.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.zendezo.FileDownloader;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.welcome.welcomeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

/** Storage choice (needCopyData) through the splash, and the data screen's three sources. */
@RunWith(RobolectricTestRunner.class)
public class DataCheckTest {
	private static final String PKG = "org.weldavel.herosummoners";
	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		// Resets the chosen data path, so the next test decides storage anew.
		AndroidClientTool.setFinalDataPath("");
	}

	/** Free and total 4096-byte blocks on the phone and on external storage. */
	private static void storage(int phoneFree, int phoneTotal, int externalFree) {
		// Phone: total is phoneTotal and both free and available are phoneFree. External: free and
		// available are externalFree, and total is twice that.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), phoneTotal, phoneFree, phoneFree);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), externalFree * 2, externalFree, externalFree);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Shows the splash, lets its 2 s pass and returns what it started, or null. */
	private static Intent splash() {
		Activity welcome = Robolectric.buildActivity(welcomeActivity.class).setup().get();
		// After two seconds of looper time the splash has either started a screen or, as in
		// noSpaceAnywhereWarnsAndStops, started none.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** Runs the data screen until it starts the next one; returns it. */
	private static Activity dataScreen() throws InterruptedException {
		final Activity screen = Robolectric.buildActivity(dataCheckingActivity.class).setup().get();
		// Polls because the copy or download runs on other threads, which draining the looper
		// alone does not finish.
		TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return screen;
	}

	private String serve(final byte[] body, final int status) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int start = 0, end = body.length - 1;
			if (range != null) {
				ranges.add(range);
				// "bytes=75000-149999" parses to start 75000 and end 149999. The reply then
				// carries those 75000 bytes with Content-Range "bytes 75000-149999/300000".
				String[] bounds = range.substring("bytes=".length()).split("-");
				start = Integer.parseInt(bounds[0]);
				end = Integer.parseInt(bounds[1]);
				exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
			}
			// A non-200 status sends only that status with no body (-1). Otherwise it sends 206
			// for a range request or 200 for the whole body, with the length of the bytes sent.
			exchange.sendResponseHeaders(status != 200 ? status : range != null ? 206 : 200, status != 200 ? -1 : end - start + 1);
			if (status == 200) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body, start, end - start + 1);
				}
			}
			exchange.close();
		});
		server.start();
		// The last path segment, Resource.ccp, becomes the downloaded file's name in
		// FileDownloader.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Resource.ccp";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(PKG).applicationInfo.metaData.putString("downloadUrl", url);
		return url;
	}

	private static byte[] randomBytes(int size) {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes the same on every run.
		new Random(size).nextBytes(data);
		return data;
	}

	private static void obb(String content) throws Exception {
		// Follows the main.<version>.<package>.obb naming under Android/obb/<package>.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG + "/main.1." + PKG + ".obb");
		obb.getParentFile().mkdirs();
		Files.write(obb.toPath(), content.getBytes());
	}

	@Test
	public void laterLaunchCopiesAgainUntilDataIsComplete() throws Exception {
		storage(100000, 100000, 100000);
		Robolectric.buildActivity(welcomeActivity.class).setup();
		String phone = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
		// The phone has enough room, so the data goes to the files directory, and that choice is
		// stored under CopyDataFilePath.
		assertEquals(1, AndroidClientTool.needCopyData());
		assertEquals(phone, AndroidClientTool.getFinalDataPath());
		assertEquals(phone, prefs().getString("CopyDataFilePath", null));

		// Still 1 with no data file present; the next steps show that the file alone is not enough
		// either.
		assertEquals(1, AndroidClientTool.needCopyData());
		Files.write(new File(phone, "Resource.ccp").toPath(), new byte[] {1});
		assertEquals(1, AndroidClientTool.needCopyData());
		prefs().edit().putBoolean("WriteSuccessful", true).commit();
		// needCopyData reports 0 only once Resource.ccp exists and WriteSuccessful is set; the
		// splash then opens the game directly.
		assertEquals(0, AndroidClientTool.needCopyData());
		assertEquals(PocketHeros.class.getName(), splash().getComponent().getClassName());

		// A new versionCode forces a new copy, and one cut short is not taken for complete.
		prefs().edit().putInt(PKG + "versionCode", 0).commit();
		assertEquals(1, AndroidClientTool.needCopyData());
		assertEquals(1, AndroidClientTool.needCopyData());
	}

	@Test
	public void fullPhoneUsesExternalStorageAndDownloads() throws Exception {
		// A large phone disk with no free block left.
		storage(0, 1000000, 100000);
		// 1300000 random bytes, served with status 200, so each range request gets a 206.
		byte[] pack = randomBytes(1300000);
		serve(pack, 200);
		// An OBB that cannot be written to the new folder does not count as a copy.
		obb("obb pack");
		Intent next = splash();
		String external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ComeonHeroData/";
		assertEquals(external, AndroidClientTool.getFinalDataPath());
		assertEquals(dataCheckingActivity.class.getName(), next.getComponent().getClassName());
		// Tells the data screen which screen to start once the data is ready.
		dataCheckingActivity.setStartupClass(PocketHeros.class);

		Activity screen = dataScreen();
		assertEquals(PocketHeros.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(pack, Files.readAllBytes(new File(external, "Resource.ccp").toPath()));
		// Four Range requests, one per download part. The constructor's plain GET has no Range
		// header, so it is not recorded.
		assertEquals(4, ranges.size());
		assertEquals(pack.length, dataCheckingActivity.getProgressBar().getProgress());
		// 1300000 / 1048576 ≈ 1.24, which the expected text shows as 1.2 of 1.2.
		assertEquals(screen.getString(R.string.download_res) + "(1.2/1.2)MB", dataCheckingActivity.getTextView().getText().toString());
		assertTrue(prefs().getBoolean("WriteSuccessful", false));
	}

	@Test
	public void noSpaceAnywhereWarnsAndStops() {
		storage(0, 1000000, 0);
		// The splash starts nothing when neither store has a free block.
		assertNull(splash());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("存储空间不足， 请清理存储空间，游戏即将退出", shadowOf(alert).getMessage().toString());
		// A stored versionCode of 0 forces a new copy on a later check, as
		// laterLaunchCopiesAgainUntilDataIsComplete shows.
		assertEquals(0, prefs().getInt(PKG + "versionCode", -1));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void obbIsCopiedBeforeTheAsset() throws Exception {
		obb("obb pack");
		storage(100000, 100000, 100000);
		assertEquals(dataCheckingActivity.class.getName(), splash().getComponent().getClassName());
		dataScreen();
		// The copied file holds the OBB's text, so the OBB served as the source.
		assertEquals("obb pack", new String(Files.readAllBytes(new File(AndroidClientTool.getFinalDataPath(), "Resource.ccp").toPath())));
	}

	@Test
	public void downloadErrorStaysOnScreenAndBackIsConsumed() throws Exception {
		storage(0, 1000000, 100000);
		// An empty body with 404 makes FileDownloader's constructor throw before any range is
		// requested.
		String url = serve(new byte[0], 404);
		splash();
		Activity screen = Robolectric.buildActivity(dataCheckingActivity.class).setup().get();
		TestSupport.idleUntil(() -> dataCheckingActivity.getTextView().getText().length() > 0);
		// The screen shows the exception's message, in the format FileDownloader builds for a
		// non-200 answer.
		assertEquals("server response code 404 for " + url, dataCheckingActivity.getTextView().getText().toString());
		assertFalse(prefs().getBoolean("WriteSuccessful", false));
		// Back is consumed (true), yet it neither finishes the screen nor starts another.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void fileDownloaderFetchesFourRanges() throws Exception {
		byte[] body = randomBytes(300000);
		String url = serve(body, 200);
		File dir = Files.createTempDirectory("download").toFile();
		// Four threads over 300000 bytes give four ranges of 75000 bytes each.
		FileDownloader loader = new FileDownloader(RuntimeEnvironment.getApplication(), url, dir, 4);
		assertEquals(body.length, loader.getFileSize());
		List<Integer> sizes = new ArrayList<Integer>();
		// sizes::add serves as the progress listener and collects every reported count.
		assertEquals(body.length, loader.download(sizes::add));
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "Resource.ccp").toPath()));
		assertEquals(4, ranges.size());
		// Consecutive reports never decrease.
		for (int i = 1; i < sizes.size(); i++)
			assertTrue(sizes.get(i) >= sizes.get(i - 1));
		// The last report equals the file size, because download always ends with a report of the
		// full count.
		assertEquals(body.length, (int) sizes.get(sizes.size() - 1));
	}
}
