/*
 * Shows a splash layout and sends an install-tracking report, then after a two-second delay picks
 * the next screen from AndroidClientTool.needCopyData(): the data-copy screen, the game activity,
 * or ending the process.
 */
package org.cocos2dx.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.testin.agent.TestinAgent;

import org.cocos2dx.PocketHeros.PocketHeros;
import org.cocos2dx.tool.AndroidClientTool;
import org.cocos2dx.tool.dataCheckingActivity;
import org.weldavel.herosummoners.R;

public class welcomeActivity extends Activity {
	//初始化欢迎页面时长，毫秒单位
    private final int SPLASH_DISPLAY_LENGHT = 2000; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppsFlyerLib.setAppsFlyerKey("bLmWavMFiwAyosewWnfQ8g");
		AppsFlyerLib.sendTracking(this);
		
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.anzhiwelcome);
        AndroidClientTool.setActivity(this); 
        
        // Tells the data-copy screen which class to start once it is done, so it must be set
        // before the delayed runnable can open that screen.
        dataCheckingActivity.setStartupClass(PocketHeros.class);
          
        new Handler().postDelayed(new Runnable(){
        	@Override  
            public void run() {  
        		try{
        			// A flag of 1 opens the copy screen, 0 opens the game directly and -1 kills
        			// the process; any other value just finishes this activity without starting
        			// anything.
        			int nFlag = AndroidClientTool.needCopyData();
        			if(nFlag == 1)
        			{
        				Intent mainIntent = new Intent(welcomeActivity.this, dataCheckingActivity.class);  
        				welcomeActivity.this.startActivity(mainIntent);  
        			}
        			else if( nFlag == -1)
        			{
        				android.os.Process.killProcess( android.os.Process.myPid() );
        			}
        			else if( nFlag == 0)
        			{
        				Intent mainIntent = new Intent(welcomeActivity.this, PocketHeros.class);  
        				welcomeActivity.this.startActivity(mainIntent);  
        			}
        			// Skipped when needCopyData throws NameNotFoundException, which leaves the
        			// splash showing.
        			welcomeActivity.this.finish(); 
        		}				
				catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
            }  
            }, SPLASH_DISPLAY_LENGHT);  
	}
    
	protected void onResume() {
        super.onResume();
    }
	@Override
	protected void onStop(){
		super.onStop();
		TestinAgent.onStop(this);
	}
	
    protected void onPause() {
        super.onPause();
    }
    
    
}
