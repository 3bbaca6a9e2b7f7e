/*
 * Drives the tablet queue bar: a drag handle that resizes the queue and browse panes held by
 * MainActivity, plus save and clear-all buttons for the current queue. Touches on the handle feed
 * a VelocityTracker. ACTION_DOWN records the starting pane height and raw Y, and ACTION_MOVE sets
 * both panes to that height minus the finger travel. On release the panes animate to fully open or
 * fully closed, and the jacket in PlayingFragment is scaled to match. Queue listeners, registered
 * in onActivityCreated and removed in onDestroyView, enable save and clear only while the filtered
 * queue has content. Saving checks the playlist limit first, then asks for a name in a dialog.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zennolor.avc.diga.musicstreaming.ui.widget.CurvedEdgeTabletView;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.PlaylistUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.List;

/**
 * Acts as the click listener for save and clear, the touch listener for the handle, and the
 * callback target of the playlist-name dialog.
 */
public class TabletQueueBarFragment extends Fragment
        implements View.OnClickListener, View.OnTouchListener, EditTextDialogFragment.OnEditTextDialogListener {

    /**
     * Used both as the dialog's fragment tag and to recognise its result in onClickEditTextDialog.
     */
    private static final String PLAYLIST_NAME_EDIT_DIALOG = "PlaylistNameEditDialog";

    /**
     * Pixel tolerance for treating a release as a tap. With a start height of 300, releasing at
     * 305 gives a difference of 5, which is under 10, so the bar toggles instead of being dragged.
     */
    private static final int DIFF_HEIGHT = 10;

    private Button mQueueButton;

    /**
     * Public so other code can reach them; removeLayout and showLayout hide and show both.
     */
    public TextView mClearButton;
    public TextView mSaveButton;

    private PlayingFragment mPlayingFragment;


    private CurvedEdgeTabletView mCurvedView;

    /**
     * Queue pane height read from MainActivity at ACTION_DOWN; strokeUp and strokeDown compare the
     * release height against it.
     */
    private int mTargetHeight = 0;
    /**
     * Live pane height during a drag, clamped so it never goes below 0.
     */
    public int mBarHeight = 0;
    /**
     * Raw screen Y of the finger at ACTION_DOWN, the origin for drag distance.
     */
    private int mScreenY;
    /**
     * Usable display height for the current orientation; half of it separates the expand and
     * collapse outcomes.
     */
    private int mDisplayHeight = 0;
    /**
     * Obtained lazily on the first handle event and recycled at the end of every up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * Read only by switchDragColor, which skips repeated calls with the same value.
     */
    private boolean mIsDragOverJacket = false;

    /**
     * Only queue replacement, additions and removals refresh the button state; every other event
     * is ignored.
     */
    private QueueManager.QueueListener mQueueListener = new QueueManager.QueueListener() {
        @Override
        public void onQueueTitleChanged(boolean isTitleChanged) {
            // Don't care
        }

        @Override
        public void onContentInfoUpdated() {
            // Don't care
        }

        @Override
        public void onCurrentContentChanged() {
            // Don't care
        }

        @Override
        public void onNextContentChanged() {
            // Don't care
        }

        @Override
        public void onCurrentQueueChanged() {
            update();
        }

        @Override
        public void onCurrentPlaylistChanged() {
            // Don't care
        }

        @Override
        public void onAddContents(int startPos, List<Content> contents) {
            update();
        }

        @Override
        public void onRemoveContents(List<Content> expContents, boolean isEntireChanged) {
            update();
        }

        @Override
        public void onCurrentIndexChanged() {
            // Don't care
        }

        @Override
        public void onQueueStyleChanged(boolean isStyleChanged) {
            // Don't care
        }

        @Override
        public void onRepeatChanged(Queue.RepeatType repeatType) {
            // Don't care
        }

        @Override
        public void onRandomSwitchChanged(Queue.RandomSwitch randomSwitch) {
            // Don't care
        }

        @Override
        public void onPlaylistLoaded(QueueManager.Error error, SaveLocation location) {
            // Don't care
        }

        @Override
        public void onPlaylistSaved(QueueManager.Error error, SaveLocation location) {
            // Don't care
        }

        @Override
        public void onPlaylistDeleted(QueueManager.Error error, SaveLocation location) {
            // Don't care
        }

        @Override
        public void onBgQueueChanged() {
            // Don't care
        }

        @Override
        public void onRemoveBgContents(String id, List<Content> expContents, boolean isEntireChanged) {
            // Don't care
        }

        @Override
        public void onQueueMapChanged(Device oldDevice, Device newDevice) {
            // Don't care
        }
    };

    /**
     * Only a completed load of all queues triggers a refresh.
     */
    private QueueManager.LastQueueListener mLastQueueListener = new QueueManager.LastQueueListener() {
        @Override
        public void onLastQueueLoaded(QueueManager.Error error) {
            // Don't care
        }

        @Override
        public void onLastQueueSaved(QueueManager.Error error) {
            // Don't care
        }

        @Override
        public void onAllQueueLoaded(QueueManager.Error error) {
            update();
        }

        @Override
        public void onAllQueueSaved(QueueManager.Error error) {
            // Don't care
        }
    };

    // ==========================================================================
    // Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored instance inflates nothing; the later lifecycle methods also skip their setup
        // when saved state is present.
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_tablet_queue_bar, container, false);
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait starts from the activity's stored height. Outside the tutorial it is
                // capped at the screen height minus the status bar, and the cap is written back.
                // Example: stored 1900, heightPixels 1920, status bar 50 gives 1870, which becomes
                // both mDisplayHeight and the stored portrait height.
                mDisplayHeight = ((MainActivity) getActivity()).getPortHeight();
                if (!((MainActivity) getActivity()).isDisplayTutorial()) {
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    int displayHeight = outMetrics.heightPixels - ((MainActivity) getActivity()).getStatusBarHeight();
                    if (mDisplayHeight > displayHeight) {
                        mDisplayHeight = displayHeight;
                        MainActivity.setPortHeight(displayHeight);
                    }
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape and any other orientation use the stored landscape height without
                // capping.
                mDisplayHeight = ((MainActivity) getActivity()).getLandHeight();
                break;
            default:
                mDisplayHeight = ((MainActivity) getActivity()).getLandHeight();
                break;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        mClearButton = (TextView) view.findViewById(R.id.clear_all);
        mClearButton.setOnClickListener(this);
        mSaveButton = (TextView) view.findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);
        mQueueButton = (Button) view.findViewById(R.id.queue_button);
        mQueueButton.setOnTouchListener(this);

        // Looked up in the same fragment manager; doExpandBrowseQueue and doCollapseBrowseQueue
        // dereference it.
        mPlayingFragment = (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);
        mCurvedView = (CurvedEdgeTabletView) view.findViewById(R.id.curved_view);

        // Without an activity the unscaled framework constants are used; otherwise the
        // density-scaled values for this context are used.
        Activity context = getActivity();
        if (context == null) {
            mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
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

        // Registered here and removed in onDestroyView; update() then syncs the buttons to the
        // queue as it is now.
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

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Orientation is read from the resources, not from the config argument.
        Configuration configuration = getResources().getConfiguration();
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Applies the same portrait cap as onCreateView, but here it is applied even while
                // the tutorial is showing.
                DisplayMetrics outMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                int displayHeight = outMetrics.heightPixels - ((MainActivity) getActivity()).getStatusBarHeight();

                mDisplayHeight = ((MainActivity) getActivity()).getPortHeight();
                if (mDisplayHeight > displayHeight) {
                    mDisplayHeight = displayHeight;
                    MainActivity.setPortHeight(displayHeight);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            default:
                break;
        }
        // Outside the tutorial, a queue pane that is currently open (nonzero height) is resized to
        // fill the display minus the small jacket and bar. Example: portrait 1870, jacket 200, bar
        // 100 gives 1570 for both panes. A closed pane stays closed.
        if (!((MainActivity) getActivity()).isDisplayTutorial()) {
            mTargetHeight = ((MainActivity) getActivity()).getQueueHeight();
            int otherViewHeight = ((MainActivity) getActivity()).getSmallJacketHeight() + ((MainActivity) getActivity()).getBarHeight();
            if (mTargetHeight != 0) {
                switch (configuration.orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        mDisplayHeight = ((MainActivity) getActivity()).getPortHeight();
                        ((MainActivity) getActivity()).changeQueueHeight(mDisplayHeight - otherViewHeight);
                        ((MainActivity) getActivity()).changeBrowseHeight(mDisplayHeight - otherViewHeight);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        mDisplayHeight = ((MainActivity) getActivity()).getLandHeight();
                        ((MainActivity) getActivity()).changeQueueHeight(mDisplayHeight - otherViewHeight);
                        ((MainActivity) getActivity()).changeBrowseHeight(mDisplayHeight - otherViewHeight);
                        break;
                }
            }
        }
    }

    // ==========================================================================
    // Implementation of View.OnClickListener

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                // The check runs through a callback. A true result opens the name dialog prefilled
                // with the current date; false shows the maximum-playlists message with the
                // fragment as its target.
                PlaylistUtil.isSaveLimitPlaylists(getActivity(), new PlaylistUtil.PlaylistUtilIsSaveLimitPlaylists() {
                    @Override
                    public void onIsSaveLimitPlaylists(boolean isSaveLimitPlaylists) {
                        if (isSaveLimitPlaylists) {
                            EditTextDialogFragment.newInstance(
                                    TabletQueueBarFragment.this,
                                    PLAYLIST_NAME_EDIT_DIALOG,
                                    getString(R.string.new_playlist),
                                    getString(R.string.enter_playlist_name),
                                    UiUtils.getNowDate())
                                    .show(getFragmentManager(), PLAYLIST_NAME_EDIT_DIALOG);
                        } else {
                            OkCancelDialogFragment.newInstance(
                                    TabletQueueBarFragment.this,
                                    getString(R.string.maximum_number_of_playlist_reached),
                                    false)
                                    .show(getFragmentManager(), null);
                        }
                    }
                });
                break;
            case R.id.clear_all:
                QueueManager.getInstance().clear();
                break;
        }
    }

    // ==========================================================================
    // Implementation of View.OnTouchListener

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only handle events feed the tracker. The copy is moved to raw screen coordinates so
        // velocity does not depend on the button's own position as the panes resize, and the copy
        // is recycled after use.
        if (view.getId() == R.id.queue_button) {
            MotionEvent vtev = MotionEvent.obtain(event);
            vtev.setLocation(event.getRawX(), event.getRawY());
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(vtev);
            vtev.recycle();
        }

        // Raw Y is used for the same reason, so drag distance is measured on the screen, not
        // inside the moving button.
        int cur_y = (int) event.getRawY();
        // Refreshes the display height for the orientation and snapshots the queue height as both
        // the start and live height. Returning true claims the gesture so the MOVE and UP events
        // that follow arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mDisplayHeight = ((MainActivity) getActivity()).getPortHeight();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    mDisplayHeight = ((MainActivity) getActivity()).getLandHeight();
                    break;
                default:
                    mDisplayHeight = ((MainActivity) getActivity()).getLandHeight();
                    break;
            }
            mTargetHeight = ((MainActivity) getActivity()).getQueueHeight();
            mBarHeight = mTargetHeight;
            mScreenY = cur_y;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving up gives a negative diff and grows the pane. Example: start 400 and finger
            // from 900 to 800 gives diff -100 and a height of 500. There is no upper clamp here.
            int diff = cur_y - mScreenY;
            mBarHeight = mTargetHeight - diff;
            // If the height matches what the activity already has, the resize calls are skipped.
            if (mBarHeight == ((MainActivity) getActivity()).getQueueHeight()) {
                return true;
            }
            if (mBarHeight < 0) {
                mBarHeight = 0;
            }
            // Only the handle resizes the panes, and queue and browse always get the same height.
            if (view.getId() == R.id.queue_button) {
                ((MainActivity) getActivity()).changeQueueHeight(mBarHeight);
                ((MainActivity) getActivity()).changeBrowseHeight(mBarHeight);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            boolean handledStroke;
            // Above half the display, strokeUp is tried; otherwise strokeDown. Each treats a
            // release within DIFF_HEIGHT of the start as a tap and toggles. Example: display 1870
            // gives a threshold of 935; an unmoved pane at 1500 goes to strokeUp, which collapses
            // it.
            if (mBarHeight > mDisplayHeight / 2) {
                handledStroke = strokeUp(mBarHeight, view);
            } else {
                handledStroke = strokeDown(mBarHeight, view);
            }
            float velocityY = 0;
            // A drag that was not a tap settles by velocity in pixels per second, capped at the
            // maximum. A fling faster than the minimum decides by direction, positive being
            // downward and so collapsing. A slower release snaps to whichever end the half-display
            // rule picks.
            if (!handledStroke && view.getId() == R.id.queue_button) {
                if (mVelocityTracker != null) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    velocityY = mVelocityTracker.getYVelocity();
                }
                if (Math.abs(velocityY) > mMinimumFlingVelocity) {
                    if (velocityY > 0) {
                        doCollapseBrowseQueue(mBarHeight);
                    } else {
                        doExpandBrowseQueue(mBarHeight);
                    }
                } else {
                    if (mBarHeight > mDisplayHeight / 2) {
                        doExpandBrowseQueue(mBarHeight);
                    } else {
                        doCollapseBrowseQueue(mBarHeight);
                    }
                }
            }
            // Recycled on every up or cancel, so the next ACTION_DOWN starts with a fresh tracker.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
        // Up, cancel and any other unhandled action return false.
        return false;
    }

    /**
     * Animates both panes from the given height to the display height minus the small jacket and
     * bar; all three orientation branches do the same thing. The jacket is then scaled down to
     * make room.
     */
    private void doExpandBrowseQueue(int height) {
        int otherViewHeight = ((MainActivity) getActivity()).getSmallJacketHeight() + ((MainActivity) getActivity()).getBarHeight();
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                ((MainActivity) getActivity()).changeQueueHeightAnimation(height, mDisplayHeight - otherViewHeight, false);
                ((MainActivity) getActivity()).changeBrowseHeightAnimation(height, mDisplayHeight - otherViewHeight, false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((MainActivity) getActivity()).changeQueueHeightAnimation(height, mDisplayHeight - otherViewHeight, false);
                ((MainActivity) getActivity()).changeBrowseHeightAnimation(height, mDisplayHeight - otherViewHeight, false);
                break;
            default:
                ((MainActivity) getActivity()).changeQueueHeightAnimation(height, mDisplayHeight - otherViewHeight, false);
                ((MainActivity) getActivity()).changeBrowseHeightAnimation(height, mDisplayHeight - otherViewHeight, false);
                break;
        }
        mPlayingFragment.scaleDownJacket();
    }

    /**
     * Animates browse and then queue down to 0 and scales the jacket back up.
     */
    private void doCollapseBrowseQueue(int height) {
        ((MainActivity) getActivity()).changeBrowseHeightAnimation(height, 0, false);
        ((MainActivity) getActivity()).changeQueueHeightAnimation(height, 0, false);
        mPlayingFragment.scaleUpJacket();
    }

    /**
     * Tap test for a tall pane. It returns true even when the view is not the handle, which makes
     * onTouch skip the fling logic.
     */
    public boolean strokeUp(int queue_height, View view) {
        if (Math.abs(queue_height - mTargetHeight) < DIFF_HEIGHT) {
            if (view.getId() == R.id.queue_button) {
                doCollapseBrowseQueue(queue_height);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tap test for a short pane; a tap on the handle expands it, and the return value works as in
     * strokeUp.
     */
    public boolean strokeDown(int queue_height, View view) {
        if (Math.abs(queue_height - mTargetHeight) < DIFF_HEIGHT) {
            if (view.getId() == R.id.queue_button) {
                doExpandBrowseQueue(queue_height);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * INVISIBLE keeps the buttons' layout space, so the bar does not reflow.
     */
    public void removeLayout() {
        mClearButton.setVisibility(View.INVISIBLE);
        mSaveButton.setVisibility(View.INVISIBLE);
    }

    public void showLayout() {
        mClearButton.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.VISIBLE);
    }

    public static TabletQueueBarFragment newInstance() {
        return new TabletQueueBarFragment();
    }

    /**
     * Stores the drag-over flag and returns early when it is unchanged or when no view exists.
     */
    public void switchDragColor(boolean over){
        if(mIsDragOverJacket == over){
            return;
        }
        mIsDragOverJacket = over;
        if(getView() == null){
            return;
        }

    }

    // ==========================================================================

    /**
     * For update view
     */
    private void update() {
        // The only refresh performed is the save and clear button state.
        updateSaveButtonEnabled();
    }

    private void updateSaveButtonEnabled() {
        // Playable folder entries are filtered out before the count. A null result leaves the
        // buttons unchanged. An empty list disables both buttons in black_2; otherwise both are
        // enabled in blue_1.
        List<Content> content = QueueManager.getInstance().getContentList();
        content = AirableUtil.filterOutPlayableFolderContent(content);
        if(content == null){
            return;
        }
        if (content.isEmpty()) {
            mSaveButton.setEnabled(false);
            mSaveButton.setTextColor(getResources().getColor(R.color.black_2));
            mClearButton.setEnabled(false);
            mClearButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.black_2));
        } else {
            mSaveButton.setEnabled(true);
            mSaveButton.setTextColor(getResources().getColor(R.color.blue_1));
            mClearButton.setEnabled(true);
            mClearButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.blue_1));
        }
    }

    // ==========================================================================
    // Implementation of EditTextDialogFragment.OnEditTextDialogListener

    @Override
    public void onClickEditTextDialog(String tag, String string) {
        // Only the playlist-name dialog is handled. The entered text becomes the title of a new
        // Content passed to savePlaylist. When the callback asks for a toast, it names the saved
        // playlist and refreshes any open playlist list.
        if (tag.equals(PLAYLIST_NAME_EDIT_DIALOG)) {
            final Content playlist = new Content();
            playlist.setTitle(string);
            PlaylistUtil.savePlaylist(getActivity(), playlist, new PlaylistUtil.PlaylistUtilSaveCallback() {
                @Override
                public void onSavePlaylist(boolean showToast) {
                    if (showToast) {
                        Toast.makeText(getActivity(), getString(R.string.saved_playlist, playlist.getTitle()), Toast.LENGTH_LONG).show();
                        updatePlaylistFragment();
                    }
                }
            });
        }
    }

    /**
     * Cancelling the name dialog needs no action.
     */
    @Override
    public void onClickEditTextDialogCancel(String tag) {
    }

    /**
     * The instanceof check also covers a missing fragment, since a null lookup result fails it.
     */
    private void updatePlaylistFragment() {
        Fragment playlistFragment = getFragmentManager().findFragmentByTag(SelectSongPlaylistFragment.TAG);
        if (playlistFragment instanceof SelectSongPlaylistFragment) {
            SelectSongPlaylistFragment fragment = (SelectSongPlaylistFragment) playlistFragment;
            fragment.updatePlaylist();
        }
    }
}
