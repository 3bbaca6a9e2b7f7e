/*
 * Decodes three capability bytes reporting which input selectors the device supports. Each byte is
 * read through the inherited getValue using a static field table, and each public is* method tests
 * one bit with a mask. The same mask values are reused across bytes: the first byte holds DAB+,
 * AM, FM, TV, AUX, Bluetooth, USB and CD in bits 0 to 7, and the second holds four reserved low
 * bits and Memory, Preset, BD/DVD and PC in bits 4 to 7. All eight bits of the third byte are
 * exposed as reserved flags.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

public class SelectorCapabilityStatus extends AllCommunicationStatus implements Cloneable {

    private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<>();
    /**
     * Masks for the first flag byte, bit 0 to bit 7. For example, a first byte of 0x44 makes
     * isSelectorFM and isSelectorUSB true and all other first-byte checks false.
     */
    private static final int SELECTOR_CAPABILITY_DAB_PLUS = 0x01;
    private static final int SELECTOR_CAPABILITY_AM = 0x02;
    private static final int SELECTOR_CAPABILITY_FM = 0x04;
    private static final int SELECTOR_CAPABILITY_TV = 0x08;
    private static final int SELECTOR_CAPABILITY_AUX = 0x10;
    private static final int SELECTOR_CAPABILITY_BLUETOOTH = 0x20;
    private static final int SELECTOR_CAPABILITY_USB = 0x40;
    private static final int SELECTOR_CAPABILITY_CD = 0x80;
    /**
     * These masks equal the AUX, Bluetooth, USB and CD values but are applied only to the second
     * flag byte. A mask is meaningful only together with the getter it is paired with.
     */
    private static final int SELECTOR_CAPABILITY_MEMORY = 0x10;
    private static final int SELECTOR_CAPABILITY_PRESET = 0x20;
    private static final int SELECTOR_CAPABILITY_BD_DVD = 0x40;
    private static final int SELECTOR_CAPABILITY_PC = 0x80;
    /**
     * Generic bit masks used for the reserved low nibble of the second byte and for every bit of
     * the third byte.
     */
    private static final int SELECTOR_CAPABILITY_RESERVE_B0 = 0x01;
    private static final int SELECTOR_CAPABILITY_RESERVE_B1 = 0x02;
    private static final int SELECTOR_CAPABILITY_RESERVE_B2 = 0x04;
    private static final int SELECTOR_CAPABILITY_RESERVE_B3 = 0x08;
    private static final int SELECTOR_CAPABILITY_RESERVE_B4 = 0x10;
    private static final int SELECTOR_CAPABILITY_RESERVE_B5 = 0x20;
    private static final int SELECTOR_CAPABILITY_RESERVE_B6 = 0x40;
    private static final int SELECTOR_CAPABILITY_RESERVE_B7 = 0x80;

    static {
        // Three single-byte integer fields, one per flag byte, decoded at consecutive positions 0,
        // 1 and 2.
        mItemTypeList.put("selectorCapabilityFlag1", new FieldDefinitionItem(0, 0, 1));
        mItemTypeList.put("selectorCapabilityFlag2", new FieldDefinitionItem(0, 1, 1));
        mItemTypeList.put("selectorCapabilityFlag3", new FieldDefinitionItem(0, 2, 1));
    }

    /**
     * Each flag getter decodes its byte on every call, so the is* checks always reflect the
     * current data array.
     */
    private int getFlag1() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorCapabilityFlag1")));
    }

    private int getFlag2() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorCapabilityFlag2")));
    }

    private int getFlag3() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selectorCapabilityFlag3")));
    }

    public boolean isSelectorDAB() {
        return (getFlag1() & SELECTOR_CAPABILITY_DAB_PLUS) != 0;
    }

    public boolean isSelectorAM() {
        return (getFlag1() & SELECTOR_CAPABILITY_AM) != 0;
    }

    public boolean isSelectorFM() {
        return (getFlag1() & SELECTOR_CAPABILITY_FM) != 0;
    }

    public boolean isSelectorTV() {
        return (getFlag1() & SELECTOR_CAPABILITY_TV) != 0;
    }

    public boolean isSelectorAUX() {
        return (getFlag1() & SELECTOR_CAPABILITY_AUX) != 0;
    }

    public boolean isSelectorBluetooth() {
        return (getFlag1() & SELECTOR_CAPABILITY_BLUETOOTH) != 0;
    }

    public boolean isSelectorUSB() {
        return (getFlag1() & SELECTOR_CAPABILITY_USB) != 0;
    }

    public boolean isSelectorCD() {
        return (getFlag1() & SELECTOR_CAPABILITY_CD) != 0;
    }

    /**
     * The reserved checks on the second byte cover only bits 0 to 3. Bits 4 to 7 of that byte are
     * reported by isSelectorMemory, isSelectorPreset, isSelectorBdDvd and isSelectorPc.
     */
    public boolean isSelectorFlag2ReserveB0() {
        return (getFlag2() & SELECTOR_CAPABILITY_RESERVE_B0) != 0;
    }

    public boolean isSelectorFlag2ReserveB1() {
        return (getFlag2() & SELECTOR_CAPABILITY_RESERVE_B1) != 0;
    }

    public boolean isSelectorFlag2ReserveB2() {
        return (getFlag2() & SELECTOR_CAPABILITY_RESERVE_B2) != 0;
    }

    public boolean isSelectorFlag2ReserveB3() {
        return (getFlag2() & SELECTOR_CAPABILITY_RESERVE_B3) != 0;
    }

    public boolean isSelectorMemory() {
        return (getFlag2() & SELECTOR_CAPABILITY_MEMORY) != 0;
    }

    public boolean isSelectorPreset() {
        return (getFlag2() & SELECTOR_CAPABILITY_PRESET) != 0;
    }

    public boolean isSelectorBdDvd() {
        return (getFlag2() & SELECTOR_CAPABILITY_BD_DVD) != 0;
    }

    public boolean isSelectorPc() {
        return (getFlag2() & SELECTOR_CAPABILITY_PC) != 0;
    }

    public boolean isSelectorFlag3ReserveB0() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B0) != 0;
    }

    public boolean isSelectorFlag3ReserveB1() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B1) != 0;
    }

    public boolean isSelectorFlag3ReserveB2() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B2) != 0;
    }

    public boolean isSelectorFlag3ReserveB3() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B3) != 0;
    }

    public boolean isSelectorFlag3ReserveB4() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B4) != 0;
    }

    public boolean isSelectorFlag3ReserveB5() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B5) != 0;
    }

    public boolean isSelectorFlag3ReserveB6() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B6) != 0;
    }

    public boolean isSelectorFlag3ReserveB7() {
        return (getFlag3() & SELECTOR_CAPABILITY_RESERVE_B7) != 0;
    }

    /**
     * super.clone is called only to satisfy the Cloneable contract; its result is discarded. The
     * returned object is a new instance given this object's data array through setData, and no
     * exception escapes.
     */
    @Override
    public SelectorCapabilityStatus clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        SelectorCapabilityStatus retValue = new SelectorCapabilityStatus();
        retValue.setData(getData());
        return retValue;
    }
}
