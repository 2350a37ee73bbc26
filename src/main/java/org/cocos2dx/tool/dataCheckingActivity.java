/*
 * Startup activity that makes sure the resource package "Resource.ccp" exists in the app's data
 * path before the game starts. A worker thread started from onCreate tries the OBB expansion file
 * first, then the copy bundled in the APK assets, and last a download. It reports progress, errors
 * and completion as messages to a static Handler that updates the shared ProgressBar and TextView.
 * On success it records a preference flag and starts the class given to setStartupClass. The
 * static fields are written by the worker thread and read by the handler.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cocos2dx.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zendezo.DownloadProgressListener;
import net.zendezo.FileDownloader;

import org.cocos2dx.lib.Cocos2dxHelper;

public class dataCheckingActivity extends Activity{
	/**
	 * Passed as the last argument of the FileDownloader constructor.
	 */
	static final int DOWNLOAD_THREAD    = 4;      
	protected static final int PROGRESS_VALUE = 0x1;
	public static Activity activity = null;
	private static ProgressBar progress = null;
	private static TextView information = null;
	/**
	 * Written by downloadResource from the downloader's reported size and read by the handler to
	 * build the "current/total MB" text.
	 */
	static int m_nDownloadFileMaxSize = 0;
	/**
	 * Set by downloadResource when the download fails and shown by the PROGRESS_ERROR case.
	 */
	static String strErrorMessage = "";
	/**
	 * Must be set through setStartupClass before checking finishes, because PROGRESS_FINISH builds
	 * its Intent from it.
	 */
	static Class<?> m_cls = null;
	public static void setStartupClass(Class<?> cls) {
		m_cls = cls;
	}
	public static ProgressBar getProgressBar() {
		return progress;
	}
	public static TextView getTextView() {
		return information;
	}
	
	protected static final int PROGRESS_FINISH = 0x2;
	protected static final int PROGRESS_SIZECHANGE = 0x3;
	protected static final int PROGRESS_ERROR = 0x04;
	
	 /**
	  * Receives every message from the worker thread. The copy paths send PROGRESS_VALUE as a
	  * percentage, and the download path sends it as a byte count after setting the bar's maximum
	  * to the file size.
	  */
	 static Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
            switch (msg.what) {
               case PROGRESS_VALUE: {
                	   int nProgressValue = msg.arg1;
                	   getProgressBar().setProgress(nProgressValue);
                	   break;
               }
               case PROGRESS_SIZECHANGE: {
            	    int nDownloadSize = msg.arg1;
            	    String strShow = activity.getString(R.string.download_res);
            	    strShow += "(";
            	    // Converts bytes to MB rounded to one decimal. For example 5,767,168 bytes
            	    // gives 5.5, and a 10,485,760-byte total gives 10.0, so the text reads
            	    // "(5.5/10.0)MB" after the download_res string.
            	    float fCurrent = (float) nDownloadSize / (1024 * 1024);
            	    
            	    fCurrent = Math.round(fCurrent * 10) / 10f;
            	    strShow += Float.toString(fCurrent);
            	    strShow += "/";
            	    float fMax = (float) m_nDownloadFileMaxSize / (1024 * 1024);
            	    fMax = Math.round(fMax * 10) / 10f;
            	    strShow += Float.toString(fMax);
            	    
            	    strShow += ")MB";
            	    
            	    getTextView().setText(strShow);
                	break;
               }
               case PROGRESS_FINISH: {
            	   Handler handler = new Handler(Looper.getMainLooper());
                   handler.post(new Runnable() {
                   	
                   	@Override
                       public void run() {   
                   		// Uses the static activity stored by onCreate. That activity is finished
                   		// after the startup class is launched, so the check screen does not stay
                   		// on the back stack.
                   		Intent mainIntent = new Intent(activity, m_cls);
                   		activity.startActivity(mainIntent);
                   		activity.finish();
                       }
                   });
                   
            	   break;
               }
               case PROGRESS_ERROR: {
                  getTextView().setText(strErrorMessage);
                  break;
               }
            }
         }

         
      };
	public void startCheckingData() throws PackageManager.NameNotFoundException{
	    Log.d("appTag", "检测数据");
		// The check runs off the main thread because copying or downloading the package can take
		// long. If an IOException escapes, neither FINISH nor ERROR is sent.
		new Thread() {
			public void run() {
				 try {
		    		 boolean bRet = checkResourcePackage("Resource.ccp", AndroidClientTool.getFinalDataPath());      
		    	     if (bRet)mHandler.sendEmptyMessage(PROGRESS_FINISH);
		    	     else mHandler.sendEmptyMessage(PROGRESS_ERROR);
		    	 } catch (IOException e) {
		    		e.printStackTrace();
		    	 }
			}
		}.start();
	}
	
	/**
	 * Lets the worker thread update the UI only by sending messages, which the static handler then
	 * processes on its own thread.
	 */
	private void modifyProgress(int what, int value) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = value;
		mHandler.sendMessage(msg);
	}
	
	private void copyObbResource(String assetsFileName, String outDir) throws IOException {
		String sdCardPath = Cocos2dxHelper.getExternStorgePath();
		// Builds the standard expansion-file path, which is external storage, then
		// /Android/obb/<package>/, then main.<versionCode>.<package>.obb.
		String obbFilePath = sdCardPath + "/Android/obb/" + AndroidClientTool.getPackageName() + "/";
		obbFilePath += "main." + AndroidClientTool.getVerCode() + "." + AndroidClientTool.getPackageName() + ".obb";
		File outFile = new File(outDir, assetsFileName);
		
		// Any earlier output is deleted before copying, so a partial file from an interrupted run
		// is not reused.
		if (outFile.exists()) {
			outFile.delete();
		}

		File obbFile = new File(obbFilePath);
		if (!obbFile.exists()) {
			// A missing OBB is raised as an IOException, and checkResourcePackage catches it to
			// fall back to the bundled asset.
			throw new java.io.FileNotFoundException();
		}
		try (InputStream in   = new FileInputStream(obbFile);
			 OutputStream out = new FileOutputStream(outFile)) {
			
			// available() on a FileInputStream gives the bytes left to read, which is used as the
			// total for the percentage. An empty file makes the loop exit at once and sends no
			// progress.
			int nTotallengh = in.available();
			
			long nReadLength = 0;
			Log.d("appTag", "正在拷贝数据: "+nTotallengh);
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){  
				out.write(buf,0,len);
				nReadLength += len;
				
				// nReadLength counts the bytes copied. For example, 10240 of a 20,480-byte file
				// give 10240 / 20480 * 100 = 50.
				int nProgressValue = (int) (( (float) nReadLength / nTotallengh ) * 100f);
				modifyProgress(PROGRESS_VALUE, nProgressValue);
				
			}  
		} catch (FileNotFoundException e) {
			// The output cannot be created, so the caller falls back like a missing OBB.
			e.printStackTrace();
			throw e;
		}
	}
	
	private void copyResource(String assetsFileName, String outDir) throws IOException {
		Log.d("appTag", "正在拷贝数据");
		// Follows the same steps as the OBB copy, but reads from the APK assets under the same
		// file name. A missing asset makes open throw, which leads checkResourcePackage to try the
		// download.
		try (InputStream in = getAssets().open(assetsFileName)) {
			File outFile = new File(outDir, assetsFileName);
			
			if (outFile.exists()) {
				outFile.delete();
			}

			
			try (OutputStream out = new FileOutputStream(outFile)) {
				
				int nTotallengh = in.available();
				
				long nReadLength = 0;
				Log.d("appTag", "正在拷贝数据: "+nTotallengh);
				byte[] buf = new byte[1024];
				int len;
				while((len=in.read(buf))>0){  
					out.write(buf,0,len);
					nReadLength += len;
					
					int nProgressValue = (int) (( (float) nReadLength / nTotallengh ) * 100f);
					modifyProgress(PROGRESS_VALUE, nProgressValue);
					
				}  
			}
		}
	}
	
	
	/**
	 * Returns false if the downloader cannot be built or the download throws. In both cases the
	 * exception message is stored in strErrorMessage. The outer RuntimeException catch also covers
	 * the getFileSize and setMax calls.
	 */
	private boolean downloadResource(String url, File outFile) {
		boolean bSuessful = true;
		try {
			FileDownloader loader = null;
			try {
				loader = new FileDownloader(getApplicationContext(), url, outFile, DOWNLOAD_THREAD);
				
			} catch (Exception e1) {
				strErrorMessage = e1.getMessage();
				bSuessful = false;
			}
			if (loader != null) {
				m_nDownloadFileMaxSize = loader.getFileSize();
				getProgressBar().setMax(m_nDownloadFileMaxSize);
				DownloadProgressListener downloadProgressListener = new DownloadProgressListener(){   
					 
					 @Override  
					 public void onDownloadSize(int size){ 
						 
						 // Only positive sizes are forwarded. Each one updates both the bar
						 // position and the MB text.
						 if (size > 0) {
							 modifyProgress(PROGRESS_VALUE, size);
							 modifyProgress(PROGRESS_SIZECHANGE, size);
						 }
						 
					 }
					  
				};
				try {
					loader.download(downloadProgressListener);
				} catch (Exception e1) {
					strErrorMessage = e1.getMessage();
					bSuessful = false;
				}   
			}
		}
		catch (RuntimeException e) {
			bSuessful = false;
		}
		return bSuessful;
	}
	
	// Tries the OBB file first, then the bundled asset, and finally downloads the package.
	private boolean checkResourcePackage(String fileName, String outDir) throws IOException {
		Log.d("appTag", fileName);
		Log.d("appTag", outDir);
		boolean bSuessful = true;
		
		
	
		try {
			copyObbResource(fileName, outDir);		
		} catch (IOException e) {
			try {
				copyResource(fileName, outDir);
				
			}catch(IOException e1) {
				
				// The outDir directory is created if it is missing, and the downloader is given
				// this directory rather than a file path.
				File outDownloadFile = new File(outDir, "");
				if(!outDownloadFile.exists())
					outDownloadFile.mkdir();
				
				bSuessful = downloadResource(AndroidClientTool.getDownloadUrl(), outDownloadFile);
				if (bSuessful) {
					// Fills the bar to the file size once the download completes.
					modifyProgress(PROGRESS_VALUE, m_nDownloadFileMaxSize);
				}
			}
		}
		
		// WriteSuccessful is set only on success; needCopyData clears it for a new version.
		if (bSuessful) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// commit writes the flag synchronously, so it is saved before the worker sends
			// PROGRESS_FINISH.
			settings.edit().putBoolean("WriteSuccessful", true).commit();
		}
		return bSuessful;
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
            
            super.onCreate(savedInstanceState);
            
    	    Log.d("appTag", "data check act oncreate");
    	    // Stored statically for the handler, which needs it for string resources and to launch
    	    // and finish the screen.
    	    activity = this;
    	    ApplicationUtil.setContext(this);
            // Keeps the screen on while a long copy or download runs.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		     		  			      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AndroidClientTool.setActivity(this);
            setContentView(R.layout.cocos2dlib_datacheck_layout);
            progress  = findViewById(R.id.progressResource);
            information  = findViewById(R.id.texViewResource);
            if(information == null){
            	Log.d("appTag","can not find texViewResource" + R.id.progressResource);
            }
            // Checking starts only when the progress bar is found. Otherwise the screen stays as
            // it is and nothing is sent to the handler.
            if(progress != null){
            	try {
					startCheckingData();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
            }else{
            	Log.d("appTag","can not find progress bar" + R.id.texViewResource);
            }
            
            
    }
	@Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
            switch (pKeyCode) {
            // Back is consumed so the user cannot leave while the package is being prepared.
            case KeyEvent.KEYCODE_BACK: 
                    return true;
            }
           
            return super.onKeyDown(pKeyCode, pKeyEvent);
    }
	 
}
