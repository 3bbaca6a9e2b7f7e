/*
 * Issues one setDBass call with the stored mode through the MCU control interface and maps its two
 * expected exception types to error codes; callbackState then delivers the error, the player id
 * and the returned integer to the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetDBassAPIを関数毎に定義
 */
public class SetDBassCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_DBASS	SETDBASS DBass bit0-1
	private int mParamMode = 0;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetDBassCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamMode = param;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			// If this throws, mResult is not assigned, so the listener receives its initial value
			// of 1 together with the mapped error.
			mResult = ctrl.setDBass(mParamMode);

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
