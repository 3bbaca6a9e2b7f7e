/*
 * Decodes the latest status record from the device into typed values, and keeps an optional
 * version number next to it. Each getter looks up a named entry in a fixed table and passes it
 * with the stored bytes to the inherited getValue. The selector byte decides which fields are
 * meaningful: the private is* predicates read the selector (and sometimes media) on every call,
 * and gated getters return -1 or null when their group does not apply. toString follows the same
 * predicates, so it prints only the fields for the active group.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.ArrayList;
import java.util.HashMap;

public class LatestStatus extends AllCommunicationStatus {
    /**
     * Field table shared by all instances and filled once in the static block. The getters cast
     * getValue's result by the first constructor argument: 0 as Integer, 1 as String, 2 as a list.
     * Entries with equal second and third arguments (presetChannel, presetNumber, and the first
     * byte of folderNumber, all at 5) decode the same bytes. The gating in the getters decides
     * which name applies.
     */
    private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<>();

    static {
        mItemTypeList.put("selector", new FieldDefinitionItem(0, 0, 1));
        mItemTypeList.put("media", new FieldDefinitionItem(0, 1, 1));
        mItemTypeList.put("status", new FieldDefinitionItem(0, 2, 1));
        mItemTypeList.put("volume", new FieldDefinitionItem(0, 3, 1));
        mItemTypeList.put("outputMode", new FieldDefinitionItem(0, 4, 1));
        mItemTypeList.put("folderNumber", new FieldDefinitionItem(0, 5, 2));
        mItemTypeList.put("trackNumber", new FieldDefinitionItem(0, 7, 2));
        mItemTypeList.put("memoryPresetNumber", new FieldDefinitionItem(0, 9, 1));
        mItemTypeList.put("presetChannel", new FieldDefinitionItem(0, 5, 1));
        // channelInfo and channelExtraInfo are read as Strings and apply only when isDab holds;
        // Frequency and RdsProgramServiceName reuse positions from 6 onward and apply only for
        // FM/AM.
        mItemTypeList.put("channelInfo", new FieldDefinitionItem(1, 6, 16));
        mItemTypeList.put("channelExtraInfo", new FieldDefinitionItem(1, 22, 16));
        mItemTypeList.put("presetNumber", new FieldDefinitionItem(0, 5, 1));
        mItemTypeList.put("Frequency", new FieldDefinitionItem(1, 6, 10));
        mItemTypeList.put("RdsProgramServiceName", new FieldDefinitionItem(1, 16, 8));
        mItemTypeList.put("preset", new FieldDefinitionItem(2, 6, 1));
    }

    /**
     * -1 means no version was supplied. Both toString variants test for it before printing a
     * version.
     */
    private int mVersion = -1;

    /**
     * Stores the version before delegating the bytes to the parent, and returns this so calls can
     * be chained.
     */
    public AllCommunicationStatus setData(int version, byte[] data) {
        mVersion = version;
        super.setData(data);
        return this;
    }

    public int getVersion() {
        return mVersion;
    }

    public int getSelector() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selector")));
    }

    public int getMedia() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("media")));
    }

    public int getStatus() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("status")));
    }

    public int getVolume() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("volume")));
    }

    public int getOutputMode() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("outputMode")));
    }

    /**
     * Applies to CD/USB and memory selectors. Any other selector gives -1 without reading the
     * bytes, so -1 here means "not applicable" and is not a decoded value.
     */
    public int getFolderNumber() {
        if (!isCdUsb() && !isMemory()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("folderNumber")));
    }

    public int getTrackNumber() {
        if (!isCdUsb() && !isMemory()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("trackNumber")));
    }

    public int getMemoryPresetNumber() {
        if (!isMemory()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("memoryPresetNumber")));
    }

    /**
     * Valid only for selector 7. presetNumber decodes the same entry for FM/AM and network
     * selectors.
     */
    public int getPresetChannel() {
        if (!isDab()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("presetChannel")));
    }

    public String getPresetChannelInfo() {
        if (!isDab()) {
            return null;
        }
        return (String) getValue(getData(), mItemTypeList.get("channelInfo"));
    }

    public String getPresetExtraInfo() {
        if (!isDab()) {
            return null;
        }
        return (String) getValue(getData(), mItemTypeList.get("channelExtraInfo"));
    }

    /**
     * Shared by FM/AM (5, 6) and network (8). Other selectors return -1, which getPreset relies
     * on.
     */
    public int getPresetNumber() {
        if (!isFmAm() && !isNetwork()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("presetNumber")));
    }

    public String getFrequency() {
        if (!isFmAm()) {
            return null;
        }
        return (String) getValue(getData(), mItemTypeList.get("Frequency"));
    }

    public String getRdsPs() {
        if (!isFmAm()) {
            return null;
        }
        return (String) getValue(getData(), mItemTypeList.get("RdsProgramServiceName"));
    }

    /**
     * Returns null unless the selector is 8 and the preset number is neither -1 nor 255. For
     * example, a network status whose preset byte reads 255 gives null. Otherwise the list is read
     * with a fixed count of 6, whereas TocInfoStatus passes its preset number.
     */
    public ArrayList<Integer> getPreset() {
        if (!isNetwork()) {
            return null;
        }
        if (getPresetNumber() == -1 || getPresetNumber() == 255) {
            return null;
        }
        return (ArrayList<Integer>) getValue(getData(), mItemTypeList.get("preset"), 6);
    }


    /**
     * True for selector 0 or 1 with any non-zero media. Media 0 on those selectors falls through
     * to no group.
     */
    private boolean isCdUsb() {
        return (getSelector() == 0 && getMedia() != 0) || (getSelector() == 1 && getMedia() != 0);
    }

    /**
     * Needs both selector 12 and media 1. Selector 12 with another media enables none of the gated
     * getters.
     */
    private boolean isMemory() {
        return (getSelector() == 12 && getMedia() == 1);
    }

    private boolean isFmAm() {
        return (getSelector() == 5 || getSelector() == 6);
    }

    private boolean isNetwork() {
        return (getSelector() == 8);
    }

    private boolean isDab() {
        return (getSelector() == 7);
    }

    /**
     * Empty string when no data is set. In non-debug mode it uses the field-by-field toString. In
     * debug mode the version, formatted by toHexByteString with width 1, is prefixed only when
     * set, before the parent's debug output.
     */
    @Override
    public String toString(boolean isDebug) {
        if (getData() == null) {
            return "";
        }
        if (!isDebug) {
            return toString();
        }
        String ret = "";
        if (mVersion != -1) {
            ret = toHexByteString(mVersion, 1) + ", ";
        }
        return ret + super.toString(true);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();

        if (getVersion() != -1) {
            ret.append("Version=`" + getVersion() + "`, ");
        }
        ret.append("Selector=`" + getSelector() + "`");
        ret.append(", Media=`" + getMedia() + "`");
        ret.append(", Status=`" + getStatus() + "`");
        ret.append(", Volume=`" + getVolume() + "`");
        ret.append(", OutputMode=`" + getOutputMode() + "`");

        // Groups are tested in a fixed order and the first match returns. Memory-mode status
        // (selector 12) matches none of them, so only the common fields are printed.
        if (isCdUsb()) {
            ret.append(", FolderNumber=`" + getFolderNumber() + "`");
            ret.append(", getTrackNumber=`" + getTrackNumber() + "`");
            return ret.toString();
        }

        if (isDab()) {
            ret.append(", getPresetChannel=`" + getPresetChannel() + "`");
            ret.append(", getPresetChannelInfo=`" + getPresetChannelInfo() + "`");
            ret.append(", getPresetExtraInfo=`" + getPresetExtraInfo() + "`");
            return ret.toString();
        }

        if (isFmAm()) {
            ret.append(", PresetNumber=`" + getPresetNumber() + "`");
            ret.append(", Frequency=`" + getFrequency() + "`");
            ret.append(", RdsPs=`" + getRdsPs() + "`");
            return ret.toString();
        }

        // Network output lists each preset entry with its index, or Preset=`null` when getPreset
        // rejects the preset number.
        if (isNetwork()) {
            ret.append(", PresetNumber=`" + getPresetNumber() + "`");
            int i = 0;
            if (getPreset() == null) {
                ret.append(", Preset=`null`");
            } else {
                for (Integer val : getPreset()) {
                    ret.append(", Preset[" + i + "]=`" + val + "`");
                    i++;
                }
            }
            return ret.toString();
        }

        return ret.toString();
    }
}
