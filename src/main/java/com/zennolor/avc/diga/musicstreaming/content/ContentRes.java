/*
 * Holds one playback resource of a track: duration, protocol info, URL and the audio figures as
 * strings. It also holds a high-res flag that is derived from the protocol info. Each constructor
 * and setProtocolInfo recompute that flag; the other setters leave it unchanged.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContentRes implements Serializable {
	
	/**
	 * 楽曲の再生リソース
	 */
	private static final long serialVersionUID = 1694286486815729151L;
	private long    mDuration;
	private String  mProtocolInfo;
	private String  mUrl;
	private String  mBitrate;
	private String  mSampleFrequency;
	private String  mBitsPerSample;
	private boolean mHighRes;

	/**
	 * MIME types whose presence anywhere in the protocol info marks the resource as high-res.
	 */
	private final List<String> mHighResMimeType = Arrays.asList("audio/aiff", "audio/x-aiff",
																"audio/flac", "audio/x-flac",
																"audio/wav", "audio/x-wav", "audio/L16",
																"audio/dsd", "audio/x-dsd", "audio/dff", "audio/x-dff", "audio/dsf", "audio/x-dsf"
																);

	public ContentRes(long duration, String protcolInfo) {
		mDuration	  = duration;
		mProtocolInfo = protcolInfo;
		checkHighRes();
	}

	public ContentRes(long duration, String protcolInfo, String url) {
		mDuration	  = duration;
		mProtocolInfo = protcolInfo;
		setUrl(url);
		checkHighRes();
	}

	public ContentRes(long duration, String protcolInfo, String bitrate, String sampleFrequency, String bitsPerSample, String url) {
		mDuration	  		= duration;
		mProtocolInfo 		= protcolInfo;
		mBitrate   			= bitrate;
		mSampleFrequency	= sampleFrequency;
		mBitsPerSample	    = bitsPerSample;
		setUrl(url);
		checkHighRes();
	}

	/**
	 * Case-insensitive substring test against each type. Protocol info containing audio/x-flac or
	 * audio/l16 is high-res, and because it is a substring test, audio/wave also matches
	 * audio/wav. Null or empty protocol info gives false.
	 */
	private void checkHighRes() {
		mHighRes = false;
		if (TextUtils.isEmpty(mProtocolInfo)) {
			return;
		}
		for (String type : mHighResMimeType) {
			if (mProtocolInfo.toLowerCase(Locale.ENGLISH).contains(type.toLowerCase(Locale.ENGLISH))) {
				// MIME type指定の場合
				mHighRes = true;
				break;
			}
		}
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}
	public long getDuration() {
		return mDuration;
	}

	/**
	 * Recomputes the flag from the new value.
	 */
	public void setProtocolInfo(String protocolInfo) {
		mProtocolInfo = protocolInfo;
		checkHighRes();
	}
	public String getProtocolInfo() {
		return mProtocolInfo;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
	public String getUrl() {
		return mUrl;
	}

	public void setBitrate(String bitrate) {
		mBitrate = bitrate;
	}
	public String getBitrate() {
		return mBitrate;
	}

	public void setSampleFrequency(String sampleFrequency) {
		mSampleFrequency = sampleFrequency;
	}
	public String getSampleFrequency() {
		return mSampleFrequency;
	}

	public void setBitsPerSample(String bitsPerSample) {
		mBitsPerSample = bitsPerSample;
	}
	public String getBitsPerSample() {
		return mBitsPerSample;
	}

	public boolean isHighRes() {
		return mHighRes;
	}
}
