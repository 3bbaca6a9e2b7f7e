/*
 * Requests folder music information from the MCU interface and delivers the FolderMusicInfoStatus,
 * with an error code, to the listener on the main thread. Three constructors fill different
 * subsets of the five request parameters, and exec always forwards all five, so fields a
 * constructor does not set go through as -1. Command.run calls exec on the worker thread before
 * posting callbackState.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicInfoStatus;

public class GetFolderMusicInfoCommand extends Command {
	private FolderMusicInfoStatus mResult = null;
	/**
	 * -1 is the value sent for any parameter the chosen constructor leaves unset; for example, the
	 * selector-and-media constructor sends folder, track and preset channel as -1.
	 */
	private int mParamSelector = -1;
	private int mParamMedia = -1;
	private int mParamFolderNumber = -1;
	private int mParamTrackNumber = -1;
	private int mParamPresetChannel = -1;

	public GetFolderMusicInfoCommand(String playerId,
			CommandListener<FolderMusicInfoStatus> listener, int selector,
			int media) {
		super(playerId, listener);
		mParamSelector = selector;
		mParamMedia = media;
	}

	/**
	 * Sets the preset channel only; folder and track numbers are sent as -1.
	 */
	public GetFolderMusicInfoCommand(String playerId,
			CommandListener<FolderMusicInfoStatus> listener, int selector,
			int media, int presetChannel) {
		super(playerId, listener);
		mParamSelector = selector;
		mParamMedia = media;
		mParamPresetChannel = presetChannel;
	}

	/**
	 * Sets folder and track; the preset channel is sent as -1.
	 */
	public GetFolderMusicInfoCommand(String playerId,
			CommandListener<FolderMusicInfoStatus> listener, int selector,
			int media, int folder, int track) {
		super(playerId, listener);
		mParamSelector = selector;
		mParamMedia = media;
		mParamFolderNumber = folder;
		mParamTrackNumber = track;
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		setError(McuControlError.NONE);
		try {
			mResult = mci.getFolderMusicInfo(mParamSelector, mParamMedia,
					mParamFolderNumber, mParamTrackNumber, mParamPresetChannel);
		} catch (UnsupportedOperationException e) {
			setError(McuControlError.UN_SUPPORTED);
		} catch (UnknownError e) {
			setError(McuControlError.ERROR);
		}
		return getError();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void callbackState(CommandListener<?> listener) {
		((CommandListener<FolderMusicInfoStatus>) listener).onCommandListener(
				getPlayerId(), getError(), mResult);
	}
}
