/*
 * Registers with the PlaybackManager singleton between onResume and onPause and redraws through
 * updateAll and its parts on each callback. It also polls the position once a second through
 * mPositionTask on a Handler. Seek bars, long presses and the timing of rew taps feed back into
 * PlaybackManager. The volume and source overlays exclude each other, because showing one first
 * hides the other. Volume notifications are posted to the handler and ignored while the user drags
 * or for one second after a local change.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.player.PlayState;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackListener;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.McuSelectorAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.VolumeSettingAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.IxdavanAlbumListDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.view.MySeekBarWithVertical;
import com.zennolor.avc.diga.musicstreaming.ui.widget.IxdavanIconViewDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaitDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaveAnimationPlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 再生画面Fragment (MainActivityの中央).
 *
 * Shows the selected speaker, the jacket, title/artist/album, the playing state, position and
 * duration of the current content, and drives the transport through the handlers of
 * PlayingControlFragment. It also holds the per-speaker volume list (VolumeSettingAdapter), the
 * single volume bar for other devices, the re-streaming selector list (McuSelectorAdapter) and
 * opens the music-recognition dialogs. The jacket shrinks to the bar height while the browse or
 * queue panel is open.
 */
public class PlayingFragment extends PlayingControlFragment implements PlaybackListener,
        PlaybackManager.AllPlayVolumeListener, VolumeSettingAdapter.MyVolumeInterface,
        IxdavanIconViewDialogFragment.OnIxdavanIconViewDialogListener, View.OnClickListener,
        View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {

    /**
     * Dialog tags. TAG_IXDAVAN_ALBUM_DIALOG also finds the album dialog again so it can be
     * dismissed.
     */
    private static final String TAG_WAIT_DIALOG = "PlayingWaitDialog";
    private static final String TAG_IXDAVAN_ICON_DIALOG = "IxdavanIconViewDialog";
    private static final String TAG_IXDAVAN_ALBUM_DIALOG = "IxdavanAlbumListDialog";
    /** 楽曲認識ロゴの表示時間 */
    private static final long IXDAVAN_ICON_TIMEOUT = 3000L;
    /** 待機ダイアログのタイムアウト */
    private static final long WAIT_DIALOG_TIMEOUT = 60000L;
    /** 再生位置の更新間隔 */
    private static final long POSITION_INTERVAL = 1000L;
    /** 音量変更後、他からの音量通知で一覧を更新しない時間 */
    private static final long VOLUME_CHANGE_WAIT = 1000L;
    /** 戻るボタンの連続押下で強制的に前の曲に戻る時間 */
    private static final long FORCE_REW_TIME = 1000L;
    /** ジャケット拡大縮小の時間 */
    private static final long JACKET_ANIMATION_TIME = 300L;

    /**
     * A shared singleton; this fragment registers its listeners with it only while resumed.
     */
    private final PlaybackManager mPlaybackManager = PlaybackManager.getInstance();
    /**
     * Bound to the looper of the thread that creates the fragment. Posting to it moves the volume
     * callback onto that thread.
     */
    private final Handler mHandler = new Handler();

    private ImageButton mSpeakerButton;
    private TextView mDeviceName;
    private ViewGroup mJacketLayout;
    private ImageView mJacketView;
    private WaveAnimationPlayerView mWaveView;
    private TextView mTitleText;
    private TextView mArtistText;
    private TextView mAlbumText;
    private SeekBar mPositionSeekBar;
    private TextView mPositionText;
    private TextView mDurationText;
    private ImageButton mPlayButton;
    private ImageButton mStopButton;
    private ImageButton mRewButton;
    private ImageButton mFfButton;
    private TextView mRepeatButton;
    private TextView mRandomButton;
    private View mRestreamingButton;
    private View mVolumeSettingLayout;
    private ListView mVolumeSettingList;
    private MySeekBarWithVertical mVolumeSeekBar;
    private View mRestreamingSelectorLayout;
    private McuSelectorAdapter mSelectorAdapter;
    private VolumeSettingAdapter mVolumeAdapter;
    private LoadBitmapProcess mLoadBitmap;

    /**
     * True while the finger is on the position bar. Polled and reported positions are skipped
     * then, so the thumb is not pulled back.
     */
    private boolean mIsPositionTracking = false;
    /**
     * True while the finger is on the single volume bar or on a row of the volume list. Incoming
     * volume values are not applied then.
     */
    private boolean mIsVolumeTracking = false;
    /**
     * Uptime in ms of the last local volume change. Outside notifications within
     * VOLUME_CHANGE_WAIT of it are ignored.
     */
    private long mVolumeChangeTime = 0;
    /**
     * Uptime of the last rew tap for which onClickRewButton returned false, or 0 when none is
     * pending.
     */
    private long mLastRestartTime = 0;
    /**
     * Size state saved by scaleDownJacket: the laid-out height and the params' height and weight.
     * scaleUpJacket animates back to the height and restores the params.
     */
    private boolean mIsJacketSmall = false;
    private int mJacketFullHeight = 0;
    private int mJacketLayoutHeight = 0;
    private float mJacketLayoutWeight = 0f;
    /** 大きいジャケットの上余白(再生リストバーの分) */
    private int mJacketPaddingTop = 0;
    /**
     * Last value passed to switchDragColor, so repeated calls with the same value change nothing.
     */
    private boolean mIsDragOverJacket = false;
    /**
     * The wait dialog while it is shown. It is non-null only between onShowWaitDialog and
     * onDismissWaitDialog, which stops a second one from opening.
     */
    private WaitDialogFragment mWaitDialog;

    /**
     * Reposts itself every second until onPause removes it. While the position bar is dragged it
     * only reschedules.
     */
    private final Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            if (!mIsPositionTracking) {
                updatePosition(mPlaybackManager.getPosition());
            }
            mHandler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    public static PlayingFragment newInstance() {
        return new PlayingFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // When the parent returns no view, as after a restore, every field here stays null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        mSpeakerButton = (ImageButton) view.findViewById(R.id.speaker_button);
        mDeviceName = (TextView) view.findViewById(R.id.device_name);
        mJacketLayout = (ViewGroup) view.findViewById(R.id.jacket_layout);
        mJacketView = (ImageView) view.findViewById(R.id.jacketView);
        // Read before any shrink sets it to 0, so scaleUpJacket can restore the layout's value.
        mJacketPaddingTop = mJacketView.getPaddingTop();
        mWaveView = (WaveAnimationPlayerView) view.findViewById(R.id.wave_view);
        mTitleText = (TextView) view.findViewById(R.id.title_text);
        mArtistText = (TextView) view.findViewById(R.id.artist_text);
        mAlbumText = (TextView) view.findViewById(R.id.album_text);
        mPositionSeekBar = (SeekBar) view.findViewById(R.id.position_seek_bar);
        mPositionText = (TextView) view.findViewById(R.id.position_text);
        mDurationText = (TextView) view.findViewById(R.id.duration_text);
        mPlayButton = (ImageButton) view.findViewById(R.id.play_button);
        mStopButton = (ImageButton) view.findViewById(R.id.stop_button);
        mRewButton = (ImageButton) view.findViewById(R.id.rew_button);
        mFfButton = (ImageButton) view.findViewById(R.id.ff_button);
        mRepeatButton = (TextView) view.findViewById(R.id.repeat_button);
        mRandomButton = (TextView) view.findViewById(R.id.random_button);
        mRestreamingButton = view.findViewById(R.id.restreaming_button);
        mVolumeSettingLayout = view.findViewById(R.id.volume_setting_layout);
        mVolumeSettingList = (ListView) view.findViewById(R.id.volume_setting_list);
        mVolumeSeekBar = (MySeekBarWithVertical) view.findViewById(R.id.volume_seek_bar);
        mRestreamingSelectorLayout = view.findViewById(R.id.restreaming_selector_layout);

        // Each of these ids must exist in the layout, or findViewById returns null and
        // setOnClickListener throws. The two overlay layouts get listeners so a tap beside their
        // contents closes them.
        for (View v : new View[] {mSpeakerButton, mPlayButton, mStopButton, mRewButton, mFfButton,
                mRepeatButton, mRandomButton, mRestreamingButton, view.findViewById(R.id.volume_button),
                mVolumeSettingLayout, mRestreamingSelectorLayout}) {
            v.setOnClickListener(this);
        }
        mRewButton.setOnLongClickListener(this);
        mFfButton.setOnLongClickListener(this);
        mPositionSeekBar.setOnSeekBarChangeListener(this);
        mVolumeSeekBar.setOnSeekBarChangeListener(this);

        mSelectorAdapter = new McuSelectorAdapter(getActivity());
        ListView selectorList = (ListView) view.findViewById(R.id.restreaming_selector_list);
        selectorList.setAdapter(mSelectorAdapter);
        selectorList.setOnItemClickListener(this);
        // The process can be null; updateContent checks it before loading.
        mLoadBitmap = LoadBitmapManager.getInstance().getLoadBitmapProcess(
                LoadBitmapManager.LoadBitmapSetting.PLAYING_IMAGE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The wait for the speaker button's size is set up only on a fresh creation.
        if (savedInstanceState != null) {
            return;
        }
        // The tutorial centres its wipe circle on the speaker button.
        mSpeakerButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a layout with a non-zero height, then removes itself so the size is
                // passed on only once.
                if (getActivity() instanceof MainActivity && mSpeakerButton.getHeight() > 0) {
                    ((MainActivity) getActivity()).setButtonSize(mSpeakerButton.getHeight(), mSpeakerButton.getWidth());
                    mSpeakerButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a view, which happens after a restore, the fragment registers nothing and polls
        // nothing.
        if (getView() == null) {
            return;
        }
        mPlaybackManager.addPlaybackListener(this);
        mPlaybackManager.setAllPlayVolumeListener(this);
        updateAll();
        // Removing first keeps only one copy of the task scheduled.
        mHandler.removeCallbacks(mPositionTask);
        mHandler.post(mPositionTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling before unregistering, so no update runs on a paused fragment.
        mHandler.removeCallbacks(mPositionTask);
        mPlaybackManager.removePlaybackListener(this);
        mPlaybackManager.setAllPlayVolumeListener(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speaker_button) {
            ((MainActivity) getActivity()).openCloseSpeaker();
        } else if (id == R.id.play_button) {
            onClickPlayButton();
        } else if (id == R.id.stop_button) {
            onClickStopButton();
        } else if (id == R.id.rew_button) {
            // A second tap soon after a restart goes to the previous track for sure.
            long now = SystemClock.uptimeMillis();
            // Example: a restart tap at 5000 ms and another at 5600 ms differ by 600, which is
            // under 1000, so the second forces the previous track.
            if (now - mLastRestartTime < FORCE_REW_TIME) {
                onClickForceRewButton();
                // Reset to 0 so a third quick tap is treated as an ordinary one.
                mLastRestartTime = 0;
            } else if (!onClickRewButton(mPlaybackManager.getPosition())) {
                mLastRestartTime = now;
            }
        } else if (id == R.id.ff_button) {
            onClickFfButton();
        } else if (id == R.id.repeat_button) {
            // The labels are refreshed here right away, as well as in onPlayModeChanged.
            mPlaybackManager.nextRepeatType();
            updatePlayMode();
        } else if (id == R.id.random_button) {
            mPlaybackManager.nextRandom();
            updatePlayMode();
        } else if (id == R.id.volume_button) {
            if (isVisibleVolumeSettingLayout()) {
                hideVolumeSettingLayout();
            } else {
                showVolumeSettingLayout();
            }
        } else if (id == R.id.restreaming_button) {
            if (isVisibleRestreamingSelectorLayout()) {
                hideRestreamingSelectLayout();
            } else {
                showRestreamingSelectLayout();
            }
        } else if (id == R.id.volume_setting_layout) {
            // A tap outside the list closes it.
            hideVolumeSettingLayout();
        } else if (id == R.id.restreaming_selector_layout) {
            hideRestreamingSelectLayout();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.rew_button) {
            // Returning true consumes the long press, so no click follows when the button is
            // released.
            onLongClickRewButton(v, mPlaybackManager.getPosition());
            return true;
        } else if (v.getId() == R.id.ff_button) {
            onLongClickFfButton(v, mPlaybackManager.getPosition());
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 再生ソース(セレクター)の切り替え
        McuSelector selector = mSelectorAdapter.getItem(position);
        // The overlay closes on every pick, even when the source does not change.
        Device device = mPlaybackManager.getSelectDevice();
        hideRestreamingSelectLayout();
        // The selector is compared by reference, so picking the current source sends nothing.
        if (device instanceof McuDevice && selector != ((McuDevice) device).getCurrentMcuSelector()) {
            mPlaybackManager.selectMcuDevice(device, selector);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == mVolumeSeekBar) {
            if (fromUser) {
                // Each step of a user drag sends setVolume at once and restarts the one-second
                // quiet period.
                mVolumeChangeTime = SystemClock.uptimeMillis();
                mPlaybackManager.setVolume(progress);
            }
        } else if (fromUser) {
            // While the position bar is dragged only the label follows; the seek is sent once, in
            // onStopTrackingTouch.
            mPositionText.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == mVolumeSeekBar) {
            mIsVolumeTracking = true;
        } else {
            mIsPositionTracking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mVolumeSeekBar) {
            mIsVolumeTracking = false;
        } else {
            mIsPositionTracking = false;
            // Sends the value where the thumb was released, in the same ms units as the bar's max.
            mPlaybackManager.seek(seekBar.getProgress());
        }
    }

    /**
     * 表示の全更新
     */
    private void updateAll() {
        if (getView() == null) {
            return;
        }
        Device device = mPlaybackManager.getSelectDevice();
        mDeviceName.setText(device != null ? device.getName() : "");
        // The source button exists only for McuDevice; every other device hides it.
        mRestreamingButton.setVisibility(device instanceof McuDevice ? View.VISIBLE : View.GONE);
        updateMonitoringDevice(device);
        updateContent();
        updatePlayState(mPlaybackManager.isPlaying());
        updatePlayMode();
        updatePosition(mPlaybackManager.getPosition());
    }

    /**
     * 曲情報・ジャケットの更新
     */
    private void updateContent() {
        if (getView() == null) {
            return;
        }
        // The service answers for speakers only; on this phone the queue holds the current song.
        Content content = mPlaybackManager.getCurrentContent();
        // Falls back to the queue when PlaybackManager has no content.
        if (content == null) {
            content = QueueManager.getInstance().getCurrentContent();
        }
        mTitleText.setText(content != null && content.getTitle() != null ? content.getTitle() : "");
        mArtistText.setText(content != null && content.getArtist() != null ? content.getArtist() : "");
        mAlbumText.setText(content != null && content.getAlbum() != null ? content.getAlbum() : "");
        // A speaker shows its current source on the source button, and while it plays one of its own sources (not
        // DUMMY, the network input that plays the queue) the source's artwork as the jacket, as the notification does.
        Device device = mPlaybackManager.getSelectDevice();
        McuSelector selector = device instanceof McuDevice ? ((McuDevice) device).getCurrentMcuSelector() : null;
        // Keeps the previous image when the selector has no button image.
        if (selector != null && selector.getmRestreamingButtonIdId() != 0) {
            ((ImageButton) mRestreamingButton).setImageResource(selector.getmRestreamingButtonIdId());
        }
        // the jacket's tag is what it shows (the loader sets a bitmap only on a jacket still tagged with its content)
        Object shown = selector != null && selector.getArtworkId() != 0 ? selector : content;
        // The tags are compared by identity. The same object as last time means nothing new to
        // show, so the image and any pending load are left alone.
        if (mJacketView.getTag() == shown) {
            return;
        }
        mJacketView.setTag(shown);
        if (shown instanceof McuSelector) {
            mJacketView.setImageResource(selector.getArtworkId());
        } else {
            // A placeholder shows until the loader sets the bitmap, or stays if there is no
            // content or loader.
            mJacketView.setImageResource(R.drawable.pms_m002_008_001_artwork_noartwork_h);
            if (content != null && mLoadBitmap != null) {
                // Example: before layout the jacket is 0×0, so on a screen 1080 px wide a
                // 1080×1080 bitmap is requested.
                int size = Math.max(mJacketView.getWidth(), mJacketView.getHeight());
                if (size <= 0) {
                    size = getResources().getDisplayMetrics().widthPixels;
                }
                mLoadBitmap.doLoadBitmap(mJacketView, content, size, size);
            }
        }
    }

    /**
     * 再生状態の更新
     */
    private void updatePlayState(boolean isPlaying) {
        if (getView() == null) {
            return;
        }
        mPlayButton.setImageResource(isPlaying ? R.drawable.pms_m002_002_pause_all_h
                : R.drawable.pms_m002_003_play_all_h);
        mPlayButton.setSelected(isPlaying);
        // A speaker's own source tells which buttons it has; every other player has them all.
        Device device = mPlaybackManager.getSelectDevice();
        // With no device, or a non-MCU device, every control is enabled.
        boolean all = device == null || !device.isMcu();
        mPlayButton.setEnabled(all || mPlaybackManager.hasPlayControl());
        mFfButton.setEnabled(all || mPlaybackManager.hasFSkipControl());
        mRewButton.setEnabled(all || mPlaybackManager.hasRSkipControl());
        // A stop button the source lacks is hidden, while the other buttons are only disabled.
        mStopButton.setVisibility(all || mPlaybackManager.hasStopControl() ? View.VISIBLE : View.GONE);
        mWaveView.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * リピート・シャッフルの表示更新
     */
    private void updatePlayMode() {
        Queue.RepeatType repeat = mPlaybackManager.getRepeat();
        // Any value other than ALL or ONE shows the off label.
        mRepeatButton.setText(repeat == Queue.RepeatType.ALL ? R.string.playing_repeat_all
                : repeat == Queue.RepeatType.ONE ? R.string.playing_repeat_one : R.string.playing_repeat_off);
        mRandomButton.setText(mPlaybackManager.getRandom() == Queue.RandomSwitch.ON
                ? R.string.playing_shuffle_on : R.string.playing_shuffle_off);
    }

    /**
     * 再生位置・曲の長さの更新
     */
    private void updatePosition(long position) {
        if (getView() == null || mIsPositionTracking) {
            return;
        }
        long duration = mPlaybackManager.getContentDuration();
        // Example: duration 245000 with position 250000 clamps the progress to 245000, while the
        // labels read 4:10 and 4:05. A duration of 0 or less gives max 0 and a disabled bar.
        mPositionSeekBar.setMax((int) Math.max(duration, 0));
        mPositionSeekBar.setProgress((int) Math.max(Math.min(position, duration), 0));
        mPositionSeekBar.setEnabled(duration > 0);
        mPositionText.setText(formatTime(position));
        mDurationText.setText(formatTime(duration));
    }

    private static String formatTime(long msec) {
        // Negative input shows 0:00. Example: 125999 ms becomes 125 s and shows 2:05. Minutes do
        // not wrap at an hour, so 3723000 ms shows 62:03.
        long sec = Math.max(msec, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
    }

    /**
     * ジャケット拡大(ブラウズ・再生リストを閉じた時)
     */
    public void scaleUpJacket() {
        if (mJacketLayout == null || !isAdded() || !mIsJacketSmall) {
            return;
        }
        // Clearing the flag first makes repeated calls do nothing until the next scaleDownJacket.
        mIsJacketSmall = false;
        mJacketView.setPadding(mJacketView.getPaddingLeft(), mJacketPaddingTop,
                mJacketView.getPaddingRight(), mJacketView.getPaddingBottom());
        int from = mJacketLayout.getHeight();
        // If no full height was saved, the animation runs from the current height to itself.
        int to = mJacketFullHeight > 0 ? mJacketFullHeight : from;
        animateJacketHeight(from, to, true);
    }

    /**
     * ジャケット縮小(ブラウズ・再生リストを開いた時). The jacket fits into the bar height.
     */
    public void scaleDownJacket() {
        if (mJacketLayout == null || !isAdded() || mIsJacketSmall) {
            return;
        }
        mIsJacketSmall = true;
        // The params' own height and weight are saved so the end of the scale-up can restore them,
        // not just the pixel size.
        mJacketLayoutHeight = mJacketLayout.getLayoutParams().height;
        if (mJacketLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            mJacketLayoutWeight = ((LinearLayout.LayoutParams) mJacketLayout.getLayoutParams()).weight;
        }
        // The current laid-out height is both the start of the shrink and the target of the later
        // scale-up.
        mJacketFullHeight = mJacketLayout.getHeight();
        // The small size equals the bar height from R.dimen.playing_height.
        int small = getResources().getDimensionPixelSize(R.dimen.playing_height);
        mJacketView.setPadding(mJacketView.getPaddingLeft(), 0, mJacketView.getPaddingRight(), mJacketView.getPaddingBottom());
        // A jacket that is not laid out yet starts at the small size and simply stays there.
        animateJacketHeight(mJacketFullHeight > 0 ? mJacketFullHeight : small, small, false);
    }

    private void animateJacketHeight(int from, int to, final boolean restore) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ViewGroup.LayoutParams lp = mJacketLayout.getLayoutParams();
                // At the end of a scale-up the layout's own height rule (and weight) comes back.
                boolean end = restore && animator.getAnimatedFraction() >= 1f;
                // During the animation the weight is held at 0, so the animated pixel height alone
                // decides the size.
                lp.height = end ? mJacketLayoutHeight : (Integer) animator.getAnimatedValue();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).weight = end ? mJacketLayoutWeight : 0f;
                }
                mJacketLayout.setLayoutParams(lp);
            }
        });
        anim.setDuration(JACKET_ANIMATION_TIME);
        anim.start();
    }

    /**
     * ドラッグ中の曲がジャケットの上にある時の色
     */
    public void switchDragColor(boolean isEnter) {
        // Returns early for a repeated value, so the background is set only when the state
        // changes.
        if (mIsDragOverJacket == isEnter) {
            return;
        }
        mIsDragOverJacket = isEnter;
        if (mJacketLayout != null && isAdded()) {
            mJacketLayout.setBackgroundColor(isEnter
                    ? ContextCompat.getColor(getActivity(), R.color.blue_3) : Color.TRANSPARENT);
        }
    }

    /**
     * ジャケットに曲がドロップされた時の波紋
     */
    public void showRingAnimation() {
        if (mJacketView == null || !isAdded() || mJacketView.getWidth() == 0) {
            return;
        }
        final GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is 4 dp; for example, at density 3 it is 12 px.
        ring.setStroke((int) (4 * getResources().getDisplayMetrics().density),
                ContextCompat.getColor(getActivity(), R.color.blue_1));
        final int cx = mJacketView.getWidth() / 2;
        final int cy = mJacketView.getHeight() / 2;
        // The ring grows to the smaller half-dimension, so it always fits inside the jacket.
        final int max = Math.min(cx, cy);
        // Drawn in the view's overlay, so the jacket image and its layout are untouched.
        mJacketView.getOverlay().add(ring);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float f = (Float) animator.getAnimatedValue();
                int r = (int) (max * f);
                ring.setBounds(cx - r, cy - r, cx + r, cy + r);
                // Example: halfway through, the radius is max/2 and the alpha is 127, so the ring
                // fades as it grows.
                ring.setAlpha((int) (255 * (1f - f)));
                if (f >= 1f) {
                    // The ring is removed at the last frame, so every call cleans up its own ring.
                    mJacketView.getOverlay().remove(ring);
                }
            }
        });
        anim.setDuration(600);
        anim.start();
    }

    /**
     * 音量一覧の表示. An AllPlay speaker shows one row per speaker of its zone; any other device
     * shows one volume bar.
     */
    private void showVolumeSettingLayout() {
        hideRestreamingSelectLayout();
        Device device = mPlaybackManager.getSelectDevice();
        // Only a device for which isAllPlay() or isMcu() is true asks for a zone; a null zone
        // falls back to the single bar.
        Zone zone = (device != null && (device.isAllPlay() || device.isMcu()))
                ? mPlaybackManager.getSelectedDeviceZone() : null;
        if (zone != null) {
            // The ArrayList copy keeps the adapter's list apart from the zone's own list.
            List<Player> players = new ArrayList<Player>(zone.getPlayers());
            mVolumeAdapter = new VolumeSettingAdapter(getActivity(), players);
            mVolumeAdapter.setmMyVolumeListener(this);
            mVolumeSettingList.setAdapter(mVolumeAdapter);
            mVolumeSettingList.setVisibility(View.VISIBLE);
            mVolumeSeekBar.setVisibility(View.GONE);
        } else {
            mVolumeSettingList.setVisibility(View.GONE);
            mVolumeSeekBar.setVisibility(View.VISIBLE);
            // The max is set now and the progress later, when the volume reply arrives.
            mVolumeSeekBar.setMax(mPlaybackManager.getVolumeMax());
            // The bar follows the answer in onVolumeChanged.
            mPlaybackManager.getVolume();
        }
        mVolumeSettingLayout.setVisibility(View.VISIBLE);
    }

    public boolean isVisibleVolumeSettingLayout() {
        return mVolumeSettingLayout != null && mVolumeSettingLayout.getVisibility() == View.VISIBLE;
    }

    public void hideVolumeSettingLayout() {
        if (mVolumeSettingLayout == null) {
            return;
        }
        mVolumeSettingLayout.setVisibility(View.GONE);
        // The adapter's listener is removed before it is dropped, so it stops reporting.
        if (mVolumeAdapter != null) {
            mVolumeAdapter.removeListener();
            mVolumeAdapter = null;
        }
        // Detaching the adapter also lets the rows be released.
        mVolumeSettingList.setAdapter(null);
        // Cleared here in case the list closes while a finger is still on a row, which would
        // otherwise block later updates.
        mIsVolumeTracking = false;
    }

    /**
     * スピーカー設定画面へ移る時に音量一覧を閉じる
     */
    public void closeVolumeSettingLayout() {
        hideVolumeSettingLayout();
    }

    /**
     * 音量一覧から音量変更を開始した
     */
    public void startVolumeChange(Player player) {
        // Only the time is recorded; notifications for the next second are skipped.
        mVolumeChangeTime = SystemClock.uptimeMillis();
    }

    public void volumeUp() {
        stepVolume(1);
    }

    public void volumeDown() {
        stepVolume(-1);
    }

    /** As BaseActivity: an AllPlay or MCU speaker gets its zone's volume plus one step, other devices step themselves. */
    private void stepVolume(int direction) {
        Device device = mPlaybackManager.getSelectDevice();
        if (device != null && (device.isAllPlay() || device.isMcu())) {
            Zone zone = mPlaybackManager.getSelectedDeviceZone();
            if (zone != null) {
                // Example: zone volume 40 and step 5 give 35 for volume down. No clamping happens
                // here.
                mPlaybackManager.setVolume(zone.getVolume() + direction * device.getVolumeStep());
            }
        } else if (direction > 0) {
            mPlaybackManager.volumeUp();
        } else {
            mPlaybackManager.volumeDown();
        }
    }

    @Override
    public void changeProgress() {
        mVolumeChangeTime = SystemClock.uptimeMillis();
    }

    @Override
    public void startTrackingTouch() {
        mIsVolumeTracking = true;
    }

    @Override
    public void stopTrackingTouch() {
        mIsVolumeTracking = false;
    }

    /**
     * AllPlayスピーカーの音量通知(別スレッド)
     */
    @Override
    public void onPlayerVolumeStateChanged(Player player, int percent) {
        // The callback may come on another thread, so the view work is posted to mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: after a local change at 10000 ms, a notification at 10800 is ignored,
                // while one at 11200 refreshes the list if nobody is dragging.
                if (mVolumeAdapter != null && isVisibleVolumeSettingLayout() && !mIsVolumeTracking
                        && SystemClock.uptimeMillis() - mVolumeChangeTime > VOLUME_CHANGE_WAIT) {
                    mVolumeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 再生ソース選択一覧の表示
     */
    private void showRestreamingSelectLayout() {
        Device device = mPlaybackManager.getSelectDevice();
        if (!(device instanceof McuDevice)) {
            return;
        }
        hideVolumeSettingLayout();
        McuDevice mcuDevice = (McuDevice) device;
        // The list is refilled from the device each time it opens, so it shows the current
        // selectors.
        mSelectorAdapter.clear();
        if (mcuDevice.getMcuSelectorList() != null) {
            mSelectorAdapter.addAll(mcuDevice.getMcuSelectorList());
        }
        // Marks the source currently active on the device.
        mSelectorAdapter.setSelectedSelector(mcuDevice.getCurrentMcuSelector());
        mSelectorAdapter.notifyDataSetChanged();
        mRestreamingSelectorLayout.setVisibility(View.VISIBLE);
    }

    public boolean isVisibleRestreamingSelectorLayout() {
        return mRestreamingSelectorLayout != null && mRestreamingSelectorLayout.getVisibility() == View.VISIBLE;
    }

    public void hideRestreamingSelectLayout() {
        if (mRestreamingSelectorLayout != null) {
            mRestreamingSelectorLayout.setVisibility(View.GONE);
        }
    }

    // PlaybackListener

    @Override
    public void onSelectDevice(PlaybackError result, Device device) {
        // A device change closes both overlays and then redraws everything.
        hideVolumeSettingLayout();
        hideRestreamingSelectLayout();
        updateAll();
    }

    /**
     * A public entry for callers outside the listener; it does the same as onSelectDevice.
     */
    public void notifySelectDevice(PlaybackError result, Device device) {
        onSelectDevice(result, device);
    }

    @Override
    public void onSelectMcuDevice(PlaybackError result, Device device) {
        onSelectDevice(result, device);
    }

    @Override
    public void onRestartPlayer(PlaybackError result, Device device) {
        updateAll();
    }

    @Override
    public void onChangingController(McuSelector mcuSelector) {
    }

    @Override
    public void onChangedController(PlaybackError result) {
        updateAll();
    }

    @Override
    public void onPlayStateChanged(PlayState state) {
        // Only PLAYING counts as playing; every other state shows the play button.
        updatePlayState(state == PlayState.PLAYING);
        updateContent();
    }

    @Override
    public void onPlaybackError(PlaybackError errorCode) {
        updatePlayState(mPlaybackManager.isPlaying());
    }

    @Override
    public void onGetPositionComplete(PlaybackError result, long pos) {
        // A failed position request leaves the bar as it was.
        if (result == PlaybackError.OK) {
            updatePosition(pos);
        }
    }

    @Override
    public void onVolumeChanged(PlaybackError result, boolean isGetOrSet, int vol, int volMax, int volStep) {
        // Applies only to the single volume bar, and only when it is shown, untouched and outside
        // the quiet period.
        if (mVolumeSeekBar != null && mVolumeSeekBar.getVisibility() == View.VISIBLE && !mIsVolumeTracking
                && SystemClock.uptimeMillis() - mVolumeChangeTime > VOLUME_CHANGE_WAIT) {
            mVolumeSeekBar.setMax(volMax);
            mVolumeSeekBar.setProgress(vol);
        }
    }

    @Override
    public void hasEQ(PlaybackError result, boolean isEQ) {
    }

    @Override
    public void onChangedBluetoothState(boolean isOnOff, Device device) {
        updateAll();
    }

    @Override
    public void onContentInfoChanged(PlaybackError errorCode, int deviceType) {
        updateContent();
        updatePosition(mPlaybackManager.getPosition());
    }

    @Override
    public void onShowWaitDialog() {
        // Shows at most one wait dialog, and only while attached to a fragment manager.
        if (mWaitDialog == null && getFragmentManager() != null) {
            mWaitDialog = WaitDialogFragment.newInstance(false, WAIT_DIALOG_TIMEOUT, this);
            mWaitDialog.show(getFragmentManager(), TAG_WAIT_DIALOG);
        }
    }

    @Override
    public void onDismissWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    @Override
    public void onIxdavanIconDialog() {
        if (getFragmentManager() != null) {
            IxdavanIconViewDialogFragment.newInstance(IXDAVAN_ICON_TIMEOUT, this)
                    .show(getFragmentManager(), TAG_IXDAVAN_ICON_DIALOG);
        }
    }

    @Override
    public void onIxdavanAlbumListDialog(Object[] objects) {
        if (getFragmentManager() != null) {
            IxdavanAlbumListDialogFragment.newInstance(this, objects)
                    .show(getFragmentManager(), TAG_IXDAVAN_ALBUM_DIALOG);
        }
    }

    @Override
    public void onDismissIxdavanAlbumListDialog() {
        Fragment dialog = getFragmentManager() != null
                ? getFragmentManager().findFragmentByTag(TAG_IXDAVAN_ALBUM_DIALOG) : null;
        // Allowing state loss lets the dialog close even after the activity has saved its state.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onTimeoutIxdavanIconViewDialog(String tag) {
    }

    @Override
    public boolean onTouchEventIxdavanIconViewDialog(String tag) {
        // Always returns true.
        return true;
    }

    @Override
    public void onSpotifyJack(boolean isJack) {
        updateAll();
    }

    @Override
    public void onBgPlayStateChanged() {
    }

    @Override
    public void onPlayModeChanged() {
        if (getView() != null) {
            updatePlayMode();
        }
    }

    @Override
    public void onShowSkipNotAvailable() {
        if (getActivity() != null) {
            MyToast.getInstance().show(getActivity(), R.string.airable_skip_not_available, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 次の曲へ送る時、ジャケットを左へ流す
     */
    @Override
    public void onAllowForwardSkipAnimation() {
        if (mJacketView == null || mJacketView.getWidth() == 0) {
            return;
        }
        // Resets first so a slide already in progress does not add up. After a 200 ms slide and
        // fade, the end action puts the jacket back in place at full opacity.
        mJacketView.setTranslationX(0);
        mJacketView.animate().translationX(-mJacketView.getWidth()).alpha(0f).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mJacketView.setTranslationX(0);
                        mJacketView.setAlpha(1f);
                    }
                }).start();
    }
}
