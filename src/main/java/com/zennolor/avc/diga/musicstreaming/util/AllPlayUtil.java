/*
 * Looks up AllPlay controller SDK players, devices and zones by ID or IP address through the
 * PlayerManager singleton, and converts between the app's repeat and random settings and the SDK's
 * loop and shuffle modes. getZone chains getPlayer into getZoneFromPlayer, and isGroupSelectDevice
 * and containsPanasonicSpeaker build on getZone, so a miss at any step ends in null or false.
 * setClock packs the current local time into a SetClockCommand and hands it to McuWrapperManager.
 * Every method is static and the class keeps no state of its own.
 */
package com.zennolor.avc.diga.musicstreaming.util;

import android.content.Context;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetClockCommand;
import com.zennolor.avc.diga.musicstreaming.player.PlayModeData;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.NetworkInterface;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * AllPlayに関するユーティリティクラス.
 *
 */
public class AllPlayUtil {

	/**
	 * ID指定でAllPlayのPlayerを取得する.
	 * 
	 * @param context コンテキスト
	 * @param id PlayerのID
	 * @return Playerデータ
	 */
	public static Player getPlayer(Context context, String id) {
		// An empty or null ID returns null without querying PlayerManager at all.
		if (context == null || id == null || id.equals("")) {
			return null;
		}
		PlayerManager playerManager = PlayerManager.getInstance(context);
		List<Player> players = playerManager.getAllPlayers();
		for (Player player : players) {
			// A null entry ends the search with null at once, so players listed after it are never
			// checked.
			if (player == null) {
				return null;
			}
			// IDs are compared by exact string equality, and the first match in list order wins.
			if (player.getID().equals(id)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * ID指定でAllPlayのDeviceを取得する.
	 * 
	 * @param context コンテキスト
	 * @param id Deviceのid
	 * @return Deviceデータ
	 */
	public static Device getDevice(Context context, String id) {
		if (context == null || id == null || id.equals("")) {
			return null;
		}
		PlayerManager playerManager = PlayerManager.getInstance(context);
		List<Device> devices = playerManager.getAllDevices();
		for (Device device : devices) {
			// As in getPlayer, a null device ends the search with null before later devices are
			// checked.
			if (device == null) {
				return null;
			}
			if (device.getID().equals(id)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * ZoneからリードPlayerIDを取得する.
	 * 
	 * @param zone Zone
	 * @return リードPlayerID
	 */
	public static String getLeadPlayerId(Zone zone) {
		if (zone == null) {
			return null;
		}
		// A null zone and a zone without a lead player both give null.
		Player leadPlayer = zone.getLeadPlayer();
		if (leadPlayer == null) {
			return null;
		}
		return leadPlayer.getID();
	}

	/**
	 * ZoneからPlayerのID一覧を取得する.
	 * 
	 * @param zone Zone
	 * @return Player IDのリスト
	 */
	public static List<String> getPlayerIdList(Zone zone) {
		if (zone == null) {
			return null;
		}
		List<String> idList = new ArrayList<String>();
		List<Player> players = zone.getPlayers();
		// Unlike getPlayer, null entries are skipped and the scan goes on.
		for (Player player : players) {
			if (player == null) {
				continue;
			}
			idList.add(player.getID());
		}
		// An empty result comes back as null rather than an empty list, so callers must
		// null-check.
		if (idList.size() <= 0) {
			return null;
		}
		return idList;
	}

	/**
	 * PlayerIDから名前を取得する.
	 * 
	 * @param context コンテキスト
	 * @param id PlayerID
	 * @return PlayerDisplayName(Player名)
	 */
	public static String getPlayerName(Context context, String id) {
		Player player = getPlayer(context, id);
		if (player == null) {
			// An unknown or empty ID yields "" rather than null, so the result can be shown
			// directly.
			return "";
		}
		return player.getDisplayName();
	}

	/**
	 * Zoneから連結させる名前を取得する.
	 *
	 * @param zone ゾーン情報
	 * @return String 連結した名前
	 */
	public static String getConcatPlayersName(Zone zone) {
		if (zone == null) {
			return "";
		}
		// Names are joined lead first, then the other members, each preceded by a newline. For
		// example, lead A in a zone of A, B and C gives "A\nB\nC". Without a lead the result
		// starts with "\n".
		StringBuilder names = new StringBuilder();
		int size = 0;
		String leadPlayerId = "";				
		Player leadPlayer = zone.getLeadPlayer();
		if (leadPlayer != null) {
			names.append(leadPlayer.getDisplayName());
			++size;
			leadPlayerId = leadPlayer.getID();
		} else {
			leadPlayerId = "";
		}
					
		List<Player> players = zone.getPlayers();
		for (Player player : players) {
			// size counts the names appended so far, and the loop stops once it exceeds the zone's
			// player count.
			if (size > zone.getPlayers().size()) {
				break;
			}
			// The lead is skipped by ID because it was already appended above.
			if (player.getID().equals(leadPlayerId)) {
				continue;
			}
			names.append("\n");
			names.append(player.getDisplayName());
			++size;
		}				
		return new String(names);
	}

	/**
	 * PlayerからZoneを取得する.
	 * 
	 * @param context コンテキスト
	 * @param player Player
	 * @return Zone
	 */
	public static Zone getZoneFromPlayer(Context context, Player player) {
		if (context == null || player == null) {
			return null;
		}
		PlayerManager playerManager = PlayerManager.getInstance(context);
		List<Zone> zones = playerManager.getAvailableZones();
		if (zones == null || zones.isEmpty()) {
			return null;
		}
		int size = zones.size();
		// Zones are scanned in list order, and a null zone stops the search with null.
		for (int index = 0; index < size; index++) {
			Zone zone = zones.get(index);
			if (zone == null) {
				return null;
			} else {
				List<Player> players = zone.getPlayers();
				if (players != null) {
					// Membership relies on Player.equals through List.contains.
					if (players.contains(player)) {
						return zone;
					}
				}
			}
		}
		return null;
	}

	/**
	 * PlayerIDからZoneを取得する.
	 * 
	 * @param context コンテキスト
	 * @param id PlayerID
	 * @return Zone
	 */
	public static Zone getZone(Context context, String id) {
		Player player = getPlayer(context, id);
		if (player == null) {
			return null;
		}
		return getZoneFromPlayer(context, player);
	}

	/**
	 * IPアドレスからPlayerのIDを取得する.
	 * 
	 * @param context コンテキスト
	 * @param ip IPアドレス
	 * @return PlayerのID
	 */
	public static String getPlayerIdFromIPAddress(Context context, String ip) {
		if (context == null || TextUtils.isEmpty(ip)) {
			return null;
		}
		PlayerManager playerManager = PlayerManager.getInstance(context);
		List<Device> devices = playerManager.getAllDevices();
		for (Device device : devices) {
			if (device == null) {
				return null;
			}
			NetworkInterface networkInterface = device.getNetworkInterface();
			// Only the address of the device's active interface is compared, so an
			// Ethernet-connected device is not found by its Wi-Fi address. Devices on any other
			// interface value never match.
			if (networkInterface == NetworkInterface.ETHERNET) {
				if (ip.equals(device.getEthernetIPAddress())) {
					return device.getID();
				}
			} else if (networkInterface == NetworkInterface.WIFI) {
				if (ip.equals(device.getWifiIPAddress())) {
					return device.getID();
				}
			}
		}
		return null;
	}

	/**
	 * ランダム再生のboolean値をAllPlayのShuffleModeに変換する.
	 * 
	 * @param isRandom boolean値
	 * @return ShuffleMode値
	 */
	public static ShuffleMode toShuffleMode(boolean isRandom) {
		// Inverse of isRandom: true maps to SHUFFLE and false to LINEAR.
		return isRandom ? ShuffleMode.SHUFFLE : ShuffleMode.LINEAR;
	}

	/**
	 * AllPlayのShuffleModeがRandomか否かを判定する.
	 * 
	 * @param shuffleMode ShuffleMode値
	 * @return Random判定結果
	 */
	public static boolean isRandom(ShuffleMode shuffleMode) {
		// Any mode other than SHUFFLE, including null, counts as not random.
		return shuffleMode == ShuffleMode.SHUFFLE;
	}

	/**
	 * リピートモードをAllPlayのLoopModeに変換する.
	 * 
	 * @param repeatMode リピートモード
	 * @return LoopMode値
	 */
	public static LoopMode toLoopMode(PlayModeData.RepeatMode repeatMode) {
		// repeatMode must not be null, since switching on a null enum throws NullPointerException.
		switch (repeatMode) {
			case NON_REPEAT:
				return LoopMode.NONE;
			case ONE_REPEAT:
				return LoopMode.ONE;
			case ALL_REPEAT:
				return LoopMode.ALL;
			default: // 存在しないと想定されるがリピートOFFとする.
				return LoopMode.NONE;
		}
	}

	/**
	 * AllPlayのLoopModeをリピートモードに変換する.
	 * 
	 * @param loopMode LoopMode値
	 * @return リピートモード
	 */
	public static PlayModeData.RepeatMode toRepeatMode(LoopMode loopMode) {
		// loopMode must not be null for the same reason, and each SDK value maps back to the value
		// toLoopMode produces from it.
		switch (loopMode) {
			case NONE:
				return PlayModeData.RepeatMode.NON_REPEAT;
			case ONE:
				return PlayModeData.RepeatMode.ONE_REPEAT;
			case ALL:
				return PlayModeData.RepeatMode.ALL_REPEAT;
			default: // 存在しないと想定されるがリピートOFFとする.
				return PlayModeData.RepeatMode.NON_REPEAT;
		}
	}

	/**
	 * 時計設定メソッド.
	 * @param deviceId 機器ID
	 */
	public static void setClock(String deviceId) {
		// Same as the two-argument form with no listener.
		setClock(deviceId, null);
	}

	/**
	 * 時計設定メソッド.
	 * @param deviceId 機器ID
	 * @param listener リスナ
	 */
	public static void setClock(final String deviceId, Command.CommandListener<Integer> listener) {
		Calendar c = Calendar.getInstance();
		// Uses the default time zone's current time. The weekday is shifted to start at zero, so
		// Calendar.SUNDAY (1) is sent as 0 and SATURDAY (7) as 6.
		SetClockCommand command =
			new SetClockCommand(deviceId, listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_WEEK) - 1);
		McuWrapperManager.getInstance().sendCommand(command);
	}

	/**
	 * 選択中のAllPlay機器がグループか否か
	 * @param context Context
	 * @return 判定結果
	 */
	public static boolean isGroupSelectDevice(Context context) {
		if (context == null) {
			return false;
		}

		// The device currently selected for playback is read from PlaybackManager.
		com.zennolor.avc.diga.musicstreaming.device.Device selectDevice = PlaybackManager.getInstance().getSelectDevice();
		if (selectDevice == null) {
			return false;
		}

		// A device that is not AllPlay never counts as a group.
		if (!selectDevice.isAllPlay()) {
			return false;
		}

		Zone zone = getZone(context, selectDevice.getId());
		if (zone == null) {
			return false;
		}

		// A zone counts as a group only when it has at least one slave player, so a lead alone
		// gives false.
		List<Player> players = zone.getSlavePlayers();
		if (players != null) {
			if (!players.isEmpty()) { // 選択中のプレイヤーがグループの場合
				return true;
			}
		}
		return false;
	}

	/**
	 * パナソニック製スピーカーが含まれているか否か
	 * @param context Context
	 * @param deviceId AllPlayの機器ID
	 * @return 判定結果
	 */
	public static boolean containsPanasonicSpeaker(Context context, String deviceId) {
		if (context == null) {
			return false;
		}

		// deviceId is resolved as a player ID through getZone, so an unknown ID gives false.
		Zone zone = getZone(context, deviceId);
		if (zone == null) {
			return false;
		}

		for (Player player : zone.getPlayers()) {
			// Returns true at the first player whose model from AllPlayMcuDeviceManager is
			// anything other than Model.None.
			AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(player.getID());
			if (model != AllPlayMcuDeviceManager.Model.None) {
				return true;
			}
		}
		return false;
	}
}
