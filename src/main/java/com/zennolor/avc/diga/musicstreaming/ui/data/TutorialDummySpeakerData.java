/*
 * Models the placeholder speaker group a tutorial shows: the first player in the list is the
 * leader and the rest are followers. It also keeps UI state for the list's data type, any drag in
 * progress and a progress indicator. Only the player list is locked. Setters copy elements in and
 * getters hand out fresh lists, so callers never hold the backing list.
 */
package com.zennolor.avc.diga.musicstreaming.ui.data;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;

public class TutorialDummySpeakerData {

    private static final String TAG = TutorialDummySpeakerData.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Fixed pair of ids for one placeholder player; the constructor takes the name id first and
     * the icon id second.
     */
    public static class DummyPlayerData {
        private int mIconId;
        private int mNameId;

        public DummyPlayerData(int nameId, int iconId) {
            mIconId = iconId;
            mNameId = nameId;
        }

        public int getNameId() {return mNameId;}
        public int getIconId() {return mIconId;}
    }

    private static final int LEADER_POSITION = 0;
    private static final int INVALID_POSITION = -1;

    /**
     * Index 0 is the leader and indexes from 1 up are followers; every access locks on this list
     * itself.
     */
    private final ArrayList<DummyPlayerData> mDummyPlayerDataList = new ArrayList<>();
    private SpeakerSelectListItemData.DataType mDataType = SpeakerSelectListItemData.DataType.DEVICE;
    /**
     * Holds -1 while nothing is dragged, otherwise the position last passed to setStartDragging.
     */
    private int mDraggingItemPos = INVALID_POSITION;
    private boolean mIsShownProgress;

    public  TutorialDummySpeakerData() {
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later edits to that list do not
     * show up here.
     */
    public void setDummyPlayerDataList(ArrayList<DummyPlayerData> dummyPlayerDataList) {
        synchronized (mDummyPlayerDataList) {
            mDummyPlayerDataList.clear();
            mDummyPlayerDataList.addAll(dummyPlayerDataList);
        }
    }

    public ArrayList<DummyPlayerData> getDummyPlayerDataList() {
        synchronized (mDummyPlayerDataList) {
            return new ArrayList<>(mDummyPlayerDataList);
        }
    }

    public SpeakerSelectListItemData.DataType getDataType() {
        return mDataType;
    }

    public void setDataType(SpeakerSelectListItemData.DataType dataType) {
        mDataType = dataType;
    }

    /**
     * True only with two or more players, because a single entry is just the leader: size 3 gives
     * true, size 1 or 0 gives false.
     */
    public boolean hasSlavePlayers() {
        boolean hasSlavePlayers;
        synchronized (mDummyPlayerDataList) {
            hasSlavePlayers = mDummyPlayerDataList.size() > 1;
        }
        MyLog.v(DEBUG, TAG, "hasSlavePlayers = " + hasSlavePlayers);
        return hasSlavePlayers;
    }

    /**
     * Copies entries 1 to size-1 under the lock; a list of 3 yields the two after the leader, and
     * an empty or one-entry list yields an empty list.
     */
    public ArrayList<DummyPlayerData> getSlavePlayerList() {
        final ArrayList<DummyPlayerData> dummyPlayerDataList = new ArrayList<>();
        synchronized (mDummyPlayerDataList) {
            for (int i=1; i<mDummyPlayerDataList.size(); ++i) {
                dummyPlayerDataList.add(mDummyPlayerDataList.get(i));
            }
        }
        return dummyPlayerDataList;
    }

    public DummyPlayerData getLeader() {
        synchronized (mDummyPlayerDataList) {
            return mDummyPlayerDataList.isEmpty() ? null : mDummyPlayerDataList.get(LEADER_POSITION);
        }
    }

    public void setStartDragging(int draggingItemPos) {
        mDraggingItemPos = draggingItemPos;
    }

    public void setStopDragging() {
        mDraggingItemPos = INVALID_POSITION;
    }

    public void setIsShownProgress(boolean isShownProgress) {
        mIsShownProgress = isShownProgress;
    }

    public boolean isShownProgress() {
        return mIsShownProgress;
    }

    public boolean isDraggingLeader() {
        return mDraggingItemPos == LEADER_POSITION;
    }

    /**
     * Any value but -1 counts, including the leader's 0, so isDraggingLeader being true implies
     * this is true too.
     */
    public boolean isDraggingSpeaker() {
        return mDraggingItemPos != INVALID_POSITION;
    }

    public int getDraggingPosition() {
        return mDraggingItemPos;
    }
}
