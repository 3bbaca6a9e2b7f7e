package com.zennolor.avc.diga.musicstreaming.player;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;

import standin.Phone;

/** The user's answers to the app's dialogs, found by the tag the app shows them with (another dialog may be on top). */
final class DialogSteps {
    private DialogSteps() {
    }

    private static AlertDialog dialog(Phone p, String tag) {
        DialogFragment f = (DialogFragment) p.top().getFragmentManager().findFragmentByTag(tag);
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) {
            throw new AssertionError("no dialog " + tag + " shows; shown: " + p.texts());
        }
        return (AlertDialog) f.getDialog();
    }

    /** Taps the dialog's OK (its first button). */
    static void ok(Phone p, String tag) {
        dialog(p, tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p.settle(2);
    }

    /** Types the text into the dialog's field and taps OK. */
    static void type(Phone p, String tag, String text) {
        AlertDialog d = dialog(p, tag);
        ((EditText) d.findViewById(p.top().getResources().getIdentifier("edit_text", "id", p.top().getPackageName())))
                .setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p.settle(2);
    }
}
