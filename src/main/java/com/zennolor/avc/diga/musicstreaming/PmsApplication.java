package com.zennolor.avc.diga.musicstreaming;

import android.app.Activity;
import android.app.Application;

import com.zennolor.avc.diga.musicstreaming.airable.Client;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

/**
 * The application object: the finishing flag the splash waits on, the start-up counting of the
 * licence agreement and of the review request, and the process-wide airable client.
 */
public class PmsApplication extends Application {
	private static final String TAG = PmsApplication.class.getSimpleName();

	/** System property that replaces the airable auth URL of the resources when set. */
	public static final String PROPERTY_AIRABLE_URL = "airable.url";

	/** The review request is offered from this many starts on ... */
	private static final int REVIEW_STARTUP_COUNT = 10;
	/** ... and once this much time has passed since the base time. */
	private static final long REVIEW_INTERVAL_MILLIS = 7L * 24 * 60 * 60 * 1000;
	/** Counter value meaning "never ask again". */
	private static final int REVIEW_FINISHED = -1;

	private static PmsApplication sInstance;
	private static Client sAirableClient;

	/** true while the previous MainActivity is still finishing. */
	private volatile boolean mIsFinishing = false;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// After a disagreement the counter restarts at 0; each start counts it up until the
		// splash shows the licence agreement again at the threshold.
		if (!Preferences.getBooleanPreference(this, Preferences.PREFERENCE_LICENSE_AGREEMENT, false)) {
			int counter = Preferences.getIntPreference(this, Preferences.PREFERENCE_LICENSE_AGREEMENT_COUNTER,
					Preferences.PREFERENCE_LICENSE_AGREEMENT_COUNTER_THRESHOLD);
			if (counter < Preferences.PREFERENCE_LICENSE_AGREEMENT_COUNTER_THRESHOLD) {
				Preferences.putIntPreference(this, Preferences.PREFERENCE_LICENSE_AGREEMENT_COUNTER, counter + 1);
			}
		}
	}

	public boolean isFinishing() {
		return mIsFinishing;
	}

	public void setIsFinishing(boolean isFinishing) {
		mIsFinishing = isFinishing;
	}

	/**
	 * Counts a start and tells whether the review request may be shown now: from
	 * REVIEW_STARTUP_COUNT starts on, once REVIEW_INTERVAL_MILLIS have passed since the base time,
	 * and never after reviewFinish.
	 */
	public boolean reviewDisplayEnable() {
		int counter = Preferences.getIntPreference(this, Preferences.REVIEW_STARTUP_COUNTER, 0);
		if (counter == REVIEW_FINISHED) {
			return false;
		}
		long now = System.currentTimeMillis();
		long baseTime = Preferences.getLongPreference(this, Preferences.REVIEW_BASE_TIME, 0);
		if (baseTime == 0) {
			baseTime = now;
			Preferences.putLongPreference(this, Preferences.REVIEW_BASE_TIME, baseTime);
		}
		counter++;
		Preferences.putIntPreference(this, Preferences.REVIEW_STARTUP_COUNTER, counter);
		return counter >= REVIEW_STARTUP_COUNT && now - baseTime >= REVIEW_INTERVAL_MILLIS;
	}

	/**
	 * The user rated the app or declined: the request is not shown again.
	 */
	public void reviewFinish(Activity activity) {
		Preferences.putIntPreference(activity, Preferences.REVIEW_STARTUP_COUNTER, REVIEW_FINISHED);
	}

	/**
	 * Ask again later: the counting starts over from now.
	 */
	public void reviewLater(Activity activity) {
		Preferences.putIntPreference(activity, Preferences.REVIEW_STARTUP_COUNTER, 0);
		Preferences.putLongPreference(activity, Preferences.REVIEW_BASE_TIME, System.currentTimeMillis());
	}

	/**
	 * The process-wide airable client, built on first use from the airable settings of the
	 * resources. Never null once the application has been created.
	 */
	public static synchronized Client getAirableClient() {
		if (sAirableClient == null) {
			String authUrl = System.getProperty(PROPERTY_AIRABLE_URL);
			if (authUrl == null) {
				authUrl = sInstance.getString(R.string.airable_auth_url);
			}
			MyLog.d(MyLog.AIRABLE_DEBUG, TAG, "airable auth url: " + authUrl);
			sAirableClient = new Client(sInstance, authUrl, sInstance.getString(R.string.airable_name),
					sInstance.getString(R.string.airable_version), sInstance.getString(R.string.airable_secret));
		}
		return sAirableClient;
	}
}
