package com.qualcomm.qce.allplay.controllersdk;

/**
 * A class which represents a media stream not associated with a playlist
 */
public class AudioStream {
    /**
     * Handle to a native AudioStream object; should never be directly modified
     * since it is managed by the native C++ layer
     * @hide
     */
    private long mHandle = 0;
    
    /**
     * MUST be 0 initially
     * @hide
     */
    AudioStream() {
    }
    
    /**
     * Automatically cleans up the AudioStream during garbage collection. Users
     * should close the object explicitly with close() as soon as the AudioStream is
     * no longer needed to avoid unnecessary overhead.
     */
    @Override
    protected void finalize() throws Throwable {
        // destroy is called inside try, so super.finalize() still runs if native cleanup throws.
        // destroy is synchronized on this instance.
        try {
            destroy(); // Ensure native memory is released.
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Clean up any associated C++ native resources.
     */
    private synchronized native void destroy();
    
    /**
     * Close the audio stream
     */
    public native void close();
    
    /**
     * Sends data over the audio stream
     * 
     * @param data the data to be sent
     * @return error if send was unsuccessful
     */
    public native Error send(byte[] data);
}
