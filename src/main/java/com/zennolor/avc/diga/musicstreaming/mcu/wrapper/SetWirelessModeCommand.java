/*
 * Asks McuControlInterface.setWirelessMode, which takes no argument, to switch modes and keeps its
 * int return in mResult. The McuControlError recorded by exec is sent with mResult to a
 * CommandListener<Integer> by callbackState. Only UnsupportedOperationException and UnknownError
 * are caught, as UN_SUPPORTED and ERROR.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * ワイヤレスモードをセットするコマンド
 *
 */
public class SetWirelessModeCommand extends Command {

    /**
     * Stays at 1 if setWirelessMode is never reached or throws, so on failure the listener gets 1
     * alongside the error.
     */
    private int mResult = 1;

    /**
     * コンストラクタ
     * @param Id コマンドが渡すコールバック時に使用するID
     * @param listener 受け取るコールバック
     */
    public SetWirelessModeCommand(String Id, CommandListener<Integer> listener) {
        super(Id, listener);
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
                mResult = mci.setWirelessMode();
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
