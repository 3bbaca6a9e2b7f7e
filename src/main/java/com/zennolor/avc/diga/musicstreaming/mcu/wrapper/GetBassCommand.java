/*
 * Queries the bass level from the MCU interface on the worker thread. It reports that level with
 * an error code to an Integer listener, following the exec-then-callbackState order set by
 * Command.run.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetBassCommand extends Command {
    /**
     * Unlike the getters that start at 1, this defaults to 0, so a failed or unsupported query
     * reports 0 with the error.
     */
    private int mResult = 0;

    public GetBassCommand(String playerId, CommandListener<Integer> listener) {
        super(playerId, listener);
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }
        setError(McuControlError.NONE);
        try {
            mResult = mci.getBass();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }
        return getError();
    }

    /**
     * The constructor accepts only CommandListener<Integer>, which is what makes this unchecked
     * cast hold.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void callbackState(CommandListener<?> listener) {
        ((CommandListener<Integer>) listener).onCommandListener(getPlayerId(), getError(), mResult);
    }
}
