/*
 * Turns equalisation on or off through the MCU control interface and judges success from the
 * returned Error value rather than from exceptions. On success the result sent to the listener
 * equals the requested state. NOT_IMPLEMENTS becomes UN_SUPPORTED, any other non-NONE value
 * becomes ERROR, and both failure paths report false.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface.Error;

/**
 * SetEqOnAPIをコンテキスト毎に定義
 */
public class SetEqOnCommand extends Command {
	
	// API実行結果 
	private boolean mResult;

	private boolean mParamIsEqOn;

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 * @param listener
	 * @param isEqOn
	 */
	public SetEqOnCommand(String id, CommandListener<Boolean> listener, boolean isEqOn) {
		super(id, listener);
		mResult = false;
		mParamIsEqOn = false;

		mParamIsEqOn = isEqOn;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {
		Error error = Error.NONE;

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);
		// コマンド実行処理
		// 実行処理

		mResult = mParamIsEqOn;
		// There is no try block here, so an exception from setEqOn leaves the error at NONE and
		// mResult already equal to the requested state.
		error = ctrl.setEqOn(mParamIsEqOn);

		if (error.equals(Error.NOT_IMPLEMENTS)) {
			setError(McuControlError.UN_SUPPORTED);
			mResult = false;
		} else if (!error.equals(Error.NONE)) {
			setError(McuControlError.ERROR);
			mResult = false;
		}
		return getError();
	}

	@Override
	protected void callbackState(CommandListener<?> listener) {
		// コールバック処理
		((CommandListener<Boolean>) listener).onCommandListener(getPlayerId(), getError(), mResult);
	}

}
