/*
 * Carries a set of alarm items for one player and, on that player's worker thread, passes them to
 * the interface's setAlarm. It maps the outcome to a McuControlError and keeps the returned int
 * for the listener callback. The constructor builds a new AlarmInfoItem from each given item.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;

/**
 * アラーム設定コマンドクラス。<br>
 */
public class SetAlarmCommand extends Command{
	/**
	 * Same length as the array given to the constructor; a null array throws NullPointerException
	 * there.
	 */
	private AlarmInfoItem[] mParamItems = null;
	/**
	 * Stays 1 unless setAlarm returns normally, so after a caught failure the listener still
	 * receives 1 along with the error.
	 */
	private int 			mResult = 1;

	/**
	 * コンストラクタ<br>
	 *
	 * @param playerId 接続対象機器ID
	 * @param listener コールバック
	 * @param items アラーム情報
	 */
	public SetAlarmCommand(String playerId, CommandListener<Integer> listener, AlarmInfoItem[] items) {

		super(playerId, listener);
		mParamItems = new AlarmInfoItem[items.length];
		for (int i=0; i<items.length; i++)
		{
			mParamItems[i] = new AlarmInfoItem(items[i]);
		}
	}
	
	/**
	 * コマンド実行
	 * 
	 * @param mci MCU制御用インターフェースオブジェクト
	 */
	@Override
	protected McuControlError exec(McuControlInterface mci) {

		// Without an interface setAlarm is not attempted and the result stays 1.
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		// Set before the call so only the catch blocks can change it. Exception types other than
		// the two caught here propagate out of exec.
		setError(McuControlError.NONE);
		try {
			mResult = mci.setAlarm(mParamItems);
		} catch (UnsupportedOperationException e) {
			setError(McuControlError.UN_SUPPORTED);
		} catch (UnknownError e) {
			setError(McuControlError.ERROR);
		}

		return getError();
	}

	/**
	 * UIスレッドで実行される状態通知コールバック
	 * 
	 * @param listener 通知リスナー
	 */
	@Override
	protected void callbackState(CommandListener<?> listener) {
		((CommandListener<Integer>)listener).onCommandListener(getPlayerId(), getError(), mResult);
	}
}
