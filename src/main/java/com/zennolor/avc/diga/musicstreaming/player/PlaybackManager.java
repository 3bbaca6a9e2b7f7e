/*
 * Keeps one process-wide PlaybackManager that starts and binds PlaybackService and sits between
 * it, the QueueManager, the DeviceManager and the UI. Most public calls forward to the bound
 * service and fall back to a no-op or a fixed default until onServiceConnected has stored it.
 * Service events come back through mInternalListener and are re-posted on mHandler to every
 * registered PlaybackListener, while Eq events go straight to a single PlaybackEqListener. A
 * QueueListener and a DeviceListener, registered in initialize, turn queue edits and DMR network
 * changes into stop, reset, content-list and player-restart calls. Flags such as mIsPause,
 * mIsStartupPlayer, mRestartPlayer and mIsProcRestartPlayer carry state between these callbacks,
 * and the last selected device is saved and reloaded so it can be reselected when the service
 * connects; initialize must run before the other calls, and release undoes it.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceListener;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.controller.McuController;
import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.queue.SaveLocation;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.RecentlyPlayedPlaylistDB;
import com.zennolor.avc.diga.musicstreaming.util.Util;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player を管理する Manager クラスです。
 * 
 */
public class PlaybackManager {

	/** TAG. */
	private static final String TAG = "PlaybackManager";

	public static final int SEARCH_JUMP_TIME = 3000;

	/** AllPlayのイベントコールバック. */
	public static interface AllPlayVolumeListener extends EventListener {
		/**
		 * Receives a player and its volume as a percentage; a listener reaches the service only
		 * through setAllPlayVolumeListener, and only while the service is bound.
		 */
		public void onPlayerVolumeStateChanged(Player player, int percent);
	}

	/** PlaybackManager のインスタンス. */
	private static final PlaybackManager sPlaybackManager = new PlaybackManager();

	/** コンテキスト. */
	private Context mContext;

	/** マスタ Player のサービス. */
	private PlaybackService mPlaybackService = null;

	/** Player のイベントリスナー. */
	private final List<PlaybackListener> mListenerList = new CopyOnWriteArrayList<PlaybackListener>();

	/** Ui Handler. */
	private final Handler mHandler = new Handler();

	/** AllPlay Handler. */
	private final Handler mAllPlayHandler = new Handler();

	/** Eq の Player の Listener. */
	private PlaybackEqListener mPlaybackEqListener = null;

	/** サービスのインテント. */
	private Intent mIntent;

	/** マスター Player のサービスが起動されているか否か. */
	private boolean mIsPlaybackServiceBound = false;

	/** QueueManager. */
	private QueueManager mQueueManager = null;

	/** QueueManager Listener. */
	private QueueManager.QueueListener mQueueListener = null;

	/** DeviceListener. */
	private DeviceListener mDeviceListener = null;

	/** Player の再起動が必要か否か、再起動処理中か否か. */
	private boolean mRestartPlayer = false;
	/**
	 * Set while a selection or a restart started from here is still waiting for the service's
	 * answer; together with mRestartPlayer it decides whether onDeviceListUpdated may start a DMR
	 * restart.
	 */
	private boolean mIsProcRestartPlayer = false;

	/** 待受中ダイアログを表示したか否か. */
	private boolean mIsShowingWaitDialog = false;

	/** Pause しているか否か */
	private boolean mIsPause = false;

	/** 最後に選択したデバイス */
	private volatile Device mLastDevice = null;

	/** 最後に選択したデバイス情報 */
	private volatile LastDevice mLastDeviceData;

	/**
	 * True for about 100 ms after onRemoveContents has pushed a new content list to the service;
	 * while it is set, onAddContents does not call setContentList.
	 */
	private boolean deleteContentFlag = false;

	/**
	 * True from the start of the selectLastDevice thread until the first onSelectDevice or
	 * notifySelectDevice answer; while it is set, that answer switches the current queue even when
	 * the selection failed.
	 */
	private boolean mFirstSelectLastDevice;
	/**
	 * Keeps the selectLastDevice loop to one outstanding selectDevice call: the loop sets it
	 * before calling, and the service's selection callbacks clear it.
	 */
	private boolean mProcessSelectLastDevice;

	/**
	 * Set when onAddContents releases an MCU player; while it is set, play() only records the
	 * request and onAddContents skips setContentList. The next onSelectDevice or
	 * notifySelectDevice clears it.
	 */
	private boolean mIsStartupPlayer = false;
	/**
	 * Records that play() was called while mIsStartupPlayer was set; notifySelectDevice then
	 * starts playback on an AllPlay device only when this is true.
	 */
	private boolean mStartupAfterPlay = false;

	/**
	 * Set by onQueueMapChanged and consumed by the next onCurrentQueueChanged, which then asks the
	 * service to auto-select a device; that callback clears it whether or not it acted.
	 */
	private boolean mIsQueueMapChanged = false;

	/**
	 * Private so the eagerly created sPlaybackManager is the only instance; initialize supplies
	 * the Context later.
	 */
	private PlaybackManager() {
	}

	/**
	 * PlaybackManager のインスタンスを取得します。
	 * 
	 * @return PlaybackManager のインスタンス
	 */
	public static PlaybackManager getInstance() {
		// Returns the same instance on every call; it exists from class loading, before initialize
		// has run.
		return sPlaybackManager;
	}

	/**
	 * 初期化します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public void initialize(final Context context) {

		// The Context must be set before loadLastDevice and startService use it; it is also used
		// later for LastDevice storage, analytics and the recently-played database.
		mContext = context;
		// Both flags are cleared on every initialize, so a later onDeviceListUpdated is free to
		// start a DMR restart and no wait dialog is assumed to be open.
		mIsShowingWaitDialog = false;
		mIsProcRestartPlayer = false;

		// 最後に選択したデバイスを読み込む
		loadLastDevice();

		// The queue listener is created and registered only while mQueueManager is null, so
		// repeated initialize calls do not register it twice; release sets mQueueManager back to
		// null so the next initialize registers again.
		if (mQueueManager == null) {

			// QueueManager を取得
			mQueueManager = QueueManager.getInstance();

			// QueueManagerListener を追加
			if (mQueueListener == null) {
				// Turns QueueManager edits into service calls. Most callbacks only log; several of
				// the acting ones return early for an AllPlay device in the isSpotifyJack state,
				// and the removal callbacks also return early for MCU devices.
				mQueueListener = new QueueManager.QueueListener() {
					@Override
					public void onContentInfoUpdated() {
						MyLog.i(true, TAG, "onContentInfoUpdated");
					}

					@Override
					public void onAddContents(final int addFirstPosition, final List<Content> addContent) {

						MyLog.i(true, TAG, "onAddContents start");
						MyLog.i(true, TAG, "addFirstPosition : [" + addFirstPosition + "]");

						// MCU の場合、MCU Player を解放する
						if (mPlaybackService != null) {
							// An MCU player is released only on the first addition;
							// mIsStartupPlayer stays set until a selection callback clears it, so
							// further additions in between do not release it again, and
							// mStartupAfterPlay starts false until play() is called.
							Device device = mPlaybackService.getDevice();
							if (device != null && device.isMcu()) {
								if (!mIsStartupPlayer) {
									mIsStartupPlayer = true;
									mStartupAfterPlay = false;
									mPlaybackService.releaseMcuPlayer();
								}
							}
						}

						if (addContent != null) {
							MyLog.i(true, TAG, "addContent : [" + addContent.size() + "]");
						} else {
							MyLog.i(true, TAG, "addContent : [null]");
						}
						MyLog.i(true, TAG, "deleteContentFlag : [" + deleteContentFlag + "]");

						// The service's content list is refreshed only when no startup is pending
						// and no removal refreshed it within the last 100 ms. Example: a removal
						// followed by an addition 50 ms later yields a single setContentList, the
						// one from onRemoveContents.
						if(!(mIsStartupPlayer) && (!deleteContentFlag)){
							if (mPlaybackService != null) {
								mPlaybackService.setContentList();
							}
						}

						MyLog.i(true, TAG, "onAddContents end");
					}

					@Override
					public void onRemoveContents(final List<Content> removeContents, final boolean isCurrentDelete) {
						MyLog.i(true, TAG, "onRemoveContents start");
						// removeContents must not be null, since its size is read for the log
						// before any check.
						MyLog.i(true, TAG, "removeContents size:" + removeContents.size());
						MyLog.i(true, TAG, "isCurrentDelete:" + isCurrentDelete);
						if (mPlaybackService != null) {
							Device device = mPlaybackService.getDevice();
							if (device != null) {
								// MCU devices ignore removals here entirely; an AllPlay device in
								// the isSpotifyJack state does too.
								if (device.isMcu()) {
									return;
								} else if (device.isAllPlay() && isSpotifyJack()) {
									MyLog.i(true, TAG, "onRemoveContents end[isSpotifyJack]");
									return;
								}
							}
						}

						// A negative current index means the queue has no current item, so the
						// service player is reset instead of stopped.
						if (mQueueManager != null && mQueueManager.getCurrentIndex() < 0) {
							// Queue にアイテムが存在しない場合はリセット
							reset();
						} else {
							// ready to stop
							if (isCurrentDelete) {
								// When the current item itself was removed, a playing player is
								// stopped; a player that is not playing is stopped only if the
								// content the queue now reports as current is a playable folder.
								if (PlaybackManager.this.isPlaying()) {
									PlaybackManager.this.stop();
								} else {
									if (mQueueManager.getCurrentContent().isPlayableFolder()) {
										PlaybackManager.this.stop();
									}
								}
							}

							// Opens the 100 ms window in which onAddContents skips setContentList;
							// a separate Timer thread clears the flag, so it is written from that
							// thread as well as from the caller's.
							deleteContentFlag = true;
							new Timer(false).schedule(new TimerTask() {
								@Override
								public void run() {
									deleteContentFlag = false;
								}
							}, 100);

							// Sent in both the stopped and the still-playing case, so the service
							// always receives the queue after the removal.
							if (mPlaybackService != null) {
								mPlaybackService.setContentList();
							}
						}
						MyLog.i(true, TAG, "onRemoveContents end");
					}

					@Override
					public void onCurrentIndexChanged() {
						MyLog.i(true, TAG, "onCurrentIndexChanged");

					}

					@Override
					public void onCurrentContentChanged() {

						MyLog.i(true, TAG, "onCurrentContentChanged");

						if (mPlaybackService != null) {
							Device device = mPlaybackService.getDevice();
							if (device != null) {
								if (device.isAllPlay() && isSpotifyJack()) {
									MyLog.i(true, TAG, "onCurrentContentChanged end[isSpotifyJack]");
									return;
								}
							}
						}

						isPlaying();

						if (mPlaybackService != null) {
							// On a content change the service's post-seek state and the cached
							// duration are dropped, so getContentDuration does not report values
							// of the previous content.
							mPlaybackService.clearAfterSeek();
						}

						clearContentDuration();

						// mIsPause is cleared so the next play() starts the new content with
						// playDataSource instead of resuming through pause(); when the current
						// content is a playable folder the flag is kept.
						Content content = mQueueManager != null ? mQueueManager.getCurrentContent() : null;
						if (!(content != null && content.isPlayableFolder())) {
							mIsPause = false;
						}
					}

					@Override
					public void onNextContentChanged() {
						MyLog.i(true, TAG, "onNextContentChanged start");

						if (mPlaybackService != null) {
							Device device = mPlaybackService.getDevice();
							if (device != null) {
								if (device.isAllPlay() && isSpotifyJack()) {
									MyLog.i(true, TAG, "onNextContentChanged end[isSpotifyJack]");
									return;
								}
							}
						}

						// The service is told about the new next item only while it is playing;
						// when stopped or paused the change is not forwarded.
						if (isPlaying()) {
							PlaybackManager.this.onNextContentChanged();
						}
						MyLog.i(true, TAG, "onNextContentChanged end");
					}

					@Override
					public void onQueueTitleChanged(boolean isCurrentQueue) {
						MyLog.i(true, TAG, "onQueueTitleChanged[" + isCurrentQueue + "]");
					}

					@Override
					public void onQueueStyleChanged(boolean isCurrentQueue) {
						MyLog.i(true, TAG, "onQueueStyleChanged[" + isCurrentQueue + "]");
					}

					@Override
					public void onCurrentQueueChanged() {
						MyLog.i(true, TAG, "onCurrentQueueChanged start[" + mIsQueueMapChanged + "]");
						// A queue-map change followed by a current-queue change triggers device
						// auto-selection; a current-queue change on its own does not, because the
						// flag is false then.
						if (mIsQueueMapChanged && mPlaybackService != null) {
							mPlaybackService.autoSelectDeviceToPlay(true);
						}
						mIsQueueMapChanged = false;
						MyLog.i(true, TAG, "onCurrentQueueChanged end");
					}

					@Override
					public void onPlaylistLoaded(QueueManager.Error error, SaveLocation saveLocation) {
						MyLog.i(true, TAG, "onPlaylistLoaded:" + error);
					}

					@Override
					public void onPlaylistDeleted(QueueManager.Error error, SaveLocation saveLocation) {
						MyLog.i(true, TAG, "onPlaylistDeleted");
					}

					@Override
					public void onPlaylistSaved(QueueManager.Error error, SaveLocation saveLocation) {
						MyLog.i(true, TAG, "onPlaylistSaved:" + error);
					}

					@Override
					public void onCurrentPlaylistChanged() {
						MyLog.i(true, TAG, "onCurrentPlaylistChanged");
					}

					@Override
					public void onRepeatChanged(Queue.RepeatType repeatType) {
						MyLog.i(true, TAG, "onRepeatChanged");
						// Repeat changes made through the queue are mirrored into the service so
						// both hold the same mode; random changes below follow the same rule.
						if (mPlaybackService != null) {
							mPlaybackService.setRepeat(repeatType);
						}
					}

					@Override
					public void onRandomSwitchChanged(Queue.RandomSwitch randomSwitch) {
						MyLog.i(true, TAG, "onRandomSwitchChanged");
						if (mPlaybackService != null) {
							mPlaybackService.setRandomSwitch(randomSwitch);
						}
					}

					@Override
					public void onQueueMapChanged(Device oldDevice, Device newDevice) {
						MyLog.i(true, TAG, "onQueueMapChanged");
						mIsQueueMapChanged = true;
					}

					@Override
					public void onRemoveBgContents(String queueDeviceId, List<Content> removeContents, boolean isCurrentDelete) {
						// The fields are read once into locals, so the later checks and calls all
						// use the same instances even if a release or disconnect changes the
						// fields meanwhile.
						PlaybackService service = mPlaybackService;
						QueueManager manager = mQueueManager;
						if (service == null) {
							return;
						}
						// Background removals apply to the queue of queueDeviceId rather than the
						// selected device; a null or empty id is ignored.
						if (TextUtils.isEmpty(queueDeviceId)) {
							return;
						}
						Device device = service.getDevice(queueDeviceId);

						if (device != null) {
							if (device.isMcu()) {
								return;
							} else if (device.isAllPlay() && service.isSpotifyJack(device)) {
								return;
							}
							Device.DeviceType deviceType = device.getDeviceType();
							// Same rules as onRemoveContents but addressed by device id: no
							// current index resets that device's player; otherwise a playing
							// device is stopped when its current item went, and its content list
							// is refreshed. There is no playable-folder stop and no 100 ms flag in
							// this path.
							if (manager != null && manager.getCurrentIndex(deviceType, queueDeviceId) < 0) {
								service.reset(queueDeviceId);
							} else {
								// ready to stop
								if (isCurrentDelete) {
									if (service.isPlaying(queueDeviceId)) {
										service.stop(queueDeviceId);
									}
								}
								service.setContentList(queueDeviceId);
							}
						}
					}

					@Override
					public void onBgQueueChanged() {

					}
				};
			}
			// Reached only when mQueueManager was null on entry, so one initialize adds at most
			// one registration.
			mQueueManager.addQueueListener(mQueueListener);
		}

		// A new DeviceListener is built on each initialize; release removes whichever one is
		// stored at that time.
		mDeviceListener = new DeviceListener() {
			@Override
			public void onDeviceListUpdated(final Device.DeviceType deviceType) {
				MyLog.i(true, TAG, "onDeviceListUpdated: [" + deviceType + "]");
				MyLog.i(true, TAG, "onDeviceListUpdated:[mIsProcRestartPlayer][mRestartPlayer] ["
						+ mIsProcRestartPlayer + "][" + mRestartPlayer + "]");

				//現在のデバイス名を更新する（DMRのみ）
				changeSelectedDmrDeviceNameIfNeeded(deviceType);

				// A restart starts only when one is pending, armed by onMonitorUpdated or a failed
				// selection, and none is in flight. mIsProcRestartPlayer is set before
				// restartPlayer, so further list updates do nothing until onSelectDevice,
				// notifySelectDevice or onRestartPlayer clear it.
				if (mIsProcRestartPlayer == false && mRestartPlayer == true) {
					MyLog.i(true, TAG, "onDeviceListUpdated: [" + deviceType + "]");

					if (deviceType == Device.DeviceType.DMR && mPlaybackService != null) {
						// Devices
						Device device = mPlaybackService.getDevice();
						if (device != null && device.isDmr()) {
							List<Device> list = DeviceManager.getInstance().getDmrDeviceList();
							if (list != null) {
								for (Device item : list) {
									// Entries of the DMR list are cast to UpnpDevice, so that list
									// must hold only UpnpDevice instances; the selected device is
									// matched by UUID, not by name or reference.
									if (((UpnpDevice) item).compareUUID(device) == true) {

										// Startup Player
										MyLog.i(true, TAG, "onDeviceListUpdated: ....");

										// ここは停止状態でリスタート
										mPlaybackService.setStopStatus();
										mIsProcRestartPlayer = true;
										mPlaybackService.restartPlayer();

										break;
									}
								}

							}
						}
					}

				}

			}

			@Override
			public void onMonitorUpdated(Device upnpDevice, boolean isDeviceInNetwork) {
				// upnpDevice must not be null, as its name is read for the log first.
				MyLog.i(true, TAG, "onMonitorUpdated:" + upnpDevice.getName() + " [" + isDeviceInNetwork + "]");

				if (upnpDevice.isDmr()) {
					if (mPlaybackService != null) {
						Device device = mPlaybackService.getDevice();
						// Only a departure is acted on, and only while the selected device is a
						// DMR: the player is marked disconnected and stopped, and mRestartPlayer
						// arms the restart that onDeviceListUpdated performs once the selected DMR
						// shows up in a later DMR list update.
						if (device != null && device.isDmr() && isDeviceInNetwork == false) {
							MyLog.i(true, TAG, "onMonitorUpdated:..");
							mPlaybackService.setIsConnected(false);

							// 停止状態にする
							mPlaybackService.setStopStatus();

							// Startup Player
							mRestartPlayer = true;
						}
					}
				}

			}

		};

		// DeviceManager に Listener を追加
		DeviceManager.getInstance().addDeviceListener(mDeviceListener);

		// デバイスマネージャー
		AllPlayMcuDeviceManager.getInstance().setAllPlayHandler(mAllPlayHandler);

		// サービス待受開始
		sPlaybackManager.startService();

	}

	/**
	 * Keeps the selected DMR's name in step with the device list: after a DMR update, the list
	 * entry with the same UUID supplies the name, which is written into the selected Device object
	 * only when it differs. A non-DMR update, an unbound service or a non-DMR selection returns at
	 * once.
	 */
	private void changeSelectedDmrDeviceNameIfNeeded(Device.DeviceType type) {
		if (type != Device.DeviceType.DMR) {
			return; //DMR 以外は何もしない
		}

		// The service field is copied to a local so the later calls use the same instance even if
		// onServiceDisconnected runs meanwhile.
		PlaybackService player = mPlaybackService;

		if (player == null) {
			return;
		}
		Device selectedDevice = player.getDevice();

		if (selectedDevice == null || !selectedDevice.isDmr()) {
			return;
		}

		List<Device> list = DeviceManager.getInstance().getDmrDeviceList();
		if (list == null) {
			return;
		}

		for (Device item : list) {
			if (((UpnpDevice) item).compareUUID(selectedDevice) == true) {

				//前と名称が違ったら、今の名称に更新
				if (!item.getName().equals(selectedDevice.getName())) {
					selectedDevice.setName(item.getName());
				}
				break;
			}
		}
	}

	/**
	 * Service を開始します。
	 */
	private void startService() {
		// startService keeps the service running on its own, and bindService with BIND_AUTO_CREATE
		// delivers its binder to mPlaybackServiceConnection; the bound flag is set at once, before
		// onServiceConnected arrives, and only guards stopService.
		mIntent = new Intent(mContext, PlaybackService.class);
		mContext.startService(mIntent);
		mContext.bindService(mIntent, mPlaybackServiceConnection, Context.BIND_AUTO_CREATE);
		mIsPlaybackServiceBound = true;
	}

	/**
	 * Service を停止します。
	 */
	private void stopService() {
		// Unbinding alone would leave a started service running, so stopService follows; the flag
		// keeps a second call from unbinding twice.
		if (mIsPlaybackServiceBound) {
			mContext.unbindService(mPlaybackServiceConnection);
			mContext.stopService(mIntent);
			mIsPlaybackServiceBound = false;
		}
	}

	/**
	 * Undoes initialize: the device listener is removed first, playback is stopped only for
	 * devices that are neither AllPlay nor MCU, then the service is unbound and stopped and the
	 * queue listener removed. mQueueManager becomes null so a later initialize registers a fresh
	 * queue listener.
	 */
	public void release() {
		// Listener解除
		MyLog.i(true, TAG, "release start");
		DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
		mDeviceListener = null;

		if (mPlaybackService != null) {
			Device device = mPlaybackService.getDevice();
			if (device != null && !device.isAllPlay() && !device.isMcu()) {
				if (sPlaybackManager.isPlaying()) {
					sPlaybackManager.stop();
				}
			}
		}

		// PlaybackService 停止
		sPlaybackManager.stopService();

		if (mQueueManager != null) {
			if (mQueueListener != null) {
				mQueueManager.removeQueueListener(mQueueListener);
				mQueueListener = null;
			}
			mQueueManager = null;
		}
		MyLog.i(true, TAG, "release end");
	}

	/**
	 * プレイヤーのリスナーを追加します。
	 * 
	 * @param listener
	 *            プレイヤーのリスナー
	 */
	public void addPlaybackListener(final PlaybackListener listener) {
		// Null and duplicate listeners are ignored, so each listener is notified at most once per
		// event.
		if (listener != null) {
			if (!mListenerList.contains(listener)) {
				mListenerList.add(listener);
			}
		}
	}

	/**
	 * プレイヤーのリスナーを除去します。
	 * 
	 * @param listener
	 *            プレイヤーのリスナー
	 */
	public void removePlaybackListener(final PlaybackListener listener) {
		// Removing a null or unregistered listener does nothing.
		if (listener != null) {
			if (mListenerList.contains(listener)) {
				mListenerList.remove(listener);
			}
		}
	}

	/**
	 * プレイヤーの Equalizer イベントリスナーを設定します。<br>
	 * 
	 * @param listener
	 *            プレイヤーの Equalizer イベントリスナー
	 */
	public void setPlaybackEqListener(final PlaybackEqListener listener) {
		// Only one Eq listener is kept: a new call replaces the previous one, and passing null
		// stops Eq events from being forwarded.
		mPlaybackEqListener = listener;
	}

	/**
	 * プレイ状態が変化した時のイベントです。
	 * 
	 * @param playState
	 *            プレイ状態
	 */
	private void onPlayStateChanged(final PlayState playState) {
		// Posts to mHandler, so listeners run on the thread whose Looper was current when this
		// class was loaded, not on the service's calling thread; the CopyOnWriteArrayList
		// iteration sees a snapshot, so listeners may add or remove listeners during delivery.
		mHandler.post(new Runnable() {
			public void run() {
				// a track that starts playing counts as played (the speakers' own sources are not kept)
				if (playState == PlayState.PLAYING && mContext != null) {
					new RecentlyPlayedPlaylistDB(mContext).append(QueueManager.getInstance().getCurrentContent());
				}
				// a pause from anywhere (notification, media key) is resumed by play(); a stop is not
				if (playState == PlayState.PAUSE || playState == PlayState.STOP) {
					mIsPause = playState == PlayState.PAUSE;
				}
				// サービスを起動後のPlayerListenerを通知する
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onPlayStateChanged start");
					listener.onPlayStateChanged(playState);
					MyLog.i(false, TAG, "onPlayStateChanged end");
				}
			}
		});
	}

	/**
	 * 再生中のエラーを通知します。<br>
	 * 
	 * @param error
	 *            エラー通知
	 */
	private void onPlaybackError(final PlaybackError error) {
		// Same posting pattern as onPlayStateChanged; each listener receives the error in
		// registration order.
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onPlaybackError start");
					listener.onPlaybackError(error);
					MyLog.i(false, TAG, "onPlaybackError end");
				}
			}
		});
	}

	/**
	 * 再生位置に移動した時のイベントです。
	 * 
	 * @param error
	 *            エラー
	 * @param msec
	 *            指定位置
	 */
	private void onGetPositionComplete(final PlaybackError error, final long msec) {
		// Delivers the position in milliseconds together with the error, unchanged, on mHandler's
		// thread.
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					// サービスを起動後のPlayerListenerを通知する
					listener.onGetPositionComplete(error, msec);
				}
			}
		});
	}

	/**
	 * ボリューム変更に変更した時のイベントです。
	 * 
	 * @param error
	 *            エラー
	 * @param isMute
	 *            ミュートフラグ
	 * @param volume
	 *            ボリューム
	 * @param maxVolume
	 *            ボリューム上限値
	 * @param volumeStep
	 *            ボリュームステップ
	 */
	private void onVolumeChanged(final PlaybackError error, final boolean isMute, final int volume, final int maxVolume, final int volumeStep) {
		// Volume, maximum and step are passed through as the service reported them; nothing is
		// clamped or converted here.
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onVolumeChanged start");
					listener.onVolumeChanged(error, isMute, volume, maxVolume, volumeStep);
					MyLog.i(false, TAG, "onVolumeChanged end");
				}
			}
		});
	}

	/**
	 * Relays the outcome of a service restart to the UI; the restart flags themselves are updated
	 * in mInternalListener.onRestartPlayer, not here.
	 */
	private void onRestartPlayer(final PlaybackError error, final Device device) {
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onRestartPlayer start");
					listener.onRestartPlayer(error, device);
					MyLog.i(false, TAG, "onRestartPlayer end");
				}
			}
		});
	}

	/**
	 * Forwards whether a Bluetooth reconnect should happen, with the device concerned, to every
	 * listener on mHandler's thread.
	 */
	private void onChangedBluetoothState(final boolean doReconnect, final Device device) {
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onChangedState start");
					listener.onChangedBluetoothState(doReconnect, device);
					MyLog.i(false, TAG, "onChangedState end");
				}
			}
		});

	}


	/**
	 * コンテンツ情報に変更した時のイベントです。
	 * 
	 * @param error
	 *            エラー
	 * @param status
	 *            ステータス
	 */
	private void onContentInfoChanged(final PlaybackError error, final int status) {
		// The status value is passed through as an int without interpretation.
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onContentInfoChanged start");
					listener.onContentInfoChanged(error, status);
					MyLog.i(false, TAG, "onContentInfoChanged end");
				}
			}
		});
	}

	/**
	 * デバイス 変更/復帰 の通知を行います。
	 * 
	 */
	private void onSelectDevice(final PlaybackError error, final Device device) {
		// onSelectDevice and notifySelectDevice post the same way; they differ only in which
		// PlaybackListener method receives the result, chosen by the service callback that
		// triggered them.
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onSelectPlayer start");
					listener.onSelectDevice(error, device);
					MyLog.i(false, TAG, "onSelectPlayer end");
				}
			}
		});
	}

	/**
	 * デバイス 変更/復帰 の速やかな通知を行います。<br>
	 * 
	 */
	private void notifySelectDevice(final PlaybackError error, final Device device) {
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "notifySelectDevice start");
					listener.notifySelectDevice(error, device);
					MyLog.i(false, TAG, "notifySelectDevice end");
				}
			}
		});
	}

	/**
	 * マスタ Player 変更したときの通知を行います。
	 * 
	 * @param error
	 *            エラー
	 * @param device
	 *            マスタ Player
	 */
	private void onSelectMcuDevice(final PlaybackError error, final Device device) {
		// device is dereferenced for the log before posting, so it must not be null here.
		MyLog.i(false, TAG, "onSelectMcuPlayer start[" + error + "][" + device.getDeviceType() + "]");
		MyLog.i(false, TAG, "PlaybackListener size:" + mListenerList.size());
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onSelectMcuPlayer start");
					listener.onSelectMcuDevice(error, device);
					MyLog.i(false, TAG, "onSelectMcuPlayer end");
				}
			}
		});
		MyLog.i(false, TAG, "onSelectMcuPlayer start");
	}

	/**
	 * マスタ Player Controller の変更している通知します。
	 * 
	 * @param changingSelector
	 *            McuSelector
	 */
	private void onChangingController(final McuSelector changingSelector) {
		// Logs at once, while the listeners run later on mHandler's thread; the selector is handed
		// over unchanged.
		MyLog.i(false, TAG, "onChangingController start - [" + changingSelector + "]");
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onChangingController start");
					listener.onChangingController(changingSelector);
					MyLog.i(false, TAG, "onChangingController end");
				}
			}
		});
	}

	/**
	 * マスタ Player Controller の変更されたの通知します。
	 * 
	 * @param error
	 *            エラー
	 */
	private void onChangedController(final PlaybackError error) {
		MyLog.i(false, TAG, "onChangedController start - [" + error + "]");
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "onChangedController start");
					listener.onChangedController(error);
					MyLog.i(false, TAG, "onChangedController end");
				}
			}
		});
	}

	/**
	 * The logs wrap the post, not the delivery; listeners run afterwards on mHandler's thread and
	 * receive no data.
	 */
	private void onBgPlayStateChanged() {
		MyLog.i(false, TAG, "onBgPlayStateChanged start");
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					listener.onBgPlayStateChanged();
				}

			}
		});
		MyLog.i(false, TAG, "onBgPlayStateChanged end");
	}

	/**
	 * Same pattern as onBgPlayStateChanged: an argument-free event posted to every listener.
	 */
	private void onPlayModeChanged() {
		MyLog.i(false, TAG, "onPlayModeChanged start");
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					listener.onPlayModeChanged();
				}

			}
		});
		MyLog.i(false, TAG, "onPlayModeChanged end");
	}

	/**
	 * Spotify の状態が変化した時のイベントです。
	 * 
	 * @param isJack
	 *            Spotify の状態（JACK の有無）
	 */
	private void onSpotifyJack(final boolean isJack) {
		// isJack is captured as a final value, so listeners see the state at the moment of the
		// callback even if it changes before they run.
		MyLog.i(false, TAG, "onSpotifyJack start[" + isJack + "]");
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					listener.onSpotifyJack(isJack);
				}

			}
		});
		MyLog.i(false, TAG, "onSpotifyJack end");
	}

	/**
	 * Eq 状態を取得した時のイベントです。
	 * 
	 * @param error
	 *            エラー
	 * @param hasEQ
	 *            Eq 状態（isEnable）
	 */
	private void hasEQ(final PlaybackError error, final boolean hasEQ) {
		// Relays whether the device supports Eq, as answered by the service after asycHaveEQ.
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(false, TAG, "hasEQ start");
					listener.hasEQ(error, hasEQ);
					MyLog.i(false, TAG, "hasEQ end");
				}
			}
		});
	}

	/**
	 * 待受けダイアログを表示します。
	 */
	private void onShowWaitDialog() {
		// The flag is set inside the posted runnable, so it changes on mHandler's thread just
		// before the listeners see the event; onDismissWaitDialog clears it the same way.
		mHandler.post(new Runnable() {
			public void run() {
				mIsShowingWaitDialog = true;
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(true, TAG, "onShowWaitDialog start");
					listener.onShowWaitDialog();
					MyLog.i(true, TAG, "onShowWaitDialog end");
				}
			}
		});
	}

	/**
	 * 待受けダイアログを解除します。
	 */
	private void onDismissWaitDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				mIsShowingWaitDialog = false;
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(true, TAG, "onDismissWaitDialog start");
					listener.onDismissWaitDialog();
					MyLog.i(true, TAG, "onDismissWaitDialog end");
				}
			}
		});
	}

	/**
	 * Maps the service's onIxdavanIconDialog event to the listeners' method of the same name,
	 * posted on mHandler.
	 */
	private void onShowIxdavanIconViewDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(true, TAG, "onShowIxdavanIconViewDialog start");
					listener.onIxdavanIconDialog();
					MyLog.i(true, TAG, "onShowIxdavanIconViewDialog end");
				}
			}
		});
	}

	/**
	 * The albums array is passed to each listener as it is; every listener receives the same array
	 * object.
	 */
	private void onShowIxdavanAlbumListDialog(final Object[] albums) {
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(true, TAG, "onShowIxdavanAlbumListDialog start");
					listener.onIxdavanAlbumListDialog(albums);
					MyLog.i(true, TAG, "onShowIxdavanAlbumListDialog end");
				}
			}
		});
	}

	/**
	 * Posted like the show event, so a dismiss cannot overtake an earlier show on mHandler's
	 * queue.
	 */
	private void onDismissIxdavanAlbumListDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				for (PlaybackListener listener : mListenerList) {
					MyLog.i(true, TAG, "onDismissIxdavanAlbumListDialog start");
					listener.onDismissIxdavanAlbumListDialog();
					MyLog.i(true, TAG, "onDismissIxdavanAlbumListDialog end");
				}
			}
		});
	}

	/**
	 * EqPlayer のエラーを通知します。<br>
	 * 
	 * @param error
	 *            エラー通知
	 */
	private void onEqPlaybackError(final PlaybackError error) {
		// Eq events bypass mHandler and run on the service's calling thread; with no Eq listener
		// set they are dropped.
		if (mPlaybackEqListener != null) {
			mPlaybackEqListener.onEqPlaybackError(error);
		}
	}

	/**
	 * EqPlayer のボリューム変更に変更した時のイベントです。
	 * 
	 * @param error
	 *            エラー
	 * @param isMute
	 *            ミュートフラグ
	 * @param volume
	 *            ボリューム
	 * @param maxVolume
	 *            ボリューム上限値
	 * @param minVolume
	 *            ボリューム下限値
	 */
	private void onEqChangedVolume(final PlaybackError error, final boolean isMute, final int volume, final int maxVolume, final int minVolume) {
		// Unlike onVolumeChanged, this carries a minimum volume instead of a step size.
		if (mPlaybackEqListener != null) {
			mPlaybackEqListener.onEqChangedVolume(error, isMute, volume, maxVolume, minVolume);
		}
	}

	/**
	 * EqPlayer の Equalizer 変更に変更した時のイベントです。<br>
	 * 
	 * @param error
	 * @param enableEQ
	 * @param bass
	 * @param treble
	 * @param middle
	 */
	private void onEqChangedEq(final PlaybackError error, final boolean enableEQ, final int bass, final int treble, final int middle) {
		// The three band values are forwarded unchanged in the order bass, treble, middle.
		if (mPlaybackEqListener != null) {
			mPlaybackEqListener.onEqChangedEq(error, enableEQ, bass, treble, middle);
		}
	}

	/**
	 * Device を選択します。
	 * 
	 * @param device
	 *            選択 Device
	 * @param startPlayback
	 *            selectPlayer に渡すフラグ
	 */
	public void selectDevice(final Device device, boolean startPlayback) {
		// Logs the type or null, so a null device is allowed here.
		MyLog.i(true, TAG, "selectDevice start["+(device != null ? device.getDeviceType() : null)+"]");
		if (mPlaybackService != null) {
			// Clearing the saved last device makes getSelectDevice report the service's device
			// from now on and ends the selectLastDevice loop at its next check.
			mLastDeviceData = null;
			mLastDevice = null;

			MyLog.i(true, TAG, "mPlaybackService != null");
			mIsPause = false;
			// With mIsProcRestartPlayer true and mRestartPlayer false, onDeviceListUpdated does
			// not start a DMR restart while this selection runs; the selection callback sets both
			// again from its result.
			mIsProcRestartPlayer = true;
			mRestartPlayer = false;

			mPlaybackService.selectPlayer(device, startPlayback);
		}
		MyLog.i(true, TAG, "selectDevice end");
		// Analytics is sent even when the service is not bound and nothing was selected; the
		// screen name joins the device type and the device name.
		if (device != null) {
			AnalyticsManager.getInstance(mContext).screen("SelectSpeaker:" + device.getDeviceType().toString() + ":" + device.getName());
		}
	}

	/**
	 * Mcu Player を選択します。
	 * 
	 * @param device
	 *            選択 Mcu Player
	 * @param selector
	 *            McuSelector
	 */
	public void selectMcuDevice(Device device, McuSelector selector) {
		if(device != null) {
			MyLog.i(true, TAG, "selectMcuPlayer start["+device.getDeviceType()+"]["+selector+"]");
			// Only MCU devices are passed on; any other device is ignored without a callback.
			if (device.isMcu() && mPlaybackService != null) {
				mIsPause = false;
				MyLog.i(true, TAG, "mPlaybackService != null");
				mPlaybackService.selectMcuPlayer(device, selector);
			}
		}
		else {
			MyLog.i(true, TAG, "selectMcuPlayer start[device null]["+selector+"]");
		}
		MyLog.i(true, TAG, "selectMcuPlayer end");
	}

	/**
	 * リトランスミットモードを設定します。
	 * 
	 * @param device ターゲットのdevice
	 */
	public void setRetransmitMode(Device device) {
		if (device == null) {
			return;
		}

		if (mPlaybackService != null) {
			mPlaybackService.setRetransmitMode(device);
		}
	}

	/**
	 * Spotify の JACK を確認します。
	 * 
	 * @return Spotify の JACK があるか否か
	 */
	public boolean isSpotifyJack() {
		// False while the service is not bound.
		boolean ret = false;
		if (mPlaybackService != null) {
			ret = mPlaybackService.isSpotifyJack();
		}
		return ret;
	}

	/**
	 * デバイスが接続されているかを確認します。
	 * 
	 * @return デバイスが接続されているのか否か
	 */
	public boolean isJacked() {
		// False while the service is not bound.
		boolean ret = false;
		if (mPlaybackService != null) {
			ret = mPlaybackService.isJacked();
		}
		return ret;
	}

	/**
	 * デバイスのプレイヤー状態を取得します。
	 * 
	 * @param device
	 *            デバイス
	 * @return PlayerState
	 */
	public PlayerState getPlayerState(Device device) {
		// Without a device or a bound service the state NOT_EXIST is returned as a new object.
		if (device != null && mPlaybackService != null) {
			return mPlaybackService.getPlayerState(device);
		}
		return new PlayerState(PlayerState.PLAYER_STATE.NOT_EXIST);
	}

	/**
	 * Queue を設定します。
	 * 
	 * @param oldDevice
	 *            デバイス（古い）
	 * @param newDevice
	 *            デバイス（新しい）
	 */
	public void changeQueue(Device oldDevice, Device newDevice) {
		// Both devices go to the service as given, including null; nothing happens while unbound.
		if (mPlaybackService != null) {
			mPlaybackService.changeQueue(oldDevice, newDevice);
		}
	}

	/**
	 * ステータス更新を行います。
	 * 
	 * @param device
	 */
	public void playbackControls(final Device device) {
		// A null device is ignored before the service is consulted.
		if (device == null) {
			return;
		}

		if (mPlaybackService != null) {
			mPlaybackService.playbackControls(device);
		}

	}

	/**
	 * 選択しているデバイスを取得します。
	 * 
	 * @return 選択しているデバイス
	 */
	public Device getSelectDevice() {
		// Once the service is bound, a still-pending last device is reported instead of the
		// service's device, so callers see the restored choice while it is being reselected;
		// before binding the result is null.
		if (mPlaybackService != null) {
			if(mLastDevice != null){
				return mLastDevice;
			}
			return mPlaybackService.getDevice();
		}
		return null;
	}

	/**
	 * 選択しているデバイスを保存します。
	 */
	public void saveLastDevice() {
		// Persists id, type and name of the service's current device through LastDevice.save;
		// nothing is written while unbound or with no device selected, so an older saved device
		// stays.
		MyLog.i(true, TAG, "saveLastDevice start");
		if (mPlaybackService != null) {
			Device selectDevice = mPlaybackService.getDevice();
			if (selectDevice != null) {
				MyLog.i(true, TAG, "device name : " + selectDevice.getName());
				MyLog.i(true, TAG, "device type : " + selectDevice.getDeviceType());
				MyLog.i(true, TAG, "device id   : " + selectDevice.getId());
				LastDevice lastDeviceData = new LastDevice();
				lastDeviceData.setDeviceId(selectDevice.getId());
				lastDeviceData.setDeviceType(selectDevice.getDeviceType());
				lastDeviceData.setName(selectDevice.getName());
				LastDevice.save(mContext, lastDeviceData);
			}
		}
		MyLog.i(true, TAG, "saveLastDevice end");
	}

	/**
	 * 選択したデバイスを読み込みます。
	 */
	private void loadLastDevice() {
		MyLog.i(true, TAG, "loadLastDevice start");
		mLastDeviceData = LastDevice.load(mContext);
		if(mLastDeviceData != null) {
			// A saved MCU device is reloaded as ALLPLAY, so startup reselects it as an AllPlay
			// device; with nothing saved, the SELF type with DeviceManager's self id and a blank
			// name is used.
			if(mLastDeviceData.getDeviceType() == Device.DeviceType.MCU){
				mLastDeviceData.setDeviceType(Device.DeviceType.ALLPLAY);
			}
		}
		else {
			mLastDeviceData = new LastDevice();
			mLastDeviceData.setDeviceType(Device.DeviceType.SELF);
			mLastDeviceData.setDeviceId(DeviceManager.getInstance().getSelfId());
			mLastDeviceData.setName("");
		}
		// makeDevice builds the Device that selectLastDevice first passes to selectDevice and that
		// getSelectDevice reports in the meantime.
		mLastDevice = DeviceManager.getInstance().makeDevice(mLastDeviceData.getDeviceType(),
															mLastDeviceData.getDeviceId(), mLastDeviceData.getName());
		
		MyLog.i(true, TAG, "device name : " + mLastDeviceData.getName());
		MyLog.i(true, TAG, "device type : " + mLastDeviceData.getDeviceType());
		MyLog.i(true, TAG, "device id   : " + mLastDeviceData.getDeviceId());
		MyLog.i(true, TAG, "loadLastDevice end");
	}

	/**
	 * DataSourceを設定します。
	 */
	public void setDataSource() {
		if (mPlaybackService != null) {
			mPlaybackService.setDataSource();
		}
	}

	/**
	 * 次のDataSourceを設定します。
	 */
	public void setNextDataSource() {
		if (mPlaybackService != null) {
			mPlaybackService.setNextDataSource();
		}
	}

	/**
	 * Next Content変わった場合の対応
	 */
	private void onNextContentChanged() {
		if (mPlaybackService != null) {
			// Called from the queue listener only while playing.
			mPlaybackService.onNextContentChanged();
		}
	}

	/**
	 * 最後の位置から再生を開始します。
	 */
	public void playStartingPosition() {
		MyLog.i(true, TAG, "playStartingPosition start");
		if (mPlaybackService != null) {
				// Unlike play(), this calls the service directly on the caller's thread and leaves
				// mIsPause unchanged.
				mPlaybackService.playStartingPosition();
		}
		MyLog.i(true, TAG, "playStartingPosition end");
	}

	/**
	 * 再生します。
	 */
	public void play() {
		MyLog.i(true, TAG, "play start");
		if (mPlaybackService != null) {
			// The work is posted to the main looper, so play() returns before the service is
			// called, and the flags read inside are those current when the runnable runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mPlaybackService != null) {
						// While an MCU player is being released, play only records the request;
						// the next notifySelectDevice or onSelectDevice decides whether playback
						// starts.
						if (mIsStartupPlayer) {
							mStartupAfterPlay = true;
						} else {
							mStartupAfterPlay = false;
							// In the isSpotifyJack state a remembered pause is dropped, so
							// playDataSource runs instead of a resume.
							if (isSpotifyJack()) {
								mIsPause = false;
							}

							// After pause() (here, or from the notification or a media key), play()
							// calls the service's pause() again instead of playDataSource and clears the flag.
							if (mIsPause) {
								mPlaybackService.pause();
								mIsPause = false;
							} else {

								// optUI runs before playDataSource here, as it does before
								// skipNext and skipPrev.
								mPlaybackService.optUI();
								mPlaybackService.playDataSource();
							}
						}
						// Wake lock and power control are requested in every branch, including the
						// deferred startup one.
						mPlaybackService.setNewWakeLock();
						mPlaybackService.startPowerControl();
					}
				}
			});
		}

		MyLog.i(true, TAG, "play end");
	}

	/**
	 * コンテンツ を選択して、再生をします。
	 * 
	 * @param content
	 *            コンテンツ
	 */
	public void play(Content content) {
		// content must not be null, since its title is read for the log first.
		MyLog.i(true, TAG, "play start[" + content.getTitle() + "]");
		if (mPlaybackService != null) {
			mPlaybackService.play(content);
		}
		MyLog.i(true, TAG, "play end");
	}

	/**
	 * 一時停止します。
	 */
	public void pause() {
		MyLog.i(true, TAG, "pause start");
		if (mPlaybackService != null) {
			// mIsPause is set only after the service call and only when bound; play() reads it to
			// choose a resume over a fresh start.
			mPlaybackService.pause();
			mIsPause = true;
		}
		MyLog.i(true, TAG, "pause end");
	}

	/**
	 * 再生を停止します。
	 */
	public void stop() {
		if (mPlaybackService != null) {
			mPlaybackService.stop();
			// Stopping clears mIsPause so the next play() loads content with playDataSource
			// instead of resuming; stopRecording and the skips below do the same.
			mIsPause = false;
		}
	}

	/**
	 * Stop Button with recording
	 */
	public void stopRecording() {
		if (mPlaybackService != null) {
			mPlaybackService.stopRecording();
			mIsPause = false;
		}
	}

	/**
	 * 次のコンテンツへ移動します。
	 */
	public void skipNext() {
		if (mPlaybackService != null) {
			// optUI runs before the skip; mIsPause is cleared because the skipped-to content
			// should start fresh on the next play().
			mPlaybackService.optUI();
			mPlaybackService.skipNext();
			mIsPause = false;
		}
	}

	/**
	 * 前のコンテンツへ移動します。
	 */
	public void skipPrev(boolean forced) {
		if (mPlaybackService != null) {
			mPlaybackService.optUI();
			// forced is passed through to the service unchanged.
			mPlaybackService.skipPrev(forced);
			mIsPause = false;
		}
	}

	/**
	 * シーク位置を変更します。
	 * 
	 * @param seekPos
	 *            シーク位置
	 */
	public void seek(final long seekPos) {
		if (mPlaybackService != null) {
			// The position is passed to the service as given; no range check is made here.
			mPlaybackService.seek(seekPos);
		}
	}

	/**
	 * 指定位置まで早戻しします。
	 * 
	 * @param isStart
	 *            開始、終了フラグ（true: 開始、false：終了）
	 */
	public void searchB(boolean isStart) {
		if (mPlaybackService != null) {
			// isStart true begins and false ends the search; the service handles the stepping.
			mPlaybackService.searchB(isStart);
		}
	}

	/**
	 * 指定位置まで早送りします。
	 * 
	 * @param isStart
	 *            開始、終了フラグ（true: 開始、false：終了）
	 */
	public void searchF(boolean isStart) {
		if (mPlaybackService != null) {
			mPlaybackService.searchF(isStart);
		}
	}

	/**
	 * Spotify JACK の再生を行います。
	 */
	public void playSpotifyJack() {
		if (mPlaybackService != null) {
			mPlaybackService.playSpotifyJack();
		}
	}

	/**
	 * 再生したかどうかを確認します。
	 * 
	 * @return 再生したかどうか
	 */
	public boolean isPlaying() {
		// False while unbound; otherwise the service's answer.
		return mPlaybackService != null && mPlaybackService.isPlaying();
	
	}

	/**
	 * 一時停止したか否か.
	 * 
	 * @return 一時停止フラグ
	 */
	public boolean isPaused() {
		// Asks the service, not the local mIsPause flag, so a pause made elsewhere is also
		// reflected.
		return mPlaybackService != null && mPlaybackService.isPaused();
	}

	/**
	 * 再生中だがリトランスミットできないかを確認します。
	 * 
	 * @return 再生中だがリトランスミットできないか否か
	 */
	public boolean isPlayButCannotReTransmit() {
		return mPlaybackService != null && mPlaybackService.isPlayButCannotReTransmit();
	}

	/**
	 * Player をリセットします。
	 */
	private void reset() {
		if (mPlaybackService != null) {
			mPlaybackService.reset();
		}
	}

	/**
	 * 再生位置を取得します。
	 * 
	 * @return 再生位置
	 */
	public long getPosition() {
		// 0 while unbound.
		long position = 0L;
		if (mPlaybackService != null) {
			position = mPlaybackService.getPosition();
		}
		return position;
	}

	/**
	 * Volume を取得します。
	 */
	public void getVolume() {
		if (mPlaybackService != null) {
			mPlaybackService.getVolume();
		}
	}

	/**
	 * Volume を設定します。
	 * 
	 * @param percent
	 *            パーセント
	 */
	public void setVolume(int percent) {
		if (mPlaybackService != null) {
			// Two overloads: this one targets the current device, the next one a player identified
			// by id.
			mPlaybackService.setVolume(percent);
		}
	}

	/**
	 * プレーヤのIDを設定してVolume を設定します。
	 */
	public void setVolume(String playerId,int percent) {
		if (mPlaybackService != null) {
			mPlaybackService.setVolume(playerId,percent);
		}
	}

	public void updateGroupVolumeGradientTable() {
		if (mPlaybackService != null) {
			mPlaybackService.updateGroupVolumeGradientTable();
		}
	}

	/**
	 * Volume を音量Up します。
	 */
	public void volumeUp() {
		if (mPlaybackService != null) {
			mPlaybackService.volumeUp();
		}
	}

	/**
	 * Volume を音量Down します。
	 */
	public void volumeDown() {
		if (mPlaybackService != null) {
			mPlaybackService.volumeDown();
		}
	}

	/**
	 * ボリュームの段階数を取得します。
	 * 
	 * @return ボリュームの段階数
	 */
	public int getVolumeMax() {
		// Used while unbound; once bound, the service's step count replaces it.
		int volumeMax = 100;	//デフォルトは100段階
		if (mPlaybackService != null) {
			volumeMax = mPlaybackService.getVolumeMax();
		}
		return volumeMax;
	}

	/**
	 * Eq のサポートの有無を取得します。
	 */
	public void asycHaveEQ() {
		if (mPlaybackService != null) {
			mPlaybackService.asycHaveEQ();
		}
	}

	/**
	 * Eq 情報を取得します。
	 */
	public void getEq() {
		if (mPlaybackService != null) {
			mPlaybackService.getEq();
		}
	}

	/**
	 * Eq 有効を設定します。
	 * 
	 * @param isEnable
	 *            Eq 有効フラグ
	 */
	public void setEq(boolean isEnable) {
		if (mPlaybackService != null) {
			mPlaybackService.setEq(isEnable);
		}
	}

	/**
	 * Eq BASS を設定します。
	 * 
	 * @param bass
	 *            Eq BASS
	 */
	public void setBass(int bass) {
		if (mPlaybackService != null) {
			mPlaybackService.setBass(bass);
		}
	}

	/**
	 * Eq TREBLE を設定します。
	 * 
	 * @param treble
	 *            Eq TREBLE
	 */
	public void setTreble(int treble) {
		if (mPlaybackService != null) {
			mPlaybackService.setTreble(treble);
		}
	}

	/**
	 * Eq MID を設定します。
	 * 
	 * @param mid
	 *            Eq MID
	 */
	public void setMiddle(int mid) {
		if (mPlaybackService != null) {
			mPlaybackService.setMiddle(mid);
		}
	}

	/**
	 * PlayState 変更コントロールボタンの設定可否を返します。
	 * 
	 * @return 設定可否（true:設定可　false:設定不可）
	 */
	public boolean hasPlayControl() {
		// Control availability defaults to true while unbound, so these buttons are enabled before
		// the service connects; retransmit control and content selection default to false instead.
		if (mPlaybackService != null) {
			return mPlaybackService.hasPlayControl();
		}
		return true;
	}

	/**
	 * Stop制御コントロールボタンの設定可否を返します。
	 * 
	 * @return 設定可否（true:設定可　false:設定不可）
	 */
	public boolean hasStopControl() {
		if (mPlaybackService != null) {
			return mPlaybackService.hasStopControl();
		}
		return true;
	}

	/**
	 * 次スキップコントロールボタンの設定可否を返します。
	 * 
	 * @return 設定可否（true:設定可　false:設定不可）
	 */
	public boolean hasFSkipControl() {
		if (mPlaybackService != null) {
			return mPlaybackService.hasFSkipControl();
		}
		return true;
	}

	/**
	 * 前スキップコントロールボタンの設定可否を返します。
	 * 
	 * @return 設定可否（true:設定可　false:設定不可）
	 */
	public boolean hasRSkipControl() {
		if (mPlaybackService != null) {
			return mPlaybackService.hasRSkipControl();
		}
		return true;
	}

	/**
	 * RetransmitControl状態を返します。
	 * 
	 * @return 状態（true:有効　false:無効）
	 */
	public boolean hasRetransmitControl() {
		// Unlike the play, stop and skip controls, this defaults to false while unbound.
		if (mPlaybackService != null) {
			return mPlaybackService.hasRetransmitControl();
		}
		return false;
	}

	/**
	 * BrowseModeの変更禁止/許可を切り替えます。
	 * 
	 * @param isProcRestartPlayer
	 *            状態（true:有効　false:無効）
	 */
	public void setCannotChangeBrowseMode(boolean isProcRestartPlayer) {
		if (mPlaybackService != null) {
			mPlaybackService.setCannotChangeBrowseMode(isProcRestartPlayer);
		}
	}

	/**
	 * Queueからコンテンツを選択できるかを確認します。
	 * 
	 * @return Queueからコンテンツを選択できるか否か
	 */
	public boolean canSelectContent() {
		if (mPlaybackService != null) {
			return mPlaybackService.canSelectContent();
		}
		// False while unbound, so content cannot be chosen from the queue before the service
		// connects.
		return false;
	}

	/**
	 * コンテンツの再生時間を初期化します。
	 */
	public void clearContentDuration() {
		if (mPlaybackService != null) {
			mPlaybackService.clearContentDuration();
		}
	}

	/**
	 * コンテンツの再生時間を取得します。
	 * 
	 * @return コンテンツの再生時間
	 */
	public long getContentDuration() {

		// The service's duration is used only for DMR, SELF and Bluetooth devices with a non-null
		// playback and only when it is not negative. Example: a DMR device whose service reports
		// -1 falls through to the queue.
		if (mPlaybackService != null) {
			Device device = mPlaybackService.getDevice();

			if (device != null) {
				if (device.isDmr() || device.isSelf() || device.isBluetooth()) {
					if (mPlaybackService.isNullPlayback() == false) {
						long duration = mPlaybackService.getContentDuration();
						if (duration >= 0) {
							return duration;
						}
					}
				}
			}
		}

		// Fallback: the duration of the first resource of the queue's current content, or 0 when
		// there is no content or no resource.
		if (mQueueManager != null && mQueueManager.getCurrentContent() != null) {
			List<ContentRes> contentRes = mQueueManager.getCurrentContent().getResList();
			if (contentRes != null && contentRes.size() > 0) {
				return mQueueManager.getCurrentContent().getResList().get(0).getDuration();
			}
		}
		return 0;

	}

	/**
	 * McuControllerを取得します。
	 * 
	 * @return McuController McuController
	 */
	public McuController getMcuController() {
		MyLog.i(true, TAG, "getMcuController start");
		// Null while unbound.
		if (mPlaybackService != null) {
			return mPlaybackService.getMcuController();
		}
		MyLog.i(true, TAG, "getMcuController end");
		return null;
	}

	/**
	 * リトランスミットかどうか通知します。
	 * 
	 * @param isReTransmit true:リトランスミット false:リトランスミット以外
	 */
	public void setReTransmit(boolean isReTransmit) {
		MyLog.i(true, TAG, "setReTransmit start");
		if (mPlaybackService != null) {
			mPlaybackService.setReTransmit(isReTransmit);
		}
		MyLog.i(true, TAG, "setReTransmit end");
	}

	/**
	 * マスタから送られてきたコンテンツリストを返します。
	 * 
	 * @return List<List<McuContent>> コンテンツリスト
	 */
	public ArrayList<ArrayList<McuContent>> getMcuContentList() {
		MyLog.i(true, TAG, "getMcuContentList start");
		// A new empty list instead of null while unbound, so callers can iterate without a null
		// check.
		if (mPlaybackService != null) {
			return mPlaybackService.getMcuContentList();
		}
		MyLog.i(true, TAG, "getMcuContentList end");
		return new ArrayList<ArrayList<McuContent>>();
	}

	/**
	 * AllPlay 以外の Device を取得します。
	 */
	public Device getDeviceOtherAllplay() {
		if (mPlaybackService != null) {
			return mPlaybackService.getDeviceOtherAllplay();
		}
		return null;
	}

	/**
	 * 最後に選択したデバイスに接続します。
	 */
	private void selectLastDevice() {

		// Runs on its own thread and polls every 100 ms until mLastDeviceData is null or the saved
		// device is found.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mFirstSelectLastDevice = true;
				mProcessSelectLastDevice = false;
				// selectDevice clears mLastDeviceData while the service is bound, so the loop ends
				// at the check after its first call; a wait for the service to bind keeps it
				// polling.
				while (mLastDeviceData != null) {
					if (mPlaybackService != null) {
						if (!mProcessSelectLastDevice) {
							mProcessSelectLastDevice = true;

							if (mFirstSelectLastDevice) {
								// The first pass selects the Device built by loadLastDevice
								// without starting playback.
								selectDevice(mLastDevice, false);
							} else {
								// Later passes look the saved type and id up in DeviceManager and
								// stop after selecting a match.
								Device device = DeviceManager.getInstance().search(mLastDeviceData.getDeviceType(), mLastDeviceData.getDeviceId());
								if (device != null) {
									selectDevice(device, false);
									break;
								}
							}
						}
					}
					Util.sleep(100);
				}
			}
		}).start();
	}

	public Queue.RandomSwitch getRandom() {
		if (mPlaybackService != null) {
			return mPlaybackService.getRandom();
		}
		// OFF while unbound; getRepeat likewise returns NONE.
		return Queue.RandomSwitch.OFF;
	}

	public Queue.RepeatType getRepeat() {
		if (mPlaybackService != null) {
			return mPlaybackService.getRepeat();
		}
		return Queue.RepeatType.NONE;
	}

	/**
	 * 次のrandomに切り替えます。
	 * 
	 */
	public void nextRandom() {
		if (mPlaybackService != null) {
			// The service chooses the next random mode; nothing changes while unbound.
			mPlaybackService.nextRandom();
		}
	}

	/**
	 * 次のRepeatTypeに切り替えます。
	 * 
	 */
	public void nextRepeatType() {
		if (mPlaybackService != null) {
			mPlaybackService.nextRepeatType();
		}
	}

	public void setAllPlayVolumeListener(AllPlayVolumeListener listener) {
		// A listener set while unbound is not stored anywhere.
		if(mPlaybackService != null) {
			mPlaybackService.setAllPlayVolumeListener(listener);
		}
	}

	public Content getCurrentContent() {
		if(mPlaybackService != null) {
			return mPlaybackService.getCurrentContent();
		}
		return null;
	}

	/**
	 * Reads the current content of the given device through the service; null while unbound.
	 */
	public Content getCurrentContent(Device device) {
		if(mPlaybackService != null) {
			return mPlaybackService.getCurrentContent(device);
		}
		return null;
	}

	/**
	 * PlaybackServiceからリコーディングフラグを取得
	 */
	public boolean isRecording() {
		return mPlaybackService != null && mPlaybackService.isRecording();
	}

	/**
	 * PlaybackServiceからデリートフラグを取得
	 */
	public boolean isDeleting() {
		return mPlaybackService != null && mPlaybackService.isDeleting();
	}

	/**
	 * 現在の再生デバイスがマスタかどうか判定する
	 * 
	 * @return true:MCUplayer false:not MCUplayer
	 */
	public boolean isMcuPlayer() {
		// False while unbound or with no device selected.
		if(mPlaybackService != null) {
			Device device = mPlaybackService.getDevice();
			if(device != null) {
				return device.isMcu();
			}
		}
		return false;
	}

	/**
	 * マスタから送られてきたプレイリストに変更があることを通知するインターフェースです。
	 */
	public void updatePlaylist() {
		// Nothing is queued while unbound; the update is simply skipped.
		if(mPlaybackService != null) {
			mPlaybackService.updatePlaylist();
		}
	}

	/**
	 * Zone 内の AllPlay Player と同じ IP の DMR 機器に JACK を設定します。
	 */
	public void setDmrPlayerJack(Zone zone) {
		// Matches AllPlay players in the zone to DMR devices by IP address and asks the service to
		// set the jack on the first DMR for which it succeeds.
		MyLog.i(true, TAG, "setDmrPlayerJack start");
		if (zone == null) {
			return;
		}

		List<Player> playerlist = zone.getPlayers();
		if (playerlist == null || playerlist.size() == 0) {
			return;
		}

		// DMR
		List<Device> devicelist = DeviceManager.getInstance().getDmrDeviceList();
		if (devicelist == null || devicelist.size() == 0) {
			return;
		}
		
		MyLog.i(true, TAG, "players : " + playerlist.size());
		MyLog.i(true, TAG, "devices : " + devicelist.size());

		// Each zone player is looked up in AllPlayMcuDeviceManager by its id; players without a
		// device there are skipped.
		for (Player playerInzone : playerlist) {
			com.qualcomm.qce.allplay.controllersdk.Device dev = AllPlayMcuDeviceManager.getInstance().getAllplayDevice(
				playerInzone.getID());

			if (dev != null) {
				String romePlayerIP = AllPlayMcuDeviceManager.getInstance().getAllPlayerDeviceIPAddress(dev);
				

				MyLog.i(true, TAG, "AllPlay IP : " + romePlayerIP);

				for (Device device : devicelist) {
					// DMR entries are cast to UpnpDevice and their int IP is converted to a string
					// only when positive, so zero or negative addresses never match.
					int ip = ((UpnpDevice)device).getIp();
					if(ip > 0) {
						String dmpPlayerIP = Util.convertIpAddressIntToString(ip);

						MyLog.i(true, TAG, "DMR IP : " + dmpPlayerIP);

						if (!TextUtils.isEmpty(dmpPlayerIP)) {
							if (dmpPlayerIP.equals(romePlayerIP)) {
								String upnpId = device.getId();
								if(mPlaybackService != null) {
									// A false result keeps the search going over the remaining DMR
									// devices and players; the method returns on the first
									// success.
									if(mPlaybackService.setDmrPlayerJack(upnpId)) {
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 接続中の Bluetooth Device がライトスピーカーの場合、ボタンを有効にするかを返します
	 * 
	 * @return ボタンを有効にするか否か
	 */
	public boolean isEnabledLightSpeakerButton() {
		// The button is enabled only when the selected device is Bluetooth and the connected A2DP
		// device's name equals a fixed model string, ignoring case; any null along the way gives
		// false.
		boolean isEnabled = false;
		if (mPlaybackService == null) {
			return false;
		}
		Device device = mPlaybackService.getDevice();

		if (device != null) {
			if (device.isBluetooth()) {
				BluetoothDevice btDevice = mPlaybackService.getConnectedDeviceA2dp();
				if (btDevice != null) {
					String name = btDevice.getName();
					if (name != null) {
						if (name.equalsIgnoreCase("SC-LT200/205")) {
							isEnabled = true;
						}
					}
				}
			}
		}

		return isEnabled;
	}

	/**
	 * 接続されたBluetooth Deviceデバイスを返します
	 * 
	 * @return BluetoothDevice 接続されたBluetooth Deviceデバイス
	 */
	public BluetoothDevice getConnectedDeviceA2dp() {
		// Null while unbound.
		if (mPlaybackService == null) {
			return null;
		}
		return mPlaybackService.getConnectedDeviceA2dp();
	}

	/**
	 * Bluetoothヘッドが接続されているか
	 * 
	 * @return boolean 接続されているか
	 */
	public boolean isConnectedA2dp() {
		// False while unbound.
		return mPlaybackService != null && mPlaybackService.isConnectedA2dp();
	}

	/**
	 * すべて切断を行います
	 */
	public void disconnectAll() {
		if (mPlaybackService != null) {
			mPlaybackService.disconnectAll();
		}
	}

	/**
	 * Bluetooth Deviceデバイスからの接続を受け付けるか否かを設定します
	 */
	public void setAutoBluetoothReconnectionEnable(boolean isAutoReconnt) {
		// isAutoReconnt is passed through unchanged; nothing is stored while unbound.
		if (mPlaybackService != null) {
			mPlaybackService.setAutoBluetoothReconnectionEnable(isAutoReconnt);
		}
	}

	/**
	 * Uses getSelectDevice, so during startup the zone of the restored last device may be looked
	 * up.
	 */
	public Zone getSelectedDeviceZone() {
		Device selectedDevice = getSelectDevice();
		if (selectedDevice == null) {
			return null;
		}

		Zone zone = null;
		// For AllPlay the zone comes from the device itself; for MCU the device id is used as the
		// zone name in AllPlayMcuDeviceManager; every other type yields null.
		if (selectedDevice.isAllPlay()) {
			AllPlayDevice allPlayDevice = (AllPlayDevice) selectedDevice;
			zone = allPlayDevice.getZone();
		} else if (selectedDevice.isMcu()) {
			String zoneName = selectedDevice.getId();
			AllPlayMcuDeviceManager manager = AllPlayMcuDeviceManager.getInstance();
			zone = manager.getZone(zoneName);
		}

		return zone;
	}

	private final ServiceConnection mPlaybackServiceConnection = new ServiceConnection() {
		// The binder is cast to PlaybackServiceLocalBinder, so the service must run in this
		// process; both listeners are attached before selectLastDevice, so the last device's
		// selection result reaches mInternalListener.
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			mPlaybackService = ((PlaybackService.PlaybackServiceLocalBinder)service).getService();
			mPlaybackService.setListener(mInternalListener);
			mPlaybackService.setEqListener(mInternalEqListener);
			PlaybackManager.getInstance().selectLastDevice();
		}

		public void onServiceDisconnected(final ComponentName name) {
			// From here on every forwarding method falls back to its default until a new
			// connection stores a service again.
			mPlaybackService = null;
		}
	};

	/** Internal Listener&EventHandler */

	/** Player のイベントコールバック. */
	private final PlaybackListener mInternalListener = new PlaybackListener() {
		// Service callbacks come in here and go to the singleton's private notifiers, which post
		// them to the UI listeners; the selection and restart callbacks also update the shared
		// flags first.
		public void onVolumeChanged(PlaybackError error, boolean isMute, int volume, int maxVolume, int volumeStep) {
			PlaybackManager.getInstance().onVolumeChanged(error, isMute, volume, maxVolume, volumeStep);
		}

		public void onPlaybackError(final PlaybackError error) {
			PlaybackManager.getInstance().onPlaybackError(error);
		}

		public void onPlayStateChanged(final PlayState state) {
			PlaybackManager.getInstance().onPlayStateChanged(state);
		}

		public void onGetPositionComplete(PlaybackError error, long msec) {
			PlaybackManager.getInstance().onGetPositionComplete(error, msec);
		}

		public void onContentInfoChanged(PlaybackError error, int status) {
			PlaybackManager.getInstance().onContentInfoChanged(error, status);
		}

		@Override
		public void hasEQ(final PlaybackError error, final boolean hasEQ) {
			PlaybackManager.getInstance().hasEQ(error, hasEQ);
		}

		@Override
		public void onShowWaitDialog() {
			PlaybackManager.getInstance().onShowWaitDialog();
		}

		@Override
		public void onDismissWaitDialog() {
			PlaybackManager.getInstance().onDismissWaitDialog();
		}

		@Override
		public void onIxdavanIconDialog() {
			PlaybackManager.getInstance().onShowIxdavanIconViewDialog();
		}

		@Override
		public void onIxdavanAlbumListDialog(final Object[] albums) {
			PlaybackManager.getInstance().onShowIxdavanAlbumListDialog(albums);
		}

		@Override
		public void onDismissIxdavanAlbumListDialog() {
			PlaybackManager.getInstance().onDismissIxdavanAlbumListDialog();
		}

		@Override
		public void onSelectDevice(final PlaybackError error, final Device device) {
			MyLog.i(true, TAG, "onSelectDevice start - service");
			MyLog.i(true, TAG, "mProcessSelectLastDevice : " + mProcessSelectLastDevice );
			MyLog.i(true, TAG, "mFirstSelectLastDevice : " + mFirstSelectLastDevice );

			// Frees the selectLastDevice loop for another attempt before the queue is switched.
			mProcessSelectLastDevice = false;

			// 最初の選択時、または成功時のみ現在の Queue を切り替える
			if (mFirstSelectLastDevice) {
				QueueManager.getInstance().changerCurrentQueue(device);
			} else {
				if (error == PlaybackError.OK) {
					QueueManager.getInstance().changerCurrentQueue(device);
				}
			}

			// フラグをクリア
			mFirstSelectLastDevice = false;

			PlaybackManager.getInstance().onSelectDevice(error, device);
			// On failure the saved last device is dropped unless the device is a DMR; on success
			// it is always dropped.
			if (error != PlaybackError.OK) {
				if (device == null) {
					mLastDevice = null;
					mLastDeviceData = null;
				} else if (device.isDmr()) {
					//DMR の場合は最後に選択したデバイスを保持する
				} else {
					mLastDevice = null;
					mLastDeviceData = null;
				}
			}
			else {
				mLastDevice = null;
				mLastDeviceData = null;

				// After an MCU player release, a successful selection starts playback here whether
				// or not play() was called.
				if(mIsStartupPlayer && mPlaybackService != null) {
					mPlaybackService.playDataSource();
				}
			}
			mIsStartupPlayer = false;

			//restartPlayer
			PlaybackManager.getInstance().mRestartPlayer = (error != PlaybackError.OK);
			PlaybackManager.getInstance().mIsProcRestartPlayer = false;
			MyLog.i(true, TAG, "onSelectDevice end - service");
		}

		@Override
		public void onSelectMcuDevice(final PlaybackError error, final Device device) {
			MyLog.i(true, TAG, "onSelectMcuPlayer start - service");
			if(error == PlaybackError.OK) {
				QueueManager.getInstance().changerCurrentQueue(device);
			}
			PlaybackManager.getInstance().onSelectMcuDevice(error, device);
			MyLog.i(true, TAG, "onSelectMcuPlayer end - service");
		}

		@Override
		public void onChangingController(McuSelector changingSelector) {
			MyLog.i(true, TAG, "onChangingController start - [" + changingSelector + "]");

			PlaybackManager.getInstance().onChangingController(changingSelector);

		}

		@Override
		public void onChangedController(PlaybackError error) {
			MyLog.i(true, TAG, "onChangedController start - [" + error + "]");

			PlaybackManager.getInstance().onChangedController(error);

		}

		@Override
		public void onRestartPlayer(PlaybackError error, Device device) {
			// device must not be null, since its name is read for the log.
			MyLog.i(true, TAG, "onRestartPlayer start - [" + device.getName() + "]");
			MyLog.e(true, TAG, "mProcessSelectLastDevice : " + mProcessSelectLastDevice );
			MyLog.e(true, TAG, "mFirstSelectLastDevice : " + mFirstSelectLastDevice );

			PlaybackManager.getInstance().onRestartPlayer(error, device);

			// As in the selection callbacks, a failed restart stays pending and the in-flight flag
			// is cleared, so the next DMR list update tries again.
			PlaybackManager.getInstance().mRestartPlayer = (error != PlaybackError.OK);
			PlaybackManager.getInstance().mIsProcRestartPlayer = false;

			MyLog.i(true, TAG, "onRestartPlayer end");
		}

		@Override
		public void onChangedBluetoothState(boolean doReconnect, Device device) {
			PlaybackManager.getInstance().onChangedBluetoothState(doReconnect, device);
		}

		@Override
		public void onBgPlayStateChanged() {
			PlaybackManager.getInstance().onBgPlayStateChanged();
		}

		@Override
		public void onPlayModeChanged() {
			PlaybackManager.getInstance().onPlayModeChanged();
		}

		@Override
		public void onSpotifyJack(final boolean isJack) {
			PlaybackManager.getInstance().onSpotifyJack(isJack);
		}

		@Override
		public void notifySelectDevice(PlaybackError error, Device device) {
			MyLog.i(true, TAG, "notifySelectDevice start - service[" + error + "]");
			MyLog.i(true, TAG, "mProcessSelectLastDevice : " + mProcessSelectLastDevice );
			MyLog.i(true, TAG, "mFirstSelectLastDevice : " + mFirstSelectLastDevice );
			MyLog.i(true, TAG, "mIsStartupPlayer : " + mIsStartupPlayer);
			MyLog.i(true, TAG, "mStartupAfterPlay : " + mStartupAfterPlay);

			// Same queue, last-device and flag handling as onSelectDevice; only the automatic
			// playback condition differs.
			mProcessSelectLastDevice = false;

			// 最初の選択時、または成功時のみ現在の Queue を切り替える
			if (mFirstSelectLastDevice) {
				QueueManager.getInstance().changerCurrentQueue(device);
			} else {
				if (error == PlaybackError.OK) {
					QueueManager.getInstance().changerCurrentQueue(device);
				}
			}

			// フラグをクリア
			mFirstSelectLastDevice = false;

			PlaybackManager.getInstance().notifySelectDevice(error, device);
			if (error != PlaybackError.OK) {
				if (device == null) {
					mLastDevice = null;
					mLastDeviceData = null;
				} else if (device.isDmr()) {
					//DMR の場合は最後に選択したデバイスを保持する
				} else {
					mLastDevice = null;
					mLastDeviceData = null;
				}
			}
			else {
				mLastDevice = null;
				mLastDeviceData = null;

				if(mIsStartupPlayer && mPlaybackService != null) {
					// Non-AllPlay devices always play after a startup; AllPlay devices only if
					// play() was called meanwhile. Example: release, no play(), OK for AllPlay
					// gives no playback; the same with play() called gives playDataSource.
					if(!device.isAllPlay() || mStartupAfterPlay) {
						mPlaybackService.playDataSource();
					}
				}
			}
			mIsStartupPlayer = false;

			//restartPlayer
			PlaybackManager.getInstance().mRestartPlayer = (error != PlaybackError.OK);
			PlaybackManager.getInstance().mIsProcRestartPlayer = false;
			MyLog.i(true, TAG, "notifySelectDevice end - service");
		}

		@Override
		public void onShowSkipNotAvailable() {
			// Posted like the other notifications; it carries no data.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (PlaybackListener listener : mListenerList) {
						listener.onShowSkipNotAvailable();
					}
				}});
		}

		@Override
		public void onAllowForwardSkipAnimation() {
			// Same pattern: every listener is told on mHandler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (PlaybackListener listener : mListenerList) {
						listener.onAllowForwardSkipAnimation();
					}
				}});
		}

	};

	/** EqPlayer のイベントコールバック. */
	private final PlaybackEqListener mInternalEqListener = new PlaybackEqListener() {
		// Eq callbacks are relayed straight to the single Eq listener without posting.
		public void onEqChangedVolume(final PlaybackError error, final boolean isMute, final int volume, final int maxVolume, final int minVolume) {
			PlaybackManager.getInstance().onEqChangedVolume(error, isMute, volume, maxVolume, minVolume);
		}

		public void onEqPlaybackError(final PlaybackError error) {
			PlaybackManager.getInstance().onEqPlaybackError(error);
		}

		public void onEqChangedEq(final PlaybackError error, final boolean enableEQ, final int bass, final int treble, final int middle) {
			PlaybackManager.getInstance().onEqChangedEq(error, enableEQ, bass, treble, middle);
		}
	};

}
