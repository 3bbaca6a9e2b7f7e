/*
 * Builds a non-cancelable firmware update confirmation dialog whose texts and images depend on a
 * device type read from a Serializable "UPDATE_CHECK" argument. Whether a target fragment is set
 * decides two things. It decides the class that argument is cast to:
 * SpeakerSettingFragment.SettingUpdateDialogFragment or SpeakerFragment.UpdateDialogFragment. It
 * also decides which host activity the buttons call into: SpeakerSettingsActivity or MainActivity.
 * onCreateDialog fills mSpeakerName and mDeviceType, and onClick later passes both on. The No
 * button opens the return dialog and the Yes button opens the update tutorial dialog, and both
 * then dismiss this one.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SpeakerSettingFragment;

import java.util.EventListener;

public class FirmUpdateCheckDialogFragment extends CustomDialogFragment implements View.OnClickListener {

    private static final String UPDATING_SPEAKER_NAME = "updatingSpeakerName";

    /**
     * Device type codes, compared with getDeviceType() on the argument object. Each code selects
     * the strings and image layout used in onCreateDialog.
     */
    private static final int DEVICE_TYPE_PMX100 = 1;
    private static final int DEVICE_TYPE_ALL_2 = 2;
    private static final int DEVICE_TYPE_ALL_7 = 3;
    private static final int DEVICE_TYPE_AIV6 = 4;
    private static final int DEVICE_TYPE_COMMON_AIV = 5;
    private static final int DEVICE_TYPE_ALL_5 = 6;
    private static final int DEVICE_TYPE_COMMON_ALL = 7;
    private static final int DEVICE_TYPE_ALL_5_CD = 8;

    private String mSpeakerName;
    /**
     * 0 matches none of the codes. If an unknown type is read, onCreateDialog assigns neither
     * string and leaves every view as inflated.
     */
    private int mDeviceType = 0;

    public interface OnUpdatingDialogListener extends EventListener {
        void onDismissUpdatingDialog();
    }

    /**
     * This is an instance method: it reads "UPDATE_CHECK" from the arguments of the object it is
     * called on, so that object must already hold them. A non-null fragment means the call comes
     * from the speaker settings screen, and null means the speaker screen. The same object is
     * copied into the new bundle together with its speaker name. The fragment becomes the target
     * that onCreateDialog and onClick test later.
     */
    public FirmUpdateCheckDialogFragment newInstance(Fragment fragment) {
        Bundle bundle = getArguments();
        FirmUpdateCheckDialogFragment firmUpdateCheckDialogFragment = new FirmUpdateCheckDialogFragment();
        // Not cancelable, so the back key and outside touches do nothing; the dialog closes only
        // through the two buttons, and both of them dismiss it.
        firmUpdateCheckDialogFragment.setCancelable(false);

        Bundle arg = new Bundle();
        String str;
        if (null != fragment) {
            // 本体設定内からの設定
            SpeakerSettingFragment.SettingUpdateDialogFragment check = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle.getSerializable("UPDATE_CHECK");
            str = check.getSpeakerName();
            arg.putSerializable("UPDATE_CHECK", check);
        } else {
            // Speaker画面からの起動
            SpeakerFragment.UpdateDialogFragment check = (SpeakerFragment.UpdateDialogFragment) bundle.getSerializable("UPDATE_CHECK");
            str = check.getSpeakerName();
            arg.putSerializable("UPDATE_CHECK", check);
        }
        arg.putString(UPDATING_SPEAKER_NAME, str);
        firmUpdateCheckDialogFragment.setArguments(arg);
        firmUpdateCheckDialogFragment.setTargetFragment(fragment, 0);
        return firmUpdateCheckDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_firm_update_check, null);

        TextView updatingSpeakerTextView = (TextView) layout.findViewById(R.id.updating_speaker_name_text);
        // Uses the name that newInstance stored under UPDATING_SPEAKER_NAME.
        updatingSpeakerTextView.setText(getArguments().getString(UPDATING_SPEAKER_NAME));

        ImageView imageDisplayFirst = (ImageView) layout.findViewById(R.id.image_display_first);
        TextView textDisplay = (TextView) layout.findViewById(R.id.display_text);
        ImageView imageDisplaySecond = (ImageView) layout.findViewById(R.id.image_display_second);
        TextView completeDisplayFirst = (TextView) layout.findViewById(R.id.complete_first);
        TextView textDummy = (TextView) layout.findViewById(R.id.dummy);
        TextView completeDisplaySecond = (TextView) layout.findViewById(R.id.complete_second);

        // 値のセット
        String warningDisplay = null;
        String completeDisplay = null;
        // 受け取った値の取り出し
        Bundle bundle = getArguments();
        // The target fragment set in newInstance tells which class the argument was stored as.
        // Casting to the other class would throw ClassCastException.
        if (getTargetFragment() != null) {
            SpeakerSettingFragment.SettingUpdateDialogFragment check = (SpeakerSettingFragment.SettingUpdateDialogFragment) bundle
                    .getSerializable("UPDATE_CHECK");
            mSpeakerName = check.getSpeakerName();
            mDeviceType = check.getDeviceType();
        } else {
            SpeakerFragment.UpdateDialogFragment check = (SpeakerFragment.UpdateDialogFragment) bundle.getSerializable("UPDATE_CHECK");
            mSpeakerName = check.getSpeakerName();
            mDeviceType = check.getDeviceType();
        }

        // 出力する文字列、画像の種別の選択
        if (mDeviceType == DEVICE_TYPE_PMX100) {
            warningDisplay = getString(R.string.warning_update_end);
            completeDisplay = getString(R.string.comp_update_end);

            imageDisplayFirst.setImageResource(R.drawable.all2_end);
            imageDisplayFirst.setVisibility(View.VISIBLE);
            completeDisplayFirst.setVisibility(View.VISIBLE);
            textDisplay.setVisibility(View.GONE);
            imageDisplaySecond.setVisibility(View.GONE);
            textDummy.setVisibility(View.GONE);
            completeDisplaySecond.setVisibility(View.GONE);
        } else if (mDeviceType == DEVICE_TYPE_ALL_2) {
            warningDisplay = getString(R.string.warning_update_success_message);
            completeDisplay = getString(R.string.comp_update_success_message);

            imageDisplayFirst.setImageResource(R.drawable.pmx100_success);
            imageDisplayFirst.setVisibility(View.VISIBLE);
            textDisplay.setVisibility(View.VISIBLE);
            imageDisplaySecond.setImageResource(R.drawable.all5cd_success);
            imageDisplaySecond.setVisibility(View.VISIBLE);
            completeDisplayFirst.setVisibility(View.VISIBLE);
            textDummy.setVisibility(View.INVISIBLE);
            completeDisplaySecond.setVisibility(View.VISIBLE);
        } else if (mDeviceType == DEVICE_TYPE_ALL_7) {
            warningDisplay = getString(R.string.warning_update_success);
            completeDisplay = getString(R.string.comp_update_success);

            imageDisplayFirst.setImageResource(R.drawable.all70t_30tsuccess);
            imageDisplayFirst.setVisibility(View.VISIBLE);
            completeDisplayFirst.setVisibility(View.VISIBLE);
            textDisplay.setVisibility(View.GONE);
            imageDisplaySecond.setVisibility(View.GONE);
            textDummy.setVisibility(View.GONE);
            completeDisplaySecond.setVisibility(View.GONE);
        } else if (mDeviceType == DEVICE_TYPE_AIV6) {
            // The three types from here through DEVICE_TYPE_COMMON_ALL show text only. Every image
            // and completion view is GONE, and only the completion string differs between them.
            warningDisplay = getString(R.string.warning_update);
            completeDisplay = getString(R.string.comp_update_stop);

            imageDisplayFirst.setVisibility(View.GONE);
            completeDisplayFirst.setVisibility(View.GONE);
            textDisplay.setVisibility(View.GONE);
            imageDisplaySecond.setVisibility(View.GONE);
            textDummy.setVisibility(View.GONE);
            completeDisplaySecond.setVisibility(View.GONE);
        } else if (mDeviceType == DEVICE_TYPE_COMMON_AIV) {
            warningDisplay = getString(R.string.warning_update);
            completeDisplay = getString(R.string.comp_update_stop_all6);

            imageDisplayFirst.setVisibility(View.GONE);
            completeDisplayFirst.setVisibility(View.GONE);
            textDisplay.setVisibility(View.GONE);
            imageDisplaySecond.setVisibility(View.GONE);
            textDummy.setVisibility(View.GONE);
            completeDisplaySecond.setVisibility(View.GONE);
        } else if (mDeviceType == DEVICE_TYPE_COMMON_ALL) {
            warningDisplay = getString(R.string.warning_update);
            completeDisplay = getString(R.string.comp_update_stop_all05);

            imageDisplayFirst.setVisibility(View.GONE);
            completeDisplayFirst.setVisibility(View.GONE);
            textDisplay.setVisibility(View.GONE);
            imageDisplaySecond.setVisibility(View.GONE);
            textDummy.setVisibility(View.GONE);
            completeDisplaySecond.setVisibility(View.GONE);
        } else if (mDeviceType == DEVICE_TYPE_ALL_5 || mDeviceType == DEVICE_TYPE_ALL_5_CD) {
            warningDisplay = getString(R.string.warning_update_success_all7cd);
            completeDisplay = getString(R.string.comp_update_success_all7cd);

            if (mDeviceType == DEVICE_TYPE_ALL_5) {
                imageDisplayFirst.setImageResource(R.drawable.pmx100_success);
            } else if (mDeviceType == DEVICE_TYPE_ALL_5_CD) {
                imageDisplayFirst.setImageResource(R.drawable.all5cd_success);
            }
            imageDisplayFirst.setVisibility(View.VISIBLE);
            completeDisplayFirst.setVisibility(View.VISIBLE);
            textDisplay.setVisibility(View.GONE);
            imageDisplaySecond.setVisibility(View.GONE);
            textDummy.setVisibility(View.GONE);
            completeDisplaySecond.setVisibility(View.GONE);
        }

        // The warning string is parsed as HTML so that markup in the resource is rendered. The
        // completion string is set as plain text.
        Spanned warningText = Html.fromHtml(warningDisplay);
        TextView warningView = (TextView) layout.findViewById(R.id.update_displaying_text);
        warningView.setText(warningText);
        TextView completeView = (TextView) layout.findViewById(R.id.check_display);
        completeView.setText(completeDisplay);

        // ボタンにリスナーの登録
        Button negativeButton = (Button) layout.findViewById(R.id.no_button);
        negativeButton.setOnClickListener(this);
        Button positiveButton = (Button) layout.findViewById(R.id.yes_button);
        positiveButton.setOnClickListener(this);

        builder.setView(layout);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The target fragment again selects the host activity. It must be SpeakerSettingsActivity
        // when a target is set and MainActivity otherwise, or the cast below fails.
        Fragment targetFragment = getTargetFragment();
        switch (id) {
        case R.id.no_button:

            // 戻りダイアログ表示、受信した本体名伝達
            if (mSpeakerName != null) {
                if (targetFragment != null) {
                    ((SpeakerSettingsActivity) getActivity())
                            .showReturnUpdatingDialog(mSpeakerName, mDeviceType);
                } else {
                    ((MainActivity) getActivity()).showReturnUpdatingDialog(mSpeakerName, mDeviceType);
                }
            }
            // Dismissed even when mSpeakerName is null, in which case no follow-up dialog opens.
            // The Yes branch below behaves the same way.
            dismiss();
            break;

        case R.id.yes_button:
            // 更新チュートリアルダイアログ表示、受信した本体名伝達
            if (mSpeakerName != null) {
                if (targetFragment != null) {
                    ((SpeakerSettingsActivity) getActivity())
                            .showUpdateTutorialDialog(mSpeakerName, mDeviceType);

                } else {
                    ((MainActivity) getActivity()).showUpdateTutorialDialog(mSpeakerName, mDeviceType);
                }
            }
            dismiss();
            break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
            super.show(manager, tag);
    }
}
