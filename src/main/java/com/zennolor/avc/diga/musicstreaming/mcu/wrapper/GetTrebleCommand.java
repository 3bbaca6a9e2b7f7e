/*
 * Reads the treble level as an int through an McuControlInterface in exec and forwards it with the
 * error code and player id to a listener in callbackState.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetTrebleCommand extends Command {
    /**
     * The initial 0 is what the listener sees if exec never ran, had a null interface or caught an
     * exception, so 0 alone does not prove a successful read.
     */
    private int mResult = 0;

    public GetTrebleCommand(final String playerId, final CommandListener<Integer> listener) {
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
            mResult = mci.getTreble();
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
