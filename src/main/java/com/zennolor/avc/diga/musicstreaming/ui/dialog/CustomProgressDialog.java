/*
 * Fixes both the style and the content view in the constructor, so the dialog is ready to show as
 * soon as it is created with a context.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.R;

/**
 * Progress dialog with a custom style and layout.
 */
public class CustomProgressDialog extends Dialog {
    
    public CustomProgressDialog(final Context context) {
        super(context, R.style.dialog_custom_progress);
        setContentView(R.layout.dialog_custom_progress);
    }

}
