/*
 * Fetches the latest status object from the MCU interface on the worker thread and reports it,
 * with an error code, to a LatestStatus listener on the main thread through Command.run.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.LatestStatus;

public class GetLatestStatusCommand extends Command {
	/**
	 * Null when exec bails out on a null interface or getLatestStatus throws.
	 */
	private LatestStatus mResult = null;

	public GetLatestStatusCommand(String playerId,
			CommandListener<LatestStatus> listener) {
		super(playerId, listener);
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		// NONE is recorded first; failures map to UN_SUPPORTED or ERROR in the catch blocks below.
		setError(McuControlError.NONE);
		try {
			mResult = mci.getLatestStatus();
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
		((CommandListener<LatestStatus>) listener).onCommandListener(
				getPlayerId(), getError(), mResult);
	}
}
