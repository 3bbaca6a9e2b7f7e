/*
 * Stand-in for the music-recognition SDK's IGnSystemEvents (outside SDK, not available here): system
 * callbacks an app registers with GnManager.systemEventHandler.
 */
package com.ixdavan.gnsdk;

public interface IGnSystemEvents {
    void localeUpdateNeeded(GnLocale locale);

    void listUpdateNeeded(GnList list);

    void systemMemoryWarning(long currentMemorySize, long warningMemorySize);
}
