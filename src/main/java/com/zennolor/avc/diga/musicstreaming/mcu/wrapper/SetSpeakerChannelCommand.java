/*
 * Sets the speaker channel mode through the MCU control interface and reports the mode that took
 * effect. The requested mode is echoed back on success. An exception, a NOT_IMPLEMENTS result or
 * any other non-NONE result instead makes the listener receive STEREO, together with ERROR or
 * UN_SUPPORTED.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface.Error;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface.SpeakerChannelMode;

/**
 * SetSpeakerChannelAPIをコンテキスト毎に定義
 */
public class SetSpeakerChannelCommand extends Command {
	
	// API実行結果 
	private SpeakerChannelMode mResult;

	private SpeakerChannelMode mParamMode = null;

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param listener
	 * @param Mode
	 */
	public SetSpeakerChannelCommand(String id, CommandListener<SpeakerChannelMode> listener, SpeakerChannelMode Mode) {
		super(id, listener);
		mParamMode = Mode;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {
		// Starts at NONE so that, when the call throws, the checks below see NONE and keep the
		// ERROR and STEREO set by the catch.
		Error error = Error.NONE;

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			mResult = mParamMode;
			// コマンド実行処理
			// 実行処理
			error = ctrl.setSpeakerChannelMode(mResult);

		} catch (Exception e) {
			setError(McuControlError.ERROR);
			// 失敗時の結果はSTEREOで送出
			mResult = SpeakerChannelMode.STEREO;
		}

		// A returned NOT_IMPLEMENTS is the only path to UN_SUPPORTED here; every caught exception
		// maps to ERROR instead.
		if (error.equals(Error.NOT_IMPLEMENTS)) {
			setError(McuControlError.UN_SUPPORTED);
			mResult = SpeakerChannelMode.STEREO;
		} else if (!error.equals(Error.NONE)) {
			setError(McuControlError.ERROR);
			mResult = SpeakerChannelMode.STEREO;
		}

		return getError();
	}

	@Override
	protected void callbackState(CommandListener<?> listener) {
		// コールバック処理
		((CommandListener<SpeakerChannelMode>) listener).onCommandListener(getPlayerId(), getError(), mResult);
	}

}
