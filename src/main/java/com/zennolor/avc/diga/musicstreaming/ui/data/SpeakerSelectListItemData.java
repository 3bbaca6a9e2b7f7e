/*
 * Builds the view model for one row of the speaker selection list. A row is either a section
 * header or a device row. For an AllPlay device the constructor flattens the zone into
 * mSpeakerList, with the leader at index 0 and the slaves after it. Later calls update per-player
 * channel and firmware flags by player id. The UI sets drag, selection, playing and progress flags
 * on the row, while PlayerState and Content supply queue and playback answers. Stereo pairing
 * checks combine the list's size and channel states with function status and model lookups from
 * AllPlayMcuDeviceManager.
 */
package com.zennolor.avc.diga.musicstreaming.ui.data;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.player.PlayerState;
import com.zennolor.avc.diga.musicstreaming.ui.widget.DraggableLayout;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSelectListItemData {
    private static final boolean DEBUG = false;

    private static final String TAG = SpeakerSelectListItemData.class
            .getSimpleName();

    /**
     * Leader position
     */
    public static final int POSITION_LEADER = 0;

    private static final int POSITION_INVALID = -1;

    /**
     * SECTION rows carry no device; DEVICE rows always do.
     */
    public enum DataType {
        DEVICE, SECTION
    }

    private DataType mDataType = DataType.DEVICE;

    private Device mDevice;

    private Content mContent;

    private PlayerState mPlayerState;

    private boolean mIsPlaying;

    private boolean mIsSelecting;

    private boolean mIsDraggingSpeaker;

    private boolean mIsDraggingQueue;

    /**
     * for advanced speaker setting
     */
    private boolean mAdvancedSpeakerOpened;

    /**
     * Dragging slave speaker position
     */
    private int mDraggingSpeakerPosition = POSITION_INVALID;

    private String mName;

    private Zone mZone;
    /**
     * Speaker list. First data of this list is leader, others are slave.
     */
    private final ArrayList<PlayerData> mSpeakerList = new ArrayList<PlayerData>();

    private boolean mShownProgress;

    /**
     * Wraps one AllPlay player together with the channel state and firmware flag the UI shows for
     * it. A new instance starts at SETTING_NONE and with no firmware update flagged.
     */
    public static class PlayerData {
        private final Player mmPlayer;
        private LrSettingState mmLrSettingState;
        private boolean availableNewFirmware = false;
        public PlayerData(Player player) {
            mmPlayer = player;
            mmLrSettingState = LrSettingState.SETTING_NONE;
        }

        /**
         * Private, so only the outer class's setLrMode changes it.
         */
        private void setLrSettingState(LrSettingState state) {
            mmLrSettingState = state;
        }

        public LrSettingState getLrSettingState() {
            return mmLrSettingState;
        }

        public String getDisplayName() {
            return mmPlayer.getDisplayName();
        }

        public Player getPlayer() {
            return mmPlayer;
        }

        public void setAvailableNewFirmware(boolean flag) {
            availableNewFirmware = flag;
        }

        public boolean isAvailableNewFirmware() {
            return availableNewFirmware;
        }
    }

    /**
     * Section header row; it has no device, so device-based getters must not be called on it.
     */
    public SpeakerSelectListItemData() {
        mDataType = DataType.SECTION;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public SpeakerSelectListItemData(Device device) {
        this(device, null);
    }

    /**
     * The device must not be null because its type is read here. If an ALLPLAY zone has no leader,
     * the first slave is promoted. For example, slaves [A,B,C] with no leader give the list
     * [A,B,C], and leader L with slaves [A,B] gives [L,A,B].
     */
    private SpeakerSelectListItemData(Device device, Content content) {
        MyLog.v(DEBUG, TAG,"SpeakerSelectListItemData " + device);
        this.mDevice = device;
        this.setContent(content);

        Device.DeviceType type = device.getDeviceType();
        switch (type) {
            // AllPlay
            case ALLPLAY: {
                final AllPlayDevice allplay = (AllPlayDevice) device;
                final Zone zone = allplay.getZone();
                this.mSpeakerList.clear();
                Player leaderPlayer = null;
                // When the zone is null, mSpeakerList stays empty and mName stays null.
                if (zone != null) {
                    mZone = zone;
                    leaderPlayer = mZone.getLeadPlayer();
                    List<Player> slavePlayers = mZone.getSlavePlayers();
                    ArrayList<PlayerData> slaves = new ArrayList<PlayerData>();
                    int netIndex = 0;
                    if (slavePlayers != null && !slavePlayers.isEmpty()) {
                        if (leaderPlayer == null) {
                            leaderPlayer = slavePlayers.get(0);
                            // Skips index 0 below so the promoted player is not also added as a
                            // slave.
                            netIndex = 1;
                        }
                        for (int i = netIndex; i < slavePlayers.size(); i++) {
                            slaves.add(new PlayerData(slavePlayers.get(i)));
                        }
                    }

                    if (leaderPlayer != null) {
                        this.mName = leaderPlayer.getDisplayName();
                        mSpeakerList.add(new PlayerData(leaderPlayer));
                    }
                    mSpeakerList.addAll(slaves);
                }
                break;
            }
            case SELF:
            case BLUETOOTH:
            case DMR:
                this.mName = device.getName();
                break;
            // Other device types leave mName null.
            default:
                break;
        }
    }

    public void setContent(Content content) {
        this.mContent = content;
    }

    public boolean isDraggingSpeaker() {
        return mIsDraggingSpeaker;
    }

    public int getDraggingSpeakerPosition() {
        return mDraggingSpeakerPosition;
    }

    public boolean isDraggingQueue() {
        return mIsDraggingQueue;
    }

    /**
     * A speaker drag records which entry is being dragged. A queue drag clears any speaker drag,
     * and any other type resets every drag flag.
     */
    public void setStartDragging(DraggableLayout.Type type, int itemPosition) {

        switch (type) {
            case DRAGGABLE_SPEAKER:
                mIsDraggingSpeaker = true;
                mDraggingSpeakerPosition = itemPosition;
                mIsDraggingQueue = false;
                break;
            case QUEUE:
                mIsDraggingSpeaker = false;
                mDraggingSpeakerPosition = POSITION_INVALID;
                mIsDraggingQueue = true;
                break;
            default:
                setStopDragging();
                break;
        }
    }

    public void setStopDragging() {
        mIsDraggingSpeaker = false;
        mDraggingSpeakerPosition = POSITION_INVALID;
        mIsDraggingQueue = false;

    }

    /**
     * Clears only the queue flag and leaves any speaker drag state as it is.
     */
    public void setStopQueueDragging() {
        mIsDraggingQueue = false;

    }

    public Device getDevice() {
        return this.mDevice;
    }

    /**
     * These device getters need a DEVICE row, because mDevice is null for sections.
     */
    public int getIconId() {
        return this.mDevice.getIconId();
    }

    public String getName() {
        return this.mName;
    }

    public Device.DeviceType getDeviceType() {
        return this.mDevice.getDeviceType();
    }

    public String getDeviceId() {
        return this.mDevice.getId();
    }

    /**
     * Returns an empty string rather than null when there is no content.
     */
    public String getSongName() {
        final String title;
        if (this.mContent != null) {
            title = this.mContent.getTitle();
        } else {
            title = "";
        }
        return title;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setIsPlaying(final boolean playing) {
        mIsPlaying = playing;
    }

    public boolean isSelecting() {
        return mIsSelecting;
    }

    public void setSelectDevice(final boolean selecting) {
        this.mIsSelecting = selecting;
    }

    /**
     * Returns a new list of every entry after the leader. It is empty when there are zero or one
     * entries, and changing it does not affect mSpeakerList.
     */
    public ArrayList<PlayerData> getSlavePlayerList() {
        ArrayList<PlayerData> list = new ArrayList<PlayerData>();
        if (mSpeakerList != null) {
            for (int i = POSITION_LEADER + 1; i < mSpeakerList.size(); i++) {
                list.add(mSpeakerList.get(i));
            }
        }
        return list;
    }

    public PlayerData getLeaderPlayerData(){
        if (mSpeakerList.size() == 0) return null;
        return mSpeakerList.get(0);
    }

    /**
     * Evaluated as (content present and not a playable folder) OR MCU content, so MCU playback
     * counts as having a queue even without content.
     */
    public boolean hasQueue() {
        return mContent != null && !mContent.isPlayableFolder() || isMcuContent();
    }

    public boolean isDraggingLeader() {
        return mDraggingSpeakerPosition == POSITION_LEADER;
    }

    public boolean hasSlavePlayers() {
        return this.mSpeakerList.size() > 1;
    }

    public boolean isAdvancedSpeakerOpened() {
        return mAdvancedSpeakerOpened;
    }

    public void setAdvancedSpeakerOpened(boolean mAdvancedSpeakerOpened) {
        this.mAdvancedSpeakerOpened = mAdvancedSpeakerOpened;
    }

    /**
     * Any two section rows are equal, and device rows are equal when their device ids match. A
     * device row with a null device equals nothing.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof SpeakerSelectListItemData)) {
            return false;
        }

        SpeakerSelectListItemData item = (SpeakerSelectListItemData) o;
        if (this.mDataType != item.mDataType) {
            return false;
        }

        if (this.mDataType == DataType.SECTION) {
            return true;
        }

        if (this.mDevice == null || item.mDevice == null) {
            return false;
        }
        return this.mDevice.getId().equals(item.mDevice.getId());
    }

    public Zone getZone(){
        return mZone;
    }

    /**
     * The request is ignored unless the row is an AllPlay device. Only the first speaker whose
     * player id matches is updated, and the method returns false when no speaker matches.
     */
    public boolean setLrMode(String id, McuControlInterface.SpeakerChannelMode mode) {
        MyLog.v(DEBUG, TAG, "setLrMode ");
        if (id == null) {
            MyLog.v(DEBUG, TAG, "playerId == null ");
            return false;
        }

        if (this.mDataType != DataType.DEVICE) {
            MyLog.v(DEBUG, TAG, "DataType != device ");
            return false;
        }

        if (!this.mDevice.isAllPlay()) {
            MyLog.v(DEBUG, TAG, "Not allplay speaker ");
            return false;
        }
        LrSettingState state = LrSettingState.convertLrSettingState(mode);
        for (PlayerData speaker : mSpeakerList) {
            if (speaker != null && speaker.mmPlayer != null &&
                    id.equals(speaker.mmPlayer.getID())) {
                speaker.setLrSettingState(state);
                return true;
            }
        }
        return false;
    }

    /**
     * The first matching player takes the flag. Unlike setLrMode, this does not check the row type
     * or a null id.
     */
    public boolean setNewFirmwareAvailable(String id, boolean flag) {
        for (PlayerData speaker : mSpeakerList) {
            if (speaker != null && speaker.mmPlayer != null
                    && id.equals(speaker.mmPlayer.getID())) {
                speaker.setAvailableNewFirmware(flag);
                return true;
            }
        }
        return false;
    }

    /**
     * True if at least one speaker in the group is flagged.
     */
    public boolean isNewFirmwareAvailable(){
        for (PlayerData playerData : mSpeakerList) {
            if (playerData.isAvailableNewFirmware()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns SETTING_NONE for non-AllPlay devices and for empty lists, so callers can compare
     * against SETTING_NONE without null checks.
     */
    public LrSettingState getLeaderLrSettingState() {
        LrSettingState ret = LrSettingState.SETTING_NONE;
        if (this.mDevice.getDeviceType() != Device.DeviceType.ALLPLAY) return ret;
        if (mSpeakerList.isEmpty()) return ret;
        PlayerData data = mSpeakerList.get(POSITION_LEADER);
        if (data != null) {
            ret = data.mmLrSettingState;
        }
        return ret;
    }

    public boolean isMcuContent() {
        return mPlayerState != null && mPlayerState.isMcu();
    }

    public boolean isSpotify() {
        return mPlayerState != null && mPlayerState.isSpotify();
    }

    /**
     * With no player state this returns McuSelector.DUMMY instead of null.
     */
    public McuSelector getSelector() {
        if (this.mPlayerState == null) return McuSelector.DUMMY;
        return this.mPlayerState.getMcuSelector();
    }

    public boolean canPlaybackControl() {
        return mPlayerState != null && mPlayerState.canPlaybackControls();
    }

    public void setPlayerState(PlayerState state) {
        if (state == null) {
            mPlayerState = null;
            return;
        }
        mPlayerState = state;
    }

    /**
     * Only meaningful during a speaker drag, because mDraggingSpeakerPosition must index an
     * existing entry.
     */
    public Player getDraggingSpeakerPlayer() {
        Player player = mSpeakerList.get(mDraggingSpeakerPosition).getPlayer();
        if (player != null) {
            return player;
        } else {
            return null;
        }
    }

    public boolean isShownProgress() {
        return mShownProgress;
    }

    public void setShownProgress(boolean mShowProgress) {
        this.mShownProgress = mShowProgress;
    }

    public Content getContent() {
        return mContent;
    }

    /**
     * True only for a two-entry group whose channels are L and R in either order. L with MONO, or
     * two L entries, gives false.
     */
    public boolean isStereoSpeakers() {
        if (mSpeakerList.size() != 2) return false;
        LrSettingState left = mSpeakerList.get(0).getLrSettingState();
        LrSettingState right = mSpeakerList.get(1).getLrSettingState();
        if ((left == LrSettingState.SETTING_L && right == LrSettingState.SETTING_R)
                || (left == LrSettingState.SETTING_R && right == LrSettingState.SETTING_L)) {
            return true;
        }
        return false;

    }

    /**
     * This row must be a single ungrouped speaker whose device reports an LR or LR-mono function.
     * Both leaders must have no channel assigned, and both devices must report the same model.
     */
    public boolean canStereoSpeakerWith(SpeakerSelectListItemData item) {
        return mSpeakerList.size() == 1 &&
                hasLRChannel(getDeviceId())&&
                item.getLeaderLrSettingState() == LrSettingState.SETTING_NONE &&
                getLeaderLrSettingState() == LrSettingState.SETTING_NONE &&
                getModel(getDeviceId()).equals(getModel(item.getDeviceId()));
    }

    /**
     * A speaker without function status from the manager counts as having no LR channel.
     */
    private boolean hasLRChannel(String id) {
        GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(id);
        return status != null && (status.isFunctionLrMonoSetting() || status.isFunctionLrSetting());
    }

    AllPlayMcuDeviceManager.Model getModel(String id) {
        return AllPlayMcuDeviceManager.getInstance().getModel(id);
    }
}
