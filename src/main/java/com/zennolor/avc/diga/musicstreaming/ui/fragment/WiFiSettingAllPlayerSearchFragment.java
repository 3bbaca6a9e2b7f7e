/*
 * Shows a panning slideshow of four welcome images while the app waits for AllPlay devices to
 * appear, then either finishes the activity or moves to the next setup step. Lifecycle callbacks
 * fill static portrait and landscape bitmap arrays that are shared across instances. A layout
 * listener picks the set for the current orientation, works out the pan distance and duration, and
 * starts two handlers that post each other in turn to drive the front and back image views. A
 * device-check timer, the skip and add buttons and the text fade-out listener move
 * mCurrentDispLayout through a small set of display modes. endAnimation sets the end mode, which
 * the slideshow runnables check before doing anything, and on tablets rotation stays locked while
 * the bitmaps are rebuilt.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.view.CircleAnimationView;
import com.zennolor.avc.diga.musicstreaming.ui.view.WipeInAnimationView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Wi-Fi Setting fragment
 * @description Wi-Fi Setting AllPlayerSearch Fragment
 */
public class WiFiSettingAllPlayerSearchFragment extends WiFiSettingFragmentBase
									implements View.OnClickListener, CircleAnimationView.FinishWipeInCallback{

	// Debug
	private static final String TAG = "WiFiSettingPlayerSearch";
	private static final boolean DEBUG = false;
	
	// Display mode
	private static final int DISP_MODE_END = 0;
	/**
	 * Display modes form the screen's state: SEARCH is the start, NOT_FOUND shows the add-player
	 * prompt, FINISH_1ST finishes the activity once the text fades out, FINISH_2ND leads to the
	 * white wipe and the next fragment, and END stops the timer and the slideshow.
	 */
	private static final int DISP_MODE_ALL_PLAYER_SEARCH = 1;
	private static final int DISP_MODE_ALL_PLAYER_NOT_FOUND = 2;
	private static final int DISP_MODE_ALL_PLAYER_FINISH_1ST = 3;
	private static final int DISP_MODE_ALL_PLAYER_FINISH_2ND = 4;

	/**
	 * Starts in SEARCH. changeLayout writes it after a transition has begun, and the fade-out
	 * listener reads it when the fade ends to choose the next step.
	 */
	private int mCurrentDispLayout = DISP_MODE_ALL_PLAYER_SEARCH;
	
	/**
	 * Lower bound in milliseconds on one image's display time; it applies even when the image is
	 * narrower than the screen and does not pan.
	 */
	private static final int MIN_DURATION = 10 * 1000;
	/**
	 * Pan speed as a fraction of the bitmap width per second; the duration calculation in
	 * onGlobalLayout has a worked example.
	 */
	private static final float TRANSLATE_SPEED = 0.0234375f;
	
	// Resource ID of animation
	private static final int[] mPicId = { R.drawable.welcome1_h,
			R.drawable.welcome2_h,
			R.drawable.welcome3_h,
			R.drawable.welcome4_h };

	/**
	 * Index into mPicId of the next image to show. It wraps modulo the four images after each one
	 * is shown, is saved in onPause and is restored in onCreateView.
	 */
	private int mAnimationNo;
	/**
	 * Milliseconds each image pans. The hand-off between the front and back images happens one
	 * second before this runs out.
	 */
	private int mDuration;

	private View mViewAllText;
	private WipeInAnimationView mWipeAnimationView;
	private ImageView mImageViewFront;
	private ImageView mImageViewBack;
	private Animation mAnimationTextFadeIn;
	private Animation mAnimationTextFadeOut;
	private AnimationSet mAnimationTypeFront1st;
	private AnimationSet mAnimationTypeFront;
	private AnimationSet mAnimationTypeBack;
	private Animation mAnimationWipeOut;

	/**
	 * Two handlers, so the front and back runnables can be cancelled together with
	 * removeCallbacksAndMessages in endAnimation and on rotation.
	 */
	private final Handler mFrontHandler = new Handler();
	private final Handler mBackHandler = new Handler();

	private FrameLayout mTargetParent;

	/**
	 * Static, so bitmaps built once (for example by createBitmapImage before this fragment exists)
	 * are reused across instances. onDestroyView recycles them and sets both arrays to null.
	 */
	private static Bitmap[] mBitmapPort;
	private static Bitmap[] mBitmapLand;
	/**
	 * Parent heights the cached sets were scaled for. onGlobalLayout rebuilds a set only when its
	 * first slot is empty or the current parent height differs from these.
	 */
	private static int mPortHeight;
	private static int mLandHeight;

	/**
	 * Points at mBitmapPort or mBitmapLand, whichever matched the orientation at the last layout
	 * pass.
	 */
	private Bitmap[] mBitmap;

	/**
	 * False until a layout pass builds the slideshow. onConfigurationChanged resets it on tablets
	 * so that the next layout pass rebuilds the slideshow.
	 */
	private boolean mIsRotation = false;
	/**
	 * Set once a device check has run, and also by endAnimation, so any later timer run returns at
	 * once.
	 */
	private boolean mIsDeviceCheckWait = false;

	private Button mAddButton = null;
	private ImageView mWhiteOut = null;
	private TextView mNonDescription = null;
	private TextView mQuestion = null;
	private TextView mDescription = null;
	private TextView mTitle = null;
	private TextView mMessage = null;
	private CheckBox mCheckBox = null;

	/**
	 * Read from the WiFiSettings.FirstTime preference, which defaults to true. onDestroyView
	 * writes false, so only the first visit shows the confirmation message.
	 */
	private boolean mFirstTime = false;

	/** タイマー処理(デバイスチェック) */
	private final Runnable mTimerListener = new Runnable() {
        // Checks whether an AllPlay device is known. If none is, the text fades out and its end
        // listener switches to the not-found prompt. If one is, FINISH_1ST starts the fade-out
        // whose end finishes the activity.
        public void run() {
        	// 既にデバイスチェック処理待ち（状態変更待ち）をしている場合は、処理しない
        	if(mIsDeviceCheckWait) {
        		return;
        	}
        	// デバイスチェックのフラグをONに
        	mIsDeviceCheckWait = true;

        	// Without a Wi-Fi activity the screen stops instead of changing layout.
        	if(getWiFiActivity() == null) {
        		// 終了処理
        		endAnimation();
        		return;
        	}

        	// デバイスリスト更新済みかを確認
        	boolean is_updated = checkDevice();
        	if(is_updated == false)  {
        		// 未更新の場合 -> 「未発見画面」で待ち受け
        		mViewAllText.startAnimation(mAnimationTextFadeOut);
        	} else {
        		// 更新済みの場合 -> 完了画面へ
        		changeLayout(DISP_MODE_ALL_PLAYER_FINISH_1ST);
        	}
        }
	};

	/**
	 * Shows the next image on the front view with a fade in, pan and fade out, then advances the
	 * index. It schedules the back runnable one second before this pan ends, so the two images
	 * overlap during the fade.
	 */
	private final Runnable delayFrontFunc = new Runnable() {
		@Override
		public void run() {
			// Stops the chain once endAnimation has set the end mode.
			if (mCurrentDispLayout == DISP_MODE_END)
				return;

			mImageViewFront.setImageBitmap(null);
			mImageViewFront.setImageBitmap(mBitmap[mAnimationNo]);
			mImageViewFront.startAnimation(mAnimationTypeFront);
			mImageViewFront.setVisibility(View.VISIBLE);

			mAnimationNo++;
			mAnimationNo = mAnimationNo % mPicId.length;

			// Example: with mDuration 10000, the back image starts 9000 ms after this one, during
			// the front image's final one-second fade out.
			mBackHandler.postDelayed(delayBackFunc, mDuration - 1000);
		}
	};

	/**
	 * Mirror of delayFrontFunc for the back view, whose animation only pans and does not fade. It
	 * hands control back to the front runnable after mDuration - 1000 ms.
	 */
	private final Runnable delayBackFunc = new Runnable() {
		@Override
		public void run() {
			if (mCurrentDispLayout == DISP_MODE_END)
				return;

			mImageViewBack.setImageBitmap(null);
			mImageViewBack.setImageBitmap(mBitmap[mAnimationNo]);
			mImageViewBack.startAnimation(mAnimationTypeBack);
			mImageViewBack.setVisibility(View.VISIBLE);

			mAnimationNo++;
			mAnimationNo = mAnimationNo % mPicId.length;

			mFrontHandler.postDelayed(delayFrontFunc, mDuration - 1000);
		}
	};

	/**
	 * On first creation only, this locks tablet rotation until the slideshow is built, starts the
	 * device-check timer with 15000 ms, reads the first-visit flag and makes sure the static
	 * bitmap arrays exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance skips all setup here; onCreateView then returns null and
		// onActivityCreated returns early too.
		if (savedInstanceState != null) {
			return;
		}
		
		if (UiUtils.isTablet(getActivity())) {
			lockRotation();
		}

		// デバイスチェック用タイマー開始
		startTimer(15000L, mTimerListener, null);

		// 初回起動かチェック
		mFirstTime = Preferences.getBooleanPreference(getActivity(), "WiFiSettings.FirstTime", true);

        // ポートレート・ランドスケープの画像をstaticに保持・使いまわし
        if (mBitmapPort == null || mBitmapLand == null) {
        	// Both arrays are replaced when either one is missing, which is the case after
        	// onDestroyView has set them to null.
        	mBitmapPort = new Bitmap[4];
        	mBitmapLand = new Bitmap[4];
        }

	}

	/**
	 * Inflates the layout, restores the saved image index, wires the buttons, the checkbox and the
	 * text fade-out listener, and enters SEARCH mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			return null;
		}

		super.onCreateView(inflater, container, savedInstanceState);
		MyLog.d(DEBUG, TAG, "onCreateView:");

		View view = inflater.inflate(R.layout.fragment_wifi_setting_allplayer_search, container, false);

		super.initView(view);

		mAnimationNo = Preferences.getIntPreference(getActivity(), "AnimationImageNo", 0);
		// The stored index is brought into 0..3: a negative value becomes 0 and a larger value
		// wraps, so 6 becomes 2.
		if (mAnimationNo < 0) {
			mAnimationNo = 0;
		} else {
			mAnimationNo %= mPicId.length;
		}

		enableBackButton(false);
		enableSkipButton(false);
		
		mTargetParent = (FrameLayout) view.findViewById(R.id.welcome_baselayout);

		mCheckBox = (CheckBox) view.findViewById(R.id.not_check);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the opposite of the box's state, so checking it writes false to
				// WiFiSettings.IsNotAllPlaySearch.
				Preferences.putBooleanPreference(getWiFiActivity(), "WiFiSettings.IsNotAllPlaySearch", !isChecked);
			}
		});
		
		mDescription = (TextView) view.findViewById(R.id.description);
		mTitle = (TextView) view.findViewById(R.id.title);
		mMessage = (TextView) view.findViewById(R.id.confirmation_message);

		// Skipボタン
		view.findViewById(R.id.skip_button).setOnClickListener(this);
	
		mAddButton = (Button) view.findViewById(R.id.add_button);
		mAddButton.setOnClickListener(this);
		
		mNonDescription = (TextView) view.findViewById(R.id.none_discription);
		mNonDescription.setText(R.string.wifi_setting_not_found_search_allplay);
		mQuestion = (TextView) view.findViewById(R.id.question);
		mWhiteOut = (ImageView) view.findViewById(R.id.white_wipe_out);
		mImageViewFront = (ImageView) view.findViewById(R.id.front_imageview);
		mImageViewBack = (ImageView) view.findViewById(R.id.back_imageview);

		mViewAllText = view.findViewById(R.id.all_text);

		View filterView = view.findViewById(R.id.filter_view);
		// Gives the filter view a black background at 0.4 alpha.
		filterView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_black));
		filterView.setAlpha(0.4f);

		mWipeAnimationView = (WipeInAnimationView) view.findViewById(R.id.circle_animation_view);
		mWipeAnimationView.setFinishWipeInCallback(this);
		mAnimationTextFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

		mAnimationTextFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		mAnimationTextFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            // Picks the next step from the mode in force when the fade ends. SEARCH goes to the
            // not-found prompt; FINISH_2ND starts the white wipe, whose end opens the next
            // fragment; any other mode ends the screen and finishes the activity.
            public void onAnimationEnd(Animation animation) {
            	if (mCurrentDispLayout == DISP_MODE_ALL_PLAYER_SEARCH) {
					changeLayout(DISP_MODE_ALL_PLAYER_NOT_FOUND);
				} else if (mCurrentDispLayout == DISP_MODE_ALL_PLAYER_FINISH_2ND) {
					mViewAllText.setVisibility(View.INVISIBLE);
					mWhiteOut.startAnimation(mAnimationWipeOut);
					mWhiteOut.setVisibility(View.VISIBLE);
				} else {
					// 終了処理(画面遷移)
					endAnimation();
					finishActivity();
					mViewAllText.setVisibility(View.INVISIBLE);
				}
            }

        });
		
		// Consuming every touch stops the user from scrolling the image containers, so only the
		// pan animations move them.
		view.findViewById(R.id.back_scroll).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		view.findViewById(R.id.front_scroll).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});		
		
		// Enters SEARCH before the view is returned; the timer and the layout listener depend on
		// the mode not being END.
		changeLayout(DISP_MODE_ALL_PLAYER_SEARCH);
		return view;
	}

    /**
     * Returns the height of the StatusBar.
     *
     * @param activity the parent activity
     * @return The height of the StatusBar
     */
    private static int getStatusBarHeight(Activity activity) {
        // The top of the window's visible frame is taken as the status bar height.
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        return statusBarHeight;
    }

    /**
     * Returns the full display size, including system bars. From API 17 it uses getRealSize;
     * before that it looks up getRawWidth and getRawHeight by reflection, and if that fails the
     * point stays 0 by 0.
     */
    public static Point getRealDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                size.set(((Integer) mGetRawW.invoke(display)).intValue(),
                        ((Integer) mGetRawH.invoke(display)).intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 画面密度に応じたサンプリングサイズのBitmapFactory.Optionsを生成
     */
    private static BitmapFactory.Options createBitmapOptions(Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // inSampleSize comes from the floor of scaledDensity. A power of two is used as is;
        // otherwise the code uses the largest power of two not above one less than it. Examples: 2
        // gives 2, 3 gives 2, and 6 gives 4 because log2(5) floors to 2.
        int dstScale = (int)Math.floor(displayMetrics.scaledDensity);
        if (dstScale > 0 && (dstScale & (dstScale - 1)) == 0) {
        		options.inSampleSize = dstScale;
        } else {
            int dst = (int) Math.pow(2, Math.floor(
                    Math.log(dstScale-1)/Math.log(2)));
            options.inSampleSize = dst;
        }
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registers the layout listener that builds the slideshow once the image views have been
		// measured.
		super.onActivityCreated(savedInstanceState);

		MyLog.d(DEBUG, TAG, "onActivityCreated:");

		if (savedInstanceState != null) {
			return;
		}

		// The listener stays attached; mIsRotation limits the work to the first pass after
		// creation or after a tablet rotation.
		mImageViewFront.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				MyLog.d(DEBUG, TAG, "onGlobalLayout:");

				// ViewTree変更時（画面回転時）に呼ばれる
				// 画面高さが変化した場合にだけ範囲拡縮された画像を再生成する。

				if (mIsRotation == false) {
					mIsRotation = true;
					int parentWidth = mTargetParent.getWidth();
					int parentHeight = mTargetParent.getHeight();
					Resources res = getResources();
					boolean isTab = UiUtils.isTablet(getActivity());
					
					// Only tablets use the landscape set; phones always take the portrait branch.
					if (isTab && res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						// Landscape
						if (mBitmapLand[0] == null || parentHeight != mLandHeight) {
							Display display = getActivity().getWindowManager().getDefaultDisplay();
							Point size = getRealDisplaySize(getActivity());
							Point screenDisplay = new Point();
							display.getSize(screenDisplay);
							Drawable drawable = UiUtils.getDrawableResource(getActivity(),mPicId[0]);
							// Estimates the portrait height as the current width, minus the status
							// bar, minus the gap between the real and usable display heights, so
							// the set for the other orientation can be built now.
							mPortHeight = screenDisplay.x - getStatusBarHeight(getActivity()) - (size.y - screenDisplay.y);
							mLandHeight = parentHeight;
							BitmapFactory.Options options = createBitmapOptions(getActivity());
	                    	// The scale maps the subsampled image height onto the parent height.
	                    	// Example: parent 1600, intrinsic height 1200 and sample size 2 give
	                    	// 1600 / 600, about 2.67.
	                    	float scale = parentHeight / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize);
	                    	try {
	                    		setBitmapLand(res, options,scale);
	                    	} catch (OutOfMemoryError e) {
	    	                    MyLog.d(DEBUG, TAG, "ERROR:" + e.toString());
	    	                    finishActivity();
	                    		return;
	                    	}
	                    	// The portrait set is built only if it is missing, reusing the same
	                    	// options.
	                    	if (mBitmapPort[0] == null) {
		                    	scale = mPortHeight / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize);
		                    	try {
		                    		setBitmapPort(res,options,scale);
		                    	} catch (OutOfMemoryError e) {
		    	                    MyLog.d(DEBUG, TAG, "ERROR:" + e.toString());
		    	                    finishActivity();
		                    		return;
		                    	}
	                    	}
						}
						mBitmap = mBitmapLand;
					} else {
						// Portrait
						if (mBitmapPort[0] == null || parentHeight != mPortHeight) {
							Display display = getActivity().getWindowManager().getDefaultDisplay();
							Point size = getRealDisplaySize(getActivity());
							Point screenDisplay = new Point();
							display.getSize(screenDisplay);
							Drawable drawable = UiUtils.getDrawableResource(getActivity(),mPicId[0]);
							mLandHeight = screenDisplay.x - getStatusBarHeight(getActivity()) - (size.y - screenDisplay.y);
							mPortHeight = parentHeight;
							BitmapFactory.Options options = createBitmapOptions(getActivity());
	                    	float scale = parentHeight / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize);
	                    	try {
	                    		setBitmapPort(res,options,scale);
	                    	} catch (OutOfMemoryError e) {
	    	                    MyLog.d(DEBUG, TAG, "ERROR:" + e.toString());
	    	                    finishActivity();
	                    		return;
	                    	}
	                    	if (mBitmapLand[0] == null) {
		                    	scale = mLandHeight / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize);
		                    	try {
		                    		setBitmapLand(res, options,scale);
		                    	} catch (OutOfMemoryError e) {
		    	                    MyLog.d(DEBUG, TAG, "ERROR:" + e.toString());
		    	                    finishActivity();
		                    		return;
		                    	}
	                    	}
						}
						mBitmap = mBitmapPort;
					}

					// The first slide is set before its animation starts. Only bitmap 0's width is
					// used for panning, and it stands for all four images.
					mImageViewFront.setImageBitmap(mBitmap[mAnimationNo]);
					int bmpWidth = mBitmap[0].getWidth();
					int fromX = 0;
					int toX;
					// A narrow image stays centred, while a wide one pans from showing its left
					// edge to showing its right edge.
					if (bmpWidth < parentWidth) {
						// 中央寄せ固定表示
						fromX = toX = (parentWidth - bmpWidth) / 2;
						mDuration = 0;
					} else {
						toX = (parentWidth - bmpWidth);
						// Duration is distance divided by a speed of bmpWidth times
						// TRANSLATE_SPEED pixels per second, then rounded. Example: a 2000-pixel
						// bitmap in a 1080-pixel parent gives toX -920, a speed of 46.875 and
						// 19627 ms. A 1200-pixel bitmap would give 4267 ms, which the minimum
						// below raises to 10000.
						mDuration = (int) ((float)Math.abs(toX) * 1000.0f / ((float)bmpWidth * TRANSLATE_SPEED) + 0.5f);
					}


					// 最低表示時間を指定
					if (mDuration < MIN_DURATION) {
						mDuration = MIN_DURATION;
					}

					//新規生成の場合はAnimationを作成する必要あり
					mAnimationTypeFront1st = getAnimationMiddle1st(fromX,toX);
					mAnimationTypeFront1st.setAnimationListener(new Animation.AnimationListener() {
			            public void onAnimationStart(Animation animation) {
			            }
			            public void onAnimationRepeat(Animation animation) {
			            }
			            public void onAnimationEnd(Animation animation) {
			            	mImageViewFront.setVisibility(View.INVISIBLE);
			            }

			        });

					// The slide animations are rebuilt on every pass because fromX, toX and
					// mDuration change with orientation.
					mAnimationTypeFront = getAnimationFront(fromX, toX);
					mAnimationTypeFront.setAnimationListener(new Animation.AnimationListener() {
			            public void onAnimationStart(Animation animation) {
			            }
			            public void onAnimationRepeat(Animation animation) {
			            }
			            public void onAnimationEnd(Animation animation) {
			            	// Hides the front view after each fade out, until the front runnable
			            	// shows it again.
			            	mImageViewFront.setVisibility(View.INVISIBLE);
			            }

			        });

					// The back animation has no fade and holds its start and end positions.
					mAnimationTypeBack = getAnimationBack(fromX, toX);

					// ワイプアウト
					if (mAnimationWipeOut == null) {
						Point size = getRealDisplaySize(getActivity());
						mAnimationWipeOut = getAnimationWipeOut(size.x,size.y);
						mAnimationWipeOut.setAnimationListener(new Animation.AnimationListener() {
				            public void onAnimationStart(Animation animation) {
				            }
				            public void onAnimationRepeat(Animation animation) {
				            }
				            public void onAnimationEnd(Animation animation) {
								endAnimation();
								goNextFragment();
				            }
				        });
					}

					// 一枚目開始
					if (mCurrentDispLayout != DISP_MODE_END) {
						// The first slide uses the variant without a fade in, and the back
						// runnable takes over one second before that slide ends; the wipe view's
						// animation is started alongside it.
						mImageViewFront.startAnimation(mAnimationTypeFront1st);

						mAnimationNo++;
						mAnimationNo = mAnimationNo % mPicId.length;

						mBackHandler.postDelayed(delayBackFunc, mDuration - 1000);
						mWipeAnimationView.animationCtrl();
					}
	                if (UiUtils.isTablet(getActivity())) {
	                    // Releases the rotation lock set in onCreate or onConfigurationChanged
	                    // once this pass completes.
	                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	                }

				}
			}
		});

	}

	@Override
	protected void goNextFragment() {
		// Also releases the tablet rotation lock, since a requested orientation set on the
		// activity would otherwise stay in force on the next screen.
		super.goNextFragment();
		Activity activity = getActivity();
		if (activity != null) {
			if (UiUtils.isTablet(activity)) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MyLog.d(DEBUG, TAG, "onResume:");

		// 起動時のスタイルを設定
		getWiFiActivity().setStartDisplayMode(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MyLog.d(DEBUG, TAG, "onPause:");

		// 表示中の画像番号を保存
		Preferences.putIntPreference(getActivity(), "AnimationImageNo", mAnimationNo);

	}

	@Override
	public void onDestroyView() {
		// Stops all animation, marks later visits as not the first, detaches the bitmaps from both
		// views and recycles every cached bitmap. The views are cleared first so they never hold a
		// recycled bitmap.
		super.onDestroyView();
		
		MyLog.d(DEBUG, TAG, "onDestroyView:");

		// スライドショーとタイマー処理を停止
		endAnimation();

		// 2回目以降は初回起動ではないと判断
		Preferences.putBooleanPreference(getActivity(), "WiFiSettings.FirstTime", false);

		// 画像を解放
        if (mImageViewFront != null) {
        	mImageViewFront.setImageBitmap(null);
        }
        if (mImageViewBack != null) {
        	mImageViewBack.setImageBitmap(null);
        }

        //横画面
        if (mBitmapLand != null) {
    	if (mBitmapLand[0] != null) {
    		mBitmapLand[0].recycle();
    		mBitmapLand[0] = null;
    	}
    	if (mBitmapLand[1] != null) {
    		mBitmapLand[1].recycle();
    		mBitmapLand[1] = null;
    	}
    	if (mBitmapLand[2] != null) {
    		mBitmapLand[2].recycle();
    		mBitmapLand[2] = null;
    	}
    	if (mBitmapLand[3] != null) {
    		mBitmapLand[3].recycle();
    		mBitmapLand[3] = null;
    	}
	    // Setting the arrays to null makes the next onCreate allocate new ones.
	    mBitmapLand = null;
	    }

	    //縦画面
	    if (mBitmapPort != null) {
    	if (mBitmapPort[0] != null) {
    		mBitmapPort[0].recycle();
    		mBitmapPort[0] = null;
    	}
    	if (mBitmapPort[1] != null) {
    		mBitmapPort[1].recycle();
    		mBitmapPort[1] = null;
    	}
    	if (mBitmapPort[2] != null) {
    		mBitmapPort[2].recycle();
    		mBitmapPort[2] = null;
    	}
    	if (mBitmapPort[3] != null) {
    		mBitmapPort[3].recycle();
    		mBitmapPort[3] = null;
    	}
	    mBitmapPort = null;
	    }
}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On tablets, this locks the new orientation, cancels the slideshow and hides both views,
		// so that the next layout pass rebuilds everything for the new size.
		super.onConfigurationChanged(newConfig);
		
		MyLog.d(DEBUG, TAG, "onConfigurationChanged:");

		if (UiUtils.isTablet(getActivity())) {
	        lockRotation();
			mBackHandler.removeCallbacksAndMessages(null);
			mFrontHandler.removeCallbacksAndMessages(null);
			mImageViewFront.clearAnimation();
			mImageViewBack.clearAnimation();
			mImageViewFront.setVisibility(View.INVISIBLE);
			mImageViewBack.setVisibility(View.INVISIBLE);
			mIsRotation = false;

			// Steps the index back to the image that was on screen, so the rebuilt slideshow
			// resumes with it. Example: an index of 0 means image 3 was showing, so the index
			// wraps to 3.
			mAnimationNo--;
			if (mAnimationNo < 0) {
				mAnimationNo = mPicId.length - 1;
			}
		}
	}

	private void lockRotation() {
	    // Maps the display's current rotation to a fixed requested orientation, treating rotation
	    // 0 as portrait; an unknown value also falls back to portrait.
	    int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                // 縦向き用のレイアウトを強制適用
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
            	// 横向き用のレイアウトを強制適用
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
            	// 180°回転の縦向き用のレイアウトを強制適用
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
            	// 180°回転の横向き用のレイアウトを強制適用
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default: 
            	// 縦向き用のレイアウトを強制適用
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
	}

	/**
	 * 終了処理
	 */
	private void endAnimation() {
		// Skipボタンイベントや自動遷移によって遷移した場合は、タイマー処理を含め終了
		mCurrentDispLayout = DISP_MODE_END;

		// ワイプアニメーションを停止
		if(mWipeAnimationView!=null) {
			// Together with the end mode set above, this makes every slideshow runnable and the
			// fade listener stop.
			mWipeAnimationView.cancelAnimation();
		}

		//ハンドラの解除
		mBackHandler.removeCallbacksAndMessages(null);
		// Passing null removes every pending runnable and message, which breaks the chain between
		// the front and back runnables.
		mFrontHandler.removeCallbacksAndMessages(null);
		
		// Any later timer run hits the guard at the top of mTimerListener and returns.
		mIsDeviceCheckWait = true;
	}

	private boolean checkDevice() {
		DeviceManager manager = DeviceManager.getInstance();
		// Returns true only when DeviceManager reports at least one AllPlay device; a null list
		// counts as none.
		List<Device> deviceList = manager.getDeviceList(Device.DeviceType.ALLPLAY);
		if (deviceList != null && deviceList.size() != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		MyLog.d(DEBUG, TAG, "onClick: id=" + view.getId());

		// 押下イベントが連続(0.5秒以下の間隔)の場合は本メソッドの実行を無視
        if (!UiUtils.isEnabledClick(500L)) {
			return;
		}

		// Skip, from SEARCH or NOT_FOUND, heads to finishing the activity. Add, from NOT_FOUND
		// only, heads to the wipe and the next fragment. Clicks in any other mode do nothing.
		switch(view.getId()) {
			case R.id.skip_button:
				if (mCurrentDispLayout == DISP_MODE_ALL_PLAYER_SEARCH || mCurrentDispLayout == DISP_MODE_ALL_PLAYER_NOT_FOUND) {
					// スキップボタン押下
					changeLayout(DISP_MODE_ALL_PLAYER_FINISH_1ST);
				}
				break;
			case R.id.add_button:
				if (mCurrentDispLayout == DISP_MODE_ALL_PLAYER_NOT_FOUND) {
					changeLayout(DISP_MODE_ALL_PLAYER_FINISH_2ND);
				}
				break;
			default:
				break;
		}
	}

	private AnimationSet getAnimationMiddle1st(int fromX,int toX) {
		// Variant for the first slide: it pans for mDuration and fades out over the last second,
		// with no fade in because the image is already showing.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new LinearInterpolator());

		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, fromX, TranslateAnimation.ABSOLUTE, toX,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f);
		animation.setFillAfter(true);
		animation.setDuration(mDuration);
		set.addAnimation(animation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		// Example: with mDuration 10000, the fade runs from 9000 to 10000 ms, matching the
		// hand-off delay used by the runnables.
		alphaAnimation.setStartOffset(mDuration - 1000);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		set.addAnimation(alphaAnimation);

		return set;
	}


	private AnimationSet getAnimationFront(int fromX,int toX) {
		// Used for every front slide after the first: a one-second fade in, a pan lasting
		// mDuration, and a one-second fade out at the end.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new LinearInterpolator());

		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(1000);
		alpha.setFillBefore(false);
		alpha.setFillAfter(true);
		set.addAnimation(alpha);

		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, fromX, TranslateAnimation.ABSOLUTE, toX,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f);
		animation.setDuration(mDuration);
		animation.setFillBefore(false);
		animation.setFillAfter(true);
		set.addAnimation(animation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setStartOffset(mDuration - 1000);
		alphaAnimation.setFillBefore(false);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		set.addAnimation(alphaAnimation);

		return set;
	}

	private AnimationSet getAnimationBack(int fromX,int toX) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new LinearInterpolator());

		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, fromX, TranslateAnimation.ABSOLUTE, toX,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
				0.0f);
		animation.setDuration(mDuration);
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		set.addAnimation(animation);

		return set;
	}

	private AnimationSet getAnimationWipeOut(int width,int height) {
		// Grows the white view from nothing around its centre until its width equals the display
		// diagonal, so it covers the screen whichever way it is held. Example: 1080 by 1920 gives
		// a diagonal near 2203, which is a scale of about 22 for a 100-pixel view.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());

		double diagonal = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		float scale = (float) (diagonal / mWhiteOut.getWidth());

		ScaleAnimation animation = new ScaleAnimation(0.0f, scale, 0.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(600);
		animation.setFillAfter(true);
		set.addAnimation(animation);

		return set;
	}

	/** レイアウトを切り替える */
	private void changeLayout(int selectLayout) {
		MyLog.d(DEBUG, TAG, "changeLayout: selectLayout=" + selectLayout);

		// The FINISH modes only start the fade-out; the finish or the wipe happens in its end
		// listener, which sees the mode written at the bottom of this method.
		switch (selectLayout) {
			case DISP_MODE_ALL_PLAYER_FINISH_1ST:
			case DISP_MODE_ALL_PLAYER_FINISH_2ND:
				mViewAllText.startAnimation(mAnimationTextFadeOut);
				break;
			case DISP_MODE_ALL_PLAYER_NOT_FOUND:
				// NOT_FOUND swaps the search texts for the not-found prompt and the add button,
				// and fades the text block back in.
				mTitle.setVisibility(View.INVISIBLE);
				mMessage.setVisibility(View.GONE);
				mDescription.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.INVISIBLE);
				mViewAllText.startAnimation(mAnimationTextFadeIn);
				mNonDescription.setVisibility(View.VISIBLE);
				mQuestion.setVisibility(View.VISIBLE);
				mAddButton.setVisibility(View.VISIBLE);
				break;
			case DISP_MODE_ALL_PLAYER_SEARCH:
                if (mFirstTime) {
                    mMessage.setVisibility(View.VISIBLE);
                } else {
                    mMessage.setVisibility(View.GONE);
                }
                break;
			// Any other value, including the end mode, ends the screen at once.
			default:
				// 終了処理
				endAnimation();
				finishActivity();
				selectLayout = DISP_MODE_END;
				break;
		}

		// Written after the switch, so the default case stores END.
		mCurrentDispLayout = selectLayout;
	}

	@Override
	public void onFinishWipe() {
		// Shows the text block once the wipe-in finishes, but only while still searching, so the
		// text is not restarted after the screen has moved on.
		if (mCurrentDispLayout == DISP_MODE_ALL_PLAYER_SEARCH) {
			mViewAllText.startAnimation(mAnimationTextFadeIn);
			mViewAllText.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * アニメーション用の画像を事前に生成する
     * @param activity
     * @param height
     */
    public static void createBitmapImage(Activity activity, int height) {
        // Prebuilds the bitmaps for a given height from outside the fragment. Phones get only the
        // portrait set. Tablets treat height as the landscape height, estimate the portrait
        // height, and build both sets. Both arrays are always replaced.
        Resources res = activity.getResources();
        mBitmapPort = new Bitmap[4];
        mBitmapLand = new Bitmap[4];
        if (!UiUtils.isTablet(activity)) {
            Drawable drawable = UiUtils.getDrawableResource(activity,mPicId[0]);
            mPortHeight = height;
            BitmapFactory.Options options = createBitmapOptions(activity);
            float scale = height / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize);
            try {
                setBitmapPort(res,options,scale);
            } catch (OutOfMemoryError | NullPointerException e) {
            // 失敗時はonGlobalLayoutで必要になった段階で生成させる
            }
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = getRealDisplaySize(activity);
            Point screenDisplay = new Point();
            display.getSize(screenDisplay);
            Drawable drawable = UiUtils.getDrawableResource(activity,mPicId[0]);
            mPortHeight = screenDisplay.x - getStatusBarHeight(activity) - (size.y - screenDisplay.y);
            mLandHeight = height;
            BitmapFactory.Options options = createBitmapOptions(activity);
            // Starts as height so it has a value before the try; it is recomputed inside.
            float scale = height;
            try {
                scale = height / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize);
                setBitmapLand(res, options,scale);
                setBitmapPort(res,options,
                        mPortHeight
                        / ((float)drawable.getIntrinsicHeight() / (float)options.inSampleSize));
            } catch (OutOfMemoryError | NullPointerException e) {
            // 失敗時はonGlobalLayoutで必要になった段階で生成させる
            }
        }
    }

    private static void setBitmapLand(Resources res,BitmapFactory.Options options,float scale) throws OutOfMemoryError{
    	// Decodes each of the four images with the subsampling options, scales it by scale with
    	// filtering, stores the result and recycles the decoded source. An OutOfMemoryError leaves
    	// the slots filled before it in place.
    	Bitmap src;
    	Matrix matrix = new Matrix();

    	matrix.postScale(scale, scale);

    	src = BitmapFactory.decodeResource(res, mPicId[0],options);
    	mBitmapLand[0] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();

    	src = BitmapFactory.decodeResource(res, mPicId[1],options);
    	mBitmapLand[1] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();

    	src = BitmapFactory.decodeResource(res, mPicId[2],options);
    	mBitmapLand[2] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();

    	src = BitmapFactory.decodeResource(res, mPicId[3],options);
    	mBitmapLand[3] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();
    }
    
    private static void setBitmapPort(Resources res,BitmapFactory.Options options,float scale) throws OutOfMemoryError{
    	// Same steps as setBitmapLand, but fills mBitmapPort.
    	Bitmap src;
    	Matrix matrix = new Matrix();

    	matrix.postScale(scale, scale);

    	src = BitmapFactory.decodeResource(res, mPicId[0],options);
    	mBitmapPort[0] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();

    	src = BitmapFactory.decodeResource(res, mPicId[1],options);
    	mBitmapPort[1] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();

    	src = BitmapFactory.decodeResource(res, mPicId[2],options);
    	mBitmapPort[2] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();

    	src = BitmapFactory.decodeResource(res, mPicId[3],options);
    	mBitmapPort[3] = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    	src.recycle();
    }
	
}
