package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.EventListener;

/**
 * Asks for a line of text in an AlertDialog with an optional title and message, prefilled with
 * existing text. The result or a cancel goes to the target fragment's OnEditTextDialogListener
 * along with a tag supplied by the caller. onCreateDialog builds the view from the arguments.
 * onResume fetches the OK button, which exists only once the AlertDialog is shown, and a
 * TextWatcher then keeps OK disabled while the field is empty. The window asks for the soft
 * keyboard when it opens.
 */
public class EditTextDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnEditTextDialogListener extends EventListener {
        void onClickEditTextDialog(final String tag, final String editedText);
        void onClickEditTextDialogCancel(final String tag);
    }

    private static final String KEY_TITLE = "Title";
    /**
     * Key for the caller's tag, which is echoed back in the callbacks in place of getTag().
     */
    private static String KEY_TAG = "tag";
    /**
     * Key for the text the field starts with.
     */
    private static String KEY_ORIGINAL_TEXT = "OriginalText";
    private static String KEY_MESSAGE_TEXT = "MessageText";

    private EditText mEditText;
    /**
     * Null until onResume, so enablement updates before then are ignored.
     */
    private Button mOkButton;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {}
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Each edit checks again whether OK should be enabled.
            updateOkButtonEnabled(s.toString());
        }
    };

    /**
     * This form stores no title, so onCreateDialog hides the title view.
     */
    public static EditTextDialogFragment newInstance(Fragment target, String tag, final String message, String oldTag) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        fragment.setCancelable(true);
        final Bundle args = new Bundle();
        args.putString(KEY_TAG, tag);
        args.putString(KEY_MESSAGE_TEXT, message);
        args.putString(KEY_ORIGINAL_TEXT, oldTag);
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    public static EditTextDialogFragment newInstance(Fragment target, String tag, final String title, final String message, String oldTag) {
        // Builds through the four-argument form, then adds the title to the same bundle.
        EditTextDialogFragment fragment = newInstance(target, tag, message, oldTag);
        final Bundle args = fragment.getArguments();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_text, null);
        String title = args.getString(KEY_TITLE);
        // A missing title or message hides its view instead of showing it empty.
        if (title != null) {
            TextView t = (TextView)view.findViewById(R.id.title);
            t.setText(title);
        } else {
            view.findViewById(R.id.title).setVisibility(View.GONE);
        }
        String message = args.getString(KEY_MESSAGE_TEXT);
        if (message != null) {
            TextView m = (TextView)view.findViewById(R.id.message);
            m.setText(message);
        } else {
            view.findViewById(R.id.message).setVisibility(View.GONE);
        }
        String oldTag = args.getString(KEY_ORIGINAL_TEXT);
        mEditText = (EditText) view.findViewById(R.id.edit_text);
        // Added before setText, so the prefill triggers the watcher, but mOkButton is still null
        // then; onResume repeats the check.
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setText(oldTag);
        // Selecting everything lets the first keystroke replace the prefilled text.
        mEditText.selectAll();
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setView(view);
        Dialog dialog = builder.create();
        // Let the dialog take focus and show the soft keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Asks for the soft keyboard to be shown when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            // The AlertDialog returns its buttons only after it is shown, which is why this runs
            // here. An empty prefill leaves OK disabled until, say, "a" is typed.
            mOkButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            updateOkButtonEnabled(mEditText.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle args = getArguments();
        // The reported tag comes from the arguments, not from the fragment tag.
        String tag = args.getString(KEY_TAG);
        OnEditTextDialogListener l;
        try {
            // A target that does not implement the listener gets no callback, though the
            // AlertDialog still closes on a button press.
            l = (OnEditTextDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }

        // A back press or outside touch does not come through here, so it reports no cancel.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                l.onClickEditTextDialog(tag, mEditText.getText().toString());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                l.onClickEditTextDialogCancel(tag);
                break;
        }
    }

    private void updateOkButtonEnabled(String s) {
        if (mOkButton == null) {
            return;
        }
        // Only a null or empty string disables OK; a single space still counts as text.
        if (s == null || s.length() == 0) {
            mOkButton.setEnabled(false);
        } else {
            mOkButton.setEnabled(true);
        }
    }
}
