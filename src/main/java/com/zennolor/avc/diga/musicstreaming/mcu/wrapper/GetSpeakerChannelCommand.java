/*
 * Queries the speaker channel mode through an McuControlInterface in exec and reports the mode,
 * error code and id to a listener in callbackState. It maps IllegalArgumentException as well as
 * UnknownError to ERROR.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface.SpeakerChannelMode;

public class GetSpeakerChannelCommand extends Command {
    /**
     * STEREO is what the listener receives when the query never completed.
     */
    private SpeakerChannelMode mResult =  SpeakerChannelMode.STEREO;

    public GetSpeakerChannelCommand(String ipAddress, CommandListener<SpeakerChannelMode> listener) {
        // The ipAddress argument fills the same slot that getPlayerId returns in callbackState.
        super(ipAddress, listener);
    }

    @Override
    protected McuControlError exec(McuControlInterface mci) {
        if (mci == null) {
            setError(McuControlError.UN_SUPPORTED);
            return getError();
        }

        setError(McuControlError.NONE);
        try {
            mResult = mci.getSpeakerChannelMode();
        } catch (UnsupportedOperationException e) {
            setError(McuControlError.UN_SUPPORTED);
        } catch (IllegalArgumentException | UnknownError e) {
            setError(McuControlError.ERROR);
        }

        return getError();
    }

    @Override
    protected void callbackState(CommandListener<?> commandListener) {
        @SuppressWarnings("unchecked")
        CommandListener<SpeakerChannelMode> listener = (CommandListener<SpeakerChannelMode>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }
}
