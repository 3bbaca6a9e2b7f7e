/*
 * Requests CDDA information for a given selector, media and folder number from the MCU interface
 * and delivers the resulting CDDAInfoStatus, with an error code, to the listener on the main
 * thread. The three arguments are captured at construction and forwarded unchanged in exec.
 * Command.run calls exec on the worker thread before posting callbackState.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.CDDAInfoStatus;

public class GetCddaInfoCommand extends Command {
    /**
     * Null when mci is null or getCDDAInfo throws, so the listener gets null with UN_SUPPORTED or
     * ERROR.
     */
    private CDDAInfoStatus mResult = null;
    /**
     * The -1 defaults are always overwritten by the sole constructor, which sets all three
     * parameters.
     */
    private int mParamSelector = -1;
    private int mParamMedia = -1;
    private int mParamFolderNumber = -1;

    public GetCddaInfoCommand(String playerId, CommandListener<CDDAInfoStatus> listener,
            int selector, int media, int folder) {
        super(playerId, listener);
        mParamSelector = selector;
        mParamMedia = media;
        mParamFolderNumber = folder;
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }
        setError(McuControlError.NONE);
        try {
            mResult = mci.getCDDAInfo(mParamSelector, mParamMedia, mParamFolderNumber);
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
        ((CommandListener<CDDAInfoStatus>) listener).onCommandListener(getPlayerId(), getError(),
                mResult);
    }
}
