/*
 * Shows a note dialog with a "show again" checkbox and one close button. On close it stores the
 * checkbox state through MainActivity, dismisses itself, and tells a listener which dialog was
 * closed by passing the fragment tag. The listener is the target fragment if one was set,
 * otherwise the host activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import java.util.EventListener;

public class AirableNoteDialog extends DialogFragment {
    public static final String TAG = AirableNoteDialog.class.getSimpleName();

    public interface AirableNoteDialogListener extends EventListener {
        void onClickDialog(String tag);
    }

    private AirableNoteDialogListener mListener = null;
    private CheckBox mShowNext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With a target fragment that does not implement the listener, the cast fails and the
        // listener stays null; the code does not fall back to the activity.
        Fragment targetFragment = getTargetFragment();
        try {
            if (targetFragment != null) {
                mListener = (AirableNoteDialogListener)targetFragment;
            } else {
                mListener = (AirableNoteDialogListener)activity;
            }
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a click arriving after detach does not reach the old listener.
        mListener = null;
    }

    /**
     * The arguments bundle is empty; passing a null target makes onAttach use the activity as
     * listener.
     */
    public static AirableNoteDialog newInstance(Fragment targetFragment) {
        AirableNoteDialog hintDialog = new AirableNoteDialog();
        Bundle args = new Bundle();
        hintDialog.setCancelable(true);
        hintDialog.setArguments(args);
        hintDialog.setTargetFragment(targetFragment, 0);
        return hintDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_airable_note, null);

        mShowNext = (CheckBox)view.findViewById(R.id.noteCheckBox);

        (view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setAirableNote(getActivity(), mShowNext.isChecked());
                // The choice is saved before dismissing, and the listener is told afterwards.
                dismiss();
                String tag = getTag();
                // Skipped when no listener was found or the fragment was added without a tag.
                if (mListener != null && tag != null) {
                    mListener.onClickDialog(tag);
                }
            }
        });

        builder.setView(view);
        return builder.create();
    }
}
