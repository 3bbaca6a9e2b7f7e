package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Thin wrappers over one private SharedPreferences file. Every getter returns the supplied default
 * when the key was never stored.
 */
public class Preferences {
	private static final String TAG = Preferences.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Evaluates to "com.zennolor.avc.diga.musicstreaming.util", so moving this class to another
	 * package points every call at a new, empty file.
	 */
	public static final String PREFERENCE_NAME = Preferences.class.getPackage().getName();
	/**
	 * These key strings are what gets persisted, so changing a value orphans data already saved
	 * under the old key.
	 */
	public static final String PREFERENCE_SELECTED_COUNTRY = "SelectedCountry";
	public static final String PREFERENCE_TUNEIN_UUID = "TuneInUUID";
	public static final String PREFERENCE_LICENSE_AGREEMENT = "LicenseAgreement";
	
	public static final String PREFERENCE_LICENSE_AGREEMENT_COUNTER = "LicenseAgreementCounter";
	public static final int PREFERENCE_LICENSE_AGREEMENT_COUNTER_THRESHOLD = 20;
	
	public static final String AIRABLE_NOTE_KEY = "AIRABLE_NOTE_KEY";
	
	// チュートリアル
	public static final String SHOW_TUTORIAL_KEY = "TUTORIAL_KEY";
	
	// ヒント
	public static final String SHOW_HINT_KEY = "HINT_KEY";
	
	public static final String GROUPING_GUIDANCE_NOTIFICATION_KEY = "GroupingGuidanceNotificationKey";
	public static final String STEREO_PAIRING_GROUPED_NOTIFICATION_KEY = "StereoPairingGroupedNotificationKey";
	public static final String STEREO_PAIRING_NOTIFICATION_KEY = "StereoPairingNotificationKey";
	public static final String ADVANCED_SPEAKER = "AdvancedSpeaker";
	public static final String SURROUND_NOTIFICATION_KEY = "SurroundNotificationKey";
	
	public static final String PREFERENCE_LT_LIGHT_TIME = "LtLightTime";
	public static final String PREFERENCE_LT_MUSIC_TIME = "LtMusicTime";
	public static final String PREFERENCE_PLAY_LIST_ID = "PlayListId";
	public static final String PREFERENCE_AUTO_BLUETOOTH_RECONNECTION_KEY = "AutoBluetoothRecoonection";
	public static final String PREFERENCE_LT_LIGHT_CHECK = "LtLightCheck";
	public static final String PREFERENCE_LT_MUSIC_CHECK = "LtMusicCheck";
	public static final String PREFERENCE_LT_ALARM_START_TIME = "LtAlarmStartTime";
	public static final String PREFERENCE_LT_ALARM_NUM = "LtAlarmNum";
	public static final String PREFERENCE_LT_MAC = "LtMac";
	
	/**
	 * Prefix shared by the Wi-Fi keys below, so the first-time flag is stored as
	 * "WiFiSettings.FirstTime". The welcome image key does not use it.
	 */
	public static final String PREFERENCE_WIFI = "WiFiSettings.";
	public static final String PREFERENCE_WIFI_FIRST_TIME = PREFERENCE_WIFI + "FirstTime";
	public static final String PREFERENCE_WIFI_AP_SSID = PREFERENCE_WIFI + "AccessPoint.SSID";
	public static final String PREFERENCE_WIFI_AP_KEY = PREFERENCE_WIFI + "AccessPoint.KEY";
	public static final String PREFERENCE_WIFI_ALLPLAY_SEARCH = PREFERENCE_WIFI + "IsNotAllPlaySearch";
	public static final String PREFERENCE_WIFI_LAST_WELCOME_IMAGE = "AnimationImageNo";
	public static final String DESTINATION_OTHER_DEVICE = "OtherDevice";
	public static final String REVIEW_STARTUP_COUNTER = "StartUpCounter";
	public static final String REVIEW_API_VERSION = "ApiVersion";
	public static final String REVIEW_BASE_TIME = "BaseTime";
	
	/**
	 * setting Boolean Value
	 * @param context		Context
	 * @param key			key
	 * @param value			value
	 */
	public static void putBooleanPreference(Context context, String key, boolean value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// following get sees the new value before the write finishes.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value).apply();
		return;
	}
	
	/**
	 * getting Boolean Value
	 * @param context		Context
	 * @param key			key
	 * @param defaultValue	defaultValue
	 * @return 値 
	 */
	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		// Each key holds one type. Reading a key stored as another type with a typed getter throws
		// ClassCastException.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean value = sharedPreferences.getBoolean(key, defaultValue);
		return value;
	}
	
	/**
	 * setting Int Value
	 * @param context		Context
	 * @param key			key
	 * @param value			value
	 */
	public static void putIntPreference(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value).apply();
		return;
	}

	/**
	 * getting Int Value
	 * @param context		Context
	 * @param key			key
	 * @param defaultValue	defaultValue
	 * @return 値 
	 */
	public static int getIntPreference(Context context, String key, int defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		int value = sharedPreferences.getInt(key, defaultValue);
		return value;
	}
	
	/**
	 * setting long Value
	 * @param context		Context
	 * @param key			key
	 * @param value			value
	 */
	public static void putLongPreference(Context context, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value).apply();
		return;
	}

	/**
	 * getting long Value
	 * @param context		Context
	 * @param key			key
	 * @param defaultValue	defaultValue
	 * @return 値 
	 */
	public static long getLongPreference(Context context, String key, long defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		long value = sharedPreferences.getLong(key, defaultValue);
		return value;
	}

	/**
	 * setting String Value
	 * @param context		Context
	 * @param key			key
	 * @param value			value
	 */
	public static void putStringPreference(Context context, String key, String value) {
		
		// Passing null removes the key, so a later get returns the caller's default.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value).apply();
		return;
	}
	
	/**
	 * getting String Value
	 * @param context		Context
	 * @param key			key
	 * @param defaultValue	defaultValue
	 * @return 値 
	 */
	public static String getStringPreference(Context context, String key, String defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(key, defaultValue);
		return value;
	}
	
	public static void clearAll(Context context){
		// Removes every key in the file, including Wi-Fi, Lift and Touch and counter values, so
		// later reads fall back to their defaults.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
	
    /**
     * Lift and Touchで設置した音楽が停止するまでの時間
     * @param context
     * @return
     */
    public static int getLtMusicTime(Context context) {
        // Defaults to 30 when nothing has been stored. The setter names the value in minutes.
        return getIntPreference(context, PREFERENCE_LT_MUSIC_TIME, 30);
    }
    
    /**
     * Lift and Touchで設置した音楽が停止するまでの時間
     * @param context
     */
    public static void putLtMusicTime(Context context, int minute) {
    	putIntPreference(context, PREFERENCE_LT_MUSIC_TIME, minute);
	}

    /**
     * Lift and Touchで設置したライトが停止するまでの時間
     * @param context
     * @return
     */
    public static int getLtLightTime(Context context) {
        // Same default of 30 as the music time, but stored under its own key.
        return getIntPreference(context, PREFERENCE_LT_LIGHT_TIME, 30);
    }
    
    /**
	 * Lift and Touchで設置したライトが停止するまでの時間
	 * @param context
	 */    
    public static void putLtLightTime(Context context, int minute) {
    	putIntPreference(context, PREFERENCE_LT_LIGHT_TIME, minute);
	}
    
    /*
     * Lift and Touchで設置した音楽が有効化されているかの取得
     * @return
     */
    public static boolean getLtMusicCheck(Context context) {
        // Both check flags default to true, so the feature counts as enabled until it is
        // explicitly turned off.
        return getBooleanPreference(context, PREFERENCE_LT_MUSIC_CHECK, true);
    }
    
    /*
     * Lift and Touchで設置した音楽が有効化されているかの設定
     */
    public static void putLtMusicCheck(Context context, boolean check) {
    	putBooleanPreference(context, PREFERENCE_LT_MUSIC_CHECK, check);
	}

    /*
     * Lift and Touchで設置したライトが有効化されているかの取得
     * @return
     */
    public static boolean getLtLightCheck(Context context) {
        return getBooleanPreference(context, PREFERENCE_LT_LIGHT_CHECK, true);
    }
    
    /*
     * Lift and Touchで設置したライトが有効化されているかの設定
     * @param check	有効化する場合はtrue
     */
    public static void putLtLightCheck(Context context, boolean check) {
    	putBooleanPreference(context, PREFERENCE_LT_LIGHT_CHECK, check);
	}
    
    /*
     * 登録されている個数 0は登録されていない
     * @return
     */
    public static int getLtAlarmNum(Context context) {
        return getIntPreference(context, PREFERENCE_LT_ALARM_NUM, 0);
    }
    
    /*
     * 登録されている個数 0は登録されていない
     */
    public static void putLtAlarmNum(Context context, int num) {
    	putIntPreference(context, PREFERENCE_LT_ALARM_NUM, num);
	}
    
    public static long getLtAlarmStartTime(Context context) {
        // Returns 0 when no start time has been stored.
        return getLongPreference(context, PREFERENCE_LT_ALARM_START_TIME, 0);
    }
    
    public static void putLtAlarmStartTime(Context context, long start_time) {
		putLongPreference(context, PREFERENCE_LT_ALARM_START_TIME, start_time);
	}
    
    public static String getLtMac(Context context) {
        // Returns null when no MAC has been stored, so callers must handle null.
        return getStringPreference(context, PREFERENCE_LT_MAC, null);
    }
    
    public static void putLtMac(Context context, String mac) {
		putStringPreference(context, PREFERENCE_LT_MAC, mac);
	}
}
