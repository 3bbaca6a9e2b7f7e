/*
 * Holds one player's playback snapshot: a PLAYER_STATE value plus an McuSelector and flags for MCU
 * mode, whether playback controls are allowed, and Spotify. Both constructors start with
 * McuSelector.DUMMY, controls enabled and Spotify off, and callers change any field only through
 * its setter.
 */
package com.zennolor.avc.diga.musicstreaming.player;

import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class PlayerState {

	public enum PLAYER_STATE {
		NOT_EXIST, PLAY, PAUSE, STOP
	};

	private PLAYER_STATE mState;
	private McuSelector mMcuSelector;

	/**
	 * Set only here and through setIsMcu; neither constructor touches it, so it always starts
	 * false.
	 */
	private boolean mIsMcu = false;

	private boolean mCanPlaybackControls;
	/**
	 * フラグ：Spotify判定.
	 */
	private boolean mIsSpotify;

	/**
	 * The no-argument form starts in NOT_EXIST.
	 */
	public PlayerState() {
		mState = PLAYER_STATE.NOT_EXIST;
		mMcuSelector = McuSelector.DUMMY;
		mCanPlaybackControls = true;
		mIsSpotify = false;
	}

	public PlayerState(PLAYER_STATE state) {
		mState = state;
		mMcuSelector = McuSelector.DUMMY;
		mCanPlaybackControls = true;
		mIsSpotify = false;
	}

	public boolean isMcu() {
		return mIsMcu;
	}

	public void setIsMcu(boolean mcu) {
		mIsMcu = mcu;
	}

	public PLAYER_STATE getState() {
		return mState;
	}

	public void setState(PLAYER_STATE state) {
		mState = state;
	}

	public McuSelector getMcuSelector() {
		return mMcuSelector;
	}

	public void setMcuSelector(McuSelector selector) {
		mMcuSelector = selector;
	}

	public boolean canPlaybackControls() {
		return mCanPlaybackControls;
	}

	public void setCanPlaybackControls(boolean b) {
		mCanPlaybackControls = b;
	}

	public boolean isSpotify() {
		return mIsSpotify;
	}

	public void setIsSpotify(boolean isSpotify) {
		this.mIsSpotify = isSpotify;
	}

}
