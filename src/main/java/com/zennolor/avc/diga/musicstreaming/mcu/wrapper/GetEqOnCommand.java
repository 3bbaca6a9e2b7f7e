/*
 * Reads the getEqOn flag from the MCU interface and reports that boolean, with an error code, to a
 * Boolean listener on the main thread. This happens after Command.run has run exec on the worker
 * thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetEqOnCommand extends Command {
    /**
     * Defaults to false, which is what the listener receives alongside UN_SUPPORTED or ERROR when
     * the query does not complete.
     */
    private boolean mResult = false;

    public GetEqOnCommand(String playerId, CommandListener<Boolean> listener) {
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
            mResult = mci.getEqOn();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }
        return getError();
    }

    /**
     * The primitive boolean is autoboxed to Boolean when passed to the listener.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void callbackState(CommandListener<?> listener) {
        ((CommandListener<Boolean>) listener).onCommandListener(getPlayerId(), getError(), mResult);
    }
}
