/*
 * Looks up metadata for an audio disc by its table of contents through the gnsdk library and
 * caches the result per disc. A process-wide instance loads a license asset, then creates the
 * shared GnManager and GnUser, and loads a locale on a background thread. getCDDBAlbum turns the
 * TOC list into a space-separated key, returns the cached count at once and starts a worker that
 * either answers from the cache or runs an online album lookup and reports the album count to a
 * callback. After that, getCDDBAlbumInfo lists the candidate albums, selectCDDBAlbum writes the
 * chosen album's tracks to the cache under the current TOC, and getCDDBTrackList reads them back.
 * mToc, mGnMusicId and mGnResponseAlbums are shared between caller and worker threads under mLock,
 * and release deletes them.
 */
package com.zennolor.avc.diga.musicstreaming.ixdavan;

import android.content.Context;
import android.text.TextUtils;

import com.ixdavan.gnsdk.GnAlbum;
import com.ixdavan.gnsdk.GnAlbumIterator;
import com.ixdavan.gnsdk.GnDataLevel;
import com.ixdavan.gnsdk.GnDescriptor;
import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnImageSize;
import com.ixdavan.gnsdk.GnLanguage;
import com.ixdavan.gnsdk.GnLicenseInputMode;
import com.ixdavan.gnsdk.GnList;
import com.ixdavan.gnsdk.GnLocale;
import com.ixdavan.gnsdk.GnLocaleGroup;
import com.ixdavan.gnsdk.GnLookupData;
import com.ixdavan.gnsdk.GnLookupMode;
import com.ixdavan.gnsdk.GnManager;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnRegion;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnTrack;
import com.ixdavan.gnsdk.GnTrackIterator;
import com.ixdavan.gnsdk.GnUser;
import com.ixdavan.gnsdk.GnUserStore;
import com.ixdavan.gnsdk.IGnSystemEvents;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GnSDKManager {

    /**
     * Client identifiers handed to GnUser in initGnSdk together with the app's package name.
     */
    static final String gnsdkClientId = "YOUR_GNSDK_CLIENT_ID";
    static final String gnsdkClientTag = "YOUR_GNSDK_CLIENT_TAG";
    /**
     * Asset whose whole text is read by getAssetAsString and passed to GnManager as the license
     * string.
     */
    static final String gnsdkLicenseFilename = "mo-15221-Panasonic_multi-room_audio_Android.txt";

    /**
     * Lazily created by getInstance and then returned to every caller.
     */
    private static GnSDKManager gnSDKManager = null;
    private static final String TAG = "GnSDKManager";
    private Context mContext = null;
    /**
     * Created for each online lookup and kept so that getCDDBAlbumInfo and selectCDDBAlbum can
     * fetch full results for partial albums; cleared only by release.
     */
    private GnMusicId mGnMusicId = null;
    /**
     * Albums from the latest lookup whose TOC still matched mToc; null before any lookup, after a
     * failed one, after a newer lookup began, or after release.
     */
    private GnResponseAlbums mGnResponseAlbums = null;
    /**
     * Guards mToc, mGnMusicId and mGnResponseAlbums, which worker threads write and caller threads
     * read.
     */
    private final Object mLock = new Object();
    /**
     * TOC key of the disc being handled; selectCDDBAlbum writes the cache under it and
     * getCDDBTrackList reads with it.
     */
    private String mToc = null;

    /**
     * Static, so every instance shares the SDK handles; they are set only when initGnSdk gets past
     * the license check.
     */
    protected static GnManager gnManager;
    protected static GnUser gnUser;

    /**
     * Per-TOC track cache; ReadCDDBInfCache returns the number of cached tracks, so a positive
     * value means the disc was resolved before.
     */
    public GnCddbInfCache mGnCddbInfCache;

    /* The getCDDBAlbumCallback interface
     *   Gracenoteへ接続中にCDDB接続が何件見つかったことをアプリに返却する
     */
    public interface getCDDBAlbumCallback {
        /**
         * Gets 1 for a cache hit, otherwise the number of albums the online lookup matched, or 0
         * when nothing matched, the lookup failed or a newer lookup replaced it.
         */
        void AlbumCount(Long albumCount);
    }

    /* getCDDBAlbumExec class
     *   Callback対応
     */
    class getCDDBAlbumExec implements Runnable {

        String toc;
        getCDDBAlbumCallback callback = null;

        getCDDBAlbumExec(String toc, getCDDBAlbumCallback cb){
            if (toc == null) return;
            this.toc = toc;
            callback = cb;
            return;
        }

        /**
         * Runs on its own thread; it publishes its TOC and clears the old albums first, so readers
         * never get the previous disc's results for the new key.
         */
        public void run() {
            synchronized (mLock)
            {
                mToc = this.toc;
                mGnResponseAlbums = null;
            }
            // A cache hit reports one album without going online; the cached tracks are already
            // usable through getCDDBTrackList.
            int ret = mGnCddbInfCache.ReadCDDBInfCache(mToc);
            if(ret > 0){
                Long albumCount = 1L;
                callback.AlbumCount(albumCount);
                return;
            }

            //gnsdk_musicid api呼び出し
            try{
                //Examine the TOC for possible matches to find Albums
                synchronized (mLock) {
                    // The lookup runs while holding the lock, so getCDDBAlbumInfo, selectCDDBAlbum
                    // and release wait until it returns; content and sonic data are asked for on
                    // top of the basic album data.
                    mGnMusicId = new GnMusicId(gnUser);
                    mGnMusicId.options().lookupData(GnLookupData.kLookupDataContent, true);
                    mGnMusicId.options().lookupData(GnLookupData.kLookupDataSonicData, true);
                    GnResponseAlbums gnResponseAlbums = mGnMusicId.findAlbums(toc);
                    // A lookup started meanwhile owns mToc; its key must not get this disc's albums.
                    if (toc.equals(mToc)) {
                        mGnResponseAlbums = gnResponseAlbums;
                    }
                    MyLog.i(false, TAG, "result count = " + gnResponseAlbums.resultCount());
                }
            } catch (GnException e){
                MyLog.e(false, TAG, e.toString());
            }
            // The count is read back under the lock, so if a newer lookup cleared the shared
            // result this worker reports 0.
            Long albumCount = 0L;
            synchronized (mLock) {
                if (mGnResponseAlbums!=null) {
                    albumCount = mGnResponseAlbums.resultCount();
                }
            }
            // A single match needs no choice and is cached right away, before the callback, so the
            // app can read tracks as soon as it hears 1; with several matches the app must call
            // selectCDDBAlbum itself.
            if (albumCount == 1L)
            {
                selectCDDBAlbum(0);
            }
            callback.AlbumCount(albumCount);
        }
    }

    /**
     * The SDK is initialised before the cache instance is fetched.
     */
    public GnSDKManager(Context context){
        mContext = context;
        initGnSdk();
        mGnCddbInfCache = GnCddbInfCache.getInstance(mContext);
    }

    /**
     * Synchronized so that concurrent first calls build one instance; later calls ignore their
     * context and return that instance.
     */
    public synchronized static GnSDKManager getInstance(Context context){
        if( gnSDKManager == null ){
            gnSDKManager = new GnSDKManager(context);
        }
        return gnSDKManager;
    }

    /*
     * @return Context インスタンス
     */
    public Context getContext() {
        return mContext;
    }

    /*
     * システムの初期化
     */
    public void initGnSdk(){

        // Null when the asset can't be opened; the method then returns and gnManager and gnUser
        // keep their previous values (null on the first call).
        String licenseStr = getAssetAsString(gnsdkLicenseFilename);

        if (licenseStr == null) {
            MyLog.e(false, TAG, "License file not found: " + gnsdkLicenseFilename);
            return;
        }

        // GnManager is built from the license before GnUser, and its event handler moves the
        // locale and list updates that the SDK asks for onto worker threads.
        try {
            // Initialize the GnManager
            gnManager = new GnManager(getContext(), licenseStr, GnLicenseInputMode.kLicenseInputModeString);

            // イベントハンドラーの登録
            gnManager.systemEventHandler(new SystemEvents());

            // Create a GnUser
            gnUser = new GnUser(new GnUserStore(getContext()), gnsdkClientId, gnsdkClientTag, getContext().getPackageName());

            // オンライン解析を指定
            gnUser.options().lookupMode(GnLookupMode.kLookupModeOnline);

            // ロケールの設定を行う. NOTE: スレッド化
            LocaleLoadRunnable localeRunnable = new LocaleLoadRunnable(GnLocaleGroup.kLocaleGroupMusic,
                    GnLanguage.kLanguageEnglish,
                    GnRegion.kRegionGlobal,
                    GnDescriptor.kDescriptorDefault,
                    gnUser);

            // initGnSdk returns while the English, global music locale is still loading, so a
            // lookup started at once may run before it is the group default.
            Thread localeThread = new Thread(localeRunnable);
            localeThread.start();
        } catch (GnException e) {
            // SDK errors log code, description and module; any other exception logs its message,
            // or its stack trace when there is no message.
            MyLog.e(false, TAG, e.errorCode() + ", " + e.errorDescription() + ", " + e.errorModule());
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null){
                MyLog.e(false, TAG,  msg);
            } else {
                e.printStackTrace();
            }
        }

    }

    /* SystemEvents class
     *   システム動作に必要なイベントを管理する
     */
    class SystemEvents implements IGnSystemEvents {

        public SystemEvents() {
        }

        /**
         * Each update runs on a new thread and uses the shared gnUser.
         */
        @Override
        public void localeUpdateNeeded(GnLocale locale) {
            // NOTE: Using local worker thread to run update the locale since this is a network operation.
            LocaleUpdateRunnable localeRunnable = new LocaleUpdateRunnable(locale, gnUser);
            Thread localeThread = new Thread(localeRunnable);
            localeThread.start();
        }

        @Override
        public void listUpdateNeeded(GnList list) {
            // NOTE: Using local worker thread to run update the list since this is a network operation.
            ListUpdateRunnable listRunnable = new ListUpdateRunnable(list, gnUser);
            Thread listThread = new Thread(listRunnable);
            listThread.start();
        }

        /**
         * Memory warnings are accepted and ignored.
         */
        @Override
        public void systemMemoryWarning(long currentSize, long warningSize) {
        }
    }

    /* ListUpdateRunnable class
     *   IGnList統合イベント
     */
    class ListUpdateRunnable implements Runnable {
        GnUser user;
        GnList list;

        ListUpdateRunnable(GnList list, GnUser user) {
            this.list=list;
            this.user=user;
        }

        /**
         * An update failure is logged only and is not retried here.
         */
        public void run() {
            try {
                list.update(user);
            } catch (GnException e) {
                MyLog.e(false, TAG, e.errorCode() + ", " + e.errorDescription() + ", " + e.errorModule());
            }
        }
    }

    /* LocaleUpdateRunnable class
     *   イベントローカル処理
     */
    class LocaleUpdateRunnable implements Runnable {
        GnUser user;
        GnLocale locale;

        LocaleUpdateRunnable(GnLocale locale, GnUser user) {
            this.locale=locale;
            this.user=user;
        }

        public void run() {
            try {
                locale.update(user);
            } catch (GnException e) {
                MyLog.e(false, TAG, e.errorCode() + ", " + e.errorDescription() + ", " + e.errorModule());
            }

        }
    }

    /* LocaleLoadRunnable class
     *   ロケールの読み込み
     */
    class LocaleLoadRunnable implements Runnable {
        GnUser user;
        GnLocaleGroup group;
        GnLanguage language;
        GnRegion region;
        GnDescriptor descriptor;

        LocaleLoadRunnable(GnLocaleGroup group,
                           GnLanguage language,
                           GnRegion region,
                           GnDescriptor descriptor,
                           GnUser user) {
            this.group=group;
            this.language=language;
            this.region=region;
            this.descriptor=descriptor;
            this.user=user;
        }

        /**
         * setGroupDefault makes the loaded locale the default for its group, and a failure is only
         * logged.
         */
        public void run() {
            try {
                GnLocale locale = new GnLocale(group, language, region, descriptor, gnUser);
                locale.setGroupDefault();
            } catch (GnException e) {
                MyLog.e(false, TAG, e.errorCode() + ", " + e.errorDescription() + ", " + e.errorModule());
            }
        }
    }

    /* getAssetAsString method
     *   ライセンス情報(Text文書)の読み込み
     */
    private String getAssetAsString(String asset) {
        // Returns null if the asset can't be opened or read, and an empty string for an empty
        // asset.
        String assetAsString = null;
        try {
            // Open asset as input stream, use delimiter to get all content as one string
            InputStream inputStream = mContext.getAssets().open(asset);
            if (inputStream != null) {
                // The "\\A" delimiter matches only at the start of input, so next() yields the
                // whole stream as one token.
                Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
                assetAsString = scanner.hasNext() ? scanner.next() : "";
                inputStream.close();
            } else {
                MyLog.e(false, TAG, "Asset not found:" + asset);
            }
        } catch (IOException e) {
            MyLog.e(false, TAG, "Error getting asset as string: " + e.getMessage());
        }
        return assetAsString;
    }

    /* getCDDBAlbum method
     *   dataで入手したaudio TOC情報をgracenote/CDDBへ問い合わせる
     */
    public int getCDDBAlbum(List<Integer> data, final getCDDBAlbumCallback callback) {
        // Returns -1 for null data, otherwise the cached track count for this TOC (0 if not
        // cached); the callback fires later on the worker thread, not on the caller's thread.
        mGnResponseAlbums = null;
        if (data == null) return -1;
        String toc = TocStr(data);
        int ret = mGnCddbInfCache.ReadCDDBInfCache(toc);
        getCDDBAlbumExec exec = new getCDDBAlbumExec(toc, callback);
        new Thread(exec).start();
        return ret;
    }

    /* TocStr method
     *   TOC情報を空白区切りのTOC文字列に変換する
     */
    public String TocStr(List<Integer> data) {
        // Joins the values with single spaces and no trailing space, e.g. [150, 18000, 33000]
        // gives "150 18000 33000" and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            sb.append(data.get(i).toString());
            if (i != data.size() - 1) {
                sb.append(" ");
            }
        }
        String tocStr = sb.toString();
        return tocStr;
    }

    /* getCDDBAlbumInfo method
     *   CDDBへ問い合わせた結果から関連のあるAlbum情報を取得する
     */
    public List<Content> getCDDBAlbumInfo() {
        // Lists every candidate album in response order, so list positions match the albumIndex
        // taken by selectCDDBAlbum; it returns an empty list when there is no result.
        List<Content> result =  new ArrayList<Content>();
        synchronized (mLock) {
            if(mGnResponseAlbums == null){
                return result;
            }

            try {
                MyLog.i(false, TAG, "result count = " + mGnResponseAlbums.resultCount());
                if (mGnResponseAlbums.resultCount() > 0) {
                    MyLog.i(false, TAG, "need Decision = " + mGnResponseAlbums.needsDecision());
                    // The lock is held through the loop, so the full-result fetches below also
                    // block other lookups.
                    GnAlbumIterator itrAlbum = mGnResponseAlbums.albums().getIterator();
                    while (itrAlbum.hasNext()) {
                        Content content = new Content();
                        GnAlbum gnAlbum = itrAlbum.next();
                        // Partial albums are looked up again with the same GnMusicId, and the
                        // first album of that response replaces the partial one.
                        if (!gnAlbum.isFullResult()) {
                            // Fetch full result
                            gnAlbum = mGnMusicId.findAlbums(gnAlbum).albums().at(0).next();
                        }
                        content.setAlbum(gnAlbum.title().display());
                        content.setArtist(gnAlbum.artist().name().display());
                        //JacketArtwork
                        content.setArtworkUri("http://" + gnAlbum.coverArt().asset(GnImageSize.kImageSizeSmall).url());
                        content.setArtworkUriForList("http://" + gnAlbum.coverArt().asset(GnImageSize.kImageSizeThumbnail).url());
                        result.add(content);
                        MyLog.i(false, TAG, "album = " + content.getAlbum());
                        MyLog.i(false, TAG, "artist(album) = " + content.getArtist());
                        MyLog.i(false, TAG, "coverArtUrl = " + content.getArtworkUri());
                        MyLog.i(false, TAG, "coverArtUri(thumbnail) = " + content.getArtworkUriForList());
                    }
                } else {
                    MyLog.i(false, TAG, "nothing find album");
                }
            } catch (GnException e) {
                MyLog.e(false, TAG, e.toString());
            }
        }
        return result;
    }

    /* getCDDBTrackList method
     * Cache ToCからTrack名を取得する
     */
    public List<Content> getCDDBTrackList() {
        // Reads only the cache, never mGnResponseAlbums, so it stays empty until selectCDDBAlbum
        // has written this TOC or an earlier session cached it.
        List<Content> result = new ArrayList<Content>();
        int trackCount = 0;
        // mToc is copied once, so the null check and the cache read use the same key even if a new
        // lookup changes it.
        String toc = mToc;
        if (toc != null) {
            trackCount = mGnCddbInfCache.ReadCDDBInfCache(toc);
            if (trackCount == 0) return result;
            for (int i = 0; i < trackCount; i++) {
                Content content = new Content();
                content.setTitle(mGnCddbInfCache.getTitle(i));
                content.setAlbum(mGnCddbInfCache.getAlbum(i));
                content.setArtist(mGnCddbInfCache.getArtist(i));
                content.setArtworkUri(mGnCddbInfCache.getArtWorkUri(i));
                content.setArtworkUriForList(mGnCddbInfCache.getArtWorkUriForList(i));
                content.setMood(mGnCddbInfCache.getMood(i));
                result.add(content);
            }
        }
        return result;
    }

    /* selectCDDBAlbum method
     * albumIndexのアルバムの詳細情報を取得する
     */
    public void selectCDDBAlbum(int albumIndex) {
        // Turns every track of the album at albumIndex into a Content entry and writes the list to
        // the cache under mToc.
        synchronized (mLock) {
            if(mGnResponseAlbums == null){
                return;
            }
            try {
                List<Content> result =  new ArrayList<Content>();
                MyLog.i(false, TAG, "result count = " + mGnResponseAlbums.resultCount());
                if( mGnResponseAlbums.resultCount() > 0 ){
                    MyLog.i(false, TAG, "need Decision = " + mGnResponseAlbums.needsDecision());
                    GnAlbum gnAlbum = mGnResponseAlbums.albums().at(albumIndex).next();
                    if (!gnAlbum.isFullResult()) {
                        gnAlbum = mGnMusicId.findAlbums(gnAlbum).albums().at(0).next();
                    }
                    //JacketArtwork
                    String albumAlbum = gnAlbum.title().display();
                    String albumArtist = gnAlbum.artist().name().display();
                    // The large cover is preferred and the medium one is used when the large URL
                    // is empty; the thumbnail becomes the list image.
                    String albumArtUrl = gnAlbum.coverArt().asset(GnImageSize.kImageSizeLarge).url();
                    String albumArtUriList = gnAlbum.coverArt().asset(GnImageSize.kImageSizeThumbnail).url();
                    if (TextUtils.isEmpty(albumArtUrl)) {
                        albumArtUrl = gnAlbum.coverArt().asset(GnImageSize.kImageSizeMedium).url();
                    }

                    MyLog.i(false, TAG, "album = " + gnAlbum.title().display());
                    MyLog.i(false, TAG, "artist(album) = " + gnAlbum.artist().name().display());
                    MyLog.i(false, TAG, "coverArtUrl = " + albumArtUrl);

                    //Track matched in this album
                    GnTrackIterator itrTrack = gnAlbum.tracks().getIterator();
                    while (itrTrack.hasNext()) {
                        Content content = new Content();
                        GnTrack gnTrack = itrTrack.next();
                        String trackTitle = gnTrack.title().display();
                        String trackArtist = gnTrack.artist().name().display();
                        String trackMood = gnTrack.mood(GnDataLevel.kDataLevel_1);
                        MyLog.i(false, TAG, "track = " + trackTitle + ", artist = " + trackArtist + ", mood = " + trackMood);

                        content.setAlbum(albumAlbum);
                        // Tracks without their own artist take the album artist, e.g. a
                        // compilation track with an empty artist shows the album's artist.
                        if (trackArtist.isEmpty()) {
                            //artist is empty
                            content.setArtist(albumArtist);
                        } else {
                            content.setArtist(trackArtist);
                        }
                        content.setTitle(trackTitle);
                        content.setArtworkUri("http://" + albumArtUrl);
                        content.setArtworkUriForList("http://" + albumArtUriList);
                        content.setMood(trackMood);
                        result.add(content);
                    }

                    // Replaces what getCDDBTrackList and later getCDDBAlbum calls for this TOC
                    // will read; it is written only when the response has at least one album.
                    mGnCddbInfCache.WriteCDDBInfCache(mToc, result);
                }else{
                    MyLog.i(false, TAG, "nothing find album");
                }
            } catch (GnException e) {
                MyLog.e(false, TAG, e.toString());
            }
        }
    }

    /* release method
     * 内部リソースの開放
     */
    public void release() {
        // Deletes the lookup objects under the lock so no worker uses them midway, and clears the
        // TOC; gnManager, gnUser and the singleton stay, so later lookups can still run.
        MyLog.i(false, TAG, "GnSDKManager release start");
        synchronized (mLock) {
            // With a null context nothing is deleted.
            if (mContext != null){
                if (mGnResponseAlbums!=null) {
                    mGnResponseAlbums.delete();
                    mGnResponseAlbums = null;
                }
                if (mGnMusicId!=null) {
                    mGnMusicId.delete();
                    mGnMusicId = null;
                }

                if (mToc != null) {
                    mToc = null;
                }
            }
        }
        MyLog.i(false, TAG, "GnSDKManager release end");
    }
}
