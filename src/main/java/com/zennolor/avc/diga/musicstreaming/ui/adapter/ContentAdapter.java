/*
 * Binds a list of Content items to ListView rows, picking a folder, song, queue, MCU source or
 * preset layout per item and filling it with title, artist/album, duration, thumbnail and state.
 * getView reuses a recycled row only when its ViewHolder matches the item's folder flag and the
 * current orientation; otherwise createView inflates a fresh layout and fills the holder. getView
 * then sets text, colors, visibility and alpha according to Type and item kind. State set from
 * outside changes what the next getView draws: the playing position, the drag placeholder index
 * (tracked by insert and remove), the scroll flag, the search key and the orientation. makeIndex
 * must run after the items are in place, or the SectionIndexer methods return only their defaults.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.content.ContentRes;
import com.zennolor.avc.diga.musicstreaming.content.DragContent;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuContent;
import com.zennolor.avc.diga.musicstreaming.mcu.content.McuPresetDabContent;
import com.zennolor.avc.diga.musicstreaming.player.PlaybackManager;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WaveAnimationLineView;
import com.zennolor.avc.diga.musicstreaming.util.AirableUtil;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MyContentのリストを表示するAdapter。
 *
 */
public class ContentAdapter extends ArrayAdapter<Content> implements SectionIndexer {

    /** 無効ポジション ListViewにてデータが無いことを表す際に利用します。 */
    public static final int INVALID_POSITION = -1;
    /**
     * Position of the now-playing row in QUEUE mode, set through setPlayingPosition; getView
     * shifts it by one while a drag placeholder sits above it.
     */
    private int mPlayingPosition = INVALID_POSITION;
    /**
     * Index of the DragContent placeholder while one is in the list; insert sets it and remove
     * puts it back to INVALID_POSITION.
     */
    private int mDragPosition = INVALID_POSITION;
    /**
     * Alpha for dimmed rows and unregistered preset badges; NORMAL_ALPHA restores full opacity on
     * reused rows.
     */
    private static final float GRAY_OUT_ALPHA = 0.3f;
    private static final float NORMAL_ALPHA = 1f;

    /**
     * Selects the text colors, the thumbnail cache setting and the song layout; BROWSE_SELF_ALBUM
     * uses the BROWSE colors and cache but also shows the artist under folder rows.
     */
    public enum Type {
        BROWSE,
        QUEUE,
        BROWSE_SELF_ALBUM
    }

    /** ContentViewの種別 */
    private final Type mType;
    /** テキストのデフォルトカラーのリソースID */
    private final int mTextColorId;
    /** サブテキストカラーのリソースID */
    private final int mSubTextColorId;
    /** サムネイル画像読込用 */
    private final LoadBitmapProcess mLoadBitmap;
    /** 曲リストアイテムの高さ */
    private final int mIconSize;
    /**
     * Maps an upper-cased first letter to the first row position with that initial, built by
     * makeIndex; createView also reads it, and a non-null map moves the drag handle clear of the
     * fast scroll bar.
     */
    private HashMap<String, Integer> mIndexMap;
    /**
     * Sorted keys of mIndexMap, returned as the section labels.
     */
    private String[] mSections;
    /**
     * While true, loadBitmap leaves the placeholder on thumbnails that are not yet processed.
     */
    private boolean mIsScroll;
    /**
     * Section index per row, one entry per item counted when makeIndex last ran.
     */
    private int[] mSectionForPosition;
    /**
     * Copied into every holder, so rows built for another orientation are re-inflated rather than
     * reused.
     */
    private int mOrientation;
    private Context mContext;
    /**
     * Text highlighted in titles and in song artist/album lines; clear resets it to empty.
     */
    private String mSearchKey;
    /**
     * Preset badge drawables indexed by row position, so only positions 0 to 5 get a badge set by
     * getView.
     */
    private static final int[] PresetImageResource = {
            R.drawable.pms_m030_01_001_001_p1_valid_h,
            R.drawable.pms_m030_01_001_002_p2_valid_h,
            R.drawable.pms_m030_01_001_003_p3_valid_h,
            R.drawable.pms_m030_01_001_004_p4_valid_h,
            R.drawable.pms_m030_01_001_005_p5_valid_h,
            R.drawable.pms_m030_01_001_006_p6_valid_h
    };
    /**
     * Key for the keyed tag that holds the ViewHolder, kept apart from the plain tag, which
     * getView sets to the row position.
     */
    private static final int VIEW_HOLDER = -2;

    /**
     * プリセットの案内をトーストで表示する
     */
    View.OnClickListener presetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Cancels any toast shown through MyToast before showing the preset note, so repeated
            // taps on the guidance icon do not stack notes.
            MyToast.getInstance().cancel();
            MyToast.getInstance().show(getContext(), R.string.preset_browse_note, Toast.LENGTH_LONG);
        }
    };

    /**
     * ContentViewの種別を指定してコンストラクタ
     * @param context コンテキスト
     * @param contentViewType ContentViewの種別
     */
    public ContentAdapter(final Context context, final Type contentViewType, int orientation_) {
        // Layout resource 0 is passed because getView and createView inflate their own layouts.
        super(context, 0);
        mType = contentViewType;
        // 属性を決定する。
        mTextColorId   = getColorId(contentViewType, true);
        // getColorId calls getContext(), which only works here because super(context, 0) has
        // already run.
        mSubTextColorId = getColorId(contentViewType, false);
        mLoadBitmap = getLoadBitmapProcess(contentViewType);
        // A single dimension serves as both target width and height of every thumbnail request.
        mIconSize = (int) context.getResources().getDimension(R.dimen.list_item_height_default);
        mOrientation = orientation_;
        mContext = context;
    }

    /**
     * Returns the main text color when isText is true and the sub-text color otherwise; only QUEUE
     * on a phone uses the white pair, and every other case uses the black pair.
     */
    private int getColorId(final Type contentViewType, final boolean isText) {
        int colorId = R.color.black_1;
        switch (contentViewType) {
            case BROWSE:
                colorId = isText ? R.color.black_1 : R.color.black_6;
                break;
            case QUEUE:
                if (UiUtils.isTablet(getContext())) {
                    colorId = isText ? R.color.black_1 : R.color.black_6;
                } else {
                    colorId = isText ? R.color.white_1 : R.color.white_3;
                }
                break;
            default:
                colorId = isText ? R.color.black_1 : R.color.black_6;
                break;
        }
        return colorId;
    }

    /**
     * QUEUE rows get their own cache setting; BROWSE and any other type share the list cache.
     */
    private LoadBitmapProcess getLoadBitmapProcess(final Type contentViewType) {
        LoadBitmapManager.LoadBitmapSetting setting;
        switch (contentViewType) {
            case BROWSE:
                setting = LoadBitmapManager.LoadBitmapSetting.LIST_CACHE;
                break;
            case QUEUE:
                setting = LoadBitmapManager.LoadBitmapSetting.QUEUE_LIST_CACHE;
                break;
            default:
                setting = LoadBitmapManager.LoadBitmapSetting.LIST_CACHE;
                break;
        }

        return LoadBitmapManager
                .getInstance()
                .getLoadBitmapProcess(setting);
    }

    /**
     * Builds or reuses a row, then fills it from the item, the Type and the adapter's current
     * state; the returned view always carries the position as its plain tag, except for header
     * rows.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // リスト項目のViewを生成する。
        View resultView = convertView;
        // 管理用Itemを取得する。
        final Content item = getItem(position);
        // A null item marks a header row; it is inflated fresh each time and carries no holder or
        // tag.
        if (item == null) {
            return View.inflate(getContext(), R.layout.adapter_content_song_header, null);
        }
        // タグを取得する。
        ViewHolder holder = null;
        // A view without a holder under VIEW_HOLDER yields null here and falls through to a fresh
        // inflate.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag(VIEW_HOLDER);
        }
        // タグがない場合は、タグを作成してViewを生成する。
        if ((holder == null)
            || (holder.isFolder != item.isFolder())
            || (holder.orientation != mOrientation)) {
            // Folder and song rows use different layouts, and orientation changes the layout too,
            // so a mismatch forces a new view.
            holder = new ViewHolder();
            // Viewを生成する。
            resultView = createView(holder, item);
        }
        // The name ends up VISIBLE, so a reused row that the invalid-preset branch hid shows its
        // name again.
        holder.contentName.setVisibility(View.GONE);
        holder.contentName.setVisibility(View.VISIBLE);
        setTextWithSearchKey(holder.contentName, item.getTitle(), mSearchKey);

        // 項目の種別でMy Content、保存プレイリストを切り替えて、Viewにデータを設定する。
        if (!(item instanceof McuContent) && !(item instanceof DragContent)) {
            // Plain content rows; McuContent and DragContent are handled in the else-branch below
            // or left as bound above.
            if (item.isFolder()) {
                // フォルダまたはプレイリストの場合
                if (item.getActions().isEmpty()) {
                    // The drag handle only appears for folders that carry actions.
                    holder.dragHandle.setVisibility(View.GONE);
                } else {
                    holder.dragHandle.setVisibility(View.VISIBLE);
                }
                if (item.isPlaylist()) {
                    loadBitmap(holder.imageView, item, R.drawable.pms_m003_03_012_artwork_noartwork_h);
                    holder.artistAlbum.setVisibility(View.GONE);
                } else { // フォルダ
                    loadBitmap(holder.imageView, item, R.drawable.pms_m003_02_010_002_folder_h);
                    holder.artistAlbum.setVisibility(View.GONE);
                    if (mType == Type.BROWSE_SELF_ALBUM) {
                        holder.artistAlbum.setText(item.getArtist());
                        holder.artistAlbum.setVisibility(View.VISIBLE);
                    }

                    // Joins artist and album with "/", e.g. "A" and "B" give "A/B" and only "B"
                    // gives "B"; if both are empty the line stays hidden.
                    if (item.isSourceAirable()) {
                        String info = "";
                        if (!TextUtils.isEmpty(item.getArtist())) {
                            info = info + item.getArtist();
                        }
                        if (!TextUtils.isEmpty(item.getAlbum())) {
                            if (!TextUtils.isEmpty(info)) {
                                info = info + "/";
                            }
                            info = info + item.getAlbum();
                        }
                        if (!TextUtils.isEmpty(info)) {
                            holder.artistAlbum.setText(info);
                            holder.artistAlbum.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // 再生可能フォルダまたはLogOutの場合はnexticonを出さない
                if (item.isPlayableFolder() || AirableUtil.isLogout(item.getAirableId())) {
                    // A folder that plays directly, or the logout entry, has no next level, so no
                    // chevron is shown.
                    holder.nextIcon.setVisibility(View.GONE);
                } else {
                    holder.nextIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // 通常曲の場合
                loadBitmap(holder.imageView, item, R.drawable.pms_m003_03_012_artwork_noartwork_h);
                setTextWithSearchKey(holder.artistAlbum, createArtistAlbum(item), mSearchKey);
                // In BROWSE mode the title is drawn in the sub-text color when the item is a
                // high-res jump link, unsupported by isNotSupportedAirable, or marked cannotPlay
                // on the isSourceAirable source.
                if (mType == Type.BROWSE) {
                    if (UiUtils.isHighResInSoundJumpLink(getContext(), item) || // ハイレゾのジャンプリンクは暗くする
                        UiUtils.isNotSupportedAirable(mContext, item) || // 未対応のAirableは暗くする
                        (item.isSourceAirable() && item.cannotPlay()) // AirableがcannotPlayイエスの場合は暗くする
                    ) {
                        holder.contentName.setTextColor(ContextCompat.getColor(getContext(), mSubTextColorId));
                    } else {
                        holder.contentName.setTextColor(ContextCompat.getColor(getContext(), mTextColorId));
                    }
                    // Duration defaults to visible; for example, a first resource of 125000 ms
                    // shows "2:05".
                    holder.duration.setVisibility(View.VISIBLE);
                    holder.duration.setText(getDurationString(item));
                    holder.artistAlbum.setVisibility(View.VISIBLE);
                    if (item.isSourceTuneIn()) {
                        holder.duration.setVisibility(View.GONE);
                        holder.duration.setText("");
                    } else if (item.isSourceAirable()) { // duration不明な場合は非表示にする
                        // A zero duration hides both the duration and the artist/album line, and
                        // empty artist and album also hide that line.
                        if (getDuration(item) == 0) {
                            holder.duration.setVisibility(View.GONE);
                            holder.artistAlbum.setVisibility(View.GONE);
                        }
                        if(TextUtils.isEmpty(item.getArtist()) && TextUtils.isEmpty(item.getAlbum())) {
                            holder.artistAlbum.setVisibility(View.GONE);
                        }
                    }

                } else if (mType == Type.QUEUE){
                    // QUEUE rows start with artist/album visible and hide it under the same
                    // duration and empty-text rules as BROWSE, but show no duration.
                    holder.artistAlbum.setVisibility(View.VISIBLE);
                    if (item.isSourceTuneIn()) {
                        holder.artistAlbum.setVisibility(View.GONE);
                    } else if (item.isSourceAirable()) { // duration不明な場合は非表示にする
                        if (getDuration(item) == 0){
                            holder.artistAlbum.setVisibility(View.GONE);
                        }
                        if(TextUtils.isEmpty(item.getArtist()) && TextUtils.isEmpty(item.getAlbum())) {
                            holder.artistAlbum.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (mType == Type.BROWSE) {
            // MCU rows in BROWSE mode: CD and USB rows may show artwork, and NETWORK rows render
            // presets.
            if (item instanceof McuContent) {
                McuContent mcuContent = (McuContent)item;
                McuSelector selector = mcuContent.getSelector();
                // USB/CDの場合
                if ((selector == McuSelector.CD) ||
                        (selector == McuSelector.USB)) {
                    // URLが指定されている場合はサムネイル表示に切り替える
                    if (item.getArtworkUri() != null
                            && !item.getArtworkUri().equals("")) {
                        // A non-empty artwork URI switches the row to thumbnail mode with an
                        // artist/album line; without one the line is hidden.
                        holder.artistAlbum.setText(createArtistAlbum(item));
                        loadBitmap(holder.imageView, item, R.drawable.pms_m003_03_012_artwork_noartwork_h);
                        if (holder.artistAlbum != null) {
                            holder.artistAlbum.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.artistAlbum != null) {
                            holder.artistAlbum.setVisibility(View.GONE);
                        }
                    }
                }
                // Networkの場合（プリセットDAB）
                if (selector == McuSelector.NETWORK) {
                    // Preset rows are bound by position, so row 0 is preset channel 1.
                    if (item instanceof McuPresetDabContent) {
                        McuPresetDabContent dabContent = (McuPresetDabContent) item;
                        // 数字画像を変更
                        if (position >= 0 && position < PresetImageResource.length) {
                            // Rows past the badge table keep whatever badge image they already
                            // had.
                            holder.presetNumber.setImageResource(PresetImageResource[position]);
                        }

                        // 未シンクしてプリセットがない場合
                        if (dabContent.isInvalid()) {
                            // An invalid preset hides the name, dims the badge and shows a
                            // three-line not-registered note without the guidance icon.
                            holder.contentName.setVisibility(View.GONE);
                            holder.presetNumber.setAlpha(GRAY_OUT_ALPHA);
                            holder.artistAlbum.setText(R.string.preset_browse_not_registered);
                            holder.artistAlbum.setLines(3);
                            holder.dragHandle.setVisibility(View.GONE);
                        } else {
                            // Null title, artist and channel become empty strings after trimming,
                            // so the emptiness checks below never see null.
                            boolean isNowPlaying = false;
                            String contentTitle = "";
                            if (dabContent.getTitle() != null) {
                                contentTitle = dabContent.getTitle().trim();
                            }
                            String contentArtist = "";
                            if (dabContent.getArtist() != null) {
                                contentArtist = dabContent.getArtist().trim();
                            }
                            String contentChannel = "";
                            if (dabContent.getChannel() != null) {
                                contentChannel = dabContent.getChannel().trim();
                            }
                            String albumText = "";
                            // A non-empty title shows the channel as the name; otherwise the name
                            // is generated, e.g. "Preset3" for position 2.
                            if (!TextUtils.isEmpty(contentTitle)) {
                                holder.contentName.setText(contentChannel);
                            } else {
                                holder.contentName.setText("Preset" + (position + 1));
                            }
                            if (!TextUtils.isEmpty(contentArtist)) {
                                albumText = contentArtist;
                            }
                            // Artist "X" and title "Y" give "X - Y"; if either is empty, only the
                            // other appears.
                            if (!TextUtils.isEmpty(contentTitle) && !TextUtils.isEmpty(contentArtist)) {
                                albumText += " - ";
                            }
                            if (!TextUtils.isEmpty(contentTitle)) {
                                albumText += contentTitle;
                            }
                            // シンク済みの場合
                            if (!TextUtils.isEmpty(contentChannel)) {
                                // A non-empty channel shows the artist/title line on one line; an
                                // empty channel shows the three-line not-synchronized note
                                // instead.
                                holder.artistAlbum.setText(albumText);
                                holder.artistAlbum.setLines(1);
                            } else {
                                // シンク済みでも再生コンテンツがない場合
                                holder.artistAlbum.setText(R.string.preset_browse_not_synchronized);
                                holder.artistAlbum.setLines(3);
                            }
                            holder.presetNumber.setAlpha(NORMAL_ALPHA);
                            // デフォルトのカラー設定
                            int colorId = ContextCompat.getColor(getContext(), R.color.white_1);

                            // 再生中のコンテンツが当該項目と一致する場合
                            Content nowPlaying = PlaybackManager.getInstance().getCurrentContent();
                            // Compares the now-playing preset's channel, which counts from 1, with
                            // this row's position plus one.
                            if ((nowPlaying instanceof McuPresetDabContent) &&
                                ((McuPresetDabContent) nowPlaying).getPresetChannel() == (position + 1) ) {
                                colorId = ContextCompat.getColor(getContext(), R.color.speaker_list_background_active);
                                isNowPlaying = true;
                            }

                            // チャンネルがあり再生中でない場合のみインフォメーションアイコンを表示
                            if (!TextUtils.isEmpty(contentChannel)) {
                                // The guidance icon shows only for a row that has a channel and is
                                // not playing.
                                holder.dragHandle.setVisibility(isNowPlaying ? View.GONE : View.VISIBLE);
                            } else {
                                holder.dragHandle.setVisibility(View.GONE);
                            }
                            // colorId holds a resolved color value; setting it on every bind
                            // clears the playing highlight when this row is reused for a row that
                            // is not playing.
                            resultView.setBackgroundColor(colorId);

                            // The icon opens the preset guidance toast rather than starting a
                            // drag.
                            holder.dragHandle.setOnClickListener(presetOnClickListener);
                        }
                    }
                }
            }
        }

        // QUEUE rows: wave animation on the playing row and dimming of unplayable items.
        if (mType == Type.QUEUE) {
            // 再生中の楽曲の場合
            int playingPosition = mPlayingPosition;

            // ドラッグ状態で引っかかるポジションかどうか
            if ((playingPosition != INVALID_POSITION)
                    && (mDragPosition != INVALID_POSITION)
                    && (mDragPosition < position)) {
                // With playing position 3 and a placeholder at index 1, every row after index 1
                // compares against 4, so the playing item marks the right row after being pushed
                // down one place.
                playingPosition++;
            }

            // INVISIBLE rather than GONE keeps the row layout the same width whether or not the
            // row is playing.
            if (position == playingPosition) {
                holder.waveAnimation.setVisibility(View.VISIBLE);
            } else {
                holder.waveAnimation.setVisibility(View.INVISIBLE);
            }
            if (holder.contentName != null) {
                // Items marked cannotPlay or rejected by isNotSupportedAirable have their text,
                // artwork and handle dimmed; all others are reset to full alpha because rows are
                // reused.
                if (item.cannotPlay() || UiUtils.isNotSupportedAirable(mContext, item)) {
                    holder.contentName.setAlpha(GRAY_OUT_ALPHA);
                    holder.artistAlbum.setAlpha(GRAY_OUT_ALPHA);
                    holder.imageView.setAlpha(GRAY_OUT_ALPHA);
                    holder.dragHandle.setAlpha(GRAY_OUT_ALPHA);
                } else {
                    holder.contentName.setAlpha(NORMAL_ALPHA);
                    holder.artistAlbum.setAlpha(NORMAL_ALPHA);
                    holder.imageView.setAlpha(NORMAL_ALPHA);
                    holder.dragHandle.setAlpha(NORMAL_ALPHA);
                }
            }
        }
        // The plain tag carries the position, while the holder stays under the VIEW_HOLDER key.
        resultView.setTag(position);
        return resultView;
    }

    /**
     * フォルダの場合、末端の場合で異なるviewを生成する<br>
     * 加えてContentViewによっても異なるViewを生成する。Viewが何種類もあるので以下の方法で判定する<br>
     * アイコン表示<br>
     * 行数
     */
    private View createView(final ViewHolder holder, final Content item) {
        // Inflates the layout for the item's kind and fills only the holder fields that layout
        // has; fields it lacks stay null.
        View resultView;
        // These two values let getView decide later whether this view can be reused.
        holder.isFolder = item.isFolder();
        holder.orientation = mOrientation;
        if (item.isFolder()) {
            resultView = View.inflate(getContext(), R.layout.adapter_content_folder, null);
            holder.imageView = (ImageView) resultView.findViewById(R.id.content_icon);
            holder.artistAlbum = (TextView) resultView.findViewById(R.id.artist_album);
            holder.dragHandle = (ImageView) resultView.findViewById(R.id.drag_handle);
            holder.nextIcon = resultView.findViewById(R.id.next_icon);
            holder.contentName = (TextView) resultView.findViewById(R.id.content_name);
            // テキストカラーを設定する
            holder.contentName.setTextColor(ContextCompat.getColor(getContext(), mTextColorId));
        } else {
            if (item instanceof McuContent) {
                McuContent mcuContent = (McuContent)item;
                McuSelector selector = mcuContent.getSelector();
                // USB/CDの場合
                if ((selector == McuSelector.CD) ||
                    (selector == McuSelector.USB)) {
                    // CD and USB rows get a thumbnail and an artist/album line; NETWORK rows get
                    // the preset layout, whose guidance icon fills the dragHandle slot.
                    resultView = View.inflate(getContext(), R.layout.adapter_content_song_mcu, null);
                    holder.imageView = (ImageView) resultView.findViewById(R.id.content_icon);
                    holder.artistAlbum = (TextView) resultView.findViewById(R.id.artist_album);
                } else if (selector == McuSelector.NETWORK) {   // DAB
                    resultView = View.inflate(getContext(), R.layout.adapter_content_song_preset, null);
                    holder.artistAlbum = (TextView) resultView.findViewById(R.id.artist_album);
                    holder.presetNumber = (ImageView) resultView.findViewById(R.id.preset_number);
                    holder.dragHandle = (ImageView) resultView.findViewById(R.id.preset_guidance_notice);
                } else {
                    // Any other MCU source gets a layout with only a name field.
                    resultView = View.inflate(getContext(), R.layout.adapter_content_song_mcu_no_icon, null);
                }
                holder.contentName = (TextView) resultView.findViewById(R.id.content_name);
            } else if (mType == Type.BROWSE) {
                resultView = View.inflate(getContext(), R.layout.adapter_content_song, null);
                // With an index built, the handle's right margin widens by the fast scroll bar
                // width so the two do not overlap.
                if (mIndexMap != null) {
                    // インデックスバー表示時はdragHandleを左に寄せる
                    ImageView dragHandle = (ImageView) resultView.findViewById(R.id.drag_handle);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)dragHandle.getLayoutParams();
                    layoutParams.rightMargin = resultView.getResources().getDimensionPixelSize(R.dimen.right_margin_for_fastscroll_bar);
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    dragHandle.setLayoutParams(layoutParams);
                }
                holder.imageView = (ImageView) resultView.findViewById(R.id.content_icon);
                holder.contentName = (TextView) resultView.findViewById(R.id.content_name);
                holder.contentName.setTextColor(ContextCompat.getColor(getContext(), mTextColorId));
                holder.artistAlbum = (TextView) resultView.findViewById(R.id.artist_album);
                holder.artistAlbum.setTextColor(ContextCompat.getColor(getContext(), mSubTextColorId));
                holder.duration = (TextView) resultView.findViewById(R.id.duration);
            } else if (mType == Type.QUEUE) {
                resultView = View.inflate(getContext(), R.layout.adapter_content_song_queue, null);
                holder.imageView = (ImageView) resultView.findViewById(R.id.content_icon);
                holder.contentName = (TextView) resultView.findViewById(R.id.content_name);
                holder.contentName.setTextColor(ContextCompat.getColor(getContext(), mTextColorId));
                holder.artistAlbum = (TextView) resultView.findViewById(R.id.artist_album);
                holder.artistAlbum.setTextColor(ContextCompat.getColor(getContext(), mSubTextColorId));
                holder.waveAnimation = (WaveAnimationLineView) resultView.findViewById(R.id.wave_animation);
                holder.dragHandle = (ImageView) resultView.findViewById(R.id.drag_handle);
            } else {
                // Non-MCU songs in a type other than BROWSE or QUEUE get an empty view.
                resultView = new View(getContext());
            }
        }
        // The holder is stored under the keyed tag so getView can find it on reuse.
        resultView.setTag(VIEW_HOLDER, holder);
        return resultView;
    }

    /**
     * Joins artist and album with " / "; artist "A" and album "B" give "A / B", only one gives
     * just that one, and neither gives "".
     */
    private String createArtistAlbum(final Content content) {
        String artist = content.getArtist();
        String album = content.getAlbum();
        return (artist != null ? artist : "")
                + (artist != null && album != null ? " / " : "")
                + (album != null ? album : "");
    }

    /**
     * スクロール中判定をセットします。
     * @param isScroll スクロール中か否か
     */
    public void setIsScroll(final boolean isScroll) {
        // Set while the list scrolls; it affects only thumbnails that have not been processed yet.
        mIsScroll = isScroll;
    }

    /**
     * 再生中項目のポジションを設定する
     * @param playingPosition 再生中項目のポジション
     */
    public void setPlayingPosition(final int playingPosition) {
        mPlayingPosition = playingPosition;
    }

    /**
     * ビットマップを取得する。
     * @param imageView ビットマップ表示先
     * @param item 曲オブジェクト
     * @param placeHolder プレースホルダーのリソースID
     */
    private void loadBitmap(final ImageView imageView, final Content item, final int placeHolder) {
        // The image view is tagged with the item it now shows before any load starts.
        imageView.setTag(item);

        // Already processed thumbnails load even while scrolling; the rest get the placeholder
        // first.
        if ((mLoadBitmap != null) && mLoadBitmap.isProcessed(item)) {
            // 読込済みの場合
            mLoadBitmap.doLoadBitmap(imageView, item, mIconSize, mIconSize);

        } else {
            // 未読込の場合
            imageView.setImageResource(placeHolder);
            // Thumbnails still loading are only requested once scrolling stops, and the list is
            // rebound then.
            if (!mIsScroll) {
                // スクロール中以外の場合、サムネイルを取得する。
                if (mLoadBitmap != null) {
                    mLoadBitmap.doLoadBitmap(imageView, item, mIconSize, mIconSize);
                }
            }
        }
    }

    @Override
    public void insert(final Content object, final int index) {
        // Records the placeholder index so QUEUE rows below it shift their playing-position check.
        super.insert(object, index);

        // ドラッグ状態の判定
        if (object instanceof DragContent) {
            mDragPosition = index;
        }
    }

    @Override
    public void remove(final Content object) {
        // Removing the placeholder ends the drag shift; removing any other item leaves the index
        // as it is.
        super.remove(object);

        // ドラッグ状態の判定
        if (object instanceof DragContent) {
            mDragPosition = INVALID_POSITION;
        }
    }

    /**
     * 現在のデバイスの向きを設定する
     *
     * @param orientation デバイスの向き
     */
    public void setOrientation(final int orientation) {
        mOrientation = orientation;
    }

    private String getDurationString(Content content) {
        return toStringDuration(getDuration(content));
    }

    /**
     * Duration in milliseconds from the first resource in the list, or 0 when there is none.
     */
    private long getDuration(Content content) {
        if ((content.getResList() != null) && !content.getResList().isEmpty()) {
            return ((ContentRes) content.getResList().get(0)).getDuration();
        } else {
            return 0;
        }
    }

    /**
     * 0 gives "--:--"; 125000 ms gives 125 s, so m=2 and s=5, giving "2:05".
     */
    private String toStringDuration(long timeMs) {
        if (timeMs == 0) {
            return "--:--";
        }
        long timeS = timeMs / 1000 ;
        int s = (int) (timeS % 60);
        int m = (int) (timeS / 60);

        // At 1000 minutes or more, e.g. 60000000 ms, the text is capped at "999:59" to keep it
        // three digits wide.
        if (m >= 1000) {
            return "999:59";
        }
        // A new Formatter is closed after formatting since it is not reused.
        Formatter f = new Formatter();
        String df = f.format("%d:%02d", m, s).toString();
        f.close();
        return df;
    }

    /**
     * Views looked up once in createView plus the folder flag and orientation that decide reuse;
     * which fields are set depends on the layout.
     */
    private static class ViewHolder {
        TextView artistAlbum;
        ImageView imageView;
        TextView contentName;
        TextView duration;
        boolean isFolder;
        ImageView dragHandle;
        ImageView presetNumber;
        View nextIcon;
        WaveAnimationLineView waveAnimation;
        int orientation;
    }

    /**
     * Rebuilds the section data from the current items; call it again after the list contents
     * change.
     */
    public void makeIndex() {
        mIndexMap = new HashMap();

        String key;
        int count = this.getCount();
        int offsetIndex = 0;
        int saveCount = 0;
        mSectionForPosition = new int[count];
        for (int i = 0; i < count; ++i) {
            // A null header row maps to the "" section at position 0, and later positions are
            // stored minus the headers seen so far.
            if (getItem(i) == null) {
                key = "";
                saveCount++;
                mIndexMap.put(key, 0);
                mSectionForPosition[i] = 0;
                continue;
            }
            String s = getItem(i) != null ? getItem(i).getTitle() : "";
            try {
                // Keys are the first character, upper-cased in the default locale; an empty title
                // makes substring throw, the exception is caught, and the row takes the previous
                // section.
                key = s.substring(0, 1).toUpperCase(Locale.getDefault());
                if (!mIndexMap.containsKey(key)) {
                    mIndexMap.put(key, i - saveCount);
                    offsetIndex++;
                }
            } catch (Exception e) {

            }
            // Stores the count of distinct initials seen so far minus one; titles "apple",
            // "Banana", "avocado" give 0, 1, 1.
            mSectionForPosition[i] = offsetIndex - 1;
        }
        // Sorting places a "" header key ahead of every letter.
        Set<String> keys = mIndexMap.keySet();
        ArrayList<String> keyList = new ArrayList<String>(keys);
        Collections.sort(keyList);

        mSections = new String[keyList.size()];
        keyList.toArray(mSections);

    }

    @Override
    public int getPositionForSection(int i) {
        // Before makeIndex runs, every section maps to position 0.
        if (mIndexMap == null || mSections == null) {
            return 0;
        }
        // A section index past the last one maps to the last row.
        if (i >= mSections.length) {
            return getCount() - 1;
        }
        String letter = mSections[i];
        return mIndexMap.get(letter);
    }

    @Override
    public int getSectionForPosition(int i) {
        if (mSectionForPosition == null) {
            return 0;
        }
        // i must be below the item count from the last makeIndex.
        return mSectionForPosition[i];
    }

    @Override
    public Object[] getSections() {
        if (mSections == null) {
            return null;
        }
        // A copy is returned, so callers cannot change the stored sections.
        return mSections.clone();
    }

    //テキストのハイライトをつける
    private void setTextWithSearchKey(TextView tv, String a, String b) {
        // Without a search key the text is set as plain text, with no HTML parsing.
        if (TextUtils.isEmpty(b)) {
            tv.setText(a);
        } else {
            // Pattern.quote makes the key match literally, so characters such as "." or "(" have
            // no regex meaning.
            Pattern p = Pattern.compile(Pattern.quote(b), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(a);
            if (m.find()) {
                // Both key and text are escaped the same way, so the key still matches the escaped
                // text and markup in titles shows as literal text.
                b = b.replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;")
                        .replaceAll("\"", "&quot;")
                        .replaceAll("'", "&#39;");

                a = new String(a).replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;")
                        .replaceAll("\"", "&quot;")
                        .replaceAll("'", "&#39;");

                String highlightColor = "#E65C5C";

                p = Pattern.compile(Pattern.quote(b), Pattern.CASE_INSENSITIVE);
                m = p.matcher(a);
                // $0 reinserts each match with its own case; with key "rock", "Rock <Live>"
                // becomes the red-fonted "Rock" followed by "&lt;Live&gt;".
                a = m.replaceAll("<font color=\"" + highlightColor + "\">$0</font>");

                // From API level N on, fromHtml takes a mode flag; older levels use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv.setText(Html.fromHtml(a, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tv.setText(Html.fromHtml(a));
                }
            } else {
                tv.setText(a);
            }
        }
    }

    /**
     * Takes effect on the next bind, so the list must be refreshed for the highlight to change.
     */
    public void setSearchKey(String text) {
        mSearchKey = text;
    }

    @Override
    public void clear() {
        // Emptying the list also drops the search key, so later content binds without highlight.
        super.clear();
        mSearchKey = "";
    }
}
