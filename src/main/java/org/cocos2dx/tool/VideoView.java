/*
 * Plays one video on a SurfaceView through a single MediaPlayer that the view registers itself
 * with for prepare, completion and error. setVideo sets the source and prepares asynchronously,
 * onPrepared starts playback, and the surface callbacks attach or detach the display. Every way of
 * ending goes through finish, which the mFinished flag limits to one run: it releases the player
 * and then tells the listener, after which pause, resume and the surface callbacks leave the
 * player alone.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video with MediaPlayer. The finish listener is called once, when playback ends or, with
 * close enabled, when the view is tapped.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public interface OnFinishListener {
		void onVideoFinish();
	}

	private MediaPlayer mPlayer = new MediaPlayer();
	private OnFinishListener mListener = null;
	private boolean mEnableClose = false;
	/**
	 * Set only in onPrepared; calling start on an unprepared player is an illegal MediaPlayer
	 * state, hence resume's check.
	 */
	private boolean mPrepared = false;
	private boolean mFinished = false;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mListener = listener;
	}

	public void setEnableClose(boolean enableClose) {
		mEnableClose = enableClose;
	}

	public void setVideo(AssetFileDescriptor afd) {
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("VideoView", "setVideo", e);
			// A source that cannot be set ends playback at once, so the listener runs
			// synchronously inside setVideo.
			finish();
		}
	}

	public void setVideo(String path) {
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e("VideoView", "setVideo " + path, e);
			finish();
		}
	}

	public void pause() {
		if (!mFinished && mPlayer.isPlaying())
			mPlayer.pause();
	}

	public void resume() {
		if (mPrepared && !mFinished)
			mPlayer.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mEnableClose && event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		// Without close, a tap goes to the normal SurfaceView handling.
		return super.onTouchEvent(event);
	}

	private void finish() {
		if (mFinished)
			return;
		mFinished = true;
		// The player is released before the listener is told, and any later call on it would fail;
		// the mFinished checks elsewhere guard against that.
		mPlayer.release();
		if (mListener != null)
			mListener.onVideoFinish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Skipped once finished, because the player is already released.
		if (!mFinished)
			mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!mFinished)
			mPlayer.setDisplay(null);
	}
}
