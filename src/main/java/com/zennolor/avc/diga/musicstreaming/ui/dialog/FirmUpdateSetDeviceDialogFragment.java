/*
 * Lets the user pick the speaker model from a dropdown before a firmware update, then turns that
 * choice into a device type code for the next step. newInstance copies the serialized update
 * object found under "UPDATE_START" in the calling instance's arguments into a new non-cancelable
 * instance, together with the speaker name. onCreateDialog fills the spinner from the
 * devices_array resource, resolves the Player by the stored speaker id and keeps the stored device
 * type. onClick replaces that type with one matched from the spinner text and hands Player and
 * type to the host's showUpdateStartSetDeviceDialog. A set target fragment means
 * SpeakerSettingFragment.SettingUpdateDialogFragment and SpeakerSettingsActivity, and a null one
 * means SpeakerFragment.UpdateDialogFragment and MainActivity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingFragment;
import com.zennolor.avc.diga.musicstreaming.util.AllPlayUtil;
import com.qualcomm.qce.allplay.controllersdk.Player;

import java.util.EventListener;

/**
 * ファームアップデート機器選択ダイアログクラス
 */
public class FirmUpdateSetDeviceDialogFragment extends CustomDialogFragment{
    
    /**
     * Player found in onCreateDialog; when it is null, next only closes the dialog.
     */
    private Player mUpdateSpeaker;
    /**
     * Kept as a field because onClick reads the current selection from it.
     */
    private Spinner mSelectSpinner;
    /**
     * Starts from the stored object's device type, but next replaces it with the code matched from
     * the spinner text before it reaches the host.
     */
    private int mDeviceType = 0;

    private static final String      UPDATE_START_SPEAKER_NAME = "updateStartSpeakerName";

    /**
     * 新しい本クラスのインスタンスを生成するためのメソッドです。
     * 
     * @return A new instance of fragment
     *         FirmUpdateSetDeviceDialogFragment.
     */
    public FirmUpdateSetDeviceDialogFragment newInstance(Fragment targetFragment) {
        // The calling instance must already hold the update object under "UPDATE_START" in its
        // arguments.
        Bundle bundle = getArguments();
        
        FirmUpdateSetDeviceDialogFragment firmUpdateSetDeviceDialogFragment = new FirmUpdateSetDeviceDialogFragment();
        // The back key and outside touches do not close it, so only next and cancel do.
        firmUpdateSetDeviceDialogFragment.setCancelable(false);

        Bundle args = new Bundle();
        String updateStartSpeakerName = null;
        // The target's presence decides the object's class here and again in onCreateDialog and
        // onClick, so all three agree.
        if (targetFragment != null) {
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle
                    .getSerializable("UPDATE_START");
            updateStartSpeakerName = updateDialogFragment.getSpeakerName();
            // Passed on under the same key so the new instance can resolve the speaker id and
            // device type.
            args.putSerializable("UPDATE_START", updateDialogFragment);
        }
        else {
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle
                    .getSerializable("UPDATE_START");
            updateStartSpeakerName = updateDialogFragment.getSpeakerName();
            args.putSerializable("UPDATE_START", updateDialogFragment);
        }
        
        args.putString(UPDATE_START_SPEAKER_NAME, updateStartSpeakerName);
        firmUpdateSetDeviceDialogFragment.setArguments(args);

        // The possibly null target fragment later picks both the object class and the host
        // activity.
        firmUpdateSetDeviceDialogFragment.setTargetFragment(targetFragment, 0);

        return firmUpdateSetDeviceDialogFragment;
    }

    /**
     * ダイアログが配置されたときに呼び出されます。 {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialog = inflater.inflate(R.layout.dialog_firm_update_select_device, null);
        
        // 機種選択のドロップダウンリストの設定
        ArrayAdapter<CharSequence> deviceAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.devices_array, android.R.layout.simple_spinner_item);
        // The closed spinner uses the platform's simple_spinner_item layout and the open list uses
        // simple_spinner_dropdown_item.
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSelectSpinner = (Spinner) dialog.findViewById(R.id.select_device);
        mSelectSpinner.setAdapter(deviceAdapter);

        Bundle bundle = getArguments();
        if (getTargetFragment() != null) {
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle
                    .getSerializable("UPDATE_START");
            // Resolves the Player with the application context and the speaker id carried by the
            // object.
            mUpdateSpeaker = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), updateDialogFragment.getSpeakerId());

            mDeviceType = updateDialogFragment.getDeviceType();
        } else {
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle
                    .getSerializable("UPDATE_START");
            mUpdateSpeaker = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), updateDialogFragment.getSpeakerId());
            mDeviceType = updateDialogFragment.getDeviceType();
        }

        TextView updateStartSpeakerNameText = (TextView) dialog.findViewById(R.id.update_start_speakername_text);
        // Shows the name saved by newInstance.
        updateStartSpeakerNameText.setText(getArguments().getString(UPDATE_START_SPEAKER_NAME));

        Button nextButton = (Button) dialog.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        // Both buttons report to onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);

        builder.setView(dialog);
        return builder.create();
    }

    /**
     * @override レイアウトのビューがクリックされたときに呼び出されます。
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        Fragment targetFragment = getTargetFragment();
        if (id == R.id.next_button){
            if (mUpdateSpeaker != null) {
                // The entries are compared by text, so an entry of devices_array matches only if
                // it equals one of these string resources exactly.
                String selectedItem = (String) mSelectSpinner.getSelectedItem();
                // Several models share one code; for example an entry equal to sc_pmx100 or
                // sc_all5cd gives 2, and one equal to sc_hc1000 or sc_hc1020 gives 8.
                if (selectedItem.equals(getString(R.string.sc_all2))) {
                    mDeviceType = 1;
                } else if(selectedItem.equals(getString(R.string.sc_pmx100)) || selectedItem.equals(getString(R.string.sc_all5cd))){
                    mDeviceType = 2;
                }else if(selectedItem.equals(getString(R.string.sc_all70t)) || selectedItem.equals(getString(R.string.sc_all30t))){
                    mDeviceType = 3;
                } else if (selectedItem.equals(getString(R.string.sc_all8)) || selectedItem.equals(getString(R.string.sc_all3))
                        || selectedItem.equals(getString(R.string.sh_all1c))) {
                    mDeviceType = 4;
                } else if(selectedItem.equals(getString(R.string.sc_all9)) || selectedItem.equals(getString(R.string.sc_all6))){
                    mDeviceType = 5;
                }else if((selectedItem.equals(getString(R.string.sc_all7cd))) || (selectedItem.equals(getString(R.string.sc_rs75)))
                        ||(selectedItem.equals(getString(R.string.sc_pmx150))) || (selectedItem.equals(getString(R.string.sc_pmx152)))
                        || (selectedItem.equals(getString(R.string.sc_hc1040)))){
                    mDeviceType = 6;
                }else if(selectedItem.equals(getString(R.string.sc_all05))){
                    mDeviceType = 7;
                }else if((selectedItem.equals(getString(R.string.sc_hc1000))|| (selectedItem.equals(getString(R.string.sc_hc1020))))){
                    mDeviceType = 8;
                }
                else{
                    //Spinnerでの選択項目の設定ができていない
                    dismiss();
                    // An entry that matches none of the strings closes the dialog without calling
                    // the host, and returning here skips the later dismiss.
                    return;
                }
                
                // The host cast follows the target fragment, as it did when the dialog was built.
                if (targetFragment != null) {
                    SpeakerSettingsActivity speakerSettingsActivity = (SpeakerSettingsActivity) getActivity();
                    speakerSettingsActivity.showUpdateStartSetDeviceDialog(mUpdateSpeaker, mDeviceType);
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showUpdateStartSetDeviceDialog(mUpdateSpeaker, mDeviceType);
                }
            }
            // Reached after the host call or when no Player was found, so next always closes this
            // dialog.
            dismiss();
        }
        else if (id == R.id.cancel_button){
            // Cancel only closes the dialog, without telling the host.
            dismiss();
        }
    }

    /**
     * ダイアログを表示するときに呼び出されます。
     * 
     * @param manager
     *            DialogFragment 付属の FragmentManager
     * @param tag
     *            ダイアログを識別する名前
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * ダイアログを閉じるときに呼び出されるインターフェース
     * 
     */
    public interface OnUpdateStartDialogListener extends EventListener {
        public void onDismissUpdateStartDialog();
    }
}
