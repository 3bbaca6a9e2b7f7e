/*
 * Single shared instance that keeps the last toast and cancels it before each new one, so only the
 * latest message is shown.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private static final MyToast mMyToast = new MyToast();
    private Toast mToast;

    /**
     * Marker annotation without members, used only to tag the duration parameters.
     */
    public static @interface Duration {
    }

    public static MyToast getInstance() {
        return mMyToast;
    }

    public void show(final Context context,
                     final int resId,
                     @Duration final int duration) {
        cancel();
        mToast = Toast.makeText(context, resId, duration);
        mToast.show();
    }

    public void show(final Context context,
                     final CharSequence message,
                     @Duration final int duration) {
        cancel();
        mToast = Toast.makeText(context, message, duration);
        mToast.show();
    }

    /**
     * Does nothing before the first show; the reference is kept after cancelling.
     */
    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
