/*
 * Issues one setSurroundMode call with the stored mode on the MCU control interface; exec records
 * an error code and the returned integer, and callbackState passes both, with the player id, to
 * the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetSurroundModeAPIを関数毎に定義
 */
public class SetSurroundModeCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_SURROUND_MODE 	SETSURROUNDMODE
	private int mParamMode = 0;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetSurroundModeCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamMode = param;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		// No controller means no call: the error becomes UN_SUPPORTED and the result stays at 1.
		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		// Cleared here so that an error set before this call is not reported after a successful
		// call.
		setError(McuControlError.NONE);

		try {

			mResult = ctrl.setSurroundMode(mParamMode);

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
