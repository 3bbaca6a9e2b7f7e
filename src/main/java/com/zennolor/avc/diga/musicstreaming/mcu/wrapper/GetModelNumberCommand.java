/*
 * Reads the model number as an int from the MCU interface. After Command.run executes exec, it
 * passes that number with the error code to an Integer listener on the main thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetModelNumberCommand extends Command {
	/**
	 * Stays 1 when the interface is null or getModelNumber throws.
	 */
	private int mResult = 1;

	public GetModelNumberCommand(String playerId,
			CommandListener<Integer> listener) {
		super(playerId, listener);
	}

	@Override
	protected McuControlError exec(McuControlInterface mci) {
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}
		// Cleared to NONE before the call so a successful read reports NONE.
		setError(McuControlError.NONE);
		try {
			mResult = mci.getModelNumber();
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
