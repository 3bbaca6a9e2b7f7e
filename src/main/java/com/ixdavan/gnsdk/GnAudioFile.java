package com.ixdavan.gnsdk;

import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Processing of an audio file.
 */

public class GnAudioFile implements IGnAudioSource {
	
	/** Audio file extension mp3 */ 
	private static List<String> mp3TypeExtenstions = Arrays.asList(new String[] { ".mp3" });
	/** Audio file extensions mp4, m4a, 3gp, 3gpp, 3gpp2, 3g2 */
	private static List<String> aacTypeExtenstions = Arrays.asList(new String[] { ".mp4", ".m4a", ".3gp",".3gpp",".3gpp2",".3g2" });
	/** Audio file extension wav */
	private static List<String> wavTypeExtenstions = Arrays.asList(new String[] { ".wav"});

	/** private fields */ 
	private File 			file;			/** audio file */ 
	private boolean 		safeMode;		/** flag */
	/**
	 * Native handle from audioFileOpen. It is nonzero only while a WAV file is open, and every
	 * native accessor is skipped while it is 0.
	 */
	private long 			cPtr;			/** handle */
	/**
	 * Block from the native reader that is still being handed out. Its position marks how much the
	 * caller has already received.
	 */
	private ByteBuffer 	rawAudio;		/** data buffer */
	/**
	 * Set only for MP3 and AAC files on API 16 and later. WAV files never use it.
	 */
	private Decoder 		decoder;		/** decoder to use */
	
	/** 
	 * Constructor from audio file. 
	 * @param   file	the audio file object.
	 */	
	public GnAudioFile(File file) {
		this.file = file;
		this.safeMode = true;	// set default to true, check if file can be read by GnAudioFile.
	}
	
	
	/** 
	 * Constructor from audio file.
	 * @param file	Audio file
	 * @param safeMode	default true, checks if file can be read by GnAudioFile
	 */	
	public GnAudioFile(File file, boolean safeMode) {
		this.file = file;
		this.safeMode = safeMode;
	}
	
	@Override
	public long sourceInit() {
		// Returns 1 for an unknown extension or a WAV file that cannot be opened, the Decoder's own result for MP3/AAC, and 0 for WAV.
		long initError = 1;		
		GnFileType type = getFileType(file.getAbsolutePath());
		if(type == GnFileType.SRC_UNKNOWN)
			return initError;

		if (type == GnFileType.SRC_WAV)		{
			cPtr = audioFileOpen(file.getAbsolutePath(), typeToNativeInt(type));
			if (cPtr == 0)
				return initError;
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			decoder = new Decoder();		
			return decoder.sourceInit(file);
		}
		
		
		return 0;
	}
	
	@Override
	public void sourceClose() {
		if (cPtr != 0)
		{
			audioFileClose(cPtr);
			cPtr = 0;
		} else if(decoder != null)
		{	
			decoder.close();
		}
	}

	@Override
	public long samplesPerSecond() {
		if (cPtr != 0)
			return audioFileGetSampleRate(cPtr);
		if(decoder != null && decoder.initError == 0)
			return decoder.samplesPerSecond();
		return 0;
	}

	@Override
	public long sampleSizeInBits() {
		if (cPtr != 0)
			return audioFileGetSampleSize(cPtr);
		if(decoder != null && decoder.initError == 0)
			return decoder.sampleSizeInBits();
		
		return 0;
	}

	@Override
	public long numberOfChannels() {
		if (cPtr != 0)
			return audioFileGetNumChannels(cPtr);
		if(decoder != null && decoder.initError == 0)
			return decoder.numberOfChannels();
		return 0;
	}

	/**
	 * Fills data from position 0 and returns the byte count, so data needs room for dataLen bytes.
	 * A return of 0 means no more data or a failure, because decoder exceptions are swallowed.
	 */
	@Override
	public long getData(ByteBuffer data, long dataLen) {
		if (this.decoder != null && decoder.initError == 0)
		{
			try
			{
				return this.decoder.getData(data, dataLen);
			}
			catch (Exception e) 
			{
				return 0; 
			}
		}
		
		if (cPtr == 0)
			return 0;
		
		// Copy at most dataLen bytes from the audioFileGetRawAudio buffer into
		// data, storing additional bytes in another buffer for the next
		// invocation of getData.
				
		data.position(0);		// might need to re-align the buffer index
		
		// Get the native audio data
		if (rawAudio == null)
			rawAudio = audioFileGetRawAudio(cPtr);
		if (rawAudio == null)
			return 0;
		
		// Make sure that none of rawAudio's data is lost.
		int bytesLeft = rawAudio.position();
		int rawLimit = rawAudio.limit();
		// Caps the copy at dataLen. Example: a 10000-byte block read with dataLen 4096 yields
		// 4096, 4096, then 1808 bytes. The limit is restored afterwards so later calls still see
		// the whole block.
		if (dataLen < (rawLimit - bytesLeft))
			rawAudio.limit((int) dataLen + bytesLeft);
		
		// Write the data to the caller
		data.put(rawAudio);
		
		// Calculate how many bytes we wrote
		bytesLeft = rawAudio.position() - bytesLeft;
		
		// Restore the raw limits and get rid of the buffer if it is all used
		rawAudio.limit(rawLimit);
		// Only a fully drained block is dropped, so the next call fetches a fresh one from native
		// code.
		if (!rawAudio.hasRemaining())
			rawAudio = null;
		
		return bytesLeft;
	}
	
	/** 
	 * Get the filename
	 * @return String
	 */	
	public String filename() 
	{
		return file.getAbsolutePath();
	}
	
	@Override
	public void finalize() {

		try 
		{ 
			// Releases the native handle or decoder if the caller never called sourceClose.
			super.finalize(); 
			sourceClose();
		}
		catch(Throwable e)
		{}
	}
	
	/** 
	 * Check if the audio file is supported
	 * @param filename	path of the audio file
	 * @return false if format unknown
	 */	
	public static boolean isFileFormatSupported(String filename)
	{
		return getFileType(filename) != GnFileType.SRC_UNKNOWN;
	}
	
	// Lib Loader
    static {
    	
    	String[] libraries = new String[] { "gnmc_decoder" };

        // Load all the Decoder libraries here.
        for (int i = 0; i < libraries.length; i++) {
        	
        	String libName = libraries[i];
        	
        	// Get now the latest version of the GNSDK library.
        	String libVersion = GnManager.productVersion();
        	
        	// Set the name to loadLibrary with a version for ex. 'libgnsdk_jsonlib.2'.dll|.so|.dylib
			if(libVersion.length() != 0)
			{
				// Remove last digit from a version string. ('libgnsdk_jsonlib.2.14.0' -> 'libgnsdk_jsonlib.2.14')
				int idx = libVersion.lastIndexOf(".");
				// The version loses its last component before it is appended. Example: version
				// 2.14.0 turns gnmc_decoder into gnmc_decoder.2.14.
				libVersion = libVersion.substring(0, idx);
				libName = libName + "." + libVersion;
			}
			
			try
			{
				// A load failure is only logged. The native methods below then throw
				// UnsatisfiedLinkError when first called.
				System.loadLibrary(libName);
			}
			catch (UnsatisfiedLinkError e) {
				// Log the failure and continue
				Log.e("JNI", "WARNING: Could not load lib" + libName + ".so");
			}
	    }
    }
    
    /**
     * Enum of file extensions
     * 
     * Because of Android constraints, SRC_MP3, SRC_AAC will not be called on Android devices with a version 
     * before JELLY BEAN.
     */
	private enum GnFileType
	{
		SRC_UNKNOWN,
		SRC_WAV,
		SRC_MP3,
		SRC_AAC
	};
	
	/**
	 * Only WAV is opened through native code, so every other type maps to 0.
	 */
	private int typeToNativeInt(GnFileType type)
	{
		switch(type)
		{
			case SRC_WAV: return 1;
			default: return 0;
		}
	}
	
	/**
	 * The extension is everything from the last dot, lowercased with Locale.US, so '/x/Song.M4A'
	 * gives '.m4a'. When the only dot is in a directory name, as in '/a.b/song', the result is
	 * '.b/song', which is SRC_UNKNOWN.
	 */
	private static GnFileType getFileType(String filepath)
	{
		GnFileType res = GnFileType.SRC_UNKNOWN;
		
		if(filepath == null || filepath.length() <= 0)
			return res;
		
		int idx = filepath.lastIndexOf(".");
		if(idx == -1) return res;
		
		String ext = filepath.substring(idx, filepath.length()).toLowerCase(Locale.US);
		if(ext == null || ext.length() <= 0)
			return res;
		
		if(wavTypeExtenstions.contains(ext))
			return GnFileType.SRC_WAV;
		
		// Audio decoding functionality is implemented using MediaCodec with the API 16/JELLY BEAN and later
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return res;
		
		if(mp3TypeExtenstions.contains(ext))
			return GnFileType.SRC_MP3;

		if(aacTypeExtenstions.contains(ext))
			return GnFileType.SRC_AAC;
		
		 
		return res;
	}
	
	/**
	 * Returns the first codec capable of decoding the specified MIME type, or
	 * null if no match was found.
	 */
	private static MediaCodecInfo selectCodec(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}
	
	// Natives
	private native long audioFileOpen(String path, int type);
	private native int audioFileClose(long cPtr);
	private native int audioFileGetSampleSize(long cPtr);
	private native int audioFileGetSampleRate(long cPtr);
	private native int audioFileGetNumChannels(long cPtr);
	private native ByteBuffer audioFileGetRawAudio(long cPtr);
	
	/**
	 *  Decoder
	 *
	 */
	class Decoder {
		/**
		 * Decodes MP3/AAC through MediaExtractor and MediaCodec. Its accessors return data only
		 * after sourceInit has set initError to 0.
		 */
		MediaExtractor extractor;
		MediaCodec codec;
		ByteBuffer[] codecInputBuffers;
	    ByteBuffer[] codecOutputBuffers;
	    /**
	     * Decoded bytes that did not fit into the previous destination. getData always hands these
	     * out first.
	     */
	    ByteBuffer remainder;
	    FileInputStream fileInputStream;
	    MediaFormat format;
	    long initError;
	    
	    Decoder()
	    {
	    	fileInputStream = null;
	    	remainder = null;
	    	extractor = null;
	    	format = null;
	    	initError = 1;	// return code. 0 for success;
	    }
	    
	    long sourceInit(File file)
	    {
	    
	        // With safeMode, MediaPlayer must accept the file first. Any exception there aborts
	        // with initError still 1.
	        if (safeMode) {

	            // Try MediaPlayer, but don't keep a reference to it since only testing if it throws an exception.
	            MediaPlayer mediaPlayer = null;
	            try {
	                mediaPlayer = new MediaPlayer();
	                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                mediaPlayer.setDataSource(file.getAbsolutePath());

	            } catch (Exception e) {
	                Log.e("GnAudioFile", "MediaPlayer could not be created from audio file " + file.getAbsolutePath() + ", \"" + e.getMessage() + "\"");
	                Log.e("GnAudioFile", "Decoding aborted");
	                return initError;
	            } finally {
	                if (mediaPlayer != null)
	                    mediaPlayer.release();
	            }

	        }
	        
	        // Try using MediaExtractor
	        try
	        {        	
	        	fileInputStream = new FileInputStream(file);
	        	extractor = new MediaExtractor();  
	        	extractor.setDataSource(fileInputStream.getFD());
	        	// Only track 0 is used, so files with more than one track are rejected.
	        	format = extractor.getTrackFormat(0);
	        	
	        	if(extractor.getTrackCount() != 1) // we don't support multi streams
	        		throw new Exception();
	        	
	        	String mime = format.getString(MediaFormat.KEY_MIME);
	        	
	        	// On API 16 exactly, this confirms a decoder exists for the MIME type before one
	        	// is created.
	        	if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
		        	MediaCodecInfo codecInfo = selectCodec(mime);
		        	if(codecInfo == null)
		        		throw new Exception();
	        	}
	        	
				codec = MediaCodec.createDecoderByType(mime);
				codec.configure(format, null, null, 0);
				codec.start();
				codecInputBuffers = codec.getInputBuffers();
				codecOutputBuffers = codec.getOutputBuffers();
				extractor.selectTrack(0);
				// This must be 0 before the probe below, because getData returns nothing while
				// initError is nonzero.
				initError = 0;
				
				// Test if data can be retrieved
				ByteBuffer tmp = ByteBuffer.allocate(1000);
				// The probe reads up to 1000 bytes to prove decoding works. The bytes are kept so
				// the first real getData still returns them.
				long tmpSize = getData(tmp, 1000);
				if(tmpSize <= 0)
				{
					initError = 1;
					return initError;
				}
				tmp.position(0);
				tmp.limit((int) tmpSize);
				if(remainder == null)
					remainder = tmp;
				else // we save the sample retrieved from the current previous getData test
				{
					// getData may already have kept the overflow of a larger output buffer in
					// remainder, and the probe bytes go before it. Example: a 4608-byte output
					// leaves 1000 bytes in tmp and 3608 in remainder, which are merged into one
					// 4608-byte buffer.
					ByteBuffer newRemainder = ByteBuffer.allocate((int)(remainder.remaining() + tmpSize));
					newRemainder.put(tmp).put(remainder);
					remainder = newRemainder;
					remainder.position(0);
				}
			}
	        catch(Exception e)  
	        {  
	        }
	        
		    // Any failure above before initError is set leaves it at 1. The caught exception is
		    // discarded.
		    return initError;
	    }
	
	    long samplesPerSecond()
	    {
	    	if(format != null)
	           return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
	        return 0;
	    }
	    
	    long numberOfChannels()
	    {
	    	if(format != null)
		    	return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
	    	return 0;
	    }
	    
	    long sampleSizeInBits() 
	    {
			// Decoded output is reported as 16-bit samples. No format key is read for this value.
			return (initError == 0) ? 16 : 0;
	    }
	    
	    /**
	     * Serves remainder first, then decodes until destSize bytes are written, the stream ends,
	     * or 50 rounds in a row yield no data. Each dequeue waits at most 5000 microseconds, and
	     * any exception makes the call return 0.
	     */
	    long getData(ByteBuffer dest, long destSize){
	    	if(initError != 0) return 0;
	        	    	    	
	    	long totalSizeRetrieved = 0;
	    	MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	    	try
	        {
		        // When calling getData, we always retrieve at least the current sample left over by the previous call (if any)
		        
		        //Write remainder data is any
		        if(remainder != null)
		        {
		        	if(remainder.remaining() <= destSize)
		        	{
		        		totalSizeRetrieved = (remainder.remaining());
		        		dest.put(remainder);
		        		remainder = null;
		        	}
		        	else
		        	{
		        		int origLimit = remainder.limit();
		                remainder.limit(remainder.position() + (int)destSize);
		                dest.put(remainder);
		                totalSizeRetrieved += destSize;
		                remainder.limit(origLimit);		                
		        	}
		        	
		        	// return if all data have been retrieved
		        	if(totalSizeRetrieved == destSize)
		        		return totalSizeRetrieved;
		        }
		
		        
		        // read next sample if dest is not empty		        
		        boolean eof = false;
		        boolean inputEof = false;
		        int tries = 0;
		        while(!eof && tries < 50 && totalSizeRetrieved < destSize) {
		        	
		        	tries++;
		        	
		            if (!inputEof) {
		                int inputIndex = codec.dequeueInputBuffer(5000);
		                if (inputIndex >= 0) {
		                    ByteBuffer buffer = codecInputBuffers[inputIndex];
		                    
		                    int sampleSize = extractor.readSampleData(buffer, 0);
		                    long presentationTimeUs = 0;
		                    // A negative size means no more input. An empty buffer flagged
		                    // END_OF_STREAM is then queued so the codec can finish its output.
		                    if (sampleSize < 0) {
		                        inputEof = true;
		                        sampleSize = 0;
		                    } else {
		                        presentationTimeUs = extractor.getSampleTime();
		                    }
		
		                    codec.queueInputBuffer(
		                            inputIndex,
		                            0,
		                            sampleSize,
		                            presentationTimeUs,
		                            inputEof ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
		
		                    if (!inputEof) {
		                        extractor.advance();
		                    }
		                } // dequeue input
		            }	
		            
		            // Process the next decoded sample.
		            
		            int outputIndex = codec.dequeueOutputBuffer(info, 5000);
		            if (outputIndex >= 0) {
		                if (info.size > 0) 
		                    tries = 0; // got some data, reset tries
		                
		                ByteBuffer buffer = codecOutputBuffers[outputIndex];		                
		                    
		                if ((info.size > 0)) {
		                	
		                	// Output that does not fit goes to remainder, so the next call starts
		                	// with it.
		                	if(dest.remaining() >= info.size) // dest can hold all the sample
		                	{
		                		buffer.limit(info.size);
			                    dest.put(buffer);
			                    totalSizeRetrieved += info.size;
		                	}
		                	else // we store the last buffer part we couldn't retrieve
		                	{
		                		long sizeLeft = dest.remaining();
		                		buffer.limit((int)sizeLeft);
		                        totalSizeRetrieved += (int)sizeLeft;
		                        dest.put(buffer);
		                        
		                        buffer.limit(info.size);
		                        remainder = ByteBuffer.allocate(buffer.remaining());
		                        remainder.put(buffer);
		                        remainder.position(0);
		                        
		                	}
		                	
		                }
		
		                // The buffer is cleared before release so the reused buffer does not
		                // keep the shortened limit.
		                buffer.clear();
		                codec.releaseOutputBuffer(outputIndex, false);
		
		                // Did we get all the data?
		                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		                    eof = true;
		                }	                
		                
		            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		            	// The codec replaced its output buffers, and indexes returned from now on
		            	// refer to the new array.
		            	codecOutputBuffers = codec.getOutputBuffers();
		            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		            	// From here on, samplesPerSecond and numberOfChannels report the decoded
		            	// output format rather than the container's.
		            	format = codec.getOutputFormat();
		            } else {
		                Log.d("Decoder", "dequeueOutputBuffer returned " + outputIndex);
		            }
		        } // while(dest is not full)
		       
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        	totalSizeRetrieved = 0;
	        }
	    	
	    	
	        
	    	return totalSizeRetrieved;
	    }
	    

	    public void close(){

	    	// The codec is stopped before it is released.
	    	if(codec != null) {
		        codec.stop();
		        codec.release();
			}
	    	
	    	if(extractor != null)
	    		extractor.release();
	    	
			try {
				if(fileInputStream != null)
				{
					fileInputStream.close();
				}
			} catch (IOException e) {
			}
			
	    }
	}

	
}
