/*
 * Abstract volume, mute and equalizer interface; subclasses fill the shared fields, and
 * getVolumeMax returns whatever value they stored in mVolumeMax.
 */
package com.zennolor.avc.diga.musicstreaming.player;

public abstract class SoundController {

	protected int mVolume;
	protected int mVolumeMax;
	protected boolean mMute;

	public abstract int getVolume();

	public abstract void setVolume(int volume);

	public int getVolumeMax() {
		return mVolumeMax;
	}

	public abstract boolean getMute();

	public abstract void setMute(boolean mute);

	public abstract int getEqualizer();

	public abstract void setEqualizer();
}
