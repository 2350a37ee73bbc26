/*
 * Shows a VideoView over the activity's decor view, fed from a packaged asset or from the writable
 * directory. It reports the end of playback to native code with the function id that was passed
 * in. playVideo stores that id and adds the view. When the view reports that it has finished,
 * onVideoFinish removes it and hands the id to nativePlayEndCallBack on the GL thread.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.view.ViewGroup;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class VideoPlayer implements VideoView.OnFinishListener {	
	private Activity			m_activity	    = null; 
	private ViewGroup 			m_group		    = null;
	private VideoView			m_videoView     = null;
	private int 				m_playEndCallFun = 0;
	
	public void setActivity(Activity activity){
		m_activity = activity;		
		//get layout
		m_group = (ViewGroup)m_activity.getWindow().getDecorView();
	}
	public void resume(){
		if (m_videoView != null){
			m_videoView.resume();
		}
	}
	
	public void pause(){
		if (m_videoView != null){
			m_videoView.pause();
		}
	}
	
	@Override
	public void onVideoFinish() {
		m_group.removeView(m_videoView);
		m_videoView = null;
		// The native callback runs on the GL thread. The id is cleared there before the call, so
		// a video that the callback starts keeps its own id.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				int funId = m_playEndCallFun;
				m_playEndCallFun = 0;
				nativePlayEndCallBack(funId);
			}
		});
	}
	
	public void playVideo(String file, boolean close, int fun) {
		m_playEndCallFun = fun;
		m_videoView = new VideoView(m_activity);
		m_videoView.setOnFinishListener(this);
		m_videoView.setEnableClose(close);
		try {  
			// An asset path is tried first; if it cannot be opened, the same name is resolved
			// under the writable path, so movie.mp4 becomes that path plus /movie.mp4.
			AssetFileDescriptor afd = m_activity.getAssets().openFd(file);
			m_videoView.setVideo(afd);
		} catch (IOException e) {
			String videoFilePath = Cocos2dxHelper.getCocos2dxWritablePath();
			videoFilePath += "/";
			videoFilePath += file;
			m_videoView.setVideo(videoFilePath);
		}
		m_group.addView(m_videoView);
		m_videoView.setZOrderMediaOverlay(true);
	}
	
	public static native void nativePlayEndCallBack(final int funId);
}
