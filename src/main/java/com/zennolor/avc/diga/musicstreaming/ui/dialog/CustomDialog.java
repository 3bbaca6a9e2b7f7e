/*
 * A standalone dialog, not a fragment, that shows a message with one or two buttons and tells a
 * DialogButtonListener which button was pressed before closing. The constructor stores the texts
 * and the button count, and onCreate applies them. onCreate also sets the window size: half the
 * display width on tablets and full width on phones, with the height wrapping the content.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

public class CustomDialog extends Dialog implements View.OnClickListener {

    public interface DialogButtonListener {
        void onSelected1();
        void onSelected2();
    }

    /**
     * Called by onClick; it is used without a null check, so a listener is required.
     */
    private DialogButtonListener mDialogButtonListener;
    private String mMessage;
    /**
     * A value of 1 hides the second button; any other value shows both.
     */
    private int mButtonNum;
    private String mButton1Text;
    private String mButton2Text;
    
    public CustomDialog(Context context, String message, int buttonNum, String button1Text,
            String button2Text, DialogButtonListener listner) {
        super(context, android.R.style.Theme_Dialog);

        mDialogButtonListener = listner;
        mMessage = message;
        mButtonNum = buttonNum;
        mButton1Text = button1Text;
        mButton2Text = button2Text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        TextView message = (TextView) findViewById(R.id.dialog_message_text);
        message.setText(mMessage);

        Button button1 = (Button) findViewById(R.id.dialog_button1);
        button1.setText(mButton1Text);
        button1.setOnClickListener(this);

        Button button2 = (Button) findViewById(R.id.dialog_button2);
        // With one button, the second has no listener and is gone, so onSelected2 cannot fire.
        if (mButtonNum == 1) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setText(mButton2Text);
            button2.setOnClickListener(this);
        }

        Window window = getWindow();
        Display disp = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();

        if (UiUtils.isTablet(getContext())) {
            // Tablet width is half the display, so a 1080-pixel display gives a 540-pixel dialog.
            lp.width = disp.getWidth() / 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onClick(View view) {

        // The listener is notified first, then the dialog closes; clicks on other ids are ignored.
        switch(view.getId()) {
            case R.id.dialog_button1:
                mDialogButtonListener.onSelected1();
                this.dismiss();
                break;
            case R.id.dialog_button2:
                mDialogButtonListener.onSelected2();
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
