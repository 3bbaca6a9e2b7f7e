/*
 * Sets the bass level on a player and reports the level that was applied, or 0 if it was not.
 * Unlike the other setters here, it checks both the Error value returned by setBass and any thrown
 * exception.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * Bassコマンドクラス。<br>
 */
public class SetBassCommand extends Command{
	private int 			mParamBassValue = 0;		///! Bass設定値
	private int 			mResult = 0;			///! 設定結果(失敗時は0)

	/**
	 * コンストラクタ<br>
	 *
	 * @param playerId 接続対象機器ID
	 * @param listener コールバック
	 * @param bassValue Bass値
	 */
	public SetBassCommand(String playerId, CommandListener<Integer> listener, int bassValue) {

		super(playerId, listener);
		mParamBassValue = bassValue;
	}

	/**
	 * コマンド実行
	 * 
	 * @param mci MCU制御用インターフェースオブジェクト
	 */
	@Override
	protected McuControlError exec(McuControlInterface mci) {

		if (mci == null) {
			setError(McuControlError.UN_SUPPORTED);
			return getError();
		}

		setError(McuControlError.NONE);
		McuControlInterface.Error error = McuControlInterface.Error.NONE;
		try {
			// Preset to the requested value so that a NONE reply reports it. Example: bassValue 5
			// with a NONE reply gives NONE and 5.
			mResult = mParamBassValue;
			error = mci.setBass(mResult);
		} catch (Exception e) {
			setError(McuControlError.ERROR);
			mResult = 0;
		}
		// NOT_IMPLEMENTS becomes UN_SUPPORTED with 0, and any other non-NONE value becomes ERROR
		// with 0. Example: 5 with NOT_IMPLEMENTS reports UN_SUPPORTED and 0.
		if(error.equals(McuControlInterface.Error.NOT_IMPLEMENTS)) {
			setError(McuControlError.UN_SUPPORTED);
			mResult = 0;
		} else if(!error.equals(McuControlInterface.Error.NONE)) {
			setError(McuControlError.ERROR);
			mResult = 0;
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
