/*
 * Device for an AllPlay zone identified by its id; both comparison and the display name depend on
 * that id and on the zone lookup in AllPlayMcuDeviceManager.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.qualcomm.qce.allplay.controllersdk.Zone;

public class AllPlayDevice extends Device {
    private static final long serialVersionUID = 4713657971541031785L;


    public AllPlayDevice(String name) {
        super(name, DeviceType.ALLPLAY);
    }

    /**
     * Matches only another AllPlay device with the same non-empty id; a missing id on either side
     * never matches.
     */
    @Override
    public boolean compare(Device device) {

        if (null == device) {
            return false;
        }

        if(!device.isAllPlay()) {
            return false;
        }

        if (TextUtils.isEmpty(device.getId())) {
            return false;
        }

        String zoneId = getId();
        if (TextUtils.isEmpty(zoneId)) {
            return false;
        }
        if (zoneId.equals(device.getId())) {
            return true;
        }

        return false;
    }

    public Zone getZone() {
        return AllPlayMcuDeviceManager.getInstance().getZone(getId());
    }

    /**
     * Prefers the concatenated player names of the zone found for this id, falling back to the
     * stored name when no zone is found.
     */
    public String getName() {
        String name = super.getName();
        Zone zone = getZone();
        if(zone != null) {
            name = AllPlayUtil.getConcatPlayersName(zone);
        }
        return name;
    }
}
