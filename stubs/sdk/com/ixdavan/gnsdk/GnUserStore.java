/*
 * Stand-in for the music-recognition SDK's GnUserStore (outside SDK, not available here): where a
 * registered user would be kept; with no licence no user is ever registered, so it holds nothing.
 */
package com.ixdavan.gnsdk;

import android.content.Context;

public class GnUserStore {
    public GnUserStore(Context context) {
    }
}
