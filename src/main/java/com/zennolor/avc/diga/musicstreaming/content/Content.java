/*
 * Content models one item, such as a track, folder or playlist, that comes from this device, a
 * media server (DMS), USB, TuneIn or Airable, and derives display data from it. Setters turn the
 * title into sort and alphabet-index keys, and the resource lists or MIME type into a codec line
 * built from the piToCodecs lookup table. The path and folder-history strings also carry Airable
 * data: setSkipInfo and setAirableId write them as "airable:" plus Base64 of a Java-serialized
 * object, and setPath and setFolderHistory read that form back through a stream that accepts only
 * a few package prefixes. Static helpers fetch TuneIn stream lists over HTTP and cache them in a
 * map shared by every instance, and they read PLS files the same way.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Content implements java.io.Serializable {
    private static final long serialVersionUID = -4944830028619130027L;
    /**
     * mSourceCode takes one of these two values, and isDiga is true only after setSourceCodeDiga
     * has stored SOURCE_CODE_DIGA.
     */
    public static final int SOURCE_CODE_NONE = 0;
    public static final int SOURCE_CODE_DIGA = 1;

    private int mSourceCode = SOURCE_CODE_NONE;

    private String mArtist;
    private String mMimeType;
    private String mParentId;
    private Device mSourceDevice;
    private String mTitle;
    private String mUsbTitle;
    private String mSortName; // sort or alphaIndex drawer calc data
    private Character mAlphaName; // data for sort
    private String mAlphaIndex; // data for alphaIndex drawer
    private String mAlbum;
    private String mArtworkUri;
    private String mArtworkUriForList;
    private Uri mUri;
    private String mContentId;
    private boolean mIsFolder;
    private int mDurationJack;
    private String mPath;
    private boolean mCannotPlay;
    /**
     * Resources used for codec text and identity: isSame compares their URLs for media-server
     * items, and getUrl uses the first one's URL as the TuneIn cache key.
     */
    private List<ContentRes> mResList;
    /**
     * Resource list read only for items from this device; when it is non-null, getCodecInformaton
     * formats it instead of falling back to the MIME type.
     */
    private List<ContentRes> mResListWithSelfDMS;
    private int mUsbFolderId;
    private boolean mHasTitleForUsb;
    private boolean mHasArtistForUsb;
    private boolean mHasAlbumForUsb;
    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;
    private int mCDDATrackStartNo;
    private int mCDDATrackEndNo;
    private boolean mHighRes;
    private boolean mSelected;
    private String mSearchStr;

    private String mUrlTuneIn;

    private String mMood;
    private String mFolderHistory;
    private String mChannel;

    /**
     * -1 means no playlist, 0 marks the recently played list, and any positive id is a playlist,
     * which isFolder then also reports as a folder.
     */
    private int mPlaylistId = -1;

    /**
     * Marks mPath and mFolderHistory values that hold a Base64, Java-serialized Airable object
     * rather than a plain string.
     */
    private static final String AIRABLE_ID_PREFIX = "airable:";

    /**
     * Opens an object stream over the bytes that throws InvalidClassException for any class
     * isAirableClass rejects. That exception is an IOException, so setPath and setFolderHistory
     * take their IOException branch and leave their Airable state as it was.
     */
    private static ObjectInputStream openAirableStream(byte[] bytes) throws IOException {
        return new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!isAirableClass(name)) {
                    throw new InvalidClassException(name, "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Takes a JVM class name as ObjectStreamClass reports it and allows it when its element type
     * lies under java.lang, java.util, java.math or this app's package. Array markers are stripped
     * first, so "[Ljava.util.ArrayList;" reduces to "java.util.ArrayList" and passes. A one-letter
     * remainder after stripping, as in "[B" or "[I", is a primitive array and passes at once.
     */
    private static boolean isAirableClass(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        } else if (n.length() == 1 && !n.equals(name)) {
            return true;
        }
        return n.startsWith("java.lang.")
                || n.startsWith("java.util.")
                || n.startsWith("java.math.")
                || n.startsWith("com.zennolor.avc.diga.musicstreaming.");
    }

    /**
     * Airable path ids for this item. getAirableId hands out this live list, and within this class
     * it changes only in place, through setAirableId or setFolderHistory.
     */
    private final List<Object> mAirableId = new ArrayList<>();
    /**
     * Skip quota from Airable; null means no quota is known, which isSkipAvailable treats as
     * skipping allowed.
     */
    private AirableSkipInfo mAirableSkipInfo = null;

    public Content() {
    }

    /**
     * Copies the fields assigned below from src; the resource list, device and URI end up as
     * shared references, not copies. Fields not assigned here keep their defaults:
     * mResListWithSelfDMS, the USB has-tag flags, the playlist id, the channel, the actions and
     * the skip info.
     */
    public Content(Content src) {
        mAlbum = src.getAlbum();
        mArtist = src.getArtist();
        mArtworkUri = src.getArtworkUri();
        mArtworkUriForList = src.getArtworkUriForList();
        mContentId = src.getContentId();
        mIsFolder = src.isFolder();
        mMimeType = src.getMimeType();
        mParentId = src.getParentId();
        mPath = src.getPath();
        mResList = src.getResList();
        mSelected = src.getSelected();
        mSourceDevice = src.getSourceDevice();
        mTitle = src.getTitle();
        mUsbTitle = src.getUsbTitle();
        mSortName = src.getSortName();
        mAlphaName = src.getAlphaName();
        mAlphaIndex = src.getAlphaIndex();
        mUri = src.getUri();
        mDurationJack = src.getDurationJack();
        mCannotPlay = src.getCannotPlay();
        mUsbFolderId = src.getUsbFolderId();
        mACC_1 = src.getACC_1();
        mACC_2 = src.getACC_2();
        mACC_3 = src.getACC_3();
        mACC_4 = src.getACC_4();
        mCDDATrackStartNo = src.getCDDATrackStartNo();
        mCDDATrackEndNo = src.getCDDATrackEndNo();
        mHighRes = src.isHighRes();
        mSourceCode = src.getSourceCode();
        mSearchStr = src.getSearchStr();
        mUrlTuneIn = src.getUrlTuneIn();
        mMood = src.getMood();
        mFolderHistory = src.getFolderHistory();
        // Runs last so that, when src has Airable ids, mFolderHistory is rewritten from them and
        // replaces the value copied above; when src has no ids, the copied history stays.
        setAirableId(src.getAirableId());
    }

    public void setSourceDevice(Device device) {
        mSourceDevice = device;
    }

    public Device getSourceDevice() {
        return mSourceDevice;
    }

    public void setContentId(String id) {
        mContentId = id;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setParentId(String id) {
        mParentId = id;
    }

    public String getParentId() {
        return mParentId;
    }

    /**
     * Keeps the sort data in step with the title: mSortName becomes the first character and
     * mAlphaName its upper-cased form, so "beatles" gives "b" and 'B'. A null or empty name stores
     * "" as the title and " " as the sort key, so mAlphaName is ' ' rather than null.
     */
    public void setTitle(String name) {
        if (TextUtils.isEmpty(name)) {
            mTitle = "";
            mSortName = " ";
        } else {
            mTitle = name;
            mSortName = name.substring(0, 1);
        }
        mAlphaName = mSortName.toUpperCase(Locale.getDefault()).charAt(0);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setUsbTitle(String name) {
        mUsbTitle = name;
    }

    public String getUsbTitle() {
        return mUsbTitle;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setArtworkUri(String uri) {
        mArtworkUri = uri;
    }

    public String getArtworkUri() {
        return mArtworkUri;
    }

    public void setArtworkUriForList(String uri) {
        mArtworkUriForList = uri;
    }

    public String getArtworkUriForList() {
        return mArtworkUriForList;
    }

    public void setIsFolder(boolean isFolder) {
        mIsFolder = isFolder;
    }

    public boolean isFolder() {
        // A positive playlist id makes the item count as a folder even when mIsFolder is false.
        return isPlaylist() || mIsFolder;
    }

    public boolean isPlayableFolder() {
        // Non-Airable items always give false here; for Airable items the result depends on
        // AirableUtil.isDeezerPlayableFolder and the current id list.
        return isSourceAirable() && AirableUtil.isDeezerPlayableFolder(getAirableId());
    }

    /**
     * A value that starts with "airable:" is also decoded to restore the skip info that
     * setSkipInfo stored in it. The string itself is kept as the path either way, so getPath
     * returns it unchanged.
     */
    public void setPath(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith(AIRABLE_ID_PREFIX)) {
            byte[] bytes = Base64.decode(
                    path.substring(AIRABLE_ID_PREFIX.length()), Base64.DEFAULT);
            ObjectInputStream in = null;
            try {
                in = openAirableStream(bytes);
                Object obj = in.readObject();
                // Any other deserialized type is ignored, and so are read errors; in both cases
                // mAirableSkipInfo keeps its current value.
                if (obj instanceof AirableSkipInfo) {
                    mAirableSkipInfo = (AirableSkipInfo)obj;
                }
            } catch (IOException e) {
                // NOP
            } catch (ClassNotFoundException e) {
                // NOP
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOP
                    }
                }
            }
        }
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public String getSortName() {
        return mSortName;
    }

    public Character getAlphaName() {
        return mAlphaName;
    }

    public String getAlphaIndex() {
        return mAlphaIndex;
    }

    public boolean isAlphaIndex() {
        return null != mAlphaIndex;
    }

    public void setAlphaIndex(String indexStr) {
        mAlphaIndex = indexStr;
    }

    /**
     * Never returns null: a null or empty title gives "", so callers can test isEmpty without a
     * null check.
     */
    public String getCommonName() {
        if (null == mTitle || mTitle.isEmpty()) {
            return "";
        } else {
            return mTitle;
        }
    }

    /**
     * Builds HTML for a list row. It bolds the first place where searchText occurs in the title,
     * ignoring case, and wraps the rest of the title in a font tag of the given color with the top
     * byte dropped. For title "Blue Moon", search "moon" and color 0xFF112233, the match is at 5
     * and the result is "Blue <b>Moon</b><font color="#112233"></font>". With no match, the whole
     * title comes back HTML-escaped; an empty title or an empty search returns the title as it is.
     */
    public String getCommonNameHtml(String searchText, int color) {
        String titleQ = getCommonName();
        if (titleQ.isEmpty() || searchText.isEmpty()) {
            return titleQ;
        }
        titleQ = Html.escapeHtml(titleQ);
        // Offsets are found in the upper-case title and then applied to the unescaped original,
        // so both strings need the same length; each piece is escaped afterwards.
        String title = toUpperEachChar(getCommonName());
        String searchUp = toUpperEachChar(searchText);
        int searchLen = searchUp.length();
        ArrayList<Integer> startOffsetList = new ArrayList<>();
        int lastOffset = 0;
        int startOffset;
        // Only the first occurrence is searched for, so startOffsetList holds at most one offset.
        if (0 <= (startOffset = title.indexOf(searchUp, lastOffset))) {
            startOffsetList.add(startOffset);
        }
        if (startOffsetList.isEmpty()) {
            return titleQ;
        }

        StringBuffer sf = new StringBuffer();
        lastOffset = 0;
        for (Integer so : startOffsetList) {
            if (lastOffset > so) {
                break;
            }
            sf.append(Html.escapeHtml(getCommonName().substring(lastOffset, so)));
            sf.append("<b>");
            // The assignment moves lastOffset past the match, which is where the colored tail
            // starts afterwards.
            sf.append(Html.escapeHtml(getCommonName().substring(so, lastOffset=so+searchLen)));
            sf.append("</b>");
        }

        return sf.toString() + String.format("<font color=\"#%06x\">", color&0x00ffffff)
                + Html.escapeHtml(getCommonName().substring(lastOffset)) + "</font>";
    }

    /**
     * Upper-cases one char at a time, so the result has exactly as many chars as s.
     * String.toUpperCase can expand some letters, for example German ß to "SS", and the offsets in
     * getCommonNameHtml depend on the lengths staying equal.
     */
    private static String toUpperEachChar(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

    public void setResList(List<ContentRes> resList) {
        mResList = resList;
    }

    public List<ContentRes> getResList() {
        return mResList;
    }

    public void setResListWithSelfDMS(List<ContentRes> resList) {
        mResListWithSelfDMS = resList;
    }

    public List<ContentRes> getResListWithSelfDMS() {
        return mResListWithSelfDMS;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getUsbFolderId() {
        return mUsbFolderId;
    }

    public void setUsbFolderId(int id) {
        mUsbFolderId = id;
    }

    public void setHasTitleForUsb(boolean has) {
        mHasTitleForUsb = has;
    }

    public boolean hasTitleForUsb() {
        return mHasTitleForUsb;
    }

    public void setHasArtistForUsb(boolean has) {
        mHasArtistForUsb = has;
    }

    public boolean hasArtistForUsb() {
        return mHasArtistForUsb;
    }

    public void setHasAlbumForUsb(boolean has) {
        mHasAlbumForUsb = has;
    }

    public boolean hasAlbumForUsb() {
        return mHasAlbumForUsb;
    }

    public String getACC_1() {
        return mACC_1;
    }

    public void setACC_1(String ACC_1) {
        mACC_1 = ACC_1;
    }

    public String getACC_2() {
        return mACC_2;
    }

    public void setACC_2(String ACC_2) {
        mACC_2 = ACC_2;
    }

    public String getACC_3() {
        return mACC_3;
    }

    public void setACC_3(String ACC_3) {
        mACC_3 = ACC_3;
    }

    public String getACC_4() {
        return mACC_4;
    }

    public void setACC_4(String ACC_4) {
        mACC_4 = ACC_4;
    }

    public int getCDDATrackStartNo() {
        return mCDDATrackStartNo;
    }

    public void setCDDATrackStartNo(int trackNo) {
        mCDDATrackStartNo = trackNo;
    }

    public int getCDDATrackEndNo() {
        return mCDDATrackEndNo;
    }

    public void setCDDATrackEndNo(int trackNo) {
        mCDDATrackEndNo = trackNo;
    }

    /**
     * Every branch needs mSourceDevice to be set. Items from this device have artwork if they have
     * a content URI or an artwork URI, and media-server, TuneIn and Airable items need a non-empty
     * artwork URI. USB items and any other device type give false.
     */
    public boolean hasArtwork() {
        if (mSourceDevice.getDeviceType() == Device.DeviceType.SELF) {
            if (mUri != null) {
                return true;
            } else if (!TextUtils.isEmpty(mArtworkUri)) {
                return true;
            }
        } else if (mSourceDevice.getDeviceType() == Device.DeviceType.DMS) {
            if (!TextUtils.isEmpty(mArtworkUri)) {
                return true;
            }
        } else if (mSourceDevice.getDeviceType() == Device.DeviceType.TUNEIN) {
            if (!TextUtils.isEmpty(mArtworkUri)) {
                return true;
            }
        } else if (mSourceDevice.getDeviceType() == Device.DeviceType.AIRABLE_OTHERS
                || mSourceDevice.getDeviceType() == Device.DeviceType.AIRABLE_TIDAL) {
            if (!TextUtils.isEmpty(mArtworkUri)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSourceSELF() {
        return (mSourceDevice != null) && (mSourceDevice.getDeviceType() == Device.DeviceType.SELF);
    }

    public boolean isSourceUSB() {
        return (mSourceDevice != null) && (mSourceDevice.getDeviceType() == Device.DeviceType.USB);
    }

    /**
     * プロトコル情報(MIMEタイプ)からコーデック名と表示フォーマットを引くテーブル
     */
    private static ProtocolInfoToCodec[] piToCodecs = new ProtocolInfoToCodec[] {
            new ProtocolInfoToCodec("MP3", "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3", "%1$s %2$s"),
            new ProtocolInfoToCodec("MP3", "http-get:*:audio/x-mpeg:DLNA.ORG_PN=MP3", "%1$s %2$s"),
            new ProtocolInfoToCodec("WAV", "http-get:*:audio/wav", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("WAV", "http-get:*:audio/x-wav", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("WMA", "http-get:*:audio/ms-wma", "%1$s %2$s"),
            new ProtocolInfoToCodec("WMA", "http-get:*:audio/x-ms-wma", "%1$s %2$s"),
            new ProtocolInfoToCodec("LPCM", "http-get:*:audio/lpcm", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("LPCM", "http-get:*:audio/L16", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("LPCM", "http-get:*:audio/L8", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("AAC", "http-get:*:audio/x-mpeg-aac", "%1$s %2$s"),
            new ProtocolInfoToCodec("AAC", "http-get:*:audio/3gpp", "%1$s %2$s"),
            new ProtocolInfoToCodec("AAC", "http-get:*:audio/vnd.dlna.adts", "%1$s %2$s"),
            new ProtocolInfoToCodec("AAC", "http-get:*:audio/mp4", "%1$s %2$s"),
            new ProtocolInfoToCodec("MP4", "http-get:*:audio/m4a", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("FLAC", "http-get:*:audio/x-flac", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("FLAC", "http-get:*:audio/flac", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("AIFF", "http-get:*:audio/x-aiff", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("AIFF", "http-get:*:audio/aiff", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("DSD", "http-get:*:audio/dsd", "%1$s  %2$s"),
            new ProtocolInfoToCodec("DSD", "http-get:*:audio/x-dsd", "%1$s  %2$s"),
            // MIME type only
            new ProtocolInfoToCodec("MP3", "audio/mpeg", "%1$s %2$s"),
            new ProtocolInfoToCodec("WAV", "audio/x-wav", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("AAC", "audio/mp4", "%1$s %2$s"),
            new ProtocolInfoToCodec("AAC", "audio/aac", "%1$s %2$s"),
            new ProtocolInfoToCodec("AAC", "audio/aac-adts", "%1$s %2$s"),
            new ProtocolInfoToCodec("FLAC", "audio/flac", "%1$s %2$s %5$s %4$s"),

            new ProtocolInfoToCodec("MP3", "MP3", "%1$s %2$s"),
            new ProtocolInfoToCodec("WAV", "WAV", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("WMA", "WMA", "%1$s %2$s"),
            new ProtocolInfoToCodec("LPCM", "LPCM", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("AAC", "AAC", "%1$s %2$s"),
            // MPEG-4 Part 14/AAC
            new ProtocolInfoToCodec("MP4", "MP4", "%1$s %2$s %5$s %4$s"),
            // (Free Lossless Audio Codec)
            new ProtocolInfoToCodec("FLAC", "FLAC", "%1$s %2$s %5$s %4$s"),
            new ProtocolInfoToCodec("AIFF", "AIFF", "%1$s %2$s %5$s %4$s"),
            // Apple Lossless Audio Codec
            new ProtocolInfoToCodec("ALAC", "ALAC", "%1$s %2$s %5$s %4$s"),
            // Direct Stream Digital
            new ProtocolInfoToCodec("DSD", "DSD", "%1$s %2$s"),
            new ProtocolInfoToCodec("PCM", "PCM", "%1$s %2$s %5$s %4$s"),
    };

    /**
     * Codec Information分類およびフォーマッティング処理用のクラス
     */
    private static class ProtocolInfoToCodec {
        String mCodec;
        /**
         * Substring key matched with indexOf against a protocol-info or MIME string. piToCodecs is
         * scanned top to bottom and the first key found wins, which is why the full DLNA strings
         * come first, then the bare MIME types, then the bare codec names. For example,
         * "http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO_320" first contains "http-get:*:audio/mp4" and
         * maps to AAC.
         */
        String mProtocolInfo;
        /**
         * Positional format string: %1$s is the codec, %2$s the sample rate, %3$s the bitrate,
         * %4$s the bits per sample and %5$s the separator, in the argument order of the
         * String.format calls below. Lossless and PCM entries show rate, separator and bits, as in
         * "FLAC 44.100kHz / 24bit", while the other entries stop after the rate.
         */
        String mFormat;

        public ProtocolInfoToCodec(String codec, String protocolInfo, String format) {
            mCodec = codec;
            mProtocolInfo = protocolInfo;
            mFormat = format;
        }

        public String getCodec() {
            return mCodec;
        }

        public String getProtocolInfo() {
            return mProtocolInfo;
        }

        public String getFormat() {
            return mFormat;
        }
    }

    /** 値を1000で割る (Hz/bps を kHz/kbps に変換) */
    private String chgUnit(String input) {
        // The input must parse as a double; "44100" gives "44.100". The default locale chooses the
        // decimal mark, so some locales show "44,100".
        double kunit = Double.parseDouble(input);
        return String.format(Locale.getDefault(), "%.3f", kunit / 1000);
    }

    /** MIMETYPEからのフォーマッティング */
    private String getCodecMemeType() {
        // Fallback for items from this device that have no self-DMS resource list. Only the codec
        // is known, so the rate, bitrate and bits slots are empty. A MIME type of "audio/flac"
        // gives "FLAC" followed by the three spaces of the format, and a type with no table match,
        // or no type at all, gives "".
        String format = "";
        String codec = "";
        String mime = getMimeType();
        if (false == TextUtils.isEmpty(mime)) {

            String BR_unit = "";
            String SF_unit = "";
            if (false == TextUtils.isEmpty(BR_unit) && false == TextUtils.isEmpty(SF_unit)) {
                BR_unit = "/";
            }

            // プロトコル情報からコーデックを検索
            for (ProtocolInfoToCodec ptcl : piToCodecs) {
                String key = ptcl.getProtocolInfo();
                if (0 <= mime.indexOf(key)) {
                    codec = ptcl.getCodec();
                    format = ptcl.getFormat();
                    break;
                }
            }

            if (TextUtils.isEmpty(format)) {
                return "";
            } else {
                // フォーマット文字列に[Bitrate/SamplingRate]のパラメータも含むため, BR_unitを指定している
                return String.format(format, codec, "", "", "", BR_unit);
            }
        } else {
            return "";
        }
    }

    /** <res>が2つある場合の対応処理 **/
    private String getCodecForProtocolInfoTwo(List<ContentRes> itemInfoList) {
        // Handles items offered as two resources and needs at least two entries with non-null
        // protocol info. An AAC_ISO_192 and AAC_ISO_320 pair, in either order, reports "AAC", and
        // a WAV and LPCM pair, in either order, reports "WAV", each followed by the spaces of the
        // empty slots. Any other pair gives "", and rate and bits are never shown for pairs.
        String format = "";
        String[] codec = new String[2];
        String[] protocol = new String[2];

        protocol[0] = itemInfoList.get(0).getProtocolInfo();
        protocol[1] = itemInfoList.get(1).getProtocolInfo();

        // AACとAAChighの出力対応処理
        if (0 <= protocol[0].indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_192")
                && 0 <= protocol[1].indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_320")) {
            format = String.format("%1$s %2$s %5$s %4$s", "AAC", "", "", "", "");
            return format;
        } else if (0 <= protocol[0].indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_320")
                && 0 <= protocol[1].indexOf("audio/mp4:DLNA.ORG_PN=AAC_ISO_192")) {
            format = String.format("%1$s %2$s %5$s %4$s", "AAC", "", "", "", "");
            return format;
        } else {
            // プロトコル情報からコーデックを検索
            for (ProtocolInfoToCodec ptcl : piToCodecs) {
                String key = ptcl.getProtocolInfo();
                if (0 <= protocol[0].indexOf(key)) {
                    codec[0] = ptcl.getCodec();
                    break;
                }
            }

            // The second resource is looked up only when the first maps to WAV or LPCM, because
            // only that pairing is reported. For example, a first protocol starting
            // "http-get:*:audio/L16" maps to LPCM, a second one starting "http-get:*:audio/wav"
            // maps to WAV, and the result is "WAV".
            if (!TextUtils.isEmpty(codec[0]) && (codec[0].equals("WAV") || codec[0].equals("LPCM"))) {
                for (ProtocolInfoToCodec ptcl : piToCodecs) {
                    String key = ptcl.getProtocolInfo();
                    if (0 <= protocol[1].indexOf(key)) {
                        codec[1] = ptcl.getCodec();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(codec[1])
                        && ((codec[0].equals("WAV") && codec[1].equals("LPCM"))
                        || (codec[0].equals("LPCM") && codec[1].equals("WAV")))) {
                    format = String.format("%1$s %2$s %5$s %4$s", "WAV", "", "", "", "");
                    return format;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    /** 自機DMSの<res>リストからのフォーマッティング **/
    private String getCodecProtocolInfoWithSelfDMS() {
        // Formats this device's own media-server resources. One resource gives the codec with
        // scaled units, two go through getCodecForProtocolInfoTwo, and zero or more than two give
        // "". With protocol "http-get:*:audio/x-flac:*", rate "96000" and bits "24", the result is
        // "FLAC 96.000kHz / 24bit".
        String format = "";

        if (mResListWithSelfDMS != null) {

            if (mResListWithSelfDMS.size() == 1) {
                String codec = "";
                String protocol = mResListWithSelfDMS.get(0).getProtocolInfo();

                String SF = mResListWithSelfDMS.get(0).getSampleFrequency();
                String BR = mResListWithSelfDMS.get(0).getBitrate();
                String BS = mResListWithSelfDMS.get(0).getBitsPerSample();

                String SF_unit = "";
                if (TextUtils.isEmpty(SF)) {
                    SF_unit = "";
                } else {
                    SF_unit = chgUnit(SF) + "kHz";
                }
                // Starts as the bare unit, so a missing bitrate still yields "kbps".
                String BR_unit = "kbps";
                if (!TextUtils.isEmpty(BR)) {
                    BR_unit = chgUnit(BR) + "kbps";
                }
                String BS_unit = "";
                if (TextUtils.isEmpty(BS)) {
                    BS_unit = "";
                } else {
                    BS_unit = BS + "bit";
                }
                // The slash is added only when both the rate and the bits are present, so a
                // missing value leaves no dangling separator.
                String separator = "";
                if (!TextUtils.isEmpty(SF_unit) && !TextUtils.isEmpty(BS_unit)) {
                    separator = "/";
                }

                // プロトコル情報からコーデックを検索
                for (ProtocolInfoToCodec ptcl : piToCodecs) {
                    String key = ptcl.getProtocolInfo();
                    if (0 <= protocol.indexOf(key)) {
                        codec = ptcl.getCodec();
                        format = ptcl.getFormat();
                        break;
                    }
                }
                if (TextUtils.isEmpty(format)) {
                    return "";
                } else {
                    return String.format(format, codec, SF_unit, BR_unit, BS_unit, separator);
                }

            } else if (mResListWithSelfDMS.size() == 2) {
                return getCodecForProtocolInfoTwo(mResListWithSelfDMS);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Builds the codec line shown for the item, choosing the path by source. Items from this
     * device use their self-DMS resources or fall back to the MIME type, and USB items print the
     * raw resource values without unit conversion. Items from any other source, or with no device,
     * format a single resource with units or a pair through getCodecForProtocolInfoTwo. An empty
     * string means nothing could be derived.
     */
    public String getCodecInformaton() {
        String format = "";
        if (isSourceSELF()) {

            if (mResListWithSelfDMS == null) {
                return getCodecMemeType();
            } else {
                return getCodecProtocolInfoWithSelfDMS();
            }

        } else if (isSourceUSB()) {

            // USB values are printed as stored: a rate of "44100" and bits of "16" for FLAC give
            // "FLAC 44100 / 16", with no kHz or bit suffix.
            if (mResList != null && mResList.size() == 1) {

                String codec = "";
                String protocol = mResList.get(0).getProtocolInfo();
                String SF = mResList.get(0).getSampleFrequency();
                String BR = mResList.get(0).getBitrate();
                String BS = mResList.get(0).getBitsPerSample();

                if (TextUtils.isEmpty(SF)) {
                    SF = "";
                }
                if (TextUtils.isEmpty(BR)) {
                    BR = "";
                }
                if (TextUtils.isEmpty(BS)) {
                    BS = "";
                }
                String separator = "/";
                if (null == SF || null == BS || TextUtils.isEmpty(SF) || TextUtils.isEmpty(BS)) {
                    separator = ""; // SF,BSのどちらかが空なら区切りなし
                }

                // プロトコル情報からコーデックを検索
                for (ProtocolInfoToCodec ptcl : piToCodecs) {
                    String key = ptcl.getProtocolInfo();
                    if (0 <= protocol.indexOf(key)) {
                        codec = ptcl.getCodec();
                        format = ptcl.getFormat();
                        break;
                    }
                }
                if (TextUtils.isEmpty(format)) {
                    return "";
                } else {
                    return String.format(format, codec, SF, BR, BS, separator);
                }

            } else {
                return "";
            }

        } else {

            if (mResList != null ) {
                if (mResList.size() == 1) {
                    String codec = "";
                    String mime = mResList.get(0).getProtocolInfo();
                    String SF = mResList.get(0).getSampleFrequency();
                    String BR = mResList.get(0).getBitrate();
                    String BS = mResList.get(0).getBitsPerSample();

                    // プロトコル情報からコーデックを検索
                    for (ProtocolInfoToCodec ptcl : piToCodecs) {
                        String key = ptcl.getProtocolInfo();
                        if (0 <= mime.indexOf(key)) {
                            codec = ptcl.getCodec();
                            format = ptcl.getFormat();
                            break;
                        }
                    }

                    String SF_unit = "";
                    if (TextUtils.isEmpty(SF)) {
                        SF_unit = "";
                    } else if (codec.equals("DSD")) {
                        // DSD rates are scaled twice to MHz, e.g. "2822400" becomes 2822.4 and
                        // then "2.822MHz".
                        SF_unit = chgUnit(String.valueOf(Double.parseDouble(SF) / 1000)) + "MHz";
                    } else {
                        SF_unit = chgUnit(SF) + "kHz";
                    }
                    String BR_unit = "kbps";
                    if (!TextUtils.isEmpty(BR)) {
                        BR_unit = chgUnit(BR) + "kbps";
                    }
                    String BS_unit = "";
                    if (TextUtils.isEmpty(BS)) {
                        BS_unit = "";
                    } else {
                        BS_unit = BS + "bit";
                    }

                    String separator = "";
                    if (!TextUtils.isEmpty(SF_unit) && !TextUtils.isEmpty(BS_unit)) {
                        separator = "/";
                    }
                    if (TextUtils.isEmpty(format)) {
                        return "";
                    } else {
                        return String.format(format, codec, SF_unit, BR_unit, BS_unit, separator);
                    }

                } else if (mResList.size() == 2) {
                    return getCodecForProtocolInfoTwo(mResList);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    public boolean isSourceDMS() {
        return (mSourceDevice != null) && (mSourceDevice.getDeviceType() == Device.DeviceType.DMS);
    }


    public boolean isSourceTuneIn() {
        return (mSourceDevice != null) && (mSourceDevice.getDeviceType() == Device.DeviceType.TUNEIN);
    }

    public boolean isSourceAirable() {
        return (mSourceDevice != null) &&
                ((mSourceDevice.getDeviceType() == Device.DeviceType.AIRABLE_OTHERS)
                || (mSourceDevice.getDeviceType() == Device.DeviceType.AIRABLE_TIDAL));
    }

    public boolean getCannotPlay() {
        return mCannotPlay;
    }

    public void setCannotPlay(boolean tf) {
        mCannotPlay = tf;
    }

    public boolean cannotPlay() {
        return mCannotPlay;
    }

    public void setSelected(boolean tf) {
        mSelected = tf;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public int getDurationJack() {
        return mDurationJack;
    }

    public void setDurationJack(int duration) {
        mDurationJack = duration;
    }

    public void setHighRes(boolean highRes) {
        mHighRes = highRes;
    }

    public boolean isHighRes() {
        return this.mHighRes;
    }

    public boolean isDiga() {
        return SOURCE_CODE_DIGA == mSourceCode;
    }

    public void setSourceCodeNone() {
        mSourceCode = SOURCE_CODE_NONE;
    }

    public void setSourceCodeDiga() {
        mSourceCode = SOURCE_CODE_DIGA;
    }

    public int getSourceCode() {
        return mSourceCode;
    }

    public int getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(int playlistId) {
        mPlaylistId = playlistId;
    }

    public boolean isPlaylist() {
        return mPlaylistId > 0;
    }

    public boolean isRecentlyPlayed() {
        return mPlaylistId == 0;
    }

    public void setSearchStr(String searchStr) {
        mSearchStr = searchStr;
    }

    public String getSearchStr() {
        return mSearchStr;
    }

    public void setUrlTuneIn(String url) {
        mUrlTuneIn = url;
    }

    public String getUrlTuneIn() {
        return mUrlTuneIn;
    }

    /**
     * Cache shared by all instances and threads, keyed by the URL of a TuneIn item's first
     * resource; the synchronized wrapper makes each single map call atomic.
     */
    private static Map<String, List<TuneInUrl>> mTuneInUrlMap = Collections.synchronizedMap(
            new HashMap<String, List<TuneInUrl>>());

    /**
     * One stream entry from a TuneIn JSON response: its URL, whether its playlist type is "pls",
     * and whether its media type is MP3.
     */
    public static class TuneInUrl {
        private String mUrl;
        private boolean mPls;
        private boolean mIsMP3;

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setPlaylist() {
            mPls = true;
        }

        public boolean isPlaylist() {
            return mPls;
        }

        public void setIsMP3() {
            mIsMP3 = true;
        }

        public boolean isMP3() {
            return mIsMP3;
        }

    }

    /**
     * Empties the shared cache, so the next getUrl call for any item fetches again.
     */
    public static void clearTuneInUrlMap() {
        if (null != mTuneInUrlMap) {
            mTuneInUrlMap.clear();
        }
    }

    /**
     * Returns the stream entries for a TuneIn item. On a cache miss it appends "&render=json" to
     * the first resource URL and reads the JSON over the network on the calling thread, so on
     * Android it must not run on the main thread. focusedContent must be non-null, and non-TuneIn
     * items or items without resources get a new empty list. A cache hit returns the cached list
     * itself, shared with every later caller.
     */
    public static List<TuneInUrl> getUrl(Content focusedContent) {
        if (null == mTuneInUrlMap) {
            return new ArrayList<>();
        }

        if (!focusedContent.isSourceTuneIn()) {
            return new ArrayList<>();
        }

        List<ContentRes> resList = focusedContent.getResList();
        if (resList != null && resList.size() > 0) {
            String baseUrl = resList.get(0).getUrl();
            if (mTuneInUrlMap.containsKey(baseUrl)) {
                return mTuneInUrlMap.get(baseUrl);
            }
            List<TuneInUrl> urlList = new ArrayList<>();
            MyLog.i(true, "Content.getUrl", "@@@@@@@@@@@@[" + baseUrl + "]");
            URLConnection uc = null;
            try {
                // The base URL must already carry a query string, because the parameter is
                // appended with "&".
                URL url = new URL(baseUrl + "&render=json");
                uc = url.openConnection();
                uc.connect();
                // No charset is given, so InputStreamReader decodes the response with the platform
                // default.
                JsonReader reader = new JsonReader(new InputStreamReader(uc.getInputStream()));
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    switch (key) {
                        // Each object in the "body" array becomes one TuneInUrl, which is added to
                        // the list when its "URL" or "url" key is read; an object without either
                        // key is dropped. The flags are set on that same object, so they count
                        // whatever their position among the keys. For
                        // {"body":[{"url":...,"playlist_type":"pls","media_type":"mp3"}]}, the
                        // list holds one entry with isPlaylist and isMP3 both true.
                        case "body":
                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                reader.beginArray();
                            }
                            while (reader.peek() != JsonToken.END_ARRAY) {
                                reader.beginObject();
                                TuneInUrl tuneInUrl = new TuneInUrl();
                                while (reader.hasNext()) {
                                    key = reader.nextName();
                                    switch (key) {
                                        case "URL":
                                        case "url":
                                            tuneInUrl.setUrl(reader.nextString());
                                            urlList.add(tuneInUrl);
                                            break;
                                        case "playlist_type":
                                            if ("pls".equals(reader.nextString())) {
                                                tuneInUrl.setPlaylist();
                                            }
                                            break;
                                        case "media_type":
                                            String type = reader.nextString();
                                            if ("MP3".equals(type) || "mp3".equals(type)) {
                                                tuneInUrl.setIsMP3();
                                            }
                                            break;
                                        default:
                                            reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            }
                            if (reader.peek() == JsonToken.END_ARRAY) {
                                reader.endArray();
                            }
                            break;
                        default:
                            reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                // NOP
            } finally {
                if (null != uc && uc instanceof HttpURLConnection) {
                    ((HttpURLConnection)uc).disconnect();
               }
            }
            // Only a non-empty result is cached, so after an IOException from the connection or
            // the JSON syntax, or after an empty body, the next call fetches again. Entries read
            // before an IOException are still returned and cached.
            if (urlList.size() > 0) {
                mTuneInUrlMap.put(baseUrl, urlList);
            }
            return urlList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Downloads a PLS playlist and returns its stream URLs in order, on the calling thread.
     * Entries are taken only while they run File1, File2 and so on in sequence, because i advances
     * only on a match: the lines "File1=a", "Title1=x", "File2=b", "File4=c" give [a, b]. Any
     * exception is swallowed and the entries read so far are returned; a null or empty URL returns
     * an empty list without connecting.
     */
    public static List<String> getPlsUrl(String plsUrl) {
        if (TextUtils.isEmpty(plsUrl)) {
            return new ArrayList<>();
        }
        List<String> ret = new ArrayList<>();
        int i = 1;
        HttpURLConnection uc = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(plsUrl);
            // The cast needs an http or https URL; any other scheme fails the cast, the catch
            // below takes it, and the result is an empty list.
            uc = (HttpURLConnection)url.openConnection();
            uc.connect();
            reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String readLine;
            StringBuffer sb = new StringBuffer();
            while ((readLine = reader.readLine()) != null) {
                if (readLine.startsWith("File"+i+"=")) {
                    ret.add(readLine.substring(("File"+i+"=").length()));
                    i++;
                }
                // The whole body is also collected, but only for the log line below.
                sb.append(readLine + "\n");
            }
            readLine = sb.toString();
            if (!TextUtils.isEmpty(readLine)) {
                MyLog.i(true, "Content.getPlsUrl", "[" + readLine + "]");
            }
        } catch (Exception ignore) {
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            if (null != uc) {
                uc.disconnect();
            }
        }
        return ret;
    }

    public void setMood(String data) {
        mMood = data;
    }

    public String getMood() {
        return mMood;
    }

    /**
     * Works like setPath: a value with the "airable:" prefix also restores the Airable id list
     * written by setAirableId. Objects that are not collections, and read errors, leave the ids as
     * they are, and the string is stored either way.
     */
    public void setFolderHistory(String data) {
        if (!TextUtils.isEmpty(data) && data.startsWith(AIRABLE_ID_PREFIX)) {
            byte[] bytes = Base64.decode(
                    data.substring(AIRABLE_ID_PREFIX.length()), Base64.DEFAULT);
            ObjectInputStream in = null;
            try {
                in = openAirableStream(bytes);
                Object obj = in.readObject();
                if (obj instanceof Collection<?>) {
                    // Replaces the ids, as setAirableId does.
                    mAirableId.clear();
                    mAirableId.addAll((Collection<?>)obj);
                }
            } catch (IOException e) {
                // NOP
            } catch (ClassNotFoundException e) {
                // NOP
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOP
                    }
                }
            }
        }
        mFolderHistory = data;
    }

    public String getFolderHistory() {
        return mFolderHistory;
    }

    public void setChannel(String data) {
        mChannel = data;
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Compares items by source. Items from this device match by path, media-server items by
     * resource URLs, TuneIn items by their TuneIn URL and Airable items by content id. Items from
     * different sources, and USB items or items with no device, never match. A null path, list,
     * URL or id gives false, except that a null entry inside the resource lists is skipped.
     */
    public boolean isSame(Content c) {
        if (null == c) {
            return false;
        }

        if (isSourceSELF() && c.isSourceSELF()) {
            if (null == getPath() || null == c.getPath() || !getPath().equals(c.getPath())) {
                return false;
            }
            return true;
        }

        if (isSourceDMS() && c.isSourceDMS()) {
            if (null == getResList() || null == c.getResList()
                    || getResList().size() != c.getResList().size()) {
                return false;
            }
            boolean ret = true;
            // Lists of equal size are compared index by index, so the same resources in another
            // order do not match.
            for (int i = 0; i < getResList().size(); i++) {
                if (getResList().get(i) == null || c.getResList().get(i) == null) {
                    continue;
                }
                if (getResList().get(i).getUrl().equals(c.getResList().get(i).getUrl())==false) {
                    ret = false;
                    break;
                }
            }
            return ret;
        }

        if (isSourceTuneIn() && c.isSourceTuneIn()) {
            if (null == getUrlTuneIn() || null == c.getUrlTuneIn()
                    || !getUrlTuneIn().equals(c.getUrlTuneIn())) {
                return false;
            }
            return true;
        }

        if (isSourceAirable() && c.isSourceAirable()) {
            if (null == getContentId() || null == c.getContentId()
                    || !getContentId().equals(c.getContentId())) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Returns the live list, not a copy; changes made through it do not update mFolderHistory.
     */
    public List<Object> getAirableId() {
        return mAirableId;
    }

    /**
     * Replaces the ids with c's elements. When c is non-empty, it also stores c in mFolderHistory,
     * Java-serialized and Base64-encoded after "airable:", so that setFolderHistory can restore
     * it, but only for element classes that isAirableClass allows. c must not be this object's own
     * list from getAirableId, because clear() would empty it before the copy. A null or empty c
     * clears the ids but leaves mFolderHistory unchanged.
     */
    public void setAirableId(List<Object> c) {
        mAirableId.clear();
        if (null != c && !c.isEmpty()) {
            mAirableId.addAll(c);
            ByteArrayOutputStream serialized = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = null;
            try {
                objectOutputStream = new ObjectOutputStream(serialized);
                objectOutputStream.writeObject(c);
            } catch (IOException e) {
                // NOP
            } finally {
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (IOException e) {
                        // NOP
                    }
                }
            }
            mFolderHistory = AIRABLE_ID_PREFIX + Base64.encodeToString(serialized.toByteArray(), Base64.DEFAULT);
        }
    }

    /**
     * Immutable pair of a title and a URL attached to an item; only code in this package can
     * create one or add it through addAction.
     */
    public static final class Action implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String mTitle;
        private final String mUrl;
        Action(String title, String url) {
            mTitle = title;
            mUrl = url;
        }
        public String getTitle() {
            return mTitle;
        }
        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Live list handed out by getActions; it starts empty for every new Content, copies included.
     */
    private final List<Action> mActions = new ArrayList<>();

    public List<Action> getActions() {
        return mActions;
    }

    void addAction(Action action) {
        mActions.add(action);
    }

    /**
     * Skip quota read from an Airable entry map: mUrl is requested by consumeSkipCount, mAvailable
     * is the remaining count and mStatus is requested by refreshSkipAvailable. setSkipInfo writes
     * it into mPath, and setPath reads it back; being in this app's package, it passes
     * isAirableClass.
     */
    private static class AirableSkipInfo implements Serializable {
        private static final long serialVersionUID = -1L;
        final String mUrl;
        final int mAvailable;
        final String mStatus;
        AirableSkipInfo(String url, int available, String status) {
            mUrl = url;
            mAvailable = available;
            mStatus = status;
        }
    }

    public synchronized boolean hasSkipInfo() {
        return mAirableSkipInfo != null;
    }

    /**
     * With no skip info, a skip is allowed; otherwise a remaining count of 0 or less blocks it, so
     * available 3 allows a skip and 0 does not.
     */
    public synchronized boolean isSkipAvailable() {
        return mAirableSkipInfo == null || mAirableSkipInfo.mAvailable > 0;
    }

    /**
     * Asks the Airable client for the entry at the status URL and, if one comes back, replaces the
     * skip info with its map. With no skip info or a null entry, nothing changes.
     */
    public void refreshSkipAvailable() {
        if (null != mAirableSkipInfo) {
            Entry entry =
                    PmsApplication.getAirableClient().execGetEntry(mAirableSkipInfo.mStatus);
            if (null != entry) {
                setSkipInfo(entry.getMap());
            }
        }
    }

    /**
     * Works like refreshSkipAvailable but requests the stored url instead of the status one; the
     * returned map, if any, replaces the skip info.
     */
    public void consumeSkipCount() {
        if (null != mAirableSkipInfo) {
            Entry entry =
                    PmsApplication.getAirableClient().execGetEntry(mAirableSkipInfo.mUrl);
            if (null != entry) {
                setSkipInfo(entry.getMap());
            }
        }
    }

    /**
     * Accepts the map only when "url" and "status" are strings and "available" is a number.
     * intValue truncates the number, so 2.7 becomes 2. A null map or any other shape leaves the
     * current skip info and path untouched. On success, the info is also serialized into mPath as
     * "airable:" plus Base64, which setPath decodes again, so a stored path carries the quota with
     * it.
     */
    public synchronized void setSkipInfo(@SuppressWarnings("rawtypes") Map map) {
        if (null == map) {
            return;
        }
        Object urlObj = map.get("url");
        Object availableObj = map.get("available");
        Object statusObj = map.get("status");
        if (urlObj instanceof String && availableObj instanceof Number && statusObj instanceof String) {
            mAirableSkipInfo = new AirableSkipInfo((String)urlObj, ((Number)availableObj).intValue(), (String)statusObj);
            ByteArrayOutputStream serialized = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = null;
            try {
                objectOutputStream = new ObjectOutputStream(serialized);
                objectOutputStream.writeObject(mAirableSkipInfo);
            } catch (IOException e) {
                // NOP
            } finally {
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (IOException e) {
                        // NOP
                    }
                }
            }
            mPath = AIRABLE_ID_PREFIX + Base64.encodeToString(serialized.toByteArray(), Base64.DEFAULT);
        }
    }

    /**
     * Drops the quota and the path that carried it, so isSkipAvailable becomes true and getPath
     * returns null.
     */
    public synchronized void clearSkipInfo() {
        mAirableSkipInfo = null;
        mPath = null;
    }
}
