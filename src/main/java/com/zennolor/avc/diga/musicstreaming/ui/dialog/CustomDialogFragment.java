/*
 * Base dialog fragment that shows a message with OK and optional Cancel buttons. OK, Cancel and
 * cancellation are reported to an OnCustomDialogListener, keyed by the fragment tag. newInstance
 * stores the title in the arguments bundle, and the static setters and setOkOnly add to that same
 * bundle, so they must run before show. onCreateDialog resolves the listener, inflates the chosen
 * layout and hands it to the findViewById hook for wiring. Subclasses can override that hook and
 * getListener to support other layouts.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.EventListener;

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {

    public static interface OnCustomDialogListener extends EventListener {
        public void onClickOk(String tag);
        public void onClickCancel(String tag);
    }

    protected static final String KEY_TITLE = "title";
    protected static final String KEY_LAYOUT_RESOURCE = "layoutResource";
    /**
     * Id of a container view; when absent or 0, the fragment is shown as a floating dialog.
     */
    protected static final String KEY_TARGET_RESOURCE = "resource";
    protected static final String KEY_OK_ONLY = "okOnly";
    /**
     * The only layout whose views the base findViewById wires up.
     */
    protected static final int DEF_LAYOUT_ID = R.layout.dialog_custom;
    protected static final int DEF_RESOURCE_ID = 0;

    /**
     * Set in onCreateDialog; stays null when neither the target nor the activity implements the
     * listener.
     */
    protected EventListener mListener;

    public static CustomDialogFragment newInstance(String title, Fragment parent) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        // Cancelable, so a back press or outside touch reaches onCancel and is reported as a
        // cancel.
        fragment.setCancelable(true);
        fragment.setArguments(args);
        fragment.setTargetFragment(parent, 0);
        return fragment;
    }

    public static void setTargetResource(CustomDialogFragment f, int targetResourceId) {
        // Needs a fragment made by newInstance so the arguments bundle exists; the bundle is
        // updated in place.
        Bundle args = f.getArguments();
        args.putInt(KEY_TARGET_RESOURCE, targetResourceId);
        f.setArguments(args);
    }

    public static void setLayoutResource(CustomDialogFragment f, int layoutResourceId) {
        Bundle args = f.getArguments();
        args.putInt(KEY_LAYOUT_RESOURCE, layoutResourceId);
        f.setArguments(args);
    }

    public void setOkOnly() {
        Bundle args = getArguments();
        args.putBoolean(KEY_OK_ONLY, true);
        this.setArguments(args);
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        int resourceId = getArguments().getInt(KEY_TARGET_RESOURCE, DEF_RESOURCE_ID);
        FragmentTransaction ft = manager.beginTransaction();
        // With id 0 the fragment is added as a dialog window; otherwise its view is placed into
        // the container with that id.
        if (resourceId == DEF_RESOURCE_ID) {
            ft.add(this, tag);
        } else {
            ft.add(resourceId, this, tag);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // All dismiss calls tolerate being made after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is resolved again each time the dialog is built, for example after the
        // fragment is recreated.
        mListener = getListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        int layoutResource = args.getInt(KEY_LAYOUT_RESOURCE, DEF_LAYOUT_ID);
        View view = layoutInflater.inflate(layoutResource, null);
        builder.setView(view);
        findViewById(view, layoutResource, args);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Hook that wires the inflated view. For the default layout, a title "Delete?" with okOnly
     * false shows that text, an OK button and a Cancel button; any other layout is left as is.
     */
    protected void findViewById(View view, int layoutResource, Bundle args) {
        String title = args.getString(KEY_TITLE);
        boolean okOnly = args.getBoolean(KEY_OK_ONLY, false);

        if (layoutResource == DEF_LAYOUT_ID) {
            TextView message = (TextView) view.findViewById(R.id.dialog_message_text);
            message.setText(title);
            Button button1 = (Button) view.findViewById(R.id.dialog_button1);
            button1.setText(R.string.ok);
            button1.setOnClickListener(this);
            Button button2 = (Button) view.findViewById(R.id.dialog_button2);
            if (okOnly) {
                button2.setVisibility(View.GONE);
            } else {
                button2.setText(R.string.cancel);
                button2.setOnClickListener(this);
            }
        }
    }

    protected EventListener getListener() {
        // When a target fragment is set, it alone decides; the activity is checked only when there
        // is no target.
        Fragment target = getTargetFragment();
        if (target != null) {
            if (target instanceof OnCustomDialogListener) {
                return (OnCustomDialogListener) target;
            }
        } else {
            Activity parent = getActivity();
            if (parent instanceof OnCustomDialogListener) {
                return (OnCustomDialogListener) parent;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final String tag = getTag();
        // With no tag, no callback is made, but a button tap still dismisses the dialog below.
        if ((mListener != null) && (tag != null) && (mListener instanceof OnCustomDialogListener)) {
            OnCustomDialogListener l = (OnCustomDialogListener) mListener;
            switch (id) {
                case R.id.dialog_button1: {
                    l.onClickOk(tag);
                    break;
                }
                case R.id.dialog_button2: {
                    l.onClickCancel(tag);
                    break;
                }
            }
        }
        // Skips dismissing if the fragment is already being removed.
        if (!isRemoving()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch is reported the same way as the Cancel button, with the
        // fragment tag.
        final String tag = getTag();
        if ((mListener != null) && (tag != null) && (mListener instanceof OnCustomDialogListener)) {
            OnCustomDialogListener l = (OnCustomDialogListener) mListener;
            l.onClickCancel(tag);
        }
        super.onCancel(dialog);
    }
}
