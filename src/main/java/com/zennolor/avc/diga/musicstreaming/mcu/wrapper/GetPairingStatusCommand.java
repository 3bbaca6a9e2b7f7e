/*
 * Fetches the pairing status int through an McuControlInterface in exec and hands it, with the
 * error code and player id, to a listener in callbackState; the two methods share the value and
 * error only through fields, so callbackState reports whatever the last exec left.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetPairingStatusCommand extends Command {
    /**
     * Stays 1 if exec never ran, got a null interface or caught an exception.
     */
    private int mResult = 1;

    public GetPairingStatusCommand(String playerId, CommandListener<Integer> listener) {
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
            mResult = mci.getPairingStatus();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> commandListener) {
        @SuppressWarnings("unchecked")
        CommandListener<Integer> listener = (CommandListener<Integer>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
