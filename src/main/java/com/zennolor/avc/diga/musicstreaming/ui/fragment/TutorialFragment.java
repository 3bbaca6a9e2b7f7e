/*
 * Runs the tutorial overlay as a chain of view animations over three screens, each step started
 * from the previous animation's onAnimationEnd. The wipe view calls onFinishWipe when its wipe-in
 * ends, which slides in the first cursor, text and Next button. The first Next click hides screen
 * one, sizes the queue and browse panels through MainActivity and fades in the panel hints, ending
 * in a second Next button. That click shows screen three with hint text, Done, a hint-link button
 * and a show-again checkbox. Done animates the panels to their final height, fades the overlay,
 * hands the checkbox state to setShowTutorial and removes the tutorial.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.view.CircleAnimationView;
import com.zennolor.avc.diga.musicstreaming.ui.view.WipeOutAnimationView;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class TutorialFragment extends Fragment implements View.OnClickListener,
        CircleAnimationView.FinishWipeInCallback {

    /**
     * メインView
     */
    private View mView;

    /**
     * CircleAnimationView
     */
    private WipeOutAnimationView mWipeAnimationView;

    /**
     * Tutorial背景View
     */
    private LinearLayout mBackgroundView;

    /**
     * 1st画面
     */
    private LinearLayout mTutorialFirstView;

    /**
     * 2nd画面 Queueモード
     */
    private LinearLayout mTutorialQueueView;

    /**
     * 2nd画面 Browseモード
     */
    private LinearLayout mTutorialBrowseView;

    /**
     * 3rd画面
     */
    private RelativeLayout mTutorialThirdView;

    /**
     * Showチェックボックス
     */
    private CheckBox mShowNext;

    /**
     * True between onResume and onPause. The global-layout listener sets the circle center and
     * calls animationCtrl only while this is set, so layout passes while paused do nothing.
     */
    private boolean mIsForeground = false;
    /**
     * The second screen's prompt, cursor and Next button are cached when their animations start so
     * that showHintTutorialStart can hide them. All three are assigned before secondNext gets its
     * click listener, so they are non-null when that click arrives.
     */
    private TextView mAddQueue;
    private ImageView mCursor;
    private Button mSecondNext;
    /**
     * Looked up by container id in onCreateView and used only in panelHeightChange, to shrink the
     * jacket when Done is pressed.
     */
    private PlayingFragment mPlayingFragment;

    /**
     * TutorialFragmentのインスタンスを取得する
     * @return TutorialFragment
     */
    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// On recreation no view is built, and the later lifecycle hooks also return early in that
    	// case, so a restored instance shows no tutorial.
    	if (savedInstanceState != null) {
    		return null;
    	}

        // Inflate the layout for this fragment
        if (UiUtils.isTablet(getActivity())) {
            mView = inflater.inflate(R.layout.fragment_tablet_tutorial, container, false);
        } else {
            mView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        }

        mWipeAnimationView = (WipeOutAnimationView) mView.findViewById(R.id.wipe_animation_view);
        // Registers this fragment so that onFinishWipe starts the first animation step once the
        // wipe-in completes.
        mWipeAnimationView.setFinishWipeInCallback(this);
        mBackgroundView = (LinearLayout) mView.findViewById(R.id.tutorial_background);
        mTutorialFirstView = (LinearLayout) mView.findViewById(R.id.tutorial_first);
        mTutorialQueueView = (LinearLayout) mView.findViewById(R.id.tutorial_second_queue);
        mTutorialBrowseView = (LinearLayout) mView.findViewById(R.id.tutorial_second_browse);
        mTutorialThirdView = (RelativeLayout) mView.findViewById(R.id.tutorial_third);
        mShowNext = (CheckBox) mView.findViewById(R.id.tutorialCheckBox);
        // Unchecking only shows a reminder toast. The checked state itself is read once, when the
        // Done fade ends.
        mShowNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    MyToast.getInstance().show(getActivity(), R.string.you_can_change_later, Toast.LENGTH_LONG);
                }
            }
        });
        // INVISIBLE rather than GONE keeps these views in layout. This lets startBarAnimation read
        // the queue and browse heights with getHeight before the views are ever shown.
        mBackgroundView.setVisibility(View.INVISIBLE);
        mTutorialQueueView.setVisibility(View.INVISIBLE);
        mTutorialBrowseView.setVisibility(View.INVISIBLE);
        mTutorialThirdView.setVisibility(View.INVISIBLE);
        mShowNext.setVisibility(View.INVISIBLE);

        // The playing panel sits in the activity's playing_container, outside this fragment's
        // view, so it is found through the fragment manager.
        mPlayingFragment = (PlayingFragment) getFragmentManager().findFragmentById(R.id.playing_container);

        return mView;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only a first creation changes the queue bar. On tablets the activity is asked to switch
		// its queue bar layout.
		if(savedInstanceState != null) {
			return;
		}
        /** タブレットチェック */
	    if (UiUtils.isTablet(getActivity())) {
            ((MainActivity)getActivity()).changeTabletQueueBarLayout();
	    }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null) {
			return;
		}
        // Added once to the wipe view's tree observer and left in place, so it runs after layout
        // passes. There the circle center can be taken from laid-out sizes.
        mWipeAnimationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Layout can still fire after the fragment is detached. getActivity is then null,
                // and the activity calls below would throw.
                if (getActivity() == null) {
                    return;
                }

                if (mIsForeground) {
                    int[] buttonSize = ((MainActivity)getActivity()).getButtonSize();
                    // Halves each entry of the activity's button size and passes index 1 first.
                    // For {120, 80} the center is set to (40, 60).
                    mWipeAnimationView.setCircleCenter(buttonSize[1] / 2, buttonSize[0] / 2);
                    mWipeAnimationView.animationCtrl();
                }
            }
        });
	}

    @Override
    public void onResume() {
        super.onResume();
        mIsForeground = true;
        // If the wipe was still running when the fragment paused, startWipe is called again.
        // Layout-driven animationCtrl calls were skipped while mIsForeground was false.
        if (mWipeAnimationView.isAnimating()) {
            mWipeAnimationView.startWipe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsForeground = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView returned early on recreation.
        if (mWipeAnimationView != null) {
            mWipeAnimationView.cancelAnimation();
        }
    }

    @Override
	public void onClick(View v) {
    	// Each button gets this listener only when its animation step is reached, so a click can
    	// only arrive after the step that shows that button.
    	switch(v.getId()) {
    		case R.id.firstNext:
    			startBarAnimation();
    			break;
    		case R.id.secondNext:
    			showHintTutorialStart();
    			break;
    		case R.id.done:
    			panelHeightChange();
    			break;
    		case R.id.showHintButton: {
    			// Opens the hints URL from string resources with an ACTION_VIEW intent, leaving
    			// the choice of app to the system.
    			Uri uri = Uri.parse(getString(R.string.hints_and_tips_url));
    			startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
    		}
    	}
	}


    /**
     * 1つ目のカーソルのアニメーションを開始する
     */
    private void startFirstCursorAnimation() {
        // First step of the chain. cursor_01 slides in from the bottom, and its end starts the
        // speaker-selection text.
        final ImageView imageView = (ImageView)mView.findViewById(R.id.cursor_01);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startElectSpeakerTextAnimation();
            }
        });
        imageView.setVisibility(View.VISIBLE);
        imageView.setAnimation(animation);
    }

    /**
     * Second step. The text slides in from the right, and its end reveals the first Next button.
     */
    private void startElectSpeakerTextAnimation() {
        final TextView textView = (TextView)mView.findViewById(R.id.textSelectSpeaker);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startNextButtonAnimation();
            }
        });
        textView.setVisibility(View.VISIBLE);
        textView.setAnimation(animation);
    }

    private void startNextButtonAnimation() {
        final Button button = (Button)mView.findViewById(R.id.firstNext);
        // The listener is attached in the same step that makes the button visible, so firstNext
        // cannot be pressed any earlier.
        mView.findViewById(R.id.firstNext).setOnClickListener(this);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        button.setVisibility(View.VISIBLE);
        // The slide-in starts 500 ms after the button becomes visible. This step has no end
        // listener; the first screen waits here for the click.
        animation.setStartOffset(500);
        button.setAnimation(animation);
    }

    @Override
    public void onFinishWipe() {
        startFirstCursorAnimation();
    }

    private void startBarAnimation() {
        // Removes the wipe view's animation before hiding the view, so none of it stays on the
        // second screen.
        mWipeAnimationView.setAnimation(null);
        mWipeAnimationView.clearAnimation();
        mWipeAnimationView.setVisibility(View.GONE);
    	mTutorialFirstView.setVisibility(View.GONE);
		mTutorialQueueView.setVisibility(View.VISIBLE);
		// Both heights come from the last layout pass, which measured the views while they were
		// INVISIBLE. The activity then animates each panel, and its dummy, from 0 to that height.
		int queueHeight = mTutorialQueueView.getHeight();
		int browseHeight = mTutorialBrowseView.getHeight();
		((MainActivity)getActivity()).changeQueueHeightAnimation(0, queueHeight, false);
		((MainActivity)getActivity()).changeQueueDummyHeightAnimation(0, queueHeight);
		((MainActivity)getActivity()).changeBrowseHeightAnimation(0, browseHeight, false);
		((MainActivity)getActivity()).changeBrowseDummyHeightAnimation(0, browseHeight);
        // The background fade waits 800 ms and then runs for 300 ms, so the queue hint begins
        // about 1.1 s after the click.
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startQueuePanelAnimation();
            }
        });
        animation.setStartOffset(800);
        animation.setDuration(300);
        mBackgroundView.setVisibility(View.VISIBLE);
        mBackgroundView.startAnimation(animation);
    }

    /**
     * The queue hint and then the browse hint each fade in over 500 ms, one after the other,
     * before the add-to-queue prompt appears.
     */
    private void startQueuePanelAnimation() {
        final TextView textView = (TextView)mView.findViewById(R.id.textQueuePanel);
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startBrowsePanelAnimation();
            }
        });
        animation.setDuration(500);
        textView.setVisibility(View.VISIBLE);
        textView.startAnimation(animation);
    }

    private void startBrowsePanelAnimation() {
        final TextView textView = (TextView)mView.findViewById(R.id.textBrowsePanel);
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startAddQueueTextAnimation();
            }
        });
        animation.setDuration(500);
        textView.setVisibility(View.VISIBLE);
        textView.startAnimation(animation);
    }

    private void startAddQueueTextAnimation() {
        // Stored in a field, like mCursor and mSecondNext, because showHintTutorialStart hides it
        // later.
        mAddQueue = (TextView)mView.findViewById(R.id.textAddQueue);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startSecondCursorAnimation();
            }
        });
        mAddQueue.setVisibility(View.VISIBLE);
        // Waits 800 ms after the browse hint before sliding up. Its end brings in cursor_02, which
        // has its own 500 ms offset.
        animation.setStartOffset(800);
        mAddQueue.setAnimation(animation);
    }

    private void startSecondCursorAnimation() {
        mCursor = (ImageView)mView.findViewById(R.id.cursor_02);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startNextAnimation();
            }
        });
        mCursor.setVisibility(View.VISIBLE);
        animation.setStartOffset(500);
        mCursor.setAnimation(animation);
    }

    private void startNextAnimation() {
        mSecondNext = (Button)mView.findViewById(R.id.secondNext);
        // secondNext becomes clickable here, in the last step of the second screen.
        mView.findViewById(R.id.secondNext).setOnClickListener(this);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        mSecondNext.setVisibility(View.VISIBLE);
        animation.setStartOffset(500);
        mSecondNext.setAnimation(animation);
    }

    private void showHintTutorialStart() {
        // Only the prompt, cursor and Next button are hidden. mTutorialQueueView stays visible
        // under the third screen until the final fade starts.
        mAddQueue.setVisibility(View.INVISIBLE);
        mCursor.setVisibility(View.INVISIBLE);
        mSecondNext.setVisibility(View.INVISIBLE);
    	mTutorialThirdView.setVisibility(View.VISIBLE);
        final ImageView imageView = (ImageView)mView.findViewById(R.id.cursor_03);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startAccessHintTextAnimation();
            }
        });
        imageView.setVisibility(View.VISIBLE);
        imageView.setAnimation(animation);
    }

    /**
     * The third screen's text slides in from the right, and its end reveals the closing controls.
     */
    private void startAccessHintTextAnimation() {
        final TextView textView = (TextView)mView.findViewById(R.id.accessHint);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_right_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                startDoneButtonAnimation();
            }
        });
        textView.setVisibility(View.VISIBLE);
        textView.setAnimation(animation);
    }

    private void startDoneButtonAnimation() {
        final Button button = (Button)mView.findViewById(R.id.done);
        mView.findViewById(R.id.done).setOnClickListener(this);
        final Button hintButton = (Button)mView.findViewById(R.id.showHintButton);
        mView.findViewById(R.id.showHintButton).setOnClickListener(this);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tutorial_bottom_in);
        // One animation instance drives the checkbox, Done and the hint button, so all three slide
        // in together after the 500 ms offset.
        mShowNext.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        hintButton.setVisibility(View.VISIBLE);
        animation.setStartOffset(500);
        mShowNext.setAnimation(animation);
        button.setAnimation(animation);
        hintButton.setAnimation(animation);
    }

    private void panelHeightChange() {
        // The panels' current heights become the start values. The screen heights and jacket size
        // give the target height.
        int queueStartHeight = ((MainActivity)getActivity()).getQueueHeight();
        int browseStartHeight = ((MainActivity)getActivity()).getBrowseHeight();
        int landHeight = ((MainActivity)getActivity()).getLandHeight();
        int portHeight = ((MainActivity)getActivity()).getPortHeight();
        // Space used by the small jacket plus the bar; every target height subtracts it. For
        // example, landHeight 1000, jacket 200 and bar 100 give a target of 700.
        int smallHeight = ((MainActivity)getActivity()).getSmallJacketHeight() + ((MainActivity)getActivity()).getBarHeight();
        // Tablet 向きチェック
        if (UiUtils.isTablet(getActivity())) {
            // Tablets choose by orientation, and any non-portrait orientation uses landHeight.
            // Phones always use landHeight, and only the phone branch passes true as the last
            // argument of the browse height call.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                ((MainActivity)getActivity()).changeQueueHeightAnimation(queueStartHeight, landHeight - smallHeight, false);
                ((MainActivity)getActivity()).changeQueueDummyHeightAnimation(queueStartHeight, landHeight - smallHeight);
                ((MainActivity)getActivity()).changeBrowseHeightAnimation(browseStartHeight, landHeight - smallHeight, false);
                ((MainActivity)getActivity()).changeBrowseDummyHeightAnimation(browseStartHeight, landHeight - smallHeight);
            } else {
                ((MainActivity)getActivity()).changeQueueHeightAnimation(queueStartHeight, portHeight - smallHeight, false);
                ((MainActivity)getActivity()).changeQueueDummyHeightAnimation(queueStartHeight, portHeight - smallHeight);
                ((MainActivity)getActivity()).changeBrowseHeightAnimation(browseStartHeight, portHeight - smallHeight, false);
                ((MainActivity)getActivity()).changeBrowseDummyHeightAnimation(browseStartHeight, portHeight - smallHeight);
            }
        } else {
	        ((MainActivity)getActivity()).changeQueueHeightAnimation(queueStartHeight, landHeight - smallHeight, false);
	        ((MainActivity)getActivity()).changeQueueDummyHeightAnimation(queueStartHeight, landHeight - smallHeight);
	        ((MainActivity)getActivity()).changeBrowseHeightAnimation(browseStartHeight, landHeight - smallHeight, true);
	        ((MainActivity)getActivity()).changeBrowseDummyHeightAnimation(browseStartHeight, landHeight - smallHeight);
        }
        // The jacket shrink starts together with the panel height animations.
        mPlayingFragment.scaleDownJacket();
        // The overlay fades out over 1200 ms. The queue and third screens are set GONE as soon as
        // the fade starts, leaving only the fading background.
        final AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTutorialQueueView.setVisibility(View.GONE);
                mTutorialThirdView.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            // The show-again flag is written only here, after the fade. Leaving before Done never
            // stores the checkbox value.
            @Override
            public void onAnimationEnd(Animation animation) {
                // ShowHint表示or非表示フラグ設定
                ((MainActivity)getActivity()).setShowTutorial(getActivity(), mShowNext.isChecked());
                // Tutorial削除
                ((MainActivity)getActivity()).removeTutorial();
            }
        });
        animation.setDuration(1200);
        mBackgroundView.startAnimation(animation);
    }

}
