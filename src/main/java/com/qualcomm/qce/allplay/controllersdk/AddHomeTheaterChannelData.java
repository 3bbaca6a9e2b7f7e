package com.qualcomm.qce.allplay.controllersdk;

/**
 * Asynchronous data associated with the AddHomeTheaterChannel command
 */
public class AddHomeTheaterChannelData {
    /**
     * These defaults mean no error and a new channel until the package-private setters record
     * otherwise.
     */
    public Error error = Error.NONE;
    public boolean previouslyKnown = false;
    
    /**
     * Sets the error flag, should only be used internally
     * 
     * @param e the error to flag
     * @hide
     */
    void setError(Error e) {
        error = e;
    }
    
    /**
     * Sets the previously known flag, should only be used internally
     * 
     * @param pk true if a channel has been previously added
     * @hide
     */
    void setPreviouslyKnown(boolean pk) {
        previouslyKnown = pk;
    }
}
