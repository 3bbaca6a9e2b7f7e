/*
 * Passes one AlarmInfoItem to the MCU control interface's setIndividualAlarm and records the error
 * code and the integer it returns; callbackState then delivers both, with the player id, to the
 * listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;

/**
 * setIndividualAlarmAPIを関数毎に定義
 */
public class SetIndividualAlarmCommand extends Command {
	// API実行結果 0:成功/1:失敗
	private int mResult = 1;

	// COMMAND_SET_INDIVIDUAL_ALARM			SETINDIVIDUALALARM
	private AlarmInfoItem mParamItem = null;

	/**
	 * コンストラクタ
     *
     * @param id
     * @param listener
	 * @param Item
	 */
	public SetIndividualAlarmCommand(String id, CommandListener<Integer> listener, AlarmInfoItem Item) {
		super(id, listener);
		// The reference is stored as given, not copied, so changes made to the item before exec
		// runs reach the call.
		mParamItem = Item;
	}

	@Override
	protected McuControlError exec(McuControlInterface ctrl) {
		if (ctrl == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);

		try {
			// A null item is forwarded unchanged; nothing here checks it before the controller
			// receives it.
			mResult = ctrl.setIndividualAlarm(mParamItem);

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
