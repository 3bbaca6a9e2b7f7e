/*
 * Reads the surround value as an int through an McuControlInterface in exec and forwards it with
 * the error code and player id to a listener in callbackState.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetSurroundCommand extends Command {
    /**
     * Starts at 1 and changes only when getSurround returns normally.
     */
    private int mResult = 1;

    public GetSurroundCommand(String playerId, CommandListener<Integer> listener) {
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
            mResult = mci.getSurround();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> commandListener) {
        // The cast is unchecked because of erasure; a listener of another type would fail only
        // where it uses the value.
        @SuppressWarnings("unchecked")
        CommandListener<Integer> listener = (CommandListener<Integer>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
