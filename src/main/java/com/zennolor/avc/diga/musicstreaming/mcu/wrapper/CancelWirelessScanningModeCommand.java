/*
 * Asks the MCU interface to cancel wireless scanning mode on the worker thread and reports how it
 * went through the shared Command flow. exec records an error code and an int result, and
 * callbackState later hands both to the listener on the main thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class CancelWirelessScanningModeCommand extends Command {
	/**
	 * Stays 1 when mci is null or the MCU call throws, so the listener then receives 1 alongside
	 * the non-NONE error code.
	 */
	private int mResult = 1;

	public CancelWirelessScanningModeCommand(String playerId,
			CommandListener<Integer> listener) {
		super(playerId, listener);
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		setError(McuControlError.NONE);
		try {
			mResult = mci.cancelWirelessScanningMode();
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
