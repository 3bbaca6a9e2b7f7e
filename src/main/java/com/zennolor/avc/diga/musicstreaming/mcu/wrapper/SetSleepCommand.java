/*
 * Sends a sleep-timer code to the MCU control interface's setSleep and keeps the error code and
 * returned integer; callbackState reports them, with the player id, to the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetSleepAPIを関数毎に定義
 */
public class SetSleepCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_SLEEP	SETSLEEP	bit0-3=Time remaining to sleep (0-3=Stop, 4-6=1-3min, 7-12=5-60min,
	// 13=90min, 14=120min)
	private int mParamSleep = 0;

	/**
	 * コンストラクタ
     *
     * @param id
     * @param listener
	 * @param Sleep
	 */
	public SetSleepCommand(String id, CommandListener<Integer> listener, int Sleep) {
		super(id, listener);
		// The code is stored as given; nothing here checks it against the bit ranges listed on the
		// field.
		mParamSleep = Sleep;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			// When this throws, mResult keeps the 1 from its initializer.
			mResult = ctrl.setSleep(mParamSleep);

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
