/*
 * Maps a speaker's channel mode to the icon and visibility shown for it. Each constant pairs a
 * drawable with a View visibility, and convertLrSettingState chooses the constant.
 */
package com.zennolor.avc.diga.musicstreaming.ui.data;

import android.view.View;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;

public enum LrSettingState {
    SETTING_L(R.drawable.pms_m002_000_001_ch_l_h, View.VISIBLE),
    SETTING_R(R.drawable.pms_m002_000_002_ch_r_h, View.VISIBLE),
    SETTING_MONO(R.drawable.pms_m002_000_003_ch_mono_h, View.VISIBLE),
    /**
     * Reuses the mono drawable but is INVISIBLE, so no channel badge is shown.
     */
    SETTING_NONE(R.drawable.pms_m002_000_003_ch_mono_h, View.INVISIBLE);

    public final int visibility;
    public final int drawableResId;
    private LrSettingState(int drawableId, int visibility) {
        this.visibility = visibility;
        this.drawableResId = drawableId;
    }

    /**
     * Any mode other than MODE_L, MODE_R or MODE_MONO falls through to SETTING_NONE.
     */
    public static LrSettingState convertLrSettingState(McuControlInterface.SpeakerChannelMode mode) {
        LrSettingState ret = SETTING_NONE;
        switch (mode) {
            case MODE_L:
                ret = SETTING_L;
                break;
            case MODE_MONO:
                ret = SETTING_MONO;
                break;
            case MODE_R:
                ret = SETTING_R;
                break;

        }
        return ret;
    }
}
