/*
 * Runs one setClearModeDialog call on the MCU control interface and reports it: exec stores an
 * error code and the returned integer, and callbackState later passes both, with the player id, to
 * the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetClearModeDialogAPIを関数毎に定義
 */
public class SetClearModeDialogCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_CLEAR_MODE_DIALOG	SETCLEARMODEDIALOG
	private int mParamMode = 0;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetClearModeDialogCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamMode = param;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		// Reset before the call so an earlier error is not reported for this run; after this point
		// only the two catches below can change it.
		setError(McuControlError.NONE);

		try {
			mResult = ctrl.setClearModeDialog(mParamMode);


		} catch (UnsupportedOperationException e) {
			setError(McuControlError.UN_SUPPORTED);
		} catch (UnknownError e) {
			setError(McuControlError.ERROR);
		}

		return getError();
	}

	@Override
	protected void callbackState(CommandListener<?> listener) {
		((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
	}
}
