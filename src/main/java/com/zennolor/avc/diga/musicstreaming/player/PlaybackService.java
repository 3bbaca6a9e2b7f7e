/*
 * Runs the app's playback as an Android service that keeps one Playback per target in mPlaybackMap
 * and sends every control call to mCurrentPlayer. AllPlay and MCU speakers are keyed by device id,
 * while the phone, Bluetooth and DMR targets share one local key. Most controls start a short
 * thread that re-reads mCurrentPlayer; players answer by posting Messages to mPlayerHandler on the
 * main looper, which feeds the listeners and the media notification. A second handler tracks A2DP
 * links and can start an automatic Bluetooth reconnection. changeQueue must record the source
 * state before autoSelectDeviceToPlay moves playback.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.BluetoothDevice;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.musicstreaming.mcu.McuMedia;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuPresetDabContent;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuController;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager.AllPlayVolumeListener;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.RandomSwitch;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.RepeatType;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.receiver.Notifier;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LtTimerSettingsFragment;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.Util;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for managing Playback.
 */
public class PlaybackService extends Service {

	private static final String TAG = "PlaybackService";
	/**
	 * Map key shared by every target that is neither AllPlay nor MCU (phone, Bluetooth speaker,
	 * DMR renderer), so at most one such local player sits in mPlaybackMap at a time. Several
	 * methods use the literal "OtherAllplay" directly instead of this constant, so the two must
	 * stay equal.
	 */
	private static final String OTHER_ALLPLAY_DID = "OtherAllplay";
	
    /**
     * Intent actions handled by onStartCommand. The six plain actions drive the local player
     * stored under OTHER_ALLPLAY_DID, whether or not it is current.
     */
    public static final String ACTION_PLAY = "PLAY";
    public static final String ACTION_PAUSE = "PAUSE";
    public static final String ACTION_PLAY_PAUSE = "PLAY_PAUSE";
    public static final String ACTION_STOP = "STOP";
    public static final String ACTION_NEXT = "NEXT";
    public static final String ACTION_PREVIOUS = "PREVIOUS"; 
    /**
     * These three act on mCurrentPlayer, whatever type of speaker is selected.
     */
    public static final String ACTION_SELECTED_PLAYER_PLAY_PAUSE = "SELECTED_PLAYER_PLAY_PAUSE";
    public static final String ACTION_SELECTED_PLAYER_NEXT = "SELECTED_PLAYER_NEXT";
    public static final String ACTION_SELECTED_PLAYER_PREVIOUS = "SELECTED_PLAYER_PREVIOUS";    

	/**
	 * Target of nearly every control call. procSelectPlayer, setMcuDevice, selectMcuPlayer and
	 * restartPlayer replace it from background threads, so each worker thread re-checks it for
	 * null just before calling it.
	 */
	private Playback mCurrentPlayer = null;
	/**
	 * Created in onCreate as a synchronized map and set to null by releasePlayback; most methods
	 * that find it null return early.
	 */
	private Map<String, Playback> mPlaybackMap;
	private BluetoothController mBluetoothController = null;
	private PlaybackListener mPlaybackListener = null;
	private PlaybackEqListener mPlaybackEqListener = null;
	/**
	 * Last state delivered by message 1. It is set to null whenever a new player is created, so a
	 * fresh player's notification does not reuse an old state.
	 */
	private PlayState mPlayState = null;
	/**
	 * True while a setNextDataSource worker runs; calls made during that time are dropped, not
	 * queued.
	 */
	private boolean mIsSetNextThread = false;
	
	/*ScreenOn/Off control*/
	private WakeLock mWakeLock = null;
	/**
	 * Watchdog started by startPowerControl; it ticks every 4 s and releases mWakeLock after three
	 * idle ticks in a row.
	 */
	private Timer mPowerControl;
	private PowerManager mPowerManager;
	/**
	 * Counts consecutive ticks with the screen off and the current player not playing. A playing
	 * tick, a screen-on tick or setNewWakeLock resets it.
	 */
	private int mStopCnt = 0;
	
	/**
	 * Nesting count from setAutoBluetoothReconnectionEnable, where any value above zero blocks
	 * automatic reconnection. Example: two disables followed by one enable leave 1, so
	 * reconnection stays blocked.
	 */
	private int mAutoBluetoothReconnectionDisableCounter = 0;
	
	/* Group Volume */
	private final AllPlayGroupVolume mAllPlayGroupVolume = new AllPlayGroupVolume();

	/**
	 * Only one listener is held, and a new call replaces the previous one. With null, every
	 * forwarding method below becomes a no-op.
	 */
	public void setListener(PlaybackListener l) {
		mPlaybackListener = l;
	}
	
	/**
	 * Separate slot for the EQ screen; message 4 volume changes reach both listeners.
	 */
	public void setEqListener(PlaybackEqListener l) {
		mPlaybackEqListener = l;
	}

	/**
	 * Called on the main looper for message 1. The listener is told first and the notification is
	 * rebuilt with the new state; the handler stores mPlayState only after this returns.
	 */
	private void onPlayStateChanged(PlayState playstate) {
		MyLog.i(true, TAG, "onPlayStateChanged start");
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onPlayStateChanged(playstate);
		}
		notifySongInformation(playstate, false);
		MyLog.i(true, TAG, "onPlayStateChanged end");
	}
	
	/**
	 * Bluetooth speaker whose link dropped last, looked up from the MAC in message 6.
	 * autoBluetoothReconnection needs its name and player id to find the speaker group.
	 */
	private BluetoothDevice mLastConnectedBluetoothDevice;
	
	/**
	 * Content whose artwork load was last started for the AllPlay or local notification, compared
	 * with equals so each track's artwork is fetched once. Playback errors and device-list changes
	 * reset it to null so the next notification loads the artwork again.
	 */
	private Content mLastContent = null;
	/**
	 * Same once-per-content artwork tracking for MCU sources.
	 */
	private McuContent mLastMucContent = null;
	/**
	 * Fixed ID, so each heads-up message from doHeadUpNotify replaces the previous one.
	 */
	private static final int AUTO_BLUETOOTH_RECONNECTION_NOTIFICATION_ID = 123;
	private Notifier mNotifier;
	/**
	 * Builds the media notification from the current player. AllPlay, Spotify and local targets
	 * show the device name, title and artist/album; MCU targets show the group name, selected
	 * source and a source-dependent line. The state code given to Notifier comes from the
	 * available controls and the play state. Artwork loads asynchronously only for new content,
	 * with a default image shown until the callback supplies the real one.
	 */
	private void notifySongInformation(PlayState playstate, boolean isDeviceListChanged) {
		
		// A device-list change clears the cached content and removes the notification instead of
		// updating it.
		if (isDeviceListChanged) {
			mLastContent = null;
			mNotifier.cancel();
			return;
		}
		
		if (mCurrentPlayer == null) return;
		
		Content contentTemp = null;
		boolean isFolderSelected = false;
		
		// Spotify
		if (mCurrentPlayer.isSpotifyJack()) {
			contentTemp = getCurrentContent();
			isFolderSelected = false;
		}else{
			contentTemp = QueueManager.getInstance().getCurrentContent();
			// A playable folder in the queue does not name a track, so the player's reported
			// content is shown instead, and the state code is forced to 3 further down.
			if (contentTemp != null && contentTemp.isPlayableFolder()) {
				isFolderSelected = true;
			} else {
				isFolderSelected = false;
			}
			if (isFolderSelected) {
				contentTemp = getCurrentContent();
			}
		}
		
		// Grouped speakers without a known zone produce no notification at all.
		if (mCurrentPlayer.isMcu() || mCurrentPlayer.isAllPlay()) {
			if (AllPlayMcuDeviceManager.getInstance().getZone(mCurrentPlayer.getDevice().getId()) == null) {
				return;
			}					
		}
		if (mCurrentPlayer.isMcu()) {
			McuContent content = (McuContent)PlaybackManager.getInstance().getCurrentContent();
			if (content == null) {
				return;
			}
			
			String groupName = mCurrentPlayer.getDevice().getName();
			
			String playerId = this.getDevice().getId();
			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(playerId);			
			if(zone != null) {
				Zone playerList = AllPlayMcuDeviceManager.getInstance().getZoneFromPlayerId(playerId);
				groupName = AllPlayUtil.getConcatPlayersName(playerList);
			}
			
			
			String selectedPlayer = ((McuPlayer)mCurrentPlayer).getMcuSelector().getName(getResources());
			String songName = "";
			boolean hasArtist = false;
			int state = 0;

			
			// Trace of the state code: play control plus both skips gives 1 while playing and 2
			// otherwise. Play control without either skip gives 4 or 5, and play control with only
			// one skip gives 3. Without play control, both skips give 6 and anything else gives 3.
			if(hasPlayControl()) {
				if (!hasFSkipControl() && !hasRSkipControl()) {
					if (playstate == PlayState.PLAYING) {
						state = 4;
					} else {
						state = 5;
					}
				} else if (hasFSkipControl() && hasRSkipControl()) {
					if (playstate == PlayState.PLAYING) {
						state = 1;
					} else {
						state = 2;
					}
				} else {
					state = 3;
				}
			} else {
				
				if (hasFSkipControl() && hasRSkipControl()) {
					state = 6;
				} else {
					state = 3;
				}
			}
			
			McuSelector mcuSelector = ((McuPlayer)mCurrentPlayer).getMcuSelector();
			// The NETWORK source only gets a line for DAB presets; other content leaves songName
			// empty.
			if (mcuSelector == McuSelector.NETWORK) {
				if (content instanceof McuPresetDabContent) songName = "Preset " + ((McuPresetDabContent)content).getPresetChannel();
			} else if (mcuSelector == McuSelector.FM) {
				songName = content.getPlayingLine1(getResources());
			} else if (mcuSelector == McuSelector.AM) {
				songName = content.getPlayingLine1(getResources());
			} else if (mcuSelector == McuSelector.DAB) {
				songName = content.getPlayingLine1(getResources());
			} else if (mcuSelector == McuSelector.USB) {
				// A missing disc or USB device forces state 3, whatever the controls allow, and
				// shows no artwork.
				if (content.getMedia() == McuMedia.NO_DISC) {
					songName = "(No DISC)";
					state = 3;
				} else if (content.getMedia() == McuMedia.NO_USB) {
					songName = "(No Device)";
					state = 3;
				} else {
					hasArtist = true;
					songName = content.getTitle();
				}
			} else if (mcuSelector == McuSelector.MEMORY) {
				// MEMORY shows "title/album", or the album alone when the title is empty; artwork
				// is fetched only when an artist is known.
				hasArtist = !TextUtils.isEmpty(content.getArtist());
				String title = content.getTitle();
				if (TextUtils.isEmpty(title)) {
					songName = content.getAlbum();
				}else{
					songName = title + "/" + content.getAlbum();
				}
			} else if (mcuSelector == McuSelector.CD) {
				if (content.getMedia() == McuMedia.NO_DISC) {
					songName = "(No DISC)";
					state = 3;
				} else if (content.getMedia() == McuMedia.NO_USB) {
					songName = "(No Device)";
					state = 3;
				} else {
					hasArtist = !TextUtils.isEmpty(content.getArtist());
					songName = content.getTitle();
				}
			}
			
			
			// Only sources with track metadata try to show artwork. The others show the artwork
			// resource of the selected source.
			if (hasArtist) {
				// MEMORY / USB / CD
				Bitmap bmp = null;
				// When the content is unchanged, no new load starts and bmp stays null in the
				// notify call below.
				if(!content.equals(mLastMucContent)) {
					mLastMucContent = content;
					LoadBitmapProcess loadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.NOTIFICATION_IMAGE_CACHE);
					loadBitmapProcess.setLoadBitmapCallback(new LoadBitmapProcess.LoadBitmapCallback() {
						@Override
						public void onLoadedBitmap(View v, Bitmap bitmap) {
							mNotifier.notify(bitmap);
						}
					});
					
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pms_m001_01_018_002_artwork_noartwork_h);
					// The load runs asynchronously at 256 by 256 pixels, and its callback pushes
					// the image into the existing notification.
					loadBitmapProcess.doLoadBitmap(getApplicationContext(), content, 256, 256);
				}
								
				mNotifier.notify(groupName, selectedPlayer, songName, bmp, state);				
			} else {
				// Show the selector image.
				Bitmap bmp = null;
				bmp = BitmapFactory.decodeResource(getResources(), ((McuPlayer)mCurrentPlayer).getMcuSelector().getArtworkId());
				String displayText = songName; // selected source
				mNotifier.notify(groupName, selectedPlayer, displayText, bmp, state);
			}
			
		} else {
			// AllPlay
			if (contentTemp == null) {
				// With nothing in the queue, the notification still shows the device name with a
				// placeholder line, the default artwork and state 3.
				String title = mCurrentPlayer.getDevice().getName();
				String artist = "No Song";
				String album = "";
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pms_m001_01_018_002_artwork_noartwork_h);
				
				mNotifier.notify(title, artist, album, bmp, 3);
				
			}else{
				String title = mCurrentPlayer.getDevice().getName();
				String line1 = contentTemp.getTitle();
				String line2 = contentTemp.getArtist();
				String line3 = "";
				// Example: artist "A" and album "B" give "A/B"; an empty artist gives just "B".
				if (TextUtils.isEmpty(line2)) {
					line3 = contentTemp.getAlbum();
				}else{
					line3 = line2 + "/" + contentTemp.getAlbum();
				}
				
				int state = 0;
				// Folder selections use state 3. Otherwise the code is 1 while playing and 2 for
				// any other state, including null.
				if(isFolderSelected) {
					state = 3;
				} else {
					if (playstate == PlayState.PLAYING) {
						state = 1;
					} else {
						state = 2;
					}
				}
				
				Bitmap bmp = null;
				// Same once-per-content artwork rule as the MCU branch, tracked by mLastContent.
				if (!contentTemp.equals(mLastContent)) {
					mLastContent = contentTemp;
					
					LoadBitmapProcess loadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.NOTIFICATION_IMAGE_CACHE);
					loadBitmapProcess.setLoadBitmapCallback(new LoadBitmapProcess.LoadBitmapCallback() {
						@Override
						public void onLoadedBitmap(View v, Bitmap bitmap) {
							mNotifier.notify(bitmap);
						}
					});
					// Default artwork until the real one is loaded
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pms_m001_01_018_002_artwork_noartwork_h);
					loadBitmapProcess.doLoadBitmap(getApplicationContext(), contentTemp, 256, 256);
				}
				mNotifier.notify(title, line1, line3, bmp, state);
			}
		}
	}
	
	private void onPlaybackError(PlaybackError error) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onPlaybackError(error);
		}
	}
	
	private void onGetPositionComplete(PlaybackError error, long position) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onGetPositionComplete(error, position);
		}
	}
	
	private void onVolumeChanged(PlaybackError error, boolean mute, int volume, int volumeMax, int volumeStep) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onVolumeChanged(error, mute, volume, volumeMax, volumeStep);
		}
	}
	
	/**
	 * Posts message 14 so the selection result reaches the listener on the main thread. arg1
	 * carries the PlaybackError ordinal, and arg2 is 1 when the flag is set. The handler routes
	 * arg2 1 to notifySelectDevice and 0 to onSelectDevice.
	 */
	private void onSelectPlayerPost(int result,boolean isUserSelectContentOrFolder,Device device) {
		if(mPlayerHandler != null){
			if(isUserSelectContentOrFolder) {
				Message msg = mPlayerHandler.obtainMessage(14, result, 1, device);
				mPlayerHandler.sendMessage(msg);
			} else {
				Message msg = mPlayerHandler.obtainMessage(14, result, 0, device);
				mPlayerHandler.sendMessage(msg);
			}
		}
	}
	
	private void onRestartPlayer(PlaybackError error, Device lastdevice){
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onRestartPlayer(error, lastdevice);
		}
	}
	
	/**
	 * The listener hears about the change first. autoBluetoothReconnection then treats a connect
	 * as a possible reconnection success or starts an attempt on disconnect.
	 */
	private void onChangedBluetoothState(boolean isConnected, Device device) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onChangedBluetoothState(isConnected, device);
		}
		autoBluetoothReconnection(isConnected, device);
	}
	
	/**
	 * Delays in milliseconds: 5 s before re-checking the leader's selector, 5 s display for the
	 * short heads-up messages, and 40 s for the whole reconnection attempt.
	 */
	private static final int AUTO_BLUETOOTH_RECONNECTION_SELECTOR_CHECK_WAIT_TIME = 1000 * 5;
	private static final int AUTO_BLUETOOTH_RECONNECTION_HEADUP_TIME = 1000 * 5;
	private static final int AUTO_BLUETOOTH_RECONNECTION_TIMEOUT = 1000 * 40;
	private Thread mAutoBluetoothReconnectionThread = null;
	private AllPlayDevice mABRAllPlayDevice = null;
	
	/**
	 * On a disconnect, finds the grouped AllPlay speaker whose Bluetooth link dropped. After 5 s
	 * it switches that group's slave speakers with a Bluetooth selector to Bluetooth, then waits
	 * up to 40 s. On a connect while such an attempt thread is registered, the attempt ends and is
	 * reported as a success.
	 */
	private void autoBluetoothReconnection(boolean isConnected, Device device) {
		if (isConnected) {
			// A connect counts as a reconnection success only while an attempt thread is still
			// registered; interrupting it also breaks into its 40 s wait.
			if (mAutoBluetoothReconnectionThread != null) {
				mAutoBluetoothReconnectionThread.interrupt();
				mAutoBluetoothReconnectionThread = null;
				if (device instanceof BluetoothDevice) {
					BluetoothDevice btDevice = (BluetoothDevice)device;
					// Stores the player the speaker reconnected through, so a later disconnect can
					// find the group again via getPlayerID.
					btDevice.setPlayerID(PlaybackManager.getInstance().getSelectDevice().getId());
					doHeadUpNotify(String.format(getString(R.string.bluetooth_connected), device.getName()), AUTO_BLUETOOTH_RECONNECTION_HEADUP_TIME);
					AnalyticsManager.getInstance(getApplicationContext()).allplay("AutoBluetoothReconnection(SUCCESS)", btDevice.getPlayerID());
				}
			}
			// Any connect clears the pending target, which makes the delayed 5 s check below
			// return without acting.
			mABRAllPlayDevice = null;
			MyLog.i(false, TAG, "Bluetooth Connected: " + (device != null ? device.getName() : null));
		} else {
			MyLog.i(false, TAG, "Bluetooth Disconnected(Bluetooth Name): " + (mLastConnectedBluetoothDevice != null ? mLastConnectedBluetoothDevice.getName() : null));
			
			// Each of the next three checks cancels the attempt: the setting is off, the disable
			// counter is above zero, or no disconnected speaker is known.
			if (!Preferences.getBooleanPreference(getApplicationContext(), "AutoBluetoothRecoonection", false)) {
				MyLog.i(false, TAG, "    Auto Bluetooth Reconnection Setting is OFF : CANCELLED");
				return;
			}
			if (mAutoBluetoothReconnectionDisableCounter != 0) {
				MyLog.i(false, TAG, "    Auto Bluetooth Reconnection : in Prohibited Period : CANCELLED");
				return;
			}
			if (mLastConnectedBluetoothDevice == null) {
				MyLog.i(false, TAG, "    Disconnected Bluetooth Speaker is unknown : CANCELLED");
				return;
			}
			// First tries the AllPlay player the speaker was last attached to.
			mABRAllPlayDevice = (AllPlayDevice) DeviceManager.getInstance().search(DeviceType.ALLPLAY, mLastConnectedBluetoothDevice.getPlayerID());
			// Otherwise scans every zone for a lead speaker whose model name, prefixed with "SC-",
			// equals the Bluetooth speaker name and whose MCU currently reports the Bluetooth
			// selector.
			if (mABRAllPlayDevice == null) { // Retransmit
				PlayerManager playerManager = PlayerManager.getInstance(getApplicationContext());
				if (playerManager == null) return;
				List<Zone> zoneList = playerManager.getAvailableZones();
				if (zoneList == null) return;
				int foundSpekaerCount = 0;
				for (Zone zone : zoneList) {
					if (getNumberOfBluetoothSpeaker(zone) != 0) {
						// ** Step 2. Get the current AllPlay Speaker, and the Leader in AllPlay Speaker.** //
						Player leader = zone.getLeadPlayer();
						if (leader == null) continue;
						
						// ** Step 3. Get's the Model Information from AllPlay Speaker.
						AllPlayMcuDeviceManager.Model leadPlayerModel = AllPlayMcuDeviceManager.getInstance().getModel(leader.getID());
						if (leadPlayerModel == null) continue;
		
						// ** Step 4. Find the appropriate Speaker **//
						String appropriateSpeakerName = "SC-"+leadPlayerModel.getModelName();
						if (mLastConnectedBluetoothDevice.getName().equals(appropriateSpeakerName)) {
							McuDevice mcuDevice = (McuDevice) DeviceManager.getInstance().search(DeviceType.MCU, leader.getID());
							if (mcuDevice != null && mcuDevice.getNotifiedMcuSelector() == McuSelector.BLUETOOTH) {
								++foundSpekaerCount;
								mABRAllPlayDevice = (AllPlayDevice) DeviceManager.getInstance().search(DeviceType.ALLPLAY, leader.getID());
								MyLog.i(false, TAG, "    found " + leader.getDisplayName() + " : " + foundSpekaerCount);
							}
						}
					}
				}
				// The match must be unique; with zero candidates, or two or more, nothing is done.
				if (foundSpekaerCount != 1|| mABRAllPlayDevice == null) {
					MyLog.i(false, TAG, "    There were " + zoneList.size() + " zones. appropriate speaker was not found: CANCELLED");
					return;
				}
			}
				
			MyLog.i(false, TAG, "Bluetooth Disconnected(AllPlay Name): "+mABRAllPlayDevice.getName());
			// getNumberOfBluetoothSpeaker returns 0 unless the leader and at least one slave offer
			// a Bluetooth selector, in which case there is no speaker to switch.
			if (getNumberOfBluetoothSpeaker(mABRAllPlayDevice.getZone()) == 0) {
				MyLog.i(false, TAG, "    Grouped, but no Bluetooth Speaker : CANCEL");
				return;
			} else {
				// ** Step 5. Wait for 5 seconds, then proceed to step 6.**//
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 5 s later on the main thread. A connect in the meantime has set
						// mABRAllPlayDevice to null, which cancels the attempt here.
						if (mABRAllPlayDevice == null) return;
						McuDevice abrMcuDevice = (McuDevice) DeviceManager.getInstance().search(DeviceType.MCU, mABRAllPlayDevice.getId());
						// The attempt starts only if the leader still reports the Bluetooth
						// selector after the wait. Any older attempt thread is interrupted first,
						// so only one runs.
						if (abrMcuDevice != null && abrMcuDevice.getNotifiedMcuSelector() == McuSelector.BLUETOOTH) {
							MyLog.i(false, TAG, "    Selector is BLUETOOTH ("+abrMcuDevice.getNotifiedMcuSelector()+")");
							if (mAutoBluetoothReconnectionThread != null) {
								mAutoBluetoothReconnectionThread.interrupt();
								mAutoBluetoothReconnectionThread = null;
							}
							// Runs on a worker thread because the selector switches and the 40 s
							// wait block.
							mAutoBluetoothReconnectionThread = new Thread(new Runnable(){
								@Override
								public void run() {
									if (mABRAllPlayDevice != null) {
										Zone zone = mABRAllPlayDevice.getZone();
										if (zone != null) {
											Device device = null;
											Device switchedDevice = null;
											boolean foundAABT = false;
											// Switch every slave speaker that has a Bluetooth selector to Bluetooth.
											for(Player slave : zone.getSlavePlayers()) {
												// Each slave with a Bluetooth entry in its selector
												// list is switched to Bluetooth, and switchedDevice
												// ends up as the last one switched. The leader
												// itself is not switched here.
												if (slave != null) {
													device = DeviceManager.getInstance().search(DeviceType.MCU, slave.getID());
													if (device != null) {
														McuDevice mcuDevice = null;
														mcuDevice = (McuDevice) device;
														List<McuSelector> mcuSelectorList = mcuDevice.getMcuSelectorList();
														for(McuSelector selector : mcuSelectorList) {
															if (selector.getValue() == McuSelector.BLUETOOTH.getValue()) {
																PlaybackManager.getInstance().selectMcuDevice(device, McuSelector.BLUETOOTH);
																foundAABT = true;
																switchedDevice = device;
																MyLog.i(false, TAG, "   " + device.getName() + "[selectMcuDevice]" + Thread.currentThread().toString());
																break;
															}
														}
													}
												}
											}
											// A true result from Util.sleep after the 40 s wait is
											// reported as a timeout. A successful reconnect
											// interrupts this thread instead.
											if (foundAABT) {
												doHeadUpNotify(getString(R.string.auto_bluetooth_reconnecting), AUTO_BLUETOOTH_RECONNECTION_TIMEOUT);
												AnalyticsManager.getInstance(getApplicationContext()).allplay("AutoBluetoothReconnection(START)", switchedDevice.getId());
												if (Util.sleep(AUTO_BLUETOOTH_RECONNECTION_TIMEOUT)) {
													doHeadUpNotify(getString(R.string.auto_bluetooth_reconnection_no_connection), AUTO_BLUETOOTH_RECONNECTION_HEADUP_TIME);
													AnalyticsManager.getInstance(getApplicationContext()).allplay("AutoBluetoothReconnection(TIMEOUT)", switchedDevice.getId());
												}
											} else {
												MyLog.i(false, TAG, "    No Valid Slave Speaker with Bluetooth Selector : CANCELLED");
											}
										}
									}
									// Cleared on exit while this is still the current attempt, so
									// that a later connect is not reported as a reconnection success.
									if (mAutoBluetoothReconnectionThread == Thread.currentThread()) {
										mAutoBluetoothReconnectionThread = null;
									}
								}
							});
							mAutoBluetoothReconnectionThread.start();
						} else {
							if(abrMcuDevice != null) {
								MyLog.i(false, TAG, "    Selector is not BLUETOOTH ("+abrMcuDevice.getNotifiedMcuSelector()+") : CANCEL");
							} else {
								MyLog.i(false, TAG, "    Selector is not BLUETOOTH (abrMcuDevice is null) : CANCEL");
							}
						}
					}
				},AUTO_BLUETOOTH_RECONNECTION_SELECTOR_CHECK_WAIT_TIME);
			}
		}
	}
	
	/**
	 * The listener is told first; the notification is then rebuilt with the last stored play
	 * state.
	 */
	private void onContentInfoChanged(PlaybackError error, int fromWhere) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onContentInfoChanged(error, fromWhere);
		}
		notifySongInformation(mPlayState, false);
	}
	
	/**
	 * Selection results also refresh the notification, because the current device may have
	 * changed.
	 */
	private void onSelectDevice(PlaybackError error, Device device) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onSelectDevice(error, device);
		}
		notifySongInformation(mPlayState, false);
	}
	
	/**
	 * Unlike onSelectDevice, this path leaves the notification untouched.
	 */
	private void notifySelectDevice(PlaybackError error, Device device) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.notifySelectDevice(error, device);
		}
	}
	
	/**
	 * Same listener-then-notification order as onSelectDevice, for MCU selector changes.
	 */
	private void onSelectMcuDevice(PlaybackError error, Device device) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onSelectMcuDevice(error, device);
		}
		notifySongInformation(mPlayState, false);
	}

	private void onChangingController(McuSelector mcuSelector) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onChangingController(mcuSelector);
		}
	}

	private void onChangedController(PlaybackError error) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onChangedController(error);
		}
	}

	private void onBgPlayStateChanged() {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onBgPlayStateChanged();
		}
	}
	
	private void onPlayModeChanged() {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onPlayModeChanged();
		}
	}

	private void onSpotifyJack(boolean bJack) {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onSpotifyJack(bJack);
		}
	}

	/**
	 * Forwards the EQ capability answer from message 9; arg2 decides the boolean.
	 */
	private void hasEQ(PlaybackError error, boolean has) {
		if (mPlaybackListener != null) {
			mPlaybackListener.hasEQ(error, has);
		}
	}
	
	/**
	 * The wait-dialog pair is driven by messages 10 and 11 from the players.
	 */
	private void onShowWaitDialog() {
		if (mPlaybackListener != null) {
			mPlaybackListener.onShowWaitDialog();
		}
	}
	
	private void onDismissWaitDialog() {
		if (mPlaybackListener != null) {
			mPlaybackListener.onDismissWaitDialog();
		}
	}
	
	private void onShowIxdavanIconDialog(){
		if (mPlaybackListener != null) {
			mPlaybackListener.onIxdavanIconDialog();
		}
	}
	
	private void onShowIxdavanAlbumListDialog(Object[] listdata){
		if (mPlaybackListener != null) {
			mPlaybackListener.onIxdavanAlbumListDialog(listdata);
		}
	}
	
	private void onDismissIxdavanAlbumListDialog(){
		if (mPlaybackListener != null) {
			mPlaybackListener.onDismissIxdavanAlbumListDialog();
		}
	}
	
	
	
	/**
	 * EQ callbacks mirror the main listener's and are skipped when no EQ screen has registered.
	 */
	private void onEqPlaybackError(PlaybackError error) {
		if ( mPlaybackEqListener != null ) {
			mPlaybackEqListener.onEqPlaybackError(error);
		}
	}
	
	private void onEqChangedVolume(PlaybackError error, boolean mute, int volume, int volumeMax, int volumeStep) {
		if ( mPlaybackEqListener != null ) {
			mPlaybackEqListener.onEqChangedVolume(error, mute, volume, volumeMax, volumeStep);
		}
	}
	
	private void onEqChangedEq(PlaybackError error, boolean onOff , int bass, int treble, int middle) {
		if ( mPlaybackEqListener != null ) {
			mPlaybackEqListener.onEqChangedEq(error, onOff, bass, treble, middle);
		}
	}
	
	/**
	 * Receives arg1 of message 25; a true value makes notifySongInformation clear and cancel the
	 * notification.
	 */
	private void onDeviceListChanged(boolean isNotEmpty){
		MyLog.i(true, TAG, "onDeviceListChanged start");
		notifySongInformation(mPlayState, isNotEmpty);
		MyLog.i(true, TAG, "onDeviceListChanged end");
	}
	
	/**
	 * Main-looper dispatcher for messages from the Playback implementations and from this service.
	 * msg.what selects the event, arg1 mostly carries a PlaybackError ordinal, arg2 a flag, and
	 * obj a payload. Cases check obj for null before casting, and unknown codes are ignored.
	 */
	private final Handler mPlayerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Track completion: advances the phone queue; internalSkipNext ignores AllPlay
			// players, which run their own list.
			if (msg.what == 0) {
				MyLog.e(true, TAG, "MSG_TYPE_COMPLETE");
				PlaybackService.this.internalSkipNext();
			}else if(msg.what == 1){
				// arg1 is the raw player status, mapped by changeMP_STATUStoPlayState; for
				// example, 5 becomes PAUSE.
				int playstate = (Integer)msg.arg1;
				PlayState newPlayState = changeMP_STATUStoPlayState(playstate);
				MyLog.e(true, TAG, "++++ PlayState : " + newPlayState);
				PlaybackService.this.onPlayStateChanged(newPlayState);
				PlaybackService.this.mPlayState = newPlayState;
			}else if (msg.what == 3){
				if (msg.obj != null) {
					long pos = (long)(Long)msg.obj;
					PlaybackService.this.onGetPositionComplete(PlaybackError.toEnum(msg.arg1), pos);
				}
			}else if (msg.what == 4){
				if (msg.obj != null) {
					SoundParameters sp = (SoundParameters)msg.obj;
					PlaybackService.this.onVolumeChanged(PlaybackError.toEnum(msg.arg1), sp.getMute(), sp.getVolume(), sp.getVolumeMax(), sp.getVolumeStep());
					PlaybackService.this.onEqChangedVolume(PlaybackError.toEnum(msg.arg1), sp.getMute(), sp.getVolume(), sp.getVolumeMax(), sp.getVolumeStep());
				}
			}else if (msg.what == 2){
				PlaybackService.this.onPlaybackError(PlaybackError.toEnum(msg.arg1));
				PlaybackService.this.onEqPlaybackError(PlaybackError.toEnum(msg.arg1));

				// After any error message, the notification is removed and the artwork cache
				// cleared. An MCU power-off also releases the MCU player and falls back to the
				// AllPlay player with the same id.
				if(msg.arg1 == PlaybackError.OK_NOTIFY_MCU_POWER_OFF.ordinal()) {
					// MCU was powered off
					releaseMcuPlayer();
				}
				mLastContent = null;
				mNotifier.cancel();
			}else if (msg.what == 9){
				if (msg.arg2 == 0) // arg2: EQ off/on (0,1)
					PlaybackService.this.hasEQ(PlaybackError.toEnum(msg.arg1), false);
				else
					PlaybackService.this.hasEQ(PlaybackError.toEnum(msg.arg1), true);	
			}else if (msg.what == 5){
				// arg1 0 reports NG and any other value OK, for whichever device is current when
				// the message is handled.
				if (msg.arg1 == 0) {
					PlaybackService.this.onSelectDevice(PlaybackError.NG, mCurrentDevice);
				}else{
					PlaybackService.this.onSelectDevice(PlaybackError.OK, mCurrentDevice);
				}
			}else if (msg.what == 7){
				PlaybackService.this.onContentInfoChanged(PlaybackError.toEnum(msg.arg1), msg.arg2);
				// arg2 99 updates the listener and notification but does not tell the queue that
				// content info changed.
				if (msg.arg2 != 99) {
					QueueManager.getInstance().notifyContentInfoUpdated(true);	
				}
			}else if (msg.what == 8){
				if (msg.obj != null) {
					// The payload order is bass, treble, middle, matching onEqChangedEq; arg2 1
					// means EQ on.
					int[] ret_val = (int[])msg.obj;
					boolean bEqOnOff = false;
					if (msg.arg2 == 1)
						bEqOnOff = true;
					PlaybackService.this.onEqChangedEq(PlaybackError.toEnum(msg.arg1), bEqOnOff,ret_val[0],ret_val[1],ret_val[2]);
				}
			}else if (msg.what == 10){
				PlaybackService.this.onShowWaitDialog();
			}else if (msg.what == 11){
				PlaybackService.this.onDismissWaitDialog();
			}else if(msg.what == 12){
				PlaybackService.this.setNextDataSource();
			}else if(msg.what == 13){
				if (msg.obj != null) {
					Device lastdevice = (Device)msg.obj;
					if (msg.arg1 == 0) {
						PlaybackService.this.onRestartPlayer(PlaybackError.NG, lastdevice);
					}else{
						PlaybackService.this.onRestartPlayer(PlaybackError.OK, lastdevice);
					}
				}
			}else if(msg.what == 14){
				// Result posted by onSelectPlayerPost: arg2 1 goes to notifySelectDevice and 0 to
				// onSelectDevice.
				if (msg.obj != null) {
					Device device = (Device)msg.obj;
					if (msg.arg2 == 0) {
						PlaybackService.this.onSelectDevice(PlaybackError.toEnum(msg.arg1), device);
					}else{
						PlaybackService.this.notifySelectDevice(PlaybackError.toEnum(msg.arg1), device);
					}
				}
			}else if (msg.what == 15){
				// Syncs the queue's current index with the index the player reports.
				QueueManager.getInstance().setCurrentIndex(msg.arg1);
			}else if(msg.what == 16){
				if (msg.obj != null) {
					Device device = (Device)msg.obj;
					PlaybackService.this.onSelectMcuDevice(PlaybackError.toEnum(msg.arg1), device);
				}
			}else if(msg.what == 17){
				PlaybackService.this.onChangingController(McuSelector.getMcuSelector(msg.arg1));
			}else if(msg.what == 18){
				PlaybackService.this.onChangedController(PlaybackError.toEnum(msg.arg1));
			}else if(msg.what == 19){
				PlaybackService.this.onBgPlayStateChanged();
			}else if(msg.what == 20){
				PlaybackService.this.onPlayModeChanged();
			}else if(msg.what == 21){
				if (msg.arg1 == 0) {
					PlaybackService.this.onSpotifyJack(false);
				}else{
					PlaybackService.this.onSpotifyJack(true);
				}
			}else if(msg.what == 22){
				PlaybackService.this.onShowIxdavanIconDialog();
			}else if(msg.what == 23){			
				if(msg.obj != null){
					Object[] listdata = (Object[])msg.obj;
					PlaybackService.this.onShowIxdavanAlbumListDialog(listdata);
				}
			}else if(msg.what == 24){
				PlaybackService.this.onDismissIxdavanAlbumListDialog();	
			}else if(msg.what == 25){
				if (msg.arg1 == 0) {
					PlaybackService.this.onDeviceListChanged(false);
				}else{
					PlaybackService.this.onDeviceListChanged(true);
				}
				// Group membership may have changed, so the volume table is rebuilt from the
				// zone's current volumes.
				PlaybackService.this.updateGroupVolumeGradientTable();
			}else if(msg.what == 27){
				PlaybackService.this.onShowSkipNotAvailable();
			}else if(msg.what == 28){
				PlaybackService.this.onAllowForwardSkipAnimation();
			}
			
		}
	};

	/**
	 * Maps player status codes: 4 is PLAYING, 5 PAUSE, 6 STOP and 8 PLAY_BUT_CANNOT_RE_TRANSMIT.
	 * Every other code, such as 7, becomes INIT.
	 */
	private PlayState changeMP_STATUStoPlayState(int msgmpstatus) {
		if (msgmpstatus == 4){
			return PlayState.PLAYING;
		}else if(msgmpstatus == 5){
			return PlayState.PAUSE;
		}else if(msgmpstatus == 6){
			return PlayState.STOP;
		} else if(msgmpstatus == 8){
			return PlayState.PLAY_BUT_CANNOT_RE_TRANSMIT;
		}else{
			return PlayState.INIT;			
		}
	}

	/**
	 * Device behind mCurrentPlayer; it can differ from the requested device after
	 * getStateMatchedDevice swaps SELF and Bluetooth.
	 */
	private Device mCurrentDevice;
	/**
	 * Source and target recorded by changeQueue and consumed by autoSelectDeviceToPlay, together
	 * with mIsPlaying and mPositionAndStop.
	 */
	private Device mFromDevice;
	private Device mToDevice;
	private boolean mIsPlaying = false;
	/**
	 * Position taken from the source player by getPositionAndStop, and restored on the target only
	 * when the source was playing.
	 */
	private long mPositionAndStop;

	private final Timer mAllPlayTimer = new Timer("AllPlay");
	
	/**
	 * Local binder for clients in the same process; getService hands out the service object
	 * itself.
	 */
	public class PlaybackServiceLocalBinder extends Binder {
		public PlaybackService getService() {
			return PlaybackService.this;
		}
	}
	
	private final IBinder mBinder = new PlaybackServiceLocalBinder();
	
	/**
	 * Factory keyed by device type. SELF and BLUETOOTH both get a SelfPlayer, and any type not
	 * listed returns null, in which case callers skip player setup.
	 */
	private Playback createPlayer(Context context, DeviceType deviceType) {
		Playback playback = null;
		if (deviceType == DeviceType.DMR) {
			playback = new DmrPlayer(context, mPlayerHandler);
		} else if (deviceType == DeviceType.SELF) {
			playback = new SelfPlayer(context, mPlayerHandler);
		} else if (deviceType == DeviceType.BLUETOOTH) {
			playback = new SelfPlayer(context, mPlayerHandler);
		} else if (deviceType == DeviceType.ALLPLAY) {
			playback = new AllPlayPlayer(context, mPlayerHandler);
		} else if (deviceType == DeviceType.MCU) {
			playback = new McuPlayer(context, mPlayerHandler);
		}
		return playback;
	}
	
	/**
	 * Creates and initializes a player for the device, makes it current, stores it under
	 * getLocalDeviceId and posts the selection result. For user selections, it also connects the
	 * chosen Bluetooth speaker, or disconnects every A2DP link when another type is chosen.
	 * Automatic selections instead remap SELF and Bluetooth to the actual link state.
	 */
	private void setDevice(Device device, boolean fromUserSelect, boolean isCreatePlayer_forcePause) {
		if (device != null) {
			if (!fromUserSelect) {
				// Automatic selections follow the A2DP state: SELF becomes the connected Bluetooth
				// speaker, and a disconnected Bluetooth device becomes the phone.
				mCurrentDevice = getStateMatchedDevice(device);
			} else {
				mCurrentDevice = device;
			}

			MyLog.e(true, TAG, "[" + mCurrentPlayer + "]");
			mCurrentPlayer = createPlayer(getApplicationContext(), mCurrentDevice.getDeviceType());
			if (mCurrentPlayer != null) {
				Playback.SD_STATE ret = mCurrentPlayer.initialize(mCurrentDevice);
				// Only SUCCESS and FAILURE post a result here; any other SD_STATE posts nothing
				// from this point.
				if (ret == Playback.SD_STATE.SUCCESS) {
					onSelectPlayerPost(PlaybackError.OK.ordinal(), isCreatePlayer_forcePause, mCurrentDevice);
				} else if (ret == Playback.SD_STATE.FAILURE) {
					onSelectPlayerPost(PlaybackError.NG.ordinal(), isCreatePlayer_forcePause, mCurrentDevice);
					if (mCurrentDevice.isDmr()) {
						PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
					}
				}
				mCurrentPlayer.setSelectCurrentPlayer(true);
				// A fresh player has no known state yet.
				mPlayState = null;
				
				String localDeviceId = getLocalDeviceId(mCurrentDevice);
				if (mPlaybackMap != null) {
					mPlaybackMap.put(localDeviceId, mCurrentPlayer);
				}
			}
			
			if (fromUserSelect) {
				// An already connected speaker is reported at once. Otherwise a connect starts,
				// and its outcome arrives later as message 6 on mBluetoothControllerHandler.
				if(mBluetoothController != null) {
					if(mCurrentDevice.getDeviceType() == DeviceType.BLUETOOTH) {
						String macString = ((BluetoothDevice)mCurrentDevice).getMac();
						if(mBluetoothController.isConnectedA2dp(macString)) {
							onSelectPlayerPost(PlaybackError.OK.ordinal(), isCreatePlayer_forcePause, mCurrentDevice);
						} else {
							mBluetoothController.connect(macString);
						}
					} else {
						// Choosing any non-Bluetooth target drops every A2DP link.
						mBluetoothController.disconnectAll();
					}
				}
			} else {
				// getStateMatchedDevice returns a Bluetooth device only when it is connected, so
				// an automatic selection reports success immediately.
				if(mCurrentDevice.getDeviceType() == DeviceType.BLUETOOTH) {
					onSelectPlayerPost(PlaybackError.OK.ordinal(), isCreatePlayer_forcePause, mCurrentDevice);
				}
			}
		}
		
		/* Group Volume */
		if ((mCurrentDevice.isAllPlay()) || (mCurrentDevice.isMcu())) {
			// Grouped speakers need a volume table for the new zone.
			updateGroupVolumeGradientTable();
		}
	}
	
	/**
	 * Makes the device's player current, reusing a cached entry from mPlaybackMap when possible.
	 * Cached AllPlay and MCU entries are switched to and told to complete the selection. The
	 * shared local slot is reused only when it holds the same device id; otherwise the old local
	 * player is stopped and released, and setDevice builds a new one. Without any cached entry,
	 * setDevice creates the player.
	 */
	private void procSelectPlayer(Device device, boolean fromUserSelect, boolean isCreatePlayer_forcePause) {
		if (device == null || mPlaybackMap == null) return;
		
		MyLog.i(true, TAG, "device:" + device.getName());
		MyLog.i(true, TAG, "device:" + device.getDeviceType());
		Playback ep = getPlayback(device);
		if (ep != null) {
			if (ep.isAllPlay() || ep.isMcu()) {
				if (mCurrentPlayer != null) {
					if (mCurrentPlayer.isAllPlay() || mCurrentPlayer.isMcu()) {
						// Reselecting the same speaker skips the switch but still completes the
						// selection.
						if (mCurrentPlayer.equals(ep)) {
							MyLog.i(true, TAG, "***** Same thing ****");
							mCurrentPlayer.completionSelectPlayer(true, isCreatePlayer_forcePause);
						} else {
							mCurrentPlayer.setSelectCurrentPlayer(false);
							mCurrentDevice = ep.getDevice();
							mCurrentPlayer = ep;
							mCurrentPlayer.setSelectCurrentPlayer(true);
							mCurrentPlayer.completionSelectPlayer(true, isCreatePlayer_forcePause);
						}
					} else {
						mCurrentPlayer.setSelectCurrentPlayer(false);
						mCurrentDevice = ep.getDevice();
						mCurrentPlayer = ep;
						mCurrentPlayer.setSelectCurrentPlayer(true);
						mCurrentPlayer.completionSelectPlayer(true, isCreatePlayer_forcePause);
					}
				} else {
					mCurrentDevice = ep.getDevice();
					mCurrentPlayer = ep;
					mCurrentPlayer.setSelectCurrentPlayer(true);
					mCurrentPlayer.completionSelectPlayer(true, isCreatePlayer_forcePause);
				}
			} else {
				String did = device.getId();
				// The shared local slot may belong to another device; for example, the slot holds
				// the phone player while Bluetooth speaker X is requested.
				if (ep.mDevice != null) {
					if (did.equals(ep.mDevice.getId())) {
						/* update mCurrentPlayer ==> ep */
						if (mCurrentPlayer != null && mCurrentPlayer.mDevice != null) {
							String currentDid = mCurrentPlayer.mDevice.getId();
							// A local player keeps playing unless a different local device is
							// chosen; grouped speakers keep running in the background when
							// deselected.
							if (mCurrentPlayer.isDmr() || mCurrentPlayer.isSelf()) {
								if (!did.equals(currentDid)) {
									mCurrentPlayer.stop();
								}
							}
							mCurrentPlayer.setSelectCurrentPlayer(false);
						}
						mCurrentDevice = ep.getDevice();
						mCurrentPlayer = ep;
						mCurrentPlayer.setSelectCurrentPlayer(true);
						mCurrentPlayer.completionSelectPlayer(true, isCreatePlayer_forcePause);
					} else {
						if (mCurrentPlayer != null) {
							if (mCurrentPlayer.isDmr() || mCurrentPlayer.isSelf()) {
								mCurrentPlayer.stop();
							}
							mCurrentPlayer.setSelectCurrentPlayer(false);	
						}
						
						ep.setSelectCurrentPlayer(false);
						// A DMR renderer gets 250 ms after stop before it is released.
						if (ep.isPlaying() || ep.isPaused()){
							ep.stop();
							if (ep.isDmr()){
								Util.sleep(250L);
							}
						}
						ep.release();
						setDevice(device, fromUserSelect, isCreatePlayer_forcePause);
					}
				}
			}
		}else{
			if (mCurrentPlayer != null) mCurrentPlayer.setSelectCurrentPlayer(false);
			setDevice(device, fromUserSelect, isCreatePlayer_forcePause);
		}
	}
	
	/**
	 * Stops before reset only when needed: local players when playing or paused, grouped ones only
	 * when playing. It runs on the calling thread; reset(Playback) wraps it in a worker thread.
	 */
	private void resetSync(Playback playback) {
		if (playback != null) {
			if (playback.isSelf() || playback.isDmr()) {
				if (playback.isPlaying() || playback.isPaused()) {
					playback.stop();
				}
			} else if (playback.isMcu() || playback.isAllPlay()) {
				if (playback.isPlaying()) {
					playback.stop();
				}
			}
			playback.reset();
		}
	}
	
	/**
	 * Moves playback from mFromDevice to mToDevice using the state changeQueue recorded, so
	 * changeQueue must run first. On a worker thread it stops and resets a DMR source, drops any
	 * cached MCU player for the target, selects the target, loads the current queue into it, and
	 * seeks to the saved position if the source was playing.
	 */
	public void autoSelectDeviceToPlay(final boolean fromUserSelect) {
		MyLog.i(true, TAG, "autoSelectDeviceToPlay start");
		if (mFromDevice != null) {
			MyLog.i(true, TAG, "mFromDevice : " + mFromDevice.getName());
		} else {
			MyLog.i(true, TAG, "mFromDevice : null");
		}
		if (mToDevice != null) {
			MyLog.i(true, TAG, "mToDevice : " + mToDevice.getName());
		} else {
			MyLog.i(true, TAG, "mToDevice : null");
		}
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Playback ep = getPlayback(mFromDevice);
				if(ep != null) {
					if (ep.isDmr()){
						if (ep.isPlaying() || ep.isPaused()){
							ep.stop();
						}
						ep.reset();
					}
				}
				
				Playback ep2 = getPlayback(mToDevice);
				// An MCU target is released and removed from the map so procSelectPlayer builds a
				// new one; ep2 is then null, so no stop follows.
				if (ep2 != null) {
					if (ep2 instanceof McuPlayer) {
						ep2.setSelectCurrentPlayer(false);
						ep2.release();
						ep2 = null;
						
						String did = mToDevice.getId();
						mPlaybackMap.remove(did);
					}
				}
				
				PlaybackService.this.procSelectPlayer(mToDevice, fromUserSelect, false);
				// A cached non-MCU target is stopped after selection and before setDataSourceSync
				// loads the queue into it.
				if (ep2 != null) {
					ep2.stop();
				}
				PlaybackService.this.setDataSourceSync();
				
				MyLog.i(true, TAG, "mCurrentPlayer : " + mCurrentPlayer);
				MyLog.i(true, TAG, "mIsPlaying : " + mIsPlaying);
				MyLog.i(true, TAG, "mPositionAndStop : " + mPositionAndStop);
				if (mCurrentPlayer != null && mIsPlaying) {
					// AllPlay players apply the position through afterSeek after the list is
					// loaded; other players seek directly.
					if (mCurrentPlayer.isAllPlay()) {
						((AllPlayPlayer)mCurrentPlayer).afterSeek(mPositionAndStop);
					}else{
						mCurrentPlayer.seek(mPositionAndStop);
					}
				}				
			}
			// Same lookup as the service's getPlayback(Device), returning null for a null device
			// or a missing key.
			private Playback getPlayback(Device device) {
				if (device == null) return null;
				
				String did = getLocalDeviceId(device);
				if (mPlaybackMap != null && mPlaybackMap.containsKey(did)) {
					Playback ep = mPlaybackMap.get(did);
					if (ep != null) return ep;
					else return null;
				}else{
					return null;
				}
			}
		});
		thread.start();
	}
	
	/**
	 * DMS and TuneIn devices return at once without a player. Selection runs on a new thread, so
	 * its outcome reaches the listener later through message 14.
	 */
	public void selectPlayer(final Device device, final boolean fromUserSelect) {
		if (device == null) return;
		
		if (device.isDms()) {
			return;
		}
		
		if (device.isTuneIn()) {
			return;
		}
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PlaybackService.this.procSelectPlayer(device, fromUserSelect, false);
			}
		});
		thread.start();
	}
	
	/**
	 * Creates and registers an MCU player without touching the previous one; selectMcuPlayer
	 * releases that first. The initialization result is not checked here.
	 */
	private void setMcuDevice(Device device) {
		if (device == null || mPlaybackMap == null) return;

		mCurrentDevice = device;
		mCurrentPlayer = createPlayer(getApplicationContext(), mCurrentDevice.getDeviceType());
		if (mCurrentPlayer != null) {
			mCurrentPlayer.initialize(mCurrentDevice);
			mCurrentPlayer.setSelectCurrentPlayer(true);
			
			String did = mCurrentDevice.getId();
			mPlaybackMap.put(did, mCurrentPlayer);
		}
	}
	
	/**
	 * Used when an MCU reports power-off. The MCU player is released and removed, then the AllPlay
	 * player with the same id is selected on a new thread as a user selection with forcePause set.
	 * Nothing happens when the current player is not MCU.
	 */
	public void releaseMcuPlayer() {
		MyLog.i(true, TAG,"releaseMcuPlayer start");
		if (mCurrentPlayer != null && mCurrentPlayer.isMcu()) {
			
			MyLog.i(true, TAG,"Step .");
			mCurrentPlayer.setSelectCurrentPlayer(false);
			mCurrentPlayer.release();
			mCurrentPlayer = null;

			if (mCurrentDevice == null || mPlaybackMap == null) return;
			
			String did = mCurrentDevice.getId();
			mPlaybackMap.remove(did);

			MyLog.i(true, TAG,"Step ..");
				
			MyLog.i(true, TAG,"mCurrentDevice : " + mCurrentDevice.getDeviceType());
			MyLog.i(true, TAG,"mCurrentDevice : " + mCurrentDevice.getId());
			
			// 1. Find AllPlay Target Device
			Device device = null;
			device = DeviceManager.getInstance().search(DeviceType.ALLPLAY, did);
			if(device == null) return;
			
			MyLog.i(true, TAG,"Step ...");
			
			MyLog.i(true, TAG,"device : " + device.getDeviceType());
			MyLog.i(true, TAG,"device : " + device.getId());

			// 2. Select AllPlay Zone Leader
			final Device temp = device;
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					PlaybackService.this.procSelectPlayer(temp, true, true);
				}
			});
			thread.start();
		}
		MyLog.i(true, TAG,"releaseMcuPlayer end");
	}
	
	/**
	 * Switches an MCU speaker to a source selector. Any cached player for the target is released,
	 * a retransmit zone from the current grouped speaker to the target is created, and the current
	 * player is released and removed. The selector is then stored on the McuDevice, and
	 * setMcuDevice builds the new player. Without a current player, the work stops after the first
	 * release.
	 */
	public void selectMcuPlayer(final Device device, final McuSelector mcuSelector) {
		if (device == null) return;
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Playback ep = getPlayback(device);
				if(ep != null) {
					ep.setSelectCurrentPlayer(false);
					ep.release();
				}
				
				// 1.Retransmit(normal)
				if (mCurrentPlayer == null || mPlaybackMap == null) return;
				
				Device fromDevice = mCurrentPlayer.getDevice();
				if (fromDevice == null) return;

				if (mCurrentPlayer.isAllPlay() || mCurrentPlayer.isMcu()) {
					String from_did = fromDevice.getId();
					String to_did = device.getId();
					AllPlayMcuDeviceManager.getInstance().createRetransmitZone(to_did, from_did);
				}
				
				mCurrentPlayer.setSelectCurrentPlayer(false);
				mCurrentPlayer.release();
				mCurrentPlayer = null;
				
				String from_did = fromDevice.getId();
				mPlaybackMap.remove(from_did);
								
				((McuDevice)device).setSetMcuSelector(mcuSelector);
				
				// 2. Selector Invoke(normal)
				PlaybackService.this.setMcuDevice(device);
			}
		});
		thread.start();
	}

	/**
	 * Applies only to an MCU player; other types are ignored.
	 */
	public void setRetransmitMode(Device device) {
		Playback ep = getPlayback(device);
		if (ep != null) {
			if (ep instanceof McuPlayer) {
				((McuPlayer)ep).setRetransmitMode();
			}
		}
	}
	
	/**
	 * The no-argument forms of these queries use mCurrentPlayer, and the Device forms look up the
	 * cached player, so an unknown device returns false.
	 */
	public boolean isSpotifyJack() {
		return isSpotifyJack(mCurrentPlayer);
	}
	
	public boolean isSpotifyJack(Device device) {
		return isSpotifyJack(getPlayback(device));
	}
	
	private boolean isSpotifyJack(Playback player) {
		return player != null && player.isSpotifyJack();
	}
	
	/**
	 * False when no player is current.
	 */
	public boolean isJacked() {
		return mCurrentPlayer != null && mCurrentPlayer.isJacked();
	}
	
	/**
	 * Reports a device's player state without selecting it. A missing AllPlay player is created,
	 * initialized and cached; missing players of other types report NOT_EXIST. An MCU without play
	 * controls always reports PLAY, and a local device reports NOT_EXIST when the shared slot
	 * holds another device.
	 */
	public PlayerState getPlayerState(Device device) {
		/*state type*/
		Playback player = getPlayback(device);
		if (player == null) {
			if (!device.isAllPlay()) {
				return new PlayerState(PlayerState.PLAYER_STATE.NOT_EXIST);
			}
			
			player = createPlayer(getApplicationContext(), device.getDeviceType());
			if (player == null) return new PlayerState(PlayerState.PLAYER_STATE.NOT_EXIST);
			
			player.initialize(device);
			String localDeviceId = getLocalDeviceId(device);
			if (mPlaybackMap != null) {
				mPlaybackMap.put(localDeviceId, player);
			}
		}
		
		if (player.isAllPlay()) {
			PlayerState ps = new PlayerState();
			ps.setIsMcu(false);
			if (player.isSpotifyJack()) {
				ps.setIsSpotify(true);
			}
			if (player.isPlaying()) {
				ps.setState(PlayerState.PLAYER_STATE.PLAY);
			} else if (player.isPaused()) {
				ps.setState(PlayerState.PLAYER_STATE.PAUSE);
			} else {
				ps.setState(PlayerState.PLAYER_STATE.STOP);
			}
			return ps;
		} else if (player.isMcu()) {
			PlayerState ps = new PlayerState();
			McuPlayer mcuPlayer = (McuPlayer)player;
			boolean canPlaybackControls = mcuPlayer.hasPlayControl();
			ps.setIsMcu(true);
			if (player.isSpotifyJack()) {
				ps.setIsSpotify(true);
			}
			if (canPlaybackControls) {
				if (player.isPlaying()) {
					ps.setState(PlayerState.PLAYER_STATE.PLAY);
				} else if (player.isPaused()) {
					ps.setState(PlayerState.PLAYER_STATE.PAUSE);
				} else {
					ps.setState(PlayerState.PLAYER_STATE.STOP);
				}
			} else {
				ps.setState(PlayerState.PLAYER_STATE.PLAY);
			}
			ps.setMcuSelector(mcuPlayer.getMcuSelector());
			ps.setCanPlaybackControls(canPlaybackControls);
			return ps;
		}
		
		String did = device.getId();
		if (player.mDevice != null && did.equals(player.mDevice.getId())) {
			PlayerState ps = new PlayerState();
			ps.setIsMcu(false);
			if (player.isPlaying()) {
				ps.setState(PlayerState.PLAYER_STATE.PLAY);
			} else if (player.isPaused()) {
				ps.setState(PlayerState.PLAYER_STATE.PAUSE);
			} else {
				ps.setState(PlayerState.PLAYER_STATE.STOP);
			}
			return ps;
		}else {
			return new PlayerState(PlayerState.PLAYER_STATE.NOT_EXIST);
		}
	}
	
	/**
	 * Creates a player that is not current and starts background playback on it. playbackControls
	 * calls this only for AllPlay and DMR devices, so the key chosen below matches
	 * getLocalDeviceId.
	 */
	private void setBgDeviceToPlay(Device device) {
		MyLog.i(true, TAG, "setBgDeviceToPlay start");
		if (device != null && mPlaybackMap != null) {
			Playback player = createPlayer(getApplicationContext(), device.getDeviceType());
			if (player != null) {
				player.initialize(device);
				player.setSelectCurrentPlayer(false);
				
				device.getDeviceType();
				device.getId();
			}
			
			if (player != null) {
				String did = "";
				if (player.isAllPlay()) {
					did = device.getId();
				}else{
					did = "OtherAllplay";
				}
				mPlaybackMap.put(did, player);
				player.playBgDataSource();
			}
		}
		MyLog.i(true, TAG, "setBgDeviceToPlay end");
	}
	
	// play/pause
	public void playbackControls(final Device device) {
		// Toggles any device's player on a new thread: playing pauses and paused resumes. A
		// stopped AllPlay or local player starts background playback, while a stopped MCU gets
		// play. A device without a player gets one through setBgDeviceToPlay, but only if it is
		// AllPlay or DMR.
		MyLog.i(true, TAG, "playbackControls start");
		if (device == null) {
			MyLog.i(true, TAG, "playbackControls end[device == null]");
			return;
		}
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Playback playback = PlaybackService.this.getPlayback(device);
				if (playback != null) {
					if (playback.isAllPlay()) {
						if (playback.isPlaying()) {
							playback.pause();
						}else if (playback.isPaused()) {
							playback.play();
						}else{
							playback.playBgDataSource();
						}
					}else{
						if (playback.isPlaying()) {
							playback.pause();
						}else if (playback.isPaused()) {
							playback.play();
						}else if (playback.isMcu()) {
							playback.play();
						}else {
							playback.playBgDataSource();
						}
					}
				}else {
					if (device.isAllPlay() || device.isDmr()) {
						setBgDeviceToPlay(device);
					}
				}
			}
        });
        thread.start();
        MyLog.i(true, TAG, "playbackControls end");
	}

	/*QUEUE*/
	public void changeQueue(final Device fromDevice, final Device toDevice){
		// Records source and target, whether the source was playing, and its position, then
		// switches the queue maps on the main thread. Without a source player, the state is
		// recorded as stopped at position 0. autoSelectDeviceToPlay reads these fields afterwards.
		MyLog.i(true, TAG, "changeQueue start");
		if (fromDevice == null || toDevice == null) return;
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Playback playback = getPlayback(fromDevice);
				if (playback != null) {
					mFromDevice = fromDevice;
					mToDevice = toDevice;
					if (playback != null) {
						mIsPlaying = playback.isPlaying();
						mPositionAndStop = playback.getPositionAndStop();
					}
					mPlayerHandler.post(new Runnable() {
						@Override
						public void run() {
							QueueManager.getInstance().changeQueueMap(fromDevice, toDevice);
						}
					});
				}else{
					mPositionAndStop = 0;
					mFromDevice = fromDevice;
					mToDevice = toDevice;
					mIsPlaying = false;
					mPlayerHandler.post(new Runnable() {
						@Override
						public void run() {
							QueueManager.getInstance().changeQueueMap(fromDevice, toDevice);
						}
					});
				}
			}
		});
		thread.start();
        MyLog.i(true, TAG, "changeQueue end");
	}
	
	/**
	 * Bluetooth Related Functions
	 */
	
	private Device getStateMatchedDevice(Device a_device) {
		// Needs mBluetoothController from onCreate. Example: SELF while speaker X is connected
		// returns X's Bluetooth device, and a Bluetooth speaker Y that is not connected returns
		// the first SELF device. Anything else is returned unchanged.
		if(a_device.getDeviceType() == DeviceType.SELF && mBluetoothController.isConnectedA2dp()) {
			String macString = mBluetoothController.getConnectedDeviceMacA2dp();
			return DeviceManager.getInstance().search(DeviceType.BLUETOOTH, macString);
		} else if(a_device.getDeviceType() == DeviceType.BLUETOOTH) {
			String macString = ((BluetoothDevice)a_device).getMac();
			if(!mBluetoothController.isConnectedA2dp(macString)) {
				return (Device) DeviceManager.getInstance().getDeviceList(DeviceType.SELF).get(0);
			} else {
				return a_device;
			}
		}
		return a_device;
	}
	
	/**
	 * @return the connected A2DP device, or null.
	 */
	public android.bluetooth.BluetoothDevice getConnectedDeviceA2dp() {
		if( mBluetoothController != null ) {
			return mBluetoothController.getConnectedDeviceA2dp();
		} else {
			return null;
		}
	}
	
	/**
	 * False before onCreate or after onDestroy, when no controller exists.
	 */
	public boolean isConnectedA2dp() {
		if( mBluetoothController != null ) {
			return mBluetoothController.isConnectedA2dp();
		} else {
			return false;
		}
	}
	
	public void disconnectAll(){
		if(mBluetoothController != null){
			mBluetoothController.disconnectAll();
		}
	}
	
	/**
	 * Main-looper receiver for BluetoothController messages. Message 5 reports a connect result
	 * for mCurrentDevice; message 6 reports an A2DP state change, with arg1 the BluetoothProfile
	 * state and obj the speaker MAC. SELF and Bluetooth share the OTHER_ALLPLAY_DID slot, so a
	 * change re-points that single player at the phone or the speaker.
	 */
	private final Handler mBluetoothControllerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				if (msg.arg1 == 0) {
					PlaybackService.this.onSelectDevice(PlaybackError.NG, mCurrentDevice);
				} else {
					PlaybackService.this.onSelectDevice(PlaybackError.OK, mCurrentDevice);
				}
			} else if (msg.what == 6) {
				
				// The sleep-timer speaker is checked on every state change, before the early
				// returns below.
				checkConnectedDeviceA2dp();
				
				if (mCurrentDevice == null || mPlaybackMap == null) return;
				if (msg.arg1 == BluetoothProfile.STATE_DISCONNECTED) { // Last connected bluetooth speaker disconnected
					// When the speaker was current, the phone becomes current and the local player
					// is re-pointed to it. Otherwise the local player is re-pointed unless it is a
					// DMR renderer.
					if (mCurrentDevice.isBluetooth()) {
						mCurrentDevice = (Device)DeviceManager.getInstance().getDeviceList(DeviceType.SELF).get(0);
						Playback ep = PlaybackService.this.getPlayback(mCurrentDevice);
						if (ep != null) ep.setDevice(mCurrentDevice);
					} else {
						Device device = (Device)DeviceManager.getInstance().getDeviceList(DeviceType.SELF).get(0);
						Playback ep = PlaybackService.this.getPlayback(device);
						if (ep != null) {
							if (!ep.getDevice().isDmr()) {
								ep.setDevice(device);
							}
						}
					}
					
					// Remembers the speaker that dropped; autoBluetoothReconnection needs its name
					// and player id.
					if (msg.obj != null) {
						String previousDeviceMac = (String) msg.obj;
						mLastConnectedBluetoothDevice = (BluetoothDevice) DeviceManager.getInstance().search(DeviceType.BLUETOOTH, previousDeviceMac);
					} else {
						mLastConnectedBluetoothDevice = null;
					}					
					PlaybackService.this.onChangedBluetoothState(false, mCurrentDevice);
				} else { // Bluetooth device connected
					// With the phone current, a new speaker connection is also reported as a
					// successful selection.
					if (!mCurrentDevice.isSelf()) {
						Device device = null;
						if (msg.obj != null) {
							String deviceMac = (String) msg.obj;
							device = (Device) DeviceManager.getInstance().search(DeviceType.BLUETOOTH, deviceMac);
							Playback ep = PlaybackService.this.getPlayback(device);
							if (ep != null) {
								if (!ep.getDevice().isDmr()) {
									ep.setDevice(device);
								}
							}
						}
						PlaybackService.this.onChangedBluetoothState(true, device);
					} else {
						Device device = null;
						if (msg.obj != null) {
							String deviceMac = (String) msg.obj;
							device = (Device) DeviceManager.getInstance().search(DeviceType.BLUETOOTH, deviceMac);
							Playback ep = PlaybackService.this.getPlayback(device);
							if (ep != null) ep.setDevice(device);
							PlaybackService.this.onSelectPlayerPost(PlaybackError.OK.ordinal(), false, mCurrentDevice);
						}
						PlaybackService.this.onChangedBluetoothState(true, device);
					}
				}
			}
		}
		
		// If a MAC is saved for the sleep timer and the connected A2DP speaker is missing or
		// different (compared case-insensitively), the saved MAC is cleared and the sleep timer
		// cancelled.
		private void checkConnectedDeviceA2dp() {
			if (mBluetoothController != null) {
				String ltMac = Preferences.getLtMac(PlaybackService.this);
				if (ltMac == null) return;
				String ltConnected = mBluetoothController.getConnectedDeviceMacA2dp();
				if (ltConnected != null) {
					if (!ltConnected.equalsIgnoreCase(ltMac)) {
						Preferences.putLtMac(PlaybackService.this, null);
						LtTimerSettingsFragment.cancelSleepTimer(PlaybackService.this);
					}
				} else {
					Preferences.putLtMac(PlaybackService.this, null);
					LtTimerSettingsFragment.cancelSleepTimer(PlaybackService.this);
				}
			}
		}
		

	};

	/**
	 * Stops playing players, releases all of them and sets mPlaybackMap to null, so later
	 * map-using methods return early. Called from onDestroy.
	 */
	private void releasePlayback() {
		MyLog.i(true, TAG, "releasePlayback start");
		if (mPlaybackMap != null) {
        	Collection<Playback> values = mPlaybackMap.values();
        	for(Playback p : values) {
        		if (p != null) {
        			if (p.isPlaying()) {
        				p.stop();
        			}
        			p.setSelectCurrentPlayer(false);
        			p.release();
        		}
        	}
        	
        	mPlaybackMap.clear();
        	mPlaybackMap = null;
        }
        mCurrentPlayer = null;
        MyLog.i(true, TAG, "releasePlayback end");
	}
	
	/**
	 * Forwarded to the current player only; other cached players keep their status.
	 */
	public void setStopStatus() {
		if (mCurrentPlayer != null) {
			mCurrentPlayer.setStopStatus();
		}
	}
	
	public Device getDevice() {
		return (mCurrentDevice);
	}
	
	/**
	 * Looks up by map key, so for any local id this returns whichever device currently holds the
	 * shared slot.
	 */
	public Device getDevice(String did) {
		Playback playback = getPlayback(did);
		if (playback != null)return (playback.getDevice());
		else return null;
	}

	/**
	 * Releases and removes the current player. For a DMR device a new player is built on a new
	 * thread with initializeForRestartPlayer; other device types are left with no current player.
	 */
	public void restartPlayer() {
		MyLog.i(true, TAG, "restartPlayer start");
		if (mPlaybackMap == null) return;
		
		if (mCurrentPlayer != null) {
			String localDeviceId = getLocalDeviceId(mCurrentDevice);
			mPlaybackMap.remove(localDeviceId);
			
			mCurrentPlayer.setSelectCurrentPlayer(false);
			mCurrentPlayer.release();
			mCurrentPlayer = null;
		}
		
		MyLog.i(true, TAG, "restartPlayer ..");
		if (mCurrentDevice != null && mCurrentDevice.isDmr()) {
            final Thread thread = new Thread(new Runnable() {
            public void run() {
            	if (mCurrentDevice == null || mPlaybackMap == null) return;
        		
        		mCurrentPlayer = createPlayer(getApplicationContext(), mCurrentDevice.getDeviceType());
        		if (mCurrentPlayer != null) {
        			mCurrentPlayer.initializeForRestartPlayer(mCurrentDevice);
        			mCurrentPlayer.setSelectCurrentPlayer(true);
        			
        			String localDeviceId = getLocalDeviceId(mCurrentDevice);
        			mPlaybackMap.put(localDeviceId, mCurrentPlayer);
        		}
        		mPlayState = null;
            }
            });
            thread.start();
		}
		
		MyLog.i(true, TAG, "restartPlayer end");
	}
	
	/**
	 * Pushes the phone queue to a player; only AllPlay players take a whole content list.
	 */
	public void setContentList() {
		setContentList(mCurrentPlayer);
	}
	
	public void setContentList(Device device) {
		setContentList(getPlayback(device));
	}

	public void setContentList(String did) {
		if (TextUtils.isEmpty(did)) return;
		setContentList(getPlayback(did));
	}
	
	private void setContentList(Playback playback) {
		if (playback == null) return;
		
		if( playback.isAllPlay()) {
			setContentList((AllPlayPlayer)playback);
		}
	}
		
	/**
	 * Loads the queue kept for this device's type and id into the player without starting
	 * playback, on a new thread. The index and list are read on the calling thread, before the
	 * thread starts.
	 */
	private void setContentList(final AllPlayPlayer player) {
		/*QUEUE*/
		QueueManager qm = QueueManager.getInstance();
		Device device = player.getDevice();
		if (device == null) return;
		
		DeviceType deviceType = device.getDeviceType();
		String did = device.getId();
		final int index = qm.getCurrentIndex(deviceType, did);
		final List contents = qm.getContentList(deviceType, did);
        if (contents != null) {
            final Thread thread = new Thread(new Runnable() {
            public void run() {
            	player.setContentList(false, contents, index);
            }
            });
            thread.start();
        }
	}
	
	/**
	 * Loads the queue's current item into the current player on the calling thread, starting
	 * playback only when mIsPlaying was recorded by changeQueue. AllPlay players receive the whole
	 * list and index; others get the single content.
	 */
	private void setDataSourceSync(){
		if (mCurrentPlayer != null) {
			Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				if (mCurrentPlayer.isAllPlay()) {
					int currentIndex = QueueManager.getInstance().getCurrentIndex();
					List contents = QueueManager.getInstance().getContentList();
					if (contents != null) {
						if (mCurrentPlayer != null) {
							if (mIsPlaying) {
								((AllPlayPlayer)mCurrentPlayer).setContentList(true, contents, currentIndex);
							}else{
								((AllPlayPlayer)mCurrentPlayer).setContentList(false, contents, currentIndex);
							}
						}
					}
				}else{
					if (mCurrentPlayer != null) {
						if (mIsPlaying) {
							mCurrentPlayer.playDataSource(content);
						}else{
							mCurrentPlayer.setDataSource(content);	
						}
					}
				}
			}
		}
	}
	
	/**
	 * Like setDataSourceSync but for AllPlay only, and always without starting playback.
	 */
	private void setDataSourceSyncForAllPlay() {
		if (mCurrentPlayer != null) {
			Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				if (mCurrentPlayer.isAllPlay()) {
					int currentIndex = QueueManager.getInstance().getCurrentIndex();
					List contents = QueueManager.getInstance().getContentList();
					if (contents != null) {
						if (mCurrentPlayer != null && mCurrentPlayer instanceof AllPlayPlayer) {
							((AllPlayPlayer)mCurrentPlayer).setContentList(false, contents, currentIndex);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Local players load without playing, while AllPlay players get the list with the start flag
	 * set. A disconnected player is skipped without an error report.
	 */
	public void setDataSource() {
		if (mCurrentPlayer != null) {
			final Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				if (mCurrentPlayer.isAllPlay()) {
					final int currentIdx = QueueManager.getInstance().getCurrentIndex();
					final List contents = QueueManager.getInstance().getContentList();
					if (contents != null) {
						if (mCurrentPlayer.isConnected()) {
			                final Thread thread = new Thread(new Runnable() {
			                public void run() {
			                	if (mCurrentPlayer != null) {
									((AllPlayPlayer)mCurrentPlayer).setContentList(true, contents, currentIdx);
								}
			                }
			                });
			                thread.start();
						}
					}
				}else{
					if (mCurrentPlayer.isConnected()) {
						final Thread thread = new Thread(new Runnable() {
			                public void run() {
			                	if (mCurrentPlayer != null) {
									mCurrentPlayer.setDataSource(content);
								}
			                }
			                });
			                thread.start();
					}
				}
			}
		}
	}
	
	/**
	 * Hands the queue's next item to the current player on a new thread. The item is read before
	 * the flag check, and a call made while a worker is still running is dropped.
	 */
	public void setNextDataSource() {
		MyLog.i(true, TAG, "SetNextDataSource start");
		if(mCurrentPlayer != null){
			final Content content = QueueManager.getInstance().getNextContent();
			
			if(!mIsSetNextThread) {
				mIsSetNextThread = true;
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.setNextDataSource(content);
						}
						mIsSetNextThread = false;
					}
				});
				thread.start();
			}
		}
		MyLog.i(true, TAG, "SetNextDataSource end");
	}

	/**
	 * Used by the notification toggle; it resumes whatever the player already holds, without
	 * reloading the queue.
	 */
	private void play() {
		MyLog.i(true, TAG, "play start");
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.play();
						}
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
		MyLog.i(true, TAG, "play end");
	}

	/**
	 * Only MCU players act on the content; connected players of other types ignore the call.
	 */
	public void play(final Content content) {
		MyLog.i(true, TAG, "play start");
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				if (mCurrentPlayer.isMcu()) {
					final Thread thread = new Thread(new Runnable() {
						public void run() {
							if (mCurrentPlayer != null && mCurrentPlayer.isMcu()) {
								mCurrentPlayer.setDataSource(content);
							}
						}
					});
					thread.start();
				}				
			} else {
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
		MyLog.i(true, TAG, "play end");
	}

	/**
	 * Acts on the local slot, not on mCurrentPlayer. DMR is ignored and a paused player resumes;
	 * otherwise the queue item for the local key is played on a new thread if it has a source
	 * device.
	 */
	private void playSelfPlayer(){
		MyLog.i(true, TAG, "playSelfPlayer start");
		final Playback playback = mPlaybackMap.get("OtherAllplay");
		if (playback != null) {
			if (playback.isDmr()){
				return;
			}else{
				if (playback.isPaused()) {
					playback.play();
				}else{
					// The queue is looked up with type BLUETOOTH and the shared local key.
					final Content content = QueueManager.getInstance().getCurrentContent(DeviceType.BLUETOOTH, "OtherAllplay");
					final Thread thread = new Thread(new Runnable() {
						public void run() {
							if (content != null && content.getSourceDevice() != null) {
								if (playback != null) {
									playback.playDataSource(content);
								}
							}
						}
					});
					thread.start();
				}
			}
		}
		MyLog.i(true, TAG, "playSelfPlayer end");
	}

	/**
	 * Starts the queue's current item on the current player. MCU players just get play, AllPlay
	 * players get the whole list with index and start flag, and others get the single content. A
	 * disconnected player reports ERR_SPEAKER_CANNOT_CONNECT.
	 */
	public void playDataSource() {
		MyLog.i(true, TAG, "playDataSource start");
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				if (mCurrentPlayer.isConnected()) {
					final Thread thread = new Thread(new Runnable() {
						public void run() {
							if (mCurrentPlayer != null) {
								mCurrentPlayer.play();
							}
						}
					});
					thread.start();
				}else{
					PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
				}
				MyLog.i(true, TAG, "playDataSource end[MCU]");
				return;
			}
			
			final Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				if (mCurrentPlayer.isAllPlay()) {
					final int currentIdx = QueueManager.getInstance().getCurrentIndex();
					final List contents = QueueManager.getInstance().getContentList();
					if (contents != null) {
						if (mCurrentPlayer.isConnected()) {
							final Thread thread = new Thread(new Runnable() {
								public void run() {
									if (mCurrentPlayer != null) {
										((AllPlayPlayer)mCurrentPlayer).setContentList(true, contents, currentIdx);
									}
								}
							});
							thread.start();
						}else{
							PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
						}
					}
				}else{
					if (mCurrentPlayer.isConnected()) {
						final Thread thread = new Thread(new Runnable() {
		                	public void run() {
		                		if (mCurrentPlayer != null) {
									mCurrentPlayer.playDataSource(content);
								}
		                	}
		                });
		                thread.start();
					}else{
						PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
					}
				}
			}
		}
		MyLog.i(true, TAG, "playDataSource end");
	}
	
	/**
	 * Restarts the current item from its beginning: stop, then reload. Local players get 500 ms
	 * between stop and playDataSource.
	 */
	public void playStartingPosition(){
		MyLog.i(true, TAG, "playStartingPosition start");
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Content content = QueueManager.getInstance().getCurrentContent();
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.stop();
							if (content != null) {
								if (mCurrentPlayer.isAllPlay()) {
									int currentIndex = QueueManager.getInstance().getCurrentIndex();
									List contents = QueueManager.getInstance().getContentList();
									if (contents != null) {
										((AllPlayPlayer)mCurrentPlayer).setContentList(true, contents, currentIndex);
									}
								}else{
									if (content != null) {
										Util.sleep(500L);
										mCurrentPlayer.playDataSource(content);
									}
								}
							}
						}
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
		MyLog.i(true, TAG, "playStartingPosition end");
	}

	/**
	 * Returns immediately; the resulting state arrives later as message 1.
	 */
	public void pause() {
		MyLog.i(true, TAG, "pause start");
		if(mCurrentPlayer != null){
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.pause();
						}
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
		MyLog.i(true, TAG, "pause end");
	}
	
	private void pauseSelfPlayer() {
		MyLog.i(true, TAG, "pause start");
		final Playback playback = mPlaybackMap.get("OtherAllplay");
		if (playback != null) {
			if (playback.isDmr()){
				return;
			}else if (playback.isPlaying()){
				// the player's pause() resumes a paused player: PAUSE only pauses
				playback.pause();
			}
		}
		MyLog.i(true, TAG, "pause end");
	}

	public void stop() {
		MyLog.i(true, TAG, "stop start");
		stop(mCurrentPlayer);
		MyLog.i(true, TAG, "stop end");
	}
	
	public void stop(String did) {
		stop(getPlayback(did));
	}
	
	/**
	 * Fire-and-forget stop; a disconnected player is skipped silently.
	 */
	private void stop(final Playback p) {
		if (p != null) {
			if (p.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						p.stop();
					}
				});
				thread.start();
			}
		}
	}
	
	/**
	 * Blocking variant for worker threads that must stop before the queue moves.
	 */
	private void stopSync() {
		MyLog.i(true, TAG, "stopSync start");
		if(mCurrentPlayer != null){
			if (mCurrentPlayer.isConnected()) {
				mCurrentPlayer.stop();
			}
		}
		MyLog.i(true, TAG, "stopSync end");
	}
	
	/**
	 * Recording can only be stopped on MCU players; the check is repeated inside the thread
	 * because the player may change.
	 */
	public void stopRecording() {
		if (mCurrentPlayer != null && mCurrentPlayer.isMcu()) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null && mCurrentPlayer.isMcu()) {
							((McuPlayer)mCurrentPlayer).stopRecording();
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * DMR renderers in the local slot are left alone by the notification stop action.
	 */
	private void stopSelfPlayer() {
		MyLog.i(true, TAG, "stop start");
		final Playback playback = mPlaybackMap.get("OtherAllplay");
		if (playback != null) {
			if (playback.isDmr()){
				return;
			}else{
				playback.stop();
			}
		}
		MyLog.i(true, TAG, "stop end");
	}
	
	/**
	 * Grouped speakers skip on their own queue. For local and DMR players the phone queue
	 * advances; when moveNext reports no next item, the player stops, the queue rewinds to the
	 * head, and playback restarts only if it was playing before the skip.
	 */
	public void skipNext() {
		MyLog.i(true, TAG, "skipNext start");
		if(mCurrentPlayer != null){
			if (mCurrentPlayer.isAllPlay() || mCurrentPlayer.isMcu()) {
				if (mCurrentPlayer.isConnected()) {
					final Thread thread = new Thread(new Runnable() {
						public void run() {
							Playback player = mCurrentPlayer;
							if (player == null) return;
							if (player.isAllPlay()) {
								((AllPlayPlayer)player).next();
							}else if (player instanceof McuPlayer) {
								((McuPlayer)player).next();
							}
						}
					});
					thread.start();
				}
			}else{
				// Captured before the queue moves so the wrap-around case can decide whether to
				// resume.
				final boolean finalPlaying = isPlaying();
				if (QueueManager.getInstance().moveNext(true)) {
					if (mCurrentPlayer.isConnected()) {
						playDataSource();
					}
				}else{
					final Thread thread = new Thread(new Runnable() {
						public void run() {
							if (mCurrentPlayer != null) {
								if (mCurrentPlayer.isConnected()) {
									stopSync();
								}
								QueueManager.getInstance().moveHead();
								if (finalPlaying && mCurrentPlayer.isConnected()) {
									playDataSource();
								}
							}
						}
					});
					thread.start();
				}
			}
		}
		MyLog.i(true, TAG, "skipNext end");
	}
	
	/**
	 * Called on track completion through message 0. At the end of the queue it stops and rewinds
	 * without restarting; AllPlay players are excluded.
	 */
	private void internalSkipNext(){
		MyLog.i(true, TAG, "internalSkipNext start");
		if(mCurrentPlayer != null  && !mCurrentPlayer.isAllPlay()){
			if (QueueManager.getInstance().moveNext(false)) {
				playDataSource();
			}else{
				stop();
				QueueManager.getInstance().moveHead();
			}
		}
		MyLog.i(true, TAG, "internalSkipNext end");
	}
	
	/**
	 * For the local slot, a current player gets a normal skipNext, while a background player
	 * advances its own sequence.
	 */
	private void skipNextSelfPlayer(){
		MyLog.i(true, TAG, "skipNextSelfPlayer start");
		final Playback playback = mPlaybackMap.get("OtherAllplay");
		if (playback != null) {
			if (playback.isDmr()){
				return;
			}else{
				if (playback.isSelectCurrentPlayer()) {
					skipNext();
				}else{
					((SelfPlayer)playback).nextBgDataSource();
				}
			}
		}
		MyLog.i(true, TAG, "skipNextSelfPlayer end");
	}

	/**
	 * force reaches only AllPlay prev; MCU ignores it. Local queues move, and playback restarts,
	 * only when movePrev succeeds.
	 */
	public void skipPrev(final boolean force) {
		MyLog.i(true, TAG, "skipPrev start");
		if(mCurrentPlayer != null){
			if (mCurrentPlayer.isAllPlay() || mCurrentPlayer.isMcu()) {
				if (mCurrentPlayer.isConnected()) {
					final Thread thread = new Thread(new Runnable() {
						public void run() {
							Playback player = mCurrentPlayer;
							if (player == null) return;
							if (player.isAllPlay()) {
								 ((AllPlayPlayer)player).prev(force);
							}else if (player instanceof McuPlayer) {
								((McuPlayer)player).prev();
							}
						}
					});
					thread.start();
				}
			}else{
				if (QueueManager.getInstance().movePrev()) {
					if (mCurrentPlayer.isConnected()) {
						playDataSource();
					}
				}
			}
		}
		MyLog.i(true, TAG, "skipPrev end ");
	}
	
	/**
	 * A true result from sequenceSkipPrev moves to the previous item, through skipPrev when the
	 * slot is current or prevBgDataSource otherwise.
	 */
	private void skipPrevSelfPlayer(){
		MyLog.i(true, TAG, "skipPrevSelfPlayer start");
		final Playback playback = mPlaybackMap.get("OtherAllplay");
		if (playback != null) {
			if (playback.isDmr()){
				return;
			}else{
				if (playback.isSelectCurrentPlayer()) {
					boolean isFirstPlayContent = ((SelfPlayer)playback).sequenceSkipPrev();
					if(isFirstPlayContent == true) {
						skipPrev(false);
					}
				}else{
					boolean isFirstPlayContent = ((SelfPlayer)playback).sequenceSkipPrev();
					if(isFirstPlayContent == true) {
						((SelfPlayer)playback).prevBgDataSource();
					}
				}
			}
		}
		MyLog.i(true, TAG, "skipPrevSelfPlayer start");
	}

	public void seek(final long locationMs) {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.seek(locationMs);
						}
					}
				});
				thread.start();
			}
		}
	}
	
	/**
	 * Runs on the caller's thread, unlike seek.
	 */
	public void clearAfterSeek() {
		if (mCurrentPlayer != null) {
			mCurrentPlayer.clearAfterSeek();
		}
	}

	/**
	 * Scan commands are never sent to MCU players.
	 */
	public void searchB(final boolean on) {
		if(mCurrentPlayer != null){
			if (mCurrentPlayer.isMcu()) {
				return;
			}
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.searchB(on);
						}
					}
				});
				thread.start();
			}
		}
	}

	public void searchF(final boolean on) {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				return;
			}
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.searchF(on);
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * Plays synchronously on the caller's thread, and only while Spotify drives the current
	 * player.
	 */
	public void playSpotifyJack() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isSpotifyJack()) {
				mCurrentPlayer.play();
			}
		}
	}
	
	/**
	 * Asynchronous; resetSync decides whether a stop is needed first.
	 */
	public void reset() {
		reset(mCurrentPlayer);
	}
	
	public void reset(String did) {
		reset(getPlayback(did));
	}
	
	private void reset(final Playback p){
		if (p != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					PlaybackService.this.resetSync(p);
				}
			});
			thread.start();
		}
	}

	/**
	 * A missing player counts as not playing.
	 */
	public boolean isPlaying() {
		return (isPlaying(mCurrentPlayer));
	}
	
	public boolean isPlaying(String did) {
		return isPlaying(getPlayback(did));
	}
	
	private boolean isPlaying(Playback playback) {
		return playback != null && playback.isPlaying();
	}
	
	/**
	 * Reads the local slot only, for the PLAY_PAUSE notification action.
	 */
	private boolean isPlayingSelfPlayer() {
		Playback playback = mPlaybackMap.get("OtherAllplay");
		if (playback == null) {
			return false;
		}else{
			return playback.isPlaying();
		}
	}

	public boolean isPaused() {
		return mCurrentPlayer != null && mCurrentPlayer.isPaused();
	}

	public boolean isPlayButCannotReTransmit() {
		if (mCurrentPlayer != null && mCurrentPlayer.isMcu()) {
			if (mCurrentPlayer instanceof McuPlayer) {
				return ((McuPlayer)mCurrentPlayer).isPlayButCannotReTransmit();
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the player's cached position at once and requests a fresh one on a new thread. The
	 * new value arrives through message 3 and onGetPositionComplete, so callers see it on a later
	 * poll. Returns 0 with no player.
	 */
	public long getPosition() {
		if (mCurrentPlayer != null) {
			long retval = mCurrentPlayer.getPositionPlaybackTime();
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.getPosition();
					}
				}
			});
			thread.start();
			return retval;
		}
		return 0;
	}
	
	/**
	 * The answer arrives as message 4. A disconnected MCU player is skipped without an error.
	 */
	public void getVolume() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.getVolume();
						}
					}
				});
				thread.start();
			}else{
				if (mCurrentPlayer.isMcu()) {/*NOP*/;}					
				else PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
	}

	/**
	 * In a zone with two or more players, mAllPlayGroupVolume spreads the requested volume so each
	 * speaker keeps its relative level. Single speakers and local players get the value directly.
	 */
	public void setVolume(final int volume) {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {			
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							// ** AllPlay GROUP VOLUME FEATURE */
							// If the zone has more than one player, scale each player's volume individually.
							if ((mCurrentPlayer.isMcu())||(mCurrentPlayer.isAllPlay())) {
								Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mCurrentPlayer.getDevice().getId()) ;
								if ((zone == null) || (zone.getPlayers() == null) || (zone.getPlayers().size() <=1)) {
									mCurrentPlayer.setVolume(volume);
								}else {
									mAllPlayGroupVolume.setVolumeIndividual(volume, zone.getPlayers());
								}
							}else{
								mCurrentPlayer.setVolume(volume);
							}
						} 
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
	}
	
	/**
	 * Sets one member's volume by id through the current player, bypassing the group scaling.
	 */
	public void setVolume(final String did, final int volume) {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.setVolume(did, volume);
						}
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
	}
	
	/* Group Volume */
	private class AllPlayGroupVolume {
		/**
		 * Row per speaker: its volume when the table was built and the two slopes applied below
		 * and above the average.
		 */
		private class GroupVolume {
			public String playerId;
			public int originVolume;
			public float gradientLessThanThreshold;
			public float gradientMoreThanThreshold;
		}
		
		/**
		 * Maps one group volume onto several speakers: below the snapshot average each speaker
		 * moves proportionally toward 0, and above it toward 100. The table is rebuilt by
		 * updateGroupVolumeGradientTable and read by setVolumeIndividual, both synchronized on
		 * this object.
		 */
		private final List<GroupVolume> mGroupVolume = new ArrayList<AllPlayGroupVolume.GroupVolume>();
		private int mVolumeThreshold = 0;
		
		/* Update AllPlay Group Volume Table  */
		private synchronized void updateGroupVolumeGradientTable(Zone zone) {
			// Example: volumes 20 and 40 average 30. The first speaker gets slopes 20/30 = 0.667
			// below and 80/70 = 1.143 above; the second gets 40/30 = 1.333 and 60/70 = 0.857.
			if (zone == null) return;
			
			List<Player> playerList = zone.getPlayers();
			mGroupVolume.clear();
			mVolumeThreshold = calcVolumeAverage(playerList);
			// Assumes a volume scale from 0 to 100.
			int maxVolume = 100;
			// Snapshot each player's volume and its gradients below/above the average
			for(Player player : playerList) {
				GroupVolume gropupVolume = new GroupVolume();
				gropupVolume.playerId = player.getID();
				gropupVolume.originVolume = player.getVolume();
				gropupVolume.gradientLessThanThreshold = ((float)gropupVolume.originVolume)/((float)mVolumeThreshold);
				gropupVolume.gradientMoreThanThreshold = ((float)(maxVolume-gropupVolume.originVolume))/((float)(maxVolume-mVolumeThreshold));
				mGroupVolume.add(gropupVolume);
			}
		}
		
		private int calcVolumeAverage(List<Player> playerList) {
			int volumeTotal = 0;
			int volumeAverage = 0;
			
			for(Player player : playerList) {
				volumeTotal += player.getVolume();
			}
			
			// Integer division: volumes 20 and 45 average to 32.
			volumeAverage = volumeTotal/playerList.size();
			return volumeAverage;
		}
		
		private synchronized void setVolumeIndividual(int volume, List<Player> playerList) {
			// Negative requests are clamped to 0.
			if (volume < 0) volume = 0;
			for(Player player : playerList) {
				GroupVolume gv = getGroupVolume(player.getID());
				if (gv != null) {
					int resultVolume = 0;
					// Continuing the example: group volume 15 gives 10 and 20, and 30 restores 20
					// and 40. Volume 60 gives 20 + 30 × 1.143 = 54 and 40 + 30 × 0.857 = 65, and
					// 100 gives 100 for both. Speakers missing from the table are left unchanged.
					if (volume <= mVolumeThreshold) resultVolume = (int)(volume*gv.gradientLessThanThreshold);
					else if (mVolumeThreshold >= volume) resultVolume = 0;
					else resultVolume = (int)(gv.originVolume+((volume-mVolumeThreshold)*gv.gradientMoreThanThreshold));
					player.setVolume(resultVolume);
				}
			}
		}

		/* return value may be NULL*/
		private GroupVolume getGroupVolume(String playerId) {
			// Linear search; the table holds one row per zone member.
			for(GroupVolume gv : mGroupVolume) {
				if (gv.playerId.equals(playerId)) {
					return gv;
				}
			}
			return null;
		}
	}
	
	/**
	 * Rebuilds the table from the current player's zone, if it has one; called on device selection
	 * and on device-list changes.
	 */
	public void updateGroupVolumeGradientTable(){
		if ((mCurrentPlayer != null)&&(mCurrentPlayer.getDevice() !=null)) {
			Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mCurrentPlayer.getDevice().getId());
			if (zone != null) mAllPlayGroupVolume.updateGroupVolumeGradientTable(zone);
		}
	}

	/**
	 * The answer comes back as message 4, like getVolume.
	 */
	public void volumeUp() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.volumeUp();
						}
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
	}
	
	public void volumeDown() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isConnected()) {
				final Thread thread = new Thread(new Runnable() {
					public void run() {
						if (mCurrentPlayer != null) {
							mCurrentPlayer.volumeDown();
						}
					}
				});
				thread.start();
			}else{
				PlaybackService.this.onPlaybackError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT);
			}
		}
	}

	/**
	 * 100 is returned when no player exists.
	 */
	public int getVolumeMax() {
		if (mCurrentPlayer != null) {
			return mCurrentPlayer.getVolumeMax();
		}
		return 100;
	}

	/**
	 * Only AllPlay players take repeat and shuffle settings from here.
	 */
	public void setRepeat(RepeatType repeatType) {
		if (repeatType == null) return;
		
		if (mCurrentPlayer != null && mCurrentPlayer.isAllPlay()) {
			((AllPlayPlayer)mCurrentPlayer).setRepeat(repeatType);
		}
	}
	
	public void setRandomSwitch(RandomSwitch randomSwitch) {
		if (randomSwitch == null) return;
		
		if (mCurrentPlayer != null && mCurrentPlayer.isAllPlay()) {
			((AllPlayPlayer)mCurrentPlayer).setRandomSwitch(randomSwitch);
		}
	}
	
	/**
	 * MCU speakers and Spotify-driven AllPlay speakers keep their own shuffle mode; everything
	 * else uses the phone queue.
	 */
	public RandomSwitch getRandom() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				return ((McuPlayer)mCurrentPlayer).getRandom();
			}else if (mCurrentPlayer.isAllPlay() && ((AllPlayPlayer)mCurrentPlayer).isSpotifyJack()) {
				return ((AllPlayPlayer)mCurrentPlayer).getRandom();
			}
		}
		// other players (a speaker too, unless Spotify plays on it) play the queue of this phone
		return QueueManager.getInstance().getRandom();
	}
	
	/**
	 * Same source rules as getRandom.
	 */
	public RepeatType getRepeat() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				return ((McuPlayer)mCurrentPlayer).getRepeat();
			}else if (mCurrentPlayer.isAllPlay() && ((AllPlayPlayer)mCurrentPlayer).isSpotifyJack()) {
				return ((AllPlayPlayer)mCurrentPlayer).getRepeat();
			}
		}
		return QueueManager.getInstance().getRepeat();
	}
	
	/**
	 * With no current player nothing changes, unlike getRandom, which still reads the queue.
	 */
	public void nextRandom() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				((McuPlayer)mCurrentPlayer).nextRandom();
			} else if (mCurrentPlayer.isAllPlay() && ((AllPlayPlayer)mCurrentPlayer).isSpotifyJack()) {
				((AllPlayPlayer)mCurrentPlayer).nextRandom();
			} else {
				QueueManager.getInstance().nextRandom();
			}
		}
	}
	
	public void nextRepeatType() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				((McuPlayer)mCurrentPlayer).nextRepeatType();
			} else if (mCurrentPlayer.isAllPlay() && ((AllPlayPlayer)mCurrentPlayer).isSpotifyJack()) {
				((AllPlayPlayer)mCurrentPlayer).nextRepeatType();
			} else {
				QueueManager.getInstance().nextRepeat();
			}
		}
	}
	
	/**
	 * The answer arrives as message 9.
	 */
	public void asycHaveEQ() {
		if (mCurrentPlayer != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.asycHaveEQ();
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * EQ values arrive as message 8 with bass, treble and middle.
	 */
	public void getEq() {
		if (mCurrentPlayer != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.getEq();
					}
				}
			});
			thread.start();
		}
	}

	public void setEq(final boolean isOn) {
		if (mCurrentPlayer != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.setEq(isOn);
					}
				}
			});
			thread.start();
		}
	}

	public void setBass(final int bass) {
		if (mCurrentPlayer != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.setBass(bass);
					}
				}
			});
			thread.start();
		}
	}

	public void setTreble(final int treble) {
		if (mCurrentPlayer != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.setTreble(treble);
					}
				}
			});
			thread.start();
		}
	}

	public void setMiddle(final int middle) {
		if (mCurrentPlayer != null) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					if (mCurrentPlayer != null) {
						mCurrentPlayer.setMiddle(middle);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * These capability checks cast to McuPlayer whenever mCurrentDevice is MCU, relying on
	 * mCurrentPlayer being the MCU player for that device; any other device returns false.
	 */
	public boolean hasPlayControl() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).hasPlayControl();
		}
		return false;
	}

	public boolean hasStopControl() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).hasStopControl();
		}
		return false;
	}

	public boolean hasFSkipControl() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).hasFSkipControl();
		}
		return false;
	}

	public boolean hasRSkipControl() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).hasRSkipControl();
		}
		return false;
	}

	public boolean hasRetransmitControl() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).hasRetransmitControl();
		}
		return false;
	}

	public void optUI() {
		if (mCurrentPlayer != null) {
			mCurrentPlayer.optUIon();
		}
	}

	public void setCannotChangeBrowseMode(boolean b){
		if (mCurrentPlayer != null) {
			mCurrentPlayer.setCannotChangeBrowseMode(b);
		}
	}

	/**
	 * Asynchronous; the player decides what to reload when the queue's next item changes.
	 */
	public void onNextContentChanged() {
		MyLog.i(true, TAG, "onNextContentChanged start");
		if (mCurrentPlayer != null) {
            final Thread thread = new Thread(new Runnable() {
            public void run() {
            	if (mCurrentPlayer != null) {
            		mCurrentPlayer.onNextContentChanged();
            	}
            }
            });
            thread.start();
			
		}
		MyLog.i(true, TAG, "onNextContentChanged end");
	}

	public void clearContentDuration() {
		if (mCurrentPlayer != null) {
			mCurrentPlayer.clearContentDuration();
		}
	}
	
	/**
	 * 0 when no player exists.
	 */
	public long getContentDuration() {
		if (mCurrentPlayer != null) {
			return (mCurrentPlayer.getContentDuration());			
		}
		return 0L;
	}
	
	public boolean isNullPlayback() {
		return ((mCurrentPlayer == null)?true:false);
	}
	
	/**
	 * Only MCU and AllPlay players report content; for local players, callers use the queue.
	 */
	public Content getCurrentContent() {
		if (mCurrentPlayer != null && mCurrentDevice != null) {
			if (mCurrentDevice.isMcu()) {
				return ((McuPlayer)mCurrentPlayer).getCurrentContent();
			}else if (mCurrentDevice.isAllPlay()) {
				return ((AllPlayPlayer)mCurrentPlayer).getCurrentContent();
			}
		}
		return null;
	}
	
	public Content getCurrentContent(Device device) {
		Playback playback = getPlayback(device);
		if (playback != null) {
			if (playback instanceof McuPlayer) {
				return ((McuPlayer)playback).getCurrentContent();
			}else if (playback instanceof AllPlayPlayer) {
				return ((AllPlayPlayer)playback).getCurrentContent();
			}
		}
		return null;
	}
	
	/**
	 * Reloads the phone queue into the AllPlay speaker without starting it, clearing mIsPlaying
	 * first.
	 */
	public void updatePlaylist() {
		if (mCurrentPlayer != null && mCurrentPlayer.isAllPlay()) {
			final Thread thread = new Thread(new Runnable() {
				public void run() {
					mIsPlaying = false;
					PlaybackService.this.setDataSourceSyncForAllPlay();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Replaces any held wake lock with a new partial one and resets the idle count;
	 * startPowerControl releases it after three idle ticks.
	 */
	public void setNewWakeLock() {
		MyLog.i(true, TAG, "setNewWakeLock start");
        if (mWakeLock != null && mWakeLock.isHeld()) {
        	mWakeLock.release();
        	mWakeLock = null;
        }
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        mWakeLock.acquire();
        mStopCnt = 0;
		MyLog.i(true, TAG, "setNewWakeLock end");
	}

    /**
     * Device in the shared local slot, or null when none exists or after releasePlayback.
     */
    public Device getDeviceOtherAllplay() {
    	if (mPlaybackMap != null) {
    		Playback playback = mPlaybackMap.get("OtherAllplay");
    		if (playback != null) {
    			return playback.getDevice();
    		}else{
    			return null;
    		}
    	}else{
    		return null;
    	}
    }
	
	/**
	 * Restarts the watchdog, whose first tick comes after 100 ms and then every 4 s. A tick with
	 * the screen on resets the idle count, a tick with the current player not playing adds one,
	 * and no current player sets it to 9. At 3 or more, about 12 s of idleness, the wake lock is
	 * released and the timer cancels itself.
	 */
	public void startPowerControl() {
		MyLog.i(true, TAG, "startPowerControl start");
		if (mPowerControl != null) {
			mPowerControl.cancel();
			mPowerControl.purge();
			mPowerControl = null;
			mStopCnt = 0;
		}
		
		if (mPowerControl == null) {
			mPowerControl = new Timer();
			mPowerControl.schedule(new TimerTask() {
				public void run() {
					if (mWakeLock == null) return;
					
					if (PlaybackService.this.isActive()) mStopCnt = 0;
					else{
						if (mCurrentPlayer != null) {
							MyLog.i(true, TAG, "PowerControl mPlayback != null");
							if (!mCurrentPlayer.isPlaying()){
								MyLog.i(true, TAG, "PowerControl !mPlayback.isPlaying()");
								++mStopCnt;
							}else{
								MyLog.i(true, TAG, "PowerControl mPlayback.isPlaying()");
								mStopCnt = 0;
							}
	    				}else{
    						// 9 is past the limit of 3, so the wake lock is released on the same
    						// tick.
    						mStopCnt = 9;
    					}
	    				
	    				if (mStopCnt >= 3) {
	    					MyLog.i(true, TAG, "PowerControl mStopCnt >= 3");
	    		        	if (mWakeLock != null) {
	    		                if (mWakeLock.isHeld()) {
	    		                	mWakeLock.release();
	    		                }
	    		                mWakeLock = null;
	    		        	}
	    		        	
	    		        	if (mPowerControl != null) {
	    		        		mPowerControl.cancel();
	    		        		mPowerControl.purge();
	    		        		mPowerControl = null;
	    		        		mStopCnt = 0;
	    		        	}
	    				}
					}
				}
			}, 100L, 4000L);
		}
	}
	
	/**
	 * Screen-on state from PowerManager; false before onCreate has set mPowerManager.
	 */
	private boolean isActive() {
		if (mPowerManager != null) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
				return mPowerManager.isScreenOn();
			}else{
				return mPowerManager.isScreenOn();
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Only AllPlay and MCU players take a volume listener; other types ignore it.
	 */
	public void setAllPlayVolumeListener(AllPlayVolumeListener volumeListener) {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isAllPlay()) {
				((AllPlayPlayer)mCurrentPlayer).setAllPlayVolumeListener(volumeListener);
			} else if (mCurrentPlayer.isMcu()) {
				((McuPlayer)mCurrentPlayer).setAllPlayVolumeListener(volumeListener);
			}
		}
	}
	
	/**
	 * MCU players decide; any other player allows selecting content, and no player means false.
	 */
	public boolean canSelectContent() {
		if (mCurrentPlayer != null) {
			if (mCurrentPlayer.isMcu()) {
				return ((McuPlayer)mCurrentPlayer).canSelectContent();
			}
			return true;
		}
		return false;
	}
	
	public McuController getMcuController() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).getMcuController();
		}
		return null;
	}
	
	public boolean isRecording() {
		if (mCurrentPlayer != null) {
			return mCurrentPlayer.isRecording();
		}else{
			return false;
		}
	}
	
	public boolean isDeleting() {
		if (mCurrentPlayer != null){
			return mCurrentPlayer.isDeleting();
		}else{
			return false;
		}
	}	
    
	/**
	 * Marks only the current player; cached background players keep their own flag.
	 */
	public void setIsConnected(boolean newValue){
		if(mCurrentPlayer != null){
			mCurrentPlayer.setIsConnected(newValue);
		}
	}
    
	/**
	 * Marks the DMR renderer in the local slot as jacked, but only if its id equals playerID;
	 * returns whether that happened.
	 */
	public boolean setDmrPlayerJack(String playerID){
		if (TextUtils.isEmpty(playerID)) return false;
		
		if (mPlaybackMap != null) {
			Playback playback = mPlaybackMap.get("OtherAllplay");
			if (playback != null) {
				if (playback.isDmr()) {
					Device device = playback.getDevice();
					if (device != null && playerID.equals(device.getId())) {
						((DmrPlayer)playback).setJack();
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
    
	/**
	 * Always returns a list, which is empty when the current device is not MCU.
	 */
	public ArrayList<ArrayList<McuContent>> getMcuContentList() {
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			return ((McuPlayer)mCurrentPlayer).getMcuContentList();
		}else{
			return new ArrayList<ArrayList<McuContent>>();
		}
	}
    
	public void setReTransmit(boolean isCurrentDevice) {
		MyLog.i(true, TAG, "setReTransmit start");
		if (mCurrentPlayer != null && mCurrentDevice != null && mCurrentDevice.isMcu()) {
			 ((McuPlayer)mCurrentPlayer).setRetransmitMode(isCurrentDevice);
		}
		MyLog.i(true, TAG, "setReTransmit end");
	}
    
	/**
	 * Starts the Bluetooth controller, creates the synchronized player map, listens for call
	 * state, and prepares the power manager and notifier. Other methods assume these exist.
	 */
	@Override
	public void onCreate() {
		
		MyLog.i(true, TAG, "onCreate start");
		if (mBluetoothController == null) {
			mBluetoothController = new BluetoothController(getApplicationContext(), mBluetoothControllerHandler);
			mBluetoothController.startBluetoothService();
		}
		mPlaybackMap = Collections.synchronizedMap(new HashMap<String, Playback>());
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
		mNotifier = new Notifier(this);
		MyLog.i(true, TAG, "onCreate end");
	}

	/**
	 * Pauses a playing phone or Bluetooth player when a call rings, and resumes it when the call
	 * ends only if this listener did the pause. Grouped and DMR speakers are untouched.
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		private boolean mmDonePause = false;
		
		@Override 
		public void onCallStateChanged(int state, String incomingNumber) { 
			switch(state) {
			case TelephonyManager.CALL_STATE_RINGING: 
				if (isSpeakerSelfOrBluetooth() && mCurrentPlayer != null) {
					if (mCurrentPlayer.isPlaying()) {
						mCurrentPlayer.pause();
						mmDonePause = true;
					}
				}
				break; 
			case TelephonyManager.CALL_STATE_IDLE:
				if (mmDonePause) {
					mmDonePause = false;
					if (isSpeakerSelfOrBluetooth() && mCurrentPlayer != null) {
						mCurrentPlayer.play();
					}
				}
				break;
			default: 
				break;
			}
		} 
		
		private boolean isSpeakerSelfOrBluetooth() {
			if (mCurrentDevice == null) return false;
			
			DeviceType deviceType = mCurrentDevice.getDeviceType();
			if (deviceType != null && (deviceType.equals(DeviceType.SELF) || deviceType.equals(DeviceType.BLUETOOTH))) {
				return true;
			}else{
				return false;
			}
		}
	};

    /**
     * Called when The service is no longer used and is being destroyed
     */
    @Override
    public void onDestroy() {
    	// Tears down timers, the Bluetooth controller, the call listener, the watchdog and the
    	// wake lock, then the listeners, and releases all players last.
    	MyLog.i(true, TAG, "onDestroy start");
    	mAllPlayTimer.cancel();
    	mAllPlayTimer.purge();
    	
		if (mBluetoothController != null) {
			mBluetoothController.stopBluetoothService();
			mBluetoothController = null;
		}
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    	if (mPowerControl != null) {
    		mPowerControl.cancel();
    		mPowerControl.purge();
    		mPowerControl = null;
    	}
    	
        if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
            }
			mWakeLock = null;
        }
        
        mPlaybackListener = null;
        mPlaybackEqListener = null;
        releasePlayback();
        
        MyLog.i(true, TAG, "onDestroy end");
    }
    
	/**
	 * Returns the key used in the playback map: the device id for AllPlay/MCU devices,
	 * OTHER_ALLPLAY_DID for all other (local) devices.
	 */
	private String getLocalDeviceId(Device a_device) {
		// Example: an AllPlay speaker with id P maps to P, while the phone, a Bluetooth speaker
		// and a DMR renderer all map to OTHER_ALLPLAY_DID.
		String localDeviceId = "";
		if (a_device.isAllPlay() || a_device.isMcu()) {
			// type: ALLPLAY / MCU
			localDeviceId = a_device.getId();
		} else {
			// type: local
			localDeviceId = OTHER_ALLPLAY_DID;
		}
		return localDeviceId;
	}
	
	/**
	 * Every bind gets the same local binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Two dispatch steps read the same action: the six plain actions drive the local slot, and the
	 * SELECTED_PLAYER actions drive mCurrentPlayer. A null intent, as delivered after a sticky
	 * restart, does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i(true, TAG, "onStartCommand Received start id " + startId + ": " + intent);
		
        if (intent != null) {
        	String action = intent.getAction();
        	if (action != null) {
        		if (action.equals(ACTION_PLAY)) {
        			playSelfPlayer();
        		}else if (action.equals(ACTION_PAUSE)) {
        			pauseSelfPlayer();
        		}else if (action.equals(ACTION_PLAY_PAUSE)) {
        			// status check
        			if (isPlayingSelfPlayer()) {
        				pauseSelfPlayer();
        			}else{
        				playSelfPlayer();
        			}
        		}else if (action.equals(ACTION_STOP)) {
        			stopSelfPlayer();
        		}else if (action.equals(ACTION_NEXT)) {
        			skipNextSelfPlayer();
        		}else if (action.equals(ACTION_PREVIOUS)) {
        			skipPrevSelfPlayer();
        		}
        	}
        	
        	if (action != null) {
        		switch (action) {
					case ACTION_SELECTED_PLAYER_PLAY_PAUSE:
						if (mCurrentPlayer != null) {
							if (mCurrentPlayer.isPlaying()) {
								pause();
							}else{
								play();
							}
						}
						break;
					case ACTION_SELECTED_PLAYER_NEXT:
						skipNext();
						break;
					case ACTION_SELECTED_PLAYER_PREVIOUS:
						skipPrev(false);
						break;
					default:
						break;
        		}
        	}
        }
        
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
	}

	/**
	 * A missing key and a null value both return null.
	 */
	private Playback getPlayback(String did) {
		if (mPlaybackMap != null && mPlaybackMap.containsKey(did)) {
			Playback ep = mPlaybackMap.get(did);
			if (ep != null) return ep;
			else return null;
		}else{
			return null;
		}
	}
	
	private Playback getPlayback(Device device) {
		if (device == null) return null;
		
		String did = getLocalDeviceId(device);
		return getPlayback(did);
	}
	
	/**
	 * Posts a high-priority notification under the fixed reconnection ID, replacing any earlier
	 * one. On newer API levels it also schedules removal after time milliseconds. The content
	 * intent targets this service without an action, which onStartCommand ignores.
	 */
	private void doHeadUpNotify(String message, int time) {
		final int notifyID = AUTO_BLUETOOTH_RECONNECTION_NOTIFICATION_ID;
		final NotificationManager nman = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		
		Intent intent=new Intent(this, PlaybackService.class);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder builder= new NotificationCompat.Builder(getApplicationContext(), getText(R.string.notification_channel).toString());
		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.pms_m022_01_002_001_icon_h);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setWhen(0);
		builder.setTicker(message);
		builder.setContentText(message);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			builder.setCategory(Notification.CATEGORY_SERVICE)
			.setPriority(Notification.PRIORITY_HIGH)
			.setVibrate(new long[]{60000L, 100L})
			;
			// Remove the heads-up notification after the given time
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		            nman.cancel(notifyID);
		        }
		    }, time);
		}
		
		nman.cancel(notifyID);
		nman.notify(notifyID, builder.build());		
	}

	/**
	 * Counts slaves that offer a Bluetooth selector, but only if the leader offers one too;
	 * otherwise the result is 0. Example: a leader with Bluetooth plus slaves A (Bluetooth) and B
	 * (none) gives 1.
	 */
	private int getNumberOfBluetoothSpeaker(Zone zone) {
		if(zone == null) return 0;
		if(zone.getLeadPlayer() == null) return 0;
		if(zone.getSlavePlayers() == null) return 0;
		
		int btSpeakerCounter = 0;

		if(!hasBluetoothSelector(zone.getLeadPlayer())) return 0;
		for(Player slavePlayer : zone.getSlavePlayers()) {
			if(hasBluetoothSelector(slavePlayer)) {
				++btSpeakerCounter;
			}
		}
		return btSpeakerCounter;
	}

	/**
	 * Players without a known MCU device count as having no Bluetooth selector; selectors are
	 * compared by value.
	 */
	private boolean hasBluetoothSelector(Player a_player) {
		Device device = DeviceManager.getInstance().search(DeviceType.MCU, a_player.getID());
		if (device == null) return false;

		List<McuSelector> mcuSelectorList;
		mcuSelectorList = ((McuDevice) device).getMcuSelectorList();
		for(McuSelector selector : mcuSelectorList) {
			if (selector.getValue() == McuSelector.BLUETOOTH.getValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls nest: each false adds one, each true removes one down to 0, and reconnection runs only
	 * at 0.
	 */
	public void setAutoBluetoothReconnectionEnable(boolean a_enable) {
		if(a_enable == true) {
			if(mAutoBluetoothReconnectionDisableCounter > 0) {
				--mAutoBluetoothReconnectionDisableCounter;
				MyLog.i(false, TAG, "    [-]mAutoBluetoothReconnectionDisableCounter:"+mAutoBluetoothReconnectionDisableCounter);
			}
		} else {
			++mAutoBluetoothReconnectionDisableCounter;
			MyLog.i(false, TAG, "    [+]mAutoBluetoothReconnectionDisableCounter:"+mAutoBluetoothReconnectionDisableCounter);
		}
	}
	
	/**
	 * Triggered by message 27 from a player.
	 */
	private void onShowSkipNotAvailable() {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onShowSkipNotAvailable();
		}
	}
	
	/**
	 * Triggered by message 28 from a player.
	 */
	private void onAllowForwardSkipAnimation() {
		if ( mPlaybackListener != null ) {
			mPlaybackListener.onAllowForwardSkipAnimation();
		}
	}
		
	
}
