/*
 * Stand-in for the FeliCa SDK's exception (com.felicanetworks.mfc, an outside SDK that cannot be
 * had here): a checked exception with an id and a type, written from the app's callers.
 */
package com.felicanetworks.mfc;

public class FelicaException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The phone has no FeliCa chip (or no FeliCa service). */
    public static final int ID_NOT_AVAILABLE = 1;
    /** The chip is there but could not be used. */
    public static final int ID_UNUSABLE = 2;

    /** Type: raised when opening the chip. */
    public static final int TYPE_OPEN = 1;

    private final int mId;
    private final int mType;

    public FelicaException(int id, int type) {
        super("FeliCa error id=" + id + " type=" + type);
        mId = id;
        mType = type;
    }

    public int getID() {
        return mId;
    }

    public int getType() {
        return mType;
    }
}
