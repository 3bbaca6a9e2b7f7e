package com.qualcomm.qce.allplay.controllersdk;

/**
 * A class describing the properties of raw audio data
 */
public class AudioStreamDescription {
    /**
     * Sample bit depth (number of bits per sample)
     */
    public int bitsPerSample = 0;
    
    /**
     * Sample rate, in Hz
     */
    public int sampleRate = 0;
    
    /**
     * Number of audio channels
     */
    public int channels = 0;
    
    /**
     * Encoding of audio samples
     */
    public Codec codec = Codec.UNKNOWN;
    
    /**
     * A descriptive name for the stream
     */
    public String title = "";
    
    /**
     * True if stream is used in real-time (like online conferencing)
     */
    public boolean realTime = false;

    /**
     * Create an AudioStreamDescription with the following properties
     * 
     * @param bitsPerSample number of bits per sample
     * @param sampleRate sample rate in Hz
     * @param channels number of audio channels
     * @param codec encoding of audio samples
     * @param title descriptive name for the stream
     * @param realTime true if the stream is used in real-time (conferencing)
     */
    public AudioStreamDescription(int bitsPerSample, int sampleRate, int channels, Codec codec, String title, boolean realTime) {
        // Arguments are stored as given, with no range or null checks. For example, 16 bits, 44100
        // Hz and 2 channels of PCM come to 44100 × 2 × 2 = 176400 bytes per second.
        this.bitsPerSample = bitsPerSample;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.codec = codec;
        this.title = title;
        this.realTime = realTime;
    }

    /**
     * Code format for audio samples
     */
    public enum Codec {
        /**
         * The constructor always overwrites the UNKNOWN default with its codec argument.
         */
        UNKNOWN, /**< Unknown data format */
        PCM_LE, /**< PCM, little-endian */
        PCM_BE /**< PCM, big-endian */
    };
}
