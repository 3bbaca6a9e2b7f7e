/*
 * Holds one row of the speaker setting list: an AllPlay player, its channel state and where it
 * sits in a drawn group. The channel state changes only when the caller's player id matches this
 * row's player. The group position picks a background drawable for the row.
 */
package com.zennolor.avc.diga.musicstreaming.ui.data;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.qualcomm.qce.allplay.controllersdk.Player;

public class SpeakerSettingListItemData {
    private static final boolean DEBUG = false;
    private static final String TAG = SpeakerSettingListItemData.class.getSimpleName();

    public enum GroupPosition {
        TOP(R.drawable.pms_m008_005_001_group_top),
        MIDDLE(R.drawable.pms_m008_005_002_group_middle),
        BOTTOM(R.drawable.pms_m008_005_003_group_bottom),
        /**
         * NONE carries 0 rather than a drawable id.
         */
        NONE(0);

        public final int resId;

        private GroupPosition(int resId) {
            this.resId = resId;
        }
    }
    /**
     * AllPlay Device
     */
    private Player mPlayer;
    /**
     * LR Setting State
     */
    private LrSettingState mLrSettingState;
    /**
     * Group position
     */
    private GroupPosition mGroupPosition;

    /**
     * A new row starts with no channel assigned and no group position.
     */
    public SpeakerSettingListItemData(Player player) {
        MyLog.v(DEBUG, TAG, "SpeakerSettingListData player = " + player);
        mPlayer = player;
        mLrSettingState = LrSettingState.SETTING_NONE;
        mGroupPosition = GroupPosition.NONE;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public LrSettingState getLrSettingState() {
        return mLrSettingState;
    }

    /**
     * Returns false when there is no player or when the id belongs to a different player. A null
     * playerId with a present player throws here.
     */
    public boolean setLrSettingState(String playerId, LrSettingState lrSettingState) {
        boolean ret = false;
        if (mPlayer == null) {
            return ret;
        }

        if (playerId.equals(mPlayer.getID())) {
            mLrSettingState = lrSettingState;
            return true;
        }
        return ret;
    }

    public GroupPosition getGroupPosition() {
        return mGroupPosition;
    }

    public void setGroupPosition(GroupPosition position) {
        mGroupPosition = position;
    }

    /**
     * Returns null when the row was built without a player.
     */
    public String getId() {
        if (mPlayer != null) {
            return mPlayer.getID();
        } else {
            return null;
        }
    }

}
