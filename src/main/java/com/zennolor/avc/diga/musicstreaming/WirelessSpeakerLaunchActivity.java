/*
 * Acts as a pass-through entry point: a fresh launch opens the splash screen and closes itself at
 * once. When the system recreates it from saved state, it closes without a transition animation
 * instead of launching again.
 */
package com.zennolor.avc.diga.musicstreaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class WirelessSpeakerLaunchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A non-null bundle means this is a recreation, so the splash screen is not started a
    	// second time.
    	if (savedInstanceState != null) {
    		return;
    	}
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	Intent intent = new Intent(this, WirelessSpeakerSplashActivity.class);
    	startActivity(intent);
    	finish();
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
           finishNoAnimation();
    }	
    
	private void finishNoAnimation() {
        finish();
        overridePendingTransition(0, 0);
	}
}
