/*
 * Plain holder for volume, maximum, step and mute values; nothing is validated or clamped, and
 * each field stays 0 or false until its setter is called.
 */
package com.zennolor.avc.diga.musicstreaming.player;

public class SoundParameters {
	private int mVolume;
	private int mVolumeMax;
	private int mVolumeStep;
	private boolean mMute;

	public SoundParameters() {

	}

	public void setVolume(int volume) {
		mVolume = volume;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolumeMax(int volume_max) {
		mVolumeMax = volume_max;
	}

	public int getVolumeMax() {
		return mVolumeMax;
	}

	public void setMute(boolean mute) {
		mMute = mute;
	}

	public boolean getMute() {
		return mMute;
	}

	public void setVolumeStep(int step) {
		mVolumeStep = step;
	}

	public int getVolumeStep() {
		return mVolumeStep;
	}
}
