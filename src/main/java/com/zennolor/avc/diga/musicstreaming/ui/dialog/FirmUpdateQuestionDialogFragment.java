/*
 * Asks the user to confirm starting a firmware update on one speaker, showing its name and a
 * device-specific HTML warning with update and cancel buttons. newInstance copies the serialized
 * update object found under "UPDATE_START_SET_DEVICE" in the calling instance's arguments into a
 * new non-cancelable instance, together with the speaker name. onCreateDialog reads the object
 * back, looks up the Player by the stored speaker id through AllPlayUtil and keeps the device
 * type. onClick then hands that Player and type to the host activity's showUpdatingDialog. A set
 * target fragment selects SpeakerSettingFragment.SettingUpdateDialogFragment and
 * SpeakerSettingsActivity, and a null one selects SpeakerFragment.UpdateDialogFragment and
 * MainActivity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
 * ファームアップデートダイアログクラス
 * 
 */
public class FirmUpdateQuestionDialogFragment extends CustomDialogFragment {
    /**
     * Player found by speaker id in onCreateDialog; when the lookup gives null, the update button
     * only closes the dialog.
     */
    private Player                          mUpdateSpeaker;
    private static final String                          UPDATE_START_SPEAKER_NAME    = "updateStartSpeakerName";
    /**
     * Device type code taken from the update object and passed unchanged to showUpdatingDialog.
     */
    private int mDeviceType = 0;
    /**
     * 新しい本クラスのインスタンスを生成するためのメソッドです。
     * 
     * @return A new instance of fragment
     *         FirmUpdateQuestionDialogFragment.
     */
    public FirmUpdateQuestionDialogFragment newInstance(Fragment targetFragment) {
        // Read from the instance this is called on, which must already hold the update object
        // under "UPDATE_START_SET_DEVICE".
        Bundle bundle = getArguments();
        
        FirmUpdateQuestionDialogFragment firmUpdateQuestionDialogFragment = new FirmUpdateQuestionDialogFragment();
        // The back key and outside touches do not close it, so only the two buttons do.
        firmUpdateQuestionDialogFragment.setCancelable(false);

        Bundle args = new Bundle();
        String updateStartSpeakerName = null;

        // The target fragment picks the object's class; onCreateDialog and onClick repeat the same
        // test, so all three agree.
        if (targetFragment != null){
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle.getSerializable
                    ("UPDATE_START_SET_DEVICE");
            updateStartSpeakerName = updateDialogFragment.getSpeakerName();
            // Passed on so the new instance can resolve the speaker id and device type when its
            // dialog is built.
            args.putSerializable("UPDATE_START_SET_DEVICE", updateDialogFragment);
        }
        else {
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle.getSerializable
                    ("UPDATE_START_SET_DEVICE");
            updateStartSpeakerName = updateDialogFragment.getSpeakerName();
            args.putSerializable("UPDATE_START_SET_DEVICE", updateDialogFragment);
        }
        
        args.putString(UPDATE_START_SPEAKER_NAME, updateStartSpeakerName);
        firmUpdateQuestionDialogFragment.setArguments(args);

        // A null target stays null and is what routes the later steps to MainActivity.
        firmUpdateQuestionDialogFragment.setTargetFragment(targetFragment, 0);

        return firmUpdateQuestionDialogFragment;
    }

    /**
     * ダイアログが配置されたときに呼び出されます。 {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View dialog = layoutInflater.inflate(R.layout.dialog_firm_update_question, null);
        TextView updateStartSpeakerNameText = (TextView) dialog.findViewById(R.id.update_start_speakername_text);
        updateStartSpeakerNameText.setText(getArguments().getString(UPDATE_START_SPEAKER_NAME));

        Bundle bundle = getArguments();
        if (getTargetFragment() != null) {
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle
                    .getSerializable("UPDATE_START_SET_DEVICE");
            // Resolves the Player with the application context and the speaker id carried by the
            // object.
            mUpdateSpeaker = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), updateDialogFragment.getSpeakerId());
            mDeviceType = updateDialogFragment.getDeviceType();
        } else {
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle
                    .getSerializable("UPDATE_START_SET_DEVICE");
            mUpdateSpeaker = AllPlayUtil.getPlayer(getActivity().getApplicationContext(), updateDialogFragment.getSpeakerId());
            mDeviceType = updateDialogFragment.getDeviceType();
        }
        
        String displayUpdateText = null;
        // Picks the warning by device type; codes 4, 5 and 7 share warning_update and codes 6 and
        // 8 share warning_update_success_all7cd, while a code outside 1 to 8 leaves the text null.
        if (mDeviceType == 1) {
            displayUpdateText = getString(R.string.warning_update_end);
        }else if (mDeviceType == 2){
            displayUpdateText = getString(R.string.warning_update_success_message);
        }else if(mDeviceType == 3){
            displayUpdateText = getString(R.string.warning_update_success);
        }else if((mDeviceType == 4)||(mDeviceType == 5)||(mDeviceType == 7)){
            displayUpdateText = getString(R.string.warning_update);
        }else if(mDeviceType == 6){
            displayUpdateText = getString(R.string.warning_update_success_all7cd);
        }else if(mDeviceType == 8){
            displayUpdateText = getString(R.string.warning_update_success_all7cd);
        }
        
        // The string is parsed as HTML, so markup in the resource shows as styled text.
        Spanned setDisplayText = Html.fromHtml(displayUpdateText);

        TextView updateDisplayingText = (TextView) dialog.findViewById(R.id.update_displaying_text);
        updateDisplayingText.setText(setDisplayText);

        Button updateButton = (Button) dialog.findViewById(R.id.update_button);
        updateButton.setOnClickListener(this);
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
        if (id == R.id.update_button){
            // The host opens the updating dialog only when a Player was found; either way this
            // dialog closes afterwards.
            if (mUpdateSpeaker != null) {
                if (getTargetFragment() != null) {
                    // The host is cast to SpeakerSettingsActivity when a target is set, otherwise
                    // to MainActivity, matching how the dialog was created.
                    SpeakerSettingsActivity speakerSettingsActivity = (SpeakerSettingsActivity) getActivity();
                    speakerSettingsActivity.showUpdatingDialog(mUpdateSpeaker, mDeviceType);
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showUpdatingDialog(mUpdateSpeaker, mDeviceType);
                }
            }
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
