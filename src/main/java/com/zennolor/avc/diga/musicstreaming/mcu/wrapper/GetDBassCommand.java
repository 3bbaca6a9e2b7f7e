/*
 * Fetches the getDBass value from the MCU interface on the worker thread and passes it, with the
 * error code, to an Integer listener on the main thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetDBassCommand extends Command {
	/**
	 * 1 is reported when the interface is null or getDBass throws.
	 */
	private int mResult = 1;

	public GetDBassCommand(String playerId, CommandListener<Integer> listener) {
		super(playerId, listener);
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		// Reset to NONE, then overwritten only by the UnsupportedOperationException or
		// UnknownError handlers.
		setError(McuControlError.NONE);
		try {
			mResult = mci.getDBass();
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
		((CommandListener<Integer>) listener).onCommandListener(getPlayerId(),
				getError(), mResult);
	}
}
