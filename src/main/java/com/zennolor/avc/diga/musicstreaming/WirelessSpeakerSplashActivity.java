/*
 * Shows the logo while any previous app instance finishes, then initializes the shared managers
 * and leaves for the main screen, or first for a license-agreement screen. A one-second timer
 * polls the application's finishing state and moves the setup to the UI thread once it is clear.
 * Leaving needs three flags, each set on a different path: the 2-second delay sets mIsNextStarted,
 * onResume sets mIsForeground, and the preference or the logo bitmap thread sets mIsCreateBitmap.
 * Whichever path sets the last flag calls nextActivity.
 */
package com.zennolor.avc.diga.musicstreaming;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.WiFiSettingAllPlayerSearchFragment;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.musicstreaming.wifistate.WifiStateManager;

import java.util.Timer;
import java.util.TimerTask;

public class WirelessSpeakerSplashActivity extends Activity {
	private static final int ACTIVITY_WIFI_SETTING = 1;
	private static final int ACTIVITY_MAIN = 2;
	/**
	 * Defaults to the main screen; it switches to the Wi-Fi setting target only when the search
	 * preference still reads true at setup time.
	 */
	private int mNextActivity = ACTIVITY_MAIN;
	private boolean mIsForeground = false;
	/**
	 * Set once the 2-second delay has passed and cleared in mainActivity, so later onResume calls
	 * do not launch the main screen again.
	 */
	private boolean mIsNextStarted = false;
	private boolean mIsLicenseAgreementDisplayedOnce = false;
	/**
	 * Starts true when the preference says the search already ran, which skips the bitmap thread;
	 * otherwise it becomes true only after createBitmapImage returns.
	 */
	private boolean mIsCreateBitmap;
	private boolean mIsCreatingBitmap = false;
	private ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, setup is skipped and onRestoreInstanceState closes the activity instead.
		if (savedInstanceState != null) {
			return;
		}

		// Show Splash Activity
		int resourceId;
		if (UiUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			resourceId = R.layout.activity_splash_tablet;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			resourceId = R.layout.activity_splash;
		}

		setContentView(resourceId);
		mImage = (ImageView) findViewById(R.id.logoImage);
		int width = getResources().getDisplayMetrics().widthPixels;
		if (UiUtils.isTablet(this)) {
			// Centers the logo horizontally, e.g. for width 1000 it spans 250 to 750 on a tablet
			// and 200 to 800 on a phone.
			mImage.setLeft((int) (0.25 * width));
			mImage.setRight((int) (width * 0.75));
		} else {
			mImage.setLeft((int) (0.2 * width));
			mImage.setRight((int) (width * 0.8));
		}

		// The preference defaults to true, so on a first run this is false and the bitmap must be
		// built before the app can leave the splash screen.
		mIsCreateBitmap = !Preferences.getBooleanPreference(this, "WiFiSettings.IsNotAllPlaySearch", true);
		final Timer timer = new Timer();
		// Poll every second until the previous application instance has finished
		timer.schedule(new TimerTask() {
			private boolean isFirst = true;

			@Override
			public void run() {
				if (getApplication() == null) {
					timer.cancel();
					return;
				}

				// While the old instance is still finishing, the progress dialog is shown only on
				// the first tick, guarded by isFirst.
				if (((PmsApplication) getApplication()).isFinishing()) {
					if (isFirst) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Funcs.showProgressDialog(WirelessSpeakerSplashActivity.this, 0, null);
							}
						});
						isFirst = false;
					}
				} else {
					timer.cancel(); // a second tick before the UI thread runs this would initialize twice
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initialize();
							Funcs.checkFelicaOnly(getApplicationContext());

							// SmartApp Launch Process
							checkSmartAppLaunch();
							// The preference is read again here because this runs on a later tick,
							// after the managers are initialized.
							if (Preferences.getBooleanPreference(WirelessSpeakerSplashActivity.this, "WiFiSettings.IsNotAllPlaySearch", true)) {
								mNextActivity = ACTIVITY_WIFI_SETTING;
							}
							// Keeps the splash visible for at least 2 seconds. If the activity is
							// in the background or the bitmap is not ready by then, onResume or
							// the bitmap thread makes the call instead.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mIsNextStarted = true;
									if (mIsForeground && mIsCreateBitmap) {
										nextActivity();
									}
								}
							}, 2000);
							Funcs.dismissProgressDialog();
							timer.cancel();
						}
					});
				}
			}
		}, 0, 1000L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsForeground = true;
		// Covers the case where the delay or the bitmap finished while paused. It also covers the
		// return from the license screen: the splash was not finished there, so it continues here
		// to mainActivity.
		if (mIsNextStarted && mIsCreateBitmap) {
			nextActivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsForeground = false;
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		finishNoAnimation();
	}

	private void finishNoAnimation() {
		finish();
		overridePendingTransition(0, 0);
	}

	private void initialize() {
		LoadBitmapManager.getInstance().initialize();
		WifiStateManager.getInstance().initialize(getApplicationContext());
		DeviceManager.getInstance().initialize(getApplicationContext());
		QueueManager.getInstance().initialize(getApplicationContext());
		PlaybackManager.getInstance().initialize(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the user cannot leave during startup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ignore
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void nextActivity() {
		// Shows the license screen when it has not been shown yet in this instance, has not been
		// accepted, and the counter is at least 20; a missing counter counts as 20. Otherwise it
		// goes straight to the main screen.
		if (!mIsLicenseAgreementDisplayedOnce &&
			!Preferences.getBooleanPreference(this, "LicenseAgreement", false) &&
			Preferences.getIntPreference(this, "LicenseAgreementCounter", 20) >= 20) {
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("fragment_select_key", 4);
			startActivity(intent);
			// Set after launching the license screen so that the next onResume takes the else
			// branch.
			mIsLicenseAgreementDisplayedOnce = true;
		} else {
			mainActivity();
		}
	}

	private void mainActivity() {
		mIsNextStarted = false;
		Intent intent = new Intent(this, MainActivity.class);
		if (mNextActivity == ACTIVITY_WIFI_SETTING) {
			intent.putExtra("start_wifi_setting", true);
		}
		startActivity(intent);

		// On a tablet the stored heights depend on the current orientation. For example, with a
		// landscape container of 2560x1500 and a getRealDisplaySize height of 1600, the extra 100
		// is subtracted: port height is 2460 and land height is 1500. A display height of 1540
		// then gives a status bar height of 40.
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		if (UiUtils.isTablet(this)) {
			Display display = getWindowManager().getDefaultDisplay();
			Point displaySize = new Point();
			display.getSize(displaySize);

			Point screenSize = WiFiSettingAllPlayerSearchFragment.getRealDisplaySize(this);
			if (container.getWidth() >= container.getHeight()) {
				MainActivity.setPortHeight(container.getWidth() - (screenSize.y - container.getHeight()));
				MainActivity.setLandHeight(container.getHeight());
				if (displaySize.y > container.getHeight()) {
					MainActivity.setStatusBarHeight(displaySize.y - container.getHeight());
				}
			} else {
				MainActivity.setPortHeight(container.getHeight());
				int height = container.getWidth() - (screenSize.y - container.getHeight());
				MainActivity.setLandHeight(height);
				if (displaySize.y > height) {
					MainActivity.setStatusBarHeight(displaySize.y - height);
				}
			}
		} else {
			// On a phone only the landscape height is recorded, taken straight from the container.
			MainActivity.setLandHeight(container.getHeight());
		}
		// Closes the splash screen after the main screen has started and the heights have been
		// stored.
		finish();
	}

	private void checkSmartAppLaunch() {
		// Cleared first, so a MAC from an earlier launch does not survive an intent that carries
		// none. DevMac takes precedence over SelectDev.
		Defines.setSmartAppMac(null);
		String mac = getIntent().getStringExtra("DevMac");
		if (mac == null) {
			mac = getIntent().getStringExtra("SelectDev");
		}
		if (mac != null) {
			Defines.setSmartAppMac(mac);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		final Activity context = this;
		// A creating flag is set before the work starts, so later focus gains start no second thread.
		// The bitmap flag and nextActivity are handled on the UI thread once the bitmap exists.
		if (hasFocus && !mIsCreateBitmap && !mIsCreatingBitmap) {
			mIsCreatingBitmap = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sizes the bitmap to the logo's laid-out height, which is available once the
					// window has focus; the work runs off the UI thread.
					WiFiSettingAllPlayerSearchFragment.createBitmapImage(
							context, mImage.getHeight());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mIsCreateBitmap = true;
							if (mIsNextStarted && mIsForeground) {
								nextActivity();
							}
						}
					});
				}
			}).start();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
