/*
 * Makes one setSpeakerStatus call with the stored mode on the MCU control interface; exec keeps
 * the error code and returned integer, and callbackState passes them, with the player id, to the
 * listener. Both of these methods are declared public.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetSpeakerStatusAPIを関数毎に定義
 */
public class SetSpeakerStatusCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_SPEAKER_STATUS	SETSPEAKERSTATUS	bit0-1
	private int mParamMode = 0;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param param
	 */
	public SetSpeakerStatusCommand(String id, CommandListener<Integer> listener, int param) {
		super(id, listener);
		mParamMode = param;
	}

	@Override
    public McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			// If this throws, the listener still receives mResult's initial 1 alongside the mapped
			// error.
			mResult = ctrl.setSpeakerStatus(mParamMode);


		} catch (UnsupportedOperationException e) {
			setError(McuControlError.UN_SUPPORTED);
		} catch (UnknownError e) {
			setError(McuControlError.ERROR);
		}

		return getError();
	}

	@Override
    public void callbackState(CommandListener<?> listener) {
		((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
	}
}
