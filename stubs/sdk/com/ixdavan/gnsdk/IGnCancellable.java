/*
 * Stand-in for the music-recognition SDK's IGnCancellable (outside SDK, not available here).
 */
package com.ixdavan.gnsdk;

public interface IGnCancellable {
    void setCancel(boolean cancel);

    boolean isCancelled();
}
