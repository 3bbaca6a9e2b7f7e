package com.zennolor.avc.diga.musicstreaming.player;

import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.util.FileIO;

import java.io.Serializable;

/**
 * 最後に選択されたデバイスの情報クラス
 *
 */
public class LastDevice implements Serializable {
    /**
     * Fixed so that files saved earlier still deserialize. Incompatible changes to the fields make
     * load fail, and load then returns null.
     */
    private static final long serialVersionUID = -5438538448967731681L;

    // デバイスタイプの保持
    private Device.DeviceType mDeviceType;
    // デバイスIDの保持
    private String mDeviceId;
    // 名前の保持
    private String mName;
    /**
     * 保存する。<br>
     *
     * @param context コンテキスト
     * @param lastDevice 保存する最後に選択されたデバイス情報
     */
    public static void save(Context context, LastDevice lastDevice) {
        // Unlike load, this does not catch exceptions, so a failed save reaches the caller.
        FileIO fio = new FileIO(context);
        fio.saveLastDevice(lastDevice);
    }

    /**
     * 読み込む。<br>
     *
     * @param context コンテキスト
     * @return 読み込んだ最後に選択されたデバイス情報
     */
    public static LastDevice load(Context context) {
        // Null is returned both when nothing was saved and when loading fails. Callers must treat
        // null as "no last device".
        LastDevice lastDevice = null;
        // Any exception, including unreadable or incompatible data, is swallowed here rather than
        // passed on.
        try {
            FileIO fio = new FileIO(context);
            lastDevice = fio.loadLastDevice();
        } catch (Exception e) {
            lastDevice = null;
        }
        return lastDevice;
    }
    /**
     * デバイスタイプを返します。
     * @return デバイスタイプ
     */
    public Device.DeviceType getDeviceType() {
        return mDeviceType;
    }

    /**
     * デバイスタイプをセットします。
     * @param deviceType デバイスタイプ
     */
    public void setDeviceType(Device.DeviceType deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * デバイスIDを返します。
     * @return デバイスID
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * デバイスIDをセットします。
     * @param deviceId デバイスID
     */
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    /**
     * 名前を返します。
     * @return 名前
     */
    public String getName() {
        return mName;
    }

    /**
     * 名前をセットします。
     *
     * @param name デバイス名
     */
    public void setName(String name) {
        this.mName = name;
    }

}
