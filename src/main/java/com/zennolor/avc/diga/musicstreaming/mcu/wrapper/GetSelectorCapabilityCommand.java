/*
 * Asks an McuControlInterface for its SelectorCapabilityStatus in exec and delivers that object,
 * the error code and the player id to a listener in callbackState. Results travel only through
 * fields, so callbackState must come after exec for the listener to see fresh data.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SelectorCapabilityStatus;

public class GetSelectorCapabilityCommand extends Command {
    /**
     * Null until a query returns, so a listener can receive null, for example alongside
     * UN_SUPPORTED when exec got a null interface.
     */
    private SelectorCapabilityStatus mResult = null;

    public GetSelectorCapabilityCommand(String playerId, CommandListener<SelectorCapabilityStatus> listener) {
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
            mResult = mci.getSelectorCapability();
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
        CommandListener<SelectorCapabilityStatus> listener = (CommandListener<SelectorCapabilityStatus>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
