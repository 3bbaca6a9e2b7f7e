/*
 * Turns platform drag events over a list of speaker rows into start, drop and finish callbacks for
 * a registered OnDragOperationListener, while passing entered, move and exited notifications to
 * whichever row is under the pointer. Drag state lives in fields: the start row and dragged type
 * are set when the drag starts and cleared when it ends. The dragged type doubles as the flag that
 * lets drop and finish reach the listener. While the pointer stays in the top or bottom edge band,
 * a static handler re-posts a scroll message every 500 ms to step the list one row. This continues
 * until the pointer leaves the band, exits the view or the drag ends.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class SpeakerSelectListView extends ListView implements View.OnDragListener {
    private static final String TAG = SpeakerSelectListView.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_CALLBACK = DEBUG || false;
    private static final boolean DEBUG_DRAG = DEBUG || false;

    /**
     * Adapter position of the row the drag began in, or -1 between drags; compared with the drop
     * position so that a combine or queue move onto the same row is ignored.
     */
    private int mDragStartPosition = -1;
    private SpeakerSelectListView.OnDragOperationListener mOnDragOperationListener;
    /**
     * Set on exit and cleared on re-entry; if it is still set when the drag ends, the drop is
     * reported with position -1.
     */
    private boolean mExited; // ドラッグがこのViewの外に出たかどうかのフラグ

    /**
     * NONE means no drag is in progress, which performOnDrop and performOnFinishDragging check
     * before calling the listener; MCU_CONTENT and SPOTIFY drags never auto-scroll.
     */
    private DraggableLayout.Type mDraggingViewType = DraggableLayout.Type.NONE;
    /**
     * Item position inside the start row as reported when dragging starts; reset to -1 when the
     * drag finishes.
     */
    private int mDraggingSpeakerPosition = -1;

    /**
     * Height of the edge band that triggers auto-scroll, converted to pixels with the display
     * density on each location event.
     */
    private static final float SCROLL_THRESHOLD_HEIGHT_DP = 40.0f; // dp
    private static final long SCROLL_INTERVAL_MILLIS = 500;

    /**
     * Guards mScrollDirection and the scroll timer; Java monitors are reentrant, so startScroll
     * can call scroll and setScrollTimer while already holding it.
     */
    private Object mScrollLock = new Object();
    /**
     * DIRECTION_INVALID means idle; startScroll ignores calls while a direction is set, so
     * repeated location events in the band do not stack timers.
     */
    private int mScrollDirection = DIRECTION_INVALID;

    /**
     * Row that last received ENTERED, so that a change of row can send it EXITED first; null when
     * the pointer is over no row or outside the list.
     */
    private SpeakerSelectListItemView mCurrentView;

    private static final int DIRECTION_INVALID = -1;
    private static final int DIRECTION_TOP = 0;
    private static final int DIRECTION_BOTTOM = 1;

    private static final int CODE_LIST_SCROLL = 1;

    public SpeakerSelectListView(Context context) {
        super(context);
        init();
    }

    public SpeakerSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeakerSelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this so the list is its own drag listener.
     */
    private void init() {
        setOnDragListener(this);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        MyLog.v(DEBUG_DRAG, TAG, "onDrag " + v.toString());
        MyLog.v(DEBUG_DRAG, TAG, "Action Code = " + event.getAction());

        Object localState = event.getLocalState();
        // Only drags whose local state is a DraggableLayout are handled; returning false from the
        // start event tells the platform this view does not want the rest of that drag.
        if (!(localState instanceof DraggableLayout)) {
            MyLog.v(DEBUG_DRAG, TAG, "Not DraggableLayout");
            return false;
        }

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_STARTED");
                int[] locations = new int[2];
                v.getLocationOnScreen(locations);
                // Above Android M the start row is found by walking up from the dragged layout to
                // its nearest ancestor row that is a direct child of this list; older versions
                // hit-test the event coordinates minus the list's on-screen origin.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    SpeakerSelectListItemView listItemView = null;
                    View object = (DraggableLayout) localState;
                    while (object != null) {
                        if (object instanceof SpeakerSelectListItemView
                                && object.getParent().equals(this)) {
                            // このリスト直下にある一番近い親のSpeakerSelectListItemView
                            listItemView = (SpeakerSelectListItemView) object;
                            break;
                        }
                        // The walk ends when a parent is not a View, as at the view root.
                        object = object.getParent() instanceof View ? (View) object.getParent() : null;
                    }
                    if (listItemView == null) return false;
                    mDragStartPosition = getPositionForView(listItemView);

                } else {
                    mDragStartPosition = pointToPosition((int) event.getX() - locations[0], (int) event.getY() - locations[1]);
                }
                // A drag that cannot be tied to a row is declined entirely.
                if (mDragStartPosition == INVALID_POSITION) return false;
                int start = getFirstVisiblePosition();
                // getChildAt indexes visible children only, so the adapter position is offset by
                // the first visible one; e.g. start row 12 with row 10 first visible is child 2.
                SpeakerSelectListItemView startView = (SpeakerSelectListItemView) getChildAt(mDragStartPosition
                        - start);

                DraggableLayout draggableLayout = (DraggableLayout) event
                        .getLocalState();
                DraggableLayout.Type draggableViewType = draggableLayout.getType();
                // itemPos is where the dragged layout sits inside its row, as the row itself
                // reports it.
                int itemPos = startView.getItemPos(draggableLayout);
                performOnStartDragging(mDragStartPosition, draggableViewType, itemPos);
                // Rebuilds and redraws the visible rows after the listener has been told the drag
                // started.
                invalidateViews();
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_ENTERED");
                mExited = false;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:

                MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_LOCATION");
                MyLog.v(DEBUG_DRAG, TAG, "x = " + event.getX() + " y = " + event.getY());

                // Location coordinates are already relative to this view; a point between rows or
                // past the last row ends handling of this event, including the edge-scroll check.
                int currentPosition = pointToPosition((int) event.getX(), (int) event.getY());
                if (currentPosition == INVALID_POSITION) return false;
                int first = getFirstVisiblePosition();
                View childAt = getChildAt(currentPosition - first);
                if (childAt instanceof SpeakerSelectListItemView) {
                    SpeakerSelectListItemView newCurrentView = (SpeakerSelectListItemView) childAt;
                    // A change of row sends EXITED to the old row before ENTERED to the new one;
                    // staying on the same row sends MOVE.
                    if (mCurrentView != newCurrentView) {
                        if (mCurrentView != null) {
                            /**
                             * 前回のSpeakerSelectListItemViewからEXITEDを発行し、今回のSpeakerSelectListItemViewに対しENTEREDを発行
                             */
                            mCurrentView.onCustomDragEvent(
                                    SpeakerSelectListItemView.CustomDragEventType.EXITED, event);
                        }
                        newCurrentView.onCustomDragEvent(
                                SpeakerSelectListItemView.CustomDragEventType.ENTERED, event);
                        mCurrentView = newCurrentView;
                    } else {
                        // 移動中
                        mCurrentView.onCustomDragEvent(
                                SpeakerSelectListItemView.CustomDragEventType.MOVE, event);
                    }
                }

                if (mDraggingViewType != DraggableLayout.Type.MCU_CONTENT && mDraggingViewType != DraggableLayout.Type.SPOTIFY) {
                    // MCU_CONTENT、SPOTIFY以外のDraggableLayout.Typeの場合に、スクロールを行う
                    int y = (int) event.getY();
                    int height = getHeight();
                    // dp to pixel (タッチ位置などはpixelで取得されるが、しきい値はdpで指定される)
                    float density = getResources().getDisplayMetrics().density;
                    float threshold = SCROLL_THRESHOLD_HEIGHT_DP * density;
                    // Example: at density 2.0, 40 dp is 80.0 px and stays 80; at density 1.33 it
                    // is 53.2 px, and 53.7 truncates to 53.
                    int heightLimit = (int)(threshold + 0.5f);  // 四捨五入
                                            // MEMO: 座標系はpixelで表されるため、pxに変換してから四捨五入する

                    if (currentPosition != INVALID_POSITION) {
                        // With a 600 px tall list and an 80 px band, y up to 80 scrolls up, y from
                        // 520 scrolls down, and anything between stops scrolling.
                        if (heightLimit >= y) {
                            // 最上部まで来た
                            startScroll(DIRECTION_TOP);
                        } else if (height - heightLimit <= y) {
                            // 最下部まで来た
                            startScroll(DIRECTION_BOTTOM);
                        } else {
                            stopScroll();
                        }
                    }
                }

                break;
            case DragEvent.ACTION_DRAG_EXITED:
                mExited = true;
                // Auto-scroll and row highlighting end as soon as the pointer leaves the list.
                stopScroll();

                MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_EXITED");
                if (mCurrentView != null) {
                    mCurrentView.onCustomDragEvent(
                            SpeakerSelectListItemView.CustomDragEventType.EXITED, event);
                    mCurrentView = null;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                MyLog.v(DEBUG_DRAG, TAG, "ACTION_DRAG_ENDED");
                // Every drag end stops scrolling and clears the hovered row, whether or not a drop
                // happened.
                stopScroll();
                if (mCurrentView != null) {
                    mCurrentView.onCustomDragEvent(
                            SpeakerSelectListItemView.CustomDragEventType.EXITED, event);
                    mCurrentView = null;
                }

                if (mExited) {
                    // このViewの外で離された場合は、ドロップ位置なしとして通知する
                    performOnDrop(-1, false, false);
                }
                // Cleared before performOnFinishDragging resets the dragged type, after which drop
                // and finish calls are ignored until the next start.
                mDragStartPosition = -1;
                performOnFinishDragging();
                invalidateViews();
                break;
            case DragEvent.ACTION_DROP:
                MyLog.v(DEBUG_DRAG, TAG, "ACTION_DROP");

                // A drop over no row is still passed on, with position INVALID_POSITION and both
                // flags false.
                int dropPosition = pointToPosition((int) event.getX(), (int) event.getY());
                boolean needCombineSpeaker = false;
                boolean needQueueMove = false;
                if (dropPosition != INVALID_POSITION) {
                    int firstVisiblePosition = getFirstVisiblePosition();

                    View dropChildAt = getChildAt(dropPosition - firstVisiblePosition);
                    if (dropChildAt instanceof SpeakerSelectListItemView) {
                        SpeakerSelectListItemView dropItemView = (SpeakerSelectListItemView) dropChildAt;
                        // The row under the drop decides from the event whether the drop combines
                        // speakers or moves within the queue.
                        needCombineSpeaker = dropItemView.needCombineSpeaker(event);
                        needQueueMove = dropItemView.needQueueMove(event);
                        if (dropPosition == mDragStartPosition) {
                            MyLog.v(DEBUG_DRAG, TAG, "drop same position");
                            if (needCombineSpeaker || needQueueMove) {
                                // 同じ位置でSpeakerをまとめる、またはQueue内を移動する場合は何も処理しない
                                return true;
                            }
                        }
                    }
                }
                performOnDrop(dropPosition, needCombineSpeaker, needQueueMove);
                invalidateViews();
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnDragOperationListener(OnDragOperationListener onDragOperationListener) {
        mOnDragOperationListener = onDragOperationListener;
    }

    /**
     * Records the dragged type, which arms performOnDrop and performOnFinishDragging, then
     * notifies the listener; returns whether a listener was set.
     */
    private boolean performOnStartDragging(int position, DraggableLayout.Type draggableViewType, int itemPos) {
        MyLog.v(DEBUG_CALLBACK, TAG, "performOnStartDragging");
        MyLog.v(DEBUG_CALLBACK, TAG, "position = " + position + " type = "
                + draggableViewType + " itemPos = " + itemPos);

        mDraggingSpeakerPosition = itemPos;
        mDraggingViewType = draggableViewType;
        if (mOnDragOperationListener != null) {
            mOnDragOperationListener.onStartDragging(position, draggableViewType, itemPos);
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless a drag was started, so an end without a matching start never reaches the
     * listener.
     */
    private boolean performOnFinishDragging() {
        MyLog.v(DEBUG_CALLBACK, TAG, "performOnFinishDragging");
        if (!isStartedDragOperation()) {
            MyLog.v(DEBUG_CALLBACK, TAG, "not started");
            return false;
        }
        mDraggingViewType = DraggableLayout.Type.NONE;
        mDraggingSpeakerPosition = -1;

        if (mOnDragOperationListener != null) {
            mOnDragOperationListener.onFinishDragging();
            return true;
        }
        return false;
    }

    /**
     * Forwards a drop only while a drag is started; position -1, the same value as
     * INVALID_POSITION, means no row was hit or the release was outside the list.
     */
    private boolean performOnDrop(int position, boolean needCombineSpeaker, boolean needQueueMove) {
        MyLog.v(DEBUG_CALLBACK, TAG, "performOnDrop");
        MyLog.v(DEBUG_CALLBACK, TAG, "position = " + position
                + " needCombineSpeaker = " + needCombineSpeaker
                + " needQueueMove = " + needQueueMove);
        if (!isStartedDragOperation()) {
            MyLog.v(DEBUG_CALLBACK, TAG, "not started");
            return false;
        }

        if (mOnDragOperationListener != null) {
            mOnDragOperationListener.onDrop(position, needCombineSpeaker, needQueueMove);
            return true;
        }
        return false;
    }

    private boolean isStartedDragOperation() {
        return mDraggingViewType != DraggableLayout.Type.NONE;
    }

    /**
     * Callbacks for one drag: onStartDragging when it begins, onDrop when it is released, then
     * onFinishDragging when it ends.
     */
    public interface OnDragOperationListener {
        void onStartDragging(int position, DraggableLayout.Type draggableViewType, int itemPos);

        void onDrop(int position, boolean needCombineSpeaker, boolean needQueueMove);

        void onFinishDragging();
    }

    /**
     * スクロール
     */
    private void scroll() {
        // Steps one row past the visible edge in the current direction and re-arms the timer, so
        // scrolling repeats every 500 ms until stopScroll clears the direction; with no direction
        // set, nothing is scheduled and the chain ends.
        synchronized (mScrollLock) {
            boolean needsAnotherScroll = false;
            int direction = mScrollDirection;

            int firstPosition = getFirstVisiblePosition();
            int visibleLastPosition = getLastVisiblePosition();

            switch (direction) {
                case DIRECTION_TOP:
                    needsAnotherScroll = true;
                    smoothScrollToPosition(firstPosition - 1);
                    break;
                case DIRECTION_BOTTOM:
                    needsAnotherScroll = true;
                    smoothScrollToPosition(visibleLastPosition + 1);
                    break;
            }

            if (needsAnotherScroll) {
                setScrollTimer();
            }
        }

    }

    /**
     * スクロールタイマーを設定する
     */
    private void setScrollTimer() {
        synchronized (mScrollLock) {
            // The list instance travels in the message so the static handler can call back into
            // it.
            Message message = sScrollHandler.obtainMessage(CODE_LIST_SCROLL,
                    new Object[]{this});
            sScrollHandler.sendMessageDelayed(message,
                    SCROLL_INTERVAL_MILLIS);
        }
    }

    /**
     * スクロールタイマーをクリアする
     */
    private void removeScrollTimer() {
        synchronized (mScrollLock) {
            // Removing the pending message breaks the repeat chain that scroll keeps re-arming.
            sScrollHandler.removeMessages(CODE_LIST_SCROLL);
        }
    }

    private void startScroll(int targetScrollDirection) {
        synchronized (mScrollLock) {
            // While already scrolling, the running chain is kept even if the new direction
            // differs; only stopScroll lets the direction change.
            if (mScrollDirection != DIRECTION_INVALID) {
                return;
            }
            mScrollDirection = targetScrollDirection;
            scroll();
        }
    }

    private void stopScroll() {
        synchronized (mScrollLock) {
            mScrollDirection = DIRECTION_INVALID;
            removeScrollTimer();
        }
    }

    /**
     * Static handler bound to the looper of the thread that initialises the class; each message
     * carries the list it should scroll.
     */
    private static Handler sScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SpeakerSelectListView listView = (SpeakerSelectListView) ((Object[]) msg.obj)[0];

            switch (msg.what) {
                case CODE_LIST_SCROLL:
                    listView.scroll();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

}
