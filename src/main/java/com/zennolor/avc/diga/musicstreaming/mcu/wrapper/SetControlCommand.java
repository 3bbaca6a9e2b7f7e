package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * SetControlAPIを関数毎に定義
 */
public class SetControlCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_CONTROL			SETCONTROL			Selector
	private int mParamSelector;
	// COMMAND_SET_CONTROL			SETCONTROL			Media
	private int mParamMedia;
	// COMMAND_SET_CONTROL			SETCONTROL			Keycode
	private int mParamKeyCode;

	/**
	 * コンストラクタ
	 * @param id
	 * @param listener
	 * @param Selector
	 * @param Media
	 * @param Keycode
	 */
	public SetControlCommand(String id, CommandListener<Integer> listener, int Selector, int Media, int Keycode) {
		super(id, listener);
		mParamSelector = Selector;
		mParamMedia = Media;
		mParamKeyCode = Keycode;
	}

	/**
	 * mResult keeps its initial 1 unless setControl returns normally.
	 */
	@Override
	protected McuControlError exec(McuControlInterface ctrl) {

		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			// A null ctrl or an UnsupportedOperationException reports UN_SUPPORTED;
			// an UnknownError reports ERROR.
			mResult = ctrl.setControl(mParamSelector, mParamMedia, mParamKeyCode);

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
