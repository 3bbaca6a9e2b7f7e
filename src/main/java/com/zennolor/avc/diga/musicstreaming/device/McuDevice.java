/*
 * Device for an MCU player, tracked by id, holding selector state in three slots plus the list of
 * available selectors. Callers set the three slots independently: current, the one set, and the
 * one notified. Each slot starts at McuSelector.DUMMY. The display name comes from the player
 * found for this id.
 */
package com.zennolor.avc.diga.musicstreaming.device;

import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.List;

public class McuDevice extends Device {

    private static final long serialVersionUID = 2002982751339896640L;
    private McuSelector mCurrentMcuSelector = McuSelector.DUMMY;
    private McuSelector mSetMcuSelector = McuSelector.DUMMY;
    private McuSelector mNotifiedMcuSelector = McuSelector.DUMMY;
    /**
     * Stays null until setMcuSelectorList is called; the list reference is stored as given.
     */
    private List<McuSelector> mMcuSelectors;

    public McuDevice(String name) {
        super(name, DeviceType.MCU);
    }

    public void setCurrentMcuSelector(McuSelector mcuSelector) {
        mCurrentMcuSelector = mcuSelector;
    }

    public McuSelector getCurrentMcuSelector() {
        return mCurrentMcuSelector;
    }

    public void setSetMcuSelector(McuSelector mcuSelector) {
        mSetMcuSelector = mcuSelector;
    }

    public McuSelector getSetMcuSelector() {
        return mSetMcuSelector;
    }

    public void setMcuSelectorList(List<McuSelector> selectors) {
        mMcuSelectors = selectors;
    }

    public List<McuSelector> getMcuSelectorList() {
        return mMcuSelectors;
    }

    /**
     * Type is not checked, so a device of another type with the same id also matches; an empty id
     * never matches.
     */
    @Override
    public boolean compare(Device device) {

        if (null == device) {
            return false;
        }

        // ZoneとPlayerの同一性もIDで確認.Mcuはplayer
        String id = getId();
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (id.equals(device.getId())) {
            return true;
        }

        return false;
    }

    /**
     * Uses the player's display name when AllPlayMcuDeviceManager finds a player for this id, and
     * the stored name otherwise.
     */
    public String getName() {
        String name = super.getName();
        Player player = AllPlayMcuDeviceManager.getInstance().getPlayer(getId());
        if(player != null) {
            name = player.getDisplayName();
        }
        return name;
    }

    public McuSelector getNotifiedMcuSelector() {
        return mNotifiedMcuSelector;
    }

    public void setNotifiedMcuSelector(McuSelector notifiedMcuSelector) {
        mNotifiedMcuSelector = notifiedMcuSelector;
    }
}
