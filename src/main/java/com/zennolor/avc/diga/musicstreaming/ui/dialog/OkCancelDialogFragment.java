/*
 * Shows a message dialog with a positive button and an optional cancel button, and reports each
 * click to a listener along with the fragment's tag. In onAttach, the listener is taken from the
 * target fragment if one was set, or else from the host activity, and onDetach drops it. A static
 * list of the messages now shown makes show skip a second dialog with the same text until the
 * first one is dismissed.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.AnalyticsManager;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class OkCancelDialogFragment extends DialogFragment implements OnClickListener {
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ENABLE_CANCEL = "enable_cancel";
    private static final String KEY_TITLE = "title";

    private OnOkCancelDialogListener mListener;

    /**
     * Shared by every instance. show adds a message and onDismiss removes it, so show will not add
     * a dialog whose text is already on screen.
     */
    private static List<String> sMessageList = new ArrayList<String>();

    /**
     * Not cancelable, so back presses and outside taps do not close it. Only a button closes it,
     * and each button press goes through onClick.
     */
    public static OkCancelDialogFragment newInstance(Fragment target, String message, boolean isEnableCancel) {
        final OkCancelDialogFragment f = new OkCancelDialogFragment();
        f.setCancelable(false);
        // Supply value input as an argument.
        f.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_ENABLE_CANCEL, isEnableCancel);
        f.setArguments(args);
        return f;
    }

    /**
     * Adds the title to the bundle built by the other overload. A null title leaves the title view
     * hidden.
     */
    public static OkCancelDialogFragment newInstance(Fragment target, String message, boolean isEnableCancel, String title) {
        final OkCancelDialogFragment f = newInstance(target, message, isEnableCancel);
        Bundle args = f.getArguments();
        args.putString(KEY_TITLE, title);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final Fragment f = getTargetFragment();

        // A listener of the wrong type is ignored. mListener then stays null and clicks are not
        // reported.
        try {
            if (f != null) {
                mListener = (OnOkCancelDialogListener) f;
            } else {
                mListener = (OnOkCancelDialogListener) activity;
            }
        } catch (ClassCastException e) {}
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // inflate XML
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_text, null);

        // set message
        String message = null;
        boolean isEnableCancel = false;
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString(KEY_MESSAGE);
            if (message != null) {
                ((TextView)view.findViewById(R.id.message)).setText(message);
                // A message that contains a line break is left-aligned.
                if (message.indexOf("\n") != -1) {
                    ((TextView)view.findViewById(R.id.message)).setGravity(Gravity.LEFT);
                }
            }
            // check enable cancel
            isEnableCancel = args.getBoolean(KEY_ENABLE_CANCEL);

            final TextView titleView = (TextView) view.findViewById(R.id.title);

            final String title = args.getString(KEY_TITLE);
            if (title != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }


        // set button
        if (message!= null && message.equals(getString(R.string.reload_contents))) {
            // positive button
            builder.setPositiveButton(R.string.cancel, this);
        } else if (message != null && message.equals(getString(R.string.airable_skip_not_available))) {
            // The positive label depends on the message text: the reload message gets Cancel and
            // the skip message gets the subscribe label. Whatever the label, the press still
            // reports as onClickDialogOk.
            builder.setPositiveButton(R.string.airable_subscribe_button, this);
        } else {
            builder.setPositiveButton(R.string.ok, this);
        }

        // set buttons
        if(isEnableCancel) {
            // cancel button
            builder.setNegativeButton(R.string.cancel, this);
        }
        // Logs the message text, which is null when there were no arguments or no message.
        AnalyticsManager.getInstance(getActivity()).popupMessage(message);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        final String tag = this.getTag();

        // If there is no listener or no tag, the click is dropped. Button values other than
        // positive and negative fall through the switch unreported.
        if (mListener != null && tag != null) {
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:
                    mListener.onClickDialogOk(tag);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    mListener.onClickDialogCancel(tag);
                    break;
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            final String message = bundle.getString(KEY_MESSAGE);
            if (message != null) {
                // When the same message is already on screen, the call does nothing, so the caller
                // gets no dialog and no callback.
                if (sMessageList.contains(message)) {
                    return;
                }
                sMessageList.add(message);
            }
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows state loss so that showing after the host has saved its state does not throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            final String message = bundle.getString(KEY_MESSAGE);
            // Frees the text so it can be shown again. Removing a null or absent message leaves
            // the list as it was.
            sMessageList.remove(message);
        }
    }

    public interface OnOkCancelDialogListener extends EventListener {
        void onClickDialogOk(String tag);
        void onClickDialogCancel(String tag);
    }
}
