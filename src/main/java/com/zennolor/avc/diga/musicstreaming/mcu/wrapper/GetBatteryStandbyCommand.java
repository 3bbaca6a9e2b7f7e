/*
 * Reads the battery standby setting as an int from the MCU interface. After Command.run finishes
 * exec, it hands that value, with the error code, to an Integer listener on the main thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetBatteryStandbyCommand extends Command {
	/**
	 * Reported as 1 when the interface is missing or the call throws.
	 */
	private int mResult = 1;

	public GetBatteryStandbyCommand(String playerId,
			CommandListener<Integer> listener) {
		super(playerId, listener);
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		// NONE is set before the call; the catch blocks replace it on
		// UnsupportedOperationException or UnknownError.
		setError(McuControlError.NONE);
		try {
			mResult = mci.getBatteryStandby();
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
