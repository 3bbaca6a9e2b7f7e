/*
 * Implements a drag handle that resizes the browse panel through MainActivity and then animates it
 * fully open or fully closed. onTouch ignores touches while the queue bar is being dragged or
 * either bar is animating. It also tracks velocity in screen coordinates and records the starting
 * heights on ACTION_DOWN. ACTION_MOVE resizes the panel, and the release picks expand or collapse
 * using a tap test, then fling velocity, then a half-display threshold. If the queue height was
 * zero at touch-down, the queue panel is resized and animated together with the browse panel.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

public class BrowseBarFragment extends Fragment implements AdapterView.OnItemClickListener, OnTouchListener {

	/**
	 * Movement under this many pixels between touch-down and release counts as a tap, which
	 * toggles the bar instead of settling it.
	 */
	private static final int DIFF_HEIGHT = 10;
	/**
	 * Browse height captured at ACTION_DOWN; it is the base for drag heights and for the tap test.
	 */
	private int mTargetHeight = 0;
	/**
	 * Queue height captured at ACTION_DOWN; zero means the queue panel follows the browse panel
	 * during this gesture.
	 */
	private int mQueueHeight = 0;
	private PlayingFragment mPlayingFragment;
	public int mBarHeight = 0;
	private Button mBrowseButton;
	/**
	 * Full height used as the expand target base and, halved, as the open/closed threshold.
	 */
	private int mDisplayHeight = 0;

	private boolean mDown = false;
	/**
	 * Raw screen y at ACTION_DOWN, subtracted from later y values to get the drag distance.
	 */
	private int mScreenY;

	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	
	private VelocityTracker mVelocityTracker;

	public static BrowseBarFragment newInstance() {
		return new BrowseBarFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		// With saved state present, no view is inflated, so the button listener and the fragment
 		// lookup below are not set up.
 		if (savedInstanceState != null) {
            return null;
        }
		View v = inflater.inflate(R.layout.fragment_browse_bar, container, false);
		mDisplayHeight = ((MainActivity)getActivity()).getLandHeight();

		mBrowseButton = (Button)v.findViewById(R.id.browse_button);
		mBrowseButton.setOnTouchListener(this);
		
		// The playing fragment is looked up in the same manager and is used only to scale its
		// jacket down when the queue expands.
		mPlayingFragment = (PlayingFragment)getFragmentManager().findFragmentById(R.id.playing_container);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
            return;
        }
		Activity activity = getActivity();
	    // Without an activity there is no context for scaled values, so the unscaled static ones
	    // are used.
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
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		boolean qbar_on_drag = ((MainActivity)getActivity()).getQueueOnDrag();
		boolean qbar_animation_on = ((MainActivity)getActivity()).getQueueAnimation();
		boolean bbar_animation_on = ((MainActivity)getActivity()).getBrowseAnimation();

		// The tracker is dropped here so movements from a rejected touch are not mixed into the
		// next gesture.
		if(qbar_animation_on || qbar_on_drag) {
			// queue bar is animating or being dragged: ignore this touch
			if(mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			return false;
		} else {
			if(bbar_animation_on) {
				// browse bar is still animating: ignore this touch
				if(mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				return false;
			} else {
				if(view.getId() == R.id.browse_button) {
					// track velocity in screen coordinates
					MotionEvent ev = MotionEvent.obtain(event);
					// The copy is moved to raw screen coordinates so the velocity is measured
					// against the screen rather than the view.
					ev.setLocation(event.getRawX(), event.getRawY());
					if(mVelocityTracker == null) {
						mVelocityTracker = VelocityTracker.obtain();
					}
					mVelocityTracker.addMovement(ev);
					ev.recycle();
				}
			}

			int y = (int) event.getRawY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDown = true;
				((MainActivity)getActivity()).setBrowseOnDrag(true);
				mScreenY = y;
				mTargetHeight = mBarHeight = ((MainActivity)getActivity()).getBrowseHeight();
				mQueueHeight = ((MainActivity)getActivity()).getQueueHeight();
				return true;
			} 
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if(mDown) {
					// Dragging up grows the bar; for example, down at y=800 with height 300 and a
					// move to y=700 gives 300-(700-800)=400.
					mBarHeight = mTargetHeight - (y - mScreenY);
					// The bar is already at this height, so nothing is resized.
					if (mBarHeight == ((MainActivity)getActivity()).getBrowseHeight()) {
						return true;
					}
					if(mBarHeight < 0) {
						mBarHeight = 0;
					}
					if(view.getId() == R.id.browse_button) {
						((MainActivity)getActivity()).changeBrowseHeight(mBarHeight);
						// The queue height follows the browse height only when both panels were
						// closed at touch-down.
						if(mQueueHeight == 0) {
							if(mTargetHeight == 0) {
								((MainActivity)getActivity()).changeQueueHeight(mBarHeight);
							}
						}
					}
					return true;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {

				if(mDown) {
					mDown = false;
					((MainActivity)getActivity()).setBrowseAnimation(true);
					((MainActivity)getActivity()).setBrowseOnDrag(false);
					boolean stroke = false;					
					// For example, with a display height of 1000, a bar at 600 is above 500 and
					// uses strokeUp; a true result means the gesture was handled as a tap.
					if(mBarHeight > mDisplayHeight/2) {
						stroke = strokeUp(mBarHeight, view);
					} else {
						stroke = strokeDown(mBarHeight, view);							
					}
						
					if(!stroke) {
						if(view.getId() == R.id.browse_button) {


							float velocity = 0;
							if(mVelocityTracker != null) {
								// Velocity is in pixels per second, capped at the maximum fling
								// speed; a positive y value means a downward fling, which
								// collapses the bar.
								mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
								velocity = mVelocityTracker.getYVelocity();
							}

							if(Math.abs(velocity) > mMinimumFlingVelocity) {
								if(velocity > 0) {
									doCollapseBrowseQueue(mBarHeight);
								}
								else {
									doExpandBrowseQueue(mBarHeight);
								}
							} else {
								// A slow release settles the bar toward whichever end it is
								// nearer.
								if(mBarHeight > (mDisplayHeight/2)) {
									doExpandBrowseQueue(mBarHeight);
								} else {
									doCollapseBrowseQueue(mBarHeight);
								}
							}
						}
					}
					if(mVelocityTracker != null)
					{
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
					return true;
				}
				else {
					if(mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
				}
			}
		}
		((MainActivity)getActivity()).setBrowseAnimation(false);
		return false;
	}
	
	/**
	 * The expand target is the display height minus the small jacket and bar heights; for example,
	 * 1000-(150+50)=800.
	 */
	private void doExpandBrowseQueue(int y) {
		int cur_ht = ((MainActivity)getActivity()).getSmallJacketHeight() + 
				((MainActivity)getActivity()).getBarHeight();
		if(mQueueHeight == 0) {
			((MainActivity)getActivity()).setQueueAnimation(true);
			((MainActivity)getActivity()).changeQueueHeightAnimation(y, mDisplayHeight-cur_ht, false);
			mPlayingFragment.scaleDownJacket();
		}
		((MainActivity)getActivity()).changeBrowseHeightAnimation(y, mDisplayHeight-cur_ht, true);
	}

	/**
	 * Collapsing animates the bar to zero, and also animates the queue to zero if the queue was
	 * closed at touch-down.
	 */
	private void doCollapseBrowseQueue(int y) {
		if(mQueueHeight == 0) {
			((MainActivity)getActivity()).setQueueAnimation(true);
			((MainActivity)getActivity()).changeQueueHeightAnimation(y, 0, false);
		}
		((MainActivity)getActivity()).changeBrowseHeightAnimation(y, 0, true);
	}

	/**
	 * A tap on an open bar collapses it; returning true makes onTouch skip the velocity and
	 * threshold logic.
	 */
	public boolean strokeUp(int y, View vv) {
		if((Math.abs(y - mTargetHeight)) < DIFF_HEIGHT) {
			if(vv.getId() == R.id.browse_button) {
				doCollapseBrowseQueue(y);
			}
			return true;
		}
		return false;
	}

	/**
	 * A tap on a closed bar expands it; returning false leaves the decision to the fling or
	 * threshold logic.
	 */
	public boolean strokeDown(int y, View vv) {
		if(Math.abs(y - mTargetHeight) < DIFF_HEIGHT) {
			if(vv.getId() == R.id.browse_button) {
				doExpandBrowseQueue(y);
			}				
			return true;
		}
		return false;
	}
}
