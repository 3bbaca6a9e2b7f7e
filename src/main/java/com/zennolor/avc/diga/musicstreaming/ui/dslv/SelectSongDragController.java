/*
 * Lets the user drag songs out of a browse list by a row's drag handle onto the playing jacket or
 * the queue. When the handle is pressed, the row is snapshotted into a semi-transparent ImageView
 * that is added to the activity's main layout and follows the finger. On move, the targets under
 * the finger are highlighted; on tablets, synthetic events are also fed to the queue's
 * DragSortListView so the item is inserted and dragged there. On up, a short tap opens the
 * add-to-queue dialog, a drop on the jacket plays now, and a drop on the phone queue bar queues
 * the item last with a shrinking flight animation. Touches that miss the handle are only tracked
 * as a rightward swipe that goes back one browse level.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dslv;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.DragContent;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.ContentAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.BrowseFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.PlayingFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.QueueBarFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.QueueFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SelectSongContentFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.TabletQueueBarFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

/**
 * One instance serves one list and keeps drag state across the DOWN, MOVE and UP events of a
 * gesture, so it must be the touch listener of that same list.
 */
public class SelectSongDragController implements View.OnTouchListener {
    private AbsListView mSelectSongListView;
    private DragContent mDragContent;
    /**
     * Set on a handle DOWN that passes every content check; cleared on UP or CANCEL. While false,
     * MOVE events are left to the list.
     */
    private boolean mIsDragging;
    /**
     * List-local X of a DOWN that missed the handle, compared against the X at UP to detect a back
     * swipe.
     */
    private float mSwipeDownX;
    /**
     * Offsets subtracted from the raw touch point in updateFloatView; they are set from the
     * handle's geometry on each successful hit in viewIdHitPosition.
     */
    private int mItemX, mItemY;
    private View mFloatView;
    /**
     * Top of the window's visible frame, read once at construction and subtracted from raw Y to
     * turn screen coordinates into content-area coordinates.
     */
    private int mStatusBarHeight;
    /**
     * Tablet only: true while mDragContent is inserted into the queue adapter and the queue list
     * is dragging it, so cancelDragQueue knows there is something to remove.
     */
    private boolean mIsQueueDragging;
    /**
     * Raw touch point of the handle DOWN, which click uses to tell a tap from a drag.
     */
    private PointF mPointF;
    private Fragment mFragment;
    /**
     * When true, a drag stands for the whole content of the browse fragment: the playNowAll and
     * playLastAll paths are used, and no swipe-back tracking happens.
     */
    private boolean mIsTitleDrag;
    /**
     * Queue list currently under the finger on tablets; its cancel listener is detached and the
     * field cleared at the end of each drag.
     */
    private DragSortListView mQueueListView;
    /**
     * Reused for every drag, so at most one float view exists at a time and mFloatView points to
     * this same object.
     */
    private ImageView mImageView;
    /**
     * Snapshot shown by the float view; destroyFloatView recycles it.
     */
    private Bitmap mFloatBitmap;

    /**
     * Minimum rightward travel in list pixels between DOWN and UP that counts as a back swipe.
     */
    private static final float SWIPE_POINT = 450.0f;
    public static final int MISS = -1;
    /**
     * PLAYLIST and PLAYLIST_ALL tag mAnimationTarget so the animation's end callback clears the
     * matching MainActivity flag.
     */
    private int PLAYLIST = 1;
    private int PLAYLIST_ALL = 2;
    private int mAnimationTarget = 0;

    /**
     * List position (headers included) of the row whose handle was pressed, or MISS. Its value
     * equals AdapterView.INVALID_POSITION (-1), so a pointToPosition miss compares equal to it.
     */
    private int mHitPosition = MISS;
    /**
     * mQueueX and mQueueY are the translate deltas of the fly-to-queue animation and the final
     * layout position applied when it ends.
     */
    public int mQueueX = 0;
    public float mQueueY = 0;

    /**
     * While true, UP or CANCEL removes the float view at once. moveTargetLast clears it so the
     * view survives for its animation, and removeLoader removes it later.
     */
    private boolean mFloatViewFlag = true;

    /**
     * Needs the fragment to be attached, because the status-bar height is read through its
     * activity's window.
     */
    public SelectSongDragController(AbsListView listView, Fragment fragment, boolean isTitleDrag) {
        mSelectSongListView = listView;
        mFragment = fragment;
        mIsTitleDrag = isTitleDrag;
        Rect frame = new Rect();
        mFragment.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mStatusBarHeight = frame.top;
    }

    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        // Events whose action index is above 1 are consumed without any effect on the drag.
        if (event.getActionIndex() > 1) {
            return true;
        }
        // The action is masked so that pointer-index bits do not change which case runs.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mHitPosition = viewIdHitPosition(event, R.id.drag_handle);
                if (mHitPosition != MISS) {
                    mDragContent = getDragContent(mHitPosition);

                    // When this check rejects the content, mHitPosition is reset to MISS so that
                    // the following UP is not handled as a tap on the row.
                    if (UiUtils.isHighResInSoundJumpLink(mFragment.getActivity(), mDragContent)) {
                        mHitPosition = MISS;
                        OkCancelDialogFragment.newInstance(mFragment,
                                mFragment.getString(R.string.sjl_not_registered_queue), false)
                                .show(mFragment.getFragmentManager(), null);
                        return true;
                    }

                    if (UiUtils.isNotSupportedAirable(mFragment.getActivity(), mDragContent)) {
                        mHitPosition = MISS;
                        MyToast.getInstance().show(mFragment.getActivity(),
                                mFragment.getString(R.string.airable_not_supported_content_tap),
                                1);
                        return true;
                    }

                    // Recorded before the playability checks, so that a row that is then rejected
                    // can still be tapped through click.
                    mPointF = new PointF(event.getRawX(), event.getRawY());
                    // The early returns below leave mHitPosition set but mIsDragging false, so the
                    // matching UP goes to the tap branch instead of dropping anything.
                    if (mIsTitleDrag) {
                        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.browse_main_container);
                        if (fragment instanceof SelectSongContentFragment) {
                            if (!((SelectSongContentFragment) fragment).hasPlayableContent()) {
                                return true;
                            }
                        }
                    } else {
                        if (mDragContent.isFolder() || mDragContent.cannotPlay()) {
                            return true;
                        }
                    }
                    mIsDragging = true;
                    mSelectSongListView.requestDisallowInterceptTouchEvent(false);
                    // A float view left from an earlier drag, possibly still flying to the queue,
                    // has its animation and MainActivity flags cleared and is removed before the
                    // new snapshot replaces it.
                    if (mFloatView != null) {
                        if (mFloatView.getAnimation() != null) {
                            mFloatView.setAnimation(null);
                            ((MainActivity) mFragment.getActivity()).setAnimationContent(false);
                            ((MainActivity) mFragment.getActivity()).setAnimationAlbum(false);
                        }
                        removeFloatView(mFloatView);
                        destroyFloatView(mFloatView);
                        mFloatView = null;
                    }

                    mFloatView = createFloatView(mHitPosition);
                    addFloatView(mFloatView);

                    // A fresh drag always removes its own float view on UP, unless a queue-last
                    // drop starts the animation.
                    mFloatViewFlag = true;

                    // Places the snapshot under the finger at once, before any MOVE arrives.
                    updateFloatView(event);

                    return true;
                }
                // DOWN off the handle only records the swipe start; returning false lets the list
                // handle the touch normally.
                if (!mIsTitleDrag) {
                    actionDown(event);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // The order matters: click checks for a tap, drop acts on the jacket or the
                    // phone queue bar, and onDragQueue hands the final event to a tablet queue
                    // list so it can finish its own drop.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        updateFloatView(event);
                        click(event);
                        drop(event.getRawX(), event.getRawY());
                        onDragQueue(event);

                        // With fast scroll on, the list is sent a synthetic CANCEL so it drops the
                        // gesture that this listener consumed. The action is restored afterwards
                        // because the same event object is shared.
                        if (mSelectSongListView.isFastScrollEnabled()) {
                            int action = event.getAction();
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            mSelectSongListView.onTouchEvent(event);
                            event.setAction(action);
                        }
                    } else {
                        // A cancelled gesture only undoes a tablet queue insertion; nothing is
                        // played or queued.
                        cancelDragQueue(event);
                    }

                    resetDragOverColor();
                    // Skipped after moveTargetLast, which clears the flag so that the animated
                    // view stays until removeLoader runs.
                    if (mFloatViewFlag) {
                        if (mFloatView != null) {
                            if (mFloatView.getAnimation() != null) {
                                mFloatView.setAnimation(null);
                                ((MainActivity) mFragment.getActivity()).setAnimationContent(false);
                                ((MainActivity) mFragment.getActivity()).setAnimationAlbum(false);
                            }
                            removeFloatView(mFloatView);
                            destroyFloatView(mFloatView);
                            mFloatView = null;
                            mFloatViewFlag = false;
                        }
                    }
                    if (mQueueListView != null) {
                        mQueueListView.setCancelListener(null);
                        mQueueListView = null;
                        mIsQueueDragging = false;
                    }

                    mIsDragging = false;
                    return true;
                } else if (mHitPosition != MISS) {
                    click(event);
                    return true;
                } else {
                    if (!mIsTitleDrag) {
                        if (actionUpOrCancel(event)) {
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning false while no drag is active leaves scrolling to the list.
                if (!mIsDragging) {
                    return false;
                }

                updateDragOverColor(event.getRawX(), event.getRawY());
                onDragQueue(event);
                updateFloatView(event);

                return true;
        }

        return false;
    }

    private void onDragQueue(final MotionEvent event) {
        // Only tablets show a queue list beside the browse list, so phones never get synthetic
        // queue events.
        if (!UiUtils.isTablet(mFragment.getActivity())) {
            return;
        }

        DragSortListView listView = findQueueListView(event.getRawX(), event.getRawY());

        // Leaving the queue area removes the item that was inserted there. Entering it again
        // inserts the item anew through startDrag.
        if (listView == null) {
            cancelDragQueue(event);
        } else {
            mQueueListView = listView;
            dragQueue(event);
            // The listener is replaced on every call and captures that call's event, which
            // cancelDragQueue reuses to send CANCEL to the queue list.
            mQueueListView.setCancelListener(new DragSortListView.CancelListener() {
                @Override
                public void onCancel() {
                    cancelDragQueue(event);
                }
            });
        }
    }

    private void cancelDragQueue(MotionEvent event) {
        if (!UiUtils.isTablet(mFragment.getActivity())) {
            return;
        }

        // mQueueListView is non-null whenever this flag is true, because it is set before
        // dragQueue can set the flag.
        if (mIsQueueDragging) {
            // The queue list is told to cancel its drag, then the temporarily inserted content is
            // taken out of its adapter, leaving the queue as it was.
            int action = event.getAction();
            event.setAction(MotionEvent.ACTION_CANCEL);
            mQueueListView.onTouchEvent(event);
            event.setAction(action);

            ContentAdapter adapter = (ContentAdapter) mQueueListView.getInputAdapter();
            adapter.remove(mDragContent);
            mIsQueueDragging = false;
        }
    }

    private void dragQueue(MotionEvent event) {
        // Rewrites the event in place into queue-list coordinates before it is forwarded.
        convertQueueListPoint(event);

        if (!mIsQueueDragging) {
            startDrag(event);
        } else {
            mQueueListView.onTouchEvent(event);
        }
    }

    /**
     * X stays as the source-list X, while Y becomes the raw Y minus the queue list's screen top.
     * For example, a raw Y of 450 over a list whose top is at 300 gives a local Y of 150.
     */
    private void convertQueueListPoint(MotionEvent event) {
        int xy[] = new int[2];
        mQueueListView.getLocationOnScreen(xy);

        float x = event.getX();
        float y = event.getRawY() - xy[1];

        event.setLocation(x, y);
    }

    private void startDrag(MotionEvent event) {
        if (!mIsQueueDragging) {
            int action = event.getAction();
            // A synthetic DOWN through onInterceptTouchEvent lets the DragSortListView record a
            // touch start before its drag begins.
            event.setAction(MotionEvent.ACTION_DOWN);
            mQueueListView.onInterceptTouchEvent(event);
            event.setAction(action);

            ContentAdapter adapter = (ContentAdapter) mQueueListView.getInputAdapter();
            // Only Y is used to choose the slot. A point below the last row gives
            // INVALID_POSITION, so the item is appended: with 5 items, it is inserted at 5.
            int position = mQueueListView.pointToPosition(0, (int) event.getY());
            if (position == DragSortListView.INVALID_POSITION) {
                position = adapter.getCount();
            }
            adapter.insert(mDragContent, position);
            mQueueListView.startDrag(position, 12, 0, 70, false);
            mIsQueueDragging = true;
        }
    }

    /**
     * Add a mFloatView to the main layout in mFragment's activity.
     *
     * @param dragView drag view
     */
    private void addFloatView(View dragView) {
        RelativeLayout parent = (RelativeLayout) mFragment.getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content).findViewById(R.id.main_layout);
        // The view gets no positioning rules, so it sits at the layout's origin and
        // updateFloatView moves it with setX and setY.
        parent.addView(dragView);
    }

    /**
     * Remove a mFloatView from the main layout in mFragment's activity.
     *
     * @param dragView drag view
     */
    private void removeFloatView(View dragView) {
        RelativeLayout parent = (RelativeLayout) mFragment.getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content).findViewById(R.id.main_layout);
        parent.removeView(dragView);
    }

    /**
     * Update float view location
     *
     * @param event touch event
     */
    private void updateFloatView(MotionEvent event) {
        if (mFloatView != null) {
            // For example, raw (300, 500) with mItemX 40, mItemY 30 and a status bar of 24 places
            // the view at (260, 446).
            mFloatView.setX(event.getRawX() - mItemX);
            mFloatView.setY(event.getRawY() - mItemY - mStatusBarHeight);
        }
    }

    /**
     * Get touched content data
     *
     * @param hitPosition hit item position
     * @return touched content
     */
    private DragContent getDragContent(int hitPosition) {
        Content content;
        int headerCount;
        int position;
        // The DragContent comes from the content at the hit position, so a MISS yields null.
        if (hitPosition != MISS) {
            if (mIsTitleDrag) {
                // A title drag stands for everything, so it wraps an empty Content instead of a
                // row's item.
                return new DragContent(new Content(), mIsTitleDrag);
            } else {
                ContentAdapter adapter;
                if (mSelectSongListView instanceof DragSortListView) {
                    // The input adapter of a DragSortListView holds no headers, so they are
                    // subtracted: hit position 3 with 1 header reads item 2.
                    headerCount = ((DragSortListView) mSelectSongListView).getHeaderViewsCount();
                    position = hitPosition - headerCount;
                    adapter = (ContentAdapter) ((DragSortListView) mSelectSongListView)
                            .getInputAdapter();
                } else {
                    headerCount = 0;
                    position = hitPosition - headerCount;
                    adapter = (ContentAdapter) mSelectSongListView.getAdapter();
                }
                content = adapter.getItem(position);
                return new DragContent(content, mIsTitleDrag);
            }
        }
        return null;
    }

    /**
     * Check a view and return hit position
     *
     * @param event touch event
     * @param id    hit view id (Use drag handle)
     * @return hit position
     */
    public int viewIdHitPosition(MotionEvent event, int id) {
        // pointToPosition uses list-local coordinates, while the bounds test below compares raw
        // coordinates against the handle's on-screen rectangle.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int position = mSelectSongListView.pointToPosition(touchX, touchY);
        int count = mSelectSongListView.getCount() - 0;
        if (position != MISS) {
            if (position < 0 || position >= count) {
                return MISS;
            }

            // Visible children are indexed from the first visible position, so position 12 with 10
            // first visible is child 2.
            View view = mSelectSongListView.getChildAt(
                    position - mSelectSongListView.getFirstVisiblePosition());

            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            // An id of 0 tests the whole row instead of a sub-view.
            View findView = (id == 0 ? view : view.findViewById(id));

            if (findView != null) {
                int[] viewLocate = new int[2];
                findView.getLocationOnScreen(viewLocate);

                // The inequalities are strict, so a touch exactly on the handle's edge pixels
                // misses.
                if (rawX > viewLocate[0]
                        && rawY > viewLocate[1]
                        && rawX < viewLocate[0] + findView.getWidth()
                        && rawY < viewLocate[1] + findView.getHeight()) {
                    // Horizontal offset of the handle's centre within its parent, plus half its
                    // height; together they keep the snapshot in the same spot relative to the
                    // finger.
                    mItemX = findView.getLeft() + (findView.getWidth() / 2);
                    mItemY = findView.getHeight() / 2;

                    return position;
                }
            }
        }

        return MISS;
    }

    /**
     * Create an image view showing a snapshot of the item at the given position for dragging.
     *
     * @param position position
     * @return view for dragging
     */
    private View createFloatView(int position) {
        View itemView = null;
        itemView = mSelectSongListView.getChildAt(
                position - mSelectSongListView.getFirstVisiblePosition());
        if (itemView == null) {
            return null;
        }

        // The pressed state is cleared before capture so that the snapshot does not show the touch
        // highlight.
        itemView.setPressed(false);
        itemView.setDrawingCacheEnabled(true);
        // The drawing cache is copied, because disabling the cache on the next line discards it.
        mFloatBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);

        // The ImageView is created once per controller and reused for every drag.
        if (mImageView == null) {
            mImageView = new ImageView(mSelectSongListView.getContext());
        }
        mImageView.setImageBitmap(mFloatBitmap);
        mImageView.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                itemView.getWidth(), itemView.getHeight());
        mImageView.setLayoutParams(params);
        mImageView.setAlpha(0.6f);

        return mImageView;
    }

    private void destroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        mFloatBitmap.recycle();
        mFloatBitmap = null;
    }

    private DragSortListView findQueueListView(float x, float y) {
        ViewGroup parent = (ViewGroup) mFragment.getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content).findViewById(R.id.browse_queue_container);

        // ViewDragHelper is used only for findTopChildUnder hit-testing, and its callback never
        // captures a view.
        ViewDragHelper dragHelper = ViewDragHelper.create(parent, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }
        });

        // The container is treated as starting playing_height below the content top. For example,
        // raw Y 800, status bar 24 and playing_height 200 give 576.
        y = y - mStatusBarHeight - mFragment.getResources().getDimension(R.dimen.playing_height);

        View queueListView = dragHelper.findTopChildUnder((int) x, (int) y);
        if (queueListView == null) {
            return null;
        }

        // Returns the queue list inside the topmost child under the point, or null if that child
        // has none.
        return (DragSortListView) queueListView.findViewById(R.id.queue_list);
    }

    private void updateDragOverColor(float x, float y) {
        // The jacket highlight tracks the finger on both layouts. On tablets, the queue bar's
        // highlight simply follows the jacket's state.
        View view = findPlayingJacketView(x, y);
        if (view != null) {
            switchPlayingColor(true);
            if (UiUtils.isTablet(mFragment.getActivity())) {
                switchTabletQueueBarColor(true);
            }
        } else {
            switchPlayingColor(false);
            if (UiUtils.isTablet(mFragment.getActivity())) {
                switchTabletQueueBarColor(false);
            }
        }

        // Only phones test the separate queue bar area.
        if (!UiUtils.isTablet(mFragment.getActivity())) {
            view = findQueueBarLayout(x, y);
            if (view != null) {
                switchQueueBarColor(true);
            } else {
                switchQueueBarColor(false);
            }
        }
    }

    private void resetDragOverColor() {
        // Clears every highlight at the end of a drag, whatever was under the finger at UP.
        switchPlayingColor(false);
        if (UiUtils.isTablet(mFragment.getActivity())) {
            switchTabletQueueBarColor(false);
        } else {
            switchQueueBarColor(false);
        }
    }

    private View findPlayingJacketView(float x, float y) {
        View parent = mFragment.getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content).findViewById(R.id.playing_container);

        ViewGroup jacketLayout = (ViewGroup) parent.findViewById(R.id.jacket_layout);

        ViewDragHelper dragHelper = ViewDragHelper.create(jacketLayout, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                return false;
            }
        });

        // The playing area sits at the top of the content, so only the status bar is subtracted
        // from Y.
        y = y - mStatusBarHeight;
        if (UiUtils.isTablet(mFragment.getActivity())) {
            // On tablets, the jacket layout is shifted right by a spacer, whose width is removed
            // from X.
            View leftSpace = parent.findViewById(R.id.jacket_left_space);
            if (leftSpace != null) {
                x = x - leftSpace.getWidth();
            }
        }
        View jacketView = dragHelper.findTopChildUnder((int) x, (int) y);
        // Only the child with the jacket id counts; any other child under the point is a miss.
        if (jacketView == null || jacketView.getId() != R.id.jacketView) {
            return null;
        }

        return jacketView;
    }

    private View findQueueBarLayout(float x, float y) {
        ViewGroup parent = (ViewGroup) mFragment.getActivity().getWindow().getDecorView()
                .findViewById(android.R.id.content).findViewById(R.id.queue_container_wrapper);

        ViewDragHelper dragHelper = ViewDragHelper.create(parent, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return false;
            }
        });

        // Uses the same offset as findQueueListView, treating the queue bar as starting below the
        // playing area.
        y = y - mStatusBarHeight - mFragment.getResources().getDimension(R.dimen.playing_height);

        View queueBarLayout = dragHelper.findTopChildUnder((int) x, (int) y);
        // Only the queue bar layout counts as a hit.
        if (queueBarLayout == null || queueBarLayout.getId() != R.id.queue_bar_layout) {
            return null;
        }

        return queueBarLayout;
    }

    /**
     * Switch drag over color on a playing fragment
     *
     * @param isEnter enter or exit
     */
    private void switchPlayingColor(boolean isEnter) {
        Fragment fragment = mFragment.getFragmentManager()
                .findFragmentById(R.id.playing_container);
        // No-op when the container holds no PlayingFragment.
        if (fragment != null && fragment instanceof PlayingFragment) {
            ((PlayingFragment) fragment).switchDragColor(isEnter);
        }
    }

    /**
     * Switch drag over color on a queue bar fragment
     *
     * @param isEnter enter or exit
     */
    private void switchQueueBarColor(boolean isEnter) {
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.queue_container_wrapper);
        // No-op unless the wrapper holds the phone queue bar fragment.
        if (fragment != null && fragment instanceof QueueBarFragment) {
            ((QueueBarFragment) fragment).switchDragColor(isEnter);
        }
    }

    /**
     * Switch drag over color on a tablet queue bar fragment
     *
     * @param isEnter enter or exit
     */
    private void switchTabletQueueBarColor(boolean isEnter) {
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.queue_container_wrapper);
        // No-op unless the wrapper holds the tablet queue bar fragment.
        if (fragment != null && fragment instanceof TabletQueueBarFragment) {
            ((TabletQueueBarFragment) fragment).switchDragColor(isEnter);
        }
    }

    private void drop(float x, float y) {
        // The jacket is tested first, so a point over both targets plays now.
        View view = findPlayingJacketView(x, y);
        if (view != null) {
            if (mIsTitleDrag) {
                playNowAll();
            } else {
                playNow();
            }
            showWaveRingAnimationOnJacket();
            return;
        }

        // Tablet queue drops are completed by the queue list through onDragQueue, not here.
        if (!UiUtils.isTablet(mFragment.getActivity())) {
            view = findQueueBarLayout(x, y);
            if (view != null) {
                if (mIsTitleDrag) {
                    playLastAll();
                } else {
                    playLast();
                }
            }
        }
    }

    private void click(MotionEvent event) {
        // A gesture is a tap only if it moved less than half the hit margin on both axes. With a
        // margin of 40, the offset is 20, so 19 pixels still counts as a tap but 20 does not.
        int menuSize = mFragment.getActivity().getResources().getDimensionPixelSize(R.dimen.browse_menu_hit_margin);
        int offset = menuSize / 2;
        if (Math.abs(event.getRawX() - mPointF.x) >= offset
                || Math.abs(event.getRawY() - mPointF.y) >= offset) {
            return;
        }
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.browse_main_container);
        if (fragment == null || !(fragment instanceof SelectSongContentFragment)) {
            return;
        }
        // A title drag opens the dialog for everything, passing MISS in place of a row position.
        if (mIsTitleDrag) {
            ((SelectSongContentFragment) fragment).openAddQueueDialog(MISS);
        } else {
            if (mHitPosition == MISS) {
                return;
            }
            ((SelectSongContentFragment) fragment).openAddQueueDialog(mHitPosition);
        }
    }

    private void playNow() {
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.browse_main_container);
        if (fragment == null || !(fragment instanceof SelectSongContentFragment)) {
            return;
        }
        // Each play action needs a content fragment in the browse container and a hit row.
        if (mHitPosition == MISS) {
            return;
        }
        ((SelectSongContentFragment) fragment).playNow(mHitPosition);
    }

    private void playNowAll() {
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.browse_main_container);
        if (fragment == null || !(fragment instanceof SelectSongContentFragment)) {
            return;
        }
        if (mHitPosition == MISS) {
            return;
        }
        ((SelectSongContentFragment) fragment).playNowAll();
    }

    private void playLast() {
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.browse_main_container);
        if (fragment == null || !(fragment instanceof SelectSongContentFragment)) {
            return;
        }
        if (mHitPosition == MISS) {
            return;
        }
        ((SelectSongContentFragment) fragment).playLast(mHitPosition);

        // No new flight starts while the whole-list animation is running; the single item is still
        // queued.
        if (((MainActivity) mFragment.getActivity()).getAnimationAlbum()) {
            return;
        }
        ((MainActivity) mFragment.getActivity()).setAnimationContent(true);
        mAnimationTarget = PLAYLIST;
        moveTargetLast();
    }

    private void playLastAll() {
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.browse_main_container);
        if (fragment == null || !(fragment instanceof SelectSongContentFragment)) {
            return;
        }
        if (mHitPosition == MISS) {
            return;
        }
        ((SelectSongContentFragment) fragment).playLastAll();

        // Mirrors playLast: the content flight blocks the whole-list flight, and vice versa.
        if (((MainActivity) mFragment.getActivity()).getAnimationContent()) {
            return;
        }
        ((MainActivity) mFragment.getActivity()).setAnimationAlbum(true);
        mAnimationTarget = PLAYLIST_ALL;
        moveTargetLast();
    }

    private void moveTargetLast() {
        // Cleared before the checks, so the UP handler never removes the float view here, even
        // when no animation is started.
        mFloatViewFlag = false;
        if (mFloatView != null && mFloatView.getAnimation() == null) {
            QueueBarFragment.ViewLayout viewLayout = null;
            QueueFragment.ViewLayout tabletViewLayout = null;
            if (UiUtils.isTablet(mFragment.getActivity())) {
                // Only one of the two layouts is fetched, and a missing one means no animation.
                tabletViewLayout = ((MainActivity) mFragment.getActivity()).getTabletViewLayout();
            } else {
                viewLayout = ((MainActivity) mFragment.getActivity()).getViewLayout();
            }
            if (viewLayout != null || tabletViewLayout != null) {
                final int xy[] = new int[2];
                mFloatView.getLocationOnScreen(xy);
                if (UiUtils.isTablet(mFragment.getActivity())) {
                    // Tablet target X: the queue's left edge plus the snapshot width plus half the
                    // queue width.
                    mQueueX = (int) (tabletViewLayout.location[0] + mFloatView.getWidth() + tabletViewLayout.width / 2);

                    mQueueY = (float) (xy[1] - (xy[1] - mFragment.getResources().getDimension(R.dimen.playing_height) - tabletViewLayout.height / 2) * 2.0f);
                } else {
                    // Phone target X: for example, a bar at X 100 with width 200 and a snapshot
                    // width of 600 gives 100 + 400 = 500.
                    mQueueX = (int) (viewLayout.location[0] + (mFloatView.getWidth() + viewLayout.width) / 2);

                    // Y delta from the view's current top. For example, top 500, playing_height
                    // 200 and a bar height of 100 give 500 - (500 - 200 - 50) * 2 = 0.
                    mQueueY = (float) (xy[1] - (xy[1] - mFragment.getResources().getDimension(R.dimen.playing_height) - viewLayout.height / 2) * 2.0f);
                }

                AnimationSet animationSet = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, mQueueX, 0, mQueueY);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // At the end, the view is laid out at the translated spot, cleared of its
                        // animation, removed, and the queue animation starts.
                        if (mFloatView != null) {
                            mFloatView.layout(mQueueX, (int) mQueueY, mQueueX + mFloatView.getWidth(), (int) (mQueueY + mFloatView.getHeight()));
                            mFloatView.setAnimation(null);
                        }
                        removeLoader();
                        if (mAnimationTarget == PLAYLIST) {
                            ((MainActivity) mFragment.getActivity()).setAnimationContent(false);
                        } else if (mAnimationTarget == PLAYLIST_ALL) {
                            ((MainActivity) mFragment.getActivity()).setAnimationAlbum(false);
                        }
                        ((MainActivity) mFragment.getActivity()).addQueueAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Scales about the view's top-left corner, halving the snapshot while it travels.
                final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(500);
                int width = mFloatView.getWidth();
                int height = mFloatView.getHeight();
                // The view is laid out at the origin so that the translate deltas are measured
                // from there.
                mFloatView.layout(0, 0, width, height);
                mFloatView.startAnimation(animationSet);
            }
        }
    }

    private void removeLoader() {
        // The handler is created on the thread that calls this method, which is the UI thread for
        // animation callbacks.
        Handler handler = new Handler();
        handler.postAtTime(new Runnable() {
            public void run() {
                ((MainActivity) mFragment.getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any removal error is ignored, and mFloatView is cleared anyway, so later
                        // gestures start from a clean state.
                        try {
                            if (mFloatView == null) {
                                return;
                            }
                            removeFloatView(mFloatView);
                            destroyFloatView(mFloatView);
                        } catch (Exception e) {
                            // NOP
                        }
                        mFloatView = null;
                    }
                });
            }
        }, 100);
    }

    /**
     * Show Wave Ring animation on the jacket in a playing fragment
     */
    private void showWaveRingAnimationOnJacket() {
        // Gives visual feedback on the jacket after a play-now drop; no-op without a
        // PlayingFragment.
        Fragment fragment = mFragment.getFragmentManager().findFragmentById(R.id.playing_container);
        if (fragment != null && fragment instanceof PlayingFragment) {
            ((PlayingFragment) fragment).showRingAnimation();
        }
    }

    private void actionDown(MotionEvent e) {
        // List-local X, so the swipe is measured in list coordinates.
        mSwipeDownX = e.getX();
    }

    private boolean actionUpOrCancel(MotionEvent e) {
        // Only rightward travel counts. Down at 50 and up at 520 is 470, more than 450, so it goes
        // back; any leftward move never does.
        if (e.getX() - mSwipeDownX > SWIPE_POINT) {
            backOneBrowse();
            return true;
        }

        return false;
    }

    private void backOneBrowse() {
        // The browse fragment is looked up by tag in the same fragment manager; nothing happens
        // when it is absent.
        BrowseFragment fragment = (BrowseFragment) mFragment.getFragmentManager().findFragmentByTag("BrowseFragment");
        if (fragment == null) {
            return;
        }
        fragment.backOne();
    }
}
