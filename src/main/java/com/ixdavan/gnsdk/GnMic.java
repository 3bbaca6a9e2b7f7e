package com.ixdavan.gnsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GnMic implements IGnAudioSource {

    private static final String LOGCAT_TAG = "GnMic";
    private final Lock lock = new ReentrantLock();
    private boolean audioAmplify = true;

    public GnMic() {
        this.audioAmplify = true;
    }

    public GnMic(boolean amplify) {
        this.audioAmplify = amplify;
    }

    public GnMic(int samplesPerSecond, int bitsPerSample, int numberOfChannels) {
        resolveSpecifiedEncoding(samplesPerSecond, bitsPerSample, numberOfChannels);
        this.audioAmplify = true;
    }

    public GnMic(int samplesPerSecond, int bitsPerSample, int numberOfChannels, boolean amplify) {
        resolveSpecifiedEncoding(samplesPerSecond, bitsPerSample, numberOfChannels);
        this.audioAmplify = amplify;
    }

    /**
     * Any bitsPerSample other than 8 selects 16 bit, and any channel count other than 1 selects
     * stereo. The request is kept only if the platform accepts it and no GnMic holds the mic;
     * otherwise the configuration found at class load stays. The fields it sets are static, so the
     * last accepted request applies to every instance.
     */
    private void resolveSpecifiedEncoding(int samplesPerSecond, int bitsPerSample, int numberOfChannels) {
        int bufferSize;

        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        if (8 == bitsPerSample) {
            encoding = AudioFormat.ENCODING_PCM_8BIT;
        }
        int channels = 1 == numberOfChannels ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;


        bufferSize = AudioRecord.getMinBufferSize(samplesPerSecond, channels, encoding);
        if (bufferSize > 0
                && GnMic.acquired == false) {
            selectedAudioConfig = new AudioConfig(samplesPerSecond, channels, encoding);
            GnMic.minBufferSize = bufferSize;
        }
    }

    private static AudioRecord audioRecord = null;
    private static AudioConfig selectedAudioConfig;
    private static int minBufferSize;
    private static boolean bErrorOccured = false;

    //Set while the mic is in use; it must be released before it can be acquired again.
    private static volatile boolean acquired = false;

    //standard sample rates to be searched for by the builtin configuration search if not explicitly configured
    private final static int[] sdk_sample_rates = new int[]{
            8000,
            11025,
            16000,
            22050,
            24000,
            32000,
            44100,
            48000,
    };
    static {
        // The loop order sets the preference: 16 bit before 8 bit, then the lowest rate, then mono
        // before stereo.
        int[] sdk_channels = new int[]{
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.CHANNEL_IN_STEREO,
        };
        int[] sdk_encodings = new int[]{
                AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.ENCODING_PCM_8BIT,
        };
        //try all known combinations of AudioEncoding and SampleRate, preferring 16 bit.
        //choose the first one that returns a positive buffer size
        search:
        for(final int encoding : sdk_encodings) {
            for(final int sample_rate : sdk_sample_rates){
                for(final int channel : sdk_channels) {
                    int size = AudioRecord.getMinBufferSize(sample_rate, channel, encoding);
                    // This is written on every try, so after a search with no match it holds
                    // an error code, which the check below depends on.
                    GnMic.minBufferSize = size;
                    if (size > 0) {
                        selectedAudioConfig = new AudioConfig(sample_rate, channel,encoding);
                        break search;
                    }
                }
            }
        }
        if(minBufferSize <= 0) {
            minBufferSize = AudioRecord.ERROR_BAD_VALUE;
            // Once set, start() always refuses and the format getters must not be called, because
            // the configuration is null.
            bErrorOccured = true;
            selectedAudioConfig = null;
        }
    }

    /**
     *  This function is just the implementation of the Method in the Interface.
     *  It calls the start audio method.
     *  @return 0 on success, 1 otherwise
     **/
    @Override
    public long sourceInit() {
        if (start()) {
            return 0;
        } else {
            return 1;
        }
      }

    /**
     *  This function is just the implementation of the Method in the Interface.
     *  It calls the stop audio method.
     **/
    @Override
    public void sourceClose() {
        stop();
    }

    /**
     *  This function is just the implementation of the Method in the Interface.
     *  Returns the sampleRate the AudioRecord was initialized to.
     *  @return Sample rate, expressed as Hz
     **/
    @Override
    public long samplesPerSecond() {
        // Requires a configuration; this throws NullPointerException if the load-time search found
        // none.
        return selectedAudioConfig.sampleRate;
    }

    /**
     *  This function is just the implementation of the Method in the Interface.
     *  Returns the audio sample size in bits that was retrieved when AudioRecord was
     *  initialized.
     *  @return The number of bits per sample.
     **/
    @Override
    public long sampleSizeInBits() {
        if (selectedAudioConfig.encoding != AudioFormat.ENCODING_PCM_8BIT) {
            return 16;
        }
        return 8;
    }

    /**
     *  This function is just the implementation of the Method in the Interface.
     *  Returns whether AudioRecord was initialized to capture in mono or stereo.
     *  @return the # of channels that was set
     **/
    @Override
    public long numberOfChannels() {
        if (selectedAudioConfig.channels != AudioFormat.CHANNEL_IN_MONO) {
            return 2;
        }
        return 1;
    }

    /**
     * This function is just the implementation of getData() in the interface.
     * It reads audio data into the ByteBuffer provided and, if amplification
     * is enabled, amplifies the 16 bit samples in place.
     * @param data ByteBuffer to write data into
     * @param DataMaxLength length of the buffer provided
     * @return Number of bytes read
     **/
    @Override
    public long getData(ByteBuffer data,
                        long DataMaxLength) {
        int bytesRead = 0;
        lock.lock();
        try {
            // If no recorder has been started, this throws NullPointerException, which is
            // swallowed, and the method returns 0.
            bytesRead += audioRecord.read(data, (int) DataMaxLength);
            if (bytesRead != AudioRecord.ERROR_BAD_VALUE
                    && bytesRead != AudioRecord.ERROR_INVALID_OPERATION) {
                if (true == this.audioAmplify && selectedAudioConfig.encoding != AudioFormat.ENCODING_PCM_8BIT) {
                    // Samples are little-endian 16 bit. An odd byte count skips amplification for
                    // the whole read.
                    if (0 == bytesRead % 2) {
                        for ( int sampleIndex = 1; sampleIndex < bytesRead; sampleIndex += 2 ) {
                            // The high byte keeps its sign and the low byte is masked. For
                            // example, low 0x10 and high 0x02 give 528, which becomes 2112
                            // (0x0840).
                            int sample = (data.get(sampleIndex) << 8) | (data.get(sampleIndex - 1) & 0x00ff);
                            final int AMP_FACTOR = 4; // about 12 dB
                            // Clamp to the short range so loud input saturates instead of
                            // wrapping: 10000 * 4 = 40000 becomes 32767.
                            int result = Math.min(sample * AMP_FACTOR, Short.MAX_VALUE);
                            result = Math.max(result, Short.MIN_VALUE);

                            data.put(sampleIndex, (byte) (result >> 8) );
                            data.put(sampleIndex - 1, (byte) (result) );
                        }
                    }
                }
            } else {
                Log.e(LOGCAT_TAG, "audioRecord.read returns bad value");
	    bytesRead = 0;
            }
        } catch (NullPointerException e) {
            //no recorder available; return the bytes read so far
        } catch (Exception e) {
            Log.e(LOGCAT_TAG, "audioRecord.read exception: " + e.getMessage());
        } finally {
            lock.unlock();
        }

        return bytesRead;
    }

    /**
     *  This method initializes an AudioRecord object with the selected audio
     *  configuration and starts recording from the microphone.
     **/
    private boolean start() {

        //Keep only one recorder alive at a time
        synchronized (GnMic.class) {
            // Only one successful start is allowed until stop() clears acquired.
            if (bErrorOccured || acquired) {
                return false;
            }
            if (audioRecord == null) {
                // The buffer is four times the minimum when amplifying and twice the minimum
                // otherwise.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, selectedAudioConfig.sampleRate,
                        selectedAudioConfig.channels, selectedAudioConfig.encoding, (audioAmplify) ? minBufferSize * 4 : minBufferSize * 2);
                // A recorder that failed to initialize is released here, so a later start can try
                // again.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        audioRecord.release();
                        audioRecord = null;
                        return false;
                }
                audioRecord.startRecording();
            }
            acquired = true;
        }

        return true;
    }

    /**
     *  This method stops recording and releases the mic resource.
     **/
    private void stop() {
        synchronized (GnMic.class) {
            if (audioRecord != null) {
                try {
                    // stop() throws IllegalStateException on a recorder that is not initialized.
                    // The finally block still releases it and clears acquired.
                    audioRecord.stop();
                } catch (final IllegalStateException ise) {
                    //recorder was not recording; release it anyway
                } finally {
                    audioRecord.release();
                    audioRecord = null;
                    acquired = false;
                }
            }
        }
    }

    /**
     * The fields hold AudioFormat constants, not channel counts or bit depths.
     */
    private static class AudioConfig {
        int sampleRate;
        int channels;
        int encoding;
        AudioConfig(int sampleRate, int channels, int encoding) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.encoding = encoding;
        }
    }
}
