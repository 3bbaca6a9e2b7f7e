/*
 * Sends one battery-standby mode value to a player's interface on that player's worker thread. It
 * records the returned int and an error state, and callbackState hands both to the listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * BatteryStandby設定コマンドクラス。<br>
 */
public class SetBatteryStandbyCommand extends Command{
	private int mParamMode = 0;
	/**
	 * Replaced by the value setBatteryStandby returns. It stays 1 when the call throws or when no
	 * interface is available.
	 */
	private int 			mResult = 1;

	/**
	 * コンストラクタ<br>
	 *
	 * @param playerId 接続対象機器ID
	 * @param listener コールバック
	 * @param mode BatteryStandbyモード
	 */
	public SetBatteryStandbyCommand(String playerId, CommandListener<Integer> listener, int mode) {

		super(playerId, listener);
		mParamMode = mode;
	}
	
	/**
	 * コマンド実行
	 * 
	 * @param mci MCU制御用インターフェースオブジェクト
	 */
	@Override
	protected McuControlError exec(McuControlInterface mci) {

		// A null interface reports UN_SUPPORTED without calling setBatteryStandby.
		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		// Set before the call, so only an UnsupportedOperationException (UN_SUPPORTED) or an
		// UnknownError (ERROR) changes it. Other throwables propagate out of exec.
		setError(McuControlError.NONE);
		try {
			mResult = mci.setBatteryStandby(mParamMode);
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
