/*
 * Binds SpeakerSelectListItemData entries to SpeakerSelectListItemView rows on the speaker
 * selection screen. getView reuses or inflates a row, gives it its data and the listeners the
 * adapter holds, and sets its queue artwork. Playback toggle changes raised by a row are
 * forwarded, together with that row's position, to the registered
 * OnClickItemPlaybackToggleListener. Artwork is loaded through a shared bitmap loader, and the
 * scroll flag holds back new loads while the list scrolls. Only DEVICE rows count as enabled.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSelectListItemData;
import com.zennolor.avc.diga.musicstreaming.ui.widget.SpeakerSelectListItemView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.util.List;

/**
 * スピーカー選択画面のアダプタ
 * 
 */
public class SpeakerAdapter extends ArrayAdapter<SpeakerSelectListItemData> {

    private static final boolean DEBUG = false;
    private static final String TAG = "SpeakerAdapter";

    private final Context mContext;

    /**
     * Not attached to a ListView; getView hands it to each row together with that row's position.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * メインアイテム又はサブアイテムの再生マークがクリックされた場合のリスナークラス
     * 
     */
    public interface OnClickItemPlaybackToggleListener {
        /**
         * 指定したアイテムの再生マークの状態が変更された場合のコールバックメソッド
         * 
         * @param position 状態変更があったアイテムの位置
         * @param isSelected 選択状態ならtrue, そうでなければfalse
         * @return 処理済みであることを通知したい場合にtrue
         */
        public boolean onClickItemPlaybackToggle(int position, boolean isSelected);
    }

    /**
     * メインアイテムの再生マークがクリックされた場合のリスナー
     * 
     * @param listener リスナー
     */
    public void setOnClickItemPlaybackToggleListener(OnClickItemPlaybackToggleListener listener) {
        // performOnClickItemPlaybackToggle reads the field when the event fires, so a new listener
        // also applies to rows already shown.
        mOnClickItemPlaybackToggleListener = listener;
    }
    private OnClickItemPlaybackToggleListener mOnClickItemPlaybackToggleListener;

    /**
     * Returns the listener's result, or false when no listener is registered.
     */
    private boolean performOnClickItemPlaybackToggle(int position, boolean isSelected) {
        boolean result = false;
        if (mOnClickItemPlaybackToggleListener != null) {
            result = mOnClickItemPlaybackToggleListener.onClickItemPlaybackToggle(position, isSelected);
        }
        return result;
    }

    /**
     * Obtained from the queue list cache setting of LoadBitmapManager; loadBitmap checks it for
     * null.
     */
    private final LoadBitmapProcess mLoadBitmapProcess;
    private final int mIconSize;

    /** スクロール中フラグ */
    private boolean mIsScroll;

    /**
     * Passed unchanged to every row in getView; it may still be null when rows are bound.
     */
    private SpeakerSelectListItemView.OnSectionOpenCloseStateChangeListener mOnSectionOpenCloseStateChangeListener;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param data 表示データ
     */
    public SpeakerAdapter(Context context, List<SpeakerSelectListItemData> data) {
        super(context, R.layout.fragment_speaker_list_item, data);
        mContext = context;
        mLoadBitmapProcess = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.QUEUE_LIST_CACHE);
        mIconSize = (int) mContext.getResources().getDimension(R.dimen.list_item_height_default);
    }

    /**
     * アイテムのOpen/Close状態が変更された場合のリスナーをサブアイテムを持つアイテムに設定します.
     * 
     * @param listener リスナー
     */
    public void setOnSectionOpenCloseStateChangeListener(SpeakerSelectListItemView.OnSectionOpenCloseStateChangeListener listener) {
        mOnSectionOpenCloseStateChangeListener = listener;
    }

    /**
     * アイテムがクリックされた場合のリスナーを登録する
     * 
     * @param listener リスナー
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyLog.v(DEBUG, TAG, "getView position" + position);
        // No type check is made on reuse because every row uses the same layout.
        View itemView = convertView;
        if (itemView == null) {
            MyLog.v(DEBUG, TAG, "convertView == null");
            LayoutInflater inflater = LayoutInflater.from(mContext);
            itemView = inflater.inflate(R.layout.fragment_speaker_list_item, parent, false);
        }

        // The cast requires the root of fragment_speaker_list_item to be a
        // SpeakerSelectListItemView.
        SpeakerSelectListItemView speakerItemView = (SpeakerSelectListItemView) itemView;
        SpeakerSelectListItemData listData = getItem(position);
        speakerItemView.setData(listData);

        speakerItemView.setOnSectionOpenCloseStateChangeListener(mOnSectionOpenCloseStateChangeListener);
        // A new listener is made for each bind so that the captured position matches the row's
        // current item after recycling. It returns false whatever the outer listener returns.
        speakerItemView.setOnPlaybackToggleStateChangeListener(new SpeakerSelectListItemView.OnPlaybackToggleStateChangeListener() {
            @Override
            public boolean onPlaybackToggleStateChanged(boolean isPlayer) {
                performOnClickItemPlaybackToggle(position, isPlayer);
                return false;
            }
        });
        speakerItemView.setOnItemClickListener(mOnItemClickListener, position);

        // Artwork is set only when both the item and its content are non-null; otherwise the queue
        // image view is left as it was.
        Content content = null;
        if (listData != null)
            content = listData.getContent();
        if (content != null) {
            // Items for which isSpotify is true get a fixed drawable instead of loaded artwork.
            if (listData.isSpotify()) {
                speakerItemView.getQueueImageView().setImageResource(R.drawable.pms_m001_01_009_001_spotify_h);
            } else {
                loadBitmap(speakerItemView.getQueueImageView(), content);
            }
        }

        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        SpeakerSelectListItemData item = getItem(position);
        // A null item or any data type other than DEVICE makes the row disabled.
        if (item != null && item.getDataType() == SpeakerSelectListItemData.DataType.DEVICE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    /**
     * Synchronised on the adapter, like setIsScroll, so the scroll flag is read under the same
     * lock it is written with. A content item the loader has already processed loads directly.
     * Otherwise the no-artwork image is shown, and the load starts only when the list is not
     * scrolling.
     */
    private synchronized void loadBitmap(ImageView target, Content content) {
        target.setTag(content);
        if (mLoadBitmapProcess != null && mLoadBitmapProcess.isProcessed(content) != false) {
            mLoadBitmapProcess.doLoadBitmap(target, content, mIconSize, mIconSize);
        } else {
            target.setImageResource(R.drawable.pms_m002_008_001_artwork_noartwork_h);
            if (mIsScroll == false && mLoadBitmapProcess != null) {
                mLoadBitmapProcess.doLoadBitmap(target, content, mIconSize, mIconSize);
            }
        }
    }

    /**
     * スクロール中かどうかを設定する。
     * 
     * @param isScroll スクロール中の場合はtrue、スクロール停止中の場合はfalse
     */
    public synchronized void setIsScroll(boolean isScroll) {
        this.mIsScroll = isScroll;

    }

}
