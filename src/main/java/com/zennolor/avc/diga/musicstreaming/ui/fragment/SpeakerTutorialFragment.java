/*
 * Runs a speaker-grouping tutorial over a list of dummy speakers, driven by drag gestures instead
 * of real devices. On a fresh start, a message panel and the exit button slide in while a touch
 * guard blocks input. When the panel's animation ends, a blinking arrow icon points at what to
 * drag. Drag callbacks from the speaker list hide the current message, show a moving arrow and a
 * "grouping" or "ungrouping" message, and on drop ask the dummy data manager to group or ungroup.
 * The manager's update callback lifts the guard and reloads the list, and the finish callback
 * shows the result message. Which message layout is visible, together with mGrouped, is the state
 * that picks each next step.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.TutorialDummySpeakerListAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.data.TutorialDummyDataManager;
import com.zennolor.avc.diga.musicstreaming.ui.data.TutorialDummySpeakerData;
import com.zennolor.avc.diga.musicstreaming.ui.widget.DraggableLayout;
import com.zennolor.avc.diga.musicstreaming.ui.widget.SpeakerSelectListView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for clicks on the exit and "again" buttons, dispatched in onClick.
 */
public class SpeakerTutorialFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SpeakerTutorialFragment";
    private static final boolean DEBUG = false;

    /**
     * No arguments are put in a Bundle, so the fragment always starts from the same tutorial
     * state.
     */
    public static SpeakerTutorialFragment newInstance() {
        SpeakerTutorialFragment fragment = new SpeakerTutorialFragment();
        return fragment;
    }

    /* UI */
    private LinearLayout mSpeakerTutorialLayout;
    /**
     * The visible one of these message layouts marks the current tutorial step;
     * selectIconAnimation, ungroupedAnimation and groupedAnimation read their visibility to decide
     * what comes next.
     */
    private LinearLayout mCreateGroupLayout;
    private LinearLayout mGroupingLayout;
    private LinearLayout mGroupedLayout;
    private LinearLayout mUnGroupingLayout;
    private LinearLayout mUnGroupedLayout;
    private Button mExitTutorialBtn;
    private Button mAgainTutorialBtn;
    /**
     * Made visible only once the top panel's slide-in animation has ended.
     */
    private View mShowTextImage;
    // arrow 移動用
    private FrameLayout mRootLayout;
    private ImageView mImageViewArrow;
    private View mArrowAnimationLayer;
    // icon 点滅用
    private View mIconAnimationLayer;
    private ImageView mArrowIcon;

    private SpeakerSelectListView mListSpeaker;

    /* 選択リスト用 */
    private TutorialDummySpeakerListAdapter mAdapter;
    /**
     * Shared as the adapter's backing list, so every clear, refill and index lookup is done while
     * holding its lock.
     */
    final private ArrayList<TutorialDummySpeakerData> mSpeakerList = new ArrayList<TutorialDummySpeakerData>();
    private View mView;

    /* チュートリアル用データ */
    private final TutorialDummyDataManager mTutorialDummyDataManager = new TutorialDummyDataManager();

    /**
     * Set in onStartDragging, read by onDrop and cleared in onFinishDragging, so the list view
     * must call them in that order within one drag.
     */
    private TutorialDummySpeakerData mDragOperatingData;
    /**
     * Whether the dummy speakers are currently treated as grouped; it picks the arrow direction
     * and the message shown after each drag.
     */
    private boolean mGrouped = false;
    /**
     * Shown during the opening animation and while the dummy manager handles a group or ungroup
     * request, so the user can't start another drag mid-step.
     */
    private FrameLayout mTouchGuardLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When re-created from saved state no view is built, and onViewCreated returns early too,
        // so the tutorial only runs from a fresh start.
        if (savedInstanceState != null) {
            return null;
        }
        // Defines the XML layout for the fragment
        mView = inflater.inflate(R.layout.fragment_speaker_tutorial, container, false);
        mSpeakerTutorialLayout = (LinearLayout) mView.findViewById(R.id.totorial_message);
        mCreateGroupLayout = (LinearLayout) mView.findViewById(R.id.create_group);
        mGroupingLayout = (LinearLayout) mView.findViewById(R.id.grouping);
        mGroupedLayout = (LinearLayout) mView.findViewById(R.id.grouped);
        mUnGroupingLayout = (LinearLayout) mView.findViewById(R.id.un_grouping);
        mUnGroupedLayout = (LinearLayout) mView.findViewById(R.id.un_grouped);
        mAgainTutorialBtn = (Button) mView.findViewById(R.id.again_tutorial);
        mAgainTutorialBtn.setOnClickListener(this);
        mExitTutorialBtn = (Button) mView.findViewById(R.id.exit_tutorial);
        mExitTutorialBtn.setOnClickListener(this);
        mShowTextImage = mView.findViewById(R.id.totorial_message_tab);

        // The cast requires fragment_speaker_tutorial to have a FrameLayout root, since overlays
        // are stacked on it with addView.
        mRootLayout = (FrameLayout)mView;
        return mView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }
        // Both animations are only attached here; init runs right after and shows the touch guard,
        // which the top animation's end callback later hides.
        startAnimationTop();
        startAnimationBottom();
        init(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause; the reload picks up any dummy
        // data changes made while paused.
        mTutorialDummyDataManager.registerDataUpdateListener(mDataUpdateListener);
        updateSpeakerList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTutorialDummyDataManager.unregisterDataUpdateListener(mDataUpdateListener);
        // Removing the overlays stops their endlessly repeating animations and recycles their
        // bitmaps.
        removeArrowAnimation();
        removeIconAnimation();

    }

    private void init(View parentView) {
        // The settings, playback and pause buttons are disabled so that dragging in the list is
        // the only thing the tutorial lets the user do.
        mListSpeaker = (SpeakerSelectListView) parentView.findViewById(R.id.speaker_list);
        mAdapter = createSpeakerAdapter();
        mListSpeaker.setAdapter(mAdapter);
        ImageButton btnSetting = (ImageButton) parentView.findViewById(R.id.btnSetting);
        btnSetting.setEnabled(false);
        mListSpeaker.setOnDragOperationListener(mOnDragOperationListener);
        parentView.findViewById(R.id.tutorial_space).setVisibility(View.VISIBLE);
        ImageButton btnPlayback = (ImageButton) parentView.findViewById(R.id.imageBtnPlayback);
        btnPlayback.setEnabled(false);
        ImageButton btnPause = (ImageButton) parentView.findViewById(R.id.imageBtnPause);
        btnPause.setEnabled(false);
        mTouchGuardLayout = (FrameLayout)parentView.findViewById(R.id.touchGuardLayout);
        mTouchGuardLayout.setVisibility(View.VISIBLE);
    }


    private TutorialDummySpeakerListAdapter createSpeakerAdapter() {
        // The adapter is given mSpeakerList itself, which is why updateSpeakerList can refresh it
        // just by refilling that list and notifying.
        return new TutorialDummySpeakerListAdapter(getActivity(), mSpeakerList);
    }

    /**
     * setAnimation only attaches the animation, so it starts when the panel is next drawn, which
     * is why the panel is made visible right before.
     */
    private void startAnimationTop() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.speaker_tutorial_top_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the slide-in is the point where the tutorial becomes interactive: the
                // tab appears, the icon starts blinking and the guard is lifted.
                mShowTextImage.setVisibility(View.VISIBLE);
                selectIconAnimation();
                mTouchGuardLayout.setVisibility(View.GONE);
            }

        });
        mSpeakerTutorialLayout.setVisibility(View.VISIBLE);
        mSpeakerTutorialLayout.setAnimation(animation);

    }

    /**
     * Slides the exit button in from the bottom; its listener does nothing, so nothing waits for
     * it to finish.
     */
    private void startAnimationBottom() {
        Animation aniamtion = AnimationUtils.loadAnimation(getActivity(),
                R.anim.speaker_tutorial_bottom_in);
        aniamtion.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Empty
            }

        });
        mExitTutorialBtn.setVisibility(View.VISIBLE);
        mExitTutorialBtn.setAnimation(aniamtion);
    }

    /**
     * Adds a fresh icon overlay on each call; its vertical position depends on which step message
     * is visible, the create-group one or the grouped one. If neither is visible, icon_y stays 0.
     */
    private void selectIconAnimation() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        mIconAnimationLayer = inflater.inflate(R.layout.set_queue_overlay, mRootLayout, false);
        mRootLayout.addView(mIconAnimationLayer);
        mArrowIcon = (ImageView) mIconAnimationLayer.findViewById(R.id.source);
        Resources res = getResources();
        Bitmap bitmapOrg = BitmapFactory.decodeResource(res,
                R.drawable.pms_m017_08_005_harrow_h);
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        int icon_x = res.getDimensionPixelSize(R.dimen.speaker_tutorial_arrow_x);
        int icon_y = 0;

        //回転させるためのMatrixオブジェクトを用意する
        Matrix mtx = new Matrix();
        //矢印を下に向ける
        mtx.preRotate(135);
        mtx.postScale(0.6f, 0.6f);

        //元画像（bitmapOrg）から画像を生成する
        Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, mtx, true);

        //ImageViewへ生成したbitmapを適用する
        mArrowIcon.setImageBitmap(bitmap);

        // The cast needs the icon's parent in set_queue_overlay to give MarginLayoutParams,
        // because the position is set through left and top margins.
        ViewGroup.MarginLayoutParams lpIcon = (ViewGroup.MarginLayoutParams) mArrowIcon.getLayoutParams();
        if (mCreateGroupLayout.getVisibility() == View.VISIBLE) {
            icon_y = res.getDimensionPixelSize(R.dimen.speaker_tutorial_create_arrow_y);
        } else if (mGroupedLayout.getVisibility() == View.VISIBLE) {
            icon_y = res.getDimensionPixelSize(R.dimen.speaker_tutorial_created_arrow_y);
        }
        lpIcon.leftMargin = icon_x;
        lpIcon.topMargin = icon_y;
        mArrowIcon.setLayoutParams(lpIcon);
        // Fading 0 to 1 over 500 ms and reversing forever gives a full blink cycle of 1000 ms
        // until removeIconAnimation clears it.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mArrowIcon.startAnimation(animation);

    }

    @Override
    public void onClick(View v) {
        // Exit hands off to MainActivity; "again" replays only the create-group step, without
        // resetting the dummy data.
        switch (v.getId()) {
            case R.id.exit_tutorial:
                exitSpeakerTutorial();
                break;
            case R.id.again_tutorial:
                createGroupAnimation();
                break;

            default:
                // Empty
                break;
        }

    }

    /**
     * Clearing before addAll keeps the list an exact copy of the manager's data, with no entries
     * doubled up across reloads.
     */
    private void updateSpeakerList() {
        synchronized (mSpeakerList) {
            mSpeakerList.clear();
            final List<TutorialDummySpeakerData> list = mTutorialDummyDataManager.getDummyDataList();
            mSpeakerList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    private SpeakerSelectListView.OnDragOperationListener mOnDragOperationListener = new SpeakerSelectListView.OnDragOperationListener() {

        @Override
        public void onStartDragging(final int position, DraggableLayout.Type type, int topOfView) {
            synchronized (mSpeakerList) {
                // position comes from the list view and indexes mSpeakerList directly, so it must
                // be within the current list size.
                TutorialDummySpeakerData target = mSpeakerList.get(position);
                target.setStartDragging(topOfView);
                mDragOperatingData = target;
                // The blinking icon is removed before dragAnimation adds the moving arrow, so only
                // one hint shows at a time.
                removeIconAnimation();
                dragAnimation();
            }
        }

        @Override
        public void onFinishDragging() {
            synchronized (mSpeakerList) {
                // mGrouped holds whatever onDropSpeaker set during this drag; without a drop it
                // keeps its value from before the drag.
                removeIconAnimation();
                mDragOperatingData.setStopDragging();
                mDragOperatingData = null;
                if (mGrouped) {
                    groupedAnimation();
                } else {
                    ungroupedAnimation();
                }
                // The arrow is removed after the result message is scheduled, ending the hint
                // begun in onStartDragging.
                removeArrowAnimation();
            }
        }


        @Override
        public void onDrop(int toPerform, boolean ungrouping, boolean removed) {
            synchronized (mSpeakerList) {
                // Relies on onStartDragging having set mDragOperatingData; it is still non-null
                // here because onFinishDragging clears it afterwards.
                TutorialDummySpeakerData to = mDragOperatingData;
                onDropSpeaker(toPerform, ungrouping, to);
            }
        }
    };

    /**
     * A true ungrouping flag leads to groupSpeaker and sets mGrouped; false leads to
     * ungroupSpeaker and clears it. In both cases the touch guard is shown first, and the data
     * update callback dismisses it later.
     */
    private void onDropSpeaker(final int toPerform, boolean ungrouping, TutorialDummySpeakerData to) {

        synchronized (mSpeakerList) {
            if (ungrouping) {
                showTouchGuard();
                // The progress indicator goes on the row at the drop position, not on the dragged
                // speaker.
                mSpeakerList.get(toPerform).setIsShownProgress(true);
                mTutorialDummyDataManager.groupSpeaker();
                mGrouped = true;
            } else {
                mGrouped = false;
                // A dragged leader that has no slave players has nothing to split off, so the
                // method returns with no guard shown and no manager call made; mGrouped has
                // already been set to false.
                if (to.isDraggingLeader() && !to.hasSlavePlayers()) {
                    return;
                }
                showTouchGuard();
                to.setIsShownProgress(true);
                mTutorialDummyDataManager.ungroupSpeaker();
            }
        }
    }

    /**
     * リスト移動時のアニメーション
     */
    private void dragAnimation() {
        // The "ungrouped" message from the previous round is hidden first, so starting a new drag
        // clears it whichever branch follows.
        if (mUnGroupedLayout.getVisibility() == View.VISIBLE) {
            mUnGroupedLayout.setVisibility(View.GONE);
        }
        // 前の状態によって、アニメーションを合わせる
        if (mGrouped) {
            mGroupedLayout.setVisibility(View.GONE);
            arrowRightAnimation();
        } else {
            mCreateGroupLayout.setVisibility(View.GONE);
            arrowUpAnimation();
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.speaker_tutorial_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });
        if (mGrouped) {
            mUnGroupingLayout.setVisibility(View.VISIBLE);
            mUnGroupingLayout.setAnimation(animation);
        } else {
            mGroupingLayout.setVisibility(View.VISIBLE);
            mGroupingLayout.setAnimation(animation);
        }
    }

    /**
     * Moves the horizontal arrow left to right along a fixed row.
     */
    private void arrowRightAnimation() {
        Resources res = getResources();
        int startX = res.getDimensionPixelSize(R.dimen.speaker_tutorial_ungrouping_width_start);
        int endX = res.getDimensionPixelSize(R.dimen.speaker_tutorial_ungrouping_width_end);
        int startY = res.getDimensionPixelSize(R.dimen.speaker_tutorial_ungrouping_heigh);
        int endY = startY;
        startArrowAnimation(R.drawable.pms_m017_08_005_harrow_h, startX, endX, startY, endY);
    }

    /**
     * Moves the vertical arrow between two heights in a fixed column, using the same X for start
     * and end.
     */
    private void arrowUpAnimation() {
        Resources res = getResources();
        int posX = res.getDimensionPixelSize(R.dimen.speaker_tutorial_grouping_width);
        int startY = res.getDimensionPixelSize(R.dimen.speaker_tutorial_grouping_heigh_start);
        int endY = res.getDimensionPixelSize(R.dimen.speaker_tutorial_grouping_heigh_end);
        startArrowAnimation(R.drawable.pms_m017_06_005_varrow_h, posX, posX, startY, endY);
    }

    /**
     * Each call decodes its own bitmap and adds a new overlay; removeArrowAnimation recycles that
     * bitmap and removes the overlay again.
     */
    private void startArrowAnimation(int drawable, final int startX, final int endX, final int startY, final int endY) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        mArrowAnimationLayer = inflater.inflate(R.layout.set_queue_overlay, mRootLayout, false);
        mRootLayout.addView(mArrowAnimationLayer);
        mImageViewArrow  = (ImageView) mArrowAnimationLayer.findViewById(R.id.source);
        Bitmap arrow = BitmapFactory.decodeResource(getResources(), drawable);
        mImageViewArrow.setImageBitmap(arrow);

        // TranslateAnimation offsets are relative to the view's position. With startX 10 and endX
        // 110, the arrow sweeps 100 pixels right in each 1000 ms pass.
        TranslateAnimation animator = new TranslateAnimation(startX, endX, startY, endY);

        animator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Empty
            }

        });

        animator.setDuration(1000);
        // With INFINITE repeats and the default restart mode, the arrow jumps back to its start
        // after each pass instead of moving back and forth.
        animator.setRepeatCount(Animation.INFINITE);

        int left = startX;
        int top = startY;
        int right = startX + mImageViewArrow.getWidth();
        int bottom = startY + mImageViewArrow.getHeight();
        mImageViewArrow.layout(left, top, right, bottom);

        mImageViewArrow.startAnimation(animator);
    }

    /**
     * Called by the dummy manager after groupSpeaker or ungroupSpeaker; it lifts the guard and
     * reloads the list so the new grouping is shown.
     */
    private TutorialDummyDataManager.DataUpdateListener mDataUpdateListener = new TutorialDummyDataManager.DataUpdateListener() {

        @Override
        public boolean onDataDummyUpdated() {
            dismissTouchGuard();
            updateSpeakerList();
            return false;
        }

    };

    /**
     * The null checks let it run when no arrow is shown, as in onPause. It is synchronized on the
     * fragment, which is a different lock from mSpeakerList.
     */
    private synchronized void removeArrowAnimation() {
        if (mArrowAnimationLayer != null) {
            mRootLayout.removeView(mArrowAnimationLayer);
            mArrowAnimationLayer = null;
        }
        if (mImageViewArrow != null) {
            mImageViewArrow.clearAnimation();
            Drawable d=mImageViewArrow.getDrawable();
            // The bitmap is recycled only after the animation is cleared and the overlay removed,
            // and then the image references are dropped so the view never draws it again.
            if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable) d).getBitmap().recycle();
            }
            mImageViewArrow.setAnimation(null);
            mImageViewArrow.setImageBitmap(null);
            mImageViewArrow.setImageDrawable(null);
            mImageViewArrow = null;
        }
    }

    /**
     * Mirrors removeArrowAnimation for the blinking icon; it is called on pause, at drag start and
     * at drag finish.
     */
    private synchronized void removeIconAnimation() {
        if (mIconAnimationLayer != null) {
            mRootLayout.removeView(mIconAnimationLayer);
            mIconAnimationLayer = null;
        }
        if (mArrowIcon != null) {
            mArrowIcon.clearAnimation();
            Drawable d=mArrowIcon.getDrawable();
            if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable) d).getBitmap().recycle();
            }
            mArrowIcon.setAnimation(null);
            mArrowIcon.setImageBitmap(null);
            mArrowIcon.setImageDrawable(null);
            mArrowIcon = null;
        }
    }

    /**
     * Hides whichever in-progress message is showing and slides in the grouped message. When it
     * ends, the icon blinks at the grouped position, because mGroupedLayout is then visible.
     */
    private void groupedAnimation() {
        mGrouped = true;
        if (mUnGroupingLayout.getVisibility() == View.VISIBLE) {
            mUnGroupingLayout.setVisibility(View.GONE);
        } else if (mGroupingLayout.getVisibility() == View.VISIBLE) {
            mGroupingLayout.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.speaker_tutorial_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectIconAnimation();
            }

        });
        mGroupedLayout.setVisibility(View.VISIBLE);
        mGroupedLayout.setAnimation(animation);

    }

    /**
     * Example: from grouped, a drag shows "ungrouping" and the drop clears mGrouped. Here the
     * ungrouping check sets mGrouped true only to choose the un-grouped message, and it is cleared
     * again below. In the other branch, create-group shows again and the icon blinks when it ends.
     */
    private void ungroupedAnimation() {
        if (mUnGroupingLayout.getVisibility() == View.VISIBLE) {
            mUnGroupingLayout.setVisibility(View.GONE);
            mGrouped = true;
        } else if (mGroupingLayout.getVisibility() == View.VISIBLE) {
            mGroupingLayout.setVisibility(View.GONE);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
            R.anim.speaker_tutorial_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the un-grouped message the icon is skipped; the next round is started from
                // the "again" button.
                if (mCreateGroupLayout.getVisibility() == View.VISIBLE) {
                    selectIconAnimation();
                }
            }

        });
        if (mGrouped) {
            mUnGroupedLayout.setVisibility(View.VISIBLE);
            mUnGroupedLayout.setAnimation(animation);
            mGrouped = false;
        } else {
            mCreateGroupLayout.setVisibility(View.VISIBLE);
            mCreateGroupLayout.setAnimation(animation);
        }
    }

    // 繰り返し使う用
    private void createGroupAnimation() {
        mUnGroupedLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
            R.anim.speaker_tutorial_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectIconAnimation();
            }

        });
        mCreateGroupLayout.setVisibility(View.VISIBLE);
        mCreateGroupLayout.setAnimation(animation);
    }

    /**
     * post queues the change on the view's UI thread queue, so callers on any thread can use it;
     * it takes effect after the current work.
     */
    private void showTouchGuard() {
        mTouchGuardLayout.post(new Runnable() {
            @Override
            public void run() {
                MyLog.v(DEBUG, TAG, "showTouchGuard");
                mTouchGuardLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Also posted, so the guard disappears after the current UI message, even when called from the
     * data update callback.
     */
    private void dismissTouchGuard() {
        mTouchGuardLayout.post(new Runnable() {
            @Override
            public void run() {
                MyLog.v(DEBUG, TAG, "dismissTouchGuard");
                mTouchGuardLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * getActivity() is null once the fragment is detached, and instanceof fails for null, so this
     * returns quietly then or for any other host activity.
     */
    private void exitSpeakerTutorial() {
        if (! (getActivity() instanceof MainActivity)) {
            // guard
            return;
        }
        ((MainActivity)getActivity()).removeSpeakerTutorial();
    }

}
