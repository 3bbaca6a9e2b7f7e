/*
 * Requests the TOC info as a TocInfoStatus through an McuControlInterface in exec and passes it,
 * the error code and the player id to a listener in callbackState, which reads only what exec
 * stored in fields.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TocInfoStatus;

public class GetTocInfoCommand extends Command {
    /**
     * Remains null when exec never ran, had no interface or caught an exception.
     */
    private TocInfoStatus mResult = null;

    public GetTocInfoCommand(String playerId, CommandListener<TocInfoStatus> listener) {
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
            mResult = mci.getTocInfo();
        } catch (UnsupportedOperationException e) {
            // Any exception other than the two caught here escapes exec.
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> commandListener) {
        @SuppressWarnings("unchecked")
        CommandListener<TocInfoStatus> listener = (CommandListener<TocInfoStatus>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
