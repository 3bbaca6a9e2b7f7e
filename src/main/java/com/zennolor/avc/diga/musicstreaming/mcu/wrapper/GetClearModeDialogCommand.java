/*
 * Reads the clear-mode dialog value as an int from the MCU interface during exec. Once Command.run
 * posts the callback to the main looper, it reports that value to an Integer listener with the
 * player id and error code.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetClearModeDialogCommand extends Command {
    /**
     * The listener receives this default 1 if exec returns early on a null interface or the call
     * throws.
     */
    private int mResult = 1;

    public GetClearModeDialogCommand(String playerId, CommandListener<Integer> listener) {
        super(playerId, listener);
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }
        // Because NONE is written before the call, a successful call leaves NONE; the two catches
        // map failures to UN_SUPPORTED and ERROR.
        setError(McuControlError.NONE);
        try {
            mResult = mci.getClearModeDialog();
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
