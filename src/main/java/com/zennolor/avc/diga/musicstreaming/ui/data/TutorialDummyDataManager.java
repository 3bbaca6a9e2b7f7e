/*
 * Supplies fake speaker rows for the tutorial screens. mGrouped decides whether getDummyDataList
 * returns one device row holding both dummy players or two single-player device rows, and both
 * shapes end with a section row. groupSpeaker and ungroupSpeaker flip mGrouped and then, after
 * half a second, notify the single registered listener so it can ask for the list again.
 */
package com.zennolor.avc.diga.musicstreaming.ui.data;

import android.os.Handler;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.ArrayList;

public class TutorialDummyDataManager {
    private static final boolean DEBUG = false;
    private static final String TAG =
            TutorialDummyDataManager.class.getSimpleName();
    /**
     * Both dummy players are shared static instances, so every list returned contains the same two
     * objects.
     */
    private static final TutorialDummySpeakerData.DummyPlayerData DATA_1 =
            new TutorialDummySpeakerData.DummyPlayerData(R.string.living,
                    R.drawable.pms_m001_01_001_001_spk1_h);
    private static final TutorialDummySpeakerData.DummyPlayerData DATA_2 =
            new TutorialDummySpeakerData.DummyPlayerData(R.string.kitchen,
                    R.drawable.pms_m001_01_001_002_spk2_h);
    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    private DataUpdateListener mListener;

    /**
     * A static no-argument Handler binds to the Looper of the thread that first loads this class,
     * and the delayed callbacks run on that thread.
     */
    private static Handler sHandler = new Handler();

    private boolean mGrouped;

    public interface DataUpdateListener {
        public boolean onDataDummyUpdated();
    }

    public void registerDataUpdateListener(DataUpdateListener listener){
        mListener = listener;
    }

    public void unregisterDataUpdateListener(DataUpdateListener listener){
        mListener = null;
    }

    /**
     * Returns false when no listener is registered.
     */
    private boolean performOnDataUpdated(){
        return mListener != null && mListener.onDataDummyUpdated();
    }

    public ArrayList<TutorialDummySpeakerData> getDummyDataList() {
        MyLog.v(DEBUG, TAG, "getDummyDataList");

        ArrayList<TutorialDummySpeakerData> result = new ArrayList<TutorialDummySpeakerData>();
        // Grouped gives [device(DATA_1, DATA_2), section]. Ungrouped gives [device(DATA_1),
        // device(DATA_2), section].
        if (mGrouped) {
            TutorialDummySpeakerData device = new TutorialDummySpeakerData();
            device.setDataType(SpeakerSelectListItemData.DataType.DEVICE);
            ArrayList<TutorialDummySpeakerData.DummyPlayerData> playerList = new ArrayList<TutorialDummySpeakerData.DummyPlayerData>();
            playerList.add(DATA_1);
            playerList.add(DATA_2);
            device.setDummyPlayerDataList(playerList);
            result.add(device);
            device.setDummyPlayerDataList(playerList);
            TutorialDummySpeakerData section = new TutorialDummySpeakerData();
            section.setDataType(SpeakerSelectListItemData.DataType.SECTION);
            result.add(section);
        } else {
            TutorialDummySpeakerData dummySpeakerData1 = new TutorialDummySpeakerData();
            dummySpeakerData1.setDataType(SpeakerSelectListItemData.DataType.DEVICE);
            ArrayList<TutorialDummySpeakerData.DummyPlayerData> playerList1 = new ArrayList<TutorialDummySpeakerData.DummyPlayerData>();
            playerList1.add(DATA_1);
            dummySpeakerData1.setDummyPlayerDataList(playerList1);
            result.add(dummySpeakerData1);

            TutorialDummySpeakerData dummySpeakerData2 = new TutorialDummySpeakerData();
            dummySpeakerData2.setDataType(SpeakerSelectListItemData.DataType.DEVICE);
            ArrayList<TutorialDummySpeakerData.DummyPlayerData> playerList2 = new ArrayList<TutorialDummySpeakerData.DummyPlayerData>();
            playerList2.add(DATA_2);
            dummySpeakerData2.setDummyPlayerDataList(playerList2);
            result.add(dummySpeakerData2);

            TutorialDummySpeakerData section = new TutorialDummySpeakerData();
            section.setDataType(SpeakerSelectListItemData.DataType.SECTION);
            result.add(section);
        }
        return result;
    }

    /**
     * The state flips at once but listeners hear of it 500 ms later. The method always returns
     * false.
     */
    public boolean groupSpeaker() {
        mGrouped = true;
        postPerformOnDataUpdate();
        return false;
    }

    public boolean ungroupSpeaker() {
        mGrouped = false;
        postPerformOnDataUpdate();
        return false;
    }

    /**
     * Every call posts a separate delayed callback, and the listener's return value is ignored.
     */
    private void postPerformOnDataUpdate(){
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performOnDataUpdated();
            }
        }, 500);
    }
}
