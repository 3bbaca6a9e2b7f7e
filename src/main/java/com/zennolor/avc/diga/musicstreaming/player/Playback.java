/*
 * Abstract base for a player bound to one Device. Subclasses implement transport, volume, EQ and
 * position control through the abstract methods, while this class keeps the device and the shared
 * flags. Results go out through mNotifyPlayback, which turns them into Handler messages.
 * completionSelectPlayer and completionSelectMcuPlayer convert a boolean outcome into the OK or NG
 * ordinal before sending. Every device query returns false while no Device is set, so these
 * queries can be called before setDevice.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;

public abstract class Playback {
    // 再生コンテンツのr.dura属性値デフォルト値
    public static final long CONTENT_DURATION_DEF = -9999;

    // UPnPのmMpStatus
    public static final int MP_STATUS_IDLE = 0;				// 初期状態
    public static final int MP_STATUS_INITIALIZED = 1;		// Initialized状態
    public static final int MP_STATUS_PREPARING = 2;		// Preparing状態
    public static final int MP_STATUS_PREPARED = 3;			// Prepared状態
    public static final int MP_STATUS_STARTED = 4;			// Started状態
    public static final int MP_STATUS_PAUSED = 5;			// Paused状態
    public static final int MP_STATUS_COMPLETED = 7;		// Completed状態
    public static final int MP_STATUS_PAUSED2 = 9;

    public static final int MP_STATUS_STOPPED = 6;
    public static final int MP_STATUS_STOPPED2 = 8;
    public static final int MP_STATUS_PLAY_BUT_CANNOT_RE_TRANSMIT = 8;
    /**
     * DLNA_ORG_STR is the bare DLNA.ORG_CI key, and DLNA_ORG_STR0 is that key with the value 0.
     */
    protected static final String DLNA_ORG_STR0 = "DLNA.ORG_CI=0";
    protected static final String DLNA_ORG_STR = "DLNA.ORG_CI";

    /**
     * It is created with the instance and never reassigned in this class. Events still reach no
     * one until its Handler is set.
     */
    protected NotifyPlayback mNotifyPlayback = new NotifyPlayback();
    /**
     * -1 is both the starting value and the value clearAfterSeek restores.
     */
    protected int mAfterSeek = -1;
    protected boolean mSelectCurrentPlayer = false;
    public boolean mPlayTo;
    public boolean mIsSetDataSource;
    protected Device mDevice;
    protected boolean mIsConnected;
    private boolean mOptUI;
    private boolean mCannotChangeBrowseMode;
    /**
     * volatile, so a status written on one thread is seen at once by reads on another thread.
     */
    public volatile int mMpStatus;
    /**
     * 成功か失敗か判断するときに使用する。
     */
    public enum SD_STATE { SUCCESS, FAILURE, NONE }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device mDevice) {
        this.mDevice = mDevice;
    }

    protected void setIsConnected(boolean bIsConnected) {
        this.mIsConnected = bIsConnected;
    }

    public abstract boolean isConnected();

    /**
     * Each of these device queries returns false when mDevice is null and otherwise returns the
     * Device's own answer.
     */
    public boolean isDmr() {
        if (mDevice == null) {
            return false;
        } else {
            return mDevice.isDmr();
        }
    }

    public boolean isSelf() {
        if (mDevice == null) {
            return false;
        } else {
            return mDevice.isSelf();
        }
    }

    public boolean isBluetooth() {
        if (mDevice == null) {
            return false;
        } else {
            return mDevice.isBluetooth();
        }
    }

    public boolean isAllPlay() {
        if (mDevice == null) {
            return false;
        } else {
            return mDevice.isAllPlay();
        }
    }

    public boolean isMcu() {
        if (mDevice == null) {
            return false;
        } else {
            return mDevice.isMcu();
        }
    }

    /**
     * The four branches reduce to two choices: result picks OK (0) or NG (1) for arg1, and
     * bIsCurrentPlayer picks 1 or 0 for arg2. For example, a failed selection of the current
     * player sends NG with 1, together with mDevice.
     */
    public void completionSelectPlayer(boolean result, boolean bIsCurrentPlayer) {

        if (mNotifyPlayback != null) {
            if (result) {
                if (bIsCurrentPlayer) {
                    mNotifyPlayback.sendSelectDevice(PlaybackError.OK.ordinal(), 1, mDevice);
                } else {
                    mNotifyPlayback.sendSelectDevice(PlaybackError.OK.ordinal(), 0, mDevice);
                }
            } else {
                if (bIsCurrentPlayer) {
                    mNotifyPlayback.sendSelectDevice(PlaybackError.NG.ordinal(), 1, mDevice);
                } else {
                    mNotifyPlayback.sendSelectDevice(PlaybackError.NG.ordinal(), 0, mDevice);
                }
            }
        }
    }

    /**
     * Works like completionSelectPlayer without the current-player flag, sending OK or NG with
     * mDevice.
     */
    public void completionSelectMcuPlayer(boolean result) {
        if (mNotifyPlayback != null) {
            if (result) {
                mNotifyPlayback.sendSelectMcuDevice(PlaybackError.OK.ordinal(), mDevice);
            } else {
                mNotifyPlayback.sendSelectMcuDevice(PlaybackError.NG.ordinal(), mDevice);
            }
        }
    }

    /**
     * Only the ordinal is sent, and PlaybackError.toEnum maps that int back to the same constant.
     */
    public void sendError(PlaybackError error) {
        mNotifyPlayback.sendError(error.ordinal());
    }

    public void setSelectCurrentPlayer(boolean selectCurrentPlayer) {
        this.mSelectCurrentPlayer = selectCurrentPlayer;
    }

    public boolean isSelectCurrentPlayer() {
        return this.mSelectCurrentPlayer;
    }

    public void optUIon() {
        mOptUI = true;
    }

    public void optUIOff() {
        mOptUI = false;
    }

    public boolean isOptUI() {
        return mOptUI;
    }

    public void setCannotChangeBrowseMode(boolean mCannotChangeBrowseMode) {
        this.mCannotChangeBrowseMode = mCannotChangeBrowseMode;
    }

    public boolean isCannotChangeBrowseMode() {
        return this.mCannotChangeBrowseMode;
    }

    public abstract boolean isPlaying();
    public abstract boolean isPaused();
    public abstract boolean isDeleting();
    public abstract boolean isRecording();

    public abstract void asycHaveEQ();
    public abstract void getEq();
    public abstract void checkSpotifyJack();
    public abstract void getPosition();
    public abstract long getPositionPlaybackTime();
    public abstract long getPositionAndStop();


    public abstract void clearContentDuration();
    public abstract SD_STATE initialize(Device device);
    public abstract SD_STATE initializeForRestartPlayer(Device device);
    public abstract void reset();
    public abstract void playDataSource(Content c);
    public abstract void setDataSource(Content c);
    public abstract void setNextDataSource(Content c);
    public abstract void playBgDataSource();
    public abstract void onNextContentChanged();
    public abstract long getContentDuration();
    public abstract int getVolumeMax();
    public abstract void getVolume();
    public abstract void volumeUp();
    public abstract void volumeDown();
    public abstract void setVolume(int nextVoluemValue);
    public abstract void setVolume(String nextVoluemValue, int inputMethod);
    public abstract boolean play();
    public abstract boolean pause();
    public abstract boolean stop();
    public abstract void setStopStatus();
    public abstract void release();
    public abstract boolean isPregapPlay();
    public abstract boolean isJacked();
    public abstract boolean isSpotifyJack();
    public abstract boolean seek(long position);
    public abstract boolean searchB(boolean isPush);
    public abstract boolean searchF(boolean isPush);
    public abstract void setEq(boolean isOnEq);
    public abstract void setBass(int bass);
    public abstract void setMiddle(int middle);
    public abstract void setTreble(int treble);

    public void clearAfterSeek() {
        this.mAfterSeek = -1;
    }
}
