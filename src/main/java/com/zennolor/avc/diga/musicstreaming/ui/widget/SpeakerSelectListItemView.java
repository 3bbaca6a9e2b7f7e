/*
 * Renders one row of a speaker-selection list, which is either a section header with an open/close
 * toggle or a speaker group made of a leader speaker, its slave speakers and an optional queue.
 * setData or setTutorialDummyData must run first: each stores the row type in mDataType, which
 * decides whether the drag helpers and the section listener do anything. The row then rebuilds the
 * speaker container so that the leader sits at index 0 with the slaves after it. During a drag,
 * the host list forwards custom drag events here and later asks needCombineSpeaker or
 * needQueueMove whether a drop should group speakers or move the queue. Taps are passed to
 * listeners that the host registers.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.SelfDevice;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSelectListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.data.TutorialDummySpeakerData;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;

import java.util.ArrayList;

public class SpeakerSelectListItemView extends RelativeLayout {

    private static final String TAG = SpeakerSelectListItemView.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_DRAG = false;

    // 子Speakerの追加位置（負の値なので末尾に追加される）
    private static final int CHILD_SPEAKER_ID_BASE = -500;
    /**
     * Length of the wave line's alpha fade, in milliseconds as ObjectAnimator.setDuration expects.
     */
    private static final int WAVE_ALPHA_ANIMATION_DURATION = 500;

    /**
     * Used only by getAllPlayPlayerIcon to look up an icon resource by internal name.
     */
    private AllPlayMcuDeviceManager mAllPlayMcuDeviceManager = AllPlayMcuDeviceManager.getInstance();

    /**
     * Holds the leader view at index 0 followed by any slave views; positions used by getItemPos
     * and the dragging branches are indexes into this container.
     */
    private LinearLayout mSpeakerContainer;

    private DraggableSpeakerView mSpeakerView;
    private DraggableQueueView mQueueView;

    /**
     * mSpeaker and mSection are the two alternative layouts that setLayoutType shows one at a
     * time.
     */
    private View mSpeaker;
    private View mSection;

    // Queue用
    private LinearLayout mQueueContainer;
    private ImageButton mImageBtnPlaybackPause;

    private ProgressBar mProgressBar;
    private ToggleButton mToggleBtnSectionOpenClose;
    private SpeakerGroupBackgroundView mSpeakerGroup;
    private WaveAnimationLineView mWaveAnimationLineView;
    /**
     * Last animator started by setPlaybackState, or null when no fade was needed, so that a new
     * state change can cancel a fade still in progress.
     */
    private ObjectAnimator mWaveObjectAnimator = null;

    /**
     * Set by setLayoutType; isSection reads it, so it must be set before any drag or listener
     * method can give a non-default answer.
     */
    private SpeakerSelectListItemData.DataType mDataType;

    // PlaybackToggleされたとき
    private OnPlaybackToggleStateChangeListener mOnPlaybackToggleStateChangeListener;

    /**
     * Playback state last applied by setPlaybackState; the play/pause tap asks the listener for
     * the inverse of this value.
     */
    private boolean mIsPlaying;

    // Sectionを開閉状態が切り替わったとき
    private OnSectionOpenCloseStateChangeListener mOnSectionOpenCloseStateChangeListener;

    /**
     * Set when a QUEUE drag enters this row and cleared when it exits, so needQueueMove reports
     * whether the queue is currently over this row.
     */
    private boolean mDraggingQueueOnView;

    /**
     * Constructor used for XML inflation; child views are looked up later in onFinishInflate
     * because they do not exist yet at this point.
     */
    public SpeakerSelectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSpeaker = findViewById(R.id.speakerLayout);
        mSection = findViewById(R.id.sectionLayout);

        mSpeakerContainer = (LinearLayout)findViewById(R.id.speakerContainer);

        mSpeakerView = (DraggableSpeakerView)findViewById(R.id.speaker);
        mQueueView = (DraggableQueueView)findViewById(R.id.queue);

        mImageBtnPlaybackPause = (ImageButton)findViewById(R.id.imageButtonPlaybackToggle);
        mImageBtnPlaybackPause.setOnClickListener(mOnClickListener);

        mQueueContainer = (LinearLayout)findViewById(R.id.queueContainer);

        mToggleBtnSectionOpenClose = (ToggleButton)findViewById(R.id.toggleButtonOpenClose);

        // 開閉状態をPreferencesから復帰
        Context context = getContext();
        // Same preference key that performOnSectionOpenCloseStateChanged writes; setData later
        // overrides this with data.isAdvancedSpeakerOpened().
        boolean advancedSpeakerSelect = Preferences.getBooleanPreference(context, "AdvancedSpeaker", false);
        mToggleBtnSectionOpenClose.setChecked(advancedSpeakerSelect);

        mToggleBtnSectionOpenClose.setOnClickListener(mOnClickListener);

        mSpeakerGroup = (SpeakerGroupBackgroundView)findViewById(R.id.speakerGroup);

        // ウェーブアニメーションライン設定
        mWaveAnimationLineView = (WaveAnimationLineView)findViewById(R.id.animationWave);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

    }

    public void setData(SpeakerSelectListItemData data) {

        // Must run first: isSection below, and every drag helper, depends on the type stored here.
        setLayoutType(data.getDataType());

        mToggleBtnSectionOpenClose.setChecked(data.isAdvancedSpeakerOpened());

        if (isSection()) {
            // A section row only needs the wave faded out and the pause icon reset; the speaker
            // and queue views stay hidden in the GONE speaker layout.
            setPlaybackState(false);
            return;
        }

        // 以下はスピーカーとして扱う

        mOnSectionOpenCloseStateChangeListener = null; // Sectionじゃ無いので無効化

        // スピーカー
        mSpeakerView.setIconResource(data.getIconId());
        mSpeakerView.setText(data.getName());
        mSpeakerView.setFocus(data);
        mSpeakerView.setLrSettingState(data.getLeaderLrSettingState());
        mSpeakerView.setNewFirmwareAvailable(false);

        final Device.DeviceType deviceType = data.getDeviceType();
        // Only ALLPLAY becomes DRAGGABLE_SPEAKER; any other type becomes NONE, which makes
        // needCombineSpeaker refuse drops onto this row.
        mSpeakerView.setType(getDraggableLayoutType(deviceType));

        // 子Speaker一旦削除
        clearChildSpeaker();

        // SpeakerGroup初期化
        mSpeakerGroup.resetView();

        // Progress
        setProgressVisibility(data.isShownProgress());

        // 子Speaker追加
        if(deviceType == Device.DeviceType.ALLPLAY) {
            mSpeakerView.setPlayer(data.getDevice().getId());

            // firmwareupdate必要？
            final SpeakerSelectListItemData.PlayerData leaderPlayerData = data.getLeaderPlayerData();
            if(leaderPlayerData != null) {
                mSpeakerView.setNewFirmwareAvailable(leaderPlayerData.isAvailableNewFirmware());
            }

            if (data.hasSlavePlayers()) {
                mSpeakerGroup.setHasSlaves(true);

                final ArrayList<SpeakerSelectListItemData.PlayerData> slavePlayerList = data.getSlavePlayerList();
                for (int i = 0; i < slavePlayerList.size(); i++) {
                    final SpeakerSelectListItemData.PlayerData slavePlayer = slavePlayerList.get(i);

                    final DraggableSpeakerView speakerView = new DraggableSpeakerView(getContext());
                    speakerView.setType(DraggableLayout.Type.DRAGGABLE_SPEAKER);
                    speakerView.setText(slavePlayer.getDisplayName());
                    speakerView.setFocus(data);
                    speakerView.setPlayer(slavePlayer.getPlayer().getID());
                    speakerView.setLrSettingState(slavePlayer.getLrSettingState());
                    speakerView.setNewFirmwareAvailable(slavePlayer.isAvailableNewFirmware());

                    mSpeakerContainer.addView(speakerView, i + CHILD_SPEAKER_ID_BASE);
                }
            }

        } else if (deviceType == Device.DeviceType.SELF) {
            final Resources resources = getResources();
            // For the SELF device, the name from the data is replaced by a string resource.
            mSpeakerView.setText(resources.getString(SelfDevice.getNameResIdForSpeaker()));
            mSpeakerView.setFocus(data);
        }


        // 再生状態設定用ImageButtonの状態設定
        setPlaybackState(data.isPlaying());

        if (data.hasQueue()) {
            mQueueContainer.setVisibility(View.VISIBLE);

            // When playback control is not allowed, the button is disabled and also GONE, so it
            // takes no space.
            mImageBtnPlaybackPause.setEnabled(data.canPlaybackControl());
            if (data.canPlaybackControl()) {
                mImageBtnPlaybackPause.setVisibility(View.VISIBLE);
            } else {
                mImageBtnPlaybackPause.setVisibility(View.GONE);
            }

            DraggableLayout.Type queueType = DraggableLayout.Type.QUEUE;

            String queueName;
            boolean isMcuIconVisible = false;
            // MCU content shows the device name and the selector's icon; otherwise the song name
            // is shown, tagged SPOTIFY or QUEUE for dragging.
            if (data.isMcuContent()) {
                isMcuIconVisible = true;
                queueName = data.getName();
                queueType = DraggableLayout.Type.MCU_CONTENT;
                mQueueView.setIconResource(data.getSelector().getIconId());
            } else {
                queueName = data.getSongName();
                if (data.isSpotify()) {
                    queueType = DraggableLayout.Type.SPOTIFY;
                } else {
                    queueType = DraggableLayout.Type.QUEUE;
                }
            }

            mQueueView.setType(queueType);
            mQueueView.setText(queueName);
            mQueueView.setFocus(data);
            mQueueView.setMcuDeviceIconVisibility(isMcuIconVisible);
            mQueueView.setMcuDeviceIconResource(data.getDeviceId());
        } else {
            mQueueContainer.setVisibility(View.GONE);
        }

        // The dragged speaker is hidden with INVISIBLE rather than GONE, so the remaining views
        // keep their places; the position counts the leader as 0.
        if (data.isDraggingSpeaker()) {
            final DraggableLayout draggableLayout = (DraggableLayout)mSpeakerContainer.getChildAt(data.getDraggingSpeakerPosition());
            draggableLayout.setVisibility(View.INVISIBLE);
            mQueueView.setVisibility(View.VISIBLE);
        } else if (data.isDraggingQueue()) {
            mQueueView.setVisibility(View.GONE);
            mQueueContainer.setVisibility(View.GONE);
        } else {
            // Restores views that an earlier binding hid during a drag.
            mSpeakerView.setVisibility(View.VISIBLE);
            mQueueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 子Speakerを全て削除。
     * メインSpeakerは削除しない
     */
    private void clearChildSpeaker() {
        // removeAllViews also detaches mSpeakerView, which is why it can be added back here
        // without an already-has-parent error, and it always ends up at index 0.
        mSpeakerContainer.removeAllViews();
        mSpeakerContainer.addView(mSpeakerView);
    }

    private void setLayoutType(SpeakerSelectListItemData.DataType dataType) {
        mDataType = dataType;

        // Values other than SECTION and DEVICE leave both layouts' visibility as it was.
        switch (mDataType) {
        case SECTION:
            mSpeaker.setVisibility(View.GONE);
            mSection.setVisibility(View.VISIBLE);
            break;
        case DEVICE:
            mSpeaker.setVisibility(View.VISIBLE);
            mSection.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * カスタムDragEventに対するイベント処理
     *
     * @param eventType
     * @param dragEvent
     * @return
     */
    public boolean onCustomDragEvent(CustomDragEventType eventType, DragEvent dragEvent) {

        // Returns true only for EXITED on a speaker row; every other handled event returns false
        // after updating the highlight.
        MyLog.v(DEBUG_DRAG, TAG, "onCustomDragEvent()" + eventType + " " + toString());

        if (isSection()) {
            return false; // 無視する
        }

        // Leaving the row clears both the group highlight and the queue-over flag whatever is
        // being dragged, so this check runs before the local state is inspected.
        if (eventType == CustomDragEventType.EXITED) {
            setDraggingOver(false);
            mDraggingQueueOnView = false;
            return true;
        }

        final Object localState = dragEvent.getLocalState();
        // Drags whose local state is not a DraggableLayout are ignored.
        if (localState instanceof DraggableLayout == false) {
            return false;
        }

        final DraggableLayout dragHandle = (DraggableLayout)localState;
        final DraggableLayout.Type type = dragHandle.getType();

        switch (type) {
        case DRAGGABLE_SPEAKER :  // スピーカー
            // Recomputed on every ENTERED and MOVE, so the highlight follows the finger's
            // horizontal position.
            final boolean needCombine = needCombineSpeaker(dragEvent);
            setDraggingOver(needCombine);
            break;
        case QUEUE :
            // For a queue, only ENTERED sets the flag; MOVE leaves it unchanged until EXITED
            // clears it.
            if (eventType == CustomDragEventType.ENTERED) {
                setDraggingOver(true);
                mDraggingQueueOnView = true;
            }
            break;
        }

        return false;
    }

    private void setDraggingOver(boolean draggingOver) {
        mSpeakerGroup.setDraggingOver(draggingOver);
    }


    /**
     * ドロップしたViewの位置を返す（見つからない場合は0）
     * @return
     */
    public int getItemPos(DraggableLayout dragHandle) {
        // Returns 0 when dragHandle is not a child, the same value as the leader's position, so
        // callers cannot tell "not found" from "leader".
        int pos = 0;

        final int childCount = mSpeakerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (dragHandle == mSpeakerContainer.getChildAt(i)) {
                pos = i;
                break;
            }
        }

        MyLog.v(DEBUG, TAG, "getItemPos pos = " + pos);

        return pos;
    }

    /**
     * 子にしなければならないとき
     *
     * @param dragEvent
     * @return
     */
    public boolean needCombineSpeaker(DragEvent dragEvent) {
        if (isSection() ) {
            return false;
        }

        // Precondition: the event's local state must be a DraggableLayout, since it is cast
        // without a check.
        final DraggableLayout dragHandle = (DraggableLayout)dragEvent.getLocalState();
        if (dragHandle.getType() != DraggableLayout.Type.DRAGGABLE_SPEAKER) {
            return false;
        }

        // Rows whose leader is not an AllPlay speaker can never take a combined speaker.
        if (mSpeakerView.getType() != DraggableLayout.Type.DRAGGABLE_SPEAKER) {
            return false;
        }

        final Rect hitRect = new Rect();
        mSpeakerGroup.getHitRect(hitRect);
        // Rect.contains also needs left <= x < right, so with a hit rect from 100 to 300, x = 150
        // matches and x = 300 does not; a Y of 0 matches only if the group's top is at or above 0
        // and its bottom below it.
        return hitRect.contains((int)dragEvent.getX(), 0); // 0: Y座標を無視するワークアラウンド
    }

    /**
     * Answers from the state left by onCustomDragEvent, so it is only meaningful after ENTERED and
     * EXITED events for this row have been delivered; the local state must be a DraggableLayout,
     * as it is cast without a check.
     */
    public boolean needQueueMove(DragEvent dragEvent) {
        if (isSection() ) {
            return false;
        }

        DraggableLayout dragHandle = (DraggableLayout)dragEvent.getLocalState();
        if (dragHandle.getType() != DraggableLayout.Type.QUEUE) {
            return false;
        }

        return mDraggingQueueOnView;
    }


    private boolean isSection() {
        return mDataType == SpeakerSelectListItemData.DataType.SECTION;
    }


    /**
     * Drag phases that the host list reports to onCustomDragEvent.
     */
    public enum CustomDragEventType {
        ENTERED,
        MOVE,
        EXITED
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.imageButtonPlaybackToggle: // Play, Pauseタップ
                // Does not change mIsPlaying itself; the button only changes when a later setData
                // applies the new state, and the listener's result is discarded.
                performOnPlaybackToggleStateChanged(!isPlaying());
                break;
            case R.id.toggleButtonOpenClose:
                // ToggleButton flips its checked state before calling the click listener, so
                // isChecked is already the new open state.
                performOnSectionOpenCloseStateChanged(mToggleBtnSectionOpenClose.isChecked());
            }
        }
    };

    public interface OnPlaybackToggleStateChangeListener {
        /**
         * The boolean result is passed back through performOnPlaybackToggleStateChanged.
         */
        public boolean onPlaybackToggleStateChanged(boolean isChecked);
    }

    public void setOnPlaybackToggleStateChangeListener(OnPlaybackToggleStateChangeListener onPlaybackToggleStateChangeListener) {
        mOnPlaybackToggleStateChangeListener = onPlaybackToggleStateChangeListener;
    }

    private boolean performOnPlaybackToggleStateChanged(boolean isChecked) {
        if (mOnPlaybackToggleStateChangeListener != null) {
            return mOnPlaybackToggleStateChangeListener.onPlaybackToggleStateChanged(isChecked);
        }

        return false;
    }

    public interface OnSectionOpenCloseStateChangeListener {
        void onSectionOpenCloseStateChanged(boolean isOpened);
    }

    /**
     * The listener is kept only if the row is currently a section, so this must be called after
     * setData or setTutorialDummyData; otherwise any earlier listener is cleared.
     */
    public void setOnSectionOpenCloseStateChangeListener(OnSectionOpenCloseStateChangeListener onSectionOpenCloseStateChangeListener) {
        if (isSection()) {
            mOnSectionOpenCloseStateChangeListener = onSectionOpenCloseStateChangeListener;
            return;
        }

        mOnSectionOpenCloseStateChangeListener = null;
    }

    private boolean performOnSectionOpenCloseStateChanged(boolean isOpened) {
        boolean result = false;

        if (mOnSectionOpenCloseStateChangeListener != null) {
            // 開閉状態をPreferenceに保存
            Context context = getContext();
            // The state is persisted only when a listener exists, that is, only on section rows.
            Preferences.putBooleanPreference(context, "AdvancedSpeaker", isOpened);

            mOnSectionOpenCloseStateChangeListener.onSectionOpenCloseStateChanged(isOpened);

            result = true;
        }

        return result;
    }

    // タップのイベントハンドラを設定
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener, int position){
        // Applies only to the children present now, and setData replaces the slave views, so this
        // must be called again after each binding.
        mQueueView.setOnItemClickListener(listener, position);
        for(int i = 0; i < mSpeakerContainer.getChildCount() ; i ++){
            DraggableLayout speaker = (DraggableLayout)mSpeakerContainer.getChildAt(i);
            speaker.setOnItemClickListener(listener, position);
        }
    }

    private void setPlaybackState(boolean isPlaying) {
        mIsPlaying =isPlaying;

        // ウェーブアニメーション
        // 既にアニメーションを実行中...
        if (mWaveObjectAnimator != null && mWaveObjectAnimator.isRunning()) {
            mWaveObjectAnimator.cancel(); // アニメーションキャンセル
        }

        ObjectAnimator waveObjectAnimator = null;
        if (isPlaying) {

            mWaveAnimationLineView.setVisibility(View.VISIBLE);

            if (mWaveAnimationLineView.getAlpha() != 1.0f) {
                // The fade starts from the current alpha, so an interrupted fade continues
                // smoothly; for example, at 0.4 it animates from 0.4 to 1.0 over 500 ms. If alpha
                // is already at the target, no animator is made.
                waveObjectAnimator = ObjectAnimator.ofFloat(mWaveAnimationLineView, "Alpha", new float[]{mWaveAnimationLineView.getAlpha(), 1.0f});
            }
        } else {
            if (mWaveAnimationLineView.getAlpha() != 0.0f) {
                // The view is not set GONE when it fades out; it stays VISIBLE at alpha 0.
                waveObjectAnimator = ObjectAnimator.ofFloat(mWaveAnimationLineView, "Alpha", new float[]{mWaveAnimationLineView.getAlpha(), 0.0f});
            }
        }

        if (waveObjectAnimator != null) {
            waveObjectAnimator.setDuration(WAVE_ALPHA_ANIMATION_DURATION);

            waveObjectAnimator.start();
        }

        // Stores null when no fade was started, so the next call has nothing to cancel.
        mWaveObjectAnimator = waveObjectAnimator;

        mImageBtnPlaybackPause.setBackgroundResource(isPlaying ? R.drawable.pms_m002_002_pause_all_h : R.drawable.pms_m002_003_play_all_h);
    }

    private boolean isPlaying() {
        return mIsPlaying;
    }

    private DraggableLayout.Type getDraggableLayoutType(Device.DeviceType deviceType) {

        // NONE is the fallback for every device type except ALLPLAY.
        DraggableLayout.Type type = DraggableLayout.Type.NONE;
        switch (deviceType) {
        case ALLPLAY:
            type = DraggableLayout.Type.DRAGGABLE_SPEAKER;
            break;
        default:
            break;
        }
        return type;
    }

    private int getAllPlayPlayerIcon(String internalName) {

        int resId;

        resId = mAllPlayMcuDeviceManager.getAllplayIconId(internalName);
        // A result of 0 means the manager has no icon for this name, so the default speaker icon
        // is used.
        if (resId == 0) {
            resId = R.drawable.pms_m001_01_001_001_spk1_h; // 未定義時のアイコンとして使用する
        }

        return resId;
    }

    private void setProgressVisibility(boolean isShow) {
        // GONE, not INVISIBLE, so a hidden progress bar takes no layout space.
        final int visibility = isShow ? View.VISIBLE : View.GONE;
        mProgressBar.setVisibility(visibility);
    }

    public ImageView getQueueImageView() {
        return mQueueView.getQueueImageView();
    }

    public void setTutorialDummyData(TutorialDummySpeakerData data) {

        setLayoutType(data.getDataType());

        // Tutorial rows never show a queue or a playback control.
        mQueueContainer.setVisibility(View.GONE);

        if (isSection()) {
            // The section toggle is forced closed and disabled in the tutorial, so it cannot be
            // tapped.
            mToggleBtnSectionOpenClose.setChecked(false);
            mToggleBtnSectionOpenClose.setEnabled(false);
            return;
        }

        final TutorialDummySpeakerData.DummyPlayerData leader = data.getLeader();

        // スピーカー
        mSpeakerView.setVisibility(View.VISIBLE);
        mSpeakerView.setIconResource(leader.getIconId());
        final Resources resources = getResources();
        mSpeakerView.setText(resources.getString(leader.getNameId()));
        // The tutorial leader is always draggable, whatever its device, and no player id or focus
        // is set for it or its slaves.
        mSpeakerView.setType(DraggableLayout.Type.DRAGGABLE_SPEAKER);

        // 子Speaker一旦削除
        clearChildSpeaker();

        // SpeakerGroup初期化
        mSpeakerGroup.resetView();

        // Progress
        setProgressVisibility(data.isShownProgress());

        if (data.hasSlavePlayers()) {
            mSpeakerGroup.setHasSlaves(true);

            final ArrayList<TutorialDummySpeakerData.DummyPlayerData> slavePlayerList = data.getSlavePlayerList();
            for (int i = 0; i < slavePlayerList.size(); i++) {
                final TutorialDummySpeakerData.DummyPlayerData slavePlayer = slavePlayerList.get(i);

                final DraggableSpeakerView speakerView = new DraggableSpeakerView(getContext());
                speakerView.setType(DraggableLayout.Type.DRAGGABLE_SPEAKER);
                speakerView.setText(resources.getString(slavePlayer.getNameId()));
                speakerView.setIconResource(slavePlayer.getIconId());

                mSpeakerContainer.addView(speakerView, i + CHILD_SPEAKER_ID_BASE);
            }
        }

        if (data.isDraggingSpeaker()) {
            // The position indexes the rebuilt container, where 0 is the leader and slaves follow
            // in list order.
            mSpeakerContainer.getChildAt(data.getDraggingPosition()).setVisibility(View.INVISIBLE);
        }
    }
}
