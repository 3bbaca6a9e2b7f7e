/*
 * Sends hours, minutes, seconds and day of week to the MCU control interface's setClock in a
 * single call, keeps the error code and returned integer, and later hands them, with the player
 * id, to the listener. It also logs the outcome before returning, which the neighbouring commands
 * do not.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetClockAPIを関数毎に定義
 */
public class SetClockCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_CLOCK			SETCLOCK			bit0-5=Hours
	private int mParamHours;
	// COMMAND_SET_CLOCK			SETCLOCK			bit0-5=Minutes
	private int mParamMinutes;
	// COMMAND_SET_CLOCK			SETCLOCK			bit0-5=Seconds
	private int mParamSeconds;
	// COMMAND_SET_CLOCK			SETCLOCK			bit0-3 (0-6=MON-SUN)
	private int mParamDayOfWeek;

	/**
	 * コンストラクタ
     *
     * @param id
     * @param listener
	 * @param Hours
	 * @param Minutes
	 * @param Seconds
	 * @param DayOfWeek
	 */
	public SetClockCommand(String id, CommandListener<Integer> listener, int Hours, int Minutes, int Seconds, int DayOfWeek) {
		super(id, listener);
		mParamHours = Hours;
		mParamMinutes = Minutes;
		mParamSeconds = Seconds;
		mParamDayOfWeek = DayOfWeek;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {
		// Without a controller the call is skipped, mResult keeps its initial 1, and the listener
		// sees UN_SUPPORTED.
		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			mResult = ctrl.setClock(mParamHours, mParamMinutes, mParamSeconds, mParamDayOfWeek);

		} catch (UnsupportedOperationException e) {
			// Only UnsupportedOperationException and UnknownError are mapped; any other throwable
			// leaves exec with the error still NONE.
			setError(McuControlError.UN_SUPPORTED);

		} catch (UnknownError e) {
			setError(McuControlError.ERROR);

		}

		// Reached only when the call was attempted, because the null-controller path returns
		// earlier; DEBUG, which is false here, is passed as the first argument.
		MyLog.v(DEBUG, TAG, "id = " + getPlayerId() + " result = " + mResult + " error = " + getError());
		return getError();

	}

	@Override
	protected void callbackState(CommandListener<?> listener) {
		((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
	}

    private static final String TAG = SetClockCommand.class.getSimpleName();
    // for debug
    private static final boolean DEBUG = false;
}
