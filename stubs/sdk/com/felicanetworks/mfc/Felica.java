/*
 * Stand-in for the FeliCa chip access of the FeliCa SDK (com.felicanetworks.mfc, an outside SDK
 * that cannot be had here). This host has no FeliCa chip, so opening it answers "not available"
 * with a FelicaException; the app then uses plain NFC. Only what the app's own code calls.
 */
package com.felicanetworks.mfc;

import android.content.Context;

public final class Felica {

    private Felica() {
    }

    /**
     * Opens the phone's FeliCa chip.
     *
     * @throws FelicaException ID_NOT_AVAILABLE: there is no FeliCa chip on this host
     */
    public static Felica open(Context context) throws FelicaException {
        throw new FelicaException(FelicaException.ID_NOT_AVAILABLE, FelicaException.TYPE_OPEN);
    }

    /** Releases the chip. */
    public void close() {
    }
}
