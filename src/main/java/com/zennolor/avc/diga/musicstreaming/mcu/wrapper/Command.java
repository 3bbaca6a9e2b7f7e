/*
 * Serves as the base for each MCU request run as a Runnable. A caller sets the PlayerThreadInfo,
 * then run() calls the subclass's exec with that thread's MCU interface, posts callbackState to
 * the main looper if a listener was given, and finally calls finalProc. Subclasses store their
 * result and error code in fields during exec, and callbackState reads those fields later on the
 * main thread.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.PlayerThreadInfo;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public class Command implements Runnable {
    protected static final String TAG = "McuWrapperCommand";

    private static final boolean DEBUG = false;

    public interface CommandListener<T> {
        public void onCommandListener(String playerId, McuControlError state, T result);
    }

    private String mPlayerId = null;
    private McuWrapperManager.McuControlError mError;
    private CommandListener<?> mListener = null;
    protected PlayerThreadInfo mPlayerThreadInfo = null;

    public Command(String playerId, CommandListener<?> listener) {
        // Starts as ERROR; subclasses overwrite it in exec, so one that never calls setError
        // reports ERROR.
        mError = McuWrapperManager.McuControlError.ERROR;
        mPlayerId = playerId;
        if (playerId == null) {
            MyLog.w(DEBUG, TAG, "playerId is null.");
        }
        mListener = listener;
        if (listener == null) {
            MyLog.d(DEBUG, TAG, "listener is null.");
        }
    }

    /**
     * Must be called before run(), which dereferences the stored info without a null check.
     */
    public void setPlayerThreadInfo(PlayerThreadInfo playerInfo) {
        mPlayerThreadInfo = playerInfo;
    }

    public PlayerThreadInfo getPlayerThreadInfo() {
        return mPlayerThreadInfo;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    private CommandListener<?> getListener() {
        return mListener;
    }

    protected McuWrapperManager.McuControlError getError() {
        return mError;
    }

    protected void setError(McuWrapperManager.McuControlError error) {
        mError = error;
    }

    @Override
    public void run() {
        // The return value of exec is ignored here; the outcome reaches the listener only through
        // getError() read inside callbackState.
        exec(getPlayerThreadInfo().getMcuControlInterface());
        sendNotify();
        finalProc();
    }

    private void sendNotify() {
        if (getListener() == null) {
            MyLog.i(DEBUG, TAG, "Listener is null.");
            return;
        }

        // Because the callback is posted asynchronously, the listener runs on the main thread
        // possibly after run() has already called finalProc and returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackState(getListener());
            }
        });
    }

    /**
     * Returns UN_SUPPORTED without touching the stored error, which therefore stays ERROR for the
     * callback.
     */
    protected McuControlError exec(McuControlInterface mci) {
        MyLog.w(DEBUG, TAG, "Do not implements.");
        return McuControlError.UN_SUPPORTED;
    }

    protected void callbackState(CommandListener<?> listener) {
        MyLog.w(DEBUG, TAG, "Do not implements.");
    }

    /**
     * Hook called after the notification is posted; empty by default.
     */
    protected void finalProc() {
    }
}
