/*
 * Frame holding two stacked images, a background and a frame, whose drawables follow two flags:
 * whether the group has slaves and whether something is dragged over it. Each setter stores its
 * flag and recomputes both images, and resetView clears both flags. A change to a dragging-over
 * background fades the background image in over 300 ms.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class SpeakerGroupBackgroundView extends FrameLayout {
    private static final String TAG = "SpeakerGroupBackgroundView";
    /**
     * Passed to each MyLog.v call in this class.
     */
    private static final boolean DEBUG = false;

    private boolean mHasSlaves;
    private boolean mDraggingOver;

    private ImageView mBackgroundImageView;
    private ImageView mBackgroundFrameImageView;

    private static final int DURATION = 300;

    /**
     * Last background resource applied; starts at 0 so the first update is treated as a change.
     */
    private int CurrentResId = 0;

    public SpeakerGroupBackgroundView(final Context context) {
        super(context);
        initialize(context);
    }

    public SpeakerGroupBackgroundView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SpeakerGroupBackgroundView(final Context context,
                                      final AttributeSet attrs,
                                      final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(final Context context) {
        // Passing this as root attaches the inflated layout to this frame, which is where the two
        // images are then looked up.
        View v = LayoutInflater.from(context).inflate(R.layout.widget_speaker_group_background, this);
        mBackgroundImageView = (ImageView) v.findViewById(R.id.background);
        mBackgroundFrameImageView = (ImageView) v.findViewById(R.id.background_frame);
    }

    @Override
    public void onFinishInflate() {
        // Runs after inflation from XML and gives both images their normal drawables.
        super.onFinishInflate();
        resetView();
    }

    public void setHasSlaves(final boolean hasSlaves) {
        mHasSlaves = hasSlaves;
        updateBackground();
    }

    public void setDraggingOver(final boolean draggingOver) {
        mDraggingOver = draggingOver;
        updateBackground();
    }


    private void updateBackground() {
        MyLog.v(DEBUG, TAG, "updateBackground mHasSlaves = " + mHasSlaves + " mDraggingOver =  " + mDraggingOver);

        int bg;
        int fr;
        // With slaves, the frame shows the slave drawable and the background switches to the slave
        // dragging drawable only while dragged over. Without slaves, the frame stays normal and
        // only the background changes with dragging.
        if (mHasSlaves) {
            bg = (mDraggingOver) ? R.drawable.speaker_group_frame_has_slaves_dragging_over : R.drawable.speaker_group_frame_normal;
            fr = R.drawable.speaker_group_frame_has_slaves;
        } else {
            bg = (mDraggingOver) ? R.drawable.speaker_group_frame_dragging_over : R.drawable.speaker_group_frame_normal;
            fr = R.drawable.speaker_group_frame_normal;
        }

        mBackgroundImageView.setImageResource(bg);
        mBackgroundFrameImageView.setImageResource(fr);
        // Fade in only when switching to a dragging-over background
        if (CurrentResId != bg) {
            if (bg == R.drawable.speaker_group_frame_has_slaves_dragging_over || bg == R.drawable.speaker_group_frame_dragging_over) {
                ObjectAnimator animA = ObjectAnimator.ofFloat(mBackgroundImageView, "Alpha", 0f, 1f);
                animA.setDuration(DURATION);
                animA.start();
            }
        }
        // Recorded so repeated calls with the same background do not fade it in again.
        CurrentResId = bg;
    }

    public void resetView() {
        mDraggingOver = false;
        mHasSlaves = false;
        updateBackground();
    }
}
