/*
 * Builds a dialog about surround sound that takes one of two forms depending on the connected
 * devices. When no qualifying surround setup exists it shows a plain information panel. Otherwise
 * it shows a notification panel with a speaker list where the user picks a surround main speaker.
 * It then opens SurroundSettingAddSpeakerDialog for that player. The model counters filled by
 * existSurroundSpeaker are read by the image, text and channel choices, so that method must run
 * first in onCreateDialog. A player listener is registered only on the notification path and is
 * removed again on dismissal. On dismissal the target fragment is told with TAG.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.SoundConfirmationSpeakerAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSettingListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SimpleDialogInterface;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.GetFunctionStatus;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A DialogFragment whose layout and behaviour are fixed once, in onCreateDialog, from the device
 * counts gathered there.
 */
public class SurroundNotificationDialogFragment extends DialogFragment{
    /**
     * Also passed to the target fragment's onDismiss callback, so the target can tell which dialog
     * closed.
     */
    public static final String TAG = "SurroundNotificationDialogFragment";

    private final HashMap<String, Integer> mVolumeMap = new HashMap<>();
    /**
     * Rebuilt in place by updateSpeakerList and handed to the adapter, so the adapter sees each
     * rebuild without being recreated.
     */
    private final ArrayList<SpeakerSettingListItemData> mSpeakerSettingListItemDataList = new ArrayList<>();
    /**
     * Non-null only after the user taps a row whose device supports surround main. nextStage needs
     * it to move on.
     */
    private Player mSelectedPlayer;
    private ListView mListView;
    private SoundConfirmationSpeakerAdapter mAdapter;

    /**
     * Bundle key for the flag that decides whether the "show again" checkbox appears.
     */
    private static final String CHECKBOX_VISIBLE = "CheckboxVisible";

    /**
     * Counters filled by existSurroundSpeaker, one per device that matches. They decide the
     * layout, the image and the channel text.
     */
    private int mSupportSurroundMainSpeakerNum = 0;
    private int mSupportSurroundALL70TNum = 0;
    private int mSupportSurroundALL30TNum = 0;
    private int mSupportSurroundALL2Num = 0;
    private int mSupportSurroundALL6Num = 0;


    /**
     * The target fragment (request code 0) later receives the dismissal callback. checkboxVisible
     * only matters when the notification layout is used.
     */
    public static SurroundNotificationDialogFragment newInstance(Fragment targetFragment, boolean checkboxVisible) {
        final SurroundNotificationDialogFragment dialog = new SurroundNotificationDialogFragment();
        dialog.setTargetFragment(targetFragment, 0);
        dialog.setCancelable(true);
        Bundle args = new Bundle();
        args.putBoolean(CHECKBOX_VISIBLE, checkboxVisible);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint("InflateParams")
    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        View v;
        // existSurroundSpeaker is called on this list before any counter is read, because it is
        // what increments the counters.
        List<McuDevice> mcuDeviceList = AllPlayMcuDeviceManager.getInstance().getMcuDevices();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The notification layout needs at least one surround-main device plus more than one ALL2
        // or more than one ALL6. For example, one main and two ALL2 gives the notification layout,
        // while one main with one ALL2 and one ALL6 gives the information panel.
        if (!existSurroundSpeaker(mcuDeviceList)) {
            // for Commercial
            v = inflater.inflate(R.layout.dialog_surround_commercial, null);
            v.findViewById(R.id.skip).setVisibility(android.view.View.GONE);
            ((View) v.findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dismiss();
                }
            });
            // If both 30T and 70T devices exist, the 70T image wins because it is set second.
            if (existAll30T()) {
                ((ImageView) v.findViewById(R.id.surround_image_view)).setImageResource(R.drawable.pms_m028_01_001_002_41surround_h);
            }
            if (existAll70T()) {
                ((ImageView) v.findViewById(R.id.surround_image_view)).setImageResource(R.drawable.pms_m028_01_001_001_51surround_h);
            }
        } else {

            // for Notification
            v = inflater.inflate(R.layout.dialog_surround_notification, null);

            v.findViewById(R.id.skip).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dismiss();
                }
            });
            // update later sets another listener on the same view that also calls nextStage.
            v.findViewById(R.id.next).setOnClickListener(mOnClickListener);
            v.findViewById(R.id.back).setVisibility(android.view.View.INVISIBLE);
            ((CheckBox)v.findViewById(R.id.surround_notification_checkbox)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((MainActivity) getActivity()).setSurroundNotification(getActivity(), isChecked);
                    if (!isChecked) {
                        MyToast.getInstance().show(getActivity(), R.string.you_can_change_later, Toast.LENGTH_LONG);
                    }
                }
            });

            // Registered here only. Both dismiss and onDismiss remove it, so every way of closing
            // the dialog unregisters it.
            AllPlayMcuDeviceManager.getInstance().addAllPlayPlayerListener(mAllPlayPlayerListener);

            ((TextView) v.findViewById(R.id.surround_notification1_textview)).setText(getResources().getString(R.string.surround_notification1, getChannel()));

            if (!existAll30T()) {
                v.findViewById(R.id.surround_notification2_all30t_textview).setVisibility(android.view.View.GONE);
            } else {
                ((ImageView) v.findViewById(R.id.surround_image_view)).setImageResource(R.drawable.pms_m028_01_001_002_41surround_h);
            }
            if (!existAll70T()) {
                v.findViewById(R.id.surround_notification2_all70t_textview).setVisibility(android.view.View.GONE);
            } else {
                ((ImageView) v.findViewById(R.id.surround_image_view)).setImageResource(R.drawable.pms_m028_01_001_001_51surround_h);
            }

            // Fills the speaker list, attaches the adapter and sizes the list wrapper to fit all
            // rows.
            update(v);
            //for scroll
            final ScrollView scrollView = (ScrollView)v.findViewById(R.id.scrollView);
            // Posted so the scroll runs after layout, once the list wrapper has its new height;
            // scrolling before layout would have no content to act on.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            if (!getArguments().getBoolean(CHECKBOX_VISIBLE)) {
                v.findViewById(R.id.surround_notification_checkbox).setVisibility(View.GONE);
            }
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        // Phones and portrait tablets fill the screen. Landscape tablets keep full height but wrap
        // the width to the content.
        if (UiUtils.isTablet(v.getContext())) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } else {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be shown even after the host has saved its
        // state, where a plain commit would throw IllegalStateException. The transaction is not
        // added to the back stack.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Removes the listener before dismissing. dismissAllowingStateLoss avoids the saved-state
        // exception in the same way show does.
        AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
        dismissAllowingStateLoss();
    }

    /**
     * With a player chosen, opens the next dialog targeted at this fragment with the player's ID,
     * then dismisses this one. Without a choice it only shows a toast asking the user to select a
     * speaker.
     */
    private void nextStage() {
        if (mSelectedPlayer != null) {
            SurroundSettingAddSpeakerDialog.newInstance(SurroundNotificationDialogFragment.this, mSelectedPlayer.getID())
                    .show(getFragmentManager(), null);
            dismiss();
        } else {
            MyToast.getInstance().show(getActivity(), R.string.stereo_pairing_select_speaker, Toast.LENGTH_LONG);
        }
    }

    /**
     * Runs once per dialog creation. The adapter is created only when absent, so a second call
     * reuses it with the rebuilt list.
     */
    private void update(@NonNull View parent) {
        updateSpeakerList();
        mListView = (ListView) parent.findViewById(R.id.surround_notification_list_view);
        if (mAdapter == null) {
            mAdapter = new SoundConfirmationSpeakerAdapter(
                    getActivity(), R.layout.fragment_stereo_pairing_speaker_list_item, mSpeakerSettingListItemDataList, 2);
        }
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                //Main以外はエラーにする
                MyToast.getInstance().cancel();

                // Cleared first, so tapping an unsupported row after a supported one leaves
                // nothing selected and nextStage refuses to proceed.
                mSelectedPlayer = null;
                SpeakerSettingListItemData clickItem
                        = (SpeakerSettingListItemData) parent.getItemAtPosition(position);
                // Main support is checked before rear support, so a device reporting both is
                // treated as a selectable main speaker. Rear-only devices get a rear hint, and
                // others get a "not supported" message.
                if(isSupportSurroundMain(clickItem.getId())){
                    mSelectedPlayer = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), clickItem.getId());
                } else if (isSupportSurroundRear(clickItem.getId())) {
                    MyToast.getInstance().show(getActivity(), R.string.surround_available_rear, Toast.LENGTH_LONG);
                } else {
                    MyToast.getInstance().show(getActivity(), R.string.surround_not_support, Toast.LENGTH_LONG);
                }
            }
        });
        matchListViewHeight(parent);
        ((View)parent.findViewById(R.id.next)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                nextStage();
            }
        });
        // Refreshes the list after updateSpeakerList replaced its contents.
        mAdapter.notifyDataSetChanged();
    }

    /*
    * ListViewのサイズを合わせる
    * */
    private void matchListViewHeight(@NonNull View v){
        // Measures row 0 with unspecified specs and multiplies its height by the row count, so it
        // assumes all rows are as tall as the first. For example, a 48px row with 4 rows sets the
        // wrapper to 192px. It needs at least one row, since it builds row 0.
        int totalHeight = 0;
        View listItem = mAdapter.getView(0, null, mListView);
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        totalHeight = listItem.getMeasuredHeight() * mListView.getCount();
        ((LinearLayout)v.findViewById(R.id.listViewWrapper)).setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, totalHeight));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also reached when the dialog is cancelled rather than closed through dismiss, which is
        // why the listener removal and toast cancel are repeated here.
        super.onDismiss(dialog);
        AllPlayMcuDeviceManager.getInstance().removeAllPlayPlayerListener(mAllPlayPlayerListener);
        MyToast.getInstance().cancel();

        SimpleDialogInterface.OnDismissListener callback;
        try {
            // A target that does not implement OnDismissListener makes the cast fail, and the
            // method returns without a callback.
            callback = ((SimpleDialogInterface.OnDismissListener) getTargetFragment());
        } catch (ClassCastException e) {
            return;
        }
        callback.onDismiss(TAG);
    }

    /**
     * Flattens every zone into list rows: the lead player first, then its slaves in order. A lead
     * alone is NONE and a lead with slaves is TOP. Slaves are MIDDLE except the one whose running
     * count reaches the list size, which is BOTTOM. For example, a lead with two slaves gives TOP,
     * MIDDLE, BOTTOM.
     */
    private void updateSpeakerList() {
        mSpeakerSettingListItemDataList.clear();
        List<Zone> zones = PlayerManager.getInstance(getActivity()).getAvailableZones();

        for (Zone zone : zones) {
            Player lead = zone.getLeadPlayer();
            List<Player> players = zone.getSlavePlayers();

            // A zone without a lead still contributes its slave rows.
            if (lead != null) {
                SpeakerSettingListItemData sp = new SpeakerSettingListItemData(lead);
                if (players == null || players.size() == 0) {
                    sp.setGroupPosition(SpeakerSettingListItemData.GroupPosition.NONE);
                } else {
                    sp.setGroupPosition(SpeakerSettingListItemData.GroupPosition.TOP);
                }
                mSpeakerSettingListItemDataList.add(sp);
            }

            if(players != null) {
                int count = 0;
                for (Player player : players) {
                    if (player != null) {
                        SpeakerSettingListItemData sp = new SpeakerSettingListItemData(player);
                        count++;
                        // count only advances for non-null players but is compared with the full
                        // list size.
                        if (count < players.size()) {
                            sp.setGroupPosition(SpeakerSettingListItemData.GroupPosition.MIDDLE);
                        } else {
                            sp.setGroupPosition(SpeakerSettingListItemData.GroupPosition.BOTTOM);
                        }
                        mSpeakerSettingListItemDataList.add(sp);
                    }
                }
            }
        }
    }

    // スピーカーが
    // a)5.1chだけ
    // b)4.1chだけであればそのch数、
    // それ以外は両方を記載する
    private String getChannel() {
        if (mSupportSurroundALL70TNum > 0 && mSupportSurroundALL30TNum == 0) {
            return "5.1";
        } else if (mSupportSurroundALL70TNum == 0 && mSupportSurroundALL30TNum > 0) {
            return "4.1";
        }

        return "5.1/4.1";
    }

    /**
     * Shared click handler for the "next" button set in onCreateDialog.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            nextStage();
        }
    };

    /**
     * Every callback is empty. The listener exists only to be added in onCreateDialog and removed
     * when the dialog is dismissed.
     */
    private final AllPlayMcuDeviceManager.AllPlayPlayerListener mAllPlayPlayerListener = new AllPlayMcuDeviceManager.AllPlayPlayerListener() {
        @Override
        public void onZonePlaylistChanged(Zone zone, Playlist playlist) {
        }

        @Override
        public void onZoneLoopStateChanged(Zone zone, LoopMode loopMode) {
        }

        @Override
        public void onZoneShuffleStateChanged(Zone zone, ShuffleMode shuffleMode) {
        }

        @Override
        public void onZonePlayerStateChanged(Zone zone, PlayerState playerState) {
        }

        @Override
        public void onZoneIDChanged(Zone zone, String zoneId) {
        }

        @Override
        public void onZonePlayersListChanged(Zone zone) {
        }

        @Override
        public void onZonePlaybackError(Zone zone, int errorCode, com.qualcomm.qce.allplay.controllersdk.Error error, String errorReason) {
        }

        @Override
        public void onZoneAdded(final Zone zone) {
        }

        @Override
        public void onZoneRemoved(Zone zone) {
        }

        @Override
        public void onDeviceRemoved(@NonNull Device device) {
        }

        @Override
        public void onPlayerVolumeEnabledChanged(Player player, boolean volumeEnabled) {
        }

        @Override
        public void onPlayerVolumeStateChanged(Player player, int volume) {
        }

        @Override
        public void onPlayerPartyModeEnabledChanged(Player player, boolean partyModeEnabled) {
        }
    };

    /**
     * A device with no function status is treated as unsupported.
     */
    private boolean isSupportSurroundMain(String mcuDeviceID) {
        final GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(mcuDeviceID);
        return ((status != null) && status.isFunctionSurroundMain());
    }

    /**
     * Same lookup as isSupportSurroundMain, but it checks the rear (surround) function instead.
     */
    private boolean isSupportSurroundRear(String mcuDeviceID) {
        final GetFunctionStatus status = AllPlayMcuDeviceManager.getInstance().getFunctionStatus(mcuDeviceID);
        return ((status != null) && status.isFunctionSurroundSurr());
    }

    /**
     * Each device can raise the main-speaker counter and one model counter. The result requires a
     * surround-main device and at least two speakers of the same model, ALL2 or ALL6.
     */
    private boolean existSurroundSpeaker(@NonNull List<McuDevice> mcuDeviceList) {
        for (McuDevice device : mcuDeviceList) {
            if (isSupportSurroundMain(device.getId())) {
                mSupportSurroundMainSpeakerNum++;
            }

            AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(device.getId());
            if (model.equals(AllPlayMcuDeviceManager.Model.ALL2)) {
                mSupportSurroundALL2Num++;
            }
            if (model.equals(AllPlayMcuDeviceManager.Model.ALL6)) {
                mSupportSurroundALL6Num++;
            }

            if (model.equals(AllPlayMcuDeviceManager.Model.ALL70T)) {
                mSupportSurroundALL70TNum++;
            }
            if (model.equals(AllPlayMcuDeviceManager.Model.ALL30T)) {
                mSupportSurroundALL30TNum++;
            }
        }
        return mSupportSurroundMainSpeakerNum > 0 && (mSupportSurroundALL2Num > 1 || mSupportSurroundALL6Num > 1);
    }

    /**
     * Meaningful only after existSurroundSpeaker has run, as is also true for existAll30T.
     */
    private boolean existAll70T() {
        return mSupportSurroundALL70TNum > 0;
    }

    private boolean existAll30T() {
        return mSupportSurroundALL30TNum > 0;
    }
}
