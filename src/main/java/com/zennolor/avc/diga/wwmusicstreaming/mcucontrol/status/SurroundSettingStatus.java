/*
 * Decodes a surround-settings record made of a one-byte surround mode followed by three 6-byte
 * address fields. The address fields are returned as raw byte arrays and formatted with
 * byteArrayToString in toString.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

public class SurroundSettingStatus extends AllCommunicationStatus {
    private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<>();

    static {
        // The three type-3 entries, each six long, sit back to back at 1, 7 and 13 after the mode
        // byte. A complete record therefore spans 19 positions.
        mItemTypeList.put("SurroundSettingSurroundMode", new FieldDefinitionItem(0, 0, 1));
        mItemTypeList.put("SurroundSettingMacALL70T", new FieldDefinitionItem(3, 1, 6));
        mItemTypeList.put("SurroundSettingMacSlSpeaerk", new FieldDefinitionItem(3, 7, 6));
        mItemTypeList.put("SurroundSettingMacSrSpeaerk", new FieldDefinitionItem(3, 13, 6));
    }

    public int getSurroundMode() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("SurroundSettingSurroundMode")));
    }

    /**
     * The cast to byte[] matches entry type 3. Changing the first constructor argument of these
     * entries would make this cast fail at run time.
     */
    public byte[] getMacAddressALL70T() {
        return (byte[]) getValue(getData(), mItemTypeList.get("SurroundSettingMacALL70T"));
    }

    public byte[] getMacAddressSlSpeaerk() {
        return (byte[]) getValue(getData(), mItemTypeList.get("SurroundSettingMacSlSpeaerk"));
    }

    public byte[] getMacAddressSrSpeaerk() {
        return (byte[]) getValue(getData(), mItemTypeList.get("SurroundSettingMacSrSpeaerk"));
    }

    @Override
    public String toString() {
        return "SurroundMode=`" + getSurroundMode() + "`"
                + ", MacAddressALL70T=`" + byteArrayToString(getMacAddressALL70T()) + "`"
                + ", MacAddressSlSpeaerk=`" + byteArrayToString(getMacAddressSlSpeaerk()) + "`"
                + ", MacAddressSrSpeaerk=`" + byteArrayToString(getMacAddressSrSpeaerk()) + "`";
    }
}
