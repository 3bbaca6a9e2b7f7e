/*
 * Asks an McuControlInterface for the total tracks of one folder, identified by selector, media
 * and folder number given to the constructor, and reports the TotalTracksOfFolderStatus, error
 * code and player id through callbackState. The three ints are stored at construction and passed
 * unchanged, so one instance always queries the same folder.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.TotalTracksOfFolderStatus;

public class GetTotalTracksOfFolderCommand extends Command {
    private TotalTracksOfFolderStatus mResult = null;
    /**
     * The -1 initializers never reach exec, because the constructor always overwrites all three
     * fields.
     */
    private int mParamSelector = -1;
    private int mParamMedia = -1;
    private int mParamFolderNumber = -1;

    public GetTotalTracksOfFolderCommand(final String playerId,
                                         final CommandListener<TotalTracksOfFolderStatus> listener,
                                         final int selector,
                                         final int media,
                                         final int folderNumber
    ) {
        super(playerId, listener);
        mParamSelector = selector;
        mParamMedia = media;
        mParamFolderNumber = folderNumber;
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }

        setError(McuControlError.NONE);
        try {
            // Arguments go in the order selector, media, folder number, matching the
            // constructor's.
            mResult = mci.getTotalTracksOfFolder(mParamSelector, mParamMedia, mParamFolderNumber);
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
        CommandListener<TotalTracksOfFolderStatus> listener = (CommandListener<TotalTracksOfFolderStatus>) commandListener;
        // Null is delivered when the query did not return.
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
