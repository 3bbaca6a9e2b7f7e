/*
 * Fetches a GetFunctionStatus2 from the MCU interface on the worker thread. Once Command.run posts
 * callbackState to the main looper, it delivers that status to the listener with the player id and
 * error code.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus2;

public class GetFunction2Command extends Command {
    /**
     * Null until a successful getFunction2 call; the listener gets null when mci is null or the
     * call throws.
     */
    private GetFunctionStatus2 mResult = null;

    public GetFunction2Command(String playerId, CommandListener<GetFunctionStatus2> listener) {
        super(playerId, listener);
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }
        // Set to NONE up front so only the UnsupportedOperationException and UnknownError handlers
        // can change it; other throwables leave exec and skip the callback.
        setError(McuControlError.NONE);
        try {
            mResult = mci.getFunction2();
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
        ((CommandListener<GetFunctionStatus2>) listener)
                .onCommandListener(getPlayerId(), getError(), mResult);
    }
}
