/*
 * Collects every page of a folder's children into one list and hands it to an AllBrowserListener.
 * In HEAD mode it builds its own ContentBrowser from a parent Content and starts with firstBrowse.
 * In MIDDLE mode it borrows a ContentBrowser already in use, saves that browser's listener and
 * continues with nextBrowse. Each page arrives through mBrowserListener and is appended to
 * mContentList; another nextBrowse follows until the start index reaches the maximum count.
 * finishBrowse then restores the saved listener before the final list or error is delivered.
 */
package com.zennolor.avc.diga.musicstreaming.content;

import android.app.Fragment;
import android.content.Context;

import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * コンテンツ全取得処理用の再帰処理.<pre>
 *
 */
public class AllBrowser {

    /** タイプ. */
    private enum BrowseType {
        /**
         * HEAD starts a new browse from a parent Content; MIDDLE continues one already in
         * progress.
         */
        HEAD, MIDDLE,
    };

    /** 全コンテンツブラウズListener. */
    public interface AllBrowserListener extends EventListener {

        public abstract void onContentAllBrowsed(List<Content> list);

        public abstract void onError(int errorId);
    }

    private Context mContext;

    private Content mContent;

    private Browser.SearchType mSearchType;

    private AllBrowserListener mListener;

    /**
     * Chosen by the constructor used and read only by browse.
     */
    private BrowseType mType = BrowseType.HEAD;

    /**
     * Accumulates every page in arrival order and is passed on as the final result.
     */
    private List<Content> mContentList = new ArrayList();

    private ContentBrowser mContentBrowser;

    /**
     * Listener the borrowed ContentBrowser had before browse, restored by finishBrowse. It stays
     * null in HEAD mode, so the browser created there ends with no listener.
     */
    private BrowserListener mSaveBrowserListener;

    /**
     * コンストラクタ1.
     *
     * @param context コンテキスト
     * @param fragment UIコンポーネント
     * @param parentContent 上位コンテンツ
     * @param searchType 収集する音源種別
     * @param listener 全コンテンツブラウズListener
     */
    public AllBrowser(Context context, Fragment fragment, Content parentContent, Browser.SearchType searchType,
                      AllBrowserListener listener) {
        mType = BrowseType.HEAD;

        mContext = context;
        mContent = parentContent;
        mSearchType = searchType;
        mListener = listener;
    }

    /**
     * コンストラクタ2.
     *
     * @param context コンテキスト
     * @param fragment UIコンポーネント
     * @param contentBrowser Contentブラウズ
     * @param listener 全コンテンツブラウズListener
     */
    public AllBrowser(Context context, Fragment fragment, ContentBrowser contentBrowser, AllBrowserListener listener) {
        // Continues a ContentBrowser that has already been browsed, so only nextBrowse is needed;
        // mContent and mSearchType stay unset.
        mType = BrowseType.MIDDLE;

        mContext = context;
        mContentBrowser = contentBrowser;
        mListener = listener;
    }

    /**
     * 全コンテンツブラウズListener設定.
     *
     * @param listener 全コンテンツブラウズListener
     */
    public void setAllBrowserListener(AllBrowserListener listener) {
        mListener = listener;
    }

    /**
     * 全コンテンツ取得.
     */
    public void browse() {
        switch (mType) {
            case HEAD:
                mContentBrowser = new ContentBrowser();
                mContentBrowser.setBrowserListener(mBrowserListener);
                BrowserParameter parameter;
                // Album-and-artist browsing needs two keys, content id first and parent id second,
                // matching the indexes BrowserParameter reads for the album and artist keys.
                if (mSearchType.equals(Browser.SearchType.ALBUM_AND_ARTIST)) {
                    parameter = new BrowserParameter(mSearchType, mContent.getContentId(), mContent.getParentId());
                } else {
                    parameter = new BrowserParameter(mSearchType, mContent.getContentId());
                }
                mContentBrowser.firstBrowse(mContext, mContent.getSourceDevice(), parameter, mContent);
                break;
            case MIDDLE:
                // Saving before swapping lets finishBrowse hand the borrowed browser back to its
                // owner's listener.
                mSaveBrowserListener = mContentBrowser.getBrowserListener();
                mContentBrowser.setBrowserListener(mBrowserListener);
                mContentBrowser.nextBrowse();
                break;
            default:
                break;
        }
    }

    /**
     * ブラウザListenerコールバックメソッド.
     */
    private BrowserListener mBrowserListener = new BrowserListener() {

                                                 @Override
                                                 public void onRequestDialog(Entry entry) {
                                                 }

                                                 @Override
                                                 public void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo result, McuContent mcuContent) {
                                                 }

                                                 @Override
                                                 public void onError(int errorId) {
                                                     // The listener is restored before forwarding, so the
                                                     // owner's browser is back to normal when onError
                                                     // runs.
                                                     finishBrowse();
                                                     mListener.onError(errorId);
                                                 }

                                                 @Override
                                                 public void onContentBrowsed(int startIndex, int maxContents,
                                                         List<Content> list) {

                                                     // Pages are appended before the check so the last
                                                     // one is included in the delivered list.
                                                     mContentList.addAll(list);
                                                     // The start index is the position after this page,
                                                     // e.g. 50 of 120 requests another page, while 120 of
                                                     // 120 ends the browse.
                                                     if (startIndex >= maxContents) {
                                                         finishBrowse();
                                                         mListener.onContentAllBrowsed(mContentList);
                                                     } else {
                                                         continueBrowse(startIndex, maxContents);
                                                     }
                                                 }

                                                 @Override
                                                 public void progressContentBrowsed(int startIndex, int maxContents,
                                                         List<Content> list) {

                                                     // Partial results are handled exactly like full
                                                     // pages.
                                                     mContentList.addAll(list);
                                                     if (startIndex >= maxContents) {
                                                         finishBrowse();
                                                         mListener.onContentAllBrowsed(mContentList);
                                                     } else {
                                                         continueBrowse(startIndex, maxContents);
                                                     }
                                                 }

                                                 @Override
                                                 public void searchStopContentBrowsed(int startIndex) {
                                                     // Stopping ends the browse with the items gathered
                                                     // so far rather than with an error.
                                                     finishBrowse();
                                                     mListener.onContentAllBrowsed(mContentList);
                                                 }
                                             };

    /**
     * 全コンテンツ取得終了処理.
     */
    private void finishBrowse() {

        mContentBrowser.setBrowserListener(mSaveBrowserListener);
        dismissProgressDialog();
    }

    /**
     * 全コンテンツ取得継続処理.
     *
     * @param startIndex 開始インデックス
     * @param maxContents 最大曲数
     */
    private void continueBrowse(int startIndex, int maxContents) {

        mContentBrowser.nextBrowse();
    }

    /**
     * プログレスダイアログ非表示.
     */
    private void dismissProgressDialog() {

    }

}
