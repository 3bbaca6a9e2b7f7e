package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * 何もしないコマンドクラス。<br>
 * 実行結果は常に UN_SUPPORTED となる。<br>
 */
public class NotOperationCommand extends Command{

	/**
	 * Nothing ever changes this value, so the listener always receives 1.
	 */
	private int 			mResult = 1;

	/**
	 * コンストラクタ<br>
	 *
	 * @param playerId 対象PlayerID
	 * @param listener コールバック
	 */
	public NotOperationCommand(String playerId, CommandListener<Integer> listener) {

		super(playerId, listener);
		
	}
	
	/**
	 * コマンド実行
	 * 
	 * @param mci MCU制御用インターフェースオブジェクト
	 */
	@Override
	protected McuControlError exec(McuControlInterface mci) {

		// mci is ignored, so the outcome does not depend on whether an interface exists.
		setError(McuControlError.UN_SUPPORTED);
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
