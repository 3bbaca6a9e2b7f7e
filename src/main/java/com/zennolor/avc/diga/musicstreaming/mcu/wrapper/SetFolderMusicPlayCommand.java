package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.FolderMusicPlayStatus;

/**
 * SetFolderMusicPlayAPIを関数毎に定義
 */
public class SetFolderMusicPlayCommand extends Command {
	// API実行結果
	private FolderMusicPlayStatus mResult = null;

	// COMMAND_SET_FOLDER_MUSIC_PLAY	SETFOLDERMUSICPLAY				Selector
	private int mParamSelector = -1;

	// COMMAND_SET_FOLDER_MUSIC_PLAY	SETFOLDERMUSICPLAY				ByCodeMedia
	private int mParamMedia = -1;

	// COMMAND_SET_FOLDER_MUSIC_PLAY	SETFOLDERMUSICPLAY	bit0-2=Folder number
	private int mParamFolderNumber = -1;

	// COMMAND_SET_FOLDER_MUSIC_PLAY	SETFOLDERMUSICPLAY	bit0-2=Track number
	private int mParamTrackNumber = -1;

	// COMMAND_PLAY_SEL_INTERNET_RADIO	PLAY_SEL_INTERNET_RADIO	DMaccessInternetRadioTracks(9)
	private int mParamPresetNumber = -1;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param mParamSelector 下位局選択（DeviceとInternet Radio）
	 * @param mParamMedia メディア選択（SD、USB）
	 */
	public SetFolderMusicPlayCommand(String id, CommandListener<FolderMusicPlayStatus> listener, int mParamSelector,
			int mParamMedia) {

		// Only selector and media are set. Folder, track and preset numbers stay at -1.
		super(id, listener);

		this.mParamSelector = mParamSelector;
		this.mParamMedia = mParamMedia;
	}

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param mParamSelector 下位局選択（DeviceとInternet Radio）
	 * @param mParamMedia メディア選択（SD、USB）
	 * @param PresetNumber インターネットラジオのプリセットNO.
	 */
	public SetFolderMusicPlayCommand(String id, CommandListener<FolderMusicPlayStatus> listener, int mParamSelector,
			int mParamMedia, int PresetNumber) {

		// Folder and track numbers stay at -1. Only the preset number is added to selector and
		// media.
		super(id, listener);

		this.mParamSelector = mParamSelector;
		this.mParamMedia = mParamMedia;
		this.mParamPresetNumber = PresetNumber;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param listener
	 * @param FolderNumber
	 * @param TrackNumber
	 */
	public SetFolderMusicPlayCommand(String id, CommandListener<FolderMusicPlayStatus> listener, int mParamSelector,
			int mParamMedia, int FolderNumber, int TrackNumber) {

		// The preset number stays at -1 here. All five fields go to ctrl on every call, with -1
		// for the unused ones.
		super(id, listener);

		this.mParamSelector = mParamSelector;
		this.mParamMedia = mParamMedia;
		this.mParamFolderNumber = FolderNumber;
		this.mParamTrackNumber = TrackNumber;
	}

	/**
	 * mResult stays null when ctrl is null or the call throws, so listeners must accept a null
	 * status. An unsupported operation reports UN_SUPPORTED; an unknown error reports ERROR.
	 */
	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		// コマンド実行処理
		setError(McuControlError.NONE);

		try {
			// 実行処理
			mResult = ctrl.setFolderMusicPlay(mParamSelector, mParamMedia, mParamFolderNumber, mParamTrackNumber,
					mParamPresetNumber);

		} catch (UnsupportedOperationException e) {
			setError(McuControlError.UN_SUPPORTED);
		} catch (UnknownError e) {
			setError(McuControlError.ERROR);
		}

		return getError();
	}

	@Override
	protected void callbackState(CommandListener<?> listener) {
		// コールバック処理
		((CommandListener<FolderMusicPlayStatus>) listener).onCommandListener(getPlayerId(), getError(), mResult);
	}

}
