/*
 * Reads a GetFunctionStatus from the MCU interface during exec and passes it to the listener on
 * the main thread together with the error code. It uses the base Command sequence of exec,
 * callback post and finalProc.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;

public class GetFunctionCommand extends Command {
    /**
     * Remains null if the interface is absent or getFunction throws, so a non-NONE error comes
     * with a null status.
     */
    private GetFunctionStatus mResult = null;

    public GetFunctionCommand(String playerId, CommandListener<GetFunctionStatus> listener) {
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
            mResult = mci.getFunction();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            setError(McuControlError.ERROR);
        }
        return getError();
    }

    /**
     * The constructor accepts only a CommandListener<GetFunctionStatus>, which is what keeps this
     * unchecked cast consistent.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void callbackState(CommandListener<?> listener) {
        ((CommandListener<GetFunctionStatus>) listener).onCommandListener(getPlayerId(),
                getError(), mResult);
    }
}
