/*
 * Reads the snooze info int through an McuControlInterface in exec, keeping the value and an error
 * code in fields that callbackState later forwards with the player id to a listener.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class GetSnoozeInfoCommand extends Command {
    private int mResult = 1;

    public GetSnoozeInfoCommand(String playerId, CommandListener<Integer> listener) {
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
            mResult = mci.getSnoozeInfo();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (UnknownError e) {
            // UnknownError is an Error, not an Exception, and is caught here explicitly so it
            // turns into the ERROR code instead of escaping exec.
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
