/*
 * Stores each touch in mLastX/mLastY and notes a DOWN on a row's handle as a drag candidate. Once
 * the finger moves past the slop, onInterceptTouchEvent or onTouchEvent turns the candidate into a
 * drag through startDrag. While dragging, each MOVE scrolls near the edges and then recomputes the
 * float view's place and the target position. drawChild hides the source row and shifts the rows
 * between source and target by the float height, and dispatchDraw paints the float view on top.
 * finishDrag clears all drag state and destroys the float view before it calls any listener.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.R;

/**
 * ドラッグで並べ替えできるListView.
 *
 * A row is dragged by its R.id.drag_handle once the finger moves past the touch slop; a drag can
 * also be started from code with startDrag (SelectSongDragController feeds the list the events
 * of a drag that began in another list). While dragging, the row is drawn as the float view of
 * the FloatViewManager and the rows between its old and new place make room for it. Releasing
 * calls DropListener.drop(from, to) with positions of the input adapter; a row pulled sideways
 * past half the list width calls RemoveListener.remove(which) instead, when a remove listener
 * is set. An ACTION_CANCEL ends the drag without a drop and tells the CancelListener.
 */
public class DragSortListView extends ListView {

    /** ドラッグ方向フラグ */
    public static final int DRAG_POS_X = 0x1;
    /**
     * The flags combine with |. POS_Y lets the float move down past the source row, NEG_Y up,
     * POS_X right and NEG_X left; a cleared bit clamps that direction in updateFloatPosition.
     */
    public static final int DRAG_NEG_X = 0x2;
    public static final int DRAG_POS_Y = 0x4;
    public static final int DRAG_NEG_Y = 0x8;

    /**
     * from and to are input-adapter positions, with headers excluded. to is clamped to 0..count-1
     * and equals from when the row ends where it started.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * which is the source position. This is called instead of drop, never in addition to it.
     */
    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Called only for an ACTION_CANCEL during a drag, after the float view has been destroyed.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * If onCreateFloatView returns null, startDrag fails. onDragFloatView receives the float's
     * top-left and the raw touch point on each update, and onDestroyFloatView receives the same
     * view when the drag ends.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position, boolean isVisible);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private CancelListener mCancelListener;
    private FloatViewManager mFloatViewManager;
    /**
     * ListView reports flat positions that count headers; subtracting getHeaderViewsCount() turns
     * them into positions of this adapter.
     */
    private ListAdapter mInputAdapter;

    /**
     * Scaled touch slop in pixels; a handle drag starts only when the finger moves farther than
     * this on either axis.
     */
    private final int mTouchSlop;

    /** 最後のタッチ座標 */
    private int mLastX;
    private int mLastY;
    /** ハンドル上でのDOWN(ドラッグ候補の位置、なければINVALID_POSITION) */
    private int mCandidatePos = INVALID_POSITION;
    /**
     * The point where the candidate DOWN happened. The slop is measured from it, and the float's
     * offset from the row is taken from it.
     */
    private int mDownX;
    private int mDownY;

    private boolean mDragging = false;
    private View mFloatView;
    /**
     * The DRAG_* bits of the current drag; updateFloatPosition and finishDrag read them.
     */
    private int mDragFlags;
    /**
     * Input-adapter position of the dragged row. It is fixed for the whole drag.
     */
    private int mSrcPos;
    /**
     * Input-adapter position where a drop would land now. updateFloatPosition recomputes it and
     * drawChild reads it.
     */
    private int mTargetPos;
    /**
     * Offset from the touch point to the float's top-left. Subtracting it keeps the spot where the
     * row was grabbed under the finger.
     */
    private int mDeltaX;
    private int mDeltaY;
    /**
     * The float's top-left in list coordinates. dispatchDraw draws at this point, and finishDrag
     * uses mFloatLeft for the remove test.
     */
    private int mFloatLeft;
    private int mFloatTop;
    /**
     * Measured float height. Rows between source and target are shifted by exactly this much.
     */
    private int mFloatHeight;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A default manager lets handle drags work without a call to setFloatViewManager. Setting
        // null makes every later startDrag return false.
        mFloatViewManager = new SimpleFloatViewManager(this);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Keeps the adapter as given, before ListView may wrap it for headers or footers.
        mInputAdapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * setAdapterで渡されたアダプター(ヘッダー・フッターを含まない)
     */
    public ListAdapter getInputAdapter() {
        return mInputAdapter;
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * ドラッグを開始する. The touch point is the last event this list received.
     *
     * @param position  位置(入力アダプター上)
     * @param dragFlags DRAG_POS_X/NEG_X/POS_Y/NEG_Y
     * @param deltaX    タッチ点からフロートビュー左端まで
     * @param deltaY    タッチ点からフロートビュー上端まで
     * @param isVisible 行のスナップショットを表示するか
     * @return 開始できた場合true
     */
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY, boolean isVisible) {
        // Refuses a second drag and any position outside 0..count-1 of the input adapter.
        if (mDragging || mFloatViewManager == null || mInputAdapter == null
                || position < 0 || position >= mInputAdapter.getCount()) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position, isVisible);
        if (floatView == null) {
            return false;
        }
        ViewGroup.LayoutParams lp = floatView.getLayoutParams();
        // Width is the float's own positive layout width, otherwise exactly the list width. Height
        // is its own positive height, otherwise unspecified so it wraps its content. MATCH_PARENT
        // and WRAP_CONTENT are negative and fall to the second branch.
        int wSpec = (lp != null && lp.width > 0) ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int hSpec = (lp != null && lp.height > 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        floatView.measure(wSpec, hSpec);
        // Laid out at the origin; its place on screen comes only from the canvas translate in
        // dispatchDraw.
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());

        mFloatView = floatView;
        mFloatHeight = floatView.getMeasuredHeight();
        mDragFlags = dragFlags;
        mSrcPos = position;
        mTargetPos = position;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        // Clears any pending handle candidate so a code-started drag is not started a second time.
        mCandidatePos = INVALID_POSITION;
        mDragging = true;
        // Places the float at once for the last stored touch, so it shows before the next MOVE
        // arrives.
        updateFloatPosition();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stored before anything else so startDrag and startHandleDragIfMoved see this event's
        // point.
        saveTouch(ev);
        if (mDragging) {
            // Once dragging, the list takes every event from its children, so onTouchEvent sees
            // the rest of the gesture.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the handle under the finger, or INVALID_POSITION when the DOWN missed a
                // handle.
                mCandidatePos = findHandlePosition(mLastX, mLastY);
                mDownX = mLastX;
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting here takes the gesture from a child that had claimed the DOWN.
                if (startHandleDragIfMoved()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCandidatePos = INVALID_POSITION;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        saveTouch(ev);
        // A MOVE that was never intercepted, for example after a DOWN that no child took, can
        // still start the drag here.
        if (!mDragging && mCandidatePos != INVALID_POSITION
                && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startHandleDragIfMoved();
        }
        if (!mDragging) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCandidatePos = INVALID_POSITION;
            }
            // The list still scrolls and presses normally until a drag begins.
            boolean handled = super.onTouchEvent(ev);
            // A DOWN on a handle is kept even when the list would not take it, so the move that
            // starts the drag arrives here.
            return handled || mCandidatePos != INVALID_POSITION;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Scrolling first lets the target be computed against the rows' new positions.
                autoScroll();
                updateFloatPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Applies the UP point first so the drop target matches where the finger lifted.
                updateFloatPosition();
                finishDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // With false, the float view is destroyed and neither drop nor remove is called.
                finishDrag(false);
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void saveTouch(MotionEvent ev) {
        mLastX = (int) ev.getX();
        mLastY = (int) ev.getY();
    }

    /**
     * Starts a handle drag once the finger has moved past the touch slop from the DOWN.
     */
    private boolean startHandleDragIfMoved() {
        // Example with a slop of 16: a DOWN at (100,200) followed by a move to (110,214) stays a
        // candidate, while a move to (100,217) starts the drag.
        if (mCandidatePos == INVALID_POSITION
                || (Math.abs(mLastX - mDownX) <= mTouchSlop && Math.abs(mLastY - mDownY) <= mTouchSlop)) {
            return false;
        }
        int flatPos = mCandidatePos;
        // The candidate is cleared before the attempt. A row that is not laid out, or a refused
        // startDrag, therefore does not retry on later moves.
        mCandidatePos = INVALID_POSITION;
        // Converts the flat position to a child index by subtracting the first visible position.
        View row = getChildAt(flatPos - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        // Vertical movement is always allowed; sideways movement is added only when a remove
        // listener exists, because only then can it remove a row.
        int flags = DRAG_POS_Y | DRAG_NEG_Y;
        if (mRemoveListener != null) {
            flags |= DRAG_POS_X | DRAG_NEG_X;
        }
        // The offset comes from the DOWN point, not the current one. The grabbed spot stays under
        // the finger, and the float jumps by the distance already moved.
        if (!startDrag(flatPos - getHeaderViewsCount(), flags,
                mDownX - row.getLeft(), mDownY - row.getTop(), true)) {
            return false;
        }
        // The list's own press and scroll tracking of this gesture ends here.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
        // The cancel event is built with zero times and is recycled right after use.
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * 指定座標にある行のドラッグハンドルの位置(リスト上)を返す
     */
    private int findHandlePosition(int x, int y) {
        // Without a drop listener no handle drag starts, even if a remove listener is set.
        if (mDropListener == null || mInputAdapter == null) {
            return INVALID_POSITION;
        }
        int flatPos = pointToPosition(x, y);
        int pos = flatPos - getHeaderViewsCount();
        // Rejects touches outside any row, on header or footer rows, or beyond the input adapter's
        // count.
        if (flatPos == INVALID_POSITION || pos < 0 || pos >= mInputAdapter.getCount()) {
            return INVALID_POSITION;
        }
        View row = getChildAt(flatPos - getFirstVisiblePosition());
        // The row must contain a visible R.id.drag_handle; rows without one cannot be dragged by
        // touch.
        View handle = row == null ? null : row.findViewById(R.id.drag_handle);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return INVALID_POSITION;
        }
        Rect rect = new Rect();
        // getDrawingRect is in the handle's own coordinates; offsetDescendantRectToMyCoords maps
        // it into the list's coordinates, the same space as x and y.
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        // A touch on the row but outside the handle does not count as a candidate.
        return rect.contains(x, y) ? flatPos : INVALID_POSITION;
    }

    /**
     * Moves the float view to the last touch and works out where it would drop.
     */
    private void updateFloatPosition() {
        // The float's top follows the finger, less the grab offset.
        int top = mLastY - mDeltaY;
        View srcRow = getChildAt(mSrcPos + getHeaderViewsCount() - getFirstVisiblePosition());
        if (srcRow != null) {
            // Only the allowed directions are followed.
            if ((mDragFlags & DRAG_POS_Y) == 0) {
                // These clamps apply only while the source row is on screen; if it has scrolled
                // away, top is not clamped.
                top = Math.min(top, srcRow.getTop());
            }
            if ((mDragFlags & DRAG_NEG_Y) == 0) {
                top = Math.max(top, srcRow.getTop());
            }
        }
        // Without either X flag the float stays at left 0, so sideways motion is ignored and
        // removal cannot happen.
        int left = 0;
        if ((mDragFlags & (DRAG_POS_X | DRAG_NEG_X)) != 0) {
            left = mLastX - mDeltaX;
            if ((mDragFlags & DRAG_POS_X) == 0) {
                left = Math.min(left, 0);
            }
            if ((mDragFlags & DRAG_NEG_X) == 0) {
                left = Math.max(left, 0);
            }
        }
        mFloatLeft = left;
        mFloatTop = top;

        // The float's vertical centre decides the target row.
        int centerY = top + mFloatHeight / 2;
        int count = mInputAdapter.getCount();
        int target = INVALID_POSITION;
        int lastPos = INVALID_POSITION;
        // Example with no headers, first visible 0, rows of 100 px at tops 0, 100 and 200, and a
        // float 100 px high: top 100 gives centreY 150. That is below row 0's bottom of 100 but
        // above row 1's bottom of 200, so the target is 1. A centre above the first row picks that
        // first row.
        for (int i = 0; i < getChildCount(); i++) {
            int pos = getFirstVisiblePosition() + i - getHeaderViewsCount();
            // Header and footer children are skipped, so the target is always an adapter row.
            if (pos < 0 || pos >= count) {
                continue;
            }
            View child = getChildAt(i);
            if (lastPos == INVALID_POSITION && centerY < child.getTop()) {
                target = pos;
                break;
            }
            lastPos = pos;
            if (centerY < child.getBottom()) {
                target = pos;
                break;
            }
        }
        if (target == INVALID_POSITION) {
            // A centre below every visible row picks the last visible row. With no adapter rows
            // visible, the target stays at the source.
            target = lastPos != INVALID_POSITION ? lastPos : mSrcPos;
        }
        // Keeps the target on the allowed side of the source, matching the clamps on the float's
        // top.
        if ((mDragFlags & DRAG_POS_Y) == 0) {
            target = Math.min(target, mSrcPos);
        }
        if ((mDragFlags & DRAG_NEG_Y) == 0) {
            target = Math.max(target, mSrcPos);
        }
        // For an empty adapter count-1 is -1, and the result is 0.
        mTargetPos = Math.max(0, Math.min(target, count - 1));

        if (mFloatViewManager != null) {
            // New Point objects are passed on each update, so the manager may keep them.
            mFloatViewManager.onDragFloatView(mFloatView, new Point(mFloatLeft, mFloatTop), new Point(mLastX, mLastY));
        }
        invalidate();
    }

    /**
     * Scrolls while the finger is near the top or bottom edge.
     */
    private void autoScroll() {
        // Example: a list 800 px high gives a 100 px band at the top and bottom, and a float 120
        // px high scrolls 30 px per MOVE. Scrolling happens only when events arrive, not on a
        // timer.
        int edge = getHeight() / 8;
        int step = Math.max(1, mFloatHeight / 4);
        if (mLastY < edge && canScrollList(-1)) {
            scrollListBy(-step);
        } else if (mLastY > getHeight() - edge && canScrollList(1)) {
            scrollListBy(step);
        }
    }

    /**
     * ドラッグ終了
     * @param isDrop true:ドロップ(または削除)する、false:キャンセル
     */
    private void finishDrag(boolean isDrop) {
        int from = mSrcPos;
        int to = mTargetPos;
        // Computed before the state is reset. Example: in a list 1080 px wide, the float must have
        // moved more than 540 px left or right.
        boolean isRemove = mRemoveListener != null
                && (mDragFlags & (DRAG_POS_X | DRAG_NEG_X)) != 0
                && Math.abs(mFloatLeft) > getWidth() / 2;
        View floatView = mFloatView;
        // The drag state is cleared before the listeners run, so a listener can call startDrag
        // again.
        mDragging = false;
        mFloatView = null;
        if (mFloatViewManager != null) {
            mFloatViewManager.onDestroyFloatView(floatView);
        }
        invalidate();
        if (!isDrop) {
            return;
        }
        if (isRemove) {
            // Removal takes precedence: the row is reported as removed, not dropped.
            mRemoveListener.remove(from);
        } else if (mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!mDragging) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // The child index plus the first visible position gives the flat position, and subtracting
        // headers gives the adapter position. Headers get negative values and footers values of at
        // least count, so neither is ever shifted.
        int pos = getFirstVisiblePosition() + indexOfChild(child) - getHeaderViewsCount();
        if (pos == mSrcPos) {
            // The dragged row is shown only as the float view.
            return false;
        }
        int shift = 0;
        // Example: with source 2 and target 5, rows 3 to 5 move up by the float height. With
        // source 5 and target 2, rows 2 to 4 move down, leaving a gap where the float will land.
        if (mSrcPos < pos && pos <= mTargetPos) {
            shift = -mFloatHeight;
        } else if (mTargetPos <= pos && pos < mSrcPos) {
            shift = mFloatHeight;
        }
        if (shift == 0) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // The translate affects only this child's drawing; touch areas and layout stay where they
        // were.
        canvas.save();
        canvas.translate(0, shift);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the float view stays on top of every row.
        super.dispatchDraw(canvas);
        if (mDragging && mFloatView != null) {
            canvas.save();
            canvas.translate(mFloatLeft, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
