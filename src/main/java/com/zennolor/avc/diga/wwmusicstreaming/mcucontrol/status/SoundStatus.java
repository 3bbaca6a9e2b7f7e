/*
 * Decodes a sound-settings record of nine single-byte integer fields at positions 0 to 8. The
 * fields are the preset EQ, bass, treble, dialog clarity mode, DBASS, surround, wall mount, BGM
 * mode and a reserved byte. Each getter reads its byte on demand from the data set through the
 * inherited setData, using the static field table.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

public class SoundStatus extends AllCommunicationStatus {
    private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<>();

    static {
        // Table order matches byte order. A field is read with its second constructor argument,
        // not with its name, so renaming a key needs only the matching getter changed.
        mItemTypeList.put("PresetEQSetting", new FieldDefinitionItem(0, 0, 1));
        mItemTypeList.put("BassSetting", new FieldDefinitionItem(0, 1, 1));
        mItemTypeList.put("TrebleSetting", new FieldDefinitionItem(0, 2, 1));
        mItemTypeList.put("ClearModeDialog", new FieldDefinitionItem(0, 3, 1));
        mItemTypeList.put("DBASS", new FieldDefinitionItem(0, 4, 1));
        mItemTypeList.put("Surround", new FieldDefinitionItem(0, 5, 1));
        mItemTypeList.put("WallMount", new FieldDefinitionItem(0, 6, 1));
        mItemTypeList.put("BGMMode", new FieldDefinitionItem(0, 7, 1));
        mItemTypeList.put("Reserved3", new FieldDefinitionItem(0, 8, 1));
    }

    /**
     * Keeps the parent's behaviour and returns this so callers can chain on the result.
     */
    @Override
    public AllCommunicationStatus setData(byte[] data) {
        super.setData(data);
        return this;
    }

    /**
     * Every getter repeats the same pattern: look up the entry, decode it with getValue, and
     * convert the Integer through intFromInteger. Adding a field means one table entry and one
     * getter shaped like these.
     */
    public int getPresetEQ() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("PresetEQSetting")));
    }

    public int getBass() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("BassSetting")));
    }

    public int getTreble() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("TrebleSetting")));
    }

    public int getClearModeDialog() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("ClearModeDialog")));
    }

    public int getDBass() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("DBASS")));
    }

    public int getSurround() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("Surround")));
    }

    public int getWallMount() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("WallMount")));
    }

    public int getBgmMode() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("BGMMode")));
    }

    public int getSoundStatusReserved3() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("Reserved3")));
    }
}
