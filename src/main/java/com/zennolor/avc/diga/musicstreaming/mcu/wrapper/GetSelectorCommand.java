/*
 * Reads the current SelectorStatus through an McuControlInterface in exec and reports it with the
 * error code and player id through callbackState, using fields as the only link between the two
 * calls.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorStatus;

public class GetSelectorCommand extends Command {
    private SelectorStatus mResult = null;

    public GetSelectorCommand(String playerId, CommandListener<SelectorStatus> listener) {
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
            // Only UnsupportedOperationException and UnknownError become error codes; any other
            // exception propagates out of exec with the error already set to NONE.
            mResult = mci.getSelector();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> commandListener) {
        // Unchecked because generics are erased; the cast assumes the listener passed here was
        // typed for SelectorStatus.
        @SuppressWarnings("unchecked")
        CommandListener<SelectorStatus> listener = (CommandListener<SelectorStatus>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
