/*
 * Applies one preset EQ value through the MCU control interface's setPresetEQ and records the
 * error code and returned integer in exec; callbackState gives them, with the player id, to the
 * listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetPresetEQAPIをコンテキスト毎に定義
 */
public class SetPresetEQCommand extends Command {
	
	// API実行結果 
	private int mResult = 1;


	private int mParamMode = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetPresetEQCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamMode = param;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {
		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			// mResult stays at 1 when this throws, so listeners must read the error code and not
			// only the result.
			mResult = ctrl.setPresetEQ(mParamMode);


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
