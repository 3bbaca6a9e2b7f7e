/*
 * Sets the treble through McuControlInterface and reports the outcome to a
 * CommandListener<Integer>. exec makes the call and records both a McuControlError and mResult.
 * callbackState then passes the player id, that error and mResult to the listener, so exec has to
 * run first. mResult holds the requested treble value only on success and 0 in every other case.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * トレブルをセットするコマンド
 */
public class SetTrebleCommand extends Command {

    private int mResult = 0;
    private int mParamTrebleValue = 0;

    /**
     * コンストラクタ
     * @param Id コマンドが渡すコールバック時に使用するID
     * @param listener 受け取るコールバック
     * @param trebleValue トレブルに指定する値
     */
    public SetTrebleCommand(String Id, CommandListener<Integer> listener, int trebleValue) {
        super(Id, listener);
        mParamTrebleValue = trebleValue;
    }

    @Override
    protected McuWrapperManager.McuControlError exec(McuControlInterface mci) {

        // A null interface is reported as UN_SUPPORTED before any call is made, and mResult keeps
        // its initial 0.
        if (mci == null) {
            setError(McuWrapperManager.McuControlError.UN_SUPPORTED);
            return getError();
        } else {
            // 初期化
            setError(McuWrapperManager.McuControlError.NONE);
            McuControlInterface.Error setError = McuControlInterface.Error.NONE;
            try {
                // 呼び出し
                setError = mci.setTreble(mParamTrebleValue);
                mResult = mParamTrebleValue;
            } catch (Exception e) {
                // 例外発生
                setError(McuWrapperManager.McuControlError.ERROR);
                mResult = 0;
            }

            // After an exception the local status is still NONE, so this chain takes the success
            // branch and keeps the ERROR set in the catch. Example: NOT_IMPLEMENTS gives
            // UN_SUPPORTED with 0.
            if (setError.equals(McuControlInterface.Error.NOT_IMPLEMENTS)) {
                // ライブラリで未サポート
                setError(McuWrapperManager.McuControlError.UN_SUPPORTED);
                mResult = 0;
            } else if (setError.equals(McuControlInterface.Error.NONE)) {
                // ライブラリで成功
            } else {
                // ライブラリでエラー
                setError(McuWrapperManager.McuControlError.ERROR);
                mResult = 0;
            }
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> listener) {
        ((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
    }

}
