/*
 * Drives the zone of an AllPlayDevice through the AllPlay controller SDK as a Playback
 * implementation. It turns app Content into SDK MediaItems, uploads them as the zone playlist, and
 * sends transport, seek, volume, loop and shuffle commands to the zone of mDevice. initialize()
 * registers an anonymous listener with the AllPlayMcuDeviceManager singleton, and release()
 * removes it. The listener's callbacks are filtered to this device's zone and do three things:
 * decide whether isJack() holds, finish a play request left by setContentList(), and map SDK
 * player states to the integer mMpStatus codes sent through mNotifyPlayback. Commands and
 * callbacks share volatile flags: mUpdatePlaylist and mPlaybackFlag pass a play request from
 * setContentList() to onZonePlaylistChanged(), mShowWaitDialog records that a dismiss is owed, and
 * mAfterSeek with mIsAfterSeek carry a seek position into the next start.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.Content.TuneInUrl;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.device.AirableDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.RandomSwitch;
import com.zennolor.avc.diga.musicstreaming.queue.Queue.RepeatType;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback implementation for AllPlay speakers.
 */
public class AllPlayPlayer extends Playback {

	private static final String TAG = "AllPlayPlayer";

	/**
	 * Created by setAllPlayListener() on each initialize() and registered with the shared manager;
	 * release() removes this same instance, so it must be the listener that was added.
	 */
	private AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener;

	/**
	 * Used only by setContentList() for the storage permission check and for the local broadcast
	 * that asks for that permission.
	 */
	private Context mContext = null;

	/**
	 * Sticky flag read by isJack(). It is set by setStopStatus(), by isJack() when the zone
	 * playlist is not isMine(), and by onZonePlaylistChanged(). Only initialize() and
	 * onZonePlaylistChanged() clear it.
	 */
	private volatile boolean mJack = false;

	/**
	 * Snapshot of the zone's current item, taken while the current item comes from the "spotify"
	 * source. getCurrentContent() fills it only while it is still null; checkSpotifyJack() and
	 * onZonePlayerStateChanged() refresh it.
	 */
	private Content mSpotifyContent;

	/**
	 * Receives per-player volume events forwarded from onPlayerVolumeStateChanged(); it may be
	 * null, and sendOnPlayerVolumeStateChanged() then drops the event.
	 */
	private PlaybackManager.AllPlayVolumeListener mAllPlayVolumeListener;

	/** Timer that clears mUpdatePlaylist after a playlist update. */
	private Timer mTimerCheckUpdatePlaylist;
	/** true while setContentList() is updating the playlist. */
	private volatile boolean mUpdatePlaylist;
	/** true when playback should start once the playlist has been updated. */
	private volatile boolean mPlaybackFlag = false;
	/** Lock for playlist editing. */
	private final Object mPlaylistEditingLock = new Object();
	/** true while the wait dialog is shown. */
	private volatile boolean mShowWaitDialog = false;

	/**
	 * Serves as an ownership token for the searchB()/searchF() loops. Each loop runs only while
	 * this field still refers to its own thread, so assigning null or a new thread ends the old
	 * loop at its next check.
	 */
	private volatile Thread mSearchThread = null;
	/**
	 * Holds the last position reported through sendGetPositionComplete();
	 * getPositionPlaybackTime() returns it without asking the zone.
	 */
	private volatile long mPositionAtPause = 0;
	/**
	 * Set by afterSeek(). It tells the playback thread started in onZonePlaylistChanged() to call
	 * playAtIndex() and then seek to mAfterSeek, instead of calling plain play().
	 */
	private boolean mIsAfterSeek;

	/**
	 * Only stores the context and hands the handler to mNotifyPlayback. The SDK listener is not
	 * registered until initialize() is called.
	 */
	public AllPlayPlayer(Context context, Handler handler) {
		mContext = context;
		mNotifyPlayback.setHandler(handler);
	}

	@Override
	public SD_STATE initialize(Device device) {

		// Every other method casts mDevice to AllPlayDevice, so the device passed in must be one.
		// mJack is cleared here so a new device does not inherit an earlier isJack() state.
		mDevice = device;
		mJack = false;

		// Starts in status 6, the same code the listener uses for PlayerState.STOPPED, and
		// announces it before any zone callback arrives.
		mMpStatus = 6;
		setAllPlayListener();
		mNotifyPlayback.sendStateChanged(6);

		return SD_STATE.SUCCESS;
	}

	@Override
	public SD_STATE initializeForRestartPlayer(Device device) {
		// Does nothing for this player and reports SD_STATE.NONE.
		return SD_STATE.NONE;
	}

	@Override
	public void release() {
        // Unregisters the listener added by setAllPlayListener(); after this the zone callbacks no
        // longer reach this instance.
        AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
	}

	/**
	 * Builds the AllPlay media items for a content.
	 *
	 * @param zone AllPlay zone
	 * @param content content to play
	 */
	private List<MediaItem> buildMediaItem(Zone zone, Content content) {
		// Returns one item for the content, except an Airable playable folder, which expands to
		// one item per child that has a stream URL and can yield an empty list. The first item is
		// added before the source branches so that they only fill it in.
		List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
		MediaItem item = new MediaItem();
		mediaItemList.add(item);
		item.setTitle(content.getTitle());
		String contentUrl;
		// Local files are served through the app's own DMS; getContentUrlSelf() registers the file
		// on first use and caches its resources on the content.
		if (content.isSourceSELF()) {
			contentUrl = getContentUrlSelf(content);
			item.setStreamUrl(contentUrl);
		} else if (content.isSourceTuneIn()) {
			// The TuneIn URL is resolved once and stored back on the content, so later builds and
			// the URL comparison in onZonePlaylistChanged() reuse the same value.
			contentUrl = content.getUrlTuneIn();
			if (TextUtils.isEmpty(contentUrl)) {
				contentUrl = getContentUrlTuneIn(content);
				content.setUrlTuneIn(contentUrl);
			}
			item.setStreamUrl(contentUrl);
			item.setThumbnailUrl(content.getArtworkUri());
		} else if (content.isSourceAirable()) {
			if (content.isPlayableFolder()) {
				// Removes the placeholder item so the list holds only the folder's children;
				// children whose stream URL is null are skipped.
				mediaItemList.clear();
				List<Content> contentList = AirableDevice.getPlayableFolderContents(content);
				if (contentList != null) {
					for (Content c : contentList) {
						contentUrl = AirableDevice.getStreamEntityUrl(c, DeviceType.ALLPLAY);
						if (contentUrl != null) {
							item = new MediaItem();
							item.setTitle(c.getTitle());
							item.setAlbum(c.getAlbum());
							item.setArtist(c.getArtist());
							List<ContentRes> resList = c.getResList();
							if (resList != null && !resList.isEmpty()) {
								// Takes the duration of the first resource, narrowed to int; a
								// child with no resources gets 0.
								item.setDuration((int)c.getResList().get(0).getDuration());
							} else {
								item.setDuration(0);
							}
							item.setThumbnailUrl(c.getArtworkUri());
							
							contentUrl = contentUrl.replace("https:", "http:");
							
							item.setStreamUrl(contentUrl);
							MyLog.e(false, TAG, "Title:" + c.getTitle() + "<" + contentUrl + ">");
							mediaItemList.add(item);
						}
					}
				}
			} else {
				contentUrl = AirableDevice.getStreamEntityUrl(content, DeviceType.ALLPLAY);
				
				// A null stream URL is kept as null rather than rewritten, so the item is still
				// uploaded, with no stream URL.
				contentUrl = contentUrl == null ? null : contentUrl.replace("https:", "http:");
				
				item.setStreamUrl(contentUrl);
				MyLog.e(false, TAG, "Title:" + content.getTitle() + "<" + contentUrl + ">");
			}
		} else {
			// Any other source is treated as a DMS item and uses the URL of its first resource, so
			// the content must have at least one resource.
			contentUrl = getContentUrlDms(content);
			item.setStreamUrl(contentUrl);
		}
		
		return mediaItemList;
	}

	@Override
	public void playDataSource(Content content) {

		MyLog.i(false, TAG, "playDataSource start");

		// Builds and uploads a one-content playlist starting at index 0; it does not touch
		// mUpdatePlaylist or mPlaybackFlag, so onZonePlaylistChanged() treats the result as an
		// upload with no pending play.
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
			mediaItemList.addAll(buildMediaItem(zone, content));

			// The wait dialog is shown only for the player selected in the UI, but mShowWaitDialog
			// is still set, so that later callbacks know a dismiss is owed.
			if (isSelectCurrentPlayer()) {
				mShowWaitDialog = true;
				mNotifyPlayback.sendShowWaitDialog();
			}
			// Called with the zone immediately before each updatePlaylist() in this class,
			// including the retry in setContentList().
			PlaybackManager.getInstance().setDmrPlayerJack(zone);

			// Holding mPlaylistEditingLock keeps this upload from interleaving with play() and the
			// playAtIndex() calls that take the same lock. On success the dialog stays up until a
			// zone callback dismisses it.
			synchronized (mPlaylistEditingLock) {
				com.qualcomm.qce.allplay.controllersdk.Error err = zone.updatePlaylist(mediaItemList, 0, "");
				if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
					mShowWaitDialog = false;
					if (isSelectCurrentPlayer()) {
						mNotifyPlayback.sendDismissWaitDialog();
					}
				}
			}
		}

		MyLog.i(false, TAG, "playDataSource end");
	}

	@Override
	public void setStopStatus() {

		MyLog.i(false, TAG, "setStopStatus start");

		// Forces isJack() to report true from now on, until initialize() runs again or
		// onZonePlaylistChanged() decides otherwise.
		mJack = true;

		// The status is always reset to 6, but it is broadcast only when this is the selected
		// player.
		mMpStatus = 6;
		if (isSelectCurrentPlayer()) {
			mNotifyPlayback.sendStateChanged(mMpStatus);
		}

		MyLog.i(false, TAG, "setStopStatus end");
	}

	@Override
	public void setDataSource(Content content) {

		MyLog.i(false, TAG, "setDataSource start");

		// Same steps as playDataSource(): one content is uploaded as a new playlist starting at
		// index 0.
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
			mediaItemList.addAll(buildMediaItem(zone, content));

			if (isSelectCurrentPlayer()) {
				mShowWaitDialog = true;
				mNotifyPlayback.sendShowWaitDialog();
			}
			PlaybackManager.getInstance().setDmrPlayerJack(zone);

			synchronized (mPlaylistEditingLock) {
				com.qualcomm.qce.allplay.controllersdk.Error err = zone.updatePlaylist(mediaItemList, 0, "");
				if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
					mShowWaitDialog = false;
					if (isSelectCurrentPlayer()) {
						mNotifyPlayback.sendDismissWaitDialog();
					}
				}
			}
		}

		MyLog.i(false, TAG, "setDataSource end");
	}

	/**
	 * Any pending timer is cancelled first, so only the most recent upload's deadline clears
	 * mUpdatePlaylist.
	 */
	private void startCheckUpdatePlaylist(final long delay) {

		if (mTimerCheckUpdatePlaylist != null) {
			mTimerCheckUpdatePlaylist.cancel();
			mTimerCheckUpdatePlaylist.purge();
			mTimerCheckUpdatePlaylist = null;
		}

		mTimerCheckUpdatePlaylist = new Timer();
		mTimerCheckUpdatePlaylist.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread 'delay' ms later, so mUpdatePlaylist is cleared even
				// when no onZonePlaylistChanged() arrives for this upload.
				mUpdatePlaylist = false;
				mTimerCheckUpdatePlaylist = null;
			}
		}, delay);
	}

	/**
	 * Sends a list of contents to the AllPlay zone as its playlist.
	 */
	public void setContentList(boolean play, List<Content> contentList, int index) {

		// Uploads the whole queue to the zone. With play set, it also records the start index and
		// leaves the actual start to onZonePlaylistChanged(), which sees mPlaybackFlag.
		MyLog.i(false, TAG, "setContentList start[" + index + "][" + play + "]");

		// A null or empty list returns at once, with no notification and no change to the zone.
		if (null == contentList || 0 == contentList.size()) {
			return;
		}

		// Local contents need the storage permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// If any content's source device isSelf(), READ_EXTERNAL_STORAGE must be granted.
			// Otherwise a permission request is broadcast locally and the call returns, leaving
			// the zone playlist unchanged.
			boolean local = false;
			for (Content c : contentList) {
				if (c.getSourceDevice().isSelf()) {
					local = true;
					break;
				}
			}
			if (local) {
				if (ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(
							"com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.REQUEST_PERMISSION");
					LocalBroadcastManager.getInstance(mContext)
							.sendBroadcast(intent);
					return;
				}
			}
		}

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {

			// Proceeds when isJack() and the "spotify" check are both false, or when play is
			// requested. For example, with another controller's playlist on the zone and play
			// false, it only logs.
			if ((!isJack(zone) && !isSpotifyJack(zone)) || play) {

				// An upload started less than 1500 ms ago, or not yet answered by
				// onZonePlaylistChanged(), is still in flight. A second call then records only the
				// play request and index and does not resend the list.
				if (mUpdatePlaylist) {	// playlist update already in progress
					if (play) {
						mPlaybackFlag = true;
						QueueManager.getInstance().setCurrentIndex(index);
					}
				} else {
					// Clears any stale play request before starting a new upload, so only an
					// explicit play in this call starts playback afterwards.
					mPlaybackFlag = false;
					mUpdatePlaylist = true;

					if (play) {
						mPlaybackFlag = true;
						QueueManager.getInstance().setCurrentIndex(index);
						// Status 2 survives STOPPED reports in onZonePlayerStateChanged(), which
						// replace every other status with 6 while the upload settles.
						mMpStatus = 2;
					}

					MyLog.i(false, TAG, "Playlist \u4f5c\u6210\u958b\u59cb");
					List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
					boolean setAllPlay = false;
					if (isSelectCurrentPlayer()) {
						mShowWaitDialog = true;
						mNotifyPlayback.sendShowWaitDialog();
					}
					// The items are built before upload. If any content comes from Airable,
					// shuffle is forced off and repeat to NONE on the zone first; the playback
					// thread in onZonePlaylistChanged() applies the same rule.
					for (Content content : contentList) {
						mediaItemList.addAll(buildMediaItem(zone, content));
						if (content.isSourceAirable()) {
							setAllPlay = true;
						}
					}
					if (setAllPlay) {
						setRandomSwitch(RandomSwitch.OFF);
						setRepeat(RepeatType.NONE);
					}
					if (isSelectCurrentPlayer()) {
						mNotifyPlayback.sendContentInfoChanged(0, 1);
					}
					MyLog.i(false, TAG, "Playlist \u4f5c\u6210\u7d42\u4e86 [" + index + "]");

					// Arms the 1500 ms deadline that clears mUpdatePlaylist if no playlist
					// callback clears it first.
					startCheckUpdatePlaylist(1500);

					PlaybackManager.getInstance().setDmrPlayerJack(zone);
					// Retry once when the SDK reports INVALID_OBJECT
					com.qualcomm.qce.allplay.controllersdk.Error err = zone.updatePlaylist(mediaItemList, index, "");
					// On INVALID_OBJECT the upload is retried once after calling
					// setDmrPlayerJack() again. Any other failure, or a failed retry, dismisses
					// the dialog, while mUpdatePlaylist waits for the timer.
					if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
						PlaybackManager.getInstance().setDmrPlayerJack(zone);
						err = zone.updatePlaylist(mediaItemList, index, "");
						if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
							mShowWaitDialog = false;
							if (isSelectCurrentPlayer()) {
								mNotifyPlayback.sendDismissWaitDialog();
							}
						}
					} else if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
						mShowWaitDialog = false;
						if (isSelectCurrentPlayer()) {
								mNotifyPlayback.sendDismissWaitDialog();
						}
					}
				}
			} else {
				MyLog.i(false, TAG, "Is Jack !!!!!!!!!!!!!!!!!");
			}
		}

		MyLog.i(false, TAG, "setContentList end");
	}

	@Override
	public boolean play() {

		MyLog.i(false, TAG, "play start");

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		// Starts playback on the zone; the call always returns false.
		final Zone zonePlayer = allplayDevice.getZone();

		if (null != zonePlayer) {

			// When isJack() holds and the current item is not from the "spotify" source, nothing
			// is sent. With the "spotify" source, the command still goes to the zone.
			if (isJack(zonePlayer) && !isSpotifyJack(zonePlayer)) {
				// Jacked by another controller: nothing to do
			} else {
				if (isSelectCurrentPlayer()) {
					mShowWaitDialog = true;
					mNotifyPlayback.sendShowWaitDialog();
				}
				// Calling run() directly executes this body on the calling thread, so play()
				// returns only after zone.play() has been answered.
				new Runnable() {
					@Override
					public void run() {
						// Retry once when the SDK reports INVALID_OBJECT
						synchronized (mPlaylistEditingLock) {
							// Retries once on INVALID_OBJECT. A final failure dismisses the dialog
							// and reports ERR_PLAYED for the selected player, passed through
							// convertDigaError() when the queue's current content isDiga().
							com.qualcomm.qce.allplay.controllersdk.Error err = zonePlayer.play();
							if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
								err = zonePlayer.play();
								if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
									mShowWaitDialog = false;
									if (isSelectCurrentPlayer()) {
										mNotifyPlayback.sendDismissWaitDialog();
										int e = PlaybackError.ERR_PLAYED.ordinal();
										Content playContent = QueueManager.getInstance().getCurrentContent();
										if (playContent != null && playContent.isDiga()) {
											e = PlaybackError.convertDigaError(e);
										}
										mNotifyPlayback.sendError(e);
									}
								}
							} else if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
								mShowWaitDialog = false;
								if (isSelectCurrentPlayer()) {
									mNotifyPlayback.sendDismissWaitDialog();
									int e = PlaybackError.ERR_PLAYED.ordinal();
									Content playContent = QueueManager.getInstance().getCurrentContent();
									if (playContent != null && playContent.isDiga()) {
										e = PlaybackError.convertDigaError(e);
									}
									mNotifyPlayback.sendError(e);
								}
							}
						} // synchronized (mPlaylistEditingLock)
					}
				}.run();
			}
		} else {
			// Without a zone, the selected player gets ERR_SPEAKER_CANNOT_CONNECT and no command
			// is sent.
			if (isSelectCurrentPlayer()) {
				mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
			}
		}

		MyLog.i(false, TAG, "play end");

		return false;
	}

	@Override
	public boolean pause() {

		MyLog.i(false, TAG, "pause start");

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {

			if (isJack(zone) && !isSpotifyJack(zone)) {
				MyLog.i(false, TAG, "isJack == true");
			} else {
				// PLAYING pauses, PAUSED resumes
				switch (zone.getPlayerState()) {
                case PLAYING:
	        		if (isSelectCurrentPlayer()) {
	    				mShowWaitDialog = true;
	    				mNotifyPlayback.sendShowWaitDialog();
	        		}
					// Retried once on INVALID_OBJECT; a failure dismisses the dialog, while
					// success leaves it for the state-change callback.
					com.qualcomm.qce.allplay.controllersdk.Error err = zone.pause();
					if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
						err = zone.pause();
						if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
							mShowWaitDialog = false;
							if (isSelectCurrentPlayer()) {
								mNotifyPlayback.sendDismissWaitDialog();
							}
						}
					} else if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
						mShowWaitDialog = false;
						if (isSelectCurrentPlayer()) {
							mNotifyPlayback.sendDismissWaitDialog();
						}
					}
					break;
                case PAUSED:
	        		if (isSelectCurrentPlayer()) {
	    				mShowWaitDialog = true;
	    				mNotifyPlayback.sendShowWaitDialog();
	        		}
                    // The helper captures the playing index and position, but
                    // setAdjustPlayPosition(false) makes run() take the plain zone.play() path, so
                    // no index or position is restored here.
                    ResumePlaybackBottomHalf r = new ResumePlaybackBottomHalf(zone);
                    zone.getPlaylist();
                    r.setAdjustPlayPosition(false);
                    r.run();
                    break;
                default:
                    break;
				}
			}
		}

		MyLog.i(false, TAG, "pause end");

		return false;
	}

	@Override
	public boolean stop() {

		MyLog.i(false, TAG, "stop start");

		// Clears the pending seek position before stopping, so getPosition() and searchF() in the
		// stopped state start again from 0.
		mAfterSeek = -1;
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			// Unlike play() and pause(), stop() is sent even when isJack() holds.
			com.qualcomm.qce.allplay.controllersdk.Error err = zone.stop();
			if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
				err = zone.stop();
			}
			// A position of 0 is reported whatever stop() returned, and even when this is not the
			// selected player.
			mNotifyPlayback.sendGetPositionComplete(0, 0);
		}

		MyLog.i(false, TAG, "stop end");

		return false;
	}

	@Override
	public boolean seek(long time) {

		MyLog.i(false, TAG, "seek start[" + time + "]");

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {

			if (isJack(zone) && !isSpotifyJack(zone)) {
                MyLog.i(false, TAG, "isJack == true");
			} else {
				// The requested time in ms is narrowed to int and kept in mAfterSeek as the
				// pending position.
				mAfterSeek = (int)time;

				com.qualcomm.qce.allplay.controllersdk.Error err = zone.setPlayerPosition(mAfterSeek);
				if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
					// The retry's result is not checked.
					zone.setPlayerPosition(mAfterSeek);
				}
				// The pending seek position is only needed while not playing
				if (zone.getPlayerState() == PlayerState.PLAYING) {
					// The pending position is kept only while the zone is not playing. For
					// example, seeking to 45000 while STOPPED makes getPosition() report 45000 and
					// lets searchF() continue from there.
					mAfterSeek = -1;
				}
			}
		}

		MyLog.i(false, TAG, "seek end[" + mAfterSeek + "]");

		return false;
	}

	/**
	 * Skips to the next item; it does nothing while isJack() holds unless the current item is from
	 * the "spotify" source.
	 */
	public void next() {

		MyLog.i(false, TAG, "next start");

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		final Zone zonePlayer = allplayDevice.getZone();

		if (null != zonePlayer) {

			if (isJack(zonePlayer) && !isSpotifyJack(zonePlayer)) {
				MyLog.i(false, TAG, "isJack == true");
			} else {
				if (isSelectCurrentPlayer()) {
					mShowWaitDialog = true;
					mNotifyPlayback.sendShowWaitDialog();
				}

			 	// Content that carries skip information is refreshed first. If no skip is
			 	// available, the UI is told, the dialog is dismissed when mShowWaitDialog is set,
			 	// and next() is never sent. Otherwise one skip is consumed before the command,
			 	// whatever the command returns.
			 	Content content = QueueManager.getInstance().getCurrentContent(mDevice);

	            if (content != null) {
	            	if (content.hasSkipInfo()) {
	            		content.refreshSkipAvailable();
	            	}
	            	if (!content.isSkipAvailable()) {
	            		mNotifyPlayback.sendSkipNotAvailable();
	            		if (mShowWaitDialog) {
	    					mNotifyPlayback.sendDismissWaitDialog();
	            		}
	            		return;
	            	} else {
	            		content.consumeSkipCount();
	            	}
	            }
				if (isSelectCurrentPlayer()) {
					// The forward-skip animation is allowed before the zone answers the command.
					mNotifyPlayback.sendAllowForwardSkipAnimation();
				}

				// Runs inline on the calling thread, like play(); INVALID_OBJECT gets one retry,
				// and any final error dismisses the dialog.
				new Runnable() {
					@Override
					public void run() {
						MyLog.e(false, TAG, "zonePlayer.next()");
						com.qualcomm.qce.allplay.controllersdk.Error err = zonePlayer.next();
						if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
							err = zonePlayer.next();
							if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
								mShowWaitDialog = false;
								if (isSelectCurrentPlayer()) {
									mNotifyPlayback.sendDismissWaitDialog();
								}
							}
						} else if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
							mShowWaitDialog = false;
							if (isSelectCurrentPlayer()) {
								mNotifyPlayback.sendDismissWaitDialog();
							}
						}
					}
				}.run();
			}
		}

		MyLog.i(false, TAG, "next start");
	}

	/**
	 * force chooses forcePrevious() over previous(). The same choice is repeated on the
	 * INVALID_OBJECT retry, so a forced call never falls back to previous().
	 */
	public void prev(final boolean force) {

		MyLog.i(false, TAG, "prev start");

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		final Zone zonePlayer = allplayDevice.getZone();

		if (null != zonePlayer) {

			if (isJack(zonePlayer) && !isSpotifyJack(zonePlayer)) {
				MyLog.i(false, TAG, "isJack == true");
			} else {
				if (isSelectCurrentPlayer()) {
					mShowWaitDialog = true;
					mNotifyPlayback.sendShowWaitDialog();
				}

				new Runnable() {
					@Override
					public void run() {
						com.qualcomm.qce.allplay.controllersdk.Error err;
						if (force) {
							err = zonePlayer.forcePrevious();
						} else {
							err = zonePlayer.previous();
						}
						if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
							if (force) {
								err = zonePlayer.forcePrevious();
							} else {
								err = zonePlayer.previous();
							}
							if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
								mShowWaitDialog = false;
								if (isSelectCurrentPlayer()) {
									mNotifyPlayback.sendDismissWaitDialog();
								}
							}
						} else if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
							mShowWaitDialog = false;
							if (isSelectCurrentPlayer()) {
								mNotifyPlayback.sendDismissWaitDialog();
							}
						}
					}
				}.run();
			}
		}

		MyLog.i(false, TAG, "prev start");
	}

	/**
	 * Starts or stops rewinding in 3 second steps.
	 */
	@Override
	public boolean searchB(boolean search) {
		// Any running search loop is stopped first by replacing mSearchThread, so only one rewind
		// or fast-forward loop owns the field at a time.
		if (search) {
			if (mSearchThread != null) {
				mSearchThread.interrupt();
				mSearchThread = null;
			}
			mSearchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final long JUMP_VALUE = 3000;
					Thread thisThread = Thread.currentThread();
					// The loop continues only while this thread is still the owner;
					// searchB(false), searchF() or the exit paths below end it by changing
					// mSearchThread.
					while (mSearchThread == thisThread) {
						AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
						Zone zone = allplayDevice.getZone();
						// With no zone, or while isJack() holds (here without the "spotify"
						// exception), the loop clears ownership and exits at the next condition
						// check.
						if (null == zone) {
							mSearchThread = null;
							continue;
						}
						if (isJack(zone)) {
							mSearchThread = null;
							continue;
						}
						// Steps back 3000 ms and clamps at 0; for example, position 2000 becomes
						// -1000 and is set to 0.
						int position = (int) (zone.getPlayerPosition() - JUMP_VALUE);
						if (position < 0) {
							position = 0;
						}
						com.qualcomm.qce.allplay.controllersdk.Error err = zone.setPlayerPosition(position);
						if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
							err = zone.setPlayerPosition(position);
						}
						if (err == com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
							// A new position is reported only when mMpStatus is 5 or 6, the codes
							// the listener uses for PAUSED and STOPPED.
							if (mMpStatus == 5 || mMpStatus == 6) {
								mPositionAtPause = position;
								mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
							}
						}
						// One 3000 ms step every 1500 ms, until the owner field changes.
						Util.sleep(1500);
					}
				}
			});
			mSearchThread.start();
		} else {
			// Stopping clears the owner field, so the running loop ends after its current step.
			if (mSearchThread != null) {
				mSearchThread.interrupt();
				mSearchThread = null;
			}
		}
		return false;
	}

	/**
	 * Starts or stops fast-forwarding in 3 second steps.
	 */
	@Override
	public boolean searchF(boolean search) {
		// Same ownership scheme as searchB(): any running search loop is replaced by the new one.
		if (search) {
			if (mSearchThread != null) {
				mSearchThread.interrupt();
				mSearchThread = null;
			}
			mSearchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					final long JUMP_VALUE = 3000;
					Thread thisThread = Thread.currentThread();
					while (mSearchThread == thisThread) {
						AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
						Zone zone = allplayDevice.getZone();
						if (null == zone) {
							mSearchThread = null;
							continue;
						}
						if (isJack(zone)) {
							mSearchThread = null;
							continue;
						}

						int position;

						// While stopped, advance from the last seek position
						if (zone.getPlayerState() == PlayerState.STOPPED) {
							position = mAfterSeek < 0 ? 0 : mAfterSeek;
							position += JUMP_VALUE;
							mAfterSeek = position;
						} else {
							// While playing or paused, the step adds 3000 ms to the zone's own
							// position, with no upper clamp.
							position = (int) (zone.getPlayerPosition() + JUMP_VALUE);
						}
						com.qualcomm.qce.allplay.controllersdk.Error err = zone.setPlayerPosition(position);
						if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
							err = zone.setPlayerPosition(position);
						}
						if (err == com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
							if (mMpStatus == 5 || mMpStatus == 6) {
								mPositionAtPause = position;
								mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
							}
						}
						Util.sleep(1500);
					}
				}
			});
			mSearchThread.start();
		} else {
			if (mSearchThread != null) {
				mSearchThread.interrupt();
				mSearchThread = null;
			}
		}
		return false;
	}

	@Override
	public void getPosition() {

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			// While isJack() holds, except with the "spotify" source, the position reported is 0.
			if (isJack(zone) && !isSpotifyJack(zone)) {
				mPositionAtPause = 0;
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
				}
			} else {
				int position;
				// A stopped zone reports the pending seek position; a value of -1 from stop() or
				// the listener is clamped to 0 just below.
				if (zone.getPlayerState() == PlayerState.STOPPED) {
					// While stopped, report the pending seek position
					position = mAfterSeek;
				} else {
					position = zone.getPlayerPosition();
				}
				if (position < 0) {
					position = 0;
				}
				mPositionAtPause = position;
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
				}
			}
		} else {
			MyLog.i(false, TAG, "getPosition zone == null");
		}
	}

	@Override
	public void reset() {

		MyLog.i(false, TAG, "reset start");

		// The cached position is zeroed and reported before the zone is touched, and it is reset
		// even when there is no zone.
		mPositionAtPause = 0;
		if (isSelectCurrentPlayer()) {
			mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
		}

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			// Leave the playlist alone while jacked
			if (!(isJack(zone) || isSpotifyJack(zone))) {
				com.qualcomm.qce.allplay.controllersdk.Error err = zone.getPlaylist().clear();
				if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
					err = zone.getPlaylist().clear();
				}
				MyLog.i(false, TAG, "Error:" + err);
			}
		}

		MyLog.i(false, TAG, "reset end");
	}

	@Override
	public long getPositionPlaybackTime() {
		// Returns the value cached by getPosition(), the search loops or reset(); the zone is not
		// queried.
		return mPositionAtPause;
	}

	@Override
	public boolean isPlaying() {

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (zone == null) {
			return false;
		}
		if (isJack(zone) && !isSpotifyJack(zone)) {
			return false;
		} else {
			if (zone.getPlayerState() == PlayerState.PLAYING) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean isRecording() {
		return false;
	}

	@Override
	public boolean isPaused() {

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (zone == null) {
			return false;
		}
		if (isJack(zone)) {
			return false;
		} else {
			if (zone.getPlayerState() == PlayerState.PAUSED) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void getVolume() {

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			int volume = zone.getVolume();
			int max = zone.getMaxVolume();

			boolean isVolumeEnable = zone.isVolumeEnabled();

			if (isVolumeEnable) {
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendVolumeChanged(0, true, volume, max, 1);
				}
			} else {
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendVolumeChanged(0, false, volume, max, 1);
				}
			}
		} else {
			if (isSelectCurrentPlayer()) {
				mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
			}
		}
	}

	@Override
	public void setVolume(int volume) {

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			int max = zone.getMaxVolume();

			if (volume < 0) {
				volume = 0;
			} else {
				if (volume > max) {
					volume = max;
				}
			}
			// A failure is reported as ERR_SPEAKER_CANNOT_CONNECT. On success the clamped value is
			// echoed with the enabled flag false.
			com.qualcomm.qce.allplay.controllersdk.Error err = zone.setVolume(volume);
			if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
				}
			} else {
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendVolumeChanged(0, false, volume, max, 1);
				}
			}
		} else {
			if (isSelectCurrentPlayer()) {
				mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
			}
		}
	}

	@Override
	public void volumeUp() {
	}

	@Override
	public void volumeDown() {
	}

	/**
	 * @return maximum volume, 100 when no zone is available
	 */
	@Override
	public int getVolumeMax() {

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			return zone.getMaxVolume();
		}
		return 100;
	}

	@Override
	public void setVolume(String id, int volume) {
		// Sets the volume of the single zone player whose getID() equals id, clamped to that
		// player's own maximum. The result of player.setVolume() is not checked, the notification
		// is sent even when this is not the selected player, and an unmatched id does nothing.
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			List<Player> playList = zone.getPlayers();
			if (playList != null) {
				for (Player player : playList) {
					if (id.equals(player.getID())) {
						int max =player.getMaxVolume();
						if (volume < 0) {
							volume = 0;
						} else {
							if (volume > max) {
								volume = max;
							}
						}
						player.setVolume(volume);
						mNotifyPlayback.sendVolumeChanged(0, false, volume, max, 1);
						return;
					}
				}
			}
		} else {
			mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_CANNOT_CONNECT.ordinal());
		}
	}

	@Override
	public void onNextContentChanged() {

	}

	@Override
	public void clearContentDuration() {

		MyLog.i(false, TAG, "+++ clearContentDuration +++");
	}

	@Override
	public long getContentDuration() {

		MyLog.i(false, TAG, "+++ getContentDuration");
		// Returns the constant -9999 regardless of the zone.
		return -9999;
	}

	/**
	 * Sets the repeat mode of the AllPlay playlist.
	 *
	 * @param rt repeat type
	 */
	public void setRepeat(RepeatType rt) {

		// Maps RepeatType to LoopMode, with anything other than ALL or ONE giving NONE. The zone
		// is written only when isJack() is false and the mode actually differs, which avoids a
		// needless onZoneLoopStateChanged().
		LoopMode com = LoopMode.NONE;

		if(rt == RepeatType.ALL){
			com = LoopMode.ALL;
		}else if(rt == RepeatType.ONE){
			com = LoopMode.ONE;
		}

		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			if (!isJack(zone)) {
				LoopMode loopStatusObj = zone.getPlaylist().getLoopMode();
				if (loopStatusObj != com) {
					zone.getPlaylist().setLoopMode(com);
				}
			}
		}
	}

	/**
	 * @return shuffle state of the zone while Spotify plays, otherwise OFF
	 */
	public RandomSwitch getRandom() {

		// Reads the zone's shuffle mode only when the current item is from the "spotify" source;
		// otherwise it reports OFF without asking the zone.
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			if (isSpotifyJack(zone)) {
				ShuffleMode shuffleStatusObj = zone.getPlaylist().getShuffleMode();
				RandomSwitch rs = RandomSwitch.OFF;
				if(shuffleStatusObj == ShuffleMode.SHUFFLE){
					rs = RandomSwitch.ON;
				}
				return rs;
			}
		}

		return RandomSwitch.OFF;
	}

	/**
	 * @return loop state of the zone while Spotify plays, otherwise NONE
	 */
	public RepeatType getRepeat() {

		// Like getRandom(), this asks the zone only for the "spotify" source and reports NONE
		// otherwise.
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			if (isSpotifyJack(zone)) {
				LoopMode loopStatusObj = zone.getPlaylist().getLoopMode();
				RepeatType rt = RepeatType.NONE;
				if(loopStatusObj == LoopMode.ALL){
					rt = RepeatType.ALL;
				}else if(loopStatusObj == LoopMode.ONE){
					rt = RepeatType.ONE;
				}
				return rt;
			}
		}

		return RepeatType.NONE;
	}

	/**
	 * Sets the shuffle mode of the AllPlay playlist.
	 *
	 * @param rs random switch
	 */
	public void setRandomSwitch(RandomSwitch rs) {
		// Mirrors setRepeat(): LINEAR unless ON, written only when isJack() is false and the mode
		// differs.
		ShuffleMode com = ShuffleMode.LINEAR;
		if(rs == RandomSwitch.ON){
			com = ShuffleMode.SHUFFLE;
		}
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();

		if (null != zone) {
			if (!isJack(zone)) {
				ShuffleMode shuffleStatusObj = zone.getPlaylist().getShuffleMode();
				if (shuffleStatusObj != com) {
					zone.getPlaylist().setShuffleMode(com);
				}
			}
		}
	}

	@Override
	public void setEq(boolean on) {
	}

	@Override
	public void setBass(final int lvl) {
	}

	@Override
	public void setMiddle(final int lvl) {
	}

	@Override
	public void setTreble(final int lvl) {
	}

	@Override
	public void getEq() {
	}

	@Override
	public boolean isDeleting() {
		return false;
	}

	@Override
	public void asycHaveEQ() {
	}

	@Override
	public void setNextDataSource(final Content content) {
	}

	@Override
	public boolean isPregapPlay() {
		return false;
	}

	private String getContentUrlSelf(Content content) {

		// Resolves a local file to an http URL on the app's own DMS. The resource list is cached
		// on the content, so the file is registered only once; if registration fails, the empty
		// string is returned.
		String url = "";
		ControlPoint cp = ControlPoint.getInstance();
		Content nowContent = content;
		
		List<ContentRes> cachedResList = nowContent.getResListWithSelfDMS();
		if (cachedResList == null) {
			// The DMS is initialised and started lazily, here on first use, with a server name
			// built from Build.MODEL.
			if (!cp.isInitDMS()) {
				cp.initDMS(null, null, null);
			}
			if (!cp.isStartServerDMS()) {
				cp.startServerDMS(Build.MODEL + " MusicStreaming Server", null, null, null, null);
			}
			DmsContentDetail contentDetail = new DmsContentDetail();
			contentDetail.setTitle(content.getTitle());
			contentDetail.setAlbum(content.getAlbum());
			contentDetail.setArtist(content.getArtist());
			// The first resource's duration is stored in seconds, so 215000 ms becomes 215. It
			// comes back as a duration string that is converted and multiplied by 1000 to ms
			// again.
			contentDetail.setDuration(content.getResList().get(0).getDuration()/1000);
			ArrayList<BrowseResData> resData = new ArrayList<BrowseResData>();
			if (cp.addContentDMS(content.getPath(), null, null, contentDetail, resData) >= 0) {
				ArrayList<ContentRes> resList = new ArrayList<ContentRes>();
				for (BrowseResData aResData : resData) {
					ContentRes contentRes = new ContentRes(
						Util.changeDurationToLong(aResData.getDuration()) * 1000L, // in msec
						aResData.getProtocolInfo(),
						aResData.getBitrate(),
						aResData.getSampleFrequency(),
						aResData.getBitsPerSample(),
						aResData.getUrl());
					resList.add(contentRes);
				}
				// Cached so later builds skip registration and onZonePlaylistChanged() can compare
				// the speaker's stream URL with this one.
				nowContent.setResListWithSelfDMS(resList);
				url = resList.get(0).getUrl();
			}
		} else {
			url = cachedResList.get(0).getUrl();
			
		}

		return url;
	}

	private String getContentUrlDms(Content content) {
		// Uses the first resource's URL, so the content must have at least one resource.
		return content.getResList().get(0).getUrl();
	}

	private String getContentUrlTuneIn(Content content) {
		// Takes the first URL that Content.getUrl() resolves; if none resolves, the empty string
		// is returned.
		List<TuneInUrl> tuneInUrlList = Content.getUrl(content);

		String url = "";
		if (tuneInUrlList != null && tuneInUrlList.size() > 0) {
			url = tuneInUrlList.get(0).getUrl();
		}
		return url;
	}

	public Content getCurrentContent() {

		// Looks the zone up by device id through the manager. With the "spotify" source it returns
		// the cached snapshot, built once if missing; otherwise it builds a fresh Content from the
		// zone's current item. With no zone it returns null.
		Zone zonePlayer = AllPlayMcuDeviceManager.getInstance().getZone(mDevice.getId());

		if (zonePlayer != null) {
			if (isSpotifyJack(zonePlayer)) {
				if (mSpotifyContent == null) {
					storeSpotifyContent(zonePlayer);
				}
				return mSpotifyContent;
			} else {
				return getNowPlayingContentFromZone(zonePlayer);
			}
		}
		return null;
	}

	private boolean isSpotifyJack(Zone zone) {
		// True only when the zone's current item reports the content source "spotify"; a null
		// zone, playlist, item or source gives false.
		boolean ret = false;
		if (zone != null) {
			if(zone.getPlaylist() != null){
				MediaItem item = zone.getPlaylist().getCurrentItem();
				if(item != null && item.getContentSource() != null && item.getContentSource().equals("spotify")){
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public boolean isSpotifyJack() {
		// A null device or an empty id gives false before any zone lookup.
		if (mDevice == null) return false;
		if (TextUtils.isEmpty(mDevice.getId())) return false;
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(mDevice.getId());
		if (zone != null) {
			if (isSpotifyJack(zone)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void checkSpotifyJack() {
		// Acts only for the selected player. With the "spotify" source it refreshes the snapshot,
		// reports content changes, and maps PLAYING to 4, PAUSED to 5 and every other state to 6
		// before broadcasting.
		if (isSelectCurrentPlayer()) {
			Zone zonePlayer = AllPlayMcuDeviceManager.getInstance().getZone(mDevice.getId());
			if (zonePlayer != null) {
				if (isSpotifyJack(zonePlayer)) {
					mNotifyPlayback.sendSpotifyJack(true);
					boolean stored = storeSpotifyContent(zonePlayer);
					if (stored) {
						mNotifyPlayback.sendContentInfoChanged(0, 1);
					}
					PlayerState ps = zonePlayer.getPlayerState();
					if (ps == PlayerState.PLAYING) {
						mMpStatus = 4;
					} else if (ps == PlayerState.PAUSED) {
						mMpStatus = 5;
					} else if (ps == PlayerState.STOPPED) {
						mMpStatus = 6;
					} else {
						mMpStatus = 6;
					}
					mNotifyPlayback.sendStateChanged(mMpStatus);
				} else {
					mNotifyPlayback.sendSpotifyJack(false);
				}
			}
		}
	}

	@Override
	public boolean isJacked() {
		AllPlayDevice device = (AllPlayDevice) mDevice;
		Zone zone = device.getZone();
		// False without a zone; otherwise delegates to isJack(), which may set mJack.
		return (zone != null) && isJack(zone);
	}

	/**
	 * @return true if the zone is playing line-in restreaming
	 */
	private boolean isRestreamingJack(Zone zone) {
		// Checks the current item's content source for "linein"; this result is read live and
		// never stored in mJack.
		boolean ret = false;
		if(zone == null){
    			return ret;
		}
		if(zone.getPlaylist() != null){
			MediaItem item = zone.getPlaylist().getCurrentItem();
			if(item != null && item.getContentSource() != null && item.getContentSource().equals("linein")){
				ret = true;
			}
		}
		return ret;
	}


	/**
	 * @return true if the zone is playing AirPlay
	 */
	private boolean isAirPlayJack(Zone zone) {
		// Same live check as isRestreamingJack(), for the "airplay" source.
		boolean ret = false;
		if(zone == null){
			return ret;
		}
		if(zone.getPlaylist() != null){
			MediaItem item = zone.getPlaylist().getCurrentItem();
			if(item != null && item.getContentSource() != null && item.getContentSource().equals("airplay")){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Checks whether the zone has been taken over by another source.
	 *
	 * @param zone AllPlay zone
	 * @return true if jacked
	 */
	private boolean isJack(Zone zone) {
		// True when mJack is set, or when the current item's source is "linein" or "airplay". Only
		// the playlist-ownership test has a lasting effect, because it sets mJack.
		if (zone == null) {
			return false;
		}

		// A playlist that is not ours means another controller took over
		if (zone.getPlaylist().isMine() == false) {
			// Once set here, mJack stays true across calls until initialize() or
			// onZonePlaylistChanged() clears it, even if the zone playlist becomes this app's
			// again.
			mJack = true;
		}

		if (mJack == true || isRestreamingJack(zone) || isAirPlayJack(zone)) {
			// Logging re-evaluates each source check, so the zone is queried again on this path.
			String zoneName = zone.getDisplayName();
			MyLog.i(false, TAG, "zone : "+ zoneName + " isJack mJack : " + mJack);
			MyLog.i(false, TAG, "zone : "+ zoneName + " isJack isSpotifyJack : " + isSpotifyJack(zone));
			MyLog.i(false, TAG, "zone : "+ zoneName + " isJack isRestreamingJack : " + isRestreamingJack(zone));
			MyLog.i(false, TAG, "zone : "+ zoneName + " isJack isAirPlayJack : " + isAirPlayJack(zone));
			return true;
		}
		return false;
	}

	public void setAllPlayVolumeListener(PlaybackManager.AllPlayVolumeListener l) {
		// The listener replaces any earlier one; passing null turns forwarding off.
		mAllPlayVolumeListener = l;
	}

	private void sendOnPlayerVolumeStateChanged(Player player, int state) {
		if (mAllPlayVolumeListener != null) {
			mAllPlayVolumeListener.onPlayerVolumeStateChanged(player, state);
		}
	}

	private boolean equalsZone(Zone zone) {
		// The single listener is registered on a shared manager, so each zone callback passes
		// through this filter. An empty device id or empty zone id never matches.
		String devId = mDevice.getId();
		if (TextUtils.isEmpty(devId)) return false;

		String zoneId = AllPlayMcuDeviceManager.getInstance().getIDFromZone(zone);
		if (TextUtils.isEmpty(zoneId)) return false;

		if (devId.equals(zoneId)) return true;

		return false;
	}

	private boolean equalsPlayer(Player player) {
		// True when the player's id appears among the current zone's players; no zone or a null
		// player gives false.
		AllPlayDevice allPlayDevice = (AllPlayDevice) mDevice;
		Zone zonePlayer = allPlayDevice.getZone();

		if (zonePlayer == null) return false;

		if (player == null) return false;

		String playerId = player.getID();

		List<Player> list = zonePlayer.getPlayers();
		if (list != null) {
			for (Player item : list) {
				if (playerId.equals(item.getID())) {
					return true;
				}
			}
		}

		return false;
	}

	public void afterSeek(long time) {
		// Records a position for the next playback thread in onZonePlaylistChanged(): that thread
		// will call playAtIndex(currentIdx) and then setPlayerPosition(mAfterSeek).
		mAfterSeek = (int) time;
		mIsAfterSeek = true;
	}

	private Content getNowPlayingContentFromZone(Zone zone) {

		// Builds a detached Content from the zone's current item, with title, album, artist,
		// artwork and duration; it returns null when there is no zone or no current item.
		if (zone == null) return null;

		MediaItem mediaItem = zone.getPlaylist().getCurrentItem();
		if (mediaItem == null) return null;

		// Media Title
		String title = mediaItem.getTitle();
		// Media Album
		String album = mediaItem.getAlbum();

		// Media Artist
		String artist = mediaItem.getArtist();

		// Media Cover Art
		String thumbUrl = mediaItem.getThumbnailUrl();

		// Duration
		int duration = mediaItem.getDuration();

		Content content = new Content();

		content.setSourceDevice(mDevice);
		content.setTitle(title);
		content.setAlbum(album);
		content.setArtist(artist);
		content.setArtworkUri(thumbUrl);
		// The item's duration is stored with setDurationJack(), separate from any resource list.
		content.setDurationJack(duration);

		return content;
	}

	private boolean storeSpotifyContent(Zone zone) {

		// When the zone has no current item the previous snapshot is kept and false is returned,
		// so callers send a content-changed notification only when something was stored.
		Content content = getNowPlayingContentFromZone(zone);

		if (content == null) return false;

		mSpotifyContent = content;

		return true;
	}

	private void setAllPlayListener() {
		// Every callback except the device-list ones first checks that the event belongs to this
		// device's zone. The playlist, state and error callbacks then drive mJack, mMpStatus, the
		// wait dialog and the pending-play hand-off.
		mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {
			/**
			 * Called when the playlist of a zone has changed.
			 *
			 * @param zonePlayer AllPlay zone
			 * @param playlistObj Playlist Object
			 */
			@Override
			public void onZonePlaylistChanged(Zone zonePlayer, Playlist playlistObj) {
				if (!equalsZone(zonePlayer)) return;

				if (playlistObj != null) {
					MyLog.i(false, TAG, "onZonePlaylistChanged start[" + playlistObj.isMine() + "]");
				}

				// Decide whether another source has taken over the zone
				if ((playlistObj != null) && (playlistObj.isMine() == false)) {
					MyLog.i(false, TAG, "Jack - 1");
					mJack = true;
				} else {
					int cnt2 = 0;
					int cnt3 = 0;

					List<Content> contentList = QueueManager.getInstance().getContentList(DeviceType.ALLPLAY, mDevice.getId());
					if (contentList == null) {
						if ((playlistObj != null) && (playlistObj.size() != 0)) {
							MyLog.i(false, TAG, "Jack - 2");
							mJack = true;
						} else {
							MyLog.i(false, TAG, "Not Jack playlist size zero");
						}
					} else {
						if (zonePlayer != null) {
							// playlist size on the speaker
							cnt2 = zonePlayer.getPlaylist().size();
						}
						MyLog.i(false, TAG, "list2 : " + cnt2);

						// queue size in the app
						cnt3 = contentList.size();
						MyLog.i(false, TAG, "list3 : " + cnt3);
						// A playable folder is one queue entry but several speaker items, so the
						// speaker's count is copied to skip the size test. For example, with 1
						// folder in the queue and 12 items on the speaker, cnt3 becomes 12 and no
						// "Jack - 3" is raised.
						if ((cnt3 != 0) && (contentList.get(0).isPlayableFolder())) {
							cnt3 = cnt2;
						}

						if (cnt2 != cnt3) {
							MyLog.i(false, TAG, "Jack - 3");
							mJack = true;
						} else if (cnt3 != 0) {
							// Compare the current item's URL with the queued content
							MediaItem mediaItem = zonePlayer.getPlaylist().getCurrentItem();
							String nowPlayContentUrl ="";
							// The expected URL comes from the queue's current index, using the
							// same source rules as buildMediaItem(); a TuneIn or self URL is the
							// value cached there.
							Content content = contentList.get(QueueManager.getInstance().getCurrentIndex(DeviceType.ALLPLAY, mDevice.getId()));

							if (content.isSourceSELF()) {
								List<ContentRes> cachedResList = content.getResListWithSelfDMS();
								if (cachedResList != null && cachedResList.size() > 0) {
									nowPlayContentUrl = cachedResList.get(0).getUrl();
								}
							} else if (content.isSourceTuneIn()) {
								nowPlayContentUrl = content.getUrlTuneIn();
							} else if (content.isSourceAirable()) {
								nowPlayContentUrl = AirableDevice.getStreamEntityUrl(
									content,
									DeviceType.ALLPLAY);
							} else {
								nowPlayContentUrl = content.getResList().get(0).getUrl();
							}
							if (mediaItem == null) {
								mJack = false;
							} else {
								if (mPlaybackFlag) {
									mJack = false;
								} else {
									if (content.isSourceAirable()) {
										if (content.isPlayableFolder()) {
											mJack = false;
										} else {
											mJack = false;
										}
									} else if (!content.isSourceAirable() && !mediaItem.getStreamUrl().equals(nowPlayContentUrl)) {
										MyLog.i(false, TAG, "Jack - 4");
										mJack = true;
									} else {
										mJack = false;
									}
								}
							}
						}
					}
				}

				if (mJack) {
					MyLog.i(false, TAG, "Is Jack !!!");

					// Once isJack() is decided, the pending seek and the update-in-flight flag are
					// dropped, the status becomes 6, and only a wait dialog this player showed is
					// dismissed.
					mAfterSeek = -1;
					mIsAfterSeek = false;
					mUpdatePlaylist = false;

					mMpStatus = 6;
					if (isSelectCurrentPlayer()) {
						if (mShowWaitDialog) {
							mShowWaitDialog = false;
							mNotifyPlayback.sendDismissWaitDialog();
						}
						mNotifyPlayback.sendStateChanged(mMpStatus);
					} else {
						MyLog.i(false, TAG, "isSelectCurrentPlayer == false");
						// A player that is not selected gets only a background state notification.
						mNotifyPlayback.sendBgStateChanged();
					}
				} else {
					MyLog.i(false, TAG, "Not Jack !!![" + mPlaybackFlag + "]");
					if (zonePlayer != null) {
						if (mPlaybackFlag) {
							// Start playback requested by setContentList()
							mPlaybackFlag = false;
							// The start runs on a new thread so the SDK callback is not held while
							// repeat, shuffle and the play command round-trip to the speaker.
							final Zone zone = zonePlayer;
                            MyLog.i(false, TAG, "Thread Start");
							Thread thread = new Thread(new Runnable() {
	                            @Override
	                            public void run() {
	                                MyLog.i(false, TAG, "------   Thread --------");
	                                // The queue's repeat and shuffle are reapplied to the uploaded
	                                // playlist; any Airable content forces NONE and OFF, matching
	                                // setContentList().
	                                RepeatType rt = QueueManager.getInstance().getRepeat();
	                                RandomSwitch rs = QueueManager.getInstance().getRandom();
	    							List<Content> contentList = QueueManager.getInstance().getContentList();
	    							boolean setAllPlay = false;
	    							for (Content content : contentList) {
	    								if (content.isSourceAirable()) {
	    									setAllPlay = true;
	    								}
	    							}
	    							if (setAllPlay) {
	    								rt = RepeatType.NONE;
	    								rs = RandomSwitch.OFF;
	    							}
	                            	setRepeat(rt);
	                            	setRandomSwitch(rs);

	                            	// A pending position left by seek() or searchF() without
	                            	// afterSeek() leads to plain play(), retried once on any
	                            	// error. Otherwise the current queue index is started under
	                            	// mPlaylistEditingLock, retried after 500 ms, and a position
	                            	// from afterSeek() is applied afterwards.
	                            	if (!mIsAfterSeek && mAfterSeek != -1) {
		        						MyLog.e(false, TAG, "play");
		        						com.qualcomm.qce.allplay.controllersdk.Error err = zone.play();
		        						if(err != com.qualcomm.qce.allplay.controllersdk.Error.NONE){
		        							err = zone.play();
		        							if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
		        								if (isSelectCurrentPlayer()) {
		        									int e = PlaybackError.ERR_PLAYED.ordinal();
		        									Content playContent = QueueManager.getInstance().getCurrentContent();
		        									if (playContent != null && playContent.isDiga()) {
		        										e = PlaybackError.convertDigaError(e);
		        									}
		        									mNotifyPlayback.sendError(e);
		        								}
		        							}
		        						}
	               						mAfterSeek = -1;
	                            	} else {
        								MyLog.e(false, TAG, "play mIsAfterSeek : [" + mIsAfterSeek + "]");
        								MyLog.e(false, TAG, "play mAfterSeek   : [" + mAfterSeek + "]");
        	            				int currentIdx = QueueManager.getInstance().getCurrentIndex(DeviceType.ALLPLAY, mDevice.getId());
        								MyLog.e(false, TAG, "play currentIdx   : [" + currentIdx + "]");
        								synchronized (mPlaylistEditingLock) {
        									com.qualcomm.qce.allplay.controllersdk.Error err = zone.getPlaylist().playAtIndex(currentIdx);
        									if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
        										Util.sleep(500);
        										err = zone.getPlaylist().playAtIndex(currentIdx);
        										if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
        											if (isSelectCurrentPlayer()) {
        												int e = PlaybackError.ERR_PLAYED.ordinal();
        												Content playContent = QueueManager.getInstance().getCurrentContent();
        												if (playContent != null && playContent.isDiga()) {
        													e = PlaybackError.convertDigaError(e);
        												}
        												mNotifyPlayback.sendError(e);
        											}
        										}
        									}
        								}

        								if (mIsAfterSeek) {
        									zone.setPlayerPosition(mAfterSeek);
        								}
        	            				mAfterSeek = -1;
        	            				mIsAfterSeek = false;
	                            	}
	                            	// mUpdatePlaylist is cleared only after the start command; the
	                            	// wait dialog is left for onZonePlayerStateChanged() to
	                            	// dismiss.
	                            	mUpdatePlaylist = false;
	                                MyLog.i(false, TAG, "++++++++ " + mMpStatus + " ++++++[" + zone.getPlayerState() + "]");
	                            }
	                        });
							thread.start();
						} else {
							// An upload with no pending play is complete here, so an owed dialog
							// is dismissed and further setContentList() calls may upload again.
							if (mShowWaitDialog) {
								mShowWaitDialog = false;
								if (isSelectCurrentPlayer()) {
									mNotifyPlayback.sendDismissWaitDialog();
								}
							}
							mUpdatePlaylist = false;
						}
					} else {
						if (mShowWaitDialog) {
							mShowWaitDialog = false;
							if (isSelectCurrentPlayer()) {
								mNotifyPlayback.sendDismissWaitDialog();
							}
						}
						mUpdatePlaylist = false;
					}
				}

				MyLog.i(false, TAG, "onZonePlaylistChanged end");
			}

			/**
			 * Called when the player state of a zone has changed.
			 *
			 * @param zonePlayer AllPlay zone
			 * @param playerStateObj new player state
			 */
			@Override
			public void onZonePlayerStateChanged(Zone zonePlayer, PlayerState playerStateObj) {
				// For the selected player this drives the UI; for any other player it only updates
				// the queue index and status, then sends a background notification.
				if (!equalsZone(zonePlayer)) return;

				MyLog.i(false, TAG, "onZonePlayerStateChanged start[" + playerStateObj + "]");

				if (isSelectCurrentPlayer()) {
					// With the "spotify" source the snapshot is refreshed, and a settled PLAYING,
					// STOPPED or PAUSED state dismisses the dialog. The status mapping below then
					// still runs.
					if (isSpotifyJack(zonePlayer)) {
						mNotifyPlayback.sendSpotifyJack(true);
						boolean stored = storeSpotifyContent(zonePlayer);
						if (stored) {
							mNotifyPlayback.sendContentInfoChanged(0, 1);
						}

						if (playerStateObj == PlayerState.PLAYING ||
								playerStateObj == PlayerState.STOPPED ||
								playerStateObj == PlayerState.PAUSED) {
							if (mShowWaitDialog) {
								mShowWaitDialog = false;
								if (isSelectCurrentPlayer()) {
									mNotifyPlayback.sendDismissWaitDialog();
								}
							}
						}
					} else if (isJack(zonePlayer)) {
						// While isJack() holds, the status is forced to 6 and broadcast, and the
						// return skips the normal mapping.
						mNotifyPlayback.sendSpotifyJack(false);
						MyLog.i(false, TAG, "Is Jack !!!!!");
						if (mShowWaitDialog) {
							mShowWaitDialog = false;
							mNotifyPlayback.sendDismissWaitDialog();
						}
						mMpStatus = 6;
						mNotifyPlayback.sendStateChanged(mMpStatus);
						MyLog.i(false, TAG, "onZonePlayerStateChanged end[Jack]");
						return;
					} else {
						mNotifyPlayback.sendSpotifyJack(false);
						// While a play request is pending, index reconciliation is skipped,
						// because the playback thread started in onZonePlaylistChanged() is still
						// choosing the index.
						if (mPlaybackFlag == true) {
							MyLog.i(false, TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
						} else {
 							if (playerStateObj == PlayerState.PLAYING ||
									playerStateObj == PlayerState.STOPPED ||
									playerStateObj == PlayerState.PAUSED) {
								// The speaker's playing index is shown as the app's main index. On
								// PLAYING, content at that index that was marked cannotPlay by an
								// earlier error is cleared and the UI refreshed.
								int playIdx = zonePlayer.getPlaylist().getIndexPlaying();
								if (playerStateObj == PlayerState.PLAYING) {
									List<Content> contentList = QueueManager.getInstance().getContent(playIdx);
									if (contentList != null && contentList.size() > 0) {
										Content content = contentList.get(0);
										if (content != null && content.cannotPlay()) {
											content.setCannotPlay(false);
											if (isSelectCurrentPlayer()) {
												mNotifyPlayback.sendContentInfoChanged(0, 2);
											}
										}
									}
								}
								mNotifyPlayback.sendMainIndexContentListChanged(playIdx);
								if (mShowWaitDialog) {
									mShowWaitDialog = false;
									if (isSelectCurrentPlayer()) {
										mNotifyPlayback.sendDismissWaitDialog();
									}
								}
							}
						}
					}
					// Maps PLAYING to 4, PAUSED to 5 and STOPPED to 6. Status 2 set by
					// setContentList() survives STOPPED, so an upload that briefly stops the
					// speaker is not shown as stopped.
					if (playerStateObj == PlayerState.PLAYING) {
						mMpStatus = 4;
					} else if (playerStateObj == PlayerState.PAUSED) {
						mMpStatus = 5;
					} else if (playerStateObj == PlayerState.STOPPED) {
						if (mMpStatus != 2) {
							mMpStatus = 6;
						}
					}
					mNotifyPlayback.sendStateChanged(mMpStatus);
				} else {
					if (isSpotifyJack(zonePlayer)) {
						// For a player that is not selected, the "spotify" snapshot is refreshed
						// but mMpStatus is left unchanged.
						storeSpotifyContent(zonePlayer);
					} else if (isJack(zonePlayer)) {
						MyLog.i(false, TAG, "Is Jack !!!!!");
						// While isJack() holds, the status becomes 6 and the callback returns
						// without the background notification.
						mMpStatus = 6;
						return;
					} else {
						if (!isSpotifyJack(zonePlayer)) {
	 							if (playerStateObj == PlayerState.PLAYING ||
										playerStateObj == PlayerState.STOPPED ||
										playerStateObj == PlayerState.PAUSED) {
		 							// Keeps this device's queue index in step with the speaker, so
		 							// a later playBgDataSource() resumes from the item the speaker
		 							// reached.
		 							int playIdx = zonePlayer.getPlaylist().getIndexPlaying();
		 							DeviceType devType = mDevice.getDeviceType();
		 							String devId = mDevice.getId();
									QueueManager.getInstance().setCurrentIndex(devType, devId, playIdx);
								}
						}
						if (playerStateObj == PlayerState.PLAYING) {
							mMpStatus = 4;
						} else if (playerStateObj == PlayerState.PAUSED) {
							mMpStatus = 5;
						} else if (playerStateObj == PlayerState.STOPPED) {
							if (mMpStatus != 2) {
								mMpStatus = 6;
							}
						}
					}
					mNotifyPlayback.sendBgStateChanged();
				}

				MyLog.i(false, TAG, "onZonePlayerStateChanged end");
			}

			/**
			 * Called when playback on the AllPlay zone fails.
			 *
			 * @param zonePlayer AllPlay zone
			 * @param index playlist index
			 * @param code error code
			 * @param msg error description
			 */
			@Override
			public void onZonePlaybackError(Zone zonePlayer, int index, com.qualcomm.qce.allplay.controllersdk.Error code, String msg) {
				// The log line runs before the zone filter, so it reads the display name of every
				// zone's error.
				MyLog.i(false, TAG, "onZonePlaybackError start[" + zonePlayer.getDisplayName() + "][" + index + "][" + code +  "][" + msg +  "]");
				if (!equalsZone(zonePlayer)) return;
				// A pending dialog is dismissed for any error on this zone, even one that is not
				// reported.
				if (isSelectCurrentPlayer() && mShowWaitDialog) {
					mShowWaitDialog = false;
					mNotifyPlayback.sendDismissWaitDialog();
				}

				// No error is reported while jacked
				if (!isJack(zonePlayer) && isSelectCurrentPlayer()) {
					// Only STREAM and UNKNOWN codes are reported, and only for the selected player
					// while isJack() is false; other codes just dismiss the dialog.
					if (code == com.qualcomm.qce.allplay.controllersdk.Error.STREAM ||
							code == com.qualcomm.qce.allplay.controllersdk.Error.UNKNOWN) {
						int err = PlaybackError.ERR_PLAYED.ordinal();
						MyLog.e(false, TAG, "@@@ err : " + err + " @@@");
						// Mark the content as not playable
						List<Content> contentList = QueueManager.getInstance().getContent(index);
						if (contentList != null && contentList.size() > 0) {
							Content content = contentList.get(0);
							if (content != null) {
								if (content.isDiga()) {
									err = PlaybackError.convertDigaError(err);
								}
								if (!content.cannotPlay()) {
									content.setCannotPlay(true);
									mNotifyPlayback.sendContentInfoChanged(0, 2);
								}
							}
						}
						MyLog.e(false, TAG, "@@@ err : " + err + " @@@");
						// A "Failed to open stream" message becomes ERR_FAILED_TO_OPEN_STREAM. It
						// is sent only when there is no current content or
						// isDeezerPlayableFolder() is true for its Airable id; any other content
						// returns without an error.
						if (TextUtils.equals("Failed to open stream", msg)) {
							err = PlaybackError.ERR_FAILED_TO_OPEN_STREAM.ordinal();
							Content content = getCurrentContent();
							if (content != null && !AirableUtil.isDeezerPlayableFolder(content.getAirableId())) {
								return;
							}
						}
						mNotifyPlayback.sendError(err);
					}
				}
				MyLog.i(false, TAG, "onZonePlaybackError end");
			}

			@Override
			public void onPlayerPartyModeEnabledChanged(Player player, boolean enabled) {
			}

			@Override
			public void onPlayerVolumeEnabledChanged(Player player, boolean enabled) {
			}

			@Override
			public void onPlayerVolumeStateChanged(Player player, int volume) {
				// Events for players outside this zone, or for a player that is not selected, are
				// dropped before forwarding. When the player's id equals the zone's id, the zone
				// volume is also sent to the UI.
				if (!equalsPlayer(player)) return;

				if (!isSelectCurrentPlayer()) {
					MyLog.i(false, TAG, "isSelectCurrentPlayer == false");
					return;
				}
				AllPlayDevice allPlayDevice = (AllPlayDevice) mDevice;
				Zone zonePlayer = allPlayDevice.getZone();
				if (zonePlayer != null) {
					if (AllPlayMcuDeviceManager.getInstance().getIDFromZone(zonePlayer).equals(player.getID())) {
						int vol = zonePlayer.getVolume();
						int max = zonePlayer.getMaxVolume();
						mNotifyPlayback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, vol, max, 1);
					}
				}
				MyLog.i(false, TAG, "onPlayerVolumeStateChanged start[" + player.getDisplayName() + "][" + volume + "]");
				sendOnPlayerVolumeStateChanged(player, volume);
				MyLog.i(false, TAG, "onPlayerVolumeStateChanged end");
			}

			@Override
			public void onZoneLoopStateChanged(Zone zonePlayer, LoopMode loopStatusObj) {
				// While isJack() holds without the "spotify" source the event is ignored.
				// Otherwise the loop mode is mapped back to RepeatType and stored in the queue for
				// the selected player, except with the "spotify" source.
				if (!equalsZone(zonePlayer)) return;

				MyLog.i(false, TAG, "onZoneLoopStateChanged start[" + loopStatusObj + "]");

				if (isJack(zonePlayer) && !isSpotifyJack(zonePlayer)) {
					MyLog.i(false, TAG, "Is Jack !!!!!!");
					return;
				}

				RepeatType rt = RepeatType.NONE;
				if(loopStatusObj == LoopMode.ALL){
					rt = RepeatType.ALL;
				}else if(loopStatusObj == LoopMode.ONE){
					rt = RepeatType.ONE;
				}

				if (isSelectCurrentPlayer()) {
					if (!isSpotifyJack(zonePlayer)) {
						QueueManager.getInstance().setAllPlayRepeat(rt);
					}
				} else {
					MyLog.i(false, TAG, "isSelectCurrentPlayer == false");
				}
			}

			@Override
			public void onZoneShuffleStateChanged(Zone zone, ShuffleMode state) {
				// Same rules as onZoneLoopStateChanged(), applied to shuffle and the queue's
				// random switch.
				if (!equalsZone(zone)) return;

				MyLog.i(false, TAG, "onZoneShuffleStateChanged start[" + state + "]");

				if (isJack(zone) && !isSpotifyJack(zone)) {
					MyLog.i(false, TAG, "Is Jack !!!!!!");
					return;
				}

				RandomSwitch rs = RandomSwitch.OFF;
				if(state == ShuffleMode.SHUFFLE){
					rs = RandomSwitch.ON;
				}

				if (isSelectCurrentPlayer()) {
					if (!isSpotifyJack(zone)) {
						QueueManager.getInstance().setAllPlayRandom(rs);
					}
				} else {
					MyLog.i(false, TAG, "isSelectCurrentPlayer == false");
				}
			}

			@Override
			public void onZonePlayersListChanged(Zone zone) {

			}

			@Override
			public void onZoneIDChanged(Zone zone, String newId) {
				// Zone id changes and additions refresh the device list without the flag that zone
				// removal sends.
				mNotifyPlayback.sendDeviceListChanged(false);
			}

			@Override
			public void onZoneAdded(Zone zone) {
				mNotifyPlayback.sendDeviceListChanged(false);
			}

			@Override
			public void onZoneRemoved(Zone zone) {
				// A removed zone refreshes the device list with the flag true, and only for the
				// selected player.
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendDeviceListChanged(true);
				}
			}

			@Override
			public void onDeviceRemoved(com.qualcomm.qce.allplay.controllersdk.Device device) {

				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
				}
			}
		};

		AllPlayMcuDeviceManager.getInstance().addAllPlayPlayerListener(mAllPlayPlayerListener);
	}

	/**
	 * Stops playback and returns the position it was stopped at.
	 *
	 * @return position, 0 while jacked
	 */
	@Override
	public long getPositionAndStop() {

		// Returns the zone's position in ms, clamped at 0, and then stops the zone. While isJack()
		// holds it reports 0 instead and sends no stop; mPositionAtPause is zeroed only on that
		// path.
		AllPlayDevice allplayDevice = (AllPlayDevice) mDevice;
		Zone zone = allplayDevice.getZone();
		long position = 0;

		if (null != zone) {
			if (isJack(zone)) {
				mPositionAtPause = 0;
				if (isSelectCurrentPlayer()) {
					mNotifyPlayback.sendGetPositionComplete(0, 0);
				}
			} else {
				position = zone.getPlayerPosition();
				if (position < 0)
					position = 0;
				zone.stop();
			}
		}

		return position;
	}

    /**
     * Resumes a paused zone, optionally restoring index and position.
     */
    private class ResumePlaybackBottomHalf implements Runnable
    {
        /**
         * Snapshot of the zone, its playing index and its position, taken once in the constructor;
         * run() restores from these values, not from the zone's later state.
         */
        private final Zone mZonePlayer;
		private final int mPlayIndex;
        private final int mPlayPosition;
        private boolean mAdjustPlayPosition;

        private ResumePlaybackBottomHalf(Zone zonePlayer)
        {
            mZonePlayer = zonePlayer;
            if( zonePlayer.getPlaylist() != null ) {
            	// -1 marks that the zone had no playlist; run() then falls back to plain play().
            	mPlayIndex = zonePlayer.getPlaylist().getIndexPlaying();
            } else {
            	mPlayIndex = -1;
            }
            mPlayPosition = zonePlayer.getPlayerPosition();
            // By default run() restores the index and position; pause() turns this off so that a
            // resume only calls play().
            setAdjustPlayPosition(true);
        }

        void setAdjustPlayPosition(boolean value) {
            mAdjustPlayPosition = value;
        }

        @Override
        public void run() {
            // The index path starts the saved index under mPlaylistEditingLock, retrying once on
            // INVALID_OBJECT. NOT_SUPPORTED stands in when there is no playlist and counts as a
            // failure. Only on success is the saved position reapplied.
            if (mAdjustPlayPosition && mPlayIndex != -1) {
                com.qualcomm.qce.allplay.controllersdk.Error err = com.qualcomm.qce.allplay.controllersdk.Error.NOT_SUPPORTED;
                Playlist playlist = mZonePlayer.getPlaylist();
                // Retry once when the SDK reports INVALID_OBJECT
                synchronized (mPlaylistEditingLock) {
                    if (playlist != null) {
                        err = playlist.playAtIndex(mPlayIndex);
                		if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
                			err = playlist.playAtIndex(mPlayIndex);
                		}
                    }
                }
                if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                    mShowWaitDialog = false;
                    if (isSelectCurrentPlayer()) {
                        mNotifyPlayback.sendDismissWaitDialog();
                    }
                } else {
                	mZonePlayer.setPlayerPosition(mPlayPosition);
                }
            } else {
                // The plain path resumes with zone.play(), retried once on INVALID_OBJECT; a final
                // failure dismisses the dialog.
                com.qualcomm.qce.allplay.controllersdk.Error err = mZonePlayer.play();
        		if (err == com.qualcomm.qce.allplay.controllersdk.Error.INVALID_OBJECT) {
        			err = mZonePlayer.play();
        			if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
        				mShowWaitDialog = false;
        				if (isSelectCurrentPlayer()) {
        					mNotifyPlayback.sendDismissWaitDialog();
        				}
        			}
        		} else if (err != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
					mShowWaitDialog = false;
					if (isSelectCurrentPlayer()) {
						mNotifyPlayback.sendDismissWaitDialog();
					}
                }
            }
        }
    };

	/**
	 * Starts playback of the device's queue in the background.
	 */
	@Override
	public void playBgDataSource() {

		MyLog.i(false, TAG, "playBgDataSource start");

		// Runs on a new thread, so the permission check and upload gating of setContentList()
		// happen off the caller's thread; the device's own queue and index are passed with play
		// set to true.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceType type = mDevice.getDeviceType();
				String id = mDevice.getId();
				int currentIndex = QueueManager.getInstance().getCurrentIndex(type, id);
				List<Content> contentList = QueueManager.getInstance().getContentList(type, id);
				setContentList(true, contentList, currentIndex);
			}
		}).start();

		MyLog.i(false, TAG, "playBgDataSource end");
	}

	@Override
	public boolean isConnected() {
		AllPlayDevice device = (AllPlayDevice) mDevice;
		// Connected only while the device currently has a zone.
		return device.getZone() != null;
	}

	public void nextRandom() {
		// Toggles the value reported by getRandom() and writes the opposite shuffle mode. Unlike
		// setRandomSwitch(), it does not check isJack(), and it writes only when the mode differs.
		RandomSwitch rs = getRandom();
		if (rs == RandomSwitch.OFF) {
			rs = RandomSwitch.ON;
		} else {
			rs = RandomSwitch.OFF;
		}
		String id = mDevice.getId();
		if (TextUtils.isEmpty(id)) return;
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(id);
		if (zone != null) {
			ShuffleMode com = ShuffleMode.LINEAR;
			if(rs == RandomSwitch.ON){
				com = ShuffleMode.SHUFFLE;
			}
			ShuffleMode shuffleStatusObj = zone.getPlaylist().getShuffleMode();
			if (shuffleStatusObj != com) {
				zone.getPlaylist().setShuffleMode(com);
			}
		}
	}

	public void nextRepeatType() {
		// Cycles NONE to ALL to ONE and back to NONE. With the "spotify" source, ALL goes straight
		// back to NONE, skipping ONE. The zone is written, without an isJack() check, only when
		// the loop mode differs.
		RepeatType rt = getRepeat();
		if (rt == RepeatType.NONE) {
			rt = RepeatType.ALL;
		} else if (rt == RepeatType.ALL) {
			if (isSpotifyJack()) {
				rt = RepeatType.NONE;
			} else {
				rt = RepeatType.ONE;
			}
		} else {
			rt = RepeatType.NONE;
		}
		String id = mDevice.getId();
		if (TextUtils.isEmpty(id)) return;
		Zone zone = AllPlayMcuDeviceManager.getInstance().getZone(id);
		if (zone != null) {
			LoopMode com = LoopMode.NONE;
			if(rt == RepeatType.ALL){
				com = LoopMode.ALL;
			}else if(rt == RepeatType.ONE){
				com = LoopMode.ONE;
			}
			LoopMode loopStatusObj = zone.getPlaylist().getLoopMode();
			if (loopStatusObj != com) {
				zone.getPlaylist().setLoopMode(com);
			}
		}
	}
}
