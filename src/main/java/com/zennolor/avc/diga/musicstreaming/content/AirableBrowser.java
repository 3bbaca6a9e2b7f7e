/*
 * Turns remote catalogue entries into Content lists for the browsing layer. first, next and
 * onDialogResult each start an asynchronous request on the shared client, with this object as the
 * caller. The client answers through onEntryGet, which either forwards a form or message entry as
 * a dialog request, or maps the child entries to Content objects. It then records the paging
 * position and posts the list through the Handler-based notifications of Browser. initialize must
 * run before results arrive so the two source devices are set, and release unregisters the
 * listener added in the constructor.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.text.TextUtils;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.airable.Client;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.device.AirableDevice;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.DeviceManager;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Airable 音楽データ取得バックグラウンド処理クラス<pre>
 *
 */
public class AirableBrowser extends Browser implements Client.OnEntryGet {

    private static final String TAG = "AirableBrowser";

    /**
     * Last entry received. next reads its pagination, and cancel clears it, so a later next fails
     * into notifyError.
     */
    private Entry mEntry;

    private Client mClient;

    /**
     * Devices looked up in initialize and set on each mapped item: this one when the item's first
     * id element matches the literal tested in onEntryGet, mOtherDevice otherwise. Both stay null
     * until initialize runs.
     */
    private Device mTidalDevice;

    private Device mOtherDevice;

    /**
     * Root entry, requested when the key is empty or "0", and prefix for relative action URIs in
     * onDialogResult. The system property "airable.root" replaces it when set, as "airable.url"
     * does for the auth URL (PmsApplication).
     */
    private static final String ROOT_URI = System.getProperty("airable.root", "https://AIRABLE_PARTNER_ID.airable.io");

    /**
     * コンストラクタ.
     */
    AirableBrowser() {
        // The client comes from the application object and can be shared. Registering here means
        // each browser must call release to unregister.
        mClient = PmsApplication.getAirableClient();
        mClient.addListener(this);
    }

    /**
     * 初期化.
     *
     * @param device デバイス
     */
    public void initialize(Device device) {
        mTidalDevice = DeviceManager.getInstance().getAirableDevice(Device.DeviceType.AIRABLE_TIDAL);
        mOtherDevice = DeviceManager.getInstance().getAirableDevice(Device.DeviceType.AIRABLE_OTHERS);
        // Clearing the last entry makes next fail until a new response arrives.
        mEntry = null;
    }

    /**
     * 解放処理.
     */
    public void release() {
        mClient.removeListener(this);
    }

    /**
     * 1個目のコンテンツ取得の前処理
     *
     * @param param JACKサーバ処理用パラメータ
     * @param parent 上位コンテンツ
     */
    public void first(BrowserParameter param, Content parent) {
        String key = param.getKey();
        boolean isSuccess;
        // An empty key or "0" means top level, so the root entry is requested. Any other key, such
        // as a folder's content id (its URL), is requested as is.
        if (TextUtils.isEmpty(key) || key.equals("0")) {
            isSuccess = mClient.execGetEntryAsync(ROOT_URI, this);
        } else {
            isSuccess = mClient.execGetEntryAsync(key, this);
        }
        // A false return means the request was not started, so no onEntryGet will follow and the
        // error is reported at once.
        if (!isSuccess) {
            notifyError();
        }
    }

    /**
     * 次のコンテンツリスト取得.
     */
    public void next() {
        boolean isSuccess = false;
        try {
            // mEntry is null before the first response or after cancel. The exception that
            // follows, like any other here, is swallowed and ends in notifyError.
            Entry.Content content = mEntry.getContent();
            if (content != null) {
                List<Entry.Pagination> paginationList = content.getPagination();
                if (paginationList != null && !paginationList.isEmpty()) {
                    // Only the first pagination element's next link is followed. An entry without
                    // pagination also ends in notifyError.
                    isSuccess = mClient.execGetEntryAsync(paginationList.get(0).getNext(), this);
                }
            }
        } catch (Exception e) {
            // 取得できない場合は下でエラー通知する
        }
        if (!isSuccess) {
            notifyError();
        }
    }

    /**
     * キャンセル.
     */
    public void cancel() {
        mEntry = null;
    }

    /**
     * コンテンツ取得結果、エラー その他のイベント通知.
     *
     * @param reason イベント種別
     * @param startIndex 開始INDEX
     * @param maxContentCount 最大コンテンツ数
     * @param objs メッセージオブジュクト
     */
    public void notifyResults(int reason, int startIndex, int maxContentCount, Object objs) {
        super.notifyResults(reason, startIndex, maxContentCount, objs);
    }

    /**
     * エントリ取得完了時のレスポンス受信.
     *
     * @param url リクエストURL
     * @param entry エントリ
     * @param caller 呼び出し元
     */
    @Override
    public void onEntryGet(String url, Entry entry, Object caller) {
        // The client calls every registered listener, so responses requested with another caller
        // object are ignored.
        if (caller != this) {
            return;
        }
        mEntry = entry;
        if (mEntry != null) {
            List<Object> idList;
            List<Content> contentList = new ArrayList<Content>();
            idList = mEntry.getId();
            // メッセージダイアログ表示
            if ((idList != null && idList.size() >= 2) && idList.get(1).equals("form")) {
                notifyResults(Browser.NOTIFY_DIALOG, 0, 0, entry);
                return;
            } else if ((idList != null && idList.size() >= 2) && idList.get(1).equals("message")) {
                notifyResults(Browser.NOTIFY_DIALOG, 0, 0, entry);
                return;
            }
            try {
                // A null content or entry list throws here and is caught below, leaving whatever
                // items were already mapped.
                List<Entry> entryList = entry.getContent().getEntries();
                for (Entry item : entryList) {
                    Content content = new Content();
                    content.setAirableId(item.getId());
                    idList = item.getId();

                    // id:["tidal"…]ならTidal
                    if ((idList != null && idList.size() >= 1) && idList.get(0).equals("tidal")) {
                        content.setSourceDevice(mTidalDevice);
                    } else {
                        content.setSourceDevice(mOtherDevice);
                    }
                    content.setContentId(item.getUrl());
                    // Durations are scaled by 1000 before storing, e.g. 215 becomes 215000; the
                    // same value is used for the resources below.
                    content.setDurationJack(item.getDuration() * 1000);
                    content.setTitle(item.getTitle());
                    content.setArtist(item.getArtistTitle());
                    content.setAlbum(item.getAlbumTitle());
                    content.setArtworkUri(AirableUtil.searchForArtwork(item.getImages()));
                    content.setArtworkUriForList(AirableUtil.searchForArtworkList(item.getImages()));

                    List<Entry.Action> actionList = item.getActions();
                    if (actionList != null) {
                        // タイトルとURLがあるアクションを追加
                        for (Entry.Action action : actionList) {
                            String title = action.getTitle();
                            String actionUrl = action.getUrl();
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(actionUrl)) {
                                content.addAction(new Content.Action(title, actionUrl));
                            }
                        }
                    }
                    // Items with streams become playable tracks with resources built from the
                    // streams. Radio ids get one resource pointing at the item URL. Items with no
                    // URL become unplayable leaves. Anything else is a folder whose content id
                    // (its URL) is later passed back as the key to first.
                    List<Entry.Stream> streams = item.getStreams();
                    if (streams != null) { // streamがある場合
                        content.setResList(AirableDevice.makeResourcesFromStreams(item.getDuration() * 1000, streams));
                        content.setIsFolder(false);
                    } else if (AirableUtil.isRadioStream(item.getId())) {
                        // ラジオストリームはURLからリソースを作成
                        ArrayList<ContentRes> resList = new ArrayList<ContentRes>();
                        ContentRes resource = new ContentRes(item.getDuration() * 1000, null);
                        resource.setUrl(item.getUrl());
                        resList.add(resource);
                        content.setResList(resList);
                        content.setIsFolder(false);
                    } else {
                        if (TextUtils.isEmpty(item.getUrl())) {
                            // URLが無い場合は再生不可のコンテンツとする
                            ArrayList<ContentRes> resList = new ArrayList<ContentRes>();
                            ContentRes resource = new ContentRes(item.getDuration() * 1000, null);
                            resource.setUrl(item.getUrl());
                            resList.add(resource);
                            content.setResList(resList);
                            content.setCannotPlay(true);
                            content.setIsFolder(false);
                        } else {
                            content.setIsFolder(true);
                        }
                    }
                    contentList.add(content);
                }
                // Collection paging gives the total and the next offset, e.g. offset 0, limit 50
                // and size 120 yield start 50 and max 120. setMaxContentCount caps the max at
                // BROWSE_AND_QUEUE_LIMIT.
                List<Entry.Collection> collection = entry.getContent().getCollection();
                // collectionから最大数と次の開始位置を取得
                if (collection != null && (!collection.isEmpty())) {
                    setMaxContentCount(collection.get(0).getSize());
                    setStartIndex(collection.get(0).getLimit() + collection.get(0).getOffset());
                } else {
                    // Without collection data the list counts as complete: start equals max, which
                    // AllBrowser reads as the last page.
                    setMaxContentCount(contentList.size());
                    setStartIndex(contentList.size());
                }
            } catch (NullPointerException e) {
                setMaxContentCount(contentList.size());
                setStartIndex(contentList.size());
            }
            notifyResults(Browser.NOTIFY_CONTENT_LIST, getStartIndex(), getMaxContentCount(), contentList);
        } else {
            notifyError();
        }
    }

    /**
     * Airableダイアログ制御.
     * 各種ダイアログ制御用.
     *
     * @param actionUri 各種URI
     */
    void onDialogResult(String actionUri) {
        boolean isSuccess;
        try {
            // Constructing a URL only checks the syntax. A string with no scheme, such as "/path",
            // throws and is treated as relative to ROOT_URI.
            new URL(actionUri);
        } catch (MalformedURLException e) {
            actionUri = ROOT_URI + actionUri;
        }
        isSuccess = mClient.execGetEntryAsync(actionUri, this);
        if (!isSuccess) {
            notifyError();
        }
    }

    @Override
    public void getFolderMusicInfo(Content content) {
    }
}
