/*
 * Stand-in for the AllPlay controller SDK's Device (outside SDK, not available here): the hardware behind a player
 * (name, firmware, battery, network). PlayerManager creates it by ID; every answer comes from the native side,
 * which
 * here is the speaker simulator in stubs/host, installed through setNativeLookup.
 */
package com.qualcomm.qce.allplay.controllersdk;

import java.util.ArrayList;
import java.util.List;

public class Device implements Comparable<Device> {
    /** What the native library answers for one device. */
    public interface Native {
        String getDisplayName();
        Error setDisplayName(String displayName);
        Error checkForNewFirmware();
        boolean haveNewFirmware();
        UpdateStatus getUpdateStatus();
        Error updateFirmware();
        String getNewFirmwareUrl();
        String getFirmwareVersion();
        boolean onBatteryPower();
        int getChargeLevel();
        NetworkInterface getNetworkInterface();
        String getEthernetIPAddress();
        String getEthernetMacAddress();
        String getWifiIPAddress();
        String getWifiMacAddress();
        String getWifiSSID();
        int getWifiQuality();
        Error updateNetworkInfo();
    }

    /** Finds the native side of a device by ID; installed by the native library's stand-in. */
    public interface NativeLookup {
        Native find(String id);
    }

    private static volatile NativeLookup sLookup;

    private String mId;
    private IOnboardee mOnboardee;

    public static void setNativeLookup(NativeLookup lookup) {
        sLookup = lookup;
    }

    Device(IOnboardee onboardee) {
        mOnboardee = onboardee;
    }

    Device(String id) {
        mId = id;
    }

    private Native nat() {
        NativeLookup lookup = sLookup;
        Native n = (mId == null || lookup == null) ? null : lookup.find(mId);
        if (n == null) {
            throw new IllegalStateException("no native device for " + mId);
        }
        return n;
    }

    public String getID() {
        return mId;
    }

    void setID(String id) {
        mId = id;
    }

    IOnboardee getOnboardee() {
        return mOnboardee;
    }

    void setOnboardee(IOnboardee onboardee) {
        mOnboardee = onboardee;
    }

    /** True once the device is known to the native side by an ID. */
    boolean hasValidConnection() {
        return mId != null;
    }

    List<ScanInfo> convertScanInfoArray(ScanInfo[] scanInfoArray) {
        List<ScanInfo> list = new ArrayList<ScanInfo>();
        if (scanInfoArray != null) {
            for (ScanInfo scanInfo : scanInfoArray) {
                list.add(scanInfo);
            }
        }
        return list;
    }

    /** A device still being onboarded is named after its access point. */
    public String getDisplayName() {
        if (mId == null) {
            return (mOnboardee != null && mOnboardee.getScanInfo() != null) ? mOnboardee.getScanInfo().SSID : null;
        }
        return nat().getDisplayName();
    }

    public Error setDisplayName(String displayName) { return nat().setDisplayName(displayName); }
    /** Asks the speaker for newer firmware; haveNewFirmware() holds the answer when this returns. */
    public Error checkForNewFirmware() { return nat().checkForNewFirmware(); }
    public boolean haveNewFirmware() { return nat().haveNewFirmware(); }
    public UpdateStatus getUpdateStatus() { return nat().getUpdateStatus(); }
    public Error updateFirmware() { return nat().updateFirmware(); }
    public String getNewFirmwareUrl() { return nat().getNewFirmwareUrl(); }
    public String getFirmwareVersion() { return nat().getFirmwareVersion(); }
    public boolean onBatteryPower() { return nat().onBatteryPower(); }
    public int getChargeLevel() { return nat().getChargeLevel(); }
    public NetworkInterface getNetworkInterface() { return nat().getNetworkInterface(); }
    public String getEthernetIPAddress() { return nat().getEthernetIPAddress(); }
    public String getEthernetMacAddress() { return nat().getEthernetMacAddress(); }
    public String getWifiIPAddress() { return nat().getWifiIPAddress(); }
    public String getWifiMacAddress() { return nat().getWifiMacAddress(); }
    public String getWifiSSID() { return nat().getWifiSSID(); }
    public int getWifiQuality() { return nat().getWifiQuality(); }
    public Error updateNetworkInfo() { return nat().updateNetworkInfo(); }

    /** Devices sort by display name, then by ID. */
    @Override
    public int compareTo(Device other) {
        String a = String.valueOf(getDisplayName());
        String b = String.valueOf(other.getDisplayName());
        int c = a.compareToIgnoreCase(b);
        return (c != 0) ? c : String.valueOf(mId).compareTo(String.valueOf(other.mId));
    }

    @Override
    public String toString() {
        return "Device[" + mId + "]";
    }
}
