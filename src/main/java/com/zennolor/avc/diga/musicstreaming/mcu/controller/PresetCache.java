/*
 * Keeps preset track details on disk and in memory: one JSON file per uuid in the app cache
 * directory, plus a version file that is checked once when the shared instance is built.
 * WriteCDDBInfCache turns a list of McuContent into a {"Cache":[...]} object and writes it to that
 * uuid's file. ReadCDDBInfCache parses the file back, empties the seven parallel lists and refills
 * four of them with the entries whose Uuid matches. Callers then read fields by position through
 * the index getters, which give an empty string past the end of a list. DelCDDBInfCache removes
 * every per-uuid file but leaves the version file.
 */
package com.zennolor.avc.diga.musicstreaming.mcu.controller;

import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetCache {
    /**
     * Written as the only line of the version file; a file whose first line holds any other value
     * has the version file rewritten with this value.
     */
    private static final String PRESET_CACHE_VERSION = "1";
    private static final String PRESET_VERSION_FILE_NAME = "PRESET_Inf_version.txt";
    /**
     * A preset list for uuid abc is stored as PRESET_Inf_uuid_abc.txt in the cache directory, and
     * DelCDDBInfCache finds these files by this prefix.
     */
    private static final String PRESET_FILE_PREFIX = "PRESET_Inf_uuid_";
    private static final String PRESET_FILE_SUFFIX = ".txt";
    private static final int CACHE_MAX_COUNT = 25;
    /**
     * Key of the JSON array that holds one object per preset in each uuid file.
     */
    private static final String TAG_CACHE = "Cache";
    private static final String TAG_UUID = "Uuid";
    private static final String TAG_TITLE = "Title";
    private static final String TAG_ALBUM = "Album";
    private static final String TAG_ARTIST = "Artist";
    private static final String TAG_ARTWORK = "Artwork";
    private static final String TAG_ARTWORK_FOR_LIST = "ArtworkForList";
    private static final String TAG_CHANNEL = "Channel";
    private static final String TAG = "PresetCache";

    // owner
    private final Context mContext;

    // instance
    private static PresetCache gnPresetInfCache = null;

    /**
     * Parallel lists: entry i of each describes the same preset, because ReadCDDBInfCache appends
     * to them together in one loop pass. The setters append rather than replace, so calling one
     * alone shifts that list out of step with the others.
     */
    private final ArrayList<String> mUuid = new ArrayList<>();
    private final ArrayList<String> mTitle = new ArrayList<>();
    private final ArrayList<String> mAlbum = new ArrayList<>();
    private final ArrayList<String> mArtist = new ArrayList<>();
    private final ArrayList<String> mArtWorkUri = new ArrayList<>();
    private final ArrayList<String> mArtWorkUriForList = new ArrayList<>();
    private final ArrayList<String> mChannel = new ArrayList<>();


    private enum PresetInf {
        PRESET_UUID,
        PRESET_TITLE,
        PRESET_ALBUM,
        PRESET_ARTIST,
        PRESET_ARTWORK,
        PRESET_ARTWORK_FOR_LIST,
        PRESET_CHANNEL,
    }

    /**
     * Private so that only getInstance builds the object; the version check therefore runs once,
     * for the shared instance.
     */
    private PresetCache(Context context) {

        mContext = context;
        // Cache version change check
        chkCDDBInfVersion();

    }

    /**
     * Lazily creates the shared instance; the Context of the first call is kept and later contexts
     * are ignored. Synchronized so two first calls cannot both construct it and both run the
     * version check.
     */
    public static synchronized PresetCache getInstance(Context context) {
        if (null == gnPresetInfCache) {
            gnPresetInfCache = new PresetCache(context);
        }
        return gnPresetInfCache;
    }

    private void setUuid(String uuid) {
        mUuid.add(uuid);
    }

    /**
     * Returns an empty string when index is at or past the end, e.g. index 3 after a read that
     * found 3 entries; a negative index still reaches ArrayList.get and throws
     * IndexOutOfBoundsException.
     */
    public String getUuid(int index) {
        if (index < mUuid.size()){
            return mUuid.get(index);
        }else {
            return "";
        }

    }

    private void setTitle(String title) {
        mTitle.add(title);
    }

    public String getTitle(int index) {

        if (index < mTitle.size()){
            return mTitle.get(index);
        }else {
            return "";
        }

    }

    public void setAlbum(String album) {
        mAlbum.add(album);
    }

    /**
     * ReadCDDBInfCache clears this list and does not refill it, so after a read this returns an
     * empty string unless setAlbum has appended entries since.
     */
    public String getAlbum(int index) {

        if (index < mAlbum.size()){
            return mAlbum.get(index);
        }else {
            return "";
        }

    }

    private void setArtist(String artist) {
        mArtist.add(artist);
    }

    public String getArtist(int index) {

        if (index < mArtist.size()){
            return mArtist.get(index);
        }else {
            return "";
        }

    }

    public void setArtWorkUri(String uri) {
        mArtWorkUri.add(uri);
    }

    /**
     * As with getAlbum, a read empties both artwork lists, and only setArtWorkUri and
     * setArtWorkUriForList add to them.
     */
    public String getArtWorkUri(int index) {

        if (index < mArtWorkUri.size()){
            return mArtWorkUri.get(index);
        }else {
            return "";
        }

    }

    public void setArtWorkUriForList(String uri) {
        mArtWorkUriForList.add(uri);
    }

    public String getArtWorkUriForList(int index) {

        if (index < mArtWorkUriForList.size()){
            return mArtWorkUriForList.get(index);
        }else {
            return "";
        }

    }

    private void setChannel(String channel) {
        mChannel.add(channel);
    }

    public String getChannel(int index) {
        if (index < mChannel.size()){
            return mChannel.get(index);
        }else {
            return "";
        }

    }

    /**************
     * ファイル
     **************/
    /* バージョンファイルチェック */
    private void chkCDDBInfVersion(){
        File cddbFile = null;
        BufferedReader bufreader = null;
        // Only the first line of the version file is read. If the file is missing, all preset
        // files are deleted and the version file is created. If the first line is "0", the version
        // file is rewritten as "1" and the preset files stay. If it is "1", or the file is empty,
        // nothing changes.
        cddbFile = new File(mContext.getCacheDir(), PRESET_VERSION_FILE_NAME);
        try {
            if (!cddbFile.exists()) {

                initPresetInf(true);
                return;
            }
            bufreader = new BufferedReader(new FileReader(cddbFile));
            String CacheVersion = bufreader.readLine();
            if (CacheVersion != null) {
                MyLog.i(false, TAG, "FileCacheVersion = " + CacheVersion);
                MyLog.i(false, TAG, "SoftCacheVersion = " + PRESET_CACHE_VERSION);
                if (!CacheVersion.equals(PRESET_CACHE_VERSION)) {
                    // Cache version change
                    initPresetInf(false);
                }
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheVersionFile Read Error = " + e);
        } finally {
            if (bufreader != null) {
                try {
                    bufreader.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheVersionFile Close Error = " + e);
                }
            }
        }
    }

    /* バージョンファイル初期化 */
    private void initPresetInf(boolean brandnew) {
        // Delete All PresetInf Cache
        if (brandnew) {
            // Only a fresh start deletes the per-uuid files; a version change keeps them.
            DelCDDBInfCache();
        }

        BufferedWriter bufwriter = null;
        try {
            File cddbFile = new File(mContext.getCacheDir(), PRESET_VERSION_FILE_NAME);
            // createNewFile returns false when the file already exists, which is the
            // version-change case; the exists check below then lets FileWriter truncate and
            // rewrite it.
            cddbFile.createNewFile();
            if (cddbFile.exists()) {
                bufwriter = new BufferedWriter(new FileWriter(cddbFile));
                bufwriter.write(PRESET_CACHE_VERSION);
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheVersionFile Write Error = " + e);
        } finally {
            if (bufwriter != null) {
                try {
                    bufwriter.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheVersionFile Close Error = " + e);
                }
            }
        }
    }

    /* JSON ReadCacheFile */
    private String getPresetCacheString(final String peusuuid) {
        InputStream input = null;
        if (peusuuid == null) {
            return null;
        }
        try {
            // A missing file raises FileNotFoundException, an IOException, so the caller gets an
            // empty string, the same as for an empty file.
            input = new FileInputStream(mContext.getCacheDir() + "/" + PRESET_FILE_PREFIX + peusuuid + PRESET_FILE_SUFFIX);
            int iSize;
            // The size comes from available(), and the bytes are taken with a single read call
            // into a buffer of that size, then decoded with the platform default charset.
            iSize = input.available();
            if (iSize == 0) {
                return "";
            }
            byte [] buffer = new byte [iSize];
            input.read(buffer);
            return new String(buffer);
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheFile Read Error = " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheFile Close Error = " + e);
                }
            }
        }
        return "";
    }

    public void WriteCDDBInfCache(final String peusuuid, final List<McuContent> cddbList) {
        BufferedWriter bufwriter = null;
        File cddbFile = null;
        fileCheckCDDBInf();

        try {
            // Each uuid has its own file, so a write replaces that uuid's previous presets
            // entirely; FileWriter truncates an existing file.
            cddbFile = new File(mContext.getCacheDir(), PRESET_FILE_PREFIX + peusuuid + PRESET_FILE_SUFFIX);
            cddbFile.createNewFile();

            JSONObject cddb = new JSONObject();
            JSONArray cd = new JSONArray();
            for (Content cddbInf : cddbList) {
                JSONObject data = new JSONObject();
                // Every entry records the uuid it was written under, and ReadCDDBInfCache keeps
                // only entries whose Uuid equals the requested one. Null fields become empty
                // strings so that getString finds every key on read.
                data.put(TAG_UUID, peusuuid);
                data.put(TAG_TITLE, (cddbInf.getTitle() == null)
                        ? ""
                        : cddbInf.getTitle());
                data.put(TAG_ALBUM, (cddbInf.getAlbum() == null)
                        ? ""
                        : cddbInf.getAlbum());
                data.put(TAG_ARTIST, (cddbInf.getArtist() == null)
                        ? ""
                        : cddbInf.getArtist());
                data.put(TAG_ARTWORK, (cddbInf.getArtworkUri() == null)
                        ? ""
                        : cddbInf.getArtworkUri());
                data.put(TAG_ARTWORK_FOR_LIST, (cddbInf.getArtworkUriForList() == null)
                        ? ""
                        : cddbInf.getArtworkUriForList());
                data.put(TAG_CHANNEL, (cddbInf.getChannel() == null)
                        ? ""
                        : cddbInf.getChannel());
                cd.put(data);
                MyLog.i(false, TAG, "New Json = " + data.toString(4));
            }
            // An empty list still writes {"Cache":[]}, which a later read turns into a count of 0.
            cddb.put(TAG_CACHE, cd);

            if (cddbFile.exists()) {
                bufwriter = new BufferedWriter(new FileWriter(cddbFile));
                PrintWriter pw = new PrintWriter(bufwriter);
                pw.write(cddb.toString());
                pw.close();
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheFile Write Error = " + e);
        } catch (JSONException e) {
            MyLog.i(false, TAG, "CacheFile Json Error = " + e);
        }
    }

    /**
     * Returns the number of matching entries loaded, or 0 when the file is missing or empty.
     * Example: a file with three entries for uuid u gives 3, and indices 0 to 2 then work in
     * getUuid, getTitle, getArtist and getChannel.
     */
    public int ReadCDDBInfCache(final String peusuuid) {

        String jsoncddb;

        // JSONのチェック
        jsoncddb = getPresetCacheString(peusuuid);
        if (jsoncddb.isEmpty()) {
            return 0;						// ファイル無し
        }

        int Num = 0;
        try {
            // The lists are emptied only when the file has content; a missing or empty file leaves
            // the previous read's data in place.
            if (!mUuid.isEmpty() || !mTitle.isEmpty() || !mAlbum.isEmpty() || !mArtist.isEmpty() || !mArtWorkUri.isEmpty() || !mArtWorkUriForList.isEmpty() || !mChannel.isEmpty()){
                mUuid.clear();
                mTitle.clear();
                mAlbum.clear();
                mArtist.clear();
                mArtWorkUri.clear();
                mArtWorkUriForList.clear();
                mChannel.clear();
            }

            JSONObject jsonObj = new JSONObject(jsoncddb);
            JSONArray cacheArray = jsonObj.getJSONArray(TAG_CACHE);
            int Count = cacheArray.length();
            for (int i=0; i<Count; i++) {
                JSONObject content = cacheArray.getJSONObject(i);
                // getString throws JSONException if any of the four keys read here is absent. The
                // catch then returns the count so far, leaving the lists filled up to the failing
                // entry.
                if (peusuuid.equals(content.getString(TAG_UUID))) {
                    setUuid(content.getString(TAG_UUID));
                    setTitle(content.getString(TAG_TITLE));
                    setArtist(content.getString(TAG_ARTIST));
                    setChannel(content.getString(TAG_CHANNEL));
                    Num++;
                }
            }
            return Num;
        } catch (JSONException e) {
            MyLog.i(false, TAG, "CacheFile Json Error = " + e);
            return Num;
        }
    }

    public void DelCDDBInfCache() {

        File dir = new File(mContext.getCacheDir().getPath());
        // listFiles returns null when the directory cannot be listed, in which case nothing is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The pattern anchors on the prefix and accepts any ending, so
                // PRESET_Inf_version.txt does not match and survives; the result of delete is not
                // checked.
                if (file.getName().matches("^" + PRESET_FILE_PREFIX + ".*")) {
                    file.delete();
                }
            }
        }
    }

    private void fileCheckCDDBInf(){
    }
}
