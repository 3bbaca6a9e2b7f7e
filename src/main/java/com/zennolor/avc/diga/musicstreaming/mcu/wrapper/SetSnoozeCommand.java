/*
 * Sends a snooze code to the MCU control interface's setSnooze and records the error code and
 * returned integer; callbackState hands them, with the player id, to the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetSnoozeAPIを関数毎に定義
 */
public class SetSnoozeCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_SNOOZE			SETSNOOZE			bit0-3=SNOOZE(0-5=STOP, SNOOZEが終わった(APIのStopAlarmが呼ばれた)状態にする、
	// 6-11=5-30min, 12=AlarmBack, 13=Alarm On)
	private int mParamSnooze = 0;

	/**
	 * コンストラクタ
     *
     * @param id
     * @param listener
	 * @param Snooze
	 */
	public SetSnoozeCommand(String id, CommandListener<Integer> listener, int Snooze) {
		super(id, listener);
		// The value is stored unchecked, so a value outside the ranges listed on the field goes to
		// the controller as it is.
		mParamSnooze = Snooze;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {
		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			mResult = ctrl.setSnooze(mParamSnooze);

		} catch (UnsupportedOperationException e) {
			// UnsupportedOperationException maps to UN_SUPPORTED and UnknownError maps to ERROR;
			// other throwables are not caught here, and mResult keeps 1 in either mapped case.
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
