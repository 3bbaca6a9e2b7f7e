package com.zennolor.avc.diga.musicstreaming.content;

import com.zennolor.avc.diga.musicstreaming.airable.Entry;
import com.zennolor.avc.diga.musicstreaming.mcu.McuErrorGetFolderMusicInfo;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;

import java.util.EventListener;
import java.util.List;

/**
 * ブラウザからのイベント通知インターフェース.<pre>
 *
 */
public interface BrowserListener extends EventListener {

    /**
     * コンテンツ取得結果通知.
     *
     * @param index 取得開始Index
     * @param limit 最大取得コンテンツ数
     * @param list コンテンツリスト
     */
    public abstract void onContentBrowsed(int index, int limit, List<Content> list);

    /**
     * コンテンツ取得結果通知(一部).
     *
     * @param index 取得開始Index
     * @param limit 最大取得コンテンツ数
     * @param list コンテンツリスト
     */
    public abstract void progressContentBrowsed(int index, int limit, List<Content> list);

    /**
     * コンテンツ取得結果通知(アルバムアート検索停止用).
     *
     * @param index 取得開始Index
     */
    public abstract void searchStopContentBrowsed(int index);

    /**
     * メッセージ/確認ダイアログ表示.
     *
     * @param entry airable実体構成
     */
    public abstract void onRequestDialog(Entry entry);

    /**
     * フォルダ内音楽ファイル情報取得.
     * 
     * @param res レスポンスコード
     * @param mcuContent MCUコンテンツ
     */
    public abstract void onGetFolderMusicInfo(McuErrorGetFolderMusicInfo res, McuContent mcuContent);

    /**
     * エラー通知.
     *
     * @param errorId エラーID
     */
    public abstract void onError(int errorId);
}
