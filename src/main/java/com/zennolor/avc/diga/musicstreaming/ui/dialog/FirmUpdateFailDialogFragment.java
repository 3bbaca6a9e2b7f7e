/*
 * Shows a non-cancelable dialog saying that a firmware update of a speaker failed, with a check
 * hint and a failure message chosen by device type, and back and exit buttons. A caller builds it
 * through newInstance, which copies a serialized update object from the calling instance's own
 * arguments under "UPDATE_FAIL" and adds the speaker name. onCreateDialog reads that object back
 * to set the speaker name and device type fields, which onClick then uses. Whether a target
 * fragment is set decides every later branch: with one, the object is read as
 * SpeakerSettingFragment.SettingUpdateDialogFragment and the host is cast to
 * SpeakerSettingsActivity; without one, SpeakerFragment.UpdateDialogFragment and MainActivity are
 * used.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingFragment;

import java.util.EventListener;

/**
 * ファーム更新失敗ダイアログクラス
 */
public class FirmUpdateFailDialogFragment extends CustomDialogFragment implements View.OnClickListener{
    /**
     * Speaker name read in onCreateDialog; onClick passes it to the host only when it is non-null.
     */
    private String                  mSpeakerName;
    private static final String     UPDATING_SPEAKER_NAME             = "updatingSpeakerName";
    /**
     * Device type code from the update object, 0 until onCreateDialog sets it; a code outside 1 to
     * 8 leaves both texts as the layout defines them.
     */
    private int mDeviceType = 0;
    /**
     * 新しい本クラスのインスタンスを生成するためのメソッドです。
     * 
     * @return A new instance of fragment
     *         FirmUpdateFailDialogFragment.
     */
    public FirmUpdateFailDialogFragment newInstance(Fragment targetFragment) {
        // These are the arguments of the instance this method is called on, not of the new one, so
        // this instance must already hold the update object under "UPDATE_FAIL".
        Bundle bundle = getArguments();
        
        FirmUpdateFailDialogFragment firmUpdateFailDialogFragment = new FirmUpdateFailDialogFragment();
        // The back key and outside touches do not close it, so it closes only through its buttons.
        firmUpdateFailDialogFragment.setCancelable(false);

        Bundle args = new Bundle();
        String updatingSpeakerName = null;
        // The target fragment decides which class the stored object is cast to, so the object must
        // be of the class that matches the target's presence or the cast throws
        // ClassCastException.
        if (targetFragment != null){
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle.getSerializable("UPDATE_FAIL");
            updatingSpeakerName = updateDialogFragment.getSpeakerName();
            // The same object goes on under the same key so the new instance's onCreateDialog can
            // read the device type from it.
            args.putSerializable("UPDATE_FAIL", updateDialogFragment);
        }
        else{
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle.getSerializable("UPDATE_FAIL");
            updatingSpeakerName = updateDialogFragment.getSpeakerName();
            args.putSerializable("UPDATE_FAIL", updateDialogFragment);
        }
        
        // The name is also stored as a plain string, which onCreateDialog shows directly.
        args.putString(UPDATING_SPEAKER_NAME, updatingSpeakerName);
        firmUpdateFailDialogFragment.setArguments(args);

        // The target, possibly null, is what onCreateDialog and onClick later test to pick the
        // object class and the host activity.
        firmUpdateFailDialogFragment.setTargetFragment(targetFragment, 0);
        return firmUpdateFailDialogFragment;
    }

    /**
     * ダイアログが配置されたときに呼び出されます。 {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialog = inflater.inflate(R.layout.dialog_firm_update_fail, null);
        TextView updatingSpeakerNameText = (TextView) dialog.findViewById(R.id.updating_speaker_name_text);
        updatingSpeakerNameText.setText(getArguments().getString(UPDATING_SPEAKER_NAME));

        TextView pleaseCheckText = (TextView) dialog.findViewById(R.id.please_check);
        TextView displayText = (TextView) dialog.findViewById(R.id.fail_display);
        
        Bundle bundle = getArguments();
        // Tests the same target fragment as newInstance, so the cast here matches the class that
        // was stored there.
        if(getTargetFragment() != null){
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle.getSerializable("UPDATE_FAIL");
            mSpeakerName = updateDialogFragment.getSpeakerName();
            mDeviceType = updateDialogFragment.getDeviceType();
        }
        else{
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle.getSerializable("UPDATE_FAIL");
            mSpeakerName = updateDialogFragment.getSpeakerName();
            mDeviceType = updateDialogFragment.getDeviceType();
        }
        
        // Picks the hint and message by device type; for example code 5 falls in the 4, 5, 7
        // branch and shows conf_display_for_mode_led with update_fail_for_all8, while codes 6 and
        // 8 show the same pair.
        if (mDeviceType == 1) {
            pleaseCheckText.setText(R.string.conf_display_for_speaker_unit);
            displayText.setText(R.string.update_fail_for_all2);
        }else if (mDeviceType == 2){
            pleaseCheckText.setText(R.string.conf_display_for_main_unit);
            displayText.setText(R.string.update_fail_for_pmx);
        }else if(mDeviceType == 3){
            pleaseCheckText.setText(R.string.conf_display_for_speaker_unit);
            displayText.setText(R.string.update_fail_for_all70t);
        }else if((mDeviceType == 4)||(mDeviceType == 5)||(mDeviceType == 7)){
            pleaseCheckText.setText(R.string.conf_display_for_mode_led);
            displayText.setText(R.string.update_fail_for_all8);
        }else if(mDeviceType == 6){
            pleaseCheckText.setText(R.string.conf_display_for_main_unit);
            displayText.setText(R.string.update_fail_for_all7cd);
        }else if(mDeviceType == 8){
            pleaseCheckText.setText(R.string.conf_display_for_main_unit);
            displayText.setText(R.string.update_fail_for_all7cd);
        }
        
        Button backButton = (Button) dialog.findViewById(R.id.back_button);
        // Both buttons report to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        Button exitButton = (Button) dialog.findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);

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
        // Back asks the host activity to show the return-updating dialog for the same speaker name
        // and device type, then closes this one.
        if (id == R.id.back_button){
            if (mSpeakerName != null) {
                if (targetFragment != null) {
                    // The cast assumes a dialog with a target fragment is hosted by
                    // SpeakerSettingsActivity and one without by MainActivity.
                    SpeakerSettingsActivity speakerSettingsActivity = (SpeakerSettingsActivity) getActivity();
                    speakerSettingsActivity.showReturnUpdatingDialog(mSpeakerName, mDeviceType);
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showReturnUpdatingDialog(mSpeakerName, mDeviceType);
                }
            }
            // Runs even when no name was set, so back always closes the dialog.
            dismiss();
        }
        else if (id == R.id.exit_button){
            // Exit only closes the dialog, with no call to the host.
            dismiss();
        }
    }

    /**
     * ダイアログを表示するときに呼び出されます。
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
    public interface OnUpdatingDialogListener extends EventListener {
        public void onDismissUpdatingDialog();
    }
}
