/*
 * Static bridge that gives game code package metadata, storage sizes, accelerometer values, video
 * playback and the first-run data copy check. setActivity must run first, because many methods
 * read the stored activity or the video player it creates. needCopyData decides where the bundled
 * data file should live and remembers the choice and the installed version in default shared
 * preferences. The chosen directory is then held in strFinalDataPath for the rest of the run.
 * Video calls go to one VideoPlayer, and playback is started on the main thread.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidClientTool {
	/**
	 * Shared by all methods that query the package, and null until setActivity is called.
	 */
	private static Activity mCurrentActivity = null;
	// support sensor function	
	private static float m_sensorX = 0;
	private static float m_sensorY = 0;
	private static float m_sensorZ = 0;			
	/**
	 * The three groups hold the last reported difference, the reading before the newest one, and
	 * the newest reading; setAccelerometer moves values through them.
	 */
	private static float m_lastSensorX = 0;
	private static float m_lastSensorY = 0;
	private static float m_lastSensorZ = 0;				
	private static float m_curSensorX = 0;
	private static float m_curSensorY = 0;
	private static float m_curSensorZ = 0;
	// support play video
	private static VideoPlayer viewplayer = null;
	
	/**
	 * Replaces the stored activity and builds a new VideoPlayer bound to it, so calling it again
	 * drops the previous player.
	 */
	static public void setActivity(Activity currentActivity) {
		mCurrentActivity = currentActivity;
		// init video player
		viewplayer = new VideoPlayer();
		viewplayer.setActivity(mCurrentActivity);
	}
	
	static public void resumeVideo() {
		viewplayer.resume();
	}
	
	static public void pauseVideo(){		
		viewplayer.pause();
	}
	
	static public Boolean checkCopyResource() {
		return true;
	}
	
	/**
	 * Reads the string meta-data entry named version from the application's manifest meta-data,
	 * and returns the empty string on NameNotFoundException.
	 */
	static public String getVersion(){
		String version = "";
		try {
			ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
					.getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
			version = appInfo.metaData.getString("version");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	static public String getPackageName(){
		return mCurrentActivity.getPackageName() ;
	}
	
	static public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = mCurrentActivity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
            (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
	
	/**
	 * Formats the current moment as year-month-day hour:minute:second on a 24-hour clock, in the
	 * default time zone.
	 */
	static public String getCurrentTime(){
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		String strTime = format.format(date);
		return strTime;
	}
	
	/**
	 * Returns the integer versionCode as a decimal string, so 42 becomes "42". If the lookup
	 * throws, the exception is logged and the empty string is returned.
	 */
	static public String getVerCode(){
		String verCode = "";
		try {  
            PackageManager pm = mCurrentActivity.getPackageManager(); 			
            PackageInfo pi = pm.getPackageInfo(mCurrentActivity.getPackageName(), 0);
			verCode = String.valueOf(pi.versionCode);
            
            if ((verCode != null) && (verCode.length() > 0))  
                return verCode;  
            else  
                return null;  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  		
		return verCode;
	}
	
	static public String getOldVersion(){
		return "";
	}
	
	/**
	 * General form of getVersion: returns the manifest meta-data string stored under key, or the
	 * empty string if the package lookup fails.
	 */
	static public String getDictionary(String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
					.getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	static public boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
	
    /**
     * Size of the data partition in bytes, found as block count times block size; 1,000,000 blocks
     * of 4096 bytes give 4,096,000,000.
     */
    static public long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
	
    /**
     * Counts only the blocks available to applications, and returns 0 when external storage is not
     * mounted.
     */
    static public long getAvailableExternalMemorySize() {
    	long availableSpace = 0;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSpace = availableBlocks * blockSize;
        } 
        
        return availableSpace;
    }
    
    static public long getTotalExternalMemorySize() {
    	long totalSpace = 0;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSpace = totalBlocks * blockSize;
        } 
        return totalSpace;
    }
    
    /**
     * Returns the bytes available to applications on the file system holding path, or 0 for an
     * empty path.
     */
    static public long getAvailbleMemorySize(String path) 
    {
    	if ("".equals(path))
    		return 0;
    	
        StatFs stat = new StatFs(path);   
        long blockSize = stat.getBlockSize();   
        long availableBlocks = stat.getAvailableBlocks();  
        return  (availableBlocks * blockSize);  
    }
    
    static public void AutoCopyAssetData(String sFullpath){}
    
    /**
     * Directory where the bundled data lives. It is set by needCopyData, either from a new choice
     * ending in a slash or from the path saved in preferences, and is empty until then.
     */
    static public String strFinalDataPath = "";
    static public void setFinalDataPath(String sFianlPath)
    {
    	strFinalDataPath = sFianlPath;
    }
    
    static public String getFinalDataPath()
    {
    	return strFinalDataPath;
    }
    
    /**
     * Same lookup as getDictionary with the fixed key updateUrl; getDownloadUrl below uses
     * downloadUrl.
     */
    static public String getUpdateUrl()
    {
    	String value = "";
		try {
			ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
					.getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("updateUrl");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
    }
    
    static public String getDownloadUrl()
    {
    	String value = "";
    	try {
			ApplicationInfo appInfo = mCurrentActivity.getPackageManager()
					.getApplicationInfo(mCurrentActivity.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("downloadUrl");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
    }
       
    // sensor
    static public float getAccelerometerX()	{return m_sensorX;}
    static public float getAccelerometerY()	{return m_sensorY;}
    static public float getAccelerometerZ() {return m_sensorZ;}
    
    /**
     * Values move through three stages, so the getters lag by one call. After readings a, b and c
     * they return b minus a, while the first two calls yield 0 and then a.
     */
    static public void setAccelerometer(float x, float y, float z) 
	{
    	// !! accelerometer
		m_sensorX = m_curSensorX - m_lastSensorX;
		m_sensorY = m_curSensorY - m_lastSensorY;
		m_sensorZ = m_curSensorZ - m_lastSensorZ;
		
		m_lastSensorX = m_curSensorX;
		m_lastSensorY = m_curSensorY;
		m_lastSensorZ = m_curSensorZ;
		
		m_curSensorX = x;
		m_curSensorY = y;
		m_curSensorZ = z;
	}
   
    /* *********** support play video **************** */
    static public void playVideo(final String file, final boolean closebtn, final int luafun) {    
    	// Posting to the main looper lets game code call this from any thread, while the view is
    	// still created and added on the UI thread, as Android requires for view changes.
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new Runnable() {
			@Override
			public void run() {
				viewplayer.playVideo(file, closebtn, luafun);
			}
		});
    }
    
    static public boolean closeVideo(int luafun)
    {
    	return false;	
    }
    
    static public void locakOrientations(Boolean bLocked)
    {   		
   		return;		
    }
    
    /**
     * Returns 1 when the bundled Resource.ccp must be copied, 0 when a finished copy is already in
     * place, and -1 when no storage location has room. For 0 and 1 the directory to use is left in
     * strFinalDataPath.
     */
    static public int needCopyData() throws NameNotFoundException
    {
    	boolean bFirstLaunch = false;
    	boolean bWriteSuccessful = false;	
    	int nVersionCode = 0;
    	int nCurrentVersion = 0;
    	// check if version ++, need  copy new data to final dir
    	Context context = mCurrentActivity;
    	PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
    	nCurrentVersion = info.versionCode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
        // The stored code is saved under a key built from the package name and defaults to 0, so a
        // first install with any positive versionCode counts as newer.
        nVersionCode = prefs.getInt(context.getPackageName() + "versionCode", 0); 
        // A higher versionCode forces a copy. The new code is stored at once, with WriteSuccessful
        // cleared until that copy completes, and put back below if no space is found.
        if (nCurrentVersion > nVersionCode) {  
            prefs.edit().putInt(context.getPackageName() + "versionCode", nCurrentVersion).putBoolean("WriteSuccessful", false).commit();  
            bFirstLaunch = true;
        }
        else
        {
        	// Without a new version, a previously saved data directory is reused; if none was
        	// saved, the copy branch below runs as on a first launch.
        	String pathFile = prefs.getString("CopyDataFilePath", "FileNotExist");
        	if (pathFile != "FileNotExist")
        		setFinalDataPath(pathFile);
        	else
        		bFirstLaunch = true;
        }
        
        // need do copy operation
        if (bFirstLaunch) 
        {
        	String phonePath = context.getFilesDir().getAbsolutePath(); //phone data path
			String sdPath = Cocos2dxHelper.getExternStorgePath();      //external storage path
			long fileDataLength = 0;
	        // size of the bundled resource file
	        try {  
	        	// The size comes from available() on the opened asset. If opening fails it stays
	        	// 0, and any location with free space then passes the checks.
	        	InputStream in = context.getAssets().open("Resource.ccp");
	        	fileDataLength = in.available();	
	        	in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        // Both comparisons below are strict, so a location with exactly as many free bytes as
	        // the file counts as too small. For example, a 50,000,000-byte file with 40,000,000
	        // bytes free inside the app and 200,000,000 on external storage picks the external
	        // ComeonHeroData directory.
	        long phonePathSize = getAvailbleMemorySize(phonePath);
	        long sdPathSize = getAvailbleMemorySize(sdPath);
			//if phone space >= data size, set data path is phone path
	        if (fileDataLength < phonePathSize) 
			{
				// The trailing slash lets callers append file names directly, and the same string
				// is saved so later launches reuse it.
				phonePath += "/";
				setFinalDataPath(phonePath);
	        	prefs.edit().putString("CopyDataFilePath", phonePath).commit();	
			}		
			else
			{
				//if phone space < data size && sdcard space >= data size, set data path is SD card
				if (fileDataLength < sdPathSize) 
				{
					sdPath += "/";
					sdPath += "ComeonHeroData/";
					setFinalDataPath(sdPath);
					prefs.edit().putString("CopyDataFilePath", sdPath).commit();
				}
				else
				{
					// all size is not enough
			        AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setTitle("警告")
					.setMessage("存储空间不足， 请清理存储空间，游戏即将退出")
					.setPositiveButton("确定",  
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							}).create();
					dialog.show();  
					// show() does not block, so -1 is returned while the dialog is still on
					// screen. Putting back the old versionCode makes the next launch treat the
					// version as new again.
					prefs.edit().putInt(context.getPackageName() + "versionCode", nVersionCode).commit();
					return -1;
				}
			}
		}
		else
		{
			// With a known directory, a missing Resource.ccp there forces a copy; otherwise a copy
			// is needed unless WriteSuccessful was recorded as true.
			File fileDownZip = new File(getFinalDataPath(), "Resource.ccp");   
			if(fileDownZip.exists() == false) {
				bFirstLaunch = true;
			}
			else
			{
				bWriteSuccessful = prefs.getBoolean("WriteSuccessful", false);
				bFirstLaunch = !bWriteSuccessful;
			}
		}
        
        return  bFirstLaunch ? 1 : 0;
    }
}
