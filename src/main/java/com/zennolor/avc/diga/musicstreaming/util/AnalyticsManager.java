/*
 * Wraps a Google Analytics tracker in a lazily created singleton and turns app events into event
 * hits. Each hit carries a label string describing the selected device and playing content, an
 * AllPlay device or zone, or the DLNA server and renderer lists. Every event method goes through
 * the synchronized send, while screen sends screen-view hits directly. The DMS and DMR counters
 * hold the size of the last reported list, so repeated calls report only when a count changes. The
 * MAC-to-MD5 map caches hashed Wi-Fi MAC addresses so that each one is hashed once per instance.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.NetworkInterface;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GoogleAnalyticsのラッパークラス.
 * 
 */
public class AnalyticsManager {

	/**
	 * Set once by getInstance and never cleared.
	 */
	private static AnalyticsManager mAnalyticsManager;
	private final Context mContext;
	private final GoogleAnalytics mGoogleAnalytics;
	private final Tracker mTracker;
	/**
	 * Starting at 0 means an empty DMS list sends nothing, even on the first call.
	 */
	private int mDlnaDmsDeviceCount = 0; // 前回送信時のDMS台数
	private int mDlnaDmrDeviceCount = 0;
	/**
	 * Entries are added by allplay and never removed.
	 */
	private Map<String, String> mMacMd5Map; // MacアドレスとそのMD5値の変換マップ

	/**
	 * コンストラクタ.
	 * 
	 * @param context コンテキスト
	 */
	private AnalyticsManager(Context context) {
		mGoogleAnalytics = GoogleAnalytics.getInstance(context);
		// The tracker is configured from the R.xml.global_tracker_release resource.
		mTracker = mGoogleAnalytics.newTracker(R.xml.global_tracker_release);

		mMacMd5Map = new HashMap<String, String>();
		mContext = context;
	}

	/**
	 * AnalyticsManagerのインスタンスを取得する.
	 * 
	 * @param context コンテキスト
	 * @return AnalyticsManagerのインスタンス
	 */
	public static synchronized AnalyticsManager getInstance(Context context) {
		// The first caller's context is kept for the instance's lifetime, and contexts passed
		// later are ignored.
		if (mAnalyticsManager == null) {
			mAnalyticsManager = new AnalyticsManager(context);
		}

		return mAnalyticsManager;
	}

	/**
	 * Googleアナリティクスの無効化.
	 * 無効化された場合、Googleへの情報送信は行わない。
	 * 
	 * @param isDisable 無効化フラグ
	 */
	public void setAppOptOut(boolean isDisable) {
		// true の場合、または利用規約未同意の場合は無効化
		if (isDisable || !Preferences.getBooleanPreference(mContext, "LicenseAgreement", false)) {
			// Opts out when asked to, or when the LicenseAgreement preference is false or unset
			// (default false). Otherwise nothing is called, so an earlier opt-out stays in force.
			mGoogleAnalytics.setAppOptOut(true);
		}
	}

	/**
	 * 操作系の生存監視.
	 * 
	 * @param action アクション
	 */
	public void operation(String action) {
		// The label describes the selected device and content, and the value is always 0.
		send("Operation", action, getPlaybackInfo(), 0);
	}

	/**
	 * アクティビティ(画面)の生存監視.
	 * 
	 * @param activityName アクティビティ名
	 */
	public synchronized void screen(String activityName) {
		// The method holds the same instance lock as send, so setting the screen name and sending
		// are not interleaved with other hits.
		mTracker.setScreenName(activityName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * ポップアップメッセージの監視.
	 * 
	 * @param message ポップアップメッセージ
	 */
	public void popupMessage(String message) {
		send("PopupMessage", message, getPlaybackInfo(), 0);
	}

	/**
	 * AllPlay関連の監視.
	 * 
	 * @param action アクション
	 * @param device デバイス
	 */
	public void allplay(String action, Device device) {
		if (device == null) {
			// デバイス情報なしで送信
			send("AllPlay", action, "", 0);
			return;
		}
		// The label is: quoted name, firmware version, new firmware URL, interface(IP), Wi-Fi
		// quality, MAC hash. For example, an Ethernet device gives
		// "\"Name\",ver,url,ETHERNET(ip),,hash". Other interface values add nothing, so the hash
		// follows the URL directly.
		String label = "\"" + device.getDisplayName() + "\"";
		label += ",";
		label += device.getFirmwareVersion();
		label += ",";
		label += device.getNewFirmwareUrl();
		label += ",";
		NetworkInterface networkInterface = device.getNetworkInterface();
		if (networkInterface == NetworkInterface.ETHERNET) {
			label += "ETHERNET";
			label += "(";
			label += device.getEthernetIPAddress();
			label += ")";
			label += ",";
			label += ",";
		} else if (networkInterface == NetworkInterface.WIFI) {
			label += "WIFI";
			label += "(";
			label += device.getWifiIPAddress();
			label += ")";
			label += ",";
			label += device.getWifiQuality();
			label += ",";
		}
		// The Wi-Fi MAC is hashed even when the device is on Ethernet.
		String macAddress = device.getWifiMacAddress();
		if (mMacMd5Map.containsKey(macAddress)) {
			label += mMacMd5Map.get(macAddress);
		} else {
			String md5 = createMd5(macAddress);
			mMacMd5Map.put(macAddress, md5);
			label += md5;
		}
		send("AllPlay", action, label, 0);
	}

	/**
	 * AllPlay関連の監視.
	 * 
	 * @param action アクション
	 * @param player プレイヤー
	 */
	public void allplay(String action, Zone player) {
		// Unlike the Device overload, a null zone sends no hit.
		if (player != null) {
			String label = "";
			Player lead = player.getLeadPlayer();
			if (lead != null) {
				// Each name is followed by a comma, lead first, for example "Lead,S1,S2,".
				label += lead.getDisplayName() + ",";
			}
			List<Player> players = player.getSlavePlayers();
			if (players != null) {
				for (Player slave : players) {
					label += slave.getDisplayName() + ",";
				}
			}
			send("AllPlay", action, label, 0);
		}
	}

	/**
	 * AllPlay関連の監視.
	 * 
	 * @param action アクション
	 * @param deviceId デバイスID
	 */
	public void allplay(String action, String deviceId) {
		// If the manager finds no device, the null falls through to a hit without device
		// information.
		Device device = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(deviceId);
		allplay(action, device);
	}

	/**
	 * DLNA(DMS)の監視.
	 * 前回の台数と変化した場合のみ送信
	 */
	public void dms() {
		List<com.zennolor.avc.diga.musicstreaming.device.Device> list =
			DeviceManager.getInstance().getDeviceList(com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType.DMS);
		if (list == null) {
			return;
		}

		// 情報更新時のみ
		if (mDlnaDmsDeviceCount != list.size()) {
			// Only the count is compared, so replacing one server with another of the same count
			// sends nothing.
			mDlnaDmsDeviceCount = list.size();

			String label = "";
			for (com.zennolor.avc.diga.musicstreaming.device.Device device : list) {
				label += device.getName();
				label += "(";
				// Each DMS entry is cast to UpnpDevice, and its integer IP is converted to text.
				label += Util.convertIpAddressIntToString(((UpnpDevice)device).getIp());
				label += ")";
				label += ",";
			}
			// The device list is passed as the action, with an empty label and the device count as
			// the value.
			send("DLNA(DMS)", label, "", list.size());
		}
	}

	/**
	 * DLNA(DMR)の監視.
	 * 前回の台数と変化した場合のみ送信
	 */
	public void dmr() {
		List<com.zennolor.avc.diga.musicstreaming.device.Device> list =
			DeviceManager.getInstance().getDeviceList(com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType.DMR);
		if (list == null) {
			return;
		}

		// 情報更新時のみ
		if (mDlnaDmrDeviceCount != list.size()) {
			// Same change-of-count rule as dms, tracked separately for renderers.
			mDlnaDmrDeviceCount = list.size();

			String label = "";
			for (com.zennolor.avc.diga.musicstreaming.device.Device device : list) {
				label += device.getName();
				label += "(";
				label += Util.convertIpAddressIntToString(((UpnpDevice)device).getIp());
				label += ")";
				label += ",";
			}
			// Mirrors dms: the list is the action and the count is the value.
			send("DLNA(DMR)", label, "", list.size());
		}
	}

	/**
	 * 分析情報を送信する.
	 * 
	 * @param category カテゴリー
	 * @param action アクション
	 * @param label ラベル
	 * @param value 値
	 */
	private synchronized void send(String category, String action, String label, int value) {
		// Build and send an Event.
		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.setValue(value)
			.build());
	}

	/**
	 * 再生情報を取得する.
	 * 
	 * @return 再生情報
	 */
	private String getPlaybackInfo() {
		// The label is built as the device type, then the model for AllPlay or MCU devices, then
		// either the zone's player names (MCU) or the device name.
		com.zennolor.avc.diga.musicstreaming.device.Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
		String label = "";

		if (selectDevice != null) {
			label = selectDevice.getDeviceType().toString();
			if (selectDevice.isAllPlay() || selectDevice.isMcu()) {
				label += ":" + AllPlayMcuDeviceManager.getInstance().getModel(selectDevice.getId()).toString();
			}
			if (selectDevice.isMcu()) {
				Zone player = AllPlayMcuDeviceManager.getInstance().getZoneFromPlayerId(selectDevice.getId());
				if (player != null) {
					// getConcatPlayersName separates names with newlines, so the label can span
					// lines.
					label += ":" + AllPlayUtil.getConcatPlayersName(player);
				}
			} else {
				label += ":" + selectDevice.getName();
			}
		}

		// MCU以外の場合は再生中コンテンツの情報を付加する
		if (selectDevice != null && !selectDevice.isMcu()) {
			// Content details are added only for non-MCU devices: title, artist and album quoted,
			// MIME type unquoted.
			Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				label += ",\"" + content.getTitle() + "\"";
				label += ",\"" + content.getArtist() + "\"";
				label += ",\"" + content.getAlbum() + "\"";
				label += "," + content.getMimeType();
			}
		}
		return label;
	}

	/**
	 * MD5化.
	 * 
	 * @param mac MACアドレス
	 * @return MD5化したものを返却する。エラー時は空文字
	 */
	private String createMd5(String mac) {
		try {
			// Each digest byte is masked to 0–255 and written as two hex digits. For example, byte
			// -1 becomes 255, written "ff", and 10 becomes "0a", so a 16-byte digest yields 32
			// characters.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			messageDigest.update(mac.getBytes());
			byte[] digest = messageDigest.digest();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				int h = digest[i] & 0xff;
				if (h < 16) buf.append(0);
				buf.append(Integer.toHexString(h));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException ex) {
			// The empty result is still cached by allplay, so a failed hash is not retried.
			return "";
		}
	}

}
