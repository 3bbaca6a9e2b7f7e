/*
 * UPnP media server or renderer, told apart by UUID and IP; DMR and DMS share this class and
 * differ only by the type passed in. Protocol info for renderers is read live from ControlPoint,
 * while servers return the stored value.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;

public class UpnpDevice extends Device {
    private static final long serialVersionUID = 7501420322991667281L;

    private String mUuid;
    private String mIconURI;
    /**
     * IP address held as an int; compare requires it to be equal as well as the UUID.
     */
    private int mIp;
    private String mProtocolInfo = null;

    public UpnpDevice(String name, DeviceType type) {
        super(name, type);
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getIconUri() {
        return mIconURI;
    }

    public void setIconUri(String uri) {
        mIconURI = uri;
    }

    public int getIp() {
        return mIp;
    }

    public void setIp(int ip) {
        mIp = ip;
    }

    /**
     * For a DMR the stored value is ignored, and ControlPoint is asked by UUID on each call.
     */
    public String getProtocolInfo() {
        if(super.isDmr()) {
            ControlPoint cp = ControlPoint.getInstance();
            return cp.getMediaRendererProtocolInfo(mUuid);
        }
        return mProtocolInfo;
    }

    public void setProtocolInfo(String protocol) {
        mProtocolInfo = protocol;
    }

    /**
     * mUuid must be set because equals is called on it; the other DMS or DMR device is cast to
     * UpnpDevice.
     */
    @Override
    public boolean compare(Device device) {
        // デバイスタイプがDMSかDMRでない場合は一致するデバイスがない
        if(device == null || (device.getDeviceType() != DeviceType.DMS && device.getDeviceType() != DeviceType.DMR)) {
            return false;
        }
        // UpnpDeviceが持つIPとUUIDの両方が一致する場合のみ対応するデバイスが存在する
        if(mIp == ((UpnpDevice)device).getIp() && mUuid.equals(((UpnpDevice)device).getUuid())) {
            return true;
        }

        return false;
    }

    /**
     * Works like compare but ignores the IP, so the same UUID at a different address still
     * matches.
     */
    public boolean compareUUID(Device device) {
        // デバイスタイプがDMSかDMRでない場合は一致するデバイスがない
        if(device == null || (device.getDeviceType() != DeviceType.DMS && device.getDeviceType() != DeviceType.DMR)) {
            return false;
        }

        if(mUuid.equals(((UpnpDevice)device).getUuid())) {
            return true;
        }

        return false;
    }

}
