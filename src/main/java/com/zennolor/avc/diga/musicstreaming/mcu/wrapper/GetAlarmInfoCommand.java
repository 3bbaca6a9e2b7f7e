/*
 * Fetches alarm information from the MCU interface on the worker thread. It delivers that
 * information, with an error code, to an AlarmInfoStatus listener on the main thread via the base
 * Command run flow.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoStatus;

public class GetAlarmInfoCommand extends Command {
	/**
	 * Stays null if mci is null or getAlarmInfo throws, so the listener receives null together
	 * with the non-NONE error.
	 */
	private AlarmInfoStatus mResult = null;

	public GetAlarmInfoCommand(String playerId,
			CommandListener<AlarmInfoStatus> listener) {
		super(playerId, listener);
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		// Set to NONE before the call so that only a caught exception changes it:
		// UnsupportedOperationException maps to UN_SUPPORTED and UnknownError to ERROR.
		setError(McuControlError.NONE);
		try {
			mResult = mci.getAlarmInfo();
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
		((CommandListener<AlarmInfoStatus>) listener).onCommandListener(
				getPlayerId(), getError(), mResult);
	}
}
