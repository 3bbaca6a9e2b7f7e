/*
 * Executes one setMode call with the stored mode on the MCU control interface and reports the
 * outcome: exec records an error code and the returned integer, and callbackState passes them,
 * with the player id, to the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetModeAPIを関数毎に定義
 */
public class SetModeCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_MODE	SETMODE
	private int mParamMode = 0;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetModeCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamMode = param;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		// A missing controller is reported as UN_SUPPORTED, and mResult stays at its initial 1.
		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			mResult = ctrl.setMode(mParamMode);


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
