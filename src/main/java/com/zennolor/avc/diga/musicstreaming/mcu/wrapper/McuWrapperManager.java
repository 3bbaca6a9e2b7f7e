/*
 * Sends MCU commands to one worker thread per player and passes MCU notifications back to
 * listeners on the main thread. sendCommand picks the target ID. getPlayerThread finds or starts a
 * HandlerThread for that ID, and postCommand attaches the thread to the command and posts it
 * there. Commands for one player therefore run in order while other players proceed on their own
 * threads. Notifications from McuControlManager arrive through mListener, are posted to the main
 * looper and are dispatched by command code to every notify listener. A session loss also clears
 * that player's cached interface. initiate stores the Context that new threads use to reach the
 * manager, and finish quits every thread and releases the manager.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlManager;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.IMcuControlValue;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SoundStatus;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * MCU制御を行うためのラッパークラス<br>
 * <br>
 * プレイヤーごとに個別スレッドを生成してMCUコマンドを実行する。<br>
 * したがって、あるプレイヤーでコマンドを処理中でも、別のプレイヤーへのコマンドを実行することが可能。<br>
 */
public class McuWrapperManager {
	
	private final static boolean DEBUG = false;
	private final static String TAG = "McuWrapperManager";

	/** シングルトンインスタンス */
	private static McuWrapperManager sWrapperManager = new McuWrapperManager();

	/**
	 * Set by initiate and nulled by finish. isFoundAllJoyn dereferences it without a check, so
	 * that method must be called between the two.
	 */
	private McuControlManager 						mManager;				///! MCU制御マネージャ

	/**
	 * Handed to each new PlayerThread when it is created. A thread keeps the value it was given,
	 * so it sees a later initiate only if it is created after that call.
	 */
	private Context 								mContext = null;									///! ラッパークラスで使用するContext
	/**
	 * Changed only by runnables that the add and remove methods post to the main looper. The
	 * dispatch runnables read it on that same looper, so registration changes are serialized with
	 * delivery. contains keeps a listener from being added twice.
	 */
	private ArrayList<IMcuWrapperNotifyListener> 	mNotifyListenerList = new ArrayList<IMcuWrapperNotifyListener>();		///! 通知リスナー一覧
	/**
	 * Same main-looper rule as the notify list, so onSessionLost is always delivered on the main
	 * thread.
	 */
	private ArrayList<IMcuSessionListener> 			mSessionListenerList = new ArrayList<IMcuSessionListener>();				///! セッションリスナー一覧
	/**
	 * Holds at most one entry per player ID found by equals in getPlayerThread. Access goes
	 * through a lock on the list itself.
	 */
	private ArrayList<PlayerThread>					mPlayerThreadList = new ArrayList<PlayerThread>();				///! 接続スレッド一覧
	
	/**
	 * When non-null, sendCommand reroutes every command to this ID, and initiate starts its thread
	 * in advance with a no-op command.
	 */
	private final static String mAlljoynTestService = null;///! 設定されている場合、コマンドは全て本IDのデバイスへ実行
	/**
	 * Used as the reported ID for notifications from the test device. When it is null, the last
	 * player ID passed to sendCommand is used instead.
	 */
	private final static String mAlljoynTestServiceTargetId = null;///! 設定されている場合、テスト用デバイスからの通知をこのIDで通知する
	private final static boolean mIsAlljoynTestServiceSignalOnly = false;
	/**
	 * Written by sendCommand on the caller's thread and read on the main thread when test-device
	 * notifications are renamed.
	 */
	private String mAlljoynTestLastPlayerID = null;///! テスト中はコマンド実行時に設定する

	/**
	 * MCUからの通知を受け取るリスナー
	 */
	McuControlManager.IMcuNotifyListener mListener = new McuControlManager.IMcuNotifyListener() {

		// Session listeners are told on the main thread, but the player's cached interface is
		// cleared right away on the calling thread, so the clear can happen before the listeners
		// run. getPlayerThread starts a thread for an unknown ID, so a loss reported for a player
		// that was never commanded still creates one.
		@Override
		public void onMcuSessionLost(final String playerId) {
			MyLog.d (DEBUG, TAG, "onMcuSessionLost: ");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MyLog.d (DEBUG, TAG, "onMcuSessionLost: playerId="+playerId);
					synchronized (mSessionListenerList) {
						for (IMcuSessionListener listener : mSessionListenerList) {
							listener.onSessionLost(playerId);
						}
					}
				}
			});
			
			//----------------------------------
			//! 対象PlayerIDのスレッドが保持しているインターフェースを破棄する
			//----------------------------------
			PlayerThread thread = getPlayerThread(playerId);
			if (thread != null) {
				///! 次回取得時に再生成させる
				thread.onMcuSessionLost();
			}			
			
		}

		// Only logs. Registered listeners are not told of a release.
		@Override
		public void onMcuNotifyRelease() {
			MyLog.d (DEBUG, TAG, "onMcuNotifyRelease: ");
		}

		// Casts status to the type that matches the code, so a status of another class throws
		// ClassCastException inside the main-thread runnable. Example: code 9 with a SoundStatus
		// calls onNotifySoundStatus on each listener in registration order.
		@Override
		public void onMcuNotify(final String playerId, final int commandCode, final IMcuControlValue status) {
			MyLog.d (DEBUG, TAG, "onMcuNotify: Start");
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MyLog.d (DEBUG, TAG, "onMcuNotify: playerId="+playerId);

					//----------------------------------
					//! 共通項目
					//----------------------------------
					if (mNotifyListenerList == null) {
						return;
					}
					//----------------------------------
					//! テスト用デバイスからの通知は対象プレイヤーIDに読み替える
					//----------------------------------
					String targetPlayerId = playerId;
					// Only a notification whose ID equals the test service is renamed; all others
					// pass through unchanged. Example: with no fixed target ID, a test-device
					// notification is reported under the last ID passed to sendCommand, or null if
					// no command was sent.
					if (mAlljoynTestService != null) {
						if (mAlljoynTestService.equals(playerId)) {
							if (mAlljoynTestServiceTargetId == null) {
								targetPlayerId = mAlljoynTestLastPlayerID;
							} else {
								targetPlayerId = mAlljoynTestServiceTargetId;
							}
						}
					}
					IMcuWrapperNotifyListener listener;

					//----------------------------------
					//! notification 種別毎の処理
					//----------------------------------
					Iterator<IMcuWrapperNotifyListener> it = mNotifyListenerList.iterator();
					// The switch is evaluated again for each listener. An unhandled code hits the
					// default return on the first listener, so no listener is called at all.
					while (it.hasNext ()) {

						listener = it.next();
						switch (commandCode) {
						case 1: // NOTIFY_COMMAND_NOTIFY_LATEST_STATUS
							{
								listener.onNotifyLatestStatus(targetPlayerId, (LatestStatus)status);
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_NOTIFY_LATEST_STATUS");
							}
							break;
						case 7: // NOTIFY_COMMAND_NOTIFY_INDIVIDUAL_ALARM
							{
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_NOTIFY_INDIVIDUAL_ALARM");
								listener.onNotifyIndividualAlarm(targetPlayerId, (AlarmInfoItem)status);
							}
							break;
						case 9: // NOTIFY_COMMAND_SOUND_STATUS
							{
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_SOUND_STATUS");
								listener.onNotifySoundStatus(targetPlayerId, (SoundStatus)status);
							}
							break;
						case 4: // NOTIFY_COMMAND_NOTIFY_SURROUND_SETTING
							{
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_NOTIFY_SURROUND_SETTING");
								listener.onNotifySurroundSetting(targetPlayerId, (SurroundSettingStatus)status);
							}
							break;
						default:
							//----------------------------------
							//!どれにも該当しない場合は無視する
							//----------------------------------
							return;
			
						}
					}
				}
			});
		}

		// Handles notifications that carry one int. Codes 6 and 5 pass arg1 through unchanged, and
		// code 8 maps it to a SpeakerChannelMode.
		@Override
		public void onMcuNotifyInt(final String playerId, final int commandCode, final int arg1) {
			MyLog.d (DEBUG, TAG, "onMcuNotifyInt: Start");

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MyLog.d (DEBUG, TAG, "onMcuNotifyInt: playerId="+playerId);
					//----------------------------------
					//! 共通項目
					//----------------------------------
					if (mNotifyListenerList == null) {
						return;
					}
					//----------------------------------
					//! テスト用デバイスからの通知は対象プレイヤーIDに読み替える
					//----------------------------------
					String targetPlayerId = playerId;
					if (mAlljoynTestService != null) {
						if (mAlljoynTestService.equals(playerId)) {
							if (mAlljoynTestServiceTargetId == null) {
								targetPlayerId = mAlljoynTestLastPlayerID;
							} else {
								targetPlayerId = mAlljoynTestServiceTargetId;
							}
						}
					}
					IMcuWrapperNotifyListener listener;

					//----------------------------------
					//! notification 種別毎の処理
					//----------------------------------
					Iterator<IMcuWrapperNotifyListener> it = mNotifyListenerList.iterator();
					while (it.hasNext ()) {
						listener = it.next();
						
						switch (commandCode) {
						case 6: // NOTIFY_COMMAND_SET_WIRELESS_SPEAKER
							{
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_SET_WIRELESS_SPEAKER");
								listener.onSetWirelessSpeaker(targetPlayerId, arg1);
			
							}
							break;
						case 8: // NOTIFY_COMMAND_LRMODE_CHANGED
							{
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_LRMODE_CHANGED");
			
								McuControlInterface.SpeakerChannelMode mode = null;
								int modeID = (int)arg1;
								switch(modeID){
								case 0://STEREO
									mode = McuControlInterface.SpeakerChannelMode.STEREO;
									break;
			
								case 1://L
									mode = McuControlInterface.SpeakerChannelMode.MODE_L;
									break;
			
								case 2://R
									mode = McuControlInterface.SpeakerChannelMode.MODE_R;
									break;
			
								case 3://MONO
									mode = McuControlInterface.SpeakerChannelMode.MODE_MONO;
									break;
								// Any other value, for example 4, returns from the whole runnable,
								// so neither this listener nor any later one hears of the change.
								default:
									return;
								}
								listener.onLrModeChanged(targetPlayerId, mode);
								MyLog.d(DEBUG, TAG, "mode="+mode);
			
							}
							break;
			
						case 5: // NOTIFY_COMMAND_PAIRING_STATUS
							{
								//----------------------------------
								//! ペアリング変更通知
								//----------------------------------
								MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_PAIRING_STATUS");
								listener.onPairingStatus(targetPlayerId, arg1);
			
							}
			
							break;
			
						default:
							//----------------------------------
							//!どれにも該当しない場合は無視する
							//----------------------------------
							return;
						}
					}
				}
			});
			
		}

		// Handles notifications that carry two ints. Codes 3 and 2 forward arg1 and arg2 unchanged
		// to the key-press and TOC-change callbacks. Any other code reaches the default, and no
		// listener is called.
		@Override
		public void onMcuNotifyInt2(final String playerId, final int commandCode, final int arg1, final int arg2) {
			MyLog.d (DEBUG, TAG, "onMcuNotifyInt2: Start");

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MyLog.d (DEBUG, TAG, "onMcuNotifyInt2: playerId="+playerId);
					//----------------------------------
					//! 共通項目
					//----------------------------------
					if (mNotifyListenerList == null) {
						return;
					}
					//----------------------------------
					//! テスト用デバイスからの通知は対象プレイヤーIDに読み替える
					//----------------------------------
					String targetPlayerId = playerId;
					if (mAlljoynTestService != null) {
						if (mAlljoynTestService.equals(playerId)) {
							if (mAlljoynTestServiceTargetId == null) {
								targetPlayerId = mAlljoynTestLastPlayerID;
							} else {
								targetPlayerId = mAlljoynTestServiceTargetId;
							}
						}
					}
					IMcuWrapperNotifyListener listener;
					
				//----------------------------------
				//! notification 種別毎の処理
				//----------------------------------
				Iterator<IMcuWrapperNotifyListener> it = mNotifyListenerList.iterator();
				while (it.hasNext ()) {
					listener = it.next();

				switch(commandCode)
				{
				case 3: // NOTIFY_COMMAND_KEY_PRESSED
				{
					//----------------------------------
					//! key pressed notification
					//----------------------------------
					MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_KEY_PRESSED");
					listener.onNotifyKeyPressed(targetPlayerId, arg1, arg2);
					break;
				}
				case 2: // NOTIFY_COMMAND_TOC_INFO_CHANGE
				{
					//----------------------------------
					//! tocInfo変更通知
					//----------------------------------
					MyLog.d (DEBUG, TAG, "onMcuNotify: commandCode=NOTIFY_COMMAND_TOC_INFO_CHANGE");
					listener.onNotifyTocInfoChange(targetPlayerId , arg1 , arg2);
					break;
				}
				default:
					return;
				}
				}
				}
			});
		}
	};


	/**
	 * シングルトンインスタンス取得用
	 *
	 * @return シングルトンインスタンス
	 */
	public static McuWrapperManager getInstance() {
		// The instance is created at class load, so every caller shares one manager, one thread
		// list and one set of listener lists.
		return sWrapperManager;
	}

	/**
	 * 内部のシングルトンインスタンス生成用
	 */
	private McuWrapperManager() {
	}

	/**
	 * 初期化API<br>
	 *
	 * @param context ラッパークラスで使用するContext
	 */
	public void initiate(Context context) {
		// Stored before the manager is fetched so that the thread started in advance below already
		// receives a non-null Context.
		mContext = context;
		mManager = McuControlManager.getInstance(context);
		// If getInstance yields null, no listener is attached and nothing is started in advance,
		// but mContext stays set.
		if (mManager != null) {
			mManager.setNotifyListener(mListener);

			//----------------------------------
			//! テスト用デバイスが設定されている場合は、そのスレッドを先に起動しておく
			//----------------------------------
			if (mAlljoynTestService != null)
			{
				String playerID = mAlljoynTestService;
				// A no-op command is posted only so that getPlayerThread creates the test device's
				// thread as a side effect.
				Command command = new NotOperationCommand(mAlljoynTestService, null);
				postCommand(playerID, command);

			}

		}

	}

	/**
	 * 終了用API<br>
	 * nullチェックを行う。<br>
	 *
	 */
	public void finish() {

		//----------------------------------
		//! 1. コマンド実行スレッドの停止
		//----------------------------------
		if (mPlayerThreadList != null) {
			// Each looper is quit while the list lock is held. HandlerThread.quit drops pending
			// messages, so commands that were queued but not yet run are discarded.
			synchronized (mPlayerThreadList) {
				Iterator<PlayerThread> it = mPlayerThreadList.iterator();
				while (it.hasNext ()) {
					PlayerThread thread = it.next();
					thread.quit();
				}
			}
			mPlayerThreadList.clear();
		}
		
		//----------------------------------
		//! 2./3. notify and session listeners stay registered: their owners (the device manager,
		//! a live player) add them only once and remove them themselves, and must hear the
		//! speakers again after initiate (Wi-Fi back).
		//----------------------------------
		
		//----------------------------------
		//! 4. notifyリスナーの解除とマネージャの破棄
		//----------------------------------
		if (mManager != null) {
			// Detached before destroy so that callbacks raised during teardown no longer reach
			// mListener.
			mManager.setNotifyListener(null);
			try {
				// A ConcurrentModificationException from destroy is ignored, so mManager and
				// mContext are still cleared afterwards.
				mManager.destroy();
			} catch (ConcurrentModificationException e) {
			}
			mManager = null;
		}
		
		// From here on, threads created by later commands get a null Context until initiate runs
		// again.
		mContext = null;
	}
	
	/**
	 * 指定したホスト名のコントローラが検出されているかを応答するAPI
	 *
	 * @param playerId 期待するプレイヤーID
	 */
	public boolean isFoundAllJoyn(String playerId) {
		if (playerId == null) {
			return false;
		}
		// Expects initiate to have run; a null ID returns false before the manager is touched.
		return mManager.checkControllerFromHostName(playerId);
	}

	/**
	 * 非同期コマンドを発行するAPI<br>
	 * 対象プレイヤーのスレッドでコマンドを実行する。
	 *
	 * @param command 発行するコマンド
	 */
	public void sendCommand(Command command) {
		// A null player ID makes postCommand drop the command with no listener callback.
		String playerID = command.getPlayerId();		

		if (mAlljoynTestService != null)
		{
			///! 通知の読み替え用に元のPlayerIDを保持する
			mAlljoynTestLastPlayerID = playerID;
			// All commands then share the test device's single thread and run one after another
			// whatever their original player.
			playerID = mAlljoynTestService;
		}

		postCommand(playerID, command);
	}

	/**
	 * 対象PlayerThreadにコマンド発行
	 * 
	 * @param playerID PlayerID
	 * @param command 発行するコマンド
	 */
	private void postCommand(String playerID, Command command) {

		// Creates the thread on first use, so posting is the only step needed for a new player.
		PlayerThread thread = getPlayerThread(playerID);
		if (thread == null) {
			return;
		}
		// Attached before posting so that the command, when it runs on that thread, can reach the
		// thread's manager and interface through PlayerThreadInfo.
		command.setPlayerThreadInfo(thread);
		// The command is posted as a Runnable and runs after any earlier commands already queued
		// for the same player.
		thread.getHandler().post(command);
	}

	/**
	 * 指定したプレイヤーに対応するPlayerThreadを取得する。
	 * 取得したいPlayerIDがリストに存在しない場合は、生成してリストに追加したうえで返す。
	 * 
	 * @param playerId PlayerID
	 * @return 指定されたPlayerIDに対応するPlayerThread
	 */
	private PlayerThread getPlayerThread(String playerId) {
		//----------------------------------
		//!プレイヤーIDが無い場合はどうしようもない
		//----------------------------------
		if (playerId == null) {
			MyLog.d (DEBUG, TAG, "getPlayerThread: targetPlayerID == null");
			return null;
		}

		PlayerThread thread = null;
		
		//----------------------------------
		//!プレイヤーIDに対応するプレイヤースレッドが
		//!存在する場合はそのスレッドを返す
		//----------------------------------
		synchronized (mPlayerThreadList) {
			Iterator<PlayerThread> it = mPlayerThreadList.iterator();
			while (it.hasNext ()) {
				PlayerThread t = it.next();
				// Compared with equals, so IDs must match exactly, including case.
				if (t.getPlayerId().equals(playerId)) {
					thread = t;
					break;
				}
			}
		}

		//----------------------------------
		//! 新規のPlayerIDの場合は
		//! コマンドを受け付ける専用スレッドを生成する
		//----------------------------------
		if (thread == null) {

			thread = new PlayerThread(mContext, playerId, "PlayerThread("+playerId+")");
			thread.start();
			// The Handler can only be built after start. getLooper blocks until the new thread has
			// prepared its looper, and the handler then binds to that looper.
			thread.setHandler(new Handler(thread.getLooper()));
			synchronized (mPlayerThreadList) {
				// Added only after the handler is set, so any thread found in the list is ready to
				// accept posts.
				mPlayerThreadList.add(thread);
			}
		}
		return thread;
	}

	/**
	 * 通知受信用のリスナーを追加する。
	 * 
	 * @param listener <code>IMcuWrapperNotifyListener</code>
	 */
	public void addMcuControlNotifyListener(final IMcuWrapperNotifyListener listener) {
		if (listener == null) {
			return;
		}
		// Registration takes effect only when the main thread runs this runnable, so a
		// notification already queued there can still miss this listener.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (mNotifyListenerList) {
					if (!mNotifyListenerList.contains(listener)) {
						mNotifyListenerList.add(listener);
					}
				}
			}
		});
	}

	/**
	 * 通知受信用のリスナーを解除する。<br>
	 * 
	 * @param listener <code>IMcuWrapperNotifyListener</code>
	 */
	public void removeMcuControlNotifyListener(final IMcuWrapperNotifyListener listener) {
		if (listener == null) {
			return;
		}
		// Removal is also deferred, so the listener can still receive notifications that were
		// queued before this runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (mNotifyListenerList) {
					if (mNotifyListenerList.contains(listener)) {
						mNotifyListenerList.remove(listener);
					}
				}
			}
		});
	}


	/**
	 * セッションリスナーを追加する。<br>
	 *
	 * @param listener <code>IMcuSessionListener</code>
	 */
	public void addMcuSessionListener(final IMcuSessionListener listener) {
		if (listener == null) {
			return;
		}
		// Deferred to the main looper in the same way as notify listeners, which keeps it ordered
		// with onSessionLost delivery.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (mSessionListenerList) {
					if (!mSessionListenerList.contains(listener)) {
						mSessionListenerList.add(listener);
					}
				}
			}
		});
	}

	/**
	 * セッションリスナーを解除する。<br>
	 *
	 * @param listener <code>IMcuSessionListener</code>
	 */
	public void removeMcuSessionListener(final IMcuSessionListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (mSessionListenerList) {
					if (mSessionListenerList.contains(listener)) {
						mSessionListenerList.remove(listener);
					}
				}
			}
		});
	}
	
	/**
	 * プレイヤーごとのコマンド実行スレッド
	 */
	private static class PlayerThread extends HandlerThread implements PlayerThreadInfo{
		/**
		 * The key getPlayerThread uses to find this thread. It stays fixed for the thread's life.
		 */
		private String mmPlayerId;							///! 対象機器ID
		/**
		 * Null until getPlayerThread sets it after start.
		 */
		private Handler mmHandler;							///! イベントハンドラ
		private Context mmContext;							///! ラッパークラスで使用するContext
		/**
		 * Holds the latest result of newInstance, which is null when every attempt failed.
		 * onMcuSessionLost also clears it.
		 */
		private McuControlInterface mmMcuInterface = null;	///! MCU制御用インターフェース
		/**
		 * Stays null when the thread was built without a Context. getMcuControlManager retries the
		 * lookup.
		 */
		private McuControlManager mmManager;		///! MCU制御マネージャ
		
		/**
		 * Runs on the creating thread before start, so it only records state; the looper does not
		 * exist yet.
		 */
		public PlayerThread(Context mContext, String playerId, String name) {
			super(name);
			this.mmContext = mContext;
			if (mmContext != null) {
				mmManager = McuControlManager.getInstance(mmContext);
			}
			mmPlayerId = playerId;
		}
		
		/**
		 * Same as the other constructor but also passes a thread priority to HandlerThread.
		 * getPlayerThread uses only the three-argument form.
		 */
		public PlayerThread(Context mContext, String playerId, String name, int priority) {
			super(name, priority);
			this.mmContext = mContext;
			if (mmContext != null) {
				mmManager = McuControlManager.getInstance(mmContext);
			}
			mmPlayerId = playerId;
		}

		/**
		 * ハンドラを設定する。
		 * コンストラクタで生成時には、Looperは初期化されていない
		 * 
		 * @param handler イベントハンドラ
		 */
		public void setHandler(Handler handler) {
			mmHandler = handler;
		}
		
		@Override
		public Handler getHandler() {
			return mmHandler;
		}
		
		@Override
		public McuControlManager getMcuControlManager() {
			// Lookup on demand. It returns null while mmContext is null, and
			// getMcuControlInterface turns that into a null interface.
			if (mmManager == null) {
				if (mmContext != null) {
					mmManager = McuControlManager.getInstance(mmContext);
				}
			}
			return mmManager;
		}
		
		
		@Override
		public McuControlInterface getMcuControlInterface() {
			// With no manager there are no retries, and null is returned at once.
			if (getMcuControlManager() == null) {
				return null;
			}
		
			///! 取得に失敗した場合は1秒待って再試行する(最大3回)
			///! 待機中に割り込まれた場合はそこで打ち切る
			int retry = 3;
			int retryCount = 0;
			// Asks the manager for a new interface on every call instead of reusing
			// mmMcuInterface. Full failure trace: attempt, sleep, count 1; attempt, sleep, count
			// 2; attempt, sleep, count 3, and the loop ends. That is three attempts and about 3 s
			// of blocking on this player's thread, so its later commands wait too.
			do {
				mmMcuInterface = getMcuControlManager().newInstance(mmPlayerId);
				if (mmMcuInterface != null) {
					break;
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// On interrupt the loop stops early and returns the value from the last
					// attempt, which is null.
					break;
				}
				retryCount++;
				
			} while(retryCount < retry);
			
			return mmMcuInterface;
		}
		
		@Override
		public String getPlayerId() {
			return mmPlayerId;
		}
		
		
		/**
		 * Called from the notifying thread while this thread may be running a command. It only
		 * nulls the cached field.
		 */
		public void onMcuSessionLost() {
			mmMcuInterface = null;
		}

	}


	//----------------------------------
	//! PlayerThreadInfo
	//----------------------------------
	public interface PlayerThreadInfo {
		/**
		 * Narrow view of a PlayerThread that is given to commands through setPlayerThreadInfo. It
		 * exposes the manager, a newly resolved interface, the player ID and the thread's Handler.
		 */
		public McuControlManager getMcuControlManager();
		public McuControlInterface getMcuControlInterface();
		public String getPlayerId();
		public Handler getHandler();
	}

	/**
	 * Outcome of a command's exec. The commands here set NONE before calling the interface and
	 * switch to UN_SUPPORTED or ERROR when the call fails or no interface is available.
	 */
	public enum McuControlError {
		NONE,					//!< エラーなし
		ERROR,					//!< エラー
		UN_SUPPORTED			//!< 未サポート
	}
	
 
	//----------------------------------
	//! セッション状態通知用リスナー
	//----------------------------------
	public interface IMcuSessionListener {

		/**
		 * セッション喪失の通知
		 * 
		 * @param playerId Session対象機器ID
		 */
		void onSessionLost(String playerId);

	}
	
	
}
