/*
 * Robolectric tests of AndroidClientTool's static device and app queries and of its video path.
 * ShadowVideoPlayer replaces VideoPlayer's native end callback with one that records each id and
 * can start a further video. play registers a one-second media file, starts it through
 * AndroidClientTool and finds the VideoView as the last child of the decor view. The video test
 * then pauses, resumes, lets the clip end, ends one by a tap, and chains one from the end
 * callback.
 */
package org.cocos2dx.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.googleplay.googleplayapiwraper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Device and app info, and video playback, on the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClientToolTest.ShadowVideoPlayer.class)
public class ClientToolTest {
	/** The game screen opens purchase.db in a static; a new process starts without it. */
	@After
	public void closePurchaseDb() {
		googleplayapiwraper.closePurchaseDb();
	}

	@Implements(VideoPlayer.class)
	public static class ShadowVideoPlayer {
		/**
		 * Static because the shadowed method is static; the video test clears it before use.
		 */
		static final List<Integer> ended = new ArrayList<Integer>();
		/** Id of a video that native code starts from the callback, as the UI thread may before the GL thread returns. */
		static int next;

		@Implementation
		protected static void nativePlayEndCallBack(int funId) {
			// Fails the test if the end callback arrives off the main thread.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			ended.add(funId);
			if (next != 0) {
				VideoPlayer player = ReflectionHelpers.getStaticField(AndroidClientTool.class, "viewplayer");
				// Reuses the player AndroidClientTool holds, starting a video from inside the end
				// callback of the previous one.
				player.playVideo("intro.mp4", false, next);
				// Cleared so that when the chained video ends, the callback only records its id
				// and starts nothing.
				next = 0;
			}
		}
	}

	@Test
	public void deviceAndAppInfo() {
		Robolectric.buildActivity(PocketHeros.class).setup();
		assertEquals("1.0.0", AndroidClientTool.getVersion());
		assertEquals("http://localhost/update", AndroidClientTool.getUpdateUrl());
		assertEquals(AndroidClientTool.getUpdateUrl(), AndroidClientTool.getDictionary("updateUrl"));
		assertEquals("http://localhost/Resource.ccp", AndroidClientTool.getDownloadUrl());
		assertEquals("org.weldavel.herosummoners", AndroidClientTool.getPackageName());
		assertEquals("Game", AndroidClientTool.getApplicationName());
		assertEquals("1", AndroidClientTool.getVerCode());
		assertTrue(AndroidClientTool.getCurrentTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// registerStats takes total, free and available block counts. With 4096-byte blocks each
		// size below is a count times 4096; for example, total internal is 1000 × 4096 = 4,096,000
		// bytes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1000L * 4096, AndroidClientTool.getTotalInternalMemorySize());
		assertEquals(2000L * 4096, AndroidClientTool.getTotalExternalMemorySize());
		// Available external uses the available count, 800, not the free count, 900.
		assertEquals(800L * 4096, AndroidClientTool.getAvailableExternalMemorySize());
		assertEquals(0, AndroidClientTool.getAvailbleMemorySize(""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, both external sizes drop to 0 whatever stats are registered.
		assertEquals(0, AndroidClientTool.getTotalExternalMemorySize());
		assertEquals(0, AndroidClientTool.getAvailableExternalMemorySize());
	}

	private static VideoView play(PocketHeros game, boolean close) {
		// A 1000 ms duration and 0 preparation delay: the clip starts as soon as the looper runs
		// and ends one second later.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Cocos2dxHelper.getCocos2dxWritablePath() + "/intro.mp4"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		AndroidClientTool.playVideo("intro.mp4", close, 7);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// The video view is the newest child added to the decor view.
		VideoView video = (VideoView) decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(player(video).isPlaying());
		return video;
	}

	private static MediaPlayer player(VideoView video) {
		// Reads the private player by reflection to check whether it is playing.
		return ReflectionHelpers.getField(video, "mPlayer");
	}

	@Test
	public void videoPlaysPausesAndReportsItsEnd() {
		PocketHeros game = Robolectric.buildActivity(PocketHeros.class).setup().get();
		ShadowVideoPlayer.ended.clear();
		VideoView video = play(game, false);
		AndroidClientTool.pauseVideo();
		assertFalse(player(video).isPlaying());
		AndroidClientTool.resumeVideo();
		assertTrue(player(video).isPlaying());
		assertTrue(ShadowVideoPlayer.ended.isEmpty());
		// Advancing one second reaches the end of the 1000 ms clip, which removes the view and
		// reports id 7.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(video.getParent());
		assertEquals(List.of(7), ShadowVideoPlayer.ended);

		// With close enabled, a tap ends it the same way.
		video = play(game, true);
		long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Having no parent shows that finish removed the view from the decor view.
		assertNull(video.getParent());
		assertEquals(List.of(7, 7), ShadowVideoPlayer.ended);

		// A video started from the end callback reports its own id.
		ShadowVideoPlayer.next = 8;
		play(game, false);
		// Three seconds are enough for the third clip to end with 7, and for the clip chained with
		// id 8 to end as well. next is reset by then, so no further clip starts.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(List.of(7, 7, 7, 8), ShadowVideoPlayer.ended);
	}
}
