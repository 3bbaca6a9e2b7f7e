/*
 * Bluetooth device identified by MAC address, also holding a player id and an icon id of its own,
 * separate from the one in Device.
 */
package com.zennolor.avc.diga.musicstreaming.device;

public class BluetoothDevice extends Device {
    private static final long serialVersionUID = 8199804563501267907L;

    private String mMac;
    /**
     * Shadows Device's icon field; the overrides read and write this one, so Device's copy stays
     * unset for Bluetooth devices.
     */
    private int mIconId;
    private String mPlayerID;

    public BluetoothDevice(String name) {
        super(name, DeviceType.BLUETOOTH);
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    @Override
    public void setIconId(int id) {
        this.mIconId = id;
    }

    @Override
    public int getIconId() {
        return mIconId;
    }

    /**
     * Matches any BLUETOOTH-type device with an equal MAC. mMac must be set first because equals
     * is called on it, and the other device is cast to BluetoothDevice.
     */
    @Override
    public boolean compare(Device device) {
        boolean ret = false;
        if(device != null) {
            if(device.getDeviceType() == DeviceType.BLUETOOTH) {
                String mac = ((BluetoothDevice) device).getMac();
                if(mMac.equals(mac)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * PlayerIDを設定する
     * @param playerID デバイスに割り振られたPlayer ID
     */
    public void setPlayerID(String playerID) {
        mPlayerID = playerID;
    }

    /**
     * PlayerIDを取得する
     * @return デバイスに割り振られたPlayer ID
     */
    public String getPlayerID() {
        return mPlayerID;
    }

}
