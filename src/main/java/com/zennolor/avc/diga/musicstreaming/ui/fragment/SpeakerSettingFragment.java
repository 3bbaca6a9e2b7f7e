/*
 * Builds the AllPlay speaker editing screen and runs firmware updates from it. updateSpeakerItem
 * rebuilds mSpeakerList under mSpeakerListLock from each AllPlay zone's leader and slave players.
 * It then asks each speaker for its LR channel mode, starts polling it, and redraws the adapter;
 * the listeners added in onResume and removed in onPause trigger these rebuilds and channel
 * updates. The footer's check link probes the network, then scans the players for new firmware and
 * lists the candidates in a dialog. The public show and delete methods step from one update dialog
 * to the next: each dialog receives this fragment through newInstance and a Serializable
 * SettingUpdateDialogFragment in its arguments, whose device type comes from GetFunctionCommand
 * plus a model name lookup.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.Funcs;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.BrowseResData;
import com.zennolor.avc.diga.musicstreaming.controlpoint.ControlPoint;
import com.zennolor.avc.diga.musicstreaming.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayDevice;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager.Model;
import com.zennolor.avc.diga.musicstreaming.device.Device.DeviceType;
import com.zennolor.avc.diga.musicstreaming.device.DeviceListener;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.Command.CommandListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.GetFunctionCommand;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.IMcuWrapperNotifyListener;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager;
import com.zennolor.avc.diga.musicstreaming.mcu.wrapper.McuWrapperManager.McuControlError;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SpeakerSettingListAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.data.LrSettingState;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSettingListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateCheckDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateFailDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateListDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateQuestionDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateSetDeviceDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdateTutorialDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.FirmUpdatingDialogFragment;
import com.zennolor.avc.diga.musicstreaming.ui.dialog.OkCancelDialogFragment;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.McuWrapperManagerUtils;
import com.zennolor.avc.diga.musicstreaming.util.McuWrapperManagerUtils.McuWrapperNotifyListenerUiWrapper;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.Preferences;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.McuControlInterface.SpeakerChannelMode;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.HomeTheaterChannel;
import com.qualcomm.qce.allplay.controllersdk.IControllerEventListener;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.OnboardingState;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.RemoteOnboardingStatus;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 「設定」−「機器設定」−「スピーカ編集」画面のフラグメント
 */
public class SpeakerSettingFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    private static final String TAG = "SpeakerSettingFragment";
    private static final boolean DEBUG = false;

    /**
     * タイムアウト処理時間[ms] --- プログレスダイアログを消すための時間 <br>
     */
    public static final int TIMEOUT_MILLIS_PROGRESS_DIALOG_DISPLAY = 60*1000;

    private static final int MAX_UPDATE_PLAYER_NUM = 5;

    /**
     * Footer row appended to the list in showSpeakerSearch; its check_text link starts the
     * firmware check through taskExecute.
     */
    private View mFooterView;

    /**
     * Set while a refreshPlayerList call is running and cleared by that thread itself, so onResume
     * skips starting a second refresh while one is in progress.
     */
    private Thread mAllPlayRefreshThread = null;
    /**
     * Created in onCreate on the thread that runs it; the AllPlay display name callback posts
     * adapter redraws through it.
     */
    private Handler mHandler;

    /**
     * Created in onActivityCreated over mSpeakerList; while it is null, updateSpeakerItem and
     * showSpeakerSearch return without doing anything.
     */
    private SpeakerSettingListAdapter mSpeakerAdapter = null;
    /**
     * Rows shown in the list; the field is final and updateSpeakerItem only clears and refills it,
     * never reassigns it.
     */
    private final ArrayList<SpeakerSettingListItemData> mSpeakerList =
        new ArrayList<SpeakerSettingListItemData>();
    /**
     * mSpeakerListにアクセスの際に利用するロックオブジェクト
     */
    private final Object mSpeakerListLock = new Object();

    /**
     * Set in onCreateView and cleared in onDestroy; showSpeakerSearch checks it for null before
     * attaching the footer and adapter.
     */
    private ListView mListView;

    /** デバイスリストマネージャ */
    private DeviceManager mDeviceManager = DeviceManager.getInstance();
    /** MCUラッパーマネージャ */
    private McuWrapperManager mMcuWrapperManager;
    /** AllplayMcuDeviceマネージャ */
    private AllPlayMcuDeviceManager mAllPlayMcuDeviceManager;

    /**
     * Host activity, cast in onAttach; it receives the list position of each tapped row.
     */
    private OnSpeakerSettingListener mOnSpeakerSettingListener;

    /**
     * Null when the AllPlay native library fails to load (see onCreate) and after onDestroy; each
     * use in this file checks for null first.
     */
    private PlayerManager mPlayerManager;

    /**
     * Dialogs of the firmware update flow, kept so the matching delete method can dismiss them;
     * each delete method dereferences its field without a null check, so it must only run after
     * the matching show.
     */
    private FirmUpdateListDialogFragment mUpdateDialog;
    private FirmUpdateSetDeviceDialogFragment mSetDeviceDialog;
    private FirmUpdateQuestionDialogFragment mUpdateStartDialog;
    private FirmUpdatingDialogFragment mUpdatingDialog;
    private FirmUpdateFailDialogFragment mUpdateFailDialog;
    private FirmUpdateCheckDialogFragment mUpdateCheckDialog;
    private FirmUpdateTutorialDialogFragment mUpdateTutorialDialog;

    /**
     * Device type chosen in mGetFunctionCommandListener and passed to showUpdateDialog(int): 0
     * leads to the device selection dialog, any other value to the update question dialog.
     */
    private int mDeviceType;

    /**
     * Player id of the outstanding GetFunctionCommand; replies for other ids are ignored, and it
     * is cleared on the first matching reply.
     */
    private String mGetDeviceId;
    /**
     * Function flags from the last GetFunctionCommand reply, read later inside the asynchronous
     * model name callback.
     */
    private GetFunctionStatus mStatus;

    private TextView mTitleText;
    private Thread mCheckFirmwareThread;
    /**
     * Speaker chosen from the update list; showUpdateDialog(int) reads its name and id after the
     * asynchronous device type lookup finishes.
     */
    private Player mUpdateSpeaker;


    /**
     * Implemented by the host activity; onSpeakerMenuSettings receives the list position of the
     * tapped speaker row.
     */
    public interface OnSpeakerSettingListener {
        void onSpeakerMenuSettings(int position);
    }

    /**
     * Serializable carrier for a speaker name, player id and device type; in this file it is only
     * filled through its setters and put into each update dialog's arguments Bundle under a key
     * specific to that dialog.
     */
    public static class SettingUpdateDialogFragment extends DialogFragment implements Serializable {
        private String mSpeakerName;
        private String mPlayerId;
        private int mDeviceType;

        public String getSpeakerName() {
            return mSpeakerName;
        }

        public void setSpeakerName(String name) {
            mSpeakerName = name;
        }

        public String getSpeakerId() {
            return mPlayerId;
        }

        public void setSpeakerId(String playerId) {
            mPlayerId = playerId;
        }

        public int getDeviceType() {
            return mDeviceType;
        }

        public void setDeviceType(int deviceType) {
            mDeviceType = deviceType;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onAttach start");
        }
        super.onAttach(activity);

        // The host activity must implement OnSpeakerSettingListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mOnSpeakerSettingListener = (OnSpeakerSettingListener) activity;
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onAttach end");
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onCreate start");
        }
        super.onCreate(savedInstanceState);

        // On recreation from saved state nothing is initialised here; onCreateView and
        // onActivityCreated also return early in that case.
        if (savedInstanceState != null) {
            return;
        }

        // getInstance can fail with UnsatisfiedLinkError when the native AllPlay library cannot be
        // loaded; the fragment then runs with a null player manager, which keeps showSpeakerSearch
        // from attaching the list and makes the firmware scan find no players.
        try {
            mPlayerManager = PlayerManager.getInstance(getActivity());
        } catch (UnsatisfiedLinkError e) {
            mPlayerManager = null;
        }

        // Bound to the thread running onCreate, normally the main thread, so runnables posted from
        // AllPlay callbacks touch the adapter there.
        mHandler = new Handler();

        mMcuWrapperManager = McuWrapperManager.getInstance();
        mAllPlayMcuDeviceManager = AllPlayMcuDeviceManager.getInstance();

        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onCreate end");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onCreateView start");
        }
        // Returning null leaves a restored fragment without a view, matching the early returns in
        // onCreate and onActivityCreated.
        if (savedInstanceState != null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_speaker_setting, container, false);
        view.setFocusableInTouchMode(true);

        mListView = (ListView) view.findViewById(R.id.setting_list);
        Button doneButton = (Button) view.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                if (DEBUG) {
                    MyLog.v(DEBUG, TAG, "btnDone start");
                }
            }
        });

        LinearLayout addSpeakerLayout = (LinearLayout) view.findViewById(R.id.add_speaker);
        addSpeakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAllplaySpeaker();
            }
        });

        // Inflated without a parent so that showSpeakerSearch can attach it later through
        // addFooterView; the false flag keeps it detached for now.
        mFooterView = inflater.inflate(R.layout.fragment_speaker_setting_footer, (ViewGroup)null,false);
        TextView footerCheckText = (TextView)mFooterView
                .findViewById(R.id.check_text);
        footerCheckText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the firmware check: a network probe in the background, followed by the
                // player scan when the probe succeeds.
                taskExecute();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(DEBUG) MyLog.v(DEBUG, TAG, "onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped on restore, so mSpeakerAdapter stays null and updateSpeakerItem and
        // showSpeakerSearch do nothing.
        if (savedInstanceState != null) {
            return;
        }

        // The adapter must exist before showSpeakerSearch runs, since that method returns early
        // while it is null.
        mSpeakerAdapter = new SpeakerSettingListAdapter(getActivity(), mSpeakerList);

        mListView.setOnItemClickListener(this);

        showSpeakerSearch();
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onResume start");
        }
        super.onResume();

        // Refresh the AllPlay player list unless a refresh is already running
        if (mAllPlayRefreshThread == null) {
            // refreshPlayerList runs off the main thread; the thread clears the field itself when
            // done, so the next onResume can start a fresh refresh.
            mAllPlayRefreshThread = new Thread(new Runnable() {
                public void run() {
                    if (mPlayerManager != null) {
                        mPlayerManager.refreshPlayerList();
                    }
                    mAllPlayRefreshThread = null;
                }
            });
            mAllPlayRefreshThread.start();
        }

        // Listeners added here are removed in onPause, so list rebuilds and LR mode notifications
        // reach the fragment only while it is resumed.
        mDeviceManager.addDeviceListener(mDeviceListener);
        McuWrapperManagerUtils.addMcuControlNotifyListener(mMcuWrapperManager,
                mMcuWrapperNotifyListener);

        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onResume end");
        }
    }

    /**
     * Fills mSpeakerList, then attaches the footer and the adapter and sets the title text when
     * mTitleText is set. Does nothing if the adapter or the player manager is missing.
     */
    public void showSpeakerSearch() {
        if (mSpeakerAdapter == null || mPlayerManager == null) {
            return;
        }
        updateSpeakerItem();
        if (mListView != null) {
            // The footer is added before setAdapter because ListView on older platform versions
            // rejects addFooterView once an adapter has been set.
            mListView.addFooterView(mFooterView);
            mListView.setAdapter(mSpeakerAdapter);
        }
        if (mTitleText != null) {
            mTitleText.setText(getText(R.string.allplay_speaker_setting));
        }
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onPause start");
        }
        super.onPause();

        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onPause 1");
        }

        // Dismisses the shared error dialog before the screen goes to the background.
        Funcs.dismissErrorDialog();

        mDeviceManager.removeDeviceListener(mDeviceListener);
        // Stops LR polling for every listed speaker; updateSpeakerItem starts it again the next
        // time the list is rebuilt.
        unregisterNotifyChannelMode(mSpeakerList);
        McuWrapperManagerUtils.removeMcuControlNotifyListener(mMcuWrapperManager,
                mMcuWrapperNotifyListener);
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onPause end");
        }
    }

    @Override
    public void onDestroy() {
        MyLog.i(DEBUG, TAG, "onDestroy start");
        super.onDestroy();

        // Detaching the adapter and click listener lets the list view be released without
        // references back to this fragment.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView.setOnItemClickListener(null);
            mListView = null;
        }

        if (mAllPlayEventListener != null) {
            mAllPlayEventListener = null;
        }

        mPlayerManager = null;
        MyLog.i(DEBUG, TAG, "onDestroy end");
    }


    public void onConfigurationChanged(Configuration config){
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onConfigurationChanged start");
        }
        super.onConfigurationChanged(config);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onItemClick start");
        }
        onItemClickSpeaker(position);
    }

    private void onItemClickSpeaker(int position) {
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "onItemClickSpeaker start");
        }
        mOnSpeakerSettingListener.onSpeakerMenuSettings(position);
    }


    /**
     * Rebuilds mSpeakerList from the AllPlay devices. Under mSpeakerListLock it stops LR polling
     * for the old rows and lists each zone's leader followed by its slaves, with group positions.
     * It then queries and starts polling the LR mode of the new rows, updates the speaker count in
     * the title and redraws.
     */
    private void updateSpeakerItem() {
        final String TAG = "updateSpeakerItem";
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "start");
        }
        // The helper methods called below lock the same object again; Java monitors are reentrant,
        // so the nested locking does not block this thread.
        synchronized (mSpeakerListLock) {
            if (mSpeakerAdapter == null) {
                return;
            }

            // Polling is stopped while the old rows are still in the list, because it is addressed
            // through each row's player.
            unregisterNotifyChannelMode(mSpeakerList);

            mSpeakerList.clear();

            DeviceManager deviceManager = DeviceManager.getInstance();
            List<com.zennolor.avc.diga.musicstreaming.device.Device> deviceList =
                    deviceManager.getDeviceList(DeviceType.ALLPLAY);

            ArrayList<SpeakerSettingListItemData> speakerList = new ArrayList<SpeakerSettingListItemData>();

            for (com.zennolor.avc.diga.musicstreaming.device.Device device : deviceList) {
                // Devices returned for ALLPLAY are checked again with isAllPlay before the cast to
                // AllPlayDevice, so the cast only sees AllPlay devices.
                if (!device.isAllPlay()) {
                    continue;
                }

                AllPlayDevice allPlayDevice = (AllPlayDevice) device;

                // AllPlayDeviceに対してZoneを取得する。
                Zone zone = allPlayDevice.getZone();
                // A device without a zone contributes no rows.
                if (zone == null) {
                    continue;
                }

                Player leader = zone.getLeadPlayer();
                List<Player> slavePlayers = zone.getSlavePlayers();
                boolean hasSlavePlayers = slavePlayers != null
                        && !slavePlayers.isEmpty();

                // Grouping examples: a leader with two slaves gives TOP, MIDDLE, BOTTOM; a leader
                // with one slave gives TOP, BOTTOM; a leader alone gets no group position.
                if (leader != null) {
                    SpeakerSettingListItemData leaderData =
                            new SpeakerSettingListItemData(leader);
                    if (hasSlavePlayers) {
                        leaderData
                                .setGroupPosition(SpeakerSettingListItemData.GroupPosition.TOP);
                    }
                    speakerList.add(leaderData);
                }

                // Without a leader, two or more slaves give TOP for the first, MIDDLE for inner
                // ones and BOTTOM for the last; a single slave gets no position, since there is
                // nothing to group.
                if (hasSlavePlayers) {
                    int count = 0;
                    for (Player player : slavePlayers) {
                        SpeakerSettingListItemData data =
                                new SpeakerSettingListItemData(player);
                        count++;
                        // count is 1-based, so count == size marks the last slave; a single slave
                        // always lands here, and only the single slave without a leader skips
                        // BOTTOM.
                        if (count == slavePlayers.size()) {
                            if (leader == null && slavePlayers.size() <= 1) {
                                // Nothing to group
                            } else {
                                data.setGroupPosition(SpeakerSettingListItemData.GroupPosition.BOTTOM);
                            }
                        } else {
                            if (count == 1) {
                                if (leader == null) {
                                    data.setGroupPosition(SpeakerSettingListItemData.GroupPosition.TOP);
                                } else {
                                    data.setGroupPosition(SpeakerSettingListItemData.GroupPosition.MIDDLE);
                                }
                            } else {
                                data.setGroupPosition(SpeakerSettingListItemData.GroupPosition.MIDDLE);
                            }
                        }

                        speakerList.add(data);
                    }
                }
            }

            // Rows are collected in a local list first and copied in one step, so the shared list
            // goes straight from empty to complete.
            mSpeakerList.addAll(speakerList);

            // Notify to startup LR mode polling
            getChannelMode(mSpeakerList);
            // Starts LR mode polling for each new row after the one-off query above; onPause and
            // the next rebuild stop it again.
            registerNotifyChannelMode(mSpeakerList);

            // Update Title
            SpeakerSettingsActivity activity = (SpeakerSettingsActivity)getActivity();
            // The host must be a SpeakerSettingsActivity for this cast; the count shown includes
            // leaders and slaves alike.
            activity.setSpeakerNum(mSpeakerList.size());

            // Update adapter
            mSpeakerAdapter.notifyDataSetChanged();

        }
        if (DEBUG) {
            MyLog.v(DEBUG, TAG, "end");
        }
    }

    /**
     * Runs the network probe on an AsyncTask background thread; onPostExecute has nothing to do
     * because the probe and the scan it starts show their own dialogs.
     */
    private void taskExecute() {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // The manifest URL can be overridden with the firmware.manifestUrl system
                // property; otherwise the built-in default is used.
                final String manifestUrl = System.getProperty("firmware.manifestUrl", "http://firmware.example/audio/manifest.mft");
                checkConnectNetwork(manifestUrl);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }

        }.execute();
    }

    /**
     * 接続ネットワークチェック
     * @param url
     */
    private void checkConnectNetwork(String url) {
        HttpURLConnection con = null;

        // プログレスダイアログを表示
        Funcs.showProgressDialog(
                getActivity(),
                TIMEOUT_MILLIS_PROGRESS_DIALOG_DISPLAY, null);
        // Only an HTTP 200 from the manifest URL counts as connected, and it hands over to the
        // firmware scan, which then dismisses the progress dialog. Any other status, an
        // IOException or any other exception dismisses it here and shows the
        // no_internet_connection message.
        try {
            con = (HttpURLConnection)new URL(url).openConnection();
            // Timeouts are in milliseconds: 20 s to read the response and 30 s to connect.
            con.setReadTimeout(20000);
            con.setConnectTimeout(30000);
            if(con.getResponseCode() == 200){
                showFirmwareUpdateDialog();
            }else{
                if(DEBUG){
                    MyLog.v(DEBUG,TAG, "通信エラー");
                }
                Funcs.dismissProgressDialog();
                OkCancelDialogFragment errorDialog = OkCancelDialogFragment.newInstance(this,
                        getString(R.string.no_internet_connection),false);
                // This uses the fragment's own FragmentManager, while the update dialogs are shown
                // on the activity's manager.
                FragmentManager fm = getFragmentManager();
                errorDialog.show(fm, null);
            }
        } catch (IOException e) {
            if(DEBUG){
                MyLog.w(DEBUG,TAG, "inputストリームクローズ失敗");
            }
            Funcs.dismissProgressDialog();
            OkCancelDialogFragment errorDialog = OkCancelDialogFragment.newInstance(this,
                    getString(R.string.no_internet_connection),false);
            FragmentManager fm = getFragmentManager();
            errorDialog.show(fm, null);
        } catch(Exception e) {
                if(DEBUG){
                    MyLog.w(DEBUG,TAG, "何らかのエラー：" + e);
                }
                Funcs.dismissProgressDialog();
                OkCancelDialogFragment errorDialog = OkCancelDialogFragment.newInstance(this,
                        getString(R.string.no_internet_connection),false);
                FragmentManager fm = getFragmentManager();
                errorDialog.show(fm, null);
        } finally {
            // The connection is released on every path, including the one where
            // showFirmwareUpdateDialog has already started its thread.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Scans all players on a new thread and keeps those whose device reports new firmware, is not
     * already updating and has a known model. A non-empty result opens the selection list,
     * otherwise a no_firmware_update message appears; both paths dismiss the progress dialog that
     * checkConnectNetwork opened.
     */
    private synchronized void showFirmwareUpdateDialog() {
        final List<Player> updatePlayerList = new ArrayList<Player>();
        mCheckFirmwareThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // With no player manager the scan runs over an empty list and ends in the
                // no-update message.
                List<Player> players = mPlayerManager != null ? mPlayerManager.getAllPlayers() : null;
                if (players == null) {
                    players = new ArrayList<Player>();
                }

                for (Player player : players) {
                    // Each player is looked up by its id in AllPlayMcuDeviceManager to get its
                    // controller Device and, below, its model; players with no Device entry are
                    // skipped.
                    Device device = AllPlayMcuDeviceManager.getInstance()
                            .getAllplayDevice(player.getID());
                    if(device == null){
                        if(DEBUG)
                            MyLog.i(DEBUG,TAG, "DeviceがnullのPlayerID:" + player.getID());
                        continue;
                    }

                    Model model = AllPlayMcuDeviceManager.getInstance()
                            .getModel(player.getID());

                    device.checkForNewFirmware();
                    if(DEBUG){
                        MyLog.v(DEBUG, TAG, "device.checkForNewFirmware()：" + device.haveNewFirmware());
                    }

                    // 既にアップデートが始まっているすぴーかーは選択しない
                    // 機種名が未確定のスピーカは選択しない
                    if (!updatePlayerList.contains(player)
                            && device.haveNewFirmware()
                            && device.getUpdateStatus() != UpdateStatus.UPDATING
                            && model != Model.None) {

                        // The contains check keeps a player listed once, even if getAllPlayers
                        // returns it twice.
                        updatePlayerList.add(player);
                    }
                }

                if (!updatePlayerList.isEmpty()) {
                    Funcs.dismissProgressDialog();
                    showUpdateDialog(updatePlayerList);
                }else{
                    if(DEBUG){
                        MyLog.v(DEBUG, TAG, "アップデート可能なスピーカーが見つかりません");
                    }

                    Funcs.dismissProgressDialog();
                    // Built with the outer fragment instance because this code runs inside the
                    // scan thread's Runnable.
                    OkCancelDialogFragment errorDialog = OkCancelDialogFragment.newInstance(SpeakerSettingFragment.this,
                            SpeakerSettingFragment.this.getString(R.string.no_firmware_update),false);
                    FragmentManager fm = getFragmentManager();
                    errorDialog.show(fm, null);
                }
            }
        });
        mCheckFirmwareThread.start();
    }

    /**
     * Opens the list dialog for the players found by the scan; if newInstance returns null,
     * nothing is shown and mUpdateDialog stays null.
     */
    public void showUpdateDialog(List<Player> speakers){
        mUpdateDialog = FirmUpdateListDialogFragment.newInstance(SpeakerSettingFragment.this, speakers);
        if(mUpdateDialog != null){
            FragmentManager fm = getActivity().getFragmentManager();
            mUpdateDialog.show(fm, null);
        }
    }

    /**
     * showUpdateStartDialog calls this first, so the list dialog must have been shown before a
     * speaker is picked.
     */
    public void deleteUpdateDialog(){
        mUpdateDialog.dismiss();
    }

    public void deleteSetDeviceDialog(){
        mSetDeviceDialog.dismiss();
    }

    /**
     * 接続しているかどうかの確認ダイアログを表示
     * @param speaker
     */
    public void showUpdateStartDialog(Player speaker){
        deleteUpdateDialog();
        // Remembered for showUpdateDialog(int), which runs only after the asynchronous device type
        // lookup.
        mUpdateSpeaker = speaker;
        String name = speaker.getDisplayName();
        String playerId = speaker.getID();
        // Without a player id the function query cannot be addressed, so the device selection
        // dialog opens directly with device type 0, the same dialog that showUpdateDialog(0)
        // opens.
        if(playerId == null || playerId.equals("")){
            SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
            model.setSpeakerName(name);
            model.setSpeakerId(speaker.getID());
            model.setDeviceType(0);
            Bundle args = new Bundle();
            args.putSerializable("UPDATE_START", model);
            FirmUpdateSetDeviceDialogFragment setDeviceDialog = new FirmUpdateSetDeviceDialogFragment();
            setDeviceDialog.setArguments(args);
            mSetDeviceDialog = setDeviceDialog.newInstance(SpeakerSettingFragment.this);

            FragmentManager fm = getActivity().getFragmentManager();
            mSetDeviceDialog.show(fm, null);
        }else{
            // The id is recorded before sending so mGetFunctionCommandListener can match the
            // reply; that listener also dismisses the progress dialog opened next.
            mGetDeviceId = playerId;
            mMcuWrapperManager.sendCommand(new GetFunctionCommand(playerId, mGetFunctionCommandListener));
            // プログレスダイアログを表示
            Funcs.showProgressDialog(
                    getActivity(),
                    TIMEOUT_MILLIS_PROGRESS_DIALOG_DISPLAY, null);
        }
    }

    /**
     * Replaces the device selection dialog with the update question dialog, passing the speaker
     * and the given device type under UPDATE_START_SET_DEVICE; the selection dialog must have been
     * shown first.
     */
    public void showUpdateStartSetDeviceDialog(Player speaker,int deviceType){
        deleteSetDeviceDialog();
        String name = speaker.getDisplayName();
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(name);
        model.setSpeakerId(speaker.getID());
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_START_SET_DEVICE", model);
        FirmUpdateQuestionDialogFragment dialog =
                new FirmUpdateQuestionDialogFragment();
        dialog.setArguments(args);
        mUpdateStartDialog = dialog.newInstance(SpeakerSettingFragment.this);

        FragmentManager fm = getActivity().getFragmentManager();
        mUpdateStartDialog.show(fm, null);
    }

    public void deleteUpdateStartDialog(){
        mUpdateStartDialog.dismiss();
    }

    /**
     * Closes the updating dialog; showUpdateFailDialog and showUpdateCheckDialog call it first, so
     * an updating dialog must be open then.
     */
    public void deleteUpdatingDialog(){
        mUpdatingDialog.dismiss();
    }

    /**
     * Closes the failure dialog; showReturnUpdatingDialog calls it only once one has been created.
     */
    public void deleteUpdateFailDialog(){
        mUpdateFailDialog.dismiss();
    }

    public void deleteUpdateCheckDialog(){
        mUpdateCheckDialog.dismiss();
    }

    /**
     * Starts the update of one speaker: plays the effect sound on its zone and replaces the
     * question dialog with the updating dialog. It then moves playback off the speaker if it is
     * the selected device and finally asks AllPlayMcuDeviceManager to update its firmware.
     */
    public void showUpdatingDialog(Player speaker, int deviceType){
        final String effectPath = "effect.mp3";

        // The asset is copied to the app files directory only once, and later calls reuse the
        // file; a failed copy is only printed and the steps below still run.
        File destDir = getActivity().getFilesDir();
        File destPath = new File(destDir, effectPath);
        boolean exist = destPath.exists();
        if (!exist) {
            try {
                copyFile(this.getResources().getAssets().open(effectPath), destPath.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The copied file is wrapped as one browse item and published through publishContents; the
        // URL of that item's first resource becomes the MediaItem below.
        final List<BrowseData> listbrowsedata = new ArrayList<BrowseData>();
        ArrayList<BrowseResData> listbrowseresdata = new ArrayList<BrowseResData>();
        BrowseResData data = new BrowseResData("0", "", "", "", "", "");
        listbrowseresdata.add(data);
        BrowseData browsedata = new BrowseData("", "", "", Boolean.valueOf(true), "", "", "", "", "",
                destPath.getPath(), listbrowseresdata);
        listbrowsedata.add(browsedata);
        publishContents(listbrowsedata);
        Zone zone = AllPlayUtil.getZoneFromPlayer(getActivity(), speaker);
        // Plays that single item with no loop and linear order on the speaker's zone; a speaker
        // without a zone skips playback but still gets the update.
        if(zone != null){
            List<MediaItem> items = new ArrayList<MediaItem>();
            MediaItem item = new MediaItem("", listbrowsedata.get(0).getResData().get(0).getUrl());
            items.add(item);
            zone.getPlaylist().playMediaItemList(items, 0, 0, false,LoopMode.NONE,ShuffleMode.LINEAR,"");
        }

        // The question dialog must be open here, since deleteUpdateStartDialog dismisses it
        // without a null check.
        deleteUpdateStartDialog();
        String name = speaker.getDisplayName();
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(name);
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("SHOW_UPDATING", model);
        FirmUpdatingDialogFragment dialog =
                new FirmUpdatingDialogFragment();
        dialog.setArguments(args);
        mUpdatingDialog = dialog.newInstance(SpeakerSettingFragment.this);

        FragmentManager fm = getActivity().getFragmentManager();
        mUpdatingDialog.show(fm, null);

        // Playback is moved off the speaker before the update is requested; the update call passes
        // null as its second argument.
        changeSelectedSpeaker(speaker);
        AllPlayMcuDeviceManager.getInstance().updateFirmware(speaker, null);
    }

    /**
     * Acts only when the speaker is the currently selected playback device. It then moves the
     * queue to the device from getDeviceOtherAllplay if there is one, and otherwise selects the
     * first SELF device. A selected device must exist and the SELF list must not be empty.
     */
    private void changeSelectedSpeaker(Player speaker){
        if (PlaybackManager.getInstance()
                .getSelectDevice()
                .getId()
                .equals(speaker.getID())) {
            // Change device
            DeviceManager deviceManager = DeviceManager.getInstance();
            List<com.zennolor.avc.diga.musicstreaming.device.Device> selfDeviceList = deviceManager
                    .getDeviceList(DeviceType.SELF);

            com.zennolor.avc.diga.musicstreaming.device.Device deviceOtherAllplay = PlaybackManager.getInstance()
                    .getDeviceOtherAllplay();
            if (deviceOtherAllplay != null) {
                changeQueue(deviceOtherAllplay, selfDeviceList.get(0));
            } else {
                PlaybackManager.getInstance().selectDevice(
                        selfDeviceList.get(0), true);
            }
        }
    }

    private void changeQueue(com.zennolor.avc.diga.musicstreaming.device.Device nextDevice,
                             com.zennolor.avc.diga.musicstreaming.device.Device currentDevice) {
        // The id of a non-AllPlay current device is stored under the OtherDevice preference before
        // the queue moves; an AllPlay current device is not stored.
        if ((currentDevice.getDeviceType() != DeviceType.ALLPLAY)) {
            Preferences.putStringPreference(getActivity(), "OtherDevice", currentDevice.getId());
        }
        PlaybackManager.getInstance().changeQueue(nextDevice, currentDevice);
    }

    /**
     * Reopens the updating dialog from the check or failure dialog, first dismissing whichever of
     * those two has been created.
     */
    public void showReturnUpdatingDialog(String deviceName, int deviceType){
        if(mUpdateCheckDialog != null){
            deleteUpdateCheckDialog();
        }
        if(mUpdateFailDialog != null){
            deleteUpdateFailDialog();
        }
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(deviceName);
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("SHOW_UPDATING", model);
        FirmUpdatingDialogFragment dialog =
                new FirmUpdatingDialogFragment();
        dialog.setArguments(args);
        mUpdatingDialog = dialog.newInstance(SpeakerSettingFragment.this);
        FragmentManager fm = getActivity().getFragmentManager();
        mUpdatingDialog.show(fm, null);
    }

    /**
     * Replaces the updating dialog with the failure dialog, passing the name and device type under
     * UPDATE_FAIL.
     */
    public void showUpdateFailDialog(String name, int deviceType){
        deleteUpdatingDialog();
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(name);
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_FAIL", model);
        FirmUpdateFailDialogFragment dialog =
                new FirmUpdateFailDialogFragment();
        dialog.setArguments(args);
        mUpdateFailDialog = dialog.newInstance(SpeakerSettingFragment.this);

        FragmentManager fm = getActivity().getFragmentManager();
        mUpdateFailDialog.show(fm, null);
    }

    /**
     * Replaces the updating dialog with the check dialog, passing the name and device type under
     * UPDATE_CHECK.
     */
    public void showUpdateCheckDialog(String name, int deviceType){
        deleteUpdatingDialog();
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(name);
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_CHECK", model);
        FirmUpdateCheckDialogFragment dialog =
                new FirmUpdateCheckDialogFragment();
        dialog.setArguments(args);
        mUpdateCheckDialog = dialog.newInstance(SpeakerSettingFragment.this);

        FragmentManager fm = getActivity().getFragmentManager();
        mUpdateCheckDialog.show(fm, null);
    }

    /**
     * Replaces the check dialog with the tutorial dialog; mUpdateCheckDialog must have been set by
     * showUpdateCheckDialog first.
     */
    public void showUpdateTutorialDialog(String name, int deviceType){
        deleteUpdateCheckDialog();
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(name);
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        args.putSerializable("UPDATE_TUTORIAL", model);
        FirmUpdateTutorialDialogFragment dialog =
                new FirmUpdateTutorialDialogFragment();
        dialog.setArguments(args);
        mUpdateTutorialDialog = dialog.newInstance(SpeakerSettingFragment.this);

        FragmentManager fm = getActivity().getFragmentManager();
        mUpdateTutorialDialog.show(fm, null);
    }

    /**
     * Copies the stream to the file in 8 KB chunks and closes both streams in finally, also when
     * copying fails. FileNotFoundException and other IOExceptions are printed and rethrown; any
     * other exception is only printed.
     */
    private static void copyFile(InputStream in, String dstFilePath) throws IOException {
        InputStream input = in;
        OutputStream output = null;
        int DEFBUFSIZE = 8 * 1024;

        try {
            output = new BufferedOutputStream(
                    new FileOutputStream(dstFilePath));
            byte[] buf = new byte[DEFBUFSIZE];
            int len;
            // read returns -1 at end of stream, and each write covers only the len bytes actually
            // read into the buffer.
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Registers every browse item whose item flag is set as DMS content; items without the flag
     * are left unchanged.
     */
    public void publishContents(List<BrowseData> listbrowsedata){
        for(int cnt = 0; cnt < listbrowsedata.size(); cnt++){
            if(listbrowsedata.get(cnt).getItemFlag()){
                setContentDMS(listbrowsedata, cnt);
            }
        }
    }

    /**
     * Builds a DmsContentDetail from the item's name, artist, album and duration and adds the
     * item's path through ControlPoint. A non-negative item id counts as success, and the item's
     * resource list is then replaced by resList as it stands after addContentDMS.
     */
    private void setContentDMS(List<BrowseData> listbrowsedata, int cnt){
        String name = listbrowsedata.get(cnt).getName();
        String artist = listbrowsedata.get(cnt).getArtist();
        String album =listbrowsedata.get(cnt).getAlbum();
        long duration = 0L;
        String path =listbrowsedata.get(cnt).getPath();
        String durationString;
        ArrayList<BrowseResData> list = listbrowsedata.get(cnt).getResData();
        long durationMillis = 0l;
        if(list != null){
            durationString = listbrowsedata.get(cnt).getResData().get(0).getDuration();

            // The duration is tried as H:M:S first and as plain milliseconds second: "00:03:20"
            // gives 200000 ms, so 200 s; "200000" gives 0 from makeTimeLong, then 200000 / 1000 =
            // 200 s; a non-numeric string without colons ends up as 0.
            durationMillis = makeTimeLong(durationString);
            duration = durationMillis / 1000;
            if(duration == 0) {
                try {
                    duration = Long.parseLong(durationString) / 1000;
                } catch (Exception e) {
                    duration = 0;
                }
            }
        }

        // Passed empty into addContentDMS, and kept as the item's resource list only when the add
        // succeeds.
        ArrayList<BrowseResData> resList = new ArrayList<BrowseResData>();

        DmsContentDetail detail = new DmsContentDetail();
        detail.setTitle(name);
        detail.setArtist(artist);
        detail.setAlbum(album);
        detail.setDuration(duration);

        int itemId = ControlPoint.getInstance().addContentDMS(path,
                null, null, detail, resList);
        if(itemId >= 0){
            listbrowsedata.get(cnt).setResData(resList);
        }
    }

    /**
     * Parses H:M:S with an optional fraction into milliseconds. Null, or a string that ':' does
     * not split into exactly three fields, gives 0. Example: "01:02:03.500" gives 3600000 + 120000
     * + 3000 + 500 = 3723500; the digits after the dot are added as a plain number of
     * milliseconds.
     */
    public long makeTimeLong(String time) {
        if (time == null)
            return 0;
        String [] str = time.split(":");
        if (str.length != 3)
            return 0;
        String [] str2 = str[2].split("\\.");
        int hour = Integer.parseInt(str[0]);
        int min = Integer.parseInt(str[1]);
        int sec = Integer.parseInt(str2[0]);
        long msec = (long)(hour * 3600000 + min * 60000 + sec * 1000);
        if (str2.length == 2)
            msec += Integer.parseInt(str2[1]);
        return msec;
    }

    /**
     *
     * @param deviceType 0:設定未(機器選択ダイアログ) それ以外:機種種別(アップデート確認ダイアログ)
     */
    private void showUpdateDialog(int deviceType) {
        // Reads mUpdateSpeaker, which showUpdateStartDialog sets before the device type lookup
        // that ends here.
        String name = mUpdateSpeaker.getDisplayName();
        SettingUpdateDialogFragment model = new SettingUpdateDialogFragment();
        model.setSpeakerName(name);
        model.setSpeakerId(mUpdateSpeaker.getID());
        model.setDeviceType(deviceType);
        Bundle args = new Bundle();
        if (deviceType == 0) {
            args.putSerializable("UPDATE_START", model);
            FirmUpdateSetDeviceDialogFragment setDeviceDialog = new FirmUpdateSetDeviceDialogFragment();
            setDeviceDialog.setArguments(args);
            mSetDeviceDialog = setDeviceDialog.newInstance(SpeakerSettingFragment.this);

            FragmentManager fm = getActivity().getFragmentManager();
            mSetDeviceDialog.show(fm, null);
        } else {
            args.putSerializable("UPDATE_START_SET_DEVICE", model);
            FirmUpdateQuestionDialogFragment dialog =
                    new FirmUpdateQuestionDialogFragment();
            dialog.setArguments(args);
            mUpdateStartDialog = dialog.newInstance(SpeakerSettingFragment.this);

            FragmentManager fm = getActivity().getFragmentManager();
            mUpdateStartDialog.show(fm, null);
        }
    }

    /**
     * Handles the GetFunctionCommand reply for the speaker chosen in showUpdateStartDialog and
     * turns it into a device type: an error or a missing id or status gives 0, otherwise the model
     * name lookup and the function flags decide.
     */
    private Command.CommandListener<GetFunctionStatus> mGetFunctionCommandListener = new CommandListener<GetFunctionStatus>() {

        @Override
        public void onCommandListener(String id, McuControlError err, GetFunctionStatus status) {
            // Replies for other ids, or ones arriving after mGetDeviceId was cleared, are dropped;
            // clearing it below means only one reply is handled per request.
            if (mGetDeviceId == null || !mGetDeviceId.equals(id)) {
                return;
            }
            final String TAG = "GetFunctionCommandListener";
            mGetDeviceId = null;
            mStatus = status;

            Funcs.dismissProgressDialog();
            if (id == null || status == null || err != McuControlError.NONE) {
                if(DEBUG) MyLog.i(DEBUG, TAG, "デバイス選択へ");
                mDeviceType = 0;
                showUpdateDialog(mDeviceType);
                return;
            }

            // The model name arrives asynchronously, and the result callback picks the device type
            // and opens the next dialog itself.
            AllPlayMcuDeviceManager.getInstance().getModelName(id, new AllPlayMcuDeviceManager.ResultGetModelName() {
                @Override
                public void result(int errorNo, Model model, String modelName, String modelNameExt) {
                    // Decision order: a lookup error gives 0, Model.ALL05 gives 7 and Model.HC1040
                    // gives 6. Restreaming models then get 3 with SurroundMain, 1 with ClockTimer,
                    // and with ModelNumber 5 for EqSetting, 8 for ClearModeDialog or else 6;
                    // without ModelNumber they get 2. Other models get 4. Example: a restreaming
                    // model with ModelNumber and EqSetting but neither SurroundMain nor ClockTimer
                    // gets 5.
                    if (errorNo != 0) {
                        //デバイス選択画面へ
                        if(DEBUG) MyLog.i(DEBUG, TAG, "デバイス選択モデル名取得失敗errorNo" + errorNo);
                        mDeviceType = 0;
                    }else{
                        if (model == AllPlayMcuDeviceManager.Model.ALL05) {
                            // ALL05
                            if (DEBUG) MyLog.d(DEBUG, TAG, "ALL05のモデルを確認");
                            mDeviceType = 7;
                        } else if (model == AllPlayMcuDeviceManager.Model.HC1040) {
                            // HC1040
                            if (DEBUG)
                                MyLog.i(DEBUG, TAG, "HC1040を確認");
                            mDeviceType = 6;
                        } else if (mStatus.isFunctionReStreaming()) {
                            // リストリーミング対応機種
                            if(DEBUG) MyLog.d(DEBUG, TAG, "リストリーミング対応機種");
                            if (mStatus.isFunctionSurroundMain()) {
                                // 天井吊下げ
                                if(DEBUG) MyLog.i(DEBUG, TAG, "天井吊下げ");
                                mDeviceType = 3;
                            } else if (mStatus.isFunctionClockTimer()) {
                                if(DEBUG) MyLog.i(DEBUG, TAG, "モニタ機種");
                                mDeviceType = 1;
                            } else if (mStatus.isFunctionModelNumber()) {
                                if (mStatus.isFunctionEqSetting()) {
                                    // タワースピーカーA（EQ変更可能）
                                    if(DEBUG) MyLog.i(DEBUG, TAG, "タワースピーカーA");
                                    mDeviceType = 5;
                                } else if (mStatus.isFunctionClearModeDialog()){
                                    if(DEBUG) MyLog.i(DEBUG, TAG, "タワースピーカーB");
                                    mDeviceType = 8;
                                } else {
                                    if(DEBUG) MyLog.i(DEBUG, TAG, "モニタ機種");
                                    mDeviceType = 6;
                                }
                            } else {
                                //再生中の機器
                                if(DEBUG) MyLog.i(DEBUG, TAG, "再生中の機器");
                                mDeviceType =2;
                            }
                        } else {
                            //既存機種
                            if(DEBUG) MyLog.i(DEBUG, TAG, "既存機種");
                            mDeviceType = 4;
                        }
                    }
                    // Runs for every outcome, including the lookup error case with type 0.
                    showUpdateDialog(mDeviceType);
                }})
            ;
        }
    };

    public boolean onClickBackButton() {
        return false;
    }


    /**
     * Listener for AllPlay controller events. Only the display name change does work, posting a
     * redraw through mHandler; the physical reboot callback only logs in debug builds, the
     * password request returns null, and every other callback is empty.
     */
    private IControllerEventListener mAllPlayEventListener = new IControllerEventListener() {
        @Override
        public void onDeviceUpdateProgressChanged(Device device, final double progress) {
        }

        @Override
        public void onDeviceUpdateStatusChanged(final Device device, final UpdateStatus updateStatus) {
        }

        @Override
        public void onDeviceUpdatePhysicalRebootRequired(Device device) {
            if (DEBUG) {
                MyLog.v(DEBUG, TAG, "onDeviceUpdatePhysicalRebootRequired start");
            }
        }

        @Override
        public void onDeviceDisplayNameChanged(Device device, String displayName) {
        }

        @Override
        public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState) {
        }

        @Override
        public void onDeviceAdded(Device device) {
        }

        @Override
        public void onDeviceRemoved(Device device) {
        }


        @Override
        public void onDeviceUpdateStarted(Device device) {
        }

        @Override
        public void onDeviceUpdateAvailable(Device device) {
        }

        @Override
        public void onDeviceBatteryStatusChanged(Device device, boolean arg1, int arg2, int arg3,
                                                 int arg4) {
        }

        @Override
        public void onDeviceAutoUpdateChanged(Device device, boolean arg1) {
        }

        @Override
        public void onZoneAdded(Zone zone) {
        }

        @Override
        public void onZoneRemoved(Zone zone) {
        }

        @Override
        public void onZonePlayersListChanged(Zone zone) {
        }

        @Override
        public void onPlaylistChanged(Playlist playlist) {
        }

        @Override
        public void onZonePlaybackError(Zone zone, int mediaItemIndex, com.qualcomm.qce.allplay.controllersdk.Error error, String errorString) {
        }

        @Override
        public void onZonePlayerStateChanged(Zone zone, PlayerState state) {
        }

        @Override
        public void onZoneMuteStateChanged(Zone zone, boolean muted) {
        }

        @Override
        public void onZoneControlsEnabledChanged(Zone zone) {
        }

        @Override
        public void onZoneIDChanged(Zone zone, String newZoneID) {
        }

        @Override
        public void onZoneVolumeEnabledChanged(Zone arg0, boolean arg1) {
        }

        @Override
        public void onZoneVolumeStateChanged(Zone arg0, int arg1, boolean arg2) {
        }

        @Override
        public void onPlaylistLoopStateChanged(Playlist playlist, LoopMode state) {
        }

        @Override
        public void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode state) {
        }

        @Override
        public void onHomeTheaterChannelDeviceInfoAvailable(Player arg0,
                                                            HomeTheaterChannel arg1, boolean arg2) {
        }

        @Override
        public void onHomeTheaterChannelFirmwareAutoUpdateChanged(Player arg0,
                                                                  HomeTheaterChannel arg1, boolean arg2) {
        }

        @Override
        public void onHomeTheaterChannelFirmwareUpdateAvailable(Player arg0,
                                                                HomeTheaterChannel arg1) {
        }

        @Override
        public void onHomeTheaterChannelFirmwareUpdateProgressChanged(Player arg0,
                                                                      HomeTheaterChannel arg1, double arg2) {
        }

        @Override
        public void onHomeTheaterChannelFirmwareUpdateStatusChanged(Player arg0,
                                                                    HomeTheaterChannel arg1, UpdateStatus arg2) {
        }

        @Override
        public void onHomeTheaterChannelPlayerInfoAvailable(Player arg0,
                                                            HomeTheaterChannel arg1, boolean arg2) {
        }

        @Override
        public void onHomeTheaterChannelVolumeChanged(Player arg0,
                                                      HomeTheaterChannel arg1, int arg2, boolean arg3) {
        }

        @Override
        public void onPlayerTransitioned(Player arg0, Zone arg1, Zone arg2) {
        }

        @Override
        public void onPlayerVolumeStateChanged(Player arg0, int arg1, boolean arg2) {
        }

        @Override
        public void onPlayerMuteStateChanged(Player arg0, boolean arg1) {
        }

        @Override
        public void onPlayerVolumeEnabledChanged(Player arg0, boolean arg1) {
        }

        @Override
        public void onPlayerDisplayNameChanged(Player arg0, final String arg1) {
            // Only a redraw is posted and the rows are not rebuilt; the adapter check covers the
            // time before onActivityCreated.
            mHandler.post(new Runnable() {
                public void run() {
                    if (mSpeakerAdapter != null) {
                        mSpeakerAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onPlayerPartyModeEnabledChanged(Player arg0, boolean arg1) {
        }

        @Override
        public void onDeviceWifiScanListChanged(Device device, List<ScanInfo> scanInfoList) {
        }

        @Override
        public void onOnboardingStateChanged(String playerID, OnboardingState state) {
        }

        @Override
        public UserPassword onDevicePasswordRequested(Device device) {
            return null;
        }

        @Override
        public void onPlayerInputSelectorChanged(Player arg0, String arg1) {
        }

        @Override
        public void onDeviceRemoteOnboardingStatusChanged(Device device, RemoteOnboardingStatus status) {
        }

        @Override
        public void onPlayerInterruptibleChanged(Player arg0, boolean arg1) {
        }
    };

    /**
     * Rebuilds the rows whenever the AllPlay device list changes; updates for other device types
     * and monitor updates are ignored.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {

        @Override
        public void onDeviceListUpdated(DeviceType deviceType) {
            if (deviceType == DeviceType.ALLPLAY) {
                updateSpeakerItem();
            }
        }

        @Override
        public void onMonitorUpdated(com.zennolor.avc.diga.musicstreaming.device.Device device, boolean notify) {
        }
    };

    /**
     * Mcu Wrapper notify listener<br>
     */
    private IMcuWrapperNotifyListener mMcuWrapperNotifyListener =
            new McuWrapperNotifyListenerUiWrapper() {

        // LR mode notifications go through the same per-player update as the replies to
        // getChannelMode.
        @Override
        public void onLrModeChanged(String playerId, SpeakerChannelMode mode) {
            updateSpeakersChannel(playerId, mode);
        }
    };

    /**
     * Starts LR mode polling for each row's player; updateSpeakerItem calls it once the rows are
     * rebuilt.
     */
    private void registerNotifyChannelMode(ArrayList<SpeakerSettingListItemData> speakers) {
        synchronized (mSpeakerListLock) {
            for (SpeakerSettingListItemData speaker : speakers) {
                McuWrapperManagerUtils.checkLrModePollingStart(mMcuWrapperManager, speaker.getPlayer());
            }
        }
    }

    /**
     * Stops polling for each row's player; it runs with the old rows before a rebuild and from
     * onPause.
     */
    private void unregisterNotifyChannelMode(ArrayList<SpeakerSettingListItemData> speakers) {
        synchronized (mSpeakerListLock) {
            for (SpeakerSettingListItemData speaker : speakers) {
                McuWrapperManagerUtils.checkLrModePollingStop(mMcuWrapperManager, speaker.getPlayer());
            }
        }
    }

    /**
     * Sends one channel mode query per row; the replies go to mGetSpeakerChannelCommandListener.
     */
    private void getChannelMode(ArrayList<SpeakerSettingListItemData> speakers) {
        synchronized (mSpeakerListLock) {
            for (SpeakerSettingListItemData speaker : speakers) {
                McuWrapperManagerUtils.getSpeakersChannel(mMcuWrapperManager, speaker.getPlayer(),
                        mGetSpeakerChannelCommandListener);
            }
        }
    }

    /**
     * Applies channel mode replies that report no error; a failed query leaves the row's state as
     * it was. The log call runs for every reply, with DEBUG passed through to MyLog.
     */
    private Command.CommandListener<SpeakerChannelMode> mGetSpeakerChannelCommandListener
            = new CommandListener<SpeakerChannelMode>() {
        @Override
        public void onCommandListener(String playerId, McuControlError error, SpeakerChannelMode mode) {
            MyLog.v(DEBUG, TAG, "onCommandListener" +
                    " id = " + playerId +
                    " error =  " + error +
                    " mode = " + mode);
            if (error == McuControlError.NONE) {
                updateSpeakersChannel(playerId, mode);
            }
        }
    };

    /**
     * Gives the mode, converted to an LrSettingState, to each row until one accepts it for this
     * player id. The whole list is then invalidated, even when no row matched, so mSpeakerAdapter
     * must already exist.
     */
    private void updateSpeakersChannel(String playerId, SpeakerChannelMode mode) {
        synchronized (mSpeakerListLock) {
            for (SpeakerSettingListItemData speaker : mSpeakerList) {
                if (speaker.setLrSettingState(playerId, LrSettingState.convertLrSettingState(mode))) {
                    break;
                }
            }
            mSpeakerAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * AllPlayスピーカ追加のためWi-Fi設定画面を起動
     */
    private void addAllplaySpeaker() {
        Intent intent = new Intent(getActivity(), WiFiSettingActivity.class);
        intent.putExtra("WiFiSetting.StartMode", 1);
        startActivity(intent);
    }
}
