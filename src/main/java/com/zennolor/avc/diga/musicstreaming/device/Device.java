/*
 * Base type for every playback source and target, carrying name, type, id, icon and an equalizer
 * flag. makeDeviceData maps a DeviceType to a concrete subclass, and each subclass decides through
 * compare what counts as the same device. Type checks such as isDms read only the stored type,
 * except isDiga, which also asks DeviceManager about the id.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import java.io.Serializable;

public abstract class Device implements Cloneable, Serializable{

    private static final long serialVersionUID = -3087147206623254379L;
    /**
     * Each constant carries a fixed number, so types can be stored as ints and restored with
     * getDeviceType.
     */
    public static enum DeviceType {
        SELF(0),
        DMS(1),
        DMR(2),
        USB(3),
        BLUETOOTH(4),
        ALLPLAY(5),
        MCU(6),
        TUNEIN(7),
        AIRABLE_OTHERS(8),
        AIRABLE_TIDAL(9);

        private int mTypeNum;

        private DeviceType(int num) {
            mTypeNum = num;
        }

        public int getNum() {
            return mTypeNum;
        }

        /**
         * Searches all constants in turn; an unknown number such as 42 returns null rather than
         * throwing.
         */
        public static DeviceType getDeviceType(int num) {
            for(DeviceType type : DeviceType.values()) {
                if(type.getNum() == num)
                    return type;
            }
            return null;
        }
    };

    private String mId;
    private String mName;
    private DeviceType mType;
    private int mIconId;
    private boolean mHasEq = false;
    private boolean mOnDrag = false;
    private boolean mCombine = false;

    public Device(String name, DeviceType type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public DeviceType getDeviceType() {
        return mType;
    }

    /**
     * Object.clone makes a shallow copy, so copies share the same String references; the class
     * implements Cloneable, so the catch is not expected to run.
     */
    public Device clone() {
        try {
            return (Device)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Returns null for MCU, USB, AIRABLE_OTHERS and AIRABLE_TIDAL. SELF ignores the name because
     * SelfDevice takes the build model. DMR and DMS both build a UpnpDevice that keeps the given
     * type.
     */
    static public Device makeDeviceData(String name, DeviceType type) {
        Device device = null;

        switch(type) {
        case ALLPLAY:
            device = new AllPlayDevice(name);
            break;
        case BLUETOOTH:
            device = new BluetoothDevice(name);
            break;
        case DMR:
            device = new UpnpDevice(name, type);
            break;
        case DMS:
            device = new UpnpDevice(name, type);
            break;
        case SELF:
            device = new SelfDevice();
            break;
        case TUNEIN:
            device = new TuneInDevice(name);
            break;
        default:
            break;
        }

        return device;
    }

    /**
     * Each subclass defines identity, and the rules differ: type only, id, MAC, or IP plus UUID.
     */
    public abstract boolean compare(Device device);

    public boolean isSelf() {
        return mType == DeviceType.SELF;
    }

    public boolean isDms() {
        return mType == DeviceType.DMS;
    }

    public boolean isTuneIn() {
        return mType == DeviceType.TUNEIN;
    }

    public boolean isDmr() {
        return mType == DeviceType.DMR;
    }

    /**
     * True only for a DMS whose id DeviceManager.isDiga accepts.
     */
    public boolean isDiga() {
        if(isDms()) {
            if (DeviceManager.getInstance().isDiga(mId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBluetooth() {
        return mType == DeviceType.BLUETOOTH;
    }

    public boolean isAllPlay() {
        return mType == DeviceType.ALLPLAY;
    }

    public boolean isMcu() {
        return mType == DeviceType.MCU;
    }

    /**
     * AllPlay and MCU devices step volume by 2; all others, DMR included, step by 1.
     */
    public int getVolumeStep() {
        int volumeStep = 1;

        if (isAllPlay() || isMcu()) {
            volumeStep = 2;
        } else if (isDmr()) {
            // do nothing
        }

        return volumeStep;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setIconId(int id) {
        mIconId = id;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setHasEq(boolean hasEq) {
        mHasEq = hasEq;
    }

    public boolean hasEq() {
        return mHasEq;
    }
}
