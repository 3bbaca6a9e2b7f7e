/*
 * Passes a wall-mount mode to McuControlInterface.setWallMount and stores the int it returns in
 * mResult. exec records the McuControlError, and callbackState later sends it with mResult to a
 * CommandListener<Integer>. Only UnsupportedOperationException and UnknownError are mapped, to
 * UN_SUPPORTED and ERROR, and any other exception propagates out of exec.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

/**
 * 壁掛け状態をセットするコマンド
 */
public class SetWallMountCommand extends Command {

    /**
     * Starts at 1 and keeps that value whenever setWallMount does not return normally, including
     * for a null interface.
     */
    private int mResult = 1;
    private int mParamMode = 0;

    /**
     * コンストラクタ
     * @param Id コマンドが渡すコールバック時に使用するID
     * @param listener 受け取るコールバック
     * @param mode モード
     */
    public SetWallMountCommand(String Id, CommandListener<Integer> listener, int mode) {
        super(Id, listener);
        mParamMode = mode;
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
                mResult = mci.setWallMount(mParamMode);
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
