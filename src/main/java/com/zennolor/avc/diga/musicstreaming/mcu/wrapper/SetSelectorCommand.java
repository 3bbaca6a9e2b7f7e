/*
 * Switches the selector through one setSelector call on the MCU control interface; exec records an
 * error code and the returned integer, and callbackState passes both, with the player id, to the
 * listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetSelectorAPIを関数毎に定義
 */
public class SetSelectorCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_SELECTOR	SETSELECTOR
	private int mParamSelector = 0;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetSelectorCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamSelector = param;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		// Reset before the call so a previous run's error is not reported; after this point only
		// the two catches below can change it.
		setError(McuControlError.NONE);

		try {
			mResult = ctrl.setSelector(mParamSelector);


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
