/*
 * Shows a hint dialog in one of two forms, chosen by the status flag given to newInstance. When
 * the flag is true it offers a button into speaker settings; when false it shows a help section
 * with a button that opens a help page in a browser. The analytics screen name is logged for
 * whichever form is shown. Closing stores the "show again" checkbox through MainActivity and then
 * starts its firmware check. Every dismissal cancels any toast still showing and tells the target
 * fragment, if it is an OnDismissListener.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;
import com.zennolor.avc.diga.musicstreaming.ui.activity.SpeakerSettingsActivity;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SimpleDialogInterface;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class All05HintDialog extends DialogFragment {
    public static final String TAG = All05HintDialog.class.getSimpleName();
    private static final String UPDATE_STATUS = "status";
    private CheckBox mShowNext;

    public static All05HintDialog newInstance(Fragment targetFragment, boolean status) {
        All05HintDialog hintDialog = new All05HintDialog();
        Bundle args = new Bundle();
        args.putBoolean(UPDATE_STATUS,status);
        hintDialog.setCancelable(true);
        hintDialog.setArguments(args);
        hintDialog.setTargetFragment(targetFragment, 0);
        return hintDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_all05_hint, null);

        mShowNext = (CheckBox)view.findViewById(R.id.hintCheckBox);
        // Unchecking the box shows a toast saying the choice can be changed later; checking it
        // shows nothing.
        mShowNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isMsg) {
                if(!isMsg){
                    MyToast.getInstance().show(getActivity(), R.string.you_can_change_later, Toast.LENGTH_LONG);
                }
            }
        });

        Bundle args = getArguments();
        // The stored flag picks the layout form and the analytics screen name; the views for the
        // other form stay at their layout defaults.
        if(args.getBoolean(UPDATE_STATUS)){
            Button settingBtn = (Button)view.findViewById(R.id.hintSetting);
            settingBtn.setVisibility(View.VISIBLE);
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that UiUtils.isEnabledClick(500) rejects are ignored, so repeated taps
                    // do not open settings twice.
                    if (!UiUtils.isEnabledClick(500)) {
                        return;
                    }
                    dismiss();
                    SpeakerSettingsActivity.startActivity(All05HintDialog.this.getActivity());
                }
            });
            AnalyticsManager.getInstance(getActivity()).screen("ALL05Hint(Updated)");
        } else {
            LinearLayout hintView = (LinearLayout)view.findViewById(R.id.hintView);
            hintView.setVisibility(View.VISIBLE);

            Button hintUrl = (Button)view.findViewById(R.id.hintURL);
            hintUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UiUtils.isEnabledClick(500)) {
                        return;
                    }

                    try {
                        Uri browseUri = null;
                        // The help page depends on the device locale: one page for a Japanese
                        // locale and another for all others.
                        if(UiUtils.isLocaleJapan()) {
                            browseUri = Uri.parse("http://av.jpn.support.zennolor.com/support/audio/mini/faq/sc_all05/index.html");
                        } else {
                            browseUri = Uri.parse("http://av.jpn.support.zennolor.com/support/global/cs/audio/ALL/ALL05/index.html");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, browseUri);
                        All05HintDialog.this.startActivity(intent);
                    } catch (Exception ignored) {
                    }

                }
            });
            AnalyticsManager.getInstance(getActivity()).screen("ALL05Hint(NotUpdated)");
        }

        (view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) All05HintDialog.this.getActivity()).setShowHint(All05HintDialog.this.getActivity(), mShowNext.isChecked());
                ((MainActivity) All05HintDialog.this.getActivity()).checkFirmware();
                // The checkbox state and the firmware check go through the activity before
                // dismissing, so the dialog must be hosted by MainActivity.
                dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the "change later" toast so it does not outlive the dialog.
        MyToast.getInstance().cancel();
        SimpleDialogInterface.OnDismissListener fragment;
        // A target fragment that is not an OnDismissListener ends the method here without
        // notifying anyone.
        try {
            fragment = (SimpleDialogInterface.OnDismissListener)getTargetFragment();
        } catch (ClassCastException ignored) {
            return;
        }
        fragment.onDismiss(TAG);
    }
}
