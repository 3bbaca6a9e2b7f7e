/*
 * Edits one alarm slot held in an AlarmInfoItem that onCreate reads from the arguments.
 * onViewCreated copies its values into the widgets, and each widget listener then writes its
 * change straight back into that same item. The Set button hands the item to the activity's
 * OnAlarmSettingListener and shows a progress dialog. The activity later reports the outcome
 * through finishSet, which dismisses the progress and either closes the screen or shows a message.
 * On restore from saved state the arguments are not reread and onCreateView returns null, so no
 * view is built.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.avc.diga.musicstreaming.Funcs;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.McuAlarmTone;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;

public class AlarmSettingFragment extends Fragment implements View.OnClickListener, TimePicker.OnTimeChangedListener {

	/**
	 * The argument must carry a Serializable AlarmInfoItem under this key; onCreate casts and uses
	 * it without a null check.
	 */
	public static final String ARGUMENT_KEY_ALARM_INFO = "alarmInfo";

	/**
	 * Outcome passed to finishSet: SUCCESS closes the screen, while FAIL and REPEAT each show
	 * their own message dialog.
	 */
	public static enum SetResult {
		SUCCESS, FAIL, REPEAT
	};

	public interface OnAlarmSettingListener {
		public void onClickSetButton(AlarmInfoItem alarminfoitem);
	}

	/**
	 * Assigned only when the attached activity implements the interface; while null, the Set
	 * button does nothing.
	 */
	private OnAlarmSettingListener mOnAlarmSettingListener;

	private TimePicker mTime;
	private CheckBox mRepeatWeekly;
	private CheckBox mSun;
	private CheckBox mMon;
	private CheckBox mTue;
	private CheckBox mWed;
	private CheckBox mThu;
	private CheckBox mFri;
	private CheckBox mSat;
	private Spinner mMusicSource;
	private SeekBar mVolume;

	/**
	 * Edited in place by every listener below, and this same instance is what onClickSetButton
	 * receives.
	 */
	private AlarmInfoItem mAlarmInfoItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnAlarmSettingListener) {
			mOnAlarmSettingListener = (OnAlarmSettingListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != savedInstanceState) {
			return;
		}

		mAlarmInfoItem = (AlarmInfoItem) getArguments().getSerializable(ARGUMENT_KEY_ALARM_INFO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_alarm_setting, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			return;
		}

		TextView titleText = (TextView) view.findViewById(R.id.title);
		// The alarm number is shown one-based, so number 0 appends " 1" to the title text.
		titleText.append(" " + (mAlarmInfoItem.getAlarmNumber() + 1));

		mTime = (TimePicker) view.findViewById(R.id.time);
		mRepeatWeekly = (CheckBox) view.findViewById(R.id.repeat_weekly);
		mSun = (CheckBox) view.findViewById(R.id.sun);
		mMon = (CheckBox) view.findViewById(R.id.mon);
		mTue = (CheckBox) view.findViewById(R.id.tue);
		mWed = (CheckBox) view.findViewById(R.id.wed);
		mThu = (CheckBox) view.findViewById(R.id.thu);
		mFri = (CheckBox) view.findViewById(R.id.fri);
		mSat = (CheckBox) view.findViewById(R.id.sat);
		mMusicSource = (Spinner) view.findViewById(R.id.music_source);
		mVolume = (SeekBar) view.findViewById(R.id.volume);

		// Only lets a drag start on the thumb; touches elsewhere on the bar are consumed.
		mVolume.setOnTouchListener(new View.OnTouchListener() {

			// True from an ACTION_DOWN that lands on the thumb until the following ACTION_UP or
			// ACTION_CANCEL.
			private boolean mIsVolumeDragging;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Below Jelly Bean every touch passes through unchanged.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					return false;
				}

				if (v instanceof SeekBar) {
					SeekBar s = (SeekBar) v;

					// The flag is read before it is reset, so the UP or CANCEL that ends a drag
					// still reaches the SeekBar while the next gesture starts fresh.
					boolean b = mIsVolumeDragging;

					if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
						mIsVolumeDragging = false;
					}

					if (b) {
						return false;
					}

					// When no drag is active, only a DOWN inside the thumb bounds starts one; any
					// other event returns true and is consumed, so tapping the track away from the
					// thumb does not jump the value.
					if ((event.getAction() == MotionEvent.ACTION_DOWN)
					        && s.getThumb().getBounds().contains((int) event.getX(), (int) event.getY())) {
						mIsVolumeDragging = true;
					} else {
						return true;
					}
				}

				return false;
			}

		});
		// Initial values are filled in before the listeners are attached further down, so setting
		// the time does not fire onTimeChanged back into the item.
		mTime.setIs24HourView(true);
		mTime.setCurrentHour(mAlarmInfoItem.getStartHours());
		mTime.setCurrentMinute(mAlarmInfoItem.getStartMinutes());
		mRepeatWeekly.setChecked(mAlarmInfoItem.isWeeklyRepeat());
		mSun.setChecked(mAlarmInfoItem.isAlarmEnableSunday());
		mMon.setChecked(mAlarmInfoItem.isAlarmEnableMonday());
		mTue.setChecked(mAlarmInfoItem.isAlarmEnableTuesday());
		mWed.setChecked(mAlarmInfoItem.isAlarmEnableWednesday());
		mThu.setChecked(mAlarmInfoItem.isAlarmEnableThursday());
		mFri.setChecked(mAlarmInfoItem.isAlarmEnableFriday());
		mSat.setChecked(mAlarmInfoItem.isAlarmEnableSaturday());
		mMusicSource.setAdapter(createSpinnerAdapter());
		mMusicSource.setSelection(McuAlarmTone.toPosition(mAlarmInfoItem.getTone()));
		// The volume range is 0 to 50, and setProgress keeps the item's volume within that range
		// on the bar.
		mVolume.setMax(50);
		mVolume.setProgress(mAlarmInfoItem.getVolume());

		mTime.setOnTimeChangedListener(this);
		mRepeatWeekly.setOnClickListener(this);
		mSun.setOnClickListener(this);
		mMon.setOnClickListener(this);
		mTue.setOnClickListener(this);
		mWed.setOnClickListener(this);
		mThu.setOnClickListener(this);
		mFri.setOnClickListener(this);
		mSat.setOnClickListener(this);
		mMusicSource.setOnItemSelectedListener(mOnItemSelectedListener);
		mVolume.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

		view.findViewById(R.id.set_button).setOnClickListener(this);

		View btnDone = view.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SpeakerSettingsActivity) getActivity()).closeFragment();

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Collects tone names for positions 0, 1, 2 and so on until toMcuAlarmTone returns null, so
	 * spinner positions are contiguous from 0 and line up with toPosition and toValue.
	 */
	private ArrayAdapter<String> createSpinnerAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_clock_timer);

		int index = 0;
		
		while (true) {
			McuAlarmTone tone = McuAlarmTone.toMcuAlarmTone(index);
			if (tone == null) {
				break;
			}
			adapter.add(tone.getName(getResources()));
			
			index++;
		}

		return adapter;
	}

	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner position is converted to the tone value stored in the item; the volume
			// bar is disabled while BUZZER is selected and enabled for any other tone.
			mAlarmInfoItem.setTone(McuAlarmTone.toValue(position));
			
			McuAlarmTone toMcuAlarmTone = McuAlarmTone.toMcuAlarmTone(position);
			
			if (toMcuAlarmTone == McuAlarmTone.BUZZER) {
				mVolume.setEnabled(false);
			} else {
				mVolume.setEnabled(true);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Volume is written to the item only when a drag ends, not on each progress step.
		public void onStopTrackingTouch(SeekBar seekBar) {
			mAlarmInfoItem.setVolume(seekBar.getProgress());
		}

	};

	/**
	 * True when no day box is checked; the Set button then warns instead of sending.
	 */
	private boolean uncheckedAllDay() {
		return !(mSun.isChecked() || mMon.isChecked() || mTue.isChecked() || mWed.isChecked() || mThu.isChecked() || mFri.isChecked() || mSat
		        .isChecked());
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.repeat_weekly:
				mAlarmInfoItem.setWeeklyRepeat(mRepeatWeekly.isChecked());
				break;

			case R.id.sun:
				mAlarmInfoItem.setAlarmEnableSunday(mSun.isChecked());
				break;

			case R.id.mon:
				mAlarmInfoItem.setAlarmEnableMonday(mMon.isChecked());
				break;

			case R.id.tue:
				mAlarmInfoItem.setAlarmEnableTuesday(mTue.isChecked());
				break;

			case R.id.wed:
				mAlarmInfoItem.setAlarmEnableWednesday(mWed.isChecked());
				break;

			case R.id.thu:
				mAlarmInfoItem.setAlarmEnableThursday(mThu.isChecked());
				break;

			case R.id.fri:
				mAlarmInfoItem.setAlarmEnableFriday(mFri.isChecked());
				break;

			case R.id.sat:
				mAlarmInfoItem.setAlarmEnableSaturday(mSat.isChecked());
				break;

			case R.id.set_button:
				if (mOnAlarmSettingListener != null) {
					if (uncheckedAllDay()) {
						// Nothing is sent in this case; the item stays as edited so the user can
						// tick a day and press Set again.
						OkCancelDialogFragment.newInstance(this, getString(R.string.day_is_not_set), false).show(getFragmentManager(), null);
					} else {
						// Shows the progress dialog with a 60 * 1000L = 60000 ms argument before
						// handing the item to the listener; finishSet is what dismisses it.
						Funcs.showProgressDialog(getActivity(), 60 * 1000L, null);
						mOnAlarmSettingListener.onClickSetButton(mAlarmInfoItem);
					}
				}
				break;
		}
	}

	/**
	 * Called after onClickSetButton has been handled, and dismisses the progress dialog before
	 * every branch.
	 */
	public void finishSet(SetResult result) {
		Funcs.dismissProgressDialog();
		switch (result) {
			case SUCCESS:
				// This screen was added without a back stack entry: the activity removes it.
				((SpeakerSettingsActivity) getActivity()).closeFragment();
				break;

			case FAIL:
				OkCancelDialogFragment.newInstance(this, getString(R.string.currently_not_available), false).show(getFragmentManager(), null);
				break;

			case REPEAT:
				OkCancelDialogFragment.newInstance(this, getString(R.string.setting_is_repeated), false).show(getFragmentManager(), null);
				break;
		}
	}

	/**
	 * Fires on each picker change, so the item always holds the hour and minute currently shown.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mAlarmInfoItem.setStartHours(hourOfDay);
		mAlarmInfoItem.setStartMinutes(minute);
	}

}
