/*
 * Static UI helpers: orientation and screen-size checks, a repeat-tap guard, seconds-to-minutes
 * formatting, locale checks and decisions on whether TuneIn or Airable content can play on the
 * device PlaybackManager has selected. The tap guard keeps the last accepted click time in one
 * static field, so every caller of isEnabledClick shares a single window.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UiUtils {

	private static long mOldClickTime;
	
	/** タッチ連打ガードなしミリ秒 */
	public static final long CLICK_DELAY_MSEC_500 = 500; // 0.5秒
	public static final long CLICK_DELAY_MSEC_300 = 300; // 0.3秒
	
	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public static boolean isTablet(Context context) {
		final Configuration config = context.getResources().getConfiguration();
		// The mask keeps only the size bits, so both large and xlarge layouts count as tablet.
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static boolean isEnabledClick(long threshold) {
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - mOldClickTime;
		
		// A rejected click leaves mOldClickTime unchanged, so the window runs from the last
		// accepted click. Example with threshold 500: clicks at 0, 300 and 600 ms pass, fail,
		// pass. A negative elapsed time, as after the clock moves back, is accepted.
		if (0 <= elapsedTime && elapsedTime < threshold) {
			return false;
		}
		
		mOldClickTime = currentTime;
		return true;
	}
	
	/**
	 * sec→mm:ss
	 */
	public static String toTimeString(int sec) {
		final int NOHOUR = 60000;
		final String DEFAULT = "999:59";
		
		// Below 60000 seconds the result has no hour field, so 3725 gives "62:05"; larger inputs
		// return the fixed DEFAULT string.
		if (sec < NOHOUR) {
			return String.format(Locale.getDefault(), "%d", (sec / 60)) + ":" + String.format(Locale.getDefault(), "%02d", (sec % 60));
		}
		return DEFAULT;
	}
	
	/**
	 * ハイレゾ楽曲再生時に、SJリンクを開くか否かを判断するユーティリティ
	 * @param context
	 * @return true：開く、false：開かない
	 */
	public static boolean isHighResInSoundJumpLink(Context context, Content content) {
		// Content is read only after the locale and group-select checks pass.
		if (!isLocaleJapan()) return false;
		if (!AllPlayUtil.isGroupSelectDevice(context)) return false;
		return content.isHighRes();
	}
	
	public static boolean isLocaleJapan(){
		// Locale.JAPAN is ja_JP and Locale.JAPANESE is plain ja; Japanese with any other region
		// matches neither.
		return (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault()));
	}
	
	/**
	 * TuneInのサポート判定
	 * @param content 対象コンテンツ
	 * @return true:サポートしない false:サポートする
	 */
	public static boolean isNotSupportedTuneIn(Content content) {
		// Content with no source device counts as supported.
		if (content == null || content.getSourceDevice() == null)   {
			return false;
		}
		if (content.isSourceTuneIn() ) {
			PlaybackManager pm = PlaybackManager.getInstance();
			Device dev = pm.getSelectDevice();
			if(dev != null && dev.isDmr()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Airableのサポート判定
	 * @param context
	 * @param content 対象コンテンツ
	 * @return true:サポートしない false:サポートする
	 */
	public static boolean isNotSupportedAirable(Context context, Content content) {
		if (content == null || content.getSourceDevice() == null)   {
			return false;
		}
		
		if (content.isSourceAirable()) {
			PlaybackManager pm = PlaybackManager.getInstance();
			Device dev = pm.getSelectDevice();
			if(dev != null) {
				// A DMR target never supports Airable; Bluetooth or the phone itself need an id
				// AirableUtil recognizes; an AllPlay target needs the AllPlayUtil speaker check to
				// pass for its id. Other device types, or no selected device, count as supported.
				if (dev.isDmr()) {
					return true;
				}
				if (dev.isBluetooth() || dev.isSelf()){
					if(!AirableUtil.isAirableContent(content.getAirableId())) {
						return true;
					}
				} else if (dev.isAllPlay()) {
					if(!AllPlayUtil.containsPanasonicSpeaker(context, dev.getId())) {
						return true;
					}
				}
			}
		}
		return false;
	}	
	/***
	 * 現在日時を文字列で取得
	 */
	public static String getNowDate(){  
	     // The English locale keeps the digits fixed whatever the device language, and a new
	     // formatter per call means no SimpleDateFormat is shared between threads.
	     final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	     return df.format(new Date(System.currentTimeMillis()));
	 }
	
	/**
	 * Drawableのコンテキストファイルを取得するメソッドのビルドバージョン別分岐
	 *
	 */
	public static Drawable getDrawableResource(Activity activity, int R) {
		// Activity.getDrawable exists from API 21; older versions use Resources.getDrawable, which
		// applies no theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return activity.getDrawable(R);					
		} else {
			return activity.getResources().getDrawable(R);
		}		
	}
}
