/*
 * Decodes a table-of-contents reply that starts with protocol version, selector, media and result
 * bytes. The selector and media values then decide how the remaining bytes are read: folder and
 * track numbers for CD/USB, or a preset number and a preset list for FM/AM, network/DAB and
 * memory. The private predicates re-read the selector on every call, and the gated getters return
 * -1 or null when their group does not apply.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.ArrayList;
import java.util.HashMap;

public class TocInfoStatus extends AllCommunicationStatus {

    private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<>();

    static {
        mItemTypeList.put("protocolVersion", new FieldDefinitionItem(0, 0, 1));
        mItemTypeList.put("selector", new FieldDefinitionItem(0, 1, 1));
        mItemTypeList.put("media", new FieldDefinitionItem(0, 2, 1));
        mItemTypeList.put("result", new FieldDefinitionItem(0, 3, 1));
        // folderNumber starts at 4, the same position as presetNumber, so the same bytes are read
        // as a two-byte folder number or a one-byte preset count depending on the selector.
        mItemTypeList.put("folderNumber", new FieldDefinitionItem(0, 4, 2));
        mItemTypeList.put("trackNumber", new FieldDefinitionItem(0, 6, 2));
        mItemTypeList.put("presetNumber", new FieldDefinitionItem(0, 4, 1));
        // The preset list begins at 5, directly after the preset number, and its length is passed
        // in from getPresetNumber.
        mItemTypeList.put("preset", new FieldDefinitionItem(2, 5, 1));
    }

    public int getProtocolVersion() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("protocolVersion")));
    }

    public int getSelector() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selector")));
    }

    public int getMedia() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("media")));
    }

    public int getResult() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("result")));
    }

    public int getFolderNumber() {
        if (!isCdUsb()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("folderNumber")));
    }

    public int getTrackNumber() {
        if (!isCdUsb()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("trackNumber")));
    }

    /**
     * FM/AM, network/DAB and memory all read position 4. Any other selector gives -1 without
     * touching the data.
     */
    public int getPresetNumber() {
        if (!isFmAm() && !isNetworkDab() && !isMemory()) {
            return -1;
        }
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("presetNumber")));
    }

    /**
     * Only network, DAB and memory selectors have a list. For example, with selector 7 and a
     * preset number of 3, getValue is asked for 3 entries starting at 5. FM/AM returns null even
     * though it has a preset number.
     */
    public ArrayList<Integer> getPreset() {
        if (!isNetworkDab() && !isMemory()) {
            return null;
        }
        return (ArrayList<Integer>) getValue(getData(), mItemTypeList.get("preset"), getPresetNumber());
    }

    private boolean isCdUsb() {
        return (getSelector() == 0 && getMedia() != 0) || (getSelector() == 1 && getMedia() != 0);
    }

    private boolean isFmAm() {
        return (getSelector() == 5 || getSelector() == 6);
    }

    /**
     * Unlike LatestStatus, DAB (7) and network (8) are treated as one group here.
     */
    private boolean isNetworkDab() {
        return (getSelector() == 8) || (getSelector() == 7);
    }

    /**
     * Memory needs selector 12 and media 1.
     */
    private boolean isMemory() {
        return (getSelector() == 12 && getMedia() == 1);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("Version=`" + getProtocolVersion() + "`");
        ret.append(", Selector=`" + getSelector() + "`");
        ret.append(", Media=`" + getMedia() + "`");
        ret.append(", Result=`" + getResult() + "`");

        // Groups are tested in order and the first match returns. Memory status matches none of
        // them, so only the four header fields are printed for it.
        if (isCdUsb()) {
            ret.append(", FolderNumber=`" + getFolderNumber() + "`");
            ret.append(", TrackNumber=`" + getTrackNumber() + "`");
            return ret.toString();
        }

        if (isFmAm()) {
            ret.append(", PresetNumber=`" + getPresetNumber() + "`");
            return ret.toString();
        }

        if (isNetworkDab()) {
            ret.append(", PresetNumber=`" + getPresetNumber() + "`");
            int i = 0;
            // Fetched once and reused, so the list is decoded a single time for both the null test
            // and the loop.
            ArrayList<Integer> preset = getPreset();
            if (preset == null) {
                ret.append(", Preset=`null`");
            } else {
                for (Integer val : preset) {
                    ret.append(", Preset[" + i + "]=`" + val + "`");
                    i++;
                }
            }
            return ret.toString();
        }

        return ret.toString();
    }
}
