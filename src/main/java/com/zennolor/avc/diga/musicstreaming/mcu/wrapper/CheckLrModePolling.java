/*
 * Starts or stops LR-mode checking on the MCU interface as a command that reports nothing back. It
 * passes a null listener to Command, so no callback is posted, and exec picks the MCU call from
 * the mode given at construction.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class CheckLrModePolling extends Command {

    public final static int CHECK_LR_MODE_STOP = 0;
    public final static int CHECK_LR_MODE_START = 1;
    /**
     * Any value other than the two constants makes exec call nothing on the interface yet still
     * report NONE.
     */
    private int mMode = CheckLrModePolling.CHECK_LR_MODE_STOP;
    /**
     * Only used for START; the two-argument constructor leaves it 0, so START then passes 0 to
     * checkLRModeStart.
     */
    private long mInterval = 0;

    public CheckLrModePolling(String playerId, int mode) {
        super(playerId, null);

        mMode = mode;
    }

    public CheckLrModePolling(String playerId, int mode,
            long interval) {
        super(playerId, null);

        mMode = mode;
        mInterval = interval;
    }

    @Override
    public McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }

        // Unlike the getter commands, exceptions from these MCU calls are not caught here, so they
        // leave run before finalProc.
        setError(McuControlError.NONE);
        switch (mMode) {
            case CheckLrModePolling.CHECK_LR_MODE_STOP:
                mci.checkLRModeStop();
                break;
            case CheckLrModePolling.CHECK_LR_MODE_START:
                mci.checkLRModeStart(mInterval);
                break;
            default:
                break;
        }
        return getError();
    }

    @Override
    public void callbackState(CommandListener<?> listener) {
    }
}
