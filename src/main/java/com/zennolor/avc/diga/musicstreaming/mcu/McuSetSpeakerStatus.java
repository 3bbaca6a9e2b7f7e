/*
 * Resolves a renderer's UDN to a player id, asks that player over the MCU wrapper which function
 * it is in, and, if the function accepts DLNA key control, sends a speaker status command with 1.
 * The query is asynchronous: start returns the player id at once, and isFunctionDlnaKeyControl
 * stays false until the reply arrives and passes the checks. mPlayerId is shared between start and
 * the reply callback, so a later start or a release causes an older reply to be dropped.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.content.Context;
import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.SetSpeakerStatusCommand;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Util;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;

public class McuSetSpeakerStatus {
    private static final String TAG = "McuSetSpeakerStatus";

    /**
     * Needed by start for the player id lookup; release sets it to null.
     */
    private Context mContext;
    /**
     * Player targeted by the latest start; the GetFunction reply compares its own player id
     * against this to discard stale answers.
     */
    private String mPlayerId = null;
    private boolean mIsFunctionDlnaKeyControl = false;      // DLNAキーコントロールできるfunctionか？
    /**
     * Listener for the SetSpeakerStatus reply, which only logs the outcome.
     */
    private Command.CommandListener<Integer> mResSetSpeakerStatusCommand;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public McuSetSpeakerStatus(Context context) {
        mContext = context;

        // Created once here, so every accepted GetFunction reply reuses the same listener
        // instance.
        mResSetSpeakerStatusCommand = new Command.CommandListener<Integer>() {
            @Override
            public void onCommandListener(String playerId,
                                          McuWrapperManager.McuControlError mcuControlError,
                                          Integer integer) {
                MyLog.i(false, TAG, "SetSpeakerStatusCommand:" + "[" + playerId + "]" + "["
                        + mcuControlError + "]" + "[" + integer + "]");
            }
        };
    }

    /**
     * @param udn
     * @return playerID, "" (empty udn) or null(failed)
     */
    public String start(String udn) {
        MyLog.i(false, TAG, "start" + "[" + udn + "]");
        // Both fields are reset first, so an empty or failed lookup leaves no state from an
        // earlier call.
        mIsFunctionDlnaKeyControl = false;
        mPlayerId = null;
        // An empty or null udn sends nothing, and its "" result stays distinct from the null of a
        // failed lookup.
        if(TextUtils.isEmpty(udn)) {
            return "";
        }

        String ipAddress = "";
        // Each DMR device is cast to UpnpDevice, so the list must hold only that type. If no id
        // matches, ipAddress stays "" and is still passed to the player id lookup.
        for(Device d : DeviceManager.getInstance().getDmrDeviceList()) {
            UpnpDevice tmpDevice = (UpnpDevice) d;
            if (udn.equals(tmpDevice.getId())) {
                ipAddress = Util.convertIpAddressIntToString(tmpDevice.getIp());
                break;
            }
        }
        String playerId = AllPlayUtil.getPlayerIdFromIPAddress(mContext, ipAddress);
        if (playerId != null) {
            MyLog.i(false, TAG, "playerId" + "[" + playerId + "]");
            mPlayerId = playerId;
            // The command runs asynchronously; its callback may fire after start has returned or
            // after a later start has replaced mPlayerId.
            McuWrapperManager.getInstance().sendCommand(new GetFunctionCommand(playerId, new Command.CommandListener<GetFunctionStatus>() {
                @Override
                public void onCommandListener(String playerId, McuWrapperManager.McuControlError mcuControlError, GetFunctionStatus commandResult) {
                    MyLog.i(false, TAG, "onGetFunctionState:[" + playerId + "][" + mPlayerId + "]++++++++++");

                    // Drops the reply if release has nulled mPlayerId or a later start targets
                    // another player, so no command reaches a stale player and the nulled listener
                    // is never used.
                    if(mPlayerId == null || false == mPlayerId.equals(playerId)) {
                        mIsFunctionDlnaKeyControl = false;
                        return;
                    }
                    MyLog.i(false, TAG, "onGetFunctionState:" + playerId);
                    mIsFunctionDlnaKeyControl = false;
                    // Requires both a clean result and a function supporting DLNA key control;
                    // commandResult is dereferenced only after the error check passes.
                    if(mcuControlError == McuWrapperManager.McuControlError.NONE &&
                            commandResult.isFunctionDlnaKeyControl()) {
                        mIsFunctionDlnaKeyControl = true;
                        MyLog.i(false, TAG, "onGetFunctionState: OK");

                        //DLNAリモコン機能をONにする
                        McuWrapperManager.getInstance().sendCommand(new SetSpeakerStatusCommand(mPlayerId, mResSetSpeakerStatusCommand, 1));
                    } else {
                        MyLog.i(false, TAG, "onGetFunctionState: NG");
                    }
                }
            }));
            // Returned before the reply arrives, so a caller checking isFunctionDlnaKeyControl
            // immediately still sees false.
            return mPlayerId;
        } else {
            MyLog.i(false, TAG, "start" + "[Not Found PlayerID]");
        }
        return null;
    }

    /**
     * Nulling mPlayerId makes any pending GetFunction reply fail the player check and be ignored;
     * mIsFunctionDlnaKeyControl is not reset here and keeps its last value.
     */
    public void release() {
        //コンテキストはnullにするだけ
        mContext = null;
        mPlayerId = null;
        mResSetSpeakerStatusCommand = null;
    }

    /**
     * DLNAキーコントロールできるFunctionに遷移しているか？
     * @return true:DLNAキーコントロールできるFunctionに遷移している、false:違う
     */
    public boolean isFunctionDlnaKeyControl() {
        // Reflects only the latest accepted reply; it is false when start failed, the udn was
        // empty, or no reply has arrived yet.
        return mIsFunctionDlnaKeyControl;
    }
}
