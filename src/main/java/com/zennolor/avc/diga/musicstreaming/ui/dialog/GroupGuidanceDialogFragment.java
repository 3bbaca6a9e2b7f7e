/*
 * Shows a guide dialog that repeats an animation until the user closes it. In the animation, a
 * finger drags the slave speaker row up onto a highlighted speaker, shows a progress view, and
 * then drags the row sideways. onCreateDialog builds the view and posts the first step on
 * mHandler. Each startGuideAnimation step starts its animators and posts the next step, and step
 * 09 posts startGuideAnimation again, so the loop never stops on its own. mAnimationRunnable holds
 * the runnable that continues the loop, and onDismiss removes it. The fragment dismisses itself on
 * pause and then tells its target fragment, if that fragment is a dismiss listener.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SimpleDialogInterface;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupGuidanceDialogFragment extends DialogFragment {

    private static final String TAG = "GroupGuidanceDialogFragment";

    /**
     * Created in onCreateDialog on the calling thread's looper. The first delay and every guide
     * step are posted here, so the steps run one after another on that thread.
     */
    private Handler mHandler;
    /**
     * Each step assigns this field last, after any side posts, so it always ends up holding the
     * runnable that runs the next step. That lets onDismiss stop the loop with one
     * removeCallbacks.
     */
    private Runnable mAnimationRunnable;

    private ImageView mFingerImageView;
    private LinearLayout mSlaveSpeakerLinearLayout;

    /**
     * ダイアログ初回生成大時のウェイト時間(msec)
     */
    public static final int INITIAL_WAIT_DELAY_MILLIS = 3000;
    /**
     * ゲストスピーカアニメーション移動時間(msec)
     */
    public static final int ANIMATION_MOVE_TIME_MILLIS = 1000;
    /**
     * リーダースピーカ選択ハイライト表示時間(msec)
     */
    public static final int ANIMATION_WAITING_TIME_MILLIS = 1500;
    /**
     * 指がスレーブスピーカから離れるアニメーション時間(msec)
     */
    public static final int ANIMATION_FINGER_RELEASE_TIME_MILLIS = 300;
    /**
     * アニメーション移動開始までのウェイト時間(msec)
     */
    public static final int ANIMATION_BEFORE_MOVE_START_TIME_MILLIS = 500;
    /**
     * リーダースピーカをタップするアニメーション時間(msec)
     */
    public static final int ANIMATION_FINGER_TAP_TIME_MILLIS = 300;
    /**
     * 次のガイドアニメーションへ進むまで経過時間(msec)
     */
    public static final int WAIT_TIME_NEXT_GUIDE_MILLIS = 3000;
    /**
     * アニメーション中のウェイト時間(msec)
     */
    public static final int ANIMATION_BEFORE_WAITING_TIME_MILLIS = 500;
    /**
     * スレーブスピーカ選択解除のウェイト時間(msec)
     */
    public static final int ANIMATION_BEFORE_RELEASE_TIME_MILLIS = 500;

    /**
     * The target fragment gets onDismiss(TAG) when the dialog closes. Because the dialog is
     * cancelable, the back key also closes it and runs the same cleanup.
     */
    public static GroupGuidanceDialogFragment newInstance(Fragment fragment) {

        final GroupGuidanceDialogFragment f = new GroupGuidanceDialogFragment();
        f.setTargetFragment(fragment, 0);
        f.setCancelable(true);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_grouping_guidance, null);
        // If inflation yields null, the fragment returns null and no dialog or animation is set
        // up.
        if (view == null) {
            return null;
        }

        // show analytics for screen event
        AnalyticsManager.getInstance(getActivity()).screen("GroupingGuidance");

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // set listener for the guidance notification checkbox
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.group_guidance_checkbox);
        // The flag is saved through MainActivity, so the host activity must be a MainActivity or
        // the cast throws. Unchecking the box also shows a long toast, which onDismiss cancels.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((MainActivity) getActivity()).setGroupingGuidanceNotification(getActivity(), isChecked);

                if (isChecked == false) {
                    MyToast.getInstance().show(getActivity(), R.string.you_can_change_later, Toast.LENGTH_LONG);
                }
            }
        });

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // set dialog size for tablet
        if (UiUtils.isTablet(view.getContext())) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // start animation

        mFingerImageView = (ImageView) view.findViewById(R.id.finger);
        mSlaveSpeakerLinearLayout = (LinearLayout) view.findViewById(R.id.slave_speaker_linear_layout);

        // The first step runs 3000 ms after the dialog is built, giving the user time to read
        // before anything moves.
        mHandler = new Handler();
        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation(view);
            }
        }, INITIAL_WAIT_DELAY_MILLIS);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed means showing after the host has saved its state does
        // not throw. The cost is that the add may be lost if the state is restored.
        final FragmentTransaction ft = manager.beginTransaction();

        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Uses dismissAllowingStateLoss for the same reason show uses commitAllowingStateLoss.
        // This matters because onPause calls dismiss while state may already be saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancels the toast raised by unchecking the box, so it does not stay on screen after the
        // dialog is gone.
        MyToast.getInstance().cancel();

        // Removing the pending runnable stops all later steps. Animators that have already started
        // still run to their end.
        if (mAnimationRunnable != null) {
            mHandler.removeCallbacks(mAnimationRunnable);
        }

        final SimpleDialogInterface.OnDismissListener listener;
        // If the target does not implement the listener, the cast throws and the method returns
        // without notifying anyone.
        try {
            listener = (SimpleDialogInterface.OnDismissListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }
        listener.onDismiss(TAG);
    }

    /**
     * Step 00: sets the finger to alpha 0 before making it visible, so it does not flash before
     * tapFingerAnimation fades it in. It then posts step 01 after 300 + 500 = 800 ms.
     */
    private void startGuideAnimation(final View view) {
        mFingerImageView.setAlpha(0f);
        mFingerImageView.setVisibility(View.VISIBLE);

        tapFingerAnimation();

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation01(view);
            }
        }, ANIMATION_FINGER_RELEASE_TIME_MILLIS + ANIMATION_BEFORE_WAITING_TIME_MILLIS);
    }

    /**
     * Step 01: drags the finger and slave row up together over 1000 ms. At 500 ms it fades in the
     * highlight, and at 1500 ms it posts step 02, which leaves a 500 ms hold after the move.
     */
    private void startGuideAnimation01(final View view) {
        List<Animator> animators = new ArrayList<>();

        // Multiplies before dividing so integer math loses as little as possible. For example, a
        // 300 px height gives 600 / 3 = 200 px, and 301 px gives 602 / 3 = 200 px.
        final int dragDistance = view.getResources().getDimensionPixelSize(R.dimen.grouping_guidance_height) * 2 / 3;

        // Animation: Finger Up
        {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFingerImageView, "translationY", 0, -1 * dragDistance);
            objectAnimator.setDuration(ANIMATION_MOVE_TIME_MILLIS);
            animators.add(objectAnimator);
        }

        // Animation: Speaker Up
        {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSlaveSpeakerLinearLayout, "translationY", 0, -1 * dragDistance);
            objectAnimator.setDuration(ANIMATION_MOVE_TIME_MILLIS);
            animators.add(objectAnimator);
        }

        {
            // Combine Animation
            final AnimatorSet animatorSet = new AnimatorSet();
            // One interpolator on the whole set makes both views ease in step, so the finger stays
            // on the row while it moves.
            animatorSet.playTogether(animators);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        }

        // This assignment is replaced by the step 02 post below, so mAnimationRunnable finishes
        // the method holding the runnable that continues the loop.
        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {

                final ImageView leaderSpeakerImageView = (ImageView) view.findViewById(R.id.speaker_selected);

                leaderSpeakerImageView.setBackgroundResource(R.drawable.speaker_group_frame_dragging_over);
                leaderSpeakerImageView.setVisibility(View.VISIBLE);
                leaderSpeakerImageView.setAlpha(0f);
                // The fade uses the view animator's default duration, because no duration is set.
                leaderSpeakerImageView.animate().alpha(1f);
            }
        }, ANIMATION_BEFORE_MOVE_START_TIME_MILLIS);

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation02(view);
            }
        }, ANIMATION_WAITING_TIME_MILLIS);
    }

    /**
     * Step 02: lifts the finger, which fades out and grows to 1.2x over 300 ms. Once the lift ends
     * at 300 ms it fades the slave row, and it posts step 03 at 800 ms.
     */
    private void startGuideAnimation02(final View view) {
        releaseFingerAnimation();

        // Not stored in mAnimationRunnable, so the step 03 post stays the one onDismiss can
        // remove.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlaveSpeakerLinearLayout.animate().alpha(0f);
            }
        }, ANIMATION_FINGER_RELEASE_TIME_MILLIS);

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation03(view);
            }
        }, ANIMATION_FINGER_RELEASE_TIME_MILLIS + ANIMATION_BEFORE_WAITING_TIME_MILLIS);
    }

    /**
     * Step 03: hides the slave row, its background, its item and the highlight, and shows the
     * progress view instead. It posts step 04 after 1500 ms.
     */
    private void startGuideAnimation03(final View view) {

        {
            final View item = view.findViewById(R.id.slave_speaker_background_image_view);
            item.setVisibility(View.GONE);
        }

        {
            final View item = view.findViewById(R.id.slave_speaker_item_linear_layout);
            item.setVisibility(View.GONE);
        }

        {
            mSlaveSpeakerLinearLayout.setVisibility(View.GONE);
        }

        {
            final ImageView leaderSpeakerImageView = (ImageView) view.findViewById(R.id.speaker_selected);
            leaderSpeakerImageView.setVisibility(View.GONE);
        }

        {
            final View slaveSpeakerProgress = view.findViewById(R.id.progress);
            slaveSpeakerProgress.setVisibility(View.VISIBLE);
        }

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation04(view);
            }
        }, ANIMATION_WAITING_TIME_MILLIS);
    }

    /**
     * Step 04: clears the vertical drag and shows the framed state with the row back in place. It
     * then waits 3000 ms before step 05.
     */
    private void startGuideAnimation04(final View view) {
        List<Animator> animators = new ArrayList<>();

        // Animation: Speaker back to initial position
        {
            // A 1 ms animator from 0 to 0 sets translationY back to zero, undoing the step 01 drag
            // before the row becomes visible again.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSlaveSpeakerLinearLayout, "translationY", 0, 0);
            objectAnimator.setDuration(1);
            animators.add(objectAnimator);
        }

        // Animation: Finger back to initial position
        {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFingerImageView, "translationY", 0, 0);
            objectAnimator.setDuration(1);
            animators.add(objectAnimator);
        }

        // Combine Animation
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        animatorSet.start();

        // Alpha has to go back to 1 because step 02 faded the row to 0. Setting it visible alone
        // would leave it transparent.
        mSlaveSpeakerLinearLayout.setAlpha(1f);
        mSlaveSpeakerLinearLayout.setVisibility(View.VISIBLE);

        {
            final View leaderSpeakerImageView = view.findViewById(R.id.leader_speaker_image_view);
            // Gives the leader and slave views their frame drawables, and step 09 clears both
            // again. The slave background view was hidden in step 03, so it is also made visible
            // here.
            leaderSpeakerImageView.setBackgroundResource(R.drawable.pms_m008_005_001_group_top);
        }

        {
            final View slaveSpeakerImageView = view.findViewById(R.id.slave_speaker_background_image_view);
            slaveSpeakerImageView.setBackgroundResource(R.drawable.pms_m008_005_003_group_bottom);
            slaveSpeakerImageView.setVisibility(View.VISIBLE);
        }

        {
            final View slaveSpeakerProgress = view.findViewById(R.id.progress);
            slaveSpeakerProgress.setVisibility(View.GONE);
        }

        {
            // The null item appears only for steps 04 to 08, and step 09 hides it again.
            final View item = view.findViewById(R.id.null_item_linear_layout);
            item.setVisibility(View.VISIBLE);
        }

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation05(view);
            }
        }, WAIT_TIME_NEXT_GUIDE_MILLIS);
    }

    /**
     * Step 05: taps again, now at the reset position, then posts step 06 after the 300 ms tap plus
     * a 500 ms wait, 800 ms in all.
     */
    private void startGuideAnimation05(final View view) {
        tapFingerAnimation();

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation06(view);
            }
        }, ANIMATION_FINGER_TAP_TIME_MILLIS + ANIMATION_BEFORE_WAITING_TIME_MILLIS);
    }

    /**
     * Step 06: drags the finger and slave row sideways by the guidance width over 1000 ms, then
     * posts step 07 at 1500 ms.
     */
    private void startGuideAnimation06(final View view) {
        List<Animator> animators = new ArrayList<>();

        // Animation: Finger move
        {
            // The start value 0 matches the row's position, because step 09 resets translationX
            // before each new loop.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFingerImageView, "translationX", 0, view.getResources().getDimensionPixelSize(R.dimen.grouping_guidance_width));
            objectAnimator.setDuration(ANIMATION_MOVE_TIME_MILLIS);
            animators.add(objectAnimator);
        }

        // Animation: Speaker Move
        {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSlaveSpeakerLinearLayout, "translationX", 0, view.getResources().getDimensionPixelSize(R.dimen.grouping_guidance_width));
            objectAnimator.setDuration(ANIMATION_MOVE_TIME_MILLIS);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.start();

            animators.add(objectAnimator);
        }

        // Combine Animation
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation07(view);
            }
        }, ANIMATION_WAITING_TIME_MILLIS);
    }

    /**
     * Step 07: lifts the finger in the same way as step 02, then posts step 08 after 800 ms.
     */
    private void startGuideAnimation07(final View view) {
        releaseFingerAnimation();

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation08(view);
            }
        }, ANIMATION_FINGER_RELEASE_TIME_MILLIS + ANIMATION_BEFORE_WAITING_TIME_MILLIS);
    }

    /**
     * Step 08: shows progress while the slave row fades. After 1500 ms it hides the progress view
     * and calls step 09 from inside that same runnable.
     */
    private void startGuideAnimation08(final View view) {

        {
            final View item = view.findViewById(R.id.progress);
            item.setVisibility(View.VISIBLE);
        }

        {
            mSlaveSpeakerLinearLayout.animate().alpha(0f);
        }

        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                final View item = view.findViewById(R.id.progress);
                item.setVisibility(View.GONE);

                startGuideAnimation09(view);
            }
        }, ANIMATION_WAITING_TIME_MILLIS);
    }

    /**
     * Step 09: restores the starting layout and posts startGuideAnimation after 3000 ms, which
     * closes the loop.
     */
    private void startGuideAnimation09(final View view) {
        List<Animator> animators = new ArrayList<>();

        // Animation: Speaker back to initial position
        {
            // Undoes the horizontal drag from step 06 in the same way step 04 undid the vertical
            // one.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSlaveSpeakerLinearLayout, "translationX", 0, 0);
            objectAnimator.setDuration(1);
            animators.add(objectAnimator);
        }

        // Animation: Finger back to initial position
        {
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mFingerImageView, "translationX", 0, 0);
            objectAnimator.setDuration(1);
            animators.add(objectAnimator);
        }

        // Combine Animation
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        animatorSet.start();

        mSlaveSpeakerLinearLayout.setVisibility(View.VISIBLE);
        mSlaveSpeakerLinearLayout.setAlpha(1f);

        {
            final View leaderSpeakerImageView = view.findViewById(R.id.leader_speaker_image_view);
            // Setting the backgrounds to null removes the frames added in step 04.
            leaderSpeakerImageView.setBackgroundDrawable(null);
        }

        {
            final View slaveSpeakerImageView = view.findViewById(R.id.slave_speaker_background_image_view);
            slaveSpeakerImageView.setBackgroundDrawable(null);
        }

        {
            final View item = view.findViewById(R.id.slave_speaker_item_linear_layout);
            item.setVisibility(View.VISIBLE);
        }

        // The post only runs after this method returns on the same looper, so hiding the null item
        // below still happens first.
        mHandler.postDelayed(mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                startGuideAnimation(view);
            }
        }, INITIAL_WAIT_DELAY_MILLIS);

        {
            final View item = view.findViewById(R.id.null_item_linear_layout);
            item.setVisibility(View.GONE);
        }
    }

    /**
     * Because it dismisses on every pause, the guide never survives going to the background or a
     * rotation. dismiss leads to onDismiss, which stops the loop.
     */
    @Override
    public void onPause() {
        dismiss();

        super.onPause();
    }

    /**
     * 指タッチアニメーションを開始
     */
    private void tapFingerAnimation() {
        // Fades the finger in while it shrinks from 1.2x to normal size over 300 ms, so it looks
        // like it is pressing down.
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mFingerImageView, alpha, scaleX, scaleY);
        objectAnimator.setDuration(ANIMATION_FINGER_TAP_TIME_MILLIS);
        objectAnimator.start();
    }

    /**
     * 指リリースアニメーションを開始
     */
    private void releaseFingerAnimation() {
        // The reverse of the tap: fades out while growing to 1.2x. It uses
        // ANIMATION_FINGER_TAP_TIME_MILLIS, 300 ms, which equals the release delay the callers
        // wait for.
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mFingerImageView, alpha, scaleX, scaleY);
        objectAnimator.setDuration(ANIMATION_FINGER_TAP_TIME_MILLIS);
        objectAnimator.start();
    }
}
