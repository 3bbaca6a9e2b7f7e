/*
 * Remote-control screen that turns button presses into fixed byte commands and sends them over
 * Bluetooth SPP through an injected BluetoothManagerService. After each EQ choice it also shows an
 * equalizer badge for three seconds. onCreateView makes this fragment the listener for every
 * button, and onClick maps the tapped view's id to one command array. The volume buttons also
 * repeat: onLongClick starts a Handler loop that posts itself again each time, and onTouch ends it
 * by clearing mIsLongClick on release or cancel.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.bluetooth.BluetoothManagerService;
import com.zennolor.avc.diga.musicstreaming.ui.activity.LtTimerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LtRemoconFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {
	final static boolean DEBUG = false;
	final static String TAG = LtRemoconFragment.class.getSimpleName();

	// リモコン信号　Remocon code (Byte string)
	private static final byte[] REMOCON_CODE_LIGHT_ON = new byte[] { (byte) 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x00, (byte) 0xF8, 0x13 };
	/**
	 * Nine-byte commands passed unchanged to sendByteSpp. Only this one is public; the others are
	 * used only inside onClick.
	 */
	public static final byte[] REMOCON_CODE_LIGHT_OFF = new byte[] { (byte) 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x00, (byte) 0xF9, 0x14 };
	private static final byte[] REMOCON_CODE_VOLUME_UP = new byte[] { (byte) 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x00, (byte) 0x20, 0x3B };
	private static final byte[] REMOCON_CODE_VOLUME_DOWN = new byte[] { (byte) 0x51, 0x07,
			0x01, 0x02, 0x20, (byte) 0xA0, 0x00, (byte) 0x21, 0x3C };
	private static final byte[] REMOCON_CODE_EQ_FLAT = new byte[] { (byte) 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x14, (byte) 0xAE, (byte) 0xDD };
	private static final byte[] REMOCON_CODE_EQ_CLEAR = new byte[] { (byte) 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x14, (byte) 0xB0, (byte) 0xDF };
	private static final byte[] REMOCON_CODE_EQ_SOFT = new byte[] { 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x14, 0x31, 0x60 };
	private static final byte[] REMOCON_CODE_EQ_HEAVY = new byte[] { 0x51, 0x07, 0x01,
			0x02, 0x20, (byte) 0xA0, 0x14, (byte) 0xA0, (byte) 0xCF };

	/**
	 * Null until setBluetoothManagerService supplies it. Every send checks it first, so taps made
	 * before then only change the UI.
	 */
	private BluetoothManagerService mBluetoothManagerService;

	/**
	 * Created on the thread that constructs the fragment. It runs the volume repeat loop and
	 * carries the badge hide back from the timer thread.
	 */
	private Handler mHandler = new Handler();
	private ImageButton mButtonVolumeUp;
	private ImageButton mButtonVolumeDown;
	private ImageView mImageViewEq;
	/**
	 * Replaced on each EQ tap and kept so that a hide still waiting to run can be cancelled.
	 */
	private Timer mImageViewEqTimer;

	/**
	 * The repeat loop reads this before each click. onTouch and onDestroyView clear it to stop the
	 * loop.
	 */
	private boolean mIsLongClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// When the fragment is recreated from saved state, no view is inflated and null is
		// returned, so this call leaves the button and image fields unset.
		if (savedInstanceState != null) {
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_lt_remocon, container, false);

		// Interior Lights ON/OFF
		view.findViewById(R.id.buttonLightOn).setOnClickListener(this);
		view.findViewById(R.id.buttonLightOff).setOnClickListener(this);

		// Volume UP/DOWN
		mButtonVolumeUp = (ImageButton) view.findViewById(R.id.buttonVolumeUp);
		mButtonVolumeUp.setOnClickListener(this);
		mButtonVolumeUp.setOnLongClickListener(this);
		mButtonVolumeUp.setOnTouchListener(this);

		mButtonVolumeDown = (ImageButton) view.findViewById(R.id.buttonVolumeDown);
		mButtonVolumeDown.setOnClickListener(this);
		mButtonVolumeDown.setOnLongClickListener(this);
		mButtonVolumeDown.setOnTouchListener(this);

		// EQ
		mImageViewEq = (ImageView) view.findViewById(R.id.imageViewEq);

		view.findViewById(R.id.buttonEqFlat).setOnClickListener(this);
		view.findViewById(R.id.buttonEqClear).setOnClickListener(this);
		view.findViewById(R.id.buttonEqSoft).setOnClickListener(this);
		view.findViewById(R.id.buttonEqHeavy).setOnClickListener(this);

		// Timer Settings
		if (UiUtils.isTablet(getActivity())) {
			view.findViewById(R.id.buttonTimerSettings).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.buttonTimerSettings).setOnClickListener(this);
			// Change Background
			view.findViewById(R.id.layoutUpside).setBackgroundResource(0);
			view.findViewById(R.id.layoutDownside).setBackgroundResource(0);
			view.findViewById(R.id.viewSpaceTop).setVisibility(View.GONE);
			view.findViewById(R.id.viewSpaceMiddle).setVisibility(View.GONE);
			view.findViewById(R.id.viewSpaceBottom).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Clearing the flag makes a pending repeat runnable return at its next run instead of
		// clicking again. Cancelling the timer drops a scheduled hide for this view.
		mIsLongClick = false;
		if (mImageViewEqTimer != null) {
			mImageViewEqTimer.cancel();
		}
		super.onDestroyView();
	}

	public void setBluetoothManagerService(BluetoothManagerService bluetoothManagerService) {
		mBluetoothManagerService = bluetoothManagerService;
	}

	@Override
	public void onClick(View v) {
		// Each case sends at most one command. The EQ cases update the badge before the null
		// check, so the badge shows even when no service is set.
		switch (v.getId()) {
		// Interior Lights ON/OFF
		case R.id.buttonLightOn:
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_LIGHT_ON);
			}
			break;
		case R.id.buttonLightOff:
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_LIGHT_OFF);
			}
			break;
		
		// Volume UP/DOWN
		case R.id.buttonVolumeUp:
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_VOLUME_UP);
			}
			break;
		case R.id.buttonVolumeDown:
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_VOLUME_DOWN);
			}
			break;
			
		// EQ
		case R.id.buttonEqFlat:
			setImageViewEq(R.drawable.flat);
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_EQ_FLAT);
			}
			break;
		case R.id.buttonEqClear:
			setImageViewEq(R.drawable.clear);
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_EQ_CLEAR);
			}
			break;
		case R.id.buttonEqSoft:
			setImageViewEq(R.drawable.soft);
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_EQ_SOFT);
			}
			break;
		case R.id.buttonEqHeavy:
			setImageViewEq(R.drawable.heavy);
			if (mBluetoothManagerService != null) {
				mBluetoothManagerService.sendByteSpp(REMOCON_CODE_EQ_HEAVY);
			}
			break;
			
		// Timer Settings
		case R.id.buttonTimerSettings:
			// Only phones reach this case, because tablets hide the button and never attach the
			// listener.
			Intent intent = new Intent(getActivity(), LtTimerSettingsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(final View v) {
		// Only the two volume buttons start a repeat; any other view just returns false.
		if (v == mButtonVolumeUp || v == mButtonVolumeDown) {
			// Long click
			mIsLongClick = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsLongClick) {
						// stop
						return;
					}
					// performClick goes through onClick, so each tick sends one volume command.
					// With the 150 ms delay, holding the button sends about six or seven commands
					// per second.
					v.performClick();

					// repeat
					mHandler.postDelayed(this, 150);
				}
			});
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mButtonVolumeUp || v == mButtonVolumeDown) {
			// Touch up
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mIsLongClick = false;
			}
		}
		// Returning false lets the button's own touch handling carry on, so its pressed state,
		// click and long-click detection still work.
		return false;
	}

	private void setImageViewEq(int resId) {

		mImageViewEq.setImageResource(resId);
		mImageViewEq.setVisibility(View.VISIBLE);

		if (mImageViewEqTimer != null) {
			mImageViewEqTimer.cancel();
		}

		// 一定時間(3秒)後に非表示にする
		mImageViewEqTimer = new Timer();
		// The Timer runs its task on its own background thread, so the hide is posted to mHandler
		// to change the view there. Cancelling the old timer first restarts the window: tap Flat
		// at 0 s and Clear at 2 s, and the badge hides at 5 s, not at 3 s.
		mImageViewEqTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mImageViewEq.setVisibility(View.INVISIBLE);
					}
				});
			}
		}, 3000);
	}
}
