/*
 * Offers a fixed set of preset EQ buttons plus a cancel button, and reports the pressed one to the
 * target fragment as a number. It closes after any button press.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.EventListener;

public class PresetEQDialogFragment extends CustomDialogFragment {

    // tag for onClickPresetEQDialog()
    private String PRESET_EQ_DIALOG = "PresetEQDialog";

    public interface OnPresetEQDialogListener extends EventListener {
        public void onClickPresetEQDialog(String tag, int eqID);
    }

    /**
     * Not cancelable, so the dialog can only be closed with its buttons. The target must implement
     * OnPresetEQDialogListener to receive the choice.
     */
    public static PresetEQDialogFragment newInstance(Fragment target) {
        final PresetEQDialogFragment f = new PresetEQDialogFragment();
        f.setCancelable(false);
        // Supply value input as an argument.
        Bundle args = new Bundle();
        f.setArguments(args);
        f.setTargetFragment(target, 0);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // inflate XML
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_speaker_preset_eq_setting, null);

        // set listener
        view.findViewById(R.id.speaker_preset_eq_heavy).setOnClickListener(this);
        view.findViewById(R.id.speaker_preset_eq_soft).setOnClickListener(this);
        view.findViewById(R.id.speaker_preset_eq_clear).setOnClickListener(this);
        view.findViewById(R.id.speaker_preset_eq_vocal).setOnClickListener(this);
        view.findViewById(R.id.speaker_preset_eq_flat).setOnClickListener(this);
        view.findViewById(R.id.speaker_preset_eq_manual).setOnClickListener(this);
        view.findViewById(R.id.speaker_lr_setting_cancel).setOnClickListener(this);

        builder.setView(view);
        return builder.create();
    }

    /**
     * These lifecycle overrides only call super and add no behavior.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {

        OnPresetEQDialogListener listener;
        // If the target is not a listener, the dialog just closes with no callback.
        try {
            listener = (OnPresetEQDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            dismiss();
            return;
        }

        // Values sent: flat is 0, heavy 1, soft 2, clear 3, vocal 4, manual 5, and the cancel
        // button -1.
        switch (v.getId()) {
            case R.id.speaker_lr_setting_cancel:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, -1);

                break;
            case R.id.speaker_preset_eq_heavy:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, 1);
                break;
            case R.id.speaker_preset_eq_soft:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, 2);
                break;
            case R.id.speaker_preset_eq_clear:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, 3);
                break;
            case R.id.speaker_preset_eq_vocal:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, 4);
                break;
            case R.id.speaker_preset_eq_flat:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, 0);
                break;
            case R.id.speaker_preset_eq_manual:
                listener.onClickPresetEQDialog(PRESET_EQ_DIALOG, 5);
                break;

            default:
                break;
        }
        // Reached for every click, including unknown ids, so one press always closes the dialog.
        dismiss();
    }
}
