/*
 * Binds SourceItem rows, each tagged with a SourceType, to row views for the source browse list.
 * getView reuses a recycled view only when the ViewHolder stored in its tag was built for the same
 * type. Otherwise createView inflates the layout for that type and stores a new holder as the
 * view's tag. getView then fills in the text, icon and text colour for the item's type. Device
 * icons come from a shared bitmap loader, with a placeholder shown first; the flag set by
 * setIsScroll holds back new loads while the list scrolls. isEnabled makes section dividers and
 * loading rows non-clickable.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.device.Device;
import com.zennolor.avc.diga.musicstreaming.device.SelfDevice;
import com.zennolor.avc.diga.musicstreaming.device.UpnpDevice;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.musicstreaming.ui.data.SourceItem;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;

/**
 * All内容表示用のアダプタ
 * 
 */
public class SourceAdapter extends ArrayAdapter<SourceItem> {

    /**
     * 画面表示処理の種別
     * 
     */
    public enum SourceType {
        /** 本体 */
        SELF,
        /** デバイス */
        DMS,
        /** サービス */
        SERVICE,
        /** サービス追加 */
        ADD_SERVICE,
        /** マルチコントロールユニット用セレクタ */
        MCU,
        /** マルチコントロールユニット用セレクタの区切り線 */
        SECTION,
        /** マイプレイリスト本体 */
        PLAYLIST,
        /** TuneIn Radioリスト */
        TUNEIN,
        /** 可変アプリリスト */
        OTHER_MUSIC_APP,
        /** ローディング表示 */
        LOADING,
        /** Bluetoothアプリ */
        BLUETOOTH_APP,
        /** 最近再生した音楽 */
        RECENTLY_PLAYED,
        /** Airable */
        AIRABLE,
        /** Airableリロードガイド */
        RELOAD_GUIDE,
    }

    private Context mContext;
    /**
     * Written only by setIsScroll. While it is true, loadBitmap shows the placeholder for icons
     * the loader has not yet processed and does not start a load for them.
     */
    private boolean mIsScroll;

    /**
     * Obtained from the device image cache setting of LoadBitmapManager; loadBitmap checks it for
     * null before each use.
     */
    private LoadBitmapProcess mLoadBitmap;

    /**
     * Square edge in pixels requested for device icons, taken from the default list item height;
     * the cast truncates any fraction.
     */
    private int mIconSize;

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public SourceAdapter(Context context) {
        // The layout given here is only ArrayAdapter's default; getView is overridden and inflates
        // its own layout per type through createView.
        super(context, R.layout.adapter_source);
        mContext = context;
        mLoadBitmap = LoadBitmapManager.getInstance().getLoadBitmapProcess(LoadBitmapManager.LoadBitmapSetting.DEVICE_IMAGE_CACHE);
        mIconSize = (int) mContext.getResources().getDimension(R.dimen.list_item_height_default);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SourceItem item = getItem(position);

        // 作成済みの View を再利用する
        View view = convertView;
        // The tag is the ViewHolder that createView attached, or null when there is no recycled
        // view.
        ViewHolder holder = (convertView != null) ? (ViewHolder) convertView.getTag() : null;

        // Item の種類が変わっただけの場合でも、View を作り直す
        if (holder == null || holder.type != item.type) {
            // A fresh holder is required because createView fills its fields for the new layout.
            // Reusing a holder from another type would keep that type's views, for example the
            // null imageView of a SECTION row.
            holder = new ViewHolder();
            view = createView(holder, item);
        }

        // Each case writes only the views its layout provides. SECTION and RELOAD_GUIDE set text
        // only, and LOADING falls to default without touching the holder, whose views are null for
        // that type.
        switch (item.type) {

        case SELF:
            // Passes a string resource id, so setText(int) resolves it against the current locale.
            holder.textView.setText(SelfDevice.getNameResIdForBrowse());
            holder.imageView.setImageResource(R.drawable.pms_m001_01_001_011_spk_self_h);
            break;

        case DMS:
            holder.textView.setText(item.device.getName());
            // Device icons go through loadBitmap, which may show a placeholder and load the real
            // image asynchronously.
            loadBitmap(holder.imageView, item.device);
            break;

        case SERVICE:
        case BLUETOOTH_APP:
            holder.textView.setText(item.service.getName());
            // A Drawable supplied by the service takes priority; the resource id is used only when
            // no Drawable is set.
            if (item.service.getIcon() != null) {
                holder.imageView.setImageDrawable(item.service.getIcon());
            } else {
                holder.imageView.setImageResource(item.service.getIconId());
            }
            // サービスアプリが無効な場合は文字色を変える
            if (item.valid) {
                // Rows of the same type reuse one view, so both branches must set the colour.
                // Otherwise an invalid item's grey could carry over to a valid one.
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.black_1));
            } else {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.black_5));
            }
            break;

        case ADD_SERVICE:
            holder.textView.setText(getContext().getResources().getString(R.string.add_music_services));
            holder.imageView.setImageResource(R.drawable.pms_m003_01_009_add_h);
            break;

        case MCU:
            // The selector needs Resources to produce its display name.
            holder.textView.setText(item.selector.getName(mContext.getResources()));
            holder.imageView.setImageResource(item.selector.getIconId());
            break;
        case SECTION:
            holder.textView.setText(item.sectionName);
            break;

        case PLAYLIST:
            holder.textView.setText(getContext().getResources().getString(R.string.my_playlist));
            holder.imageView.setImageResource(R.drawable.pms_m001_01_001_015_playlist_h);
            break;

        case TUNEIN:
            holder.textView.setText(item.device.getName());
            holder.imageView.setImageResource(R.drawable.pms_m001_01_001_011_spk_self_h);
            break;

        case AIRABLE:
            // The logo comes from the first AirableUtil check that matches the content's Airable
            // id, in the order shown. When none match, the generic Airable logo is used.
            Content content = item.getContent();
            holder.textView.setText(content.getTitle());
            if (AirableUtil.isDeezer(content.getAirableId()))
                holder.imageView.setImageResource(R.drawable.pms_m030_01_002_deezer_logo_h);
            else if (AirableUtil.isTidal(content.getAirableId()))
                holder.imageView.setImageResource(R.drawable.pms_m030_01_003_tidal_logo_h);
            else if (AirableUtil.isQobuz(content.getAirableId()))
                holder.imageView.setImageResource(R.drawable.pms_m030_01_004_qobuz_logo_h);
            else
                holder.imageView.setImageResource(R.drawable.pms_m030_01_001_airable_logo_h);
            // サービスアプリが無効な場合は文字色を変える
            if (item.valid) {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.black_1));
            } else {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.black_5));
            }
            break;

        case OTHER_MUSIC_APP:
            holder.textView.setText(mContext.getString(R.string.use_other_music_app));
            holder.imageView.setImageResource(R.drawable.pms_m018_02_002_008_other_music_app_h);
            // サービスアプリが無効な場合は文字色を変える
            if (item.valid) {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.black_1));
            } else {
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.black_5));
            }
            break;

        case RECENTLY_PLAYED:
            holder.textView.setText(getContext().getResources().getString(R.string.recently_played));
            holder.imageView.setImageResource(R.drawable.pms_m001_01_001_016_recentlyplayed_h);
            break;

        case RELOAD_GUIDE:
            // Only text is set; whatever image the service layout's icon view holds is left
            // unchanged.
            holder.textView.setText(R.string.airable_tap_here_to_reload);
            break;
        default:
            break;
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider and loading rows report false so the list does not treat them as clickable.
        // Every other type falls back to ArrayAdapter's default.
        if (((SourceItem) getItem(position)).type == SourceType.SECTION
            || ((SourceItem) getItem(position)).type == SourceType.LOADING) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * Records the item's type in the holder, inflates the layout for that type and looks up its
     * icon and text views. It then tags the new view with the holder and returns the view.
     */
    private View createView(ViewHolder holder, SourceItem item) {

        // SourceItem が保存する View の種類を記録する（View を再利用する場合の種類判定に使用）
        holder.type = item.type;

        View view;

        switch (item.type) {

        case SELF:
        case DMS:
        case MCU:
        case PLAYLIST:
        case TUNEIN:
        case AIRABLE:
        case RECENTLY_PLAYED:
            // These types share the plain source row layout and always have both an icon and a
            // text view.
            view = View.inflate(mContext, R.layout.adapter_source, null);
            holder.imageView = (ImageView) view.findViewById(R.id.icon);
            holder.textView = (TextView) view.findViewById(R.id.text);
            break;

        case SERVICE:
        case RELOAD_GUIDE:
            // The service layout is also used for BLUETOOTH_APP and ADD_SERVICE below, with
            // identical view lookups.
            view = View.inflate(mContext, R.layout.adapter_source_service, null);
            holder.imageView = (ImageView) view.findViewById(R.id.icon);
            holder.textView = (TextView) view.findViewById(R.id.text);

            break;
        case BLUETOOTH_APP:
            view = View.inflate(mContext, R.layout.adapter_source_service, null);
            holder.imageView = (ImageView) view.findViewById(R.id.icon);
            holder.textView = (TextView) view.findViewById(R.id.text);
            break;
        case ADD_SERVICE:
            view = View.inflate(mContext, R.layout.adapter_source_service, null);
            holder.imageView = (ImageView) view.findViewById(R.id.icon);
            holder.textView = (TextView) view.findViewById(R.id.text);
            // The blue colour is set only at creation, and getView never sets a colour for
            // ADD_SERVICE. It therefore persists because views are reused only for rows of the
            // same type.
            holder.textView.setTextColor(getContext().getResources().getColor(R.color.blue_1));
            break;

        case SECTION:
            view = View.inflate(mContext, R.layout.adapter_source_section, null);
            // A SECTION row has no icon; getView's SECTION case touches only the text.
            holder.imageView = null;
            holder.textView = (TextView) view.findViewById(R.id.text);
            break;

        case OTHER_MUSIC_APP:
            view = View.inflate(mContext, R.layout.adapter_source_other_music_appliction, null);
            holder.imageView = (ImageView) view.findViewById(R.id.icon);
            holder.textView = (TextView) view.findViewById(R.id.text);
            break;

        case LOADING:
            view = View.inflate(mContext, R.layout.adapter_source_loading, null);
            // A LOADING row keeps no child views, and getView writes nothing to it.
            holder.imageView = null;
            holder.textView = null;
            break;
        default:
            // Every current SourceType constant has a case above. A constant added without one
            // gets this plain layout and a holder whose views stay null.
            view = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
            break;
        }

        // ViewHolder を生成した View の Tag に記録する
        view.setTag(holder);

        return view;
    }

    /**
     * スクロール中かどうかを設定します
     * 
     * @param isScroll スクロール中の場合はtrue、スクロール停止中の場合はfalse
     */
    public void setIsScroll(boolean isScroll) {
        // Changing the flag does not refresh rows already shown; it affects only later loadBitmap
        // calls.
        mIsScroll = isScroll;
    }

    /**
     * Tags the ImageView with the device it is now bound to. The cast requires DMS items to hold a
     * UpnpDevice, otherwise it throws ClassCastException. A null icon URI shows the NAS
     * placeholder.
     */
    private void loadBitmap(ImageView target, Device device) {
        target.setTag(device);
        if (((UpnpDevice)device).getIconUri() == null) {
            target.setImageResource(R.drawable.pms_m003_01_007_002_nas_h);
        } else {
            // When the loader reports this device as processed, the load runs directly without
            // setting the placeholder first.
            if (mLoadBitmap != null && mLoadBitmap.isProcessed(device) != false) {
                mLoadBitmap.doLoadBitmap(target, device, mIconSize, mIconSize);
            } else {
                target.setImageResource(R.drawable.pms_m003_01_007_002_nas_h);
                // Not yet processed: the placeholder is shown, and the load starts only when the
                // list is not scrolling and a loader exists.
                if (mIsScroll == false && mLoadBitmap != null) {
                    mLoadBitmap.doLoadBitmap(target, device, mIconSize, mIconSize);
                }
            }
        }
    }

    /**
     * ViewHolder
     * 
     */
    private static class ViewHolder {
        /**
         * The type this holder's layout was built for; getView compares it with the item's type to
         * decide on reuse.
         */
        SourceType type;
        ImageView imageView;
        TextView textView;
    }
}
