/*
 * Runs the bottom queue bar: a songs count, Save and Clear All buttons, and a drag handle
 * (queue_button) that resizes the queue panel through MainActivity. It registers with QueueManager
 * in onActivityCreated and unregisters in onDestroyView, and each queue change reruns update() to
 * refresh the count and the enabled state of both buttons. A touch gesture on the handle records
 * its start in shared fields, resizes the panel live while the finger moves, and on release picks
 * an animated expand or collapse by tap, fling speed or the half-display line. Other public
 * methods animate the title between centre and right, flash the count, and tint the title area
 * during a drag. Nearly every path casts getActivity() to MainActivity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.queue.Queue;
import com.zennolor.avc.diga.musicstreaming.queue.QueueManager;
import com.zennolor.avc.diga.musicstreaming.queue.SaveLocation;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.EditTextDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.List;

public class QueueBarFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        EditTextDialogFragment.OnEditTextDialogListener, OkCancelDialogFragment.OnOkCancelDialogListener {
    public static final String TAG = "QueueBarFragment";
    public static final String TAG_CLEAR_ALL_DIALOG = "TAG_CLEAR_ALL_DIALOG";
    private static final String PLAYLIST_NAME_EDIT_DIALOG = "PlaylistNameEditDialog";

    /**
     * Pixel tolerance: a release within this distance of the height at touch-down counts as a tap,
     * not a drag.
     */
    private static final int DIFF_HEIGHT = 10;
    private static final int DURATION_MILLIS = 300;
    private static final int CIRCLE_ANIMATION_DURATION_MILLIS = 1000;

    private PlayingFragment mPlayingFragment;

    private VelocityTracker mVelocityTracker;
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * Raw screen Y at ACTION_DOWN; each move measures its drag distance from here.
     */
    private int mScreenY;

    /**
     * Queue height at touch-down. mBarHeight is the live dragged height and mBrowseHeight is the
     * browse height at touch-down.
     */
    private int mTargetHeight = 0;
    private int mBrowseHeight = 0;
    private int mBarHeight = 0;
    /**
     * Full height from getLandHeight, read once in onCreateView. It sets both the half-way
     * threshold and the expanded target.
     */
    private int mDisplayHeight = 0;

    private int mQueueTextY = 0;
    private int mQueueTextRightX = 0;
    private int mQueueTextCenterX = 0;

    private TextView mClearAllButton;
    private TextView mSaveButton;
    private View mPaddingView;
    private TextView mSongsCount;
    private ImageView mBlueCircleImageView;

    private LinearLayout mQueueLayout;
    private LinearLayout mQueueTitleLayout;
    private TextView mQueueTextCenter;
    private TextView mQueueTextRight;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so move and release handling only
     * runs for a gesture that began on this handle.
     */
    private boolean mDown = false;
    /**
     * Last tint applied by switchDragColor, kept so repeated calls with the same state skip
     * repainting.
     */
    private boolean mIsDragOverJacket = false;

    public static QueueBarFragment newInstance() {
        return new QueueBarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When restoring from saved state nothing is inflated, and onViewCreated and
        // onActivityCreated also return early, so no view field is set and no queue listener is
        // registered.
        if (savedInstanceState != null) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_queue_bar, container, false);

        mDisplayHeight = ((MainActivity)getActivity()).getLandHeight();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        mClearAllButton = (TextView) view.findViewById(R.id.clear_all);
        mClearAllButton.setOnClickListener(this);
        mSaveButton = (TextView) view.findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);
        mPaddingView = view.findViewById(R.id.songs_padding);
        mSongsCount = (TextView) view.findViewById(R.id.songs_count);
        mBlueCircleImageView = (ImageView)view.findViewById(R.id.blueCircleImageView);

        Button queueBtn = (Button) view.findViewById(R.id.queue_button);
        queueBtn.setOnTouchListener(this);

        mQueueLayout = (LinearLayout) view.findViewById(R.id.main_center);
        mQueueTitleLayout = (LinearLayout) view.findViewById(R.id.main_right);
        mQueueTextCenter = (TextView) view.findViewById(R.id.title_center);
        mQueueTextRight = (TextView) view.findViewById(R.id.title_right);

        mPlayingFragment = (PlayingFragment) getFragmentManager()
                .findFragmentById(R.id.playing_container);

        // With an Activity the fling limits come from the density-scaled ViewConfiguration;
        // without one it falls back to the unscaled static values.
        final Activity activity = getActivity();
        if (activity == null) {
            mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(activity);
            mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        // Registered only after onViewCreated has bound the views, because update() writes into
        // mSongsCount and both buttons straight away.
        QueueManager.getInstance().addQueueListener(mQueueListener);
        QueueManager.getInstance().addLastQueueListener(mLastQueueListener);

        update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QueueManager.getInstance().removeQueueListener(mQueueListener);
        QueueManager.getInstance().removeLastQueueListener(mLastQueueListener);
    }

    /**
     * Only content additions, removals and a queue switch refresh the bar; every other queue event
     * is ignored here.
     */
    private final QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {
        @Override
        public void onAddContents(int startDstIndex, List<Content> tracks) {
            update();
        }

        @Override
        public void onRemoveContents(List<Content> contents, boolean hasRemaining) {
            update();
        }

        @Override
        public void onCurrentQueueChanged() {
            update();
        }

        @Override
        public void onQueueTitleChanged(boolean isTitleChanged) {

        }

        @Override
        public void onBgQueueChanged() {
        }

        @Override
        public void onCurrentIndexChanged() {
        }

        @Override
        public void onCurrentContentChanged() {
        }

        @Override
        public void onNextContentChanged() {
        }

        @Override
        public void onRepeatChanged(Queue.RepeatType repeat) {
        }

        @Override
        public void onRandomSwitchChanged(Queue.RandomSwitch randomSwitch) {
        }

        @Override
        public void onContentInfoUpdated() {
        }

        @Override
        public void onRemoveBgContents(String udn, List<Content> contents, boolean isForce) {
        }

        @Override
        public void onCurrentPlaylistChanged(){
        }

        @Override
        public void onPlaylistLoaded(QueueManager.Error error, SaveLocation loadFrom) {
        }

        @Override
        public void onPlaylistSaved(QueueManager.Error error, SaveLocation saveTo) {
        }

        @Override
        public void onPlaylistDeleted(QueueManager.Error error, SaveLocation deleteFrom) {
        }

        @Override
        public void onQueueMapChanged(Device oldQueueDevice, Device newQueueDevice) {
        }

        @Override
        public void onQueueStyleChanged(boolean isStyleChanged) {
        }
    };

    /**
     * A full queue load can replace the whole content list, so it also triggers a refresh.
     */
    private final QueueManager.LastQueueListener mLastQueueListener = new QueueManager.LastQueueListener() {
        @Override
        public void onAllQueueLoaded(QueueManager.Error error) {
            update();
        }

        @Override
        public void onAllQueueSaved(QueueManager.Error error) {
        }

        @Override
        public void onLastQueueLoaded(QueueManager.Error error) {
        }

        @Override
        public void onLastQueueSaved(QueueManager.Error error) {
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.clear_all:
                clearAllButtonClicked();
                break;
            case R.id.save:
                saveButtonClicked();
                break;
        }
    }

    private void clearAllButtonClicked() {
        // The confirmation dialog carries TAG_CLEAR_ALL_DIALOG; onClickDialogOk clears the queue
        // only when that tag comes back.
        OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(
                QueueBarFragment.this, getString(R.string.clear_all) + "?", true
        );
        dialogFragment.show(getFragmentManager(), TAG_CLEAR_ALL_DIALOG);
    }

    private void saveButtonClicked() {
        // The limit check reports through a callback. True opens the name dialog prefilled with
        // UiUtils.getNowDate(); false shows an informational dialog with no tag.
        PlaylistUtil.isSaveLimitPlaylists(getActivity(),new PlaylistUtil.PlaylistUtilIsSaveLimitPlaylists() {
            @Override
            public void onIsSaveLimitPlaylists(boolean taskResult) {
                final boolean canSavePlaylist = taskResult;
                if (canSavePlaylist) {
                    EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(
                            QueueBarFragment.this,
                            PLAYLIST_NAME_EDIT_DIALOG,
                            getString(R.string.new_playlist),
                            getString(R.string.enter_playlist_name),
                            UiUtils.getNowDate()
                    );
                    dialogFragment.show(getFragmentManager(), PLAYLIST_NAME_EDIT_DIALOG);
                } else {
                    OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(
                            QueueBarFragment.this,
                            getString(R.string.maximum_number_of_playlist_reached),
                            false
                    );
                    dialogFragment.show(getFragmentManager(), null);
                }

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean browseOnDrag = ((MainActivity) getActivity()).getBrowseOnDrag();
        boolean browseAnimation = ((MainActivity) getActivity()).getBrowseAnimation();
        boolean queueAnimation = ((MainActivity) getActivity()).getQueueAnimation();

        // While the browse panel is animating or being dragged, or the queue is already animating,
        // touches are refused. Any half-filled velocity tracker is freed so the next gesture
        // starts clean.
        if (browseAnimation || browseOnDrag) {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }
        if (queueAnimation) {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }
        // Velocity is fed a copy relocated to raw screen coordinates, because the handle itself
        // moves as the panel resizes. The copy is recycled once it has been added.
        if (v.getId() == R.id.queue_button) {
            MotionEvent vtev = MotionEvent.obtain(event);
            vtev.setLocation(event.getRawX(), event.getRawY());
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(vtev);
            vtev.recycle();
        }
        int Y = (int) event.getRawY();

        // Captures the start point and both panel heights; returning true claims the gesture so
        // MOVE and UP events keep arriving.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDown = true;
            ((MainActivity) getActivity()).setQueueOnDrag(true);
            mScreenY = Y;
            mBarHeight= ((MainActivity) getActivity()).getQueueHeight();
            mTargetHeight = mBarHeight;
            mBrowseHeight= ((MainActivity) getActivity()).getBrowseHeight();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDown) {
                // Screen Y grows downward, so dragging up enlarges the panel. Example: start
                // height 400 and start Y 1000; a finger at 900 gives 400 - (900 - 1000) = 500, and
                // a finger at 1500 gives -100, which the next check clamps to 0.
                int h = mTargetHeight - (Y - mScreenY);
                mBarHeight = h;
                // The queue is already at this height, so nothing is resized.
                if (mBarHeight == ((MainActivity) getActivity()).getQueueHeight()) {
                    return true;
                }
                if (mBarHeight < 0) {
                    mBarHeight = 0;
                }

                if (v.getId() == R.id.queue_button) {
                    ((MainActivity) getActivity()).changeQueueHeight(mBarHeight);

                    // The browse panel follows the drag only if it was open and exactly as tall as
                    // the queue at touch-down.
                    if (mBrowseHeight != 0 && mBrowseHeight == mTargetHeight) {
                        ((MainActivity) getActivity()).changeBrowseHeight(mBarHeight);
                    }
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mDown) {
                mDown = false;
                ((MainActivity) getActivity()).setQueueAnimation(true);
                ((MainActivity) getActivity()).setQueueOnDrag(false);

                boolean moved;
                // Example: with mDisplayHeight 1200 the threshold is 600. A release at 700 goes to
                // strokeUp and a release at 500 goes to strokeDown; each acts only if the bar
                // barely moved.
                if (mBarHeight > mDisplayHeight / 2) {
                    moved = strokeUp(mBarHeight, v);
                }
                else {
                    moved = strokeDown(mBarHeight, v);
                }
                if (!moved) {
                    if (v.getId() == R.id.queue_button) {
                        float yVelocity = 0;
                        if (mVelocityTracker != null) {
                            // Units of 1000 give pixels per second, capped at the maximum fling
                            // speed. A positive Y speed means the finger was moving down, which
                            // collapses the panels.
                            mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                            yVelocity = mVelocityTracker.getYVelocity();
                        }

                        if (Math.abs(yVelocity) > mMinimumFlingVelocity) {
                            if (yVelocity > 0) {
                                doCollapseBrowseQueue(mBarHeight);
                            }
                            else {
                                doExpandBrowseQueue(mBarHeight);
                            }
                        }
                        else {
                            // A slow release settles toward the nearer end: above half the display
                            // it expands, otherwise it collapses.
                            if (mBarHeight > mDisplayHeight / 2) {
                                doExpandBrowseQueue(mBarHeight);
                            } else {
                                doCollapseBrowseQueue(mBarHeight);
                            }
                        }
                    }
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
            } else {
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
            }
        }

        ((MainActivity) getActivity()).setQueueAnimation(false);
        return false;
    }

    private void doExpandBrowseQueue(int height) {
        // Expanded height leaves room for the small jacket and the bar. Example: display 1200,
        // jacket 200, bar 100 gives a target of 900.
        int cheight = ((MainActivity)getActivity()).getSmallJacketHeight() + ((MainActivity)getActivity()).getBarHeight();

        // The browse panel animates with the queue only if it was open at touch-down, and its
        // animation flag blocks touches meanwhile.
        if (mBrowseHeight != 0) {
            ((MainActivity) getActivity()).setBrowseAnimation(true);
            ((MainActivity) getActivity()).changeBrowseHeightAnimation(
                    height, mDisplayHeight - cheight, false);
        }
        ((MainActivity)getActivity()).changeQueueHeightAnimation(
                height, mDisplayHeight - cheight, true);
        // Expanding shrinks the playing jacket; doCollapseBrowseQueue grows it back.
        mPlayingFragment.scaleDownJacket();
    }

    /**
     * Sends both panels to height 0 from the released height.
     */
    private void doCollapseBrowseQueue(int height) {
        if (mBrowseHeight != 0) {
            ((MainActivity) getActivity()).setBrowseAnimation(true);
            ((MainActivity) getActivity()).changeBrowseHeightAnimation(
                    height, 0, false);
        }
        ((MainActivity)getActivity()).changeQueueHeightAnimation(
                height, 0, true);
        mPlayingFragment.scaleUpJacket();
    }

    /**
     * Tap response in the upper half. If browse was open, the queue animates to full expanded
     * height while browse closes to 0, so the jacket size is left alone. Otherwise the queue
     * closes and the jacket grows.
     */
    private void doCollapseOneFragment(int height) {
        int cheight = ((MainActivity)getActivity()).getSmallJacketHeight() + ((MainActivity)getActivity()).getBarHeight();
        if (mBrowseHeight != 0) {
            ((MainActivity) getActivity()).setBrowseAnimation(true);
            ((MainActivity) getActivity()).changeQueueHeightAnimation(
                    height, mDisplayHeight - cheight, false);
            ((MainActivity) getActivity()).changeBrowseHeightAnimation(
                    height, 0, true);
        } else {
            ((MainActivity) getActivity()).changeQueueHeightAnimation(
                    height, 0, true);
            mPlayingFragment.scaleUpJacket();
        }
    }

    /**
     * Returns true when the release is within DIFF_HEIGHT of the start (a tap), which also skips
     * the fling logic in onTouch. Example: start 600, release 605 gives 5 < 10, a tap.
     */
    private boolean strokeUp(int height, View v) {
        if (Math.abs(height - mTargetHeight) < DIFF_HEIGHT) {
            if (v.getId() == R.id.queue_button) {
                doCollapseOneFragment(height);
            }
            return true;
        }
        return false;
    }

    /**
     * Mirror of strokeUp for releases in the lower half: a tap there expands instead.
     */
    private boolean strokeDown(int height, View v) {
        if (Math.abs(height - mTargetHeight) < DIFF_HEIGHT) {
            if (v.getId() == R.id.queue_button) {
                doExpandBrowseQueue(height);
            }
            return true;
        }
        return false;
    }

    public void moveTitleCenter() {
        // A gone title layout means the title is already centred, so it only makes sure Save is
        // showing in place of the padding.
        if (mQueueTitleLayout.getVisibility() == View.GONE) {
            if (mSaveButton.getVisibility() == View.GONE) {
                mSaveButton.setVisibility(View.VISIBLE);
                mPaddingView.setVisibility(View.GONE);
            }
            return;
        }

        // Columns sit at thirds of the bar width. Example: width 900 puts the right title at x 600
        // and the centre at x 300.
        mQueueTextRightX = (mQueueLayout.getWidth() / 3) * 2;
        mQueueTextY = mQueueTextRight.getTop();
        mQueueTextCenterX = mQueueLayout.getWidth() / 3;

        final int fromX = mQueueTextRightX;
        final int toX = mQueueTextCenterX;
        final int fromY = mQueueTextY;
        final int toY = mQueueTextY;

        TranslateAnimation trans1 = new TranslateAnimation(fromX, toX, fromY, toY);
        trans1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mSaveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Puts the right-hand text back at its starting offset after the slide. If browse
                // and queue heights now differ, the right title area is hidden.
                mQueueTextCenter.setVisibility(View.VISIBLE);
                mQueueTextRight.setAnimation(null);
                mQueueTextRight.layout(fromX, fromY,
                        fromX + mQueueTextRight.getWidth(),
                        fromY + mQueueTextRight.getHeight());

                if(isDuplicateBrowseAndQueueTab() == false){
                    mPaddingView.setVisibility(View.GONE);
                    mQueueTitleLayout.setVisibility(View.GONE);
                }
            }
        });
        trans1.setDuration(DURATION_MILLIS);

        // The view is laid out at 0,0 first, so the translate deltas act as absolute positions
        // inside the parent.
        mQueueTextRight.layout(0, 0, mQueueTextRight.getWidth(), mQueueTextRight.getHeight());
        mQueueTextRight.startAnimation(trans1);

        // Save fades in over the same 300 ms as the title slides.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(DURATION_MILLIS);
        mSaveButton.startAnimation(alpha);
    }

    public void moveTitleRight() {
        // A visible title layout means the title is already on the right; it only swaps Save for
        // the padding view.
        if (mQueueTitleLayout.getVisibility() == View.VISIBLE) {
            if (mSaveButton.getVisibility() == View.VISIBLE) {
                mSaveButton.setVisibility(View.GONE);
                mPaddingView.setVisibility(View.VISIBLE);
            }
            return;
        }

        mQueueTextRightX = (mQueueLayout.getWidth() / 3) * 2;
        mQueueTextY = mQueueTextCenter.getTop();
        mQueueTextCenterX = mQueueLayout.getWidth() / 3;

        final int fromX = mQueueTextCenterX;
        final int toX = mQueueTextRightX;
        final int fromY = mQueueTextY;
        final int toY = mQueueTextY;

        TranslateAnimation trans1 = new TranslateAnimation(fromX, toX, fromY, toY);
        trans1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The centre text is hidden and returned to its start offset. The right layout
                // appears only when browse and queue are the same height.
                mQueueTextCenter.setVisibility(View.INVISIBLE);
                mQueueTextCenter.setAnimation(null);
                mQueueTextCenter.layout(fromX, fromY,
                        fromX + mQueueTextCenter.getWidth(),
                        fromY + mQueueTextCenter.getHeight());

                if(isDuplicateBrowseAndQueueTab() == true) {
                    mQueueTitleLayout.setVisibility(View.VISIBLE);
                    mSaveButton.setVisibility(View.GONE);
                    mPaddingView.setVisibility(View.VISIBLE);
                }
            }
        });
        trans1.setDuration(DURATION_MILLIS);

        mQueueTextCenter.layout(0, 0,
                mQueueTextCenter.getWidth(), mQueueTextCenter.getHeight());
        mQueueTextCenter.startAnimation(trans1);
        // Save fades out while the centre title slides right.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(DURATION_MILLIS);
        mSaveButton.startAnimation(alpha);
    }

    public void addQueueAnimation() {
        mSongsCount.setVisibility(View.VISIBLE);
        // The centre title hides only while the browse panel is open; the right title layout hides
        // either way for the flash.
        if(((MainActivity) getActivity()).getBrowseHeight()!=0) {
            mQueueTextCenter.setVisibility(View.GONE);
        }
        mQueueTitleLayout.setVisibility(View.GONE);

        // Fades the count from full to half opacity over 1000 ms, starting the ring burst when it
        // begins. At the end the count is hidden and the matching title is restored.
        Animation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mSongsCount.setAnimation(null);
                if(isDuplicateBrowseAndQueueTab() == true) {
                    mQueueTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    mQueueTextCenter.setVisibility(View.VISIBLE);
                }
                mSongsCount.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                showRingAnimation();
            }
        });
        animation.setDuration(CIRCLE_ANIMATION_DURATION_MILLIS);
        mSongsCount.startAnimation(animation);
    }

    /**
     * Width, height and on-screen position of the right-hand title, holding the caller's array as
     * given.
     */
    public class ViewLayout {
        public final int width;
        public final int height;
        public final int[] location;

        public ViewLayout(int width, int height, int[] location) {
            this.width = width;
            this.height = height;
            this.location = location;
        }
    }

    public ViewLayout getViewLayout() {
        int width = mQueueTextRight.getWidth();
        int height = mQueueTextRight.getHeight();
        int[] location = new int[2];
        // Screen coordinates from getLocationOnScreen: index 0 is x and index 1 is y.
        mQueueTextRight.getLocationOnScreen(location);

        return new ViewLayout(width, height, location);
    }

    public void switchDragColor(boolean isDragOver) {
        if (mIsDragOverJacket == isDragOver) {
            return;
        }
        // The new state is recorded before the view check, so a call made while there is no view
        // still updates the remembered state.
        mIsDragOverJacket = isDragOver;

        View v = getView();
        if (v == null) {
            return;
        }

        if (isDragOver) {
            v.findViewById(R.id.main_right).setBackgroundColor(
                    ContextCompat.getColor(getActivity(), R.color.blue_3));
        } else {
            v.findViewById(R.id.main_right).setBackgroundColor(
                    ContextCompat.getColor(getActivity(), R.color.background_gray));
        }
    }

    /**
     * 下記情報の更新
     * ・QueueBar情報
     */
    private void update() {
        updateSongsCount();
        updateSaveButtonEnabled();
    }

    /**
     * Folder entries are filtered out before counting, and a null list counts as 0. Example: 12
     * playable tracks give "12 " followed by the _songs string.
     */
    private void updateSongsCount() {
        List<Content> list = QueueManager.getInstance().getContentList();
        list = AirableUtil.filterOutPlayableFolderContent(list);
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        mSongsCount.setText(size + " " + getString(R.string._songs));
    }

    /**
     * Both Save and Clear All are disabled and greyed when no playable content remains, and
     * re-enabled in blue otherwise.
     */
    private void updateSaveButtonEnabled() {
        List<Content> list = QueueManager.getInstance().getContentList();
        list = AirableUtil.filterOutPlayableFolderContent(list);
        boolean emptyQueue = list.isEmpty();

        if (emptyQueue) {
            mSaveButton.setEnabled(false);
            mSaveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_2));

            mClearAllButton.setEnabled(false);

            mClearAllButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_2));
        } else {
            mSaveButton.setEnabled(true);
            mSaveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_2));

            mClearAllButton.setEnabled(true);
            mClearAllButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_2));
        }
    }
    private void showRingAnimation() {

        mBlueCircleImageView.setVisibility(View.VISIBLE);

        // Grows the ring to twice its size in 150 ms around a pivot at half its width and y 70,
        // while it fades out over 300 ms. Fill-after leaves the ring enlarged and transparent,
        // though still VISIBLE.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2f, 1.0f, 2f, mBlueCircleImageView.getWidth()/2, 70);
        sa.setDuration(150);
        sa.setFillAfter(true);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
        aa.setDuration(300);
        aa.setFillAfter(true);

        // Passing false lets each child animation keep its own interpolator.
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(sa);
        as.addAnimation(aa);
        as.setFillAfter(true);

        mBlueCircleImageView.startAnimation(as);
    }

    @Override
    public void onClickEditTextDialog(String tag, String text) {
        // Only the playlist-name dialog is handled. A Content holding just the typed title is
        // saved, the open playlist screen is refreshed, and a toast reports success or failure.
        if (tag.equals(PLAYLIST_NAME_EDIT_DIALOG)) {
            final Content playlist = new Content();
            playlist.setTitle(text);
            PlaylistUtil.savePlaylist(getActivity(), playlist, new PlaylistUtil.PlaylistUtilSaveCallback() {
                @Override
                public void onSavePlaylist(boolean taskResult) {
                    final boolean isPlaylistSaved = taskResult;

                    // メッセージ表示
                    String message;
                    if (isPlaylistSaved) {
                        message = getString(R.string.saved_playlist, playlist.getTitle());
                    }

                    else {
                        message = getString(R.string.could_not_save_playlist);
                    }

                    // プレイリスト画面を更新
                    updatePlaylistFragment();

                    // 保存結果通知
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    @Override
    public void onClickEditTextDialogCancel(String tag) {
        // no op
    }

    private void updatePlaylistFragment() {
        FragmentManager fm = getFragmentManager();
        // instanceof also rejects null, so nothing happens when the playlist screen is not in the
        // back stack.
        Fragment fragment = fm.findFragmentByTag(SelectSongPlaylistFragment.TAG);
        if (fragment instanceof SelectSongPlaylistFragment) {
            SelectSongPlaylistFragment playlistFragment = (SelectSongPlaylistFragment)fragment;
            playlistFragment.updatePlaylist();
        }
    }

    /**
     * True when the browse and queue panels currently have the same height; the title animations
     * use this to pick the right or centred layout.
     */
    private boolean isDuplicateBrowseAndQueueTab(){
        int maxHeight = ((MainActivity)getActivity()).getQueueHeight();
        int browseHeight = ((MainActivity)getActivity()).getBrowseHeight();

        return(browseHeight == maxHeight);
    }

    @Override
    public void onClickDialogOk(String tag) {
        // Only the clear-all confirmation acts; it empties the whole queue, and the listener then
        // refreshes the bar.
        switch (tag) {
            case TAG_CLEAR_ALL_DIALOG:
                QueueManager.getInstance().clear();
                break;
        }
    }

    @Override
    public void onClickDialogCancel(String tag) {
        // no op
    }
}
