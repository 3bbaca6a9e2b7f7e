/*
 * Represents the device running the app, named after Build.MODEL, with its own icon field and
 * resource ids for labelling itself in browse and speaker lists.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.os.Build;

import com.zennolor.avc.diga.musicstreaming.R;

public class SelfDevice extends Device {

    private static final long serialVersionUID = 6049061802202211986L;
    /**
     * Shadows Device's icon field; the overrides use this one.
     */
    private int mIconId;

    public SelfDevice() {
        super(Build.MODEL, DeviceType.SELF);
    }

    @Override
    public void setIconId(int id) {
        mIconId = id;
    }

    @Override
    public int getIconId() {
        return mIconId;
    }

    /**
     * Any SELF-type device matches, regardless of name or id.
     */
    @Override
    public boolean compare(Device device) {
        boolean ret = false;
        if(device != null) {
            if(device.getDeviceType() == DeviceType.SELF) {
                // 自プレイヤーしかいないから
                ret = true;
            }
        }

        return ret;
    }

    // 本体の名前の指定箇所でnameId取得させる為に使用する static method
    public static int getNameResIdForBrowse() {
        return R.string.music_on_this_device;
    }

    // 本体の名前の指定箇所でnameId取得させる為に使用する static method
    public static int getNameResIdForSpeaker() {
        return R.string.this_device;
    }
}
