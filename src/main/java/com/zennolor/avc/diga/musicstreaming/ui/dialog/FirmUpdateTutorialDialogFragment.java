/*
 * Shows a guide with one button for a speaker whose firmware is being updated, with images and
 * texts chosen by device type. newInstance copies the serialized update object under
 * "UPDATE_TUTORIAL" from the calling instance's arguments into a new non-cancelable instance,
 * together with the speaker name and the given target fragment. onCreateDialog reads the object
 * back as SpeakerSettingFragment.SettingUpdateDialogFragment when a target is set and as
 * SpeakerFragment.UpdateDialogFragment otherwise. It takes only the device type from it and uses
 * that to set the content and visibility of two images and three texts. It never calls the host
 * activity; OK only dismisses it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingFragment;

import java.util.EventListener;

/**
 * ファーム更新チュートリアルダイアログクラス
 */
public class FirmUpdateTutorialDialogFragment extends CustomDialogFragment implements View.OnClickListener{

    /**
     * Argument key for the speaker name string written by newInstance and read by onCreateDialog.
     */
    private static final String UPDATING_SPEAKER_NAME = "updatingSpeakerName";
    /**
     * Device type code read in onCreateDialog; a code outside 1 to 8 leaves every view as the
     * layout defines it.
     */
    private int mDeviceType = 0;
    
    /**
     * 新しい本クラスのインスタンスを生成するためのメソッドです。
     * 
     * @return A new instance of fragment
     *         FirmUpdateTutorialDialogFragment.
     */
    public FirmUpdateTutorialDialogFragment newInstance(Fragment targetFragment) {
        // The calling instance must already hold the update object under "UPDATE_TUTORIAL" in its
        // arguments.
        Bundle bundle = getArguments();

        FirmUpdateTutorialDialogFragment firmUpdateTutorialDialogFragment = new FirmUpdateTutorialDialogFragment();
        // The back key and outside touches do not close it, so OK is the only way out.
        firmUpdateTutorialDialogFragment.setCancelable(false);

        Bundle args = new Bundle();
        String updatingSpeakerName = null;

        // The target's presence decides the object's class, and onCreateDialog repeats the same
        // test so both read the same class.
        if (targetFragment != null) {
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle
                    .getSerializable("UPDATE_TUTORIAL");
            updatingSpeakerName = updateDialogFragment.getSpeakerName();
            // Passed on under the same key so the new instance can read the device type from it.
            args.putSerializable("UPDATE_TUTORIAL", updateDialogFragment);
        }
        else {
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle.getSerializable("UPDATE_TUTORIAL");
            updatingSpeakerName = updateDialogFragment.getSpeakerName();
            args.putSerializable("UPDATE_TUTORIAL", updateDialogFragment);
        }

        args.putString(UPDATING_SPEAKER_NAME, updatingSpeakerName);
        firmUpdateTutorialDialogFragment.setArguments(args);

        // The possibly null target fragment is what onCreateDialog tests later.
        firmUpdateTutorialDialogFragment.setTargetFragment(targetFragment, 0);

        return firmUpdateTutorialDialogFragment;
    }

    /**
     * ダイアログが配置されたときに呼び出されます。 {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_firm_update_tutorial, null);
        TextView updatingSpeakerNameText = (TextView) dialog.findViewById(R.id.updating_speaker_name_text);
        updatingSpeakerNameText.setText(getArguments().getString(UPDATING_SPEAKER_NAME));


        // These views are shown, hidden or refilled by the device type branches below.
        ImageView firstImage = (ImageView) dialog.findViewById(R.id.image_display_first);
        TextView firstText = (TextView) dialog.findViewById(R.id.display_text);
        ImageView secondImage = (ImageView) dialog.findViewById(R.id.image_display_second);
        TextView confirmText = (TextView) dialog.findViewById(R.id.confirm);
        TextView disconnectText = (TextView) dialog.findViewById(R.id.disconnect);
        
        Bundle bundle = getArguments();
        // Only the device type is needed here, so the speaker id is not read.
        if (getTargetFragment() != null) {
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialogFragment = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle
                    .getSerializable("UPDATE_TUTORIAL");
            mDeviceType = updateDialogFragment.getDeviceType();
        } else {
            SpeakerFragment.UpdateDialogFragment updateDialogFragment = (SpeakerFragment.UpdateDialogFragment) bundle
                    .getSerializable("UPDATE_TUTORIAL");
            mDeviceType = updateDialogFragment.getDeviceType();
        }
        
        // Every branch sets the visibility of the first image, first text, second image and
        // confirm text, so none of these keeps its layout default for codes 1 to 8; the disconnect
        // text changes only for codes 5 and 7.
        if (mDeviceType == 1) {
            firstImage.setImageResource(R.drawable.all2_end);
            firstImage.setVisibility(View.VISIBLE);
            firstText.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            confirmText.setVisibility(View.GONE);
        }else if (mDeviceType == 2){
            firstImage.setImageResource(R.drawable.pmx100_success);
            firstImage.setVisibility(View.VISIBLE);
            firstText.setVisibility(View.VISIBLE);
            secondImage.setImageResource(R.drawable.all5cd_success);
            secondImage.setVisibility(View.VISIBLE);
            confirmText.setVisibility(View.GONE);
        }else if(mDeviceType == 3){
            firstImage.setImageResource(R.drawable.all70t_30tsuccess);
            firstImage.setVisibility(View.VISIBLE);
            firstText.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            confirmText.setVisibility(View.GONE);
        }else if(mDeviceType == 4){
            firstImage.setVisibility(View.GONE);
            firstText.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            confirmText.setText(R.string.conf_stop_blinking);
            confirmText.setVisibility(View.VISIBLE);
        }else if(mDeviceType == 5){
            firstImage.setVisibility(View.GONE);
            firstText.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            confirmText.setText(R.string.conf_stop_blinking_all6);
            confirmText.setVisibility(View.VISIBLE);
            // Codes 5 and 7 also replace the disconnect text, which for other codes keeps its
            // layout text.
            disconnectText.setText(R.string.disconnect_ac_all6);
        }else if((mDeviceType == 6) || (mDeviceType == 8)){
            if (mDeviceType == 6) {
                firstImage.setImageResource(R.drawable.pmx100_success);
            } else if (mDeviceType == 8) {
                firstImage.setImageResource(R.drawable.all5cd_success);
            }
            firstImage.setVisibility(View.VISIBLE);
            firstText.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            confirmText.setVisibility(View.GONE);
        }else if(mDeviceType == 7){
            firstImage.setVisibility(View.GONE);
            firstText.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            confirmText.setText(R.string.conf_stop_blinking_all05);
            confirmText.setVisibility(View.VISIBLE);
            disconnectText.setText(R.string.disconnect_ac_all05);
        }
        
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        // The only button; onClick ignores any other view id.
        okButton.setOnClickListener(this);

        builder.setView(dialog);
        return builder.create();
    }

    /**
     * @override レイアウトのビューがクリックされたときに呼び出されます。
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // OK only closes the dialog, with no host callback.
        if (id == R.id.ok_button){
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
