/*
 * Input sources of the device, each pairing a protocol code with a display order, a name string
 * and three drawables for icon, artwork and re-streaming button. getMcuSelector turns a code from
 * the device into a constant, and sort orders a list for display by ascending display sequence.
 * Several sources share drawables: FM, AM and DAB use the same three images, PC reuses those of
 * USB, and BD_DVD reuses those of CD.
 */
package com.zennolor.avc.diga.musicstreaming.mcu;

import android.content.res.Resources;

import com.zennolor.avc.diga.musicstreaming.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum McuSelector {
    /** CD */
    CD(0x00, 1, R.string.selector_cd,
            R.drawable.pms_m003_01_007_003_cd_h,
            R.drawable.pms_m001_02_018_cd_h,
            R.drawable.pms_m001_13_001_cd_h),
    /** USB */
    USB(0x01, 8, R.string.selector_usb,
            R.drawable.pms_m003_01_007_008_usb_h,
            R.drawable.pms_m001_04_018_usb_h,
            R.drawable.pms_m001_13_002_usb_h),
    /** BLUETOOTH */
    BLUETOOTH(0x02, 3, R.string.bluetooth,
            R.drawable.pms_m001_01_001_012_spk_bt_h,
            R.drawable.pms_m001_06_018_bt_h,
            R.drawable.pms_m001_13_003_bt_h),
    /** AUX */
    AUX(0x03, 10, R.string.aux,
            R.drawable.pms_m003_01_007_007_aux_h,
            R.drawable.pms_m001_10_018_aux_h,
            R.drawable.pms_m001_13_007_aux_h),
    /** TV */
    TV(0x04, 11, R.string.selector_tv,
            R.drawable.pms_m003_01_007_005_tv_h,
            R.drawable.pms_m001_09_018_tv_h,
            R.drawable.pms_m001_13_006_tv_h),
    /** FM */
    FM(0x05, 6, R.string.selector_fm,
            R.drawable.pms_m003_01_007_004_fmamdab_h,
            R.drawable.pms_m001_07_018_fmamdab_h,
            R.drawable.pms_m001_13_004_fmamdab_h),
    /** AM */
    AM(0x06, 7, R.string.selector_am,
            R.drawable.pms_m003_01_007_004_fmamdab_h,
            R.drawable.pms_m001_07_018_fmamdab_h,
            R.drawable.pms_m001_13_004_fmamdab_h),
    /** DAB */
    DAB(0x07, 5, R.string.selector_dab,
            R.drawable.pms_m003_01_007_004_fmamdab_h,
            R.drawable.pms_m001_07_018_fmamdab_h,
            R.drawable.pms_m001_13_004_fmamdab_h),
    /** NETWORK */
    NETWORK(0x08, 4, R.string.selector_preset,
            R.drawable.pms_m003_01_007_010_preset_h,
            R.drawable.pms_m001_08_018_preset_h,
            R.drawable.pms_m001_13_005_preset_h),
    /** PC */
    PC(0x09, 9, R.string.selector_pc,
            R.drawable.pms_m003_01_007_008_usb_h,
            R.drawable.pms_m001_04_018_usb_h,
            R.drawable.pms_m001_13_002_usb_h),
    /** BD_DVD */
    BD_DVD(0x0A, 12, R.string.selector_bd_dvd,
            R.drawable.pms_m003_01_007_003_cd_h,
            R.drawable.pms_m001_02_018_cd_h,
            R.drawable.pms_m001_13_001_cd_h),
    /** PRESET */
    PRESET(0x0B, 99, R.string.selector_preset,
            R.drawable.pms_m003_01_007_010_preset_h,
            R.drawable.pms_m001_08_018_preset_h,
            R.drawable.pms_m001_13_005_preset_h),
    /** MEMORY */
    MEMORY(0x0C, 2, R.string.selector_memory,
            R.drawable.pms_m003_01_007_009_memory_h,
            R.drawable.pms_m001_11_018_memory_h,
            R.drawable.pms_m001_13_008_memory_h),
    /** REAR_SURROUND */
    REAR_SURROUND(0x0D, 99, R.string.selector_rear_surround,
            0,0,0),
    /**
     * Placeholder whose value 99 makes getName return an empty string; all its resource ids are 0.
     */
    DUMMY(99, 99, 0, 0,0,0);

    /**
     * Code the device uses for this source, from 0x00 to 0x0D, plus 99 for DUMMY.
     */
    private final int mValue;
    /** 表示順番 */
    private final int mDisplaySequence;
    private final int mNameId;
    private final int mIconId;
    private final int mArtworkId;
    /**
     * Drawable for the re-streaming button; 0 for REAR_SURROUND and DUMMY.
     */
    private final int mRestreamingButtonId;

    McuSelector(int value, int displaySequence, int nameId, int iconId,int artworkId
                                                ,int mRestreamingButtonId) {
        mValue = value;
        mDisplaySequence = displaySequence;
        mNameId = nameId;
        mIconId = iconId;
        mArtworkId = artworkId;
        this.mRestreamingButtonId = mRestreamingButtonId;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Private, so ordering by this value is only reachable through sort.
     */
    private int getDisplaySequence() {
        return mDisplaySequence;
    }

    /**
     * The value check lets DUMMY return "" without a resource lookup, since its name id is 0.
     */
    public String getName(Resources resources) {
        if (mValue == 99) {
            return "";
        }
        return resources.getString(mNameId);
    }

    public int getIconId() {
        return mIconId;
    }

    /**
     * Linear scan by protocol code; codes not listed, e.g. 0x0E, return null.
     */
    public static McuSelector getMcuSelector(int value) {
        for (McuSelector selector : McuSelector.values()) {
            if (selector.getValue() == value) {
                return selector;
            }
        }
        return null;
    }

    /**
     * Sorts the caller's list in place, e.g. [USB(8), CD(1), MEMORY(2)] becomes [CD, MEMORY, USB].
     */
    public static void sort(List<McuSelector> selectorList) {
        Collections.sort(selectorList, new SelectorComparator());
    }

    private static class SelectorComparator implements Comparator<McuSelector>, Serializable {
        /**
         * SerialVersionUID.
         */
        private static final long serialVersionUID = 8263600891877236672L;

        public SelectorComparator() {
            super();
        }

        @Override
        public int compare(McuSelector o1, McuSelector o2) {
            // Returns -1 when the first has the lower sequence and 1 otherwise, including when
            // both sequences are equal.
            return o1.getDisplaySequence() < o2.getDisplaySequence() ? -1 : 1;
        }

    }

    public int getArtworkId() {
        return mArtworkId;
    }

    /**
     * Returns the re-streaming button drawable id, which is 0 where a source has none.
     */
    public int getmRestreamingButtonIdId() {
        return mRestreamingButtonId;
    }
}
