/*
 * Builds a non-cancelable dialog shown while a speaker is updating, with the speaker's name, the
 * expected time, a wait message and indicator images or texts that depend on the device type, and
 * then hands the user on to a follow-up dialog. newInstance copies the serialized "SHOW_UPDATING"
 * object and the speaker name into a new fragment's arguments and records the caller as the target
 * fragment. onCreateDialog reads that object back to fill mDeviceType and mSpeakerName, and picks
 * which layout block to show. onClick then uses those two fields, and whether a target fragment
 * exists, to choose the host activity and ask it for a check dialog or a fail dialog.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingFragment;

import java.util.EventListener;

/**
 * One flag decides two things here: whether a target fragment is set. It picks which serialized
 * type is read from the arguments, and which activity type the host is cast to.
 */
public class FirmUpdatingDialogFragment extends CustomDialogFragment implements View.OnClickListener{
    /** ダイアログリスナー */
    public interface OnUpdatingDialogListener extends EventListener {
        /**
         * Callback for a listener when the updating dialog closes; nothing in this class calls it.
         */
        public void onDismissUpdatingDialog();
    }

    /** Bundle用引数名称 */
    private static final String UPDATING_SPEAKER_NAME = "updatingSpeakerName";
    /**
     * Filled in onCreateDialog from the serialized object, not from the UPDATING_SPEAKER_NAME
     * argument; onClick skips the follow-up dialog while it is null.
     */
    private String mSpeakerName;
    /**
     * Set in onCreateDialog; 0 matches no branch there, so a dialog left at type 0 keeps its
     * layout as inflated.
     */
    private int mDeviceType = 0;

    /**
     * 更新中ダイアログのインスタンスを生成する
     * @param fragment
     */
    public FirmUpdatingDialogFragment newInstance(Fragment fragment) {
        // Reads "SHOW_UPDATING" from this instance's own arguments, so it must be called on a
        // fragment whose arguments already hold that key. When fragment is non-null the value must
        // be a SpeakerSettingFragment.SettingUpdateDialogFragment, otherwise a
        // SpeakerFragment.UpdateDialogFragment. Missing arguments or the wrong type end in an
        // exception.
        Bundle arguments = this.getArguments();
        String name;
        FirmUpdatingDialogFragment dialog = new FirmUpdatingDialogFragment();
        // Back presses and outside touches cannot close it; only the dismiss calls in onClick do.
        dialog.setCancelable(false);
        // Bundle
        Bundle args = new Bundle();
        // The getTargetFragment() tests in onCreateDialog and onClick must stay in step with this
        // choice, because they decide the same cast.
        if(fragment != null){
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialog = (SpeakerSettingFragment.SettingUpdateDialogFragment)arguments.getSerializable("SHOW_UPDATING");
            name = updateDialog.getSpeakerName();
            args.putSerializable("SHOW_UPDATING", updateDialog);
        } else {
            SpeakerFragment.UpdateDialogFragment updateDialog = (SpeakerFragment.UpdateDialogFragment)arguments.getSerializable("SHOW_UPDATING");
            name = updateDialog.getSpeakerName();
            args.putSerializable("SHOW_UPDATING", updateDialog);
        }
        // Stored on its own so onCreateDialog can show the name without casting the serialized
        // object.
        args.putString(UPDATING_SPEAKER_NAME, name);
        dialog.setArguments(args);
        // A null fragment is stored as is, which later sends onClick to MainActivity instead of
        // SpeakerSettingsActivity.
        dialog.setTargetFragment(fragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_firm_update_updating, null);

        // スピーカー名の表示
        TextView name = (TextView) view.findViewById(R.id.updating_speaker_name_text);
        // Shows the name from the arguments, while mSpeakerName below is read from the serialized
        // object; newInstance took both from the same getSpeakerName call.
        name.setText(this.getArguments().getString(UPDATING_SPEAKER_NAME));

        // 全体の説明が出ているテキスト
        TextView warningText = (TextView) view.findViewById(R.id.update_displaying_text);

        // 更新にかかる時間
        TextView updateTime = (TextView) view.findViewById(R.id.updating_time);

        // 電源kを抜くなという内容
        TextView updateWaitText = (TextView) view.findViewById(R.id.updating_wait);

        // ABCランプタイプをまとめているレイアウト
        LinearLayout deviceAbcLayout = (LinearLayout) view.findViewById(R.id.device_abc);
        // Dランプタイプの場合のレイアウト
        LinearLayout deviceDLayout = (LinearLayout) view.findViewById(R.id.device_d);
        // Block used by device types 5 and 7; only its three texts differ between them.
        LinearLayout deviceELayout = (LinearLayout) view.findViewById(R.id.device_e);

        // These views sit inside the ABC block and are filled only for types 1, 2, 3, 6 and 8. For
        // the other types the block is hidden and they keep their inflated content.
        TextView updateDisplay = (TextView) deviceAbcLayout.findViewById(R.id.update_display);
        ImageView mainDisplayFirst = (ImageView) deviceAbcLayout.findViewById(R.id.main_display_first);
        TextView mainDisplayor = (TextView) deviceAbcLayout.findViewById(R.id.main_display_or);
        ImageView mainDisplaySecond = (ImageView) deviceAbcLayout.findViewById(R.id.main_display_second);

        TextView updateNotDisplay = (TextView) deviceAbcLayout.findViewById(R.id.update_not_display);

        ImageView progressDisplayFirst = (ImageView) deviceAbcLayout.findViewById(R.id.progress_display_first);
        TextView progressDisplayOr = (TextView) deviceAbcLayout.findViewById(R.id.progress_display_or);
        ImageView progressDisplaySecond = (ImageView) deviceAbcLayout.findViewById(R.id.progress_display_second);

        ImageView finishDisplayFirst = (ImageView) deviceAbcLayout.findViewById(R.id.finish_display_first);
        TextView finishDisplayOr = (TextView) deviceAbcLayout.findViewById(R.id.finish_display_or);
        ImageView finishDisplaySecond = (ImageView) deviceAbcLayout.findViewById(R.id.finish_display_second);

        // ABCタイプとD/Eタイプ共に使用する
        TextView touchButtonText = (TextView) view.findViewById(R.id.tap_button_text);

        // Looked up inside the E block and set only for types 5 and 7.
        TextView startBlinkingText = (TextView) deviceELayout.findViewById(R.id.start_blinking);
        TextView stopLightsUpText = (TextView) deviceELayout.findViewById(R.id.stop_lights_up);
        TextView stopLightsUpBlueText = (TextView) deviceELayout.findViewById(R.id.stop_lights_up_blue);

        // Every branch below sets both; they are applied after the branches because both go
        // through Html.fromHtml.
        String textTime = null;
        String textWait = null;

        Bundle args = this.getArguments();
        // The class of the serialized object follows the same target-fragment test as in
        // newInstance; a mismatch throws ClassCastException.
        if(this.getTargetFragment() != null){
            SpeakerSettingFragment.SettingUpdateDialogFragment updateDialog = (SpeakerSettingFragment.SettingUpdateDialogFragment)args.getSerializable("SHOW_UPDATING");
            mDeviceType = updateDialog.getDeviceType();
            mSpeakerName = updateDialog.getSpeakerName();
        } else {
            SpeakerFragment.UpdateDialogFragment updateDialog = (SpeakerFragment.UpdateDialogFragment)args.getSerializable("SHOW_UPDATING");
            mDeviceType = updateDialog.getDeviceType();
            mSpeakerName = updateDialog.getSpeakerName();
        }
        // Types 1, 2, 3, 6 and 8 hide the D and E blocks and fill the ABC block; type 4 shows the
        // D block; types 5 and 7 show the E block. A value outside 1 to 8 runs no branch, so no
        // visibility or text changes and textTime and textWait stay null.
        if(mDeviceType == 1){
            deviceDLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.GONE);

            warningText.setText(R.string.warning_update_end);
            updateDisplay.setText(R.string.display_speaker_unit);

            mainDisplayFirst.setImageResource(R.drawable.all2_upd);
            mainDisplayFirst.setVisibility(View.VISIBLE);
            // Each ABC step (main, progress, finish) shows either one image alone, or two images
            // joined by the "or" text; type 1 uses the single-image form in all three steps.
            mainDisplayor.setVisibility(View.GONE);
            mainDisplaySecond.setVisibility(View.GONE);


            updateNotDisplay.setText(R.string.not_display_2minutes);
            updateNotDisplay.setVisibility(View.VISIBLE);

            progressDisplayFirst.setImageResource(R.drawable.all2_uxx);
            progressDisplayFirst.setVisibility(View.VISIBLE);
            progressDisplayOr.setVisibility(View.GONE);
            progressDisplaySecond.setVisibility(View.GONE);

            finishDisplayFirst.setImageResource(R.drawable.all2_end);
            finishDisplayFirst.setVisibility(View.VISIBLE);
            finishDisplayOr.setVisibility(View.GONE);
            finishDisplaySecond.setVisibility(View.GONE);

            textTime = getString(R.string.takes_15minutes);
            textWait = getString(R.string.wait_update_end);

            touchButtonText.setText(R.string.tap_button_for_speaker_unit);
        } else if(mDeviceType == 2){
            deviceDLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.GONE);

            warningText.setText(R.string.warning_update_success_message);
            updateDisplay.setText(R.string.display_main_unit);

            mainDisplayFirst.setImageResource(R.drawable.pmx100_updating);
            mainDisplayFirst.setVisibility(View.VISIBLE);
            mainDisplayor.setVisibility(View.VISIBLE);
            mainDisplaySecond.setImageResource(R.drawable.all5cd_updating);
            mainDisplaySecond.setVisibility(View.VISIBLE);

            updateNotDisplay.setText(R.string.not_display_2minutes);
            updateNotDisplay.setVisibility(View.VISIBLE);

            progressDisplayFirst.setImageResource(R.drawable.pmx100_upd0);
            progressDisplayFirst.setVisibility(View.VISIBLE);
            progressDisplayOr.setVisibility(View.VISIBLE);
            progressDisplaySecond.setImageResource(R.drawable.all5cd_upd0);
            progressDisplaySecond.setVisibility(View.VISIBLE);

            finishDisplayFirst.setImageResource(R.drawable.pmx100_success);
            finishDisplayFirst.setVisibility(View.VISIBLE);
            finishDisplayOr.setVisibility(View.VISIBLE);
            finishDisplaySecond.setImageResource(R.drawable.all5cd_success);
            finishDisplaySecond.setVisibility(View.VISIBLE);

            textTime = getString(R.string.takes_15minutes);
            textWait = getString(R.string.wait_update_success_message);

            touchButtonText.setText(R.string.tap_button_for_main_unit);
        } else if(mDeviceType == 3){
            deviceDLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.GONE);

            warningText.setText(R.string.warning_update_success);
            updateDisplay.setText(R.string.display_speaker_unit);

            mainDisplayFirst.setImageResource(R.drawable.all70t_30t_updating);
            mainDisplayFirst.setVisibility(View.VISIBLE);
            mainDisplayor.setVisibility(View.GONE);
            mainDisplaySecond.setVisibility(View.GONE);

            // Type 3 makes this note INVISIBLE rather than GONE, so it keeps its space in the
            // layout while the other types show text in it.
            updateNotDisplay.setVisibility(View.INVISIBLE);

            progressDisplayFirst.setImageResource(R.drawable.all70t_30txx);
            progressDisplayFirst.setVisibility(View.VISIBLE);
            progressDisplayOr.setVisibility(View.GONE);
            progressDisplaySecond.setVisibility(View.GONE);

            finishDisplayFirst.setImageResource(R.drawable.all70t_30tsuccess);
            finishDisplayFirst.setVisibility(View.VISIBLE);
            finishDisplayOr.setVisibility(View.GONE);
            finishDisplaySecond.setVisibility(View.GONE);

            textTime = getString(R.string.takes_15minutes);
            textWait = getString(R.string.wait_update_success);

            touchButtonText.setText(R.string.tap_button_for_speaker_unit);
        } else if(mDeviceType == 4){
            warningText.setText(R.string.warning_update);

            deviceAbcLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.GONE);
            deviceDLayout.setVisibility(View.VISIBLE);

            textTime = getString(R.string.takes_4minutes);
            textWait = getString(R.string.wait_blinking);

            touchButtonText.setText(R.string.tap_button_for_mode_led);
        } else if(mDeviceType == 5){
            warningText.setText(R.string.warning_update);

            deviceAbcLayout.setVisibility(View.GONE);
            deviceDLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.VISIBLE);

            startBlinkingText.setText(R.string.start_blinking_all6);
            stopLightsUpText.setText(R.string.stop_lights_up_all6);
            stopLightsUpBlueText.setText(R.string.stop_lights_up_blue_all6);

            textTime = getString(R.string.takes_8minutes);
            textWait = getString(R.string.wait_blinking_all6);

            touchButtonText.setText(R.string.tap_button_for_mode_led);
        } else if(mDeviceType == 7){
            warningText.setText(R.string.warning_update);

            deviceAbcLayout.setVisibility(View.GONE);
            deviceDLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.VISIBLE);

            startBlinkingText.setText(R.string.start_blinking_all05);
            stopLightsUpText.setText(R.string.stop_lights_up_all05);
            stopLightsUpBlueText.setText(R.string.stop_lights_up_blue_all05);

            textTime = getString(R.string.takes_8minutes);
            textWait = getString(R.string.wait_blinking_all05);

            touchButtonText.setText(R.string.tap_button_for_net_led_all05);
        }
        else if(mDeviceType == 6 || mDeviceType == 8){
            deviceDLayout.setVisibility(View.GONE);
            deviceELayout.setVisibility(View.GONE);

            warningText.setText(R.string.warning_update_success_all7cd);
            updateDisplay.setText(R.string.display_main_unit);

            if(mDeviceType == 6){
                mainDisplayFirst.setImageResource(R.drawable.pmx100_updating);
            } else if(mDeviceType == 8){
                mainDisplayFirst.setImageResource(R.drawable.all5cd_updating);
            }
            mainDisplayFirst.setVisibility(View.VISIBLE);
            mainDisplayor.setVisibility(View.GONE);
            mainDisplaySecond.setVisibility(View.GONE);

            updateNotDisplay.setText(R.string.not_display_2minutes);
            updateNotDisplay.setVisibility(View.VISIBLE);

            if(mDeviceType == 6){
                progressDisplayFirst.setImageResource(R.drawable.pmx100_upd0);
            } else if(mDeviceType == 8){
                progressDisplayFirst.setImageResource(R.drawable.all5cd_upd0);
            }
            progressDisplayFirst.setVisibility(View.VISIBLE);
            progressDisplayOr.setVisibility(View.GONE);
            progressDisplaySecond.setVisibility(View.GONE);

            if(mDeviceType == 6){
                finishDisplayFirst.setImageResource(R.drawable.pmx100_success);
            } else if(mDeviceType == 8){
                finishDisplayFirst.setImageResource(R.drawable.all5cd_success);
            }
            finishDisplayFirst.setVisibility(View.VISIBLE);
            finishDisplayOr.setVisibility(View.GONE);
            finishDisplaySecond.setVisibility(View.GONE);

            textTime = getString(R.string.takes_10minutes);
            textWait = getString(R.string.wait_update_success_all7cd);

            touchButtonText.setText(R.string.tap_button_for_main_unit);
        }

        // HTML対応したテキストだけはここでセットする
        updateTime.setText(Html.fromHtml(textTime));
        // Both strings may hold HTML markup, which Html.fromHtml turns into styled text.
        updateWaitText.setText(Html.fromHtml(textWait));

        // 確認・閉じるボタン
        Button btnReport =  (Button)view.findViewById(R.id.check_button);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        btnReport.setOnClickListener(this);

        Button btnOk =  (Button)view.findViewById(R.id.ok_button);
        btnOk.setOnClickListener(this);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // The mSpeakerName and mDeviceType used here were set in onCreateDialog, so the dialog
        // must have been created before any click.
        int id = v.getId();

        Fragment fragment = this.getTargetFragment();

        // The check button asks the host for the fail dialog and the OK button asks for the check
        // dialog; both dismiss afterwards.
        if(id == R.id.check_button){
            // ダイアログ表示のメソッド呼び出し
            if(mSpeakerName != null){
                // The host must be a SpeakerSettingsActivity when a target fragment exists and a
                // MainActivity otherwise, or the cast throws.
                if(fragment != null){
                    ((SpeakerSettingsActivity)this.getActivity()).showUpdateFailDialog(mSpeakerName, mDeviceType);
                } else {
                    ((MainActivity)this.getActivity()).showUpdateFailDialog(mSpeakerName, mDeviceType);
                }
            }
            // Dismisses even when mSpeakerName is null; in that case no follow-up dialog appears.
            this.dismiss();
        }
        else if(id == R.id.ok_button){
            // OKを押された時の処理
            // ダイアログ表示のメソッド呼び出し
            if(mSpeakerName != null){
                if(fragment != null){
                    ((SpeakerSettingsActivity)this.getActivity()).showUpdateCheckDialog(mSpeakerName, mDeviceType);
                } else {
                    ((MainActivity)this.getActivity()).showUpdateCheckDialog(mSpeakerName, mDeviceType);
                }
            }
            this.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only delegates to the superclass show.
        super.show(manager, tag);
    }
}
