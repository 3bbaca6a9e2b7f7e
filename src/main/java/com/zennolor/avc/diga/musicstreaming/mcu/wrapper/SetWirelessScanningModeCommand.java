/*
 * Forwards a speaker value to McuControlInterface.setWirelessScanningMode and keeps the returned
 * int in mResult. callbackState sends the McuControlError set by exec, together with mResult, to a
 * CommandListener<Integer>. UnsupportedOperationException becomes UN_SUPPORTED and UnknownError
 * becomes ERROR, and other exceptions are not caught here.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * ワイヤレススキャニングモードをセットするコマンド
 */
public class SetWirelessScanningModeCommand extends Command {

    /**
     * Initial 1 is what the listener receives when the interface is null or the call throws,
     * because the assignment never happens.
     */
    private int mResult = 1;
    private int mParamSpeaker = 0;

    /**
     * コンストラクタ
     * @param Id コマンドが渡すコールバック時に使用するID
     * @param listener 受け取るコールバック
     * @param speaker スピーカーの指定値
     */
    public SetWirelessScanningModeCommand(String Id, CommandListener<Integer> listener, int speaker) {
        super(Id, listener);
        mParamSpeaker = speaker;
    }

    @Override
    protected McuWrapperManager.McuControlError exec(McuControlInterface mci) {

        if (mci == null) {
            setError(McuWrapperManager.McuControlError.UN_SUPPORTED);
            return getError();
        } else {
            // 初期化
            setError(McuWrapperManager.McuControlError.NONE);
            try {
                // 呼び出し
                mResult = mci.setWirelessScanningMode(mParamSpeaker);
            } catch (UnsupportedOperationException e) {
                // UnsupportedOperationException
                setError(McuWrapperManager.McuControlError.UN_SUPPORTED);
            } catch (UnknownError e) {
                // UnknownError
                setError(McuWrapperManager.McuControlError.ERROR);
            }
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> listener) {
        ((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
    }

}
