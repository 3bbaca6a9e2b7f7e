/*
 * Keeps per-disc track metadata (title, album, artist, two artwork URIs, mood) in a JSON file in
 * the app cache directory, under the key "Cache", as an array of entries tagged with the disc's
 * TOC string. Construction checks a separate version file and converts a version-1 file of
 * comma-separated lines to the JSON layout. WriteCDDBInfCache first evicts the oldest TOC once the
 * cache holds CACHE_MAX_COUNT runs of TOCs, then appends one entry per Content. ReadCDDBInfCache
 * loads every entry of one TOC into seven parallel lists, which the index getters then read.
 */
package com.zennolor.avc.diga.musicstreaming.ixdavan;

import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.content.Content;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GnCddbInfCache {
    private static final String TAG = GnCddbInfCache.class.getSimpleName();

    private final static String ENTER = "\n";
    private final static String COMMA = ",";

    /**
     * Name of the cache data file inside getCacheDir(); it holds comma-separated lines in version
     * 1 and one JSON object in version 2.
     */
    private final static String CDDB_FILE_NAME = "CDDB_Inf.txt";
    /**
     * Holds only the cache format version string, written with no trailing newline.
     */
    private final static String CDDB_VERSION_FILE_NAME = "CDDB_Inf_version.txt";

    /**
     * Compared against the first line of the version file; any other value triggers a rewrite of
     * the version file.
     */
    private final static String CDDB_CACHE_VERSION = "2";

    /**
     * Threshold of TOC runs counted by fileCheckCDDBInf; reaching it drops every entry of the
     * first TOC in the file.
     */
    private final static int CACHE_MAX_COUNT = 25;

    private final static String TAG_CACHE = "Cache";
    private final static String TAG_TOC = "Toc";
    private final static String TAG_TITLE = "Title";
    private final static String TAG_ALBUM = "Album";
    private final static String TAG_ARTIST = "Artist";
    private final static String TAG_ARTWORK = "Artwork";
    private final static String TAG_ARTWORK_FOR_LIST = "ArtworkForList";
    private final static String TAG_MOOD = "Mood";

    /**
     * Ordinals give the column positions of a version-1 line, from TOC at 0 to mood at 6, so a
     * complete line has seven fields.
     */
    private enum CddbInf{
        CDDB_TOC,
        CDDB_TITLE,
        CDDB_ALBUM,
        CDDB_ARTIST,
        CDDB_ARTWORK,
        CDDB_ARTWORK_FOR_LIST,
        CDDB_MOOD
    }

    // メンバ変数
    private ArrayList<String> mToc = new ArrayList<>();
    /**
     * Together with mToc, these lists are filled in step by ReadCDDBInfCache, so index i refers to
     * the same cache entry in each list.
     */
    private ArrayList<String> mTitle = new ArrayList<>();
    private ArrayList<String> mAlbum = new ArrayList<>();
    private ArrayList<String> mArtist = new ArrayList<>();
    private ArrayList<String> mArtWorkUri = new ArrayList<>();
    private ArrayList<String> mArtWorkUriForList = new ArrayList<>();
    private ArrayList<String> mMood = new ArrayList<>();


    private Context mContext;

    /**
     * Shared instance handed out by getInstance; the public constructor can still create further
     * instances, and each one repeats the version check.
     */
    private static GnCddbInfCache gnCddbInfCache = null;

    /**
     * Single instance
     * Context
     * @return GnCddbInfCache
     */
    public static synchronized GnCddbInfCache getInstance(Context context) {
        // The context passed on the first call is the one kept; later calls get the same instance
        // whatever context they pass.
        if (gnCddbInfCache == null)
            gnCddbInfCache = new GnCddbInfCache(context);
        return gnCddbInfCache;
    }

    //Constructor
    public GnCddbInfCache(Context context) {
        // The context must be set before the version check, because every file path here comes
        // from mContext.getCacheDir().
        mContext = context;
        chkCDDBInfVersion();
    }

    /**
     * Each setter appends, so callers must add all seven fields of an entry in the same order to
     * keep the lists aligned.
     */
    public void setToc(String toc) {
        mToc.add(toc);
    }

    /**
     * An index past the end gives "" rather than an exception; a negative index is not guarded and
     * still throws.
     */
    public String getToc(int index) {
        return index < mToc.size() ? mToc.get(index) : "";
    }

    public void setTitle(String title) {
        mTitle.add(title);
    }

    public String getTitle(int index) {
        return index < mTitle.size() ? mTitle.get(index) : "";
    }

    public void setAlbum(String album) {
        mAlbum.add(album);
    }

    public String getAlbum(int index) {
        return index < mAlbum.size() ? mAlbum.get(index) : "";
    }

    public void setArtist(String artist) {
        mArtist.add(artist);
    }

    public String getArtist(int index) {
        return index < mArtist.size() ? mArtist.get(index) : "";
    }

    public void setArtWorkUri(String artWorkUri) {
        mArtWorkUri.add(artWorkUri);
    }

    public String getArtWorkUri(int index) {
        return index < mArtWorkUri.size() ? mArtWorkUri.get(index) : "";
    }

    public void setArtWorkUriForList(String artWorkUriForList) {
        mArtWorkUriForList.add(artWorkUriForList);
    }

    public String getArtWorkUriForList(int index) {
        return index < mArtWorkUriForList.size() ? mArtWorkUriForList.get(index) : "";
    }

    public void setMood(String mood) {
        mMood.add(mood);
    }

    public String getMood(int index) {
        return index < mMood.size() ? mMood.get(index) : "";
    }

    /**
     * Change the CDDB information cache version
     */
    private void CDDBInfVersion1to2() {
        // Converts the comma-separated version-1 file into the JSON layout and replaces the file,
        // deleting it outright when no line survives.
        File CddbFile = null;
        BufferedReader br = null;
        ArrayList<String> CddbList = new ArrayList<String>();
        ArrayList<String> CddbList2 = new ArrayList<String>();
        ArrayList<String> CddbToc = new ArrayList<String>();
        String[] cddbInfs = {};
        try {
            // A missing file throws FileNotFoundException, which is logged below, and the file is
            // left untouched.
            CddbFile = new File(mContext.getCacheDir(), CDDB_FILE_NAME);
            br = new BufferedReader(new FileReader(CddbFile));
            String bufs = "";

            // The first pass keeps every raw line and records the TOC of any line split into more
            // than seven fields.
            while ((bufs = br.readLine()) != null) {
                CddbList.add(bufs);
                // The limit of -1 keeps trailing empty fields, so "t,,,,,," still yields seven
                // fields and is not dropped.
                cddbInfs = bufs.split(COMMA, -1);
                MyLog.i(false, TAG, "CddbInf = " + bufs);
                // For example "t,a,b,c,d,e,f,g" has eight fields, so TOC "t" is recorded and every
                // line with TOC "t" is dropped in the second pass.
                if (cddbInfs.length > 7) {
                    CddbToc.add(cddbInfs[CddbInf.CDDB_TOC.ordinal()]);
                    MyLog.i(false, TAG, "add del toc = " + cddbInfs[CddbInf.CDDB_TOC.ordinal()]);
                }
            }
            MyLog.i(false, TAG, "CddbListSize = " + CddbList.size());
            br.close();

            // Lines whose TOC was collected above, and lines with fewer than seven fields, are
            // not kept.
            for (int i=0; i<CddbList.size(); i++) {
                cddbInfs = CddbList.get(i).split(COMMA, -1);
                // A line is kept only if it has at least seven fields (length above the mood
                // ordinal, 6) and its TOC is not one recorded in the first pass.
                if (cddbInfs.length > CddbInf.CDDB_MOOD.ordinal()
                        && !CddbToc.contains(cddbInfs[CddbInf.CDDB_TOC.ordinal()])) {
                    CddbList2.add(CddbList.get(i));
                    MyLog.i(false, TAG, "new buf = " + CddbList.get(i));
                }
            }
            MyLog.i(false, TAG, "New CddbListSize = " + CddbList2.size());


            //Json
            JSONObject cddbCacheJsonNew = new JSONObject();
            JSONArray cddbCacheJsonAry = null;
            Iterator iteratorCddbList = null;
            JSONObject cddbCacheInfNew = null;
            iteratorCddbList = CddbList2.iterator();

            // With no surviving lines the object stays without a "Cache" key, so its length is 0
            // and nothing is written after the delete.
            if (CddbList2.size() > 0) {
                cddbCacheJsonAry = new JSONArray();

                while (iteratorCddbList.hasNext()) {
                    bufs = (String) iteratorCddbList.next();
                    cddbInfs = bufs.split(COMMA, -1);
                    cddbCacheInfNew = new JSONObject();

                    cddbCacheInfNew.put(TAG_TOC, cddbInfs[CddbInf.CDDB_TOC.ordinal()]);
                    cddbCacheInfNew.put(TAG_TITLE, cddbInfs[CddbInf.CDDB_TITLE.ordinal()]);
                    cddbCacheInfNew.put(TAG_ALBUM, cddbInfs[CddbInf.CDDB_ALBUM.ordinal()]);
                    cddbCacheInfNew.put(TAG_ARTIST, cddbInfs[CddbInf.CDDB_ARTIST.ordinal()]);
                    cddbCacheInfNew.put(TAG_ARTWORK, cddbInfs[CddbInf.CDDB_ARTWORK.ordinal()]);
                    cddbCacheInfNew.put(TAG_ARTWORK_FOR_LIST, cddbInfs[CddbInf.CDDB_ARTWORK_FOR_LIST.ordinal()]);
                    cddbCacheInfNew.put(TAG_MOOD, cddbInfs[CddbInf.CDDB_MOOD.ordinal()]);
                    cddbCacheJsonAry.put(cddbCacheInfNew);

                    MyLog.i(false, TAG, "New Json = " + cddbCacheInfNew.toString(4));
                }
                cddbCacheJsonNew.put(TAG_CACHE, cddbCacheJsonAry);
            }
            // The old file is removed before rewriting, so the converted JSON fully replaces the
            // comma-separated content.
            DelCDDBInfCache();
            if (cddbCacheJsonNew.length() > 0) {
                CddbFile.createNewFile();
                if (CddbFile.exists()) {
                    BufferedWriter bw = null;
                    bw = new BufferedWriter(new FileWriter(CddbFile));
                    PrintWriter pw = new PrintWriter(bw);
                    pw.write(cddbCacheJsonNew.toString());
                    pw.close();
                }
            }
        } catch (IOException e) {
            // Read, create and write failures all end here; the caller still rewrites the version
            // file afterwards.
            MyLog.i(false, TAG, "CacheFile Check Error = " + e);
        } catch (JSONException e) {
            MyLog.i(false, TAG, "CacheFile Json Error = " + e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheFileClose Error = " + e);
                }
            }
        }
    }
    /**
     * Check the CDDB information cache version
     */
    private void chkCDDBInfVersion() {
        // Decides from the version file whether the cache data file must be deleted, converted or
        // left as it is.
        File CddbVerionFile = null;
        BufferedReader br = null;
        String bufs = "";
        String versionString = CDDB_CACHE_VERSION;
        try {
            CddbVerionFile = new File(mContext.getCacheDir(), CDDB_VERSION_FILE_NAME);
            // No version file means the cache data cannot be dated, so initCDDBInf(true) deletes
            // it and writes the current version.
            if (!CddbVerionFile.exists()) {
                // first initialize
                initCDDBInf(true);
            } else {
                br = new BufferedReader(new FileReader(CddbVerionFile));
                // An empty version file yields null here, and then nothing is converted or
                // rewritten.
                if ((bufs = br.readLine()) != null) {
                    MyLog.i(false, TAG, "FileCacheVersion = " + bufs);
                    MyLog.i(false, TAG, "SoftCacheVersion = " + versionString);
                    // Only version "1" is converted; any other differing version keeps the data
                    // file as it is and only has its version file rewritten.
                    if (!bufs.equals(versionString)) {
                        if (bufs.equals("1")){
                            CDDBInfVersion1to2();
                        }
                        // rewrite the version file
                        initCDDBInf(false);
                    }
                }
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheVersionFile Read Error = " + e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheVersionFile Close Error = " + e);
                }
            }
        }
    }

    /**
     * Initialize the CDDB information cache
     */
    private void initCDDBInf(boolean isFirst) {
        // With isFirst false the data file is kept, which lets a converted file survive the
        // version rewrite.
        if (isFirst) {
            // delete old file
            DelCDDBInfCache();
        }
        File CddbVerionFile = null;
        BufferedWriter bw = null;
        String versionString = CDDB_CACHE_VERSION;
        try {
            CddbVerionFile = new File(mContext.getCacheDir(), CDDB_VERSION_FILE_NAME);
            // createNewFile returns false when the file exists; the following exists check lets
            // both outcomes proceed to the write.
            CddbVerionFile.createNewFile();
            if (CddbVerionFile.exists()) {
                // FileWriter truncates the file, so the version string replaces any older content
                // instead of being appended.
                bw = new BufferedWriter(new FileWriter(CddbVerionFile));

                bw.write(versionString);
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheVersionFile Write Error = " + e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheVersionFile Close Error = " + e);
                }
            }
        }
    }

    /**
     * Check the CDDB information cache(acquisition limitations)
     */
    private void fileCheckCDDBInf() {
        // A missing or empty data file returns here with nothing to trim.
        String cddbCacheDataJson = getCDDBCacheString();
        if (cddbCacheDataJson.isEmpty()) {
            return;
        }
        // Counts runs of equal consecutive TOCs rather than distinct TOCs: for TOCs A, A, B, A the
        // count is 3.
        int cddbDatalistSize = 0;
        PrintWriter pw = null;
        try {
            JSONObject readJson = new JSONObject(cddbCacheDataJson);
            JSONArray cddbCacheDatas = readJson.getJSONArray(TAG_CACHE);

            String bufcddbToc = "";
            for (int i=0; i<cddbCacheDatas.length(); i++) {
                JSONObject data = cddbCacheDatas.getJSONObject(i);
                if (!bufcddbToc.equals(data.getString(TAG_TOC)) ) {
                    cddbDatalistSize++;
                    bufcddbToc = data.getString(TAG_TOC);
                }
            }

            // check acquisition limitations
            if (CACHE_MAX_COUNT <= cddbDatalistSize) {
                // delete the entries of the first TOC
                String delCddbToc = "";
                // The first array element belongs to the earliest surviving write, since
                // WriteCDDBInfCache only appends.
                delCddbToc = cddbCacheDatas.getJSONObject(0).getString(TAG_TOC);

                JSONObject delcddbobj = new JSONObject();
                JSONArray nowcddbCacheData = new JSONArray();

                // Every entry carrying the oldest TOC is removed, including later runs of the same
                // TOC; only one TOC is evicted per call.
                for (int i=0; i<cddbCacheDatas.length(); i++) {
                    JSONObject data = cddbCacheDatas.getJSONObject(i);
                    if (!delCddbToc.equals(data.getString(TAG_TOC)) ) {
                        nowcddbCacheData.put(data);
                    }
                }
                delcddbobj.put(TAG_CACHE, nowcddbCacheData);

                // The trimmed JSON overwrites the whole data file; below the threshold the file is
                // not rewritten at all.
                File file = new File(mContext.getCacheDir(), CDDB_FILE_NAME);
                file.createNewFile();
                if (file.exists()) {
                    BufferedWriter bw = null;
                    bw = new BufferedWriter(new FileWriter(file));
                    pw = new PrintWriter(bw);
                    pw.write(delcddbobj.toString());
                    pw.close();
                    pw = null;
                }
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheFile Check Error = " + e);
        } catch (JSONException e) {
            MyLog.i(false, TAG, "CacheFile Json Error = " + e);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

    }

    /**
     * Get the CddbInf information cache
     * @return CddbInfCacheStr
     */
    private String getCDDBCacheString() {
        // Returns the whole data file as one string, or "" when the file is missing, empty or
        // cannot be read.
        InputStream fis = null;
        String CacheData = "";
        try {
            // A missing file raises FileNotFoundException, which is caught below so that "" is
            // returned.
            fis = new FileInputStream(mContext.getCacheDir() + "/" + CDDB_FILE_NAME);

            // available() is used as the file length here; a zero result returns "" before any
            // buffer is allocated.
            int length = fis.available();
            if (length == 0) {
                fis.close();
                return CacheData;
            }

            // The buffer is sized to that length and filled by a single read call.
            byte[] buffer = new byte[length];
            fis.read(buffer);
            fis.close();

            // Bytes are decoded with the platform default charset, which must match the charset
            // FileWriter used when the file was written.
            CacheData = new String(buffer);

        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheFile Read Error = " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    MyLog.i(false, TAG, "CacheFile Close Error = " + e);
                }
            }
        }
        return CacheData;
    }


    /**
     * Writing CddbInf cache
     */
    public void WriteCDDBInfCache(String toc, List<Content> contentList) {

        // check limitations before write
        fileCheckCDDBInf();

        // Read again after the check, because fileCheckCDDBInf may have just rewritten the file
        // without the oldest TOC.
        String cddbCacheDataJson = getCDDBCacheString();

        PrintWriter pw = null;

        try {
            // createNewFile leaves an existing file alone and creates an empty one otherwise, so
            // the exists check below passes in both cases.
            File file = new File(mContext.getCacheDir(), CDDB_FILE_NAME);
            file.createNewFile();

            JSONObject cddbCacheJson;
            JSONArray cddbCacheJsonAry;
            // An empty string starts a new cache; non-empty text must parse and contain "Cache",
            // or the JSONException skips the write.
            if (cddbCacheDataJson.isEmpty()) {
                cddbCacheJson = new JSONObject();
                cddbCacheJsonAry = new JSONArray();
            } else {
                // Any entries already stored under the same TOC stay in place; the new ones are
                // added after them, so a later read collects both sets.
                cddbCacheJson = new JSONObject(cddbCacheDataJson);
                cddbCacheJsonAry= cddbCacheJson.getJSONArray(TAG_CACHE);
            }

            //Json
            JSONObject cddbCacheInf = null;
            // Each Content adds one entry with the shared toc, so one call forms one consecutive
            // run of that TOC; an empty list still writes "Cache".
            Iterator iteratorContentList = contentList.iterator();
            while (iteratorContentList.hasNext()) {
                Content content = (Content) iteratorContentList.next();
                cddbCacheInf = new JSONObject();

                cddbCacheInf.put(TAG_TOC, toc);
                cddbCacheInf.put(TAG_TITLE, content.getTitle());
                cddbCacheInf.put(TAG_ALBUM, content.getAlbum());
                cddbCacheInf.put(TAG_ARTIST, content.getArtist());
                cddbCacheInf.put(TAG_ARTWORK, content.getArtworkUri());
                cddbCacheInf.put(TAG_ARTWORK_FOR_LIST, content.getArtworkUriForList());
                cddbCacheInf.put(TAG_MOOD, content.getMood());
                cddbCacheJsonAry.put(cddbCacheInf);

                MyLog.i(false, TAG, "New Json = " + cddbCacheInf.toString(4));
            }
            cddbCacheJson.put(TAG_CACHE, cddbCacheJsonAry);

            // The file is rewritten in full with the old entries plus the new run.
            if (file.exists()) {
                BufferedWriter bw = null;
                bw = new BufferedWriter(new FileWriter(file));
                pw = new PrintWriter(bw);
                pw.write(cddbCacheJson.toString());
                pw.close();
                pw = null;
            }
        } catch (IOException e) {
            MyLog.i(false, TAG, "CacheFile Write Error = " + e);
        } catch (JSONException e) {
            MyLog.i(false, TAG, "CacheFile Json Error = " + e);
        }
    }

    /**
     * Gets read CddbInf cache
     */
    public int ReadCDDBInfCache(String toc) {

        // Returns how many entries matched toc; that count is also the valid index range of the
        // getters.
        int cddbDatalistSize = 0;
        String readCifDataJson = getCDDBCacheString();

        // This return comes before the lists are cleared, so values from an earlier read stay
        // visible through the getters.
        if (readCifDataJson.isEmpty()) {
            return 0;
        }
        try {
            // All seven lists are emptied together so that results from a previous TOC never mix
            // with this one.
            if (!mToc.isEmpty() || !mTitle.isEmpty() || !mAlbum.isEmpty() ||
                    !mArtist.isEmpty() || !mArtWorkUri.isEmpty() ||
                    !mArtWorkUriForList.isEmpty() || !mMood.isEmpty()) {
                mToc.clear();
                mTitle.clear();
                mAlbum.clear();
                mArtist.clear();
                mArtWorkUri.clear();
                mArtWorkUriForList.clear();
                mMood.clear();
            }
            JSONObject readJson = new JSONObject(readCifDataJson);
            JSONArray cddbCacheDatas = readJson.getJSONArray(TAG_CACHE);

            // Matches are appended in file order, so entries from separate writes of the same TOC
            // follow one another in the lists.
            for (int i = 0; i < cddbCacheDatas.length(); i++) {
                JSONObject data = cddbCacheDatas.getJSONObject(i);
                // A null toc argument throws NullPointerException here, which this catch does not
                // handle.
                if (toc.equals(data.getString(TAG_TOC))) {
                    setToc(data.getString(TAG_TOC));
                    setTitle(data.getString(TAG_TITLE));
                    setAlbum(data.getString(TAG_ALBUM));
                    setArtist(data.getString(TAG_ARTIST));
                    setArtWorkUri(data.getString(TAG_ARTWORK));
                    setArtWorkUriForList(data.getString(TAG_ARTWORK_FOR_LIST));
                    setMood(data.getString(TAG_MOOD));
                    cddbDatalistSize++;
                }
            }
        } catch (JSONException e) {
            MyLog.i(false, TAG, "CacheFile Json Error = " + e);
        }
        // On a JSONException the count of entries added before the failure is returned.
        return cddbDatalistSize;
    }

    /**
     * Delete CDDBInf cache
     */
    public void DelCDDBInfCache() {

        // Removes only the data file; the version file is left so the next construction does not
        // treat the cache as new.
        File delCacheFile = null;
        delCacheFile = new File(mContext.getCacheDir(), CDDB_FILE_NAME);
        delCacheFile.delete();
    }

}
