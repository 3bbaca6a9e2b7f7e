/*
 * Returns the advertising ID from Google Play services, holding the application context so the
 * caller's context is not retained.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

class GetDeviceId implements Callable<String> {
    private Context mContext;

    GetDeviceId(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public String call() throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
    }
}
