/*
 * Turns playback button presses into PlaybackManager calls and tracks which speaker device is
 * being monitored. Simple presses map straight to play, pause, stop and skip; a rewind press
 * chooses between the previous track and a restart by comparing its press time with
 * REW_JUDGE_TIME. Long presses on rewind or fast-forward start a search and attach a temporary
 * touch listener that ends it on release. While a long press is in progress, mIsLogClickView is
 * set and a second long press is ignored. updateMonitoringDevice moves DeviceManager monitoring
 * from the old speaker to a new one and resets the disconnect-popup flag that callers read and
 * set.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;

import java.util.Iterator;
import java.util.List;

/**
 * 再生コントロールFragment
 *
 */
public class PlayingControlFragment extends Fragment {
    /** トラックを戻すか先頭から再生するかの判定時間 */
    private static final int REW_JUDGE_TIME = 3000;

    // コントロールクラス
    private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();

    /** スピーカーデバイス */
    private Device mSpeakerDevice;
    /** スピーカー接続が切れたポップアップを表示しているかどうか */
    //ポップアップの表示は接続がきれる度に1回だけおこなうためのフラグ
    private boolean mSpeakerDisconnectIsShow = false;

    /** 長押ししているﾋﾞｭｰ */
    private View mIsLogClickView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_playing, container, false);
        return view;
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any long-press marker left from before, so it cannot block new long presses.
        mIsLogClickView = null;
    }

    /**
     * 再生ボタンが押された時の動作
     *
     */
    public void onClickPlayButton() {
        // Acts as a toggle: it pauses when playing and otherwise starts playback.
        if (!mPlaybackManager.isPlaying()) {
            Device device = mPlaybackManager.getSelectDevice();
            // Only an AllPlay device can take the Spotify path; any other device, or no selected
            // device, uses plain play.
            if (device != null && device.isAllPlay()) {
                if (mPlaybackManager.isSpotifyJack()) {
                    mPlaybackManager.playSpotifyJack();
                } else {
                    mPlaybackManager.play();
                }
            } else {
                mPlaybackManager.play();
            }
        } else {
            mPlaybackManager.pause();
        }
    }

    /**
     * 停止ボタンが押された時の動作
     *
     */
    public void onClickStopButton() {
        mPlaybackManager.stop();
    }

    /**
     * << ボタンが押された時の動作
     *
     * @param clickTime
     * @return true:トラックを戻す,false:先頭から再生
     */
    public boolean onClickRewButton(long clickTime) {
        boolean isReturn;
        // Example: a press time of 1200 is under 3000, so it skips to the previous track and
        // returns true; 4500 on a device that is not AllPlay restarts the current track and
        // returns false.
        if (clickTime < REW_JUDGE_TIME) {
            // 戻る
            mPlaybackManager.skipPrev(false);
            isReturn = true;
        } else {
            Device device = mPlaybackManager.getSelectDevice();
            // For an AllPlay device in the Spotify state, the press skips back whatever the press
            // time.
            if (device != null && device.isAllPlay() && mPlaybackManager.isSpotifyJack()) {
                // 戻る
                mPlaybackManager.skipPrev(false);
                isReturn = true;
            } else {
                // 先頭から
                mPlaybackManager.playStartingPosition();
                isReturn = false;
            }
        }
        return isReturn;
    }

    /***
     * 強制戻る処理
     */
    public void onClickForceRewButton() {
        mPlaybackManager.skipPrev(true);
    }

    /**
     * >> ボタンが押された時の動作
     *
     */
    public void onClickFfButton() {
        mPlaybackManager.skipNext();
    }

    /**
     * 長押しでの巻き戻しの動作（押されている間巻き戻し・手を離すと通常再生）
     *
     */
    public void onLongClickRewButton(final View view, long currentTime) {
        // Only one long press runs at a time; a second one while the first is active does nothing.
        if (isLongClick()) {
            return;
        }
        // Set before the search starts, so isLongClick reports true until the touch listener
        // clears it.
        setLongClickView(view);
        mPlaybackManager.searchB(true);
        // タッチが離れたら巻き戻しを終了する
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The search stops on ACTION_UP or ACTION_CANCEL, and the listener removes itself
                // so later touches are not intercepted.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 長押し状態を解除する
                    mPlaybackManager.searchB(false);
                    view.setOnTouchListener(null);
                    setLongClickView(null);
                }
                // Returning false leaves the touch events unconsumed, so the view's normal
                // handling still runs.
                return false;
            }

        });
    }

    /**
     * 長押しでの早送りの動作（押されている間早送り・手を離すと通常再生）
     *
     */
    public void onLongClickFfButton(final View view, long currentTime) {
        // Same flow as the rewind long press, but it drives searchF instead of searchB.
        if (isLongClick()) {
            return;
        }
        setLongClickView(view);
        mPlaybackManager.searchF(true);
        // タッチが離れたら早送りを終了する
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 長押し状態を解除する
                    mPlaybackManager.searchF(false);
                    view.setOnTouchListener(null);
                    setLongClickView(null);
                }
                return false;
            }

        });
    }

    /**
     * 長押し中かどうか
     *
     * @return true:長押し中
     */
    public boolean isLongClick() {
        // Non-null means a search started by a long press has not yet been ended by its touch
        // listener.
        return mIsLogClickView != null;
    }

    /**
     * 長押ししているviewの設定
     *
     * @param view 長押ししているview
     */
    public void setLongClickView(View view) {
        mIsLogClickView = view;
    }

    /**
     * 長押ししているviewの取得
     *
     * @return 長押ししているview
     */
    public View getLongClickView() {
        return mIsLogClickView;
    }


    /**
     * 監視デバイス更新処理
     * @param device 監視デバイス
     */
    public void updateMonitoringDevice(Device device) {
        // A null device stops monitoring the current speaker and clears mSpeakerDevice,
        // so passing that same device again starts monitoring it anew.
        if (device == null) {
            if (mSpeakerDevice != null) {
                // スピーカーのデバイス監視を停止
                DeviceManager.getInstance().stopMonitor(mSpeakerDevice);
                mSpeakerDevice = null;
            }
            return;
        }

        // Passing the current device again changes nothing, so monitoring and the popup flag stay
        // as they are.
        if (device.compare(mSpeakerDevice)) {
            return;
        }

        List<Device> list = null;
        list = DeviceManager.getInstance().getMonitoringDeviceList();

        // With no monitoring list, monitoring moves straight from the old speaker to the new one.
        if (list == null) {
            if (mSpeakerDevice != null) {
                // スピーカーのデバイス監視を停止
                DeviceManager.getInstance().stopMonitor(mSpeakerDevice);
            }
            mSpeakerDevice = device;
            mSpeakerDisconnectIsShow = false;
            // Monitoring starts only for devices that report isDmr; other devices are still stored
            // as the current speaker.
            if (device.isDmr()) {
                // スピーカーのデバイス監視を開始
                DeviceManager.getInstance().startMonitor(mSpeakerDevice);
            }
            return;
        }
        // A device already in the monitoring list is adopted as it is: stopMonitor is not called
        // for the previous speaker, and the popup flag is not reset.
        Iterator<Device> it = list.iterator();
        while (it.hasNext()) {
            Device target = it.next();
            if (target.compare(device)) {
                mSpeakerDevice = device;
                return;
            }
        }

        if (mSpeakerDevice != null) {
            // スピーカーのデバイス監視を停止
            DeviceManager.getInstance().stopMonitor(mSpeakerDevice);
        }

        mSpeakerDevice = device;
        // A newly chosen speaker has not shown its disconnect popup yet, so the flag is cleared.
        mSpeakerDisconnectIsShow = false;
        if (device.isDmr()) {
            // スピーカーのデバイス監視を開始
            DeviceManager.getInstance().startMonitor(mSpeakerDevice);
        }
    }

    /**
     * スピーカー接続が切れたポップアップを表示状態の設定
     * @param isShow true 表示済み
     */
    public void setSpeakerDisconnectIsShow(boolean isShow) {
        // Callers set this once the disconnect popup is shown; updateMonitoringDevice clears it
        // when the speaker changes.
        mSpeakerDisconnectIsShow = isShow;
    }

    /**
     * スピーカー接続が切れたポップアップを表示状態の取得
     * @return isShow true 表示済み
     */
    public boolean getSpeakerDisconnectIsShow() {
        return mSpeakerDisconnectIsShow;
    }

}
