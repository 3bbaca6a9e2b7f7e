/*
 * Stand-in for the music-recognition SDK's GnException (outside SDK, not available here): the checked
 * exception every refusal of the stand-in SDK ends in, with an error code, a description and the module.
 */
package com.ixdavan.gnsdk;

public class GnException extends Exception {
    /** The licence server refused the licence. */
    public static final long LICENSE_REFUSED = 0x90800001L;
    /** A call needed a licensed manager or a registered user and had none. */
    public static final long NOT_INITIALIZED = 0x90800002L;

    private final long mErrorCode;
    private final String mErrorModule;

    public GnException(long errorCode, String errorDescription, String errorModule) {
        super(errorDescription);
        mErrorCode = errorCode;
        mErrorModule = errorModule;
    }

    public long errorCode() {
        return mErrorCode;
    }

    public String errorDescription() {
        return getMessage();
    }

    public String errorModule() {
        return mErrorModule;
    }

    @Override
    public String toString() {
        return "GnException 0x" + Long.toHexString(mErrorCode) + " (" + mErrorModule + "): " + getMessage();
    }
}
