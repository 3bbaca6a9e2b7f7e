/*
 * Queries the preset EQ value through an McuControlInterface in exec, records it with an error
 * code, and later passes both plus the player id to a listener in callbackState.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetPresetEQCommand extends Command {
    /**
     * The initial 5 reaches the listener whenever the query did not complete.
     */
    private int mResult = 5;

    public GetPresetEQCommand(String playerId, CommandListener<Integer> listener) {
        super(playerId, listener);
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }

        // Resetting to NONE first means only a caught exception can change the error, and a rerun
        // does not keep a stale error.
        setError(McuControlError.NONE);
        try {
            mResult = mci.getPresetEQ();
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
