/*
 * Binds one row per Player in a volume list. Each row shows an icon and name, a seek bar sized to
 * the player's maximum volume, step buttons that repeat on long press, and a settings button.
 * Seek-bar drags and button presses all go through changedProgress. It notifies the optional
 * MyVolumeInterface listener, then writes the bar's progress to the player on a background thread.
 * Only one write per row runs at a time, and changes made meanwhile collapse into one follow-up
 * write. A single Handler runs repeat ticks and write completions, and one shared runnable field
 * lets only one auto-repeat run across all rows.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.widget.AllPlaySpeakerImageView;
import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.EventListener;
import java.util.List;

public class VolumeSettingAdapter extends ArrayAdapter<Player> {

	private LayoutInflater mLayoutInflater = null;
	private Activity mActivity = null;
	/**
	 * Binds to the looper of the thread that builds the adapter. Repeat ticks and write
	 * completions both run here, so holder state is never touched by the write threads themselves.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The auto-repeat tick now scheduled, or null. It is shared by every row, so starting a repeat
	 * on one row cancels any other, and StopTouchState clears it on release.
	 */
	private Runnable mVolumeRunnable = null;
	/**
	 * Optional observer of drag start, drag stop and every progress change. It is null after
	 * removeListener, and each call site then skips it.
	 */
	private MyVolumeInterface mMyVolumeListener = null;
	
	public VolumeSettingAdapter(Activity context, List<Player> objects) {
		super(context, R.layout.list_item_volume_setting, objects);
		mLayoutInflater = LayoutInflater.from(context);
		// getView and changedProgress cast this to MainActivity, so the adapter only works when
		// built from that activity.
		mActivity = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_volume_setting, parent, false);
			
			holder = new ViewHolder();
			holder.imageView            = (AllPlaySpeakerImageView) convertView.findViewById(R.id.speakerIcon);
			holder.textView             = (TextView) convertView.findViewById(R.id.TextViewPlayerName);
			holder.settingButton        = (ImageButton) convertView.findViewById(R.id.SettingButton);
			holder.seekBar              = (SeekBar)convertView.findViewById(R.id.SeekBarPlayerVolume);
			holder.upButton             = (ImageButton)convertView.findViewById(R.id.PlayerVolumeUpButton);
			holder.downButton           = (ImageButton)convertView.findViewById(R.id.PlayerVolumeDownButton);
			holder.minImage             = (ImageView)convertView.findViewById(R.id.PlayerVolumeMinImageView);
			holder.maxImage             = (ImageView)convertView.findViewById(R.id.PlayerVolumeMaxImageView);
			holder.player               = null;
			holder.thread               = null;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Player player              = getItem(position);
		holder.imageView.setPlayerId(player.getID());
		holder.textView.setText(player.getDisplayName());
		// Max is set before progress because setProgress clamps to the current max. For example, a
		// recycled row whose max was 50 would cut a volume of 80 down to 50 if progress came
		// first.
		holder.seekBar.setMax(player.getMaxVolume());
		holder.seekBar.setProgress(player.getVolume());
		// The thread field is kept on rebind, so a write still in flight finishes and clears it
		// through the identity check in changedProgress.
		holder.pending = false;
		
		holder.settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpeakerSettingsActivity.startActivity(mActivity, player.getID());
				((MainActivity)mActivity).getPlayingFragment().closeVolumeSettingLayout();
			}
		});
		
		// Touches off the thumb are consumed, so tapping the track does not jump the volume. A
		// DOWN on the thumb starts a drag, and every event up to UP or CANCEL then goes to the
		// SeekBar.
		holder.seekBar.setOnTouchListener(new View.OnTouchListener() {
			boolean mIsVolumeDragging;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Below API 16 this returns false and the SeekBar handles every touch itself.
				// getThumb, used below, needs API 16.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					if(v instanceof SeekBar){
						SeekBar bar = (SeekBar) v;
						// The flag is copied before it is cleared, so the UP or CANCEL that ends a
						// drag still reaches the SeekBar.
						boolean isVolumeDragging = mIsVolumeDragging;
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							mIsVolumeDragging = false;
						}
						if(isVolumeDragging){
							return false;
						}
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							if(bar.getThumb().getBounds().contains((int) event.getX(), (int) event.getY())){
								mIsVolumeDragging = true;
								return false;
							}
						}
						return true;
					}
				}
				return false;
			}
		});
		final ViewHolder viewHolder = holder;
		holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mMyVolumeListener != null) {
					mMyVolumeListener.stopTrackingTouch();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(mMyVolumeListener != null) {
					mMyVolumeListener.startTrackingTouch();
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags write here. The step buttons call setProgress (fromUser false)
				// and then changedProgress themselves, and the binding in getView triggers no
				// write.
				if(fromUser) {
					changedProgress(viewHolder, player);
				}
			}
		});
		
		// The step comes from the selected device, not from this row's player, and is read once
		// per bind.
		final int volStep	= getVolumeStep(player);

		View.OnClickListener StartDownClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volumeDown(viewHolder, player, volStep);
			}
		};
		
		View.OnLongClickListener StartDownState = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startCyclicVolumeDown(viewHolder, player, volStep);
				return false;
			}
		};
		
		View.OnClickListener StartUpClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volumeUp(viewHolder, player, volStep);
			}
		};
		
		View.OnLongClickListener StartUpState = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startCyclicVolumeUp(viewHolder, player, volStep);
				return false;
			}
		};
		
		// Ends auto-repeat when the finger lifts. It returns false so the view still sees the
		// press as a click or a long click.
		View.OnTouchListener StopTouchState = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && (mVolumeRunnable != null)) {
					mHandler.removeCallbacks(mVolumeRunnable);
					mVolumeRunnable = null;
				}
				return false;
			}
		};
		/*
		 *	Button Down
		 */
		holder.downButton.setOnClickListener(StartDownClickListener);
		holder.downButton.setOnLongClickListener(StartDownState);
		holder.downButton.setOnTouchListener(StopTouchState);
		// The min and max icons are extra touch targets that behave exactly like the down and up
		// buttons.
		holder.minImage.setOnClickListener(StartDownClickListener);
		holder.minImage.setOnLongClickListener(StartDownState);
		holder.minImage.setOnTouchListener(StopTouchState);
		
		/*
		 *	Button Up
		 */
		holder.upButton.setOnClickListener(StartUpClickListener);
		holder.upButton.setOnLongClickListener(StartUpState);
		holder.upButton.setOnTouchListener(StopTouchState);
		holder.maxImage.setOnClickListener(StartUpClickListener);
		holder.maxImage.setOnLongClickListener(StartUpState);
		holder.maxImage.setOnTouchListener(StopTouchState);
		
		return convertView;
	}
	
	private void changedProgress(final ViewHolder holder, final Player player) {
		if(mMyVolumeListener != null) {
			mMyVolumeListener.changeProgress();
		}
		// When a recycled holder is bound to another player, the old in-flight thread is
		// forgotten. Its completion then fails the identity check below and is ignored.
		if(holder.player == null || !holder.player.equals(player)) {
			holder.player = player;
			holder.thread = null;
			holder.pending = false;
		}

		// Each row runs at most one volume write at a time. Changes that arrive while a write is
		// in flight are marked pending and the latest progress is sent once it finishes. The value
		// sent is the progress read here, and holder.thread is cleared on the handler's thread.
		if(holder.thread != null) {
			holder.pending = true;
		}
		if(holder.thread == null) {
			// Progress is read on this thread before the write starts. The value captured here,
			// not any later one, is sent to the player.
			final int progress = holder.seekBar.getProgress();
			((MainActivity)mActivity).getPlayingFragment().startVolumeChange(player);
			holder.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					player.setVolume(progress);
					// Marks which write finished, so a completion from a write forgotten after
					// rebinding does nothing.
					final Thread finished = Thread.currentThread();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(holder.thread != finished) {
								return;
							}
							holder.thread = null;
							if(holder.pending) {
								holder.pending = false;
								// Re-entering sends the bar's current value. For example, three
								// drag steps during one write end in a single further write with
								// the last value.
								changedProgress(holder, player);
							}
						}
					});
				}
			});
			if(holder.thread != null) {
				holder.thread.start();
			}
		}
    }
	
	public void setmMyVolumeListener(MyVolumeInterface listener) {
		this.mMyVolumeListener = listener;
	}
	
	public void removeListener() {
		mMyVolumeListener = null;
	}
	
	public interface MyVolumeInterface extends EventListener {
		void changeProgress();
		void startTrackingTouch();
		void stopTrackingTouch();
	}
	
	/**
	 * Returns 0 when no device is selected. The buttons then leave progress unchanged but still
	 * trigger a write.
	 */
	private int getVolumeStep(Player player) {
		int volStep 	= 0;
		Device device	= PlaybackManager.getInstance().getSelectDevice();
		if (device == null) {
			return volStep;
		}
		volStep = device.getVolumeStep();

		return volStep;
	}
	
	private void startCyclicVolumeUp(final ViewHolder holder, final Player player, final int volStep) {
		if(mVolumeRunnable != null) {
			mHandler.removeCallbacks(mVolumeRunnable);
		}
		// The first step runs at once. Each tick then reposts the field itself until
		// StopTouchState removes it and sets it to null.
		mHandler.post(mVolumeRunnable = new Runnable() {
			@Override
			public void run() {
				volumeUp(holder, player, volStep);
				// For example, at progress 40 the next tick comes after 50 ms, and at 80 after 100
				// ms.
				int progress	= holder.seekBar.getProgress();
				// repeat more slowly from volume 70 upwards
				int speed		= progress < 70 ? 50 : 100;
				mHandler.postDelayed(mVolumeRunnable, speed);
			}
		});
	}
	
	private void startCyclicVolumeDown(final ViewHolder holder, final Player player, final int volStep) {
		if(mVolumeRunnable != null) {
			mHandler.removeCallbacks(mVolumeRunnable);
		}
		mHandler.post(mVolumeRunnable = new Runnable() {
			@Override
			public void run() {
				volumeDown(holder, player, volStep);
				// Down repeats every 10 ms at any level. With a step of 2, going from 100 to 0
				// takes 50 ticks.
				mHandler.postDelayed(mVolumeRunnable, 10);
			}
		});
	}
	
	private void volumeUp(final ViewHolder holder, final Player player, final int volStep) {
		int progress = holder.seekBar.getProgress();
		// SeekBar clamps progress to 0..max. For example, progress 98 with step 5 and max 100
		// stops at 100.
		holder.seekBar.setProgress(progress + volStep);
		changedProgress(holder, player);
	}
	
	private void volumeDown(final ViewHolder holder, final Player player, final int volStep) {
		int progress = holder.seekBar.getProgress();
		holder.seekBar.setProgress(progress - volStep);
		changedProgress(holder, player);
	}
	
	/**
	 * Per-row cache of views plus write state: the player last written, the in-flight thread (null
	 * when none) and whether another change is waiting.
	 */
	private static class ViewHolder {
		AllPlaySpeakerImageView imageView;
		TextView textView;
		ImageButton settingButton;
		SeekBar seekBar;
		Player	player;
		Thread thread;
		boolean pending;
		ImageButton upButton;
		ImageButton downButton;
		ImageView minImage;
		ImageView maxImage;
	}
}
