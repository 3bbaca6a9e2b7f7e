/*
 * Stand-in for the music-recognition SDK's IGnAudioSource (outside SDK, not available here): an audio
 * source the SDK reads samples from (implemented by GnAudioFile and GnMic in this package).
 */
package com.ixdavan.gnsdk;

import java.nio.ByteBuffer;

public interface IGnAudioSource {
    long sourceInit();

    void sourceClose();

    long samplesPerSecond();

    long sampleSizeInBits();

    long numberOfChannels();

    long getData(ByteBuffer data, long dataSize);
}
