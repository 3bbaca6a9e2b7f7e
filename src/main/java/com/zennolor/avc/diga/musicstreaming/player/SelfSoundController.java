/*
 * Controls the device's STREAM_MUSIC volume through the system AudioManager, reading the maximum
 * once in the constructor and clamping every write to it.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import android.content.Context;
import android.media.AudioManager;

public class SelfSoundController extends SoundController {

	private AudioManager mAudioManager;

	public SelfSoundController(Context context) {
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		mMute = false;
		mVolumeMax = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int getVolume() {
		// Re-reads the live stream volume on each call, so the cached mVolume follows changes made
		// elsewhere.
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;

	}

	public void setVolume(int volume) {
		// Clamps to 0..mVolumeMax; for example, with a maximum of 15 a request of 20 sets 15 and a
		// request of -3 sets 0.
		if (volume < 0) {
			volume = 0;
		} else if (volume > mVolumeMax) {
			volume = mVolumeMax;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

	}

	public boolean getMute() {
		return mMute;

	}

	public void setMute(boolean mute) {
		if (mute) {
		} else {
			mMute = false;
		}
	}

	public int getEqualizer() {
		return 0;
	}

	public void setEqualizer() {
	}
}
