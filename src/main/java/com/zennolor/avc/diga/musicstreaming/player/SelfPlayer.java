/*
 * Plays queued or chosen content on the local device through one Android MediaPlayer, as an
 * implementation of Playback. The source device type of a content item picks how its URI is built:
 * a MediaStore row for local items, a resource URL chosen by codec priority for DMS items, a
 * TuneIn URL that may be resolved from a playlist, or an Airable stream URL. The foreground path
 * (setDataSource, playDataSource) and the background path (the Bg methods driven by QueueManager)
 * both load and prepare that URI. Their progress is tracked in the integer mMpStatus, which
 * onPrepared, play, pause, stop and onCompletion move forward. Results go out through
 * mNotifyPlayback, and isSelectCurrentPlayer chooses between the foreground and background
 * reporting branches. Audio focus and system volume broadcasts tie the player to the platform
 * audio state.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.device.AirableDevice;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelfPlayer extends Playback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = SelfPlayer.class.getSimpleName();
    /**
     * The one MediaPlayer for the whole instance; reset() reuses it from item to item, and only
     * release() frees it, after which it cannot be used again.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Repeating timer shared by searchF and searchB; it is null while no search runs, so a start
     * request while a search is already running is ignored.
     */
    private Timer timerSearch = null;
    private Context mContext = null;
    /**
     * Copy of isOptUI taken in onPrepared just before optUIOff clears it, so that a later onError
     * still takes the user-triggered error branch once; onError clears it again.
     */
    private boolean mErrorProc;
    /**
     * Handler given to the constructor and also handed to mNotifyPlayback; prevBgDataSource and
     * playBgDataSource() post queue work on it and do nothing when it is null.
     */
    private Handler mBgHandler = null;
    /**
     * -9999 marks an unknown duration; onPrepared stores getDuration here and clearContentDuration
     * restores the marker. Being volatile, a write is seen by reads on other threads.
     */
    private volatile long mContentDuration = -9999;
    /**
     * Content whose URI was last loaded without error. Reference equality with it lets
     * playDataSource and playBgDataSource reuse a preload, and onPrepared and onError set its
     * cannot-play flag.
     */
    private Content mSetDataSrcContent = null;
    /**
     * Last position in ms recorded by getPosition or a search tick; getPositionPlaybackTime
     * returns it without asking the player, and reset and status 6 in getPosition zero it.
     */
    private volatile long mPositionAtPause = 0;
    private BroadcastReceiver mBroadcastReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The receiver is registered in the constructor, but the controller only exists after
            // initialize, so broadcasts that arrive earlier are dropped instead of dereferencing
            // null.
            if (action.equals("android.media.VOLUME_CHANGED_ACTION") && mSelfSoundController != null) {
                getVolume();
            }

        }

    };
    private SelfSoundController mSelfSoundController;
    private AudioManager mAudioManager;
    /**
     * Both permanent and transient focus loss pause playback, but only while playing; gain and
     * duck events are ignored, so playback is never resumed automatically.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (SelfPlayer.this.isPlaying()) {
                                SelfPlayer.this.pause();
                            }
                            break;
                    }
                }
            };
    /**
     * Priority order read by getUri(List): entries earlier in the array win. Matching is by
     * substring, so "audio/mp4" also matches the longer DLNA-profiled mp4 string, while
     * "audio/flac" does not match "audio/x-flac".
     */
    private static final String[] sSelfCodecPriority = new String[]{
        /* フォーマット */
            "audio/flac",                                   /*1.FLAC */
            "audio/x-flac",                                   /*2.FLAC */
            "audio/wav",                                   /*3.WAV */
            "audio/x-wav",                                   /*4.WAV */
            "audio/aac",                                  /*5.AAC */
            "audio/x-aac",                                  /*6.AAC */
            "audio/ogg",                                   /*7.OGG */
            "audio/3gpp:DLNA.ORG_PN=AAC_ISO_320",          /*8.AAC(3gpp) */
            "audio/mp4:DLNA.ORG_PN=AAC_ISO_320",           /*9.AAC(mp4) */
            "audio/mp4",                                   /*10.AAC */
            "audio/m4a",                                  /*11.AAC */
            "audio/x-m4a",                                  /*12.AAC */
            "audio/mpeg",                                  /*13.MP3 */
            "audio/mp3",                                   /*14.mp3(mp3) */
            "audio/midi",                                  /*15.MIDI*/
    };

    /**
     * The volume receiver is registered here, before initialize, so release() must run to
     * unregister it; the player starts at status 0 with no preload pending.
     */
    public SelfPlayer(Context context, Handler handler) {
        mMpStatus = 0;
        mIsSetDataSource = false;
        mPlayTo = false;
        mContext = context;
        mBgHandler = handler;
        mNotifyPlayback.setHandler(mBgHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mContext.registerReceiver(mBroadcastReceive, filter);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Must run before any volume method, because mSelfSoundController is created here. The player
     * listeners and the controller are set up for every device; only the return value differs,
     * NONE for a Bluetooth device and SUCCESS otherwise.
     */
    @Override
    public SD_STATE initialize(Device device) {
        mDevice = device;
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mSelfSoundController = new SelfSoundController(mContext);
        mNotifyPlayback.sendStateChanged(6);
        //Bluetooth Player Check
        if (device.getDeviceType() == Device.DeviceType.BLUETOOTH) {
            return SD_STATE.NONE;
        } else {
            return SD_STATE.SUCCESS;
        }
    }

    /**
     * Does no setup at all and always returns NONE.
     */
    @Override
    public SD_STATE initializeForRestartPlayer(Device device) {
        return SD_STATE.NONE;
    }

    /**
     * Listeners are cleared before release so no callback reaches this instance afterwards. The
     * player is released, not reset. unregisterReceiver throws IllegalArgumentException when the
     * receiver is no longer registered, for example on a second release, and that case is ignored.
     */
    @Override
    public void release() {
        mPlayer.setOnPreparedListener(null);
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
        mPlayer.release();
        try {
            mContext.unregisterReceiver(mBroadcastReceive);
        } catch (IllegalArgumentException e) {

        }
        releaseAudioFocus();
    }

    /**
     * Works in two passes. The first walks resources in list order and returns the first with a
     * non-empty URL whose protocol info has DLNA.ORG_CI=0, or no DLNA.ORG_CI at all, and any
     * listed codec, so list order wins there. The second runs codec by codec, so codec priority
     * wins regardless of the CI flag. Example: [mp3 with CI=1, flac with CI=1] finds nothing in
     * pass one and returns the flac URL in pass two. An empty list, or one with no match, gives
     * null.
     */
    private String getUri(List<ContentRes> list) {
        for (ContentRes contentRes : list) {
            String protocolInfo = contentRes.getProtocolInfo();
            if (!TextUtils.isEmpty(protocolInfo)) {
                if (protocolInfo.indexOf("DLNA.ORG_CI=0") >= 0 || protocolInfo.indexOf("DLNA.ORG_CI") == -1) {
                    for (String codec : sSelfCodecPriority) {
                        if (protocolInfo.indexOf(codec) >= 0) {
                            if (!TextUtils.isEmpty(contentRes.getUrl())) {
                                MyLog.i(true, TAG, "getUri1:" + protocolInfo);

                                return contentRes.getUrl();
                            }
                        }
                    }

                }
            }
        }

        for (String codec : sSelfCodecPriority) {
            for (ContentRes contentRes : list) {
                String protocolInfo = contentRes.getProtocolInfo();
                if (!TextUtils.isEmpty(protocolInfo)) {
                    if (protocolInfo.indexOf(codec) >= 0) {
                        if (!TextUtils.isEmpty(contentRes.getUrl())) {
                            MyLog.i(true, TAG, "getUri2:" + protocolInfo);

                            return contentRes.getUrl();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Takes the first MP3 entry; if that leaves the URL empty, it takes the first non-MP3 entry
     * instead. A playlist entry is replaced by the first URL that Content.getPlsUrl returns. With
     * no usable entry the result is an empty string.
     */
    private String getUrlTuneIn(Content content) {
        String url = "";
        List<Content.TuneInUrl> list = Content.getUrl(content);
        for (Content.TuneInUrl tuneInUrl : list) {
            if (tuneInUrl.isMP3()) {
                url = tuneInUrl.getUrl();
                if (tuneInUrl.isPlaylist()) {
                    // An empty playlist makes get(0) throw here; getUri(Content) catches that and
                    // returns null, which callers treat as an unsupported song.
                    url = (String) Content.getPlsUrl(url).get(0);
                }
                break;
            }
        }
        if (TextUtils.isEmpty(url)) {
            for (Content.TuneInUrl tuneInUrl : list) {
                if (!tuneInUrl.isMP3()) {
                    url = tuneInUrl.getUrl();
                    if (tuneInUrl.isPlaylist()) {
                        url = (String) Content.getPlsUrl(url).get(0);
                    }
                    break;
                }

            }
        }

        return url;
    }

    /**
     * Builds the URI by source device type: local items use their content id appended to the
     * external audio MediaStore URI, while DMS, TuneIn and Airable items parse a URL. Any other
     * type, and any exception thrown while building, leave the result null.
     */
    private Uri getUri(Content content) {
        Uri uri = null;
        Device.DeviceType deviceType = content.getSourceDevice().getDeviceType();
        try {
            if (deviceType == Device.DeviceType.SELF) {
                String id = content.getContentId();
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            } else if (deviceType == Device.DeviceType.DMS) {
                String url = getUri(content.getResList());
                MyLog.i(true, TAG, "DMS Content URL : " + url);
                uri = Uri.parse(url);
            } else if (deviceType == Device.DeviceType.TUNEIN) {
                String url = getUrlTuneIn(content);
                MyLog.i(true, TAG, "TuneIn Content URL : " + url);
                uri = Uri.parse(url);
            } else if ((deviceType == Device.DeviceType.AIRABLE_OTHERS) || (deviceType == Device.DeviceType.AIRABLE_TIDAL)) {
                String url = AirableDevice.getStreamEntityUrl(content, Device.DeviceType.SELF);
                uri = Uri.parse(url);
            }
        } catch (Exception e) {

        }
        return uri;
    }

    /**
     * Foreground load of one item, returning a PlaybackError ordinal. Local content on API 16+
     * without read-storage permission triggers a permission request broadcast and fails before the
     * player is touched. Otherwise the player is reset unless already at status 0, the stream type
     * is set again because reset clears it, and the wait dialog is shown before the URI is
     * resolved.
     */
    private int setDataSrc(Content content) {
        MyLog.i(true, TAG, "setDataSrc start");
        int error = PlaybackError.OK.ordinal();
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 16
                && content.getSourceDevice().isSelf()
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Intent broadcast = new Intent("com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity.REQUEST_PERMISSION");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
            return PlaybackError.ERROR.ordinal();
        }
        // Status 0 is the only state from which setDataSource can be called without reset, so any
        // other status forces reset first.
        if (mMpStatus != 0) {
            mMpStatus = 0;
            mPlayer.reset();
        }
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Device.DeviceType deviceType = content.getSourceDevice().getDeviceType();
        content.setResListWithSelfDMS(null);
        mNotifyPlayback.sendContentInfoChanged(0, 0);
        mNotifyPlayback.sendShowWaitDialog();
        uri = getUri(content);
        if (uri != null) {
            try {
                mPlayer.setDataSource(mContext, uri);
                // Status 2 is set before each prepare call because onPrepared only advances from
                // 2. Local items prepare synchronously on the calling thread; remote items prepare
                // asynchronously.
                if (deviceType == Device.DeviceType.SELF) {
                    mMpStatus = 2;
                    mPlayer.prepare();
                } else if (deviceType == Device.DeviceType.DMS) {
                    mMpStatus = 2;
                    mPlayer.prepareAsync();
                } else if (deviceType == Device.DeviceType.TUNEIN) {
                    mMpStatus = 2;
                    mPlayer.prepareAsync();
                } else if ((deviceType == Device.DeviceType.AIRABLE_OTHERS)
                        || (deviceType == Device.DeviceType.AIRABLE_TIDAL)) {
                    mMpStatus = 2;
                    mPlayer.prepareAsync();
                }
            } catch (IllegalArgumentException e) {
                MyLog.i(true, TAG, "setDataSource : " + e.getMessage());
                error = PlaybackError.ERROR.ordinal();
            } catch (SecurityException e) {
                MyLog.i(true, TAG, "setDataSource : " + e.getMessage());
                error = PlaybackError.ERROR.ordinal();
            } catch (IllegalStateException e) {
                MyLog.i(true, TAG, "setDataSource : " + e.getMessage());
                error = PlaybackError.ERROR.ordinal();
            } catch (IOException e) {
                MyLog.i(true, TAG, "setDataSource : " + e.getMessage());
                error = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
                boolean isCantPlay = content.getCannotPlay();
                content.setCannotPlay(true);
                // The content-info notice is sent only when the flag goes from false to true, so
                // repeated failures of the same item notify once.
                if (!isCantPlay) {
                    mNotifyPlayback.sendContentInfoChanged(0,
                            2);
                }
            }
        } else {
            // A null URI also counts as unsupported; the dialog is closed here because no
            // onPrepared will come to close it.
            mNotifyPlayback.sendDismissWaitDialog();
            error = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
            boolean isCantPlay = content.getCannotPlay();
            content.setCannotPlay(true);
            if (!isCantPlay) {
                mNotifyPlayback.sendContentInfoChanged(0,
                        2);
            }
        }
        MyLog.i(true, TAG, "setDataSrc end[" + error + "]");
        return error;
    }

    /**
     * If the same content was already loaded by setDataSource, it starts at once at status 3, or
     * in onPrepared while still at status 2. The shortcut is then consumed, so a second call
     * reloads the content. Otherwise the
     * content is loaded with mPlayTo set, and onPrepared starts it. A null content loads nothing
     * and leaves mSetDataSrcContent null.
     */
    @Override
    public void playDataSource(Content content) {
        MyLog.i(true, TAG, "playDataSource start");
        int error = PlaybackError.OK.ordinal();
        if ((mSetDataSrcContent == content) && mIsSetDataSource) {
            MyLog.i(true, TAG, "mMpStatus : " + mMpStatus);
            if (mMpStatus == 3) {
                play();
            } else if (mMpStatus == 2) {
                mPlayTo = true;
            }
            mIsSetDataSource = false;
            return;
        } else {
            // mPlayTo is set before loading so that an asynchronous onPrepared starts playback as
            // soon as it arrives.
            mPlayTo = true;
            if (content != null) {
                error = setDataSrc(content);
            }
            if (error != PlaybackError.OK.ordinal()) {
                mPlayTo = false;
                mIsSetDataSource = false;
                MyLog.i(true, TAG, "@@@@@ isOptUI : " + isOptUI());
                // Outside the opt UI mode an unsupported song is reported as completion after a
                // 500 ms wait rather than as an error; any other error, and every error in opt UI
                // mode, is sent as an error, first converted for Diga content.
                if (!isOptUI()) {
                    if (error == PlaybackError.ERR_UNSUPPORTED_SONG.ordinal()) {
                        Util.sleep(500);
                        mNotifyPlayback.sendComplete();
                    } else {
                        if (content != null && content.isDiga()) {
                            error = PlaybackError.convertDigaError(error);
                        }
                        mNotifyPlayback.sendError(error);
                    }
                } else {
                    if (content != null && content.isDiga()) {
                        error = PlaybackError.convertDigaError(error);
                    }
                    mNotifyPlayback.sendError(error);
                }
                mNotifyPlayback.sendDismissWaitDialog();
                optUIOff();
            } else {
                mSetDataSrcContent = content;
            }
        }
        MyLog.i(true, TAG, "playDataSource end[" + PlaybackError.toEnum(error) + "]");
    }

    /**
     * Only sets status 6 and announces it; mPlayer itself is not stopped.
     */
    @Override
    public void setStopStatus() {
        mMpStatus = 6;
        mNotifyPlayback.sendStateChanged(mMpStatus);
    }

    /**
     * Preloads without playing: mPlayTo false keeps onPrepared at status 3, and mIsSetDataSource
     * plus mSetDataSrcContent let a following playDataSource with the same object take the
     * shortcut. On failure both are cleared and the error is sent whatever the opt UI mode is.
     */
    @Override
    public void setDataSource(Content content) {
        MyLog.i(true, TAG, "setDataSource start");
        int error = PlaybackError.OK.ordinal();
        mIsSetDataSource = true;
        mPlayTo = false;
        if (content != null) {
            error = setDataSrc(content);
        }
        if (error != PlaybackError.OK.ordinal()) {
            mSetDataSrcContent = null;
            mIsSetDataSource = false;
            if (content != null && content.isDiga()) {
                error = PlaybackError.convertDigaError(error);
            }
            mNotifyPlayback.sendError(error);
            mNotifyPlayback.sendDismissWaitDialog();
        } else {
            mSetDataSrcContent = content;
        }
        MyLog.i(true, TAG, "setDataSource end[" + PlaybackError.toEnum(error) + "]");
    }

    /**
     * Starts only from status 3, 5 or 7; from 7 MediaPlayer restarts the finished item from its
     * beginning. Focus is requested, but its result does not stop the start. Always returns false.
     */
    @Override
    public boolean play() {
        MyLog.i(true, TAG, "play start");
        if ((mMpStatus == 3) || (mMpStatus == 5) || (mMpStatus == 7)) {
            MyLog.i(true, TAG, "play go.....");
            getAudioFocus();
            mPlayer.start();
            if (mMpStatus != 4) {
                mMpStatus = 4;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendStateChanged(mMpStatus);
                } else {
                    mNotifyPlayback.sendBgStateChanged();
                }
            }
        }
        MyLog.i(true, TAG, "play end");
        return false;
    }

    /**
     * Acts as a toggle: from status 4 it pauses and moves to 5, and from 5 it calls play, so a
     * second pause resumes. The focus listener checks isPlaying first, so a focus loss never
     * resumes.
     */
    @Override
    public boolean pause() {
        if (mMpStatus == 4) {
            mPlayer.pause();
            if (mMpStatus != 5) {
                mMpStatus = 5;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendStateChanged(mMpStatus);
                } else {
                    mNotifyPlayback.sendBgStateChanged();
                }
            }
        } else if (mMpStatus == 5) {
            play();
        }

        return false;
    }

    /**
     * From status 3, 4, 5 or 7 the player is rewound to 0 and stopped, and status becomes 6.
     * Because play does not accept status 6, nothing plays again until a new load.
     */
    @Override
    public boolean stop() {
        MyLog.i(true, TAG, "stop start");
        if (mMpStatus == 4 || mMpStatus == 3
                || mMpStatus == 5 || mMpStatus == 7) {
            if (mMpStatus != 3) {
                mPlayer.pause();
            }
            mPlayer.seekTo(0);
            mPlayer.stop();
            if (mMpStatus != 6) {
                mMpStatus = 6;
                if (isSelectCurrentPlayer()) {
                    mNotifyPlayback.sendStateChanged(mMpStatus);
                } else {
                    mNotifyPlayback.sendBgStateChanged();
                }
            }
        }
        MyLog.i(true, TAG, "stop end");
        return false;
    }

    /**
     * Seeks at once in status 3, 4, 5 or 7 and drops any pending seek. In status 2 or 6 it only
     * stores the target in mAfterSeek, which onPrepared applies after playback starts when mPlayTo
     * is set. The cast to int truncates values beyond the int range.
     */
    @Override
    public boolean seek(long msec) {
        MyLog.i(true, TAG, "seek start[" + mMpStatus + "]");
        if ((mMpStatus == 4) || (mMpStatus == 3) || (mMpStatus == 5) || (mMpStatus == 7)) {
            mPlayer.seekTo((int) msec);
            mAfterSeek = -1;
        } else if (mMpStatus == 6) {
            mAfterSeek = (int) msec;
        } else if (mMpStatus == 2) {
            mAfterSeek = (int) msec;
        }
        MyLog.i(true, TAG, "seek end");
        return false;
    }

    /**
     * Fast forward: forceSet true starts a timer that fires at once and then every 300 ms, each
     * tick seeking 4000 ms past the current position, about 13 times normal speed. While not
     * playing, the position read before the jump is stored and reported. forceSet false cancels
     * the timer. Ticks run on the timer's own thread.
     */
    @Override
    public boolean searchF(boolean forceSet) {

        if (forceSet) {
            if (timerSearch == null) {
                timerSearch = new Timer(false);
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        int position = mPlayer.getCurrentPosition();
                        mPlayer.seekTo(position + 4000);
                        if (!isPlaying()) {
                            mPositionAtPause = position;
                            mNotifyPlayback.sendGetPositionComplete(0, position);
                        }
                    }
                };
                timerSearch.schedule(tt, 0, 300);
            }
        } else {
            if (timerSearch != null) {
                timerSearch.cancel();
                timerSearch.purge();
                timerSearch = null;
            }
        }
        return false;
    }

    /**
     * Rewind: each 300 ms tick moves 4000 ms back, clamped at 0. Example: from 9500 the ticks give
     * 5500, 1500 and then 0. Reaching 0 stops the player, sets status 6 and cancels the timer from
     * inside the task. The local copy of timerSearch guards against it being nulled between the
     * check and the cancel.
     */
    @Override
    public boolean searchB(boolean forceSet) {

        if (forceSet) {
            if (timerSearch == null) {
                timerSearch = new Timer(false);
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        int position = mPlayer.getCurrentPosition();
                        position = position - 4000;
                        if (position < 0) {
                            position = 0;
                        }
                        mPlayer.seekTo(position);
                        if (!isPlaying()) {
                            mPositionAtPause = position;
                            mNotifyPlayback.sendGetPositionComplete(0, position);
                        }

                        if (position == 0) {
                            mPlayer.stop();
                            if (mMpStatus != 6) {
                                mMpStatus = 6;
                                mNotifyPlayback.sendStateChanged(mMpStatus);
                            }
                            Timer timer = timerSearch;
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timerSearch = null;
                            }
                        }
                    }
                };
                timerSearch.schedule(tt, 0, 300);
            }
        } else {
            Timer timer = timerSearch;
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timerSearch = null;
            }
        }
        return false;
    }

    /**
     * Acts only when the status is not 0; the recorded position is zeroed and 0 is reported.
     * mSetDataSrcContent and the preload flags are left unchanged.
     */
    @Override
    public void reset() {
        MyLog.i(true, TAG, "reset start");
        if (mMpStatus != 0) {
            MyLog.i(true, TAG, "reset .....");
            mPlayer.reset();
            mMpStatus = 0;
            mPositionAtPause = 0;
            mNotifyPlayback.sendGetPositionComplete(0, mPositionAtPause);
        }
        MyLog.i(true, TAG, "reset end");
    }

    /**
     * Reads and reports the live position in status 1, 3, 4, 5, 6 and 7; in status 6 it stores and
     * reports 0 instead. In status 0 or 2 nothing is reported.
     */
    @Override
    public void getPosition() {
        long position = 0;
        MyLog.i(true, TAG, "getPosition start[" + mMpStatus + "]");
        if ((mMpStatus == 1) || (mMpStatus == 6) || (mMpStatus == 4) || (mMpStatus == 3) || (mMpStatus == 5) || (mMpStatus == 7)) {
            position = mPlayer.getCurrentPosition();
            mPositionAtPause = position;
            if (mMpStatus == 0) {
                mPositionAtPause = 0;
                mNotifyPlayback.sendGetPositionComplete(0, 0);
            } else if (mMpStatus == 6) {
                mPositionAtPause = 0;
                mNotifyPlayback.sendGetPositionComplete(0, 0);
            } else {
                mNotifyPlayback.sendGetPositionComplete(0, position);
            }
            MyLog.i(true, TAG, "getPosition:[" + position + "][" + mMpStatus + "]");
        }
        MyLog.i(true, TAG, "getPosition end");
    }

    /**
     * Returns the cached value from the last getPosition, search tick or reset, not the live
     * position.
     */
    @Override
    public long getPositionPlaybackTime() {
        return mPositionAtPause;
    }

    /**
     * Asks MediaPlayer only in the listed statuses; in status 2, while preparing, it returns false
     * without touching the player.
     */
    @Override
    public boolean isPlaying() {
        MyLog.i(true, TAG, "isPlaying start[" + mMpStatus + "]");
        if ((mMpStatus == 0)
                || (mMpStatus == 1)
                || (mMpStatus == 6)
                || (mMpStatus == 4)
                || (mMpStatus == 3)
                || (mMpStatus == 5)
                || (mMpStatus == 7)) {
            MyLog.i(true, TAG, "isPlaying end[isPlaying:" + mPlayer.isPlaying() + "]");
            return mPlayer.isPlaying();
        }
        MyLog.i(true, TAG, "isPlaying end[false]");
        return false;
    }

    /**
     * True only at status 5; the player is not consulted for the result.
     */
    @Override
    public boolean isPaused() {
        MyLog.i(true, TAG, "isPaused start[" + mMpStatus + "]");
        if ((mMpStatus == 0)
                || (mMpStatus == 1)
                || (mMpStatus == 6)
                || (mMpStatus == 4)
                || (mMpStatus == 3)
                || (mMpStatus == 5)
                || (mMpStatus == 7)) {
            MyLog.i(true, TAG, "isPlaying end[isPlaying:" + mPlayer.isPlaying() + "]");
            return (mMpStatus == 5);
        }
        MyLog.i(true, TAG, "isPaused end[false]");
        return false;
    }

    /**
     * Requires initialize first; it reports the current and maximum level from the controller. The
     * volume broadcast receiver calls it too.
     */
    @Override
    public void getVolume() {
        int nowlevel = mSelfSoundController.getVolume();        // Get volume setting
        int maxlevel = mSelfSoundController.getVolumeMax();        // Get Maximum volume
        mNotifyPlayback.sendVolumeChanged(0, false, nowlevel, maxlevel, 1);
    }

    /**
     * The level is read back after setting, so the report carries what the controller actually
     * holds.
     */
    @Override
    public void setVolume(int volume) {
        mSelfSoundController.setVolume(volume);         // Set volume setting
        int nowlevel = mSelfSoundController.getVolume();        // Get volume setting
        int maxlevel = mSelfSoundController.getVolumeMax();        // Get Maximum volume
        mNotifyPlayback.sendVolumeChanged(0, false, nowlevel, maxlevel, 1);
    }

    @Override
    public void setVolume(String unit, int volume) {
    }

    /**
     * Before initialize there is no controller, so 15 is returned as the maximum.
     */
    @Override
    public int getVolumeMax() {
        if (mSelfSoundController != null) {
            return mSelfSoundController.getVolumeMax();
        } else {
            return 15;
        }
    }

    /**
     * Raises one step only when the current level is not negative and one more stays within the
     * maximum. Example: 14 of 15 becomes 15, while 15 stays at 15.
     */
    @Override
    public void volumeUp() {
        int nowlevel = mSelfSoundController.getVolume();        // Get volume setting
        int maxlevel = mSelfSoundController.getVolumeMax();        // Get Maximum volume
        if ((nowlevel >= 0) && (++nowlevel <= maxlevel)) {
            setVolume(nowlevel);         // Set volume setting
        }
    }

    /**
     * Lowers one step only from above 1, so this method never goes below 1: 2 becomes 1, and 1
     * stays. setVolume can still set 0 directly.
     */
    @Override
    public void volumeDown() {
        int nowlevel = mSelfSoundController.getVolume();        // Get volume setting
        if (nowlevel > 1) {
            nowlevel--;
            setVolume(nowlevel);         // Set volume setting
        }
    }

    /**
     * Past 3000 ms into the item, it stops the player and reloads the same content through
     * playDataSource, returning false. Otherwise it returns true, leaving the caller to move to
     * the previous item. Example: a position of 2500 ms returns true.
     */
    public boolean sequenceSkipPrev() {
        MyLog.i(true, TAG, "sequenceSkipPrev start");
        if (mPlayer != null) {
            long position = mPlayer.getCurrentPosition();
            MyLog.i(true, TAG, "position : " + position);
            if (position > 3000) {
                mPlayer.stop();
                playDataSource(mSetDataSrcContent);
                MyLog.i(true, TAG, "sequenceSkipPrev end[false]");
                return false;
            }
        }
        MyLog.i(true, TAG, "sequenceSkipPrev end[true]");
        return true;
    }

    /**
     * On the handler thread it moves the queue back. If the move succeeds, the new current item is
     * played on a fresh thread so the load, including a synchronous local prepare, stays off the
     * handler.
     */
    public void prevBgDataSource() {
        MyLog.i(true, TAG, "prevBgDataSource start");
        if (mBgHandler != null) {
            mBgHandler.post(new Runnable() {
                @Override
                public void run() {
                    Device.DeviceType deviceType = mDevice.getDeviceType();
                    String deviceId = mDevice.getId();
                    boolean move = QueueManager.getInstance().movePrev(deviceType, deviceId);
                    if (move) {
                        final Content content = QueueManager.getInstance().getCurrentContent(deviceType, deviceId);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playBgDataSource(content);
                            }
                        }).start();
                    }
                }
            });
        }
        MyLog.i(true, TAG, "prevBgDataSource end");
    }

    /**
     * Background version of setDataSrc: no permission check, no wait dialog and no content-info
     * notices; a failure only sets the cannot-play flag and returns the error ordinal.
     */
    private int setBgDataSrc(Content content) {
        MyLog.i(true, TAG, "setBgDataSrc start");
        int error = PlaybackError.OK.ordinal();
        Uri uri = null;
        if (mMpStatus != 0) {
            mMpStatus = 0;
            mPlayer.reset();
        }
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Device.DeviceType deviceType = content.getSourceDevice().getDeviceType();
        content.setResListWithSelfDMS(null);
        uri = getUri(content);
        if (uri != null) {
            try {
                mPlayer.setDataSource(mContext, uri);
                if (deviceType == Device.DeviceType.SELF) {
                    mMpStatus = 2;
                    mPlayer.prepare();
                } else if (deviceType == Device.DeviceType.DMS) {
                    mMpStatus = 2;
                    mPlayer.prepareAsync();
                } else if (deviceType == Device.DeviceType.TUNEIN) {
                    mMpStatus = 2;
                    mPlayer.prepareAsync();
                } else if ((deviceType == Device.DeviceType.AIRABLE_OTHERS)
                        || (deviceType == Device.DeviceType.AIRABLE_TIDAL)) {
                    mMpStatus = 2;
                    mPlayer.prepareAsync();
                }
            } catch (IllegalArgumentException e) {
                MyLog.i(true, TAG, "setBgDataSrc : " + e.getMessage());
                error = PlaybackError.ERROR.ordinal();
            } catch (SecurityException e) {
                MyLog.i(true, TAG, "setBgDataSrc : " + e.getMessage());
                error = PlaybackError.ERROR.ordinal();
            } catch (IllegalStateException e) {
                MyLog.i(true, TAG, "setBgDataSrc : " + e.getMessage());
                error = PlaybackError.ERROR.ordinal();
            } catch (IOException e) {
                MyLog.i(true, TAG, "setBgDataSrc : " + e.getMessage());
                error = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
                content.setCannotPlay(true);
            }
        } else {
            error = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
            content.setCannotPlay(true);
        }
        MyLog.i(true, TAG, "setBgDataSrc end[" + error + "]");
        return error;
    }

    /**
     * Background play of one item. The preload shortcut starts playback only at status 3; at
     * status 2 it does not set mPlayTo. Outside the opt UI mode an unsupported song is skipped
     * after 500 ms by moving to the next queue item, while other errors only clear the flags.
     */
    private void playBgDataSource(Content content) {
        MyLog.i(true, TAG, "playBgDataSource start");
        int error = PlaybackError.OK.ordinal();
        if ((mSetDataSrcContent == content) && mIsSetDataSource) {
            if (mMpStatus == 3) {
                play();
            }
            mIsSetDataSource = false;
            return;
        } else {
            mPlayTo = true;
            error = setBgDataSrc(content);
            if (error != PlaybackError.OK.ordinal()) {
                mPlayTo = false;
                mIsSetDataSource = false;
                if (!isOptUI()) {
                    if (error == PlaybackError.ERR_UNSUPPORTED_SONG.ordinal()) {
                        Util.sleep(500);
                        nextBgDataSource();
                    }
                }
                optUIOff();
            } else {
                mSetDataSrcContent = content;
            }
        }
        MyLog.i(true, TAG, "playBgDataSource end[" + PlaybackError.toEnum(error) + "]");
    }

    /**
     * Moves the queue forward and plays the new current item on a new thread. At the end of the
     * queue it runs stop on a new thread and moves the queue back to its head; the stop is not
     * awaited, so the two may happen in either order.
     */
    public void nextBgDataSource() {
        Device.DeviceType deviceType = mDevice.getDeviceType();
        String deviceId = mDevice.getId();
        boolean move = QueueManager.getInstance().moveNext(deviceType, deviceId, false);
        if (move) {
            final Content content = QueueManager.getInstance().getCurrentContent(deviceType, deviceId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playBgDataSource(content);
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }).start();
            QueueManager.getInstance().moveHead(deviceType, deviceId);
        }
    }

    /**
     * Runs once the player is prepared. The foreground branch clears the cannot-play flag,
     * notifying only if it had been set, then stores and announces the duration and closes the
     * wait dialog. Both branches then move status 2 to 3 and play when mPlayTo is set. The
     * background branch sends no notices, applies no pending seek and ends with a background state
     * report.
     */
    @Override
    public void onPrepared(MediaPlayer arg0) {
        MyLog.i(true, TAG, "onPrepared arg0:" + arg0);
        MyLog.i(true, TAG, "onPrepared mMpStatus:" + mMpStatus);
        if (isSelectCurrentPlayer()) {
            if (mSetDataSrcContent != null) {
                boolean isCantPlay = mSetDataSrcContent.getCannotPlay();
                mSetDataSrcContent.setCannotPlay(false);
                if (isCantPlay) {
                    mNotifyPlayback.sendContentInfoChanged(
                            0, 2);
                }
                if (mPlayer != null) {
                    MyLog.i(true, TAG, "Duration:" + mPlayer.getDuration());
                    mContentDuration = mPlayer.getDuration();
                    mNotifyPlayback.sendContentInfoChanged(0,
                            2);
                }
            }
            mNotifyPlayback.sendDismissWaitDialog();

            // isOptUI is copied before optUIOff clears it, so onError can still tell that this
            // item was started from the opt UI.
            if (isOptUI()) {
                mErrorProc = true;
            } else {
                mErrorProc = false;
            }
            optUIOff();

            if (mPlayer != null) {
                if (mMpStatus == 2) {
                    mMpStatus = 3;

                    if (mPlayTo) {
                        play();
                        // A seek stored while preparing is applied only after play, and only on
                        // this foreground path.
                        if (mAfterSeek != -1) {
                            seek(mAfterSeek);
                            mAfterSeek = -1;
                        }

                    }

                }
            }
        } else {
            if (mSetDataSrcContent != null) {
                mSetDataSrcContent.setCannotPlay(false);

                if (mPlayer != null) {
                    mContentDuration = mPlayer.getDuration();
                }
            }
            optUIOff();

            if (mPlayer != null) {
                if (mMpStatus == 2) {
                    mMpStatus = 3;
                    if (mPlayTo) {
                        play();
                    }
                }
            }
            mNotifyPlayback.sendBgStateChanged();
        }
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so onCompletion is not called for it.
     * At status 6 errors are ignored apart from clearing the opt UI mode. When both codes are 0,
     * only the mErrorProc reset and the background state report can happen.
     */
    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        MyLog.i(true, TAG, "onError start");
        MyLog.e(true, TAG, "onError arg0:" + arg0);
        MyLog.e(true, TAG, "onError arg1:" + arg1);
        MyLog.e(true, TAG, "onError arg2:" + arg2);
        MyLog.i(true, TAG, "onError mMpStatus:" + mMpStatus);
        if (mMpStatus == 6) {
            if ((arg1 != 0) || (arg2 != 0)) {
                optUIOff();
            }
            return true;
        }
        if (isSelectCurrentPlayer()) {

            if (isOptUI() || mErrorProc) {
                mErrorProc = false;
                if ((arg1 != 0) || (arg2 != 0)) {
                    if (mSetDataSrcContent != null) {
                        boolean isCantPlay = mSetDataSrcContent.getCannotPlay();
                        mSetDataSrcContent.setCannotPlay(true);
                        if (!isCantPlay) {
                            mNotifyPlayback.sendContentInfoChanged(0,
                                    2);
                        }
                    }
                    // Code mapping: any non-zero what gives ERR_PLAYED; what 0 with extra
                    // MEDIA_ERROR_UNSUPPORTED gives ERR_UNSUPPORTED_SONG; what 0 with any other
                    // extra gives ERR_SERVER_DISCONNECTED. Example: what 1 with any extra becomes
                    // ERR_PLAYED.
                    int error = PlaybackError.ERR_PLAYED.ordinal();
                    if (arg1 == 0) {
                        if (arg2 == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                            error = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
                        } else {
                            error = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
                        }
                    }
                    if ((mSetDataSrcContent != null) && (mSetDataSrcContent.isDiga())) {
                        error = PlaybackError.convertDigaError(error);
                    }
                    mNotifyPlayback.sendError(error);
                    mNotifyPlayback.sendDismissWaitDialog();
                    optUIOff();
                }
            } else {
                // Outside the opt UI mode the item is flagged, and completion rather than an error
                // is reported after 500 ms, as playDataSource does for an unsupported song.
                if ((arg1 != 0) || (arg2 != 0)) {
                    if (mSetDataSrcContent != null) {
                        boolean isCantPlay = mSetDataSrcContent.getCannotPlay();
                        mSetDataSrcContent.setCannotPlay(true);
                        if (!isCantPlay) {
                            mNotifyPlayback.sendContentInfoChanged(0,
                                    2);
                        }
                    }
                    Util.sleep(500);
                    mNotifyPlayback.sendComplete();
                    mNotifyPlayback.sendDismissWaitDialog();
                    optUIOff();
                }
            }
        } else {

            if (isOptUI() || mErrorProc) {
                mErrorProc = false;
                if ((arg1 != 0) || (arg2 != 0)) {
                    if (mSetDataSrcContent != null) {
                        mSetDataSrcContent.setCannotPlay(true);
                    }
                    optUIOff();
                }
            } else {
                // In the background the failed item is flagged and, after 500 ms, the queue moves
                // to the next item.
                if ((arg1 != 0) || (arg2 != 0)) {
                    if (mSetDataSrcContent != null) {
                        mSetDataSrcContent.setCannotPlay(true);
                    }
                    Util.sleep(500);
                    nextBgDataSource();
                    optUIOff();
                }
            }
            mNotifyPlayback.sendBgStateChanged();
        }
        MyLog.i(true, TAG, "onError end");
        return true;
    }

    /**
     * The foreground branch acts only at status 4: it cancels any search, sets status 7 so that
     * play can restart the item, and reports completion with state 6. The background branch does
     * the same whatever the status and then advances the queue.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        MyLog.i(true, TAG, "onCompletion arg0:" + arg0);
        MyLog.i(true, TAG, "onCompletion mMpStatus:" + mMpStatus);
        if (isSelectCurrentPlayer()) {
            if (mMpStatus == 4) {
                if (mPlayer != null) {
                    if (timerSearch != null) {
                        timerSearch.cancel();
                        timerSearch.purge();
                        timerSearch = null;
                    }
                    mMpStatus = 7;
                    mNotifyPlayback.sendComplete();
                    mNotifyPlayback.sendStateChanged(6);
                }
            }
        } else {
            if (mPlayer != null) {
                if (timerSearch != null) {
                    timerSearch.cancel();
                    timerSearch.purge();
                    timerSearch = null;
                }
                mMpStatus = 7;
                nextBgDataSource();
            }
            mNotifyPlayback.sendBgStateChanged();
        }
    }

    /**
     * Next-source, next-content and EQ hooks of Playback do nothing in this player.
     */
    @Override
    public void setNextDataSource(Content content) {
    }

    @Override
    public void onNextContentChanged() {
    }

    @Override
    public void setEq(boolean bOn) {
    }

    @Override
    public void setBass(int bass) {
    }

    @Override
    public void setMiddle(int mid) {
    }

    @Override
    public void setTreble(int treble) {
    }

    @Override
    public void getEq() {
    }

    @Override
    public void asycHaveEQ() {
    }

    /**
     * Always false; checkSpotifyJack does nothing.
     */
    @Override
    public boolean isSpotifyJack() {
        return false;
    }

    @Override
    public void checkSpotifyJack() {
    }

    /**
     * Requests gain focus on the music stream; 1 equals AudioManager.AUDIOFOCUS_REQUEST_GRANTED.
     * play ignores the result.
     */
    private boolean getAudioFocus() {
        int ret = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (ret == 1) {
            return true;
        }
        return false;
    }

    /**
     * Abandons focus with the same listener; release calls it as its last step.
     */
    private boolean releaseAudioFocus() {
        int ret = mAudioManager.abandonAudioFocus(mAudioFocusListener);
        if (ret == 1) {
            return true;
        }
        return false;
    }

    /**
     * Restores the -9999 unknown-duration marker that the field starts with.
     */
    @Override
    public void clearContentDuration() {
        MyLog.i(true, TAG, "+++ clearContentDuration +++");
        mContentDuration = -9999;
    }

    /**
     * Always true here; the following state queries always return false.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isJacked() {
        return false;
    }

    @Override
    public boolean isDeleting() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    /**
     * Returns -9999 until onPrepared stores a duration, and again after clearContentDuration.
     */
    @Override
    public long getContentDuration() {
        MyLog.i(true, TAG, "+++ getContentDuration[" + mContentDuration + "]");
        return mContentDuration;
    }

    /**
     * Returns the position and stops only at status 4 or 5 (then the status is stopped). In any
     * other status it returns 0 and touches nothing.
     */
    @Override
    public long getPositionAndStop() {
        MyLog.i(true, TAG, "getPositionAndStop start");
        long position = 0;
        if (mPlayer != null) {
            if ((mMpStatus == 4) || (mMpStatus == 5)) {
                position = mPlayer.getCurrentPosition();
                // Unlike stop(), there is no rewind and no state notification.
                mPlayer.stop();
                mMpStatus = 6;
            }
        }
        MyLog.i(true, TAG, "getPositionAndStop end");
        return position;
    }

    /**
     * On the handler thread it reads the queue's current item and plays it on a fresh thread
     * without moving the queue; with no handler nothing happens.
     */
    @Override
    public void playBgDataSource() {
        MyLog.i(true, TAG, "playBgDataSource start");
        if (mBgHandler != null) {
            mBgHandler.post(new Runnable() {
                @Override
                public void run() {
                    Device.DeviceType deviceType = mDevice.getDeviceType();
                    String deviceId = mDevice.getId();
                    final Content content = QueueManager.getInstance().getCurrentContent(deviceType, deviceId);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playBgDataSource(content);
                        }
                    }).start();
                }
            });
        }
        MyLog.i(true, TAG, "playBgDataSource end");
    }

}
