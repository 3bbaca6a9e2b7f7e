/*
 * Fetches a SurroundSettingStatus through an McuControlInterface in exec and forwards it, with the
 * error code and player id, to a listener in callbackState. The nested SurroundMode enum pairs OFF
 * and ON with the ints 0 and 1 and offers isOn to test a raw int against the ON value.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.SurroundSettingStatus;

public class GetSurroundSettingCommand extends Command {
    /**
     * Null until getSurroundSetting returns.
     */
    private SurroundSettingStatus mResult = null;

    public GetSurroundSettingCommand(String playerId, CommandListener<SurroundSettingStatus> listener) {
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
            mResult = mci.getSurroundSetting();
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
        CommandListener<SurroundSettingStatus> listener = (CommandListener<SurroundSettingStatus>) commandListener;
        listener.onCommandListener(getPlayerId(), getError(), mResult);
    }

    public enum SurroundMode {
        OFF(0),
        ON(1);

        /**
         * Set once by the constructor: 0 for OFF, 1 for ON.
         */
        private int mModeValue;

        SurroundMode(int modeValue) {
            mModeValue = modeValue;
        }

        // 与えられた値がサラウンドオンのモード値かを判定
        public static boolean isOn(int stateValue) {
            // Example: isOn(1) is true, while isOn(0) and isOn(2) are false, since only an exact
            // match with 1 counts.
            boolean ret = (ON.mModeValue == stateValue);
            return ret;
        }
    }
}
