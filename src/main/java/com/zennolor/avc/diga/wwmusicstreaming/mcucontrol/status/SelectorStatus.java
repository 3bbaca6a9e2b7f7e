/*
 * Holds a two-byte selector record of protocol version followed by selector. It can be built from
 * two ints or read back through the inherited getValue with a small field table.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status;

import java.util.HashMap;

public class SelectorStatus extends AllCommunicationStatus {
    private static final HashMap<String, FieldDefinitionItem> mItemTypeList = new HashMap<>();

    static {
        mItemTypeList.put("protocolVersion", new FieldDefinitionItem(0, 0, 1));
        mItemTypeList.put("selector", new FieldDefinitionItem(0, 1, 1));
    }

    /**
     * Each int is reduced to its low 8 bits before packing, so a version of 258 is stored and read
     * back as 2.
     */
    public AllCommunicationStatus setData(int version, int selector) {
        byte[] data = {(byte) (version & 0xFF), (byte) (selector & 0xFF)};
        super.setData(data);
        return this;
    }

    public int getProtocolVersion() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("protocolVersion")));
    }

    public int getSelector() {
        return intFromInteger((Integer) getValue(getData(), mItemTypeList.get("selector")));
    }

    @Override
    public String toString() {
        return "Version=`" + getProtocolVersion() + "`, Selector=`" + getSelector() + "`";
    }
}
