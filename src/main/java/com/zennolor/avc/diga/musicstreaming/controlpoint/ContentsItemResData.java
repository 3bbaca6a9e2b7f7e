/*
 * Holds one resource of a browse entry: URI, duration, size, audio/video properties and its
 * protocol-info string. Setting the protocol info parses it at once. analysisMimeType picks the
 * media kind and MIME type from the part after a colon, and analysisSeekType reads the seek flags
 * after DLNA.ORG_OP=. The parsed MIME type, content type and seek type can also be set directly,
 * and whichever setter runs last wins.
 */
package com.zennolor.avc.diga.musicstreaming.controlpoint;

public class ContentsItemResData {

    private static String MIME_TYPE_IMAGE = "image/";
    private static String MIME_TYPE_AUDIO = "audio/";
    private static String MIME_TYPE_VIDEO = "video/";
    private static String MIME_TYPE_APPLICATION = "application/";
    private static String SEEK_TYPE = "DLNA.ORG_OP=";
    private static String SEEK_BYTE_BASE = "01";
    private static String SEEK_TIME_BASE = "10";
    private static String SEEK_BYTE_TIME_BASE = "11";

    private String mDuration;
    private long mContentSize;
    private String mMimeType;
    private SeekType mSeekType;

    private String mSampleFrequency;
    private String mBitrate;
    private String mBitsPerSample;
    private String mResolution;

    private String mContentUri;
    private String mProtocolInfo;
    private ContentsType mContentsType;
    
    public String getProtocolInfo() {
        return mProtocolInfo;
    }
    /**
     * Parses right away, so the argument must not be null; a value with no recognized MIME prefix
     * or no DLNA.ORG_OP= leaves the earlier MIME type, content type and seek type as they were.
     */
    public void setProtocolInfo(String mProtocolInfo) {
        this.mProtocolInfo = mProtocolInfo;
        analysisProtocolInfo();
    }
    public String getDuration() {
        return mDuration;
    }
    public void setDuration(String duration) {
        this.mDuration = duration;
    }
    public long getContentSize() {
        return mContentSize;
    }
    /**
     * Null or non-numeric text gives 0; for example "1048576" gives 1048576 and "12kB" gives 0.
     */
    public void setContentSize(String size) {
        if (size != null) {
            try {
                mContentSize = Long.parseLong(size);
            } catch (NumberFormatException e) {
                mContentSize = 0;
            }
        } else {
            mContentSize = 0;
        }
    }
    public String getMimeType() {
        return mMimeType;
    }
    public void setMimeType(String type) {
        this.mMimeType = type;
    }
    public SeekType getSeekType() {
        return mSeekType;
    }
    public void setSeekType(SeekType type) {
        this.mSeekType = type;
    }
    public String getBitrate() {
        return mBitrate;
    }
    public void setBitrate(String resData) {
        this.mBitrate = resData;
    }
    public String getSampleFrequency() {
        return mSampleFrequency;
    }
    public void setSampleFrequency(String resData) {
        this.mSampleFrequency = resData;
    }
    public String getBitsPerSample() {
        return mBitsPerSample;
    }
    public void setBitsPerSample(String resData) {
        this.mBitsPerSample = resData;
    }
    public String getResolution() {
        return mResolution;
    }
    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }
    
    public ContentsType getContentsType() {
        return mContentsType;
    }
    public void setContentsType(ContentsType ct) {
        this.mContentsType = ct;
    }

    public String getContentUri() {
        return mContentUri;
    }

    public void setContentUri(String mContentUri) {
        this.mContentUri = mContentUri;
    }

    /**
     * MIME analysis runs before seek analysis; the two read mProtocolInfo independently and set
     * separate fields.
     */
    private void analysisProtocolInfo(){
        analysisMimeType();
        analysisSeekType();
    }
    
    private void analysisMimeType() {
        String mimetype = null;
        // Prefixes are tested in the order image, audio, video, application, each with a leading
        // colon, and the first match wins; an application/ type is classed as AUDIO.
        if (mProtocolInfo.indexOf(":" + MIME_TYPE_IMAGE) >= 0) {
            mimetype = MIME_TYPE_IMAGE;
            setContentsType(ContentsType.IMAGE);
        } else if (mProtocolInfo.indexOf(":" + MIME_TYPE_AUDIO) >= 0) {
            mimetype = MIME_TYPE_AUDIO;
            setContentsType(ContentsType.AUDIO);
        } else if (mProtocolInfo.indexOf(":" + MIME_TYPE_VIDEO) >= 0) {
            mimetype = MIME_TYPE_VIDEO ;
            setContentsType(ContentsType.VIDEO);
        } else if (mProtocolInfo.indexOf(":" + MIME_TYPE_APPLICATION) >= 0) {
            mimetype = MIME_TYPE_APPLICATION ;
            setContentsType(ContentsType.AUDIO);
        }

        // mMimeTypeにMIMEタイプ文字列をコピー
        if(mimetype != null) {
            // Example: for "http-get:*:audio/mpeg:DLNA.ORG_OP=01;DLNA.ORG_CI=0" start is 11, the
            // next colon is at 21, and the stored MIME type is "audio/mpeg".
            int start = mProtocolInfo.indexOf(mimetype);
            int end = -1;

            if(mimetype.equals(MIME_TYPE_APPLICATION)) {
            	// applicationの時はMIMEタイプ文字列の終わりは「;」か「:」
                end = mProtocolInfo.indexOf(":", start);
                int semicolon = mProtocolInfo.indexOf(";", start);
                // The nearer delimiter ends the type, so ":application/ogg;p=1:" yields
                // "application/ogg"; with no semicolon the colon alone decides.
                if(semicolon >= 0 && (end < 0 || semicolon < end)) {
                    end = semicolon;
                }
            } else {
            	// 音声・画像・動画の時はMIMEタイプ文字列の終わりは「:」
                end = mProtocolInfo.indexOf(":", start);
            }

            if(end >= 0) {
                setMimeType(mProtocolInfo.substring(start, end));
            } else {
                // 終端が無ければ以降すべてをコピーする
                setMimeType(mProtocolInfo.substring(start));
            }
        }
    }
    
    private void analysisSeekType() {
        int start = mProtocolInfo.indexOf(SEEK_TYPE);
        if (start >= 0) {

            // Moves past the 12-character key so start points at the flag value; in the example
            // above start becomes 34 and the next semicolon is at 36, giving "01".
            start = start + SEEK_TYPE.length();
            int end = mProtocolInfo.indexOf(";", start);
            if(end == 0) {
                setSeekType(SeekType.UNKNOWN);
                return;
            } else if(end < 0) {
                // With no semicolon after the key, the two characters after '=' are taken as the
                // flag.
                end = start + 2;
            }

            String buf = mProtocolInfo.substring(start, end);
            // "01" means byte-range, "10" time-based and "11" both; any other value, such as "00",
            // gives UNKNOWN.
            if (buf.equals(SEEK_BYTE_BASE)) {
            	// BYTE_BASE
                setSeekType(SeekType.BYTE_RANGE);
            } else if (buf.equals(SEEK_TIME_BASE)){
            	// TIME_BASE
                setSeekType(SeekType.TIME_BASE);
            } else if (buf.equals(SEEK_BYTE_TIME_BASE)) {
            	// BYTE_AND_TIME
                setSeekType(SeekType.BYTE_AND_TIME);
            } else {
            	// NOT_SEEK
                setSeekType(SeekType.UNKNOWN);
            }
        }

    }
    
    /**
     * Media kind derived from the MIME prefix; the parsing here never sets UNKNOWN.
     */
    public enum ContentsType {
        IMAGE,
        AUDIO,
        VIDEO,
        UNKNOWN
    }

    public enum SeekType {
        BYTE_RANGE,
        TIME_BASE,
        BYTE_AND_TIME,
        UNKNOWN
    }
}
