/*
 * Reads the BGM mode as an int from the MCU interface during exec. Once Command.run posts the
 * callback, it passes the player id, the error code and that int to an Integer listener on the
 * main thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetBGMModeCommand extends Command {
    /**
     * This default of 1 is what the listener sees when mci is null or getBGMMode throws.
     */
    private int mResult = 1;

    public GetBGMModeCommand(String playerId, CommandListener<Integer> listener) {
        super(playerId, listener);
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }
        // The error is reset to NONE first; a caught UnsupportedOperationException becomes
        // UN_SUPPORTED and a caught UnknownError becomes ERROR, while any other throwable
        // propagates out of run before notification.
        setError(McuControlError.NONE);
        try {
            mResult = mci.getBGMMode();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }
        return getError();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callbackState(CommandListener<?> listener) {
        ((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
    }
}
