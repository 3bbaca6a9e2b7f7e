/*
 * Feeds a display-only list of Wi-Fi setup steps, one row per WiFiDescription, with optional
 * description text and an optional image. The text comes straight from a string resource, or as
 * HTML with inline images looked up by drawable name, or as a format string filled in with the
 * model name. A resource id of 0 hides the text or the image. Images are placed by the entry's
 * gravity, and animation drawables are started on bind. Every row reports disabled, so the list
 * takes no clicks.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zennolor.avc.diga.musicstreaming.R;

import java.util.List;

/**
 * Wi-Fi 設定説明用のAdapter クラス
 */
public class WiFiSettingDescriptionAdapter extends ArrayAdapter<WiFiSettingDescriptionAdapter.WiFiDescription> {
    private LayoutInflater mLayoutInflater = null;
    /**
     * コンストラクタ
     * 
     * @param context
     *            Context
     * @param objects
     *            データ
     */
    public WiFiSettingDescriptionAdapter(final Context context, final List<WiFiDescription> objects) {
        super(context, R.layout.adapter_wifi_setting_description_row, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // There is no holder, so views are looked up on each bind. Every branch below sets
        // visibility, so a recycled row never shows an element hidden for its new entry.
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.adapter_wifi_setting_description_row, parent, false);
        }
        final WiFiDescription data = getItem(position);

        // ---------------------------------------------------------------//
        // Viewの表示設定作業↓
        // ---------------------------------------------------------------//

        // 説明文章を登録
        final TextView textView = (TextView) view.findViewById(R.id.description);
        // The model name only switches modes. When it is null the html flag is ignored, and in the
        // HTML case the model name is not substituted.
        if (data.mmDescriptionResId == 0) {
            textView.setVisibility(View.GONE);
        } else {
            // 書き換えパラメータがあるか否かの確認
            if (data.mmModelName == null) {
                // 書き換えがなければ変更しない
                textView.setText(data.mmDescriptionResId);
            } else {
                // 書き換えがあれば絵文字チェック
                if (data.mmHtmlFlag) {
                    String descriptionText = getContext().getString(data.mmDescriptionResId);
                    Html.ImageGetter imgGet = new Html.ImageGetter() {
                        @SuppressWarnings("deprecation")
						@Override
						public Drawable getDrawable(final String resName) {
						    Context context = getContext();
						    // Called once for each img tag. It resolves the src as a drawable
						    // resource name in this app's package. Bounds are set to the intrinsic
						    // size because the image span needs bounds to take space in the text.
						    int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
						    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
						    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						    return drawable;
						}
					};
					Spanned spanned = null;
					// From API 24 the flags overload is used. Flag 0 is legacy mode, which matches
					// the older overload.
					if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
						spanned = Html.fromHtml(descriptionText, 0, imgGet, null);
					}else{
						spanned = Html.fromHtml(descriptionText, imgGet, null);
					}
                    textView.setText(spanned);
                } else {
                    // getString with arguments formats the text. For example, a resource "Connect
                    // %s" with model name "X1" becomes "Connect X1".
                    textView.setText(getContext().getString(data.mmDescriptionResId, data.mmModelName));
                }
            }
            textView.setVisibility(View.VISIBLE);
        }

        // Layoutによる配置決定
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (data.mmImageResId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            // Wrap-content FrameLayout params whose gravity sets where the image sits. Entries
            // built without a gravity use CENTER_HORIZONTAL.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                 FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                 data.mmGravity);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(data.mmImageResId);
            imageView.setVisibility(View.VISIBLE);
        }
        // An AnimationDrawable does not animate until start() is called. This check runs after
        // both image branches and reads whatever drawable the view now holds.
        final Drawable imageViewDrawable = imageView.getDrawable();
        if (null != imageViewDrawable && imageViewDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) imageViewDrawable).start();
        }

        // ---------------------------------------------------------------//
        // Viewの表示設定作業↑
        // ---------------------------------------------------------------//
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Paired with isEnabled returning false, so the list treats every row as a non-clickable
        // item.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

    /**
     * データクラス
     * 
     */
    public static final class WiFiDescription {
        /**
         * When null, the text resource is shown as is and the HTML flag has no effect.
         */
        private String mmModelName = null;
        /**
         * A value of 0 hides the text view.
         */
        private int    mmDescriptionResId;
        /**
         * A value of 0 hides the image view.
         */
        private int    mmImageResId;
        /**
         * Gravity flags passed to the image's FrameLayout params.
         */
        private int    mmGravity;
        /**
         * Only honoured when a model name is given. It then parses the text as HTML instead of
         * formatting it.
         */
        private boolean mmHtmlFlag;

        /**
         * コンストラクタ ModelNameを付与すると%sで指定されるModelNameを置き換えることができる
         * 
         * @param modelName
         *            モデル名
         * @param descriptionId
         *            テキスト
         * @param imageId
         *            イメージ
         * @param htmlFlag
         *            html tag表示
         */
        public WiFiDescription(final String modelName, final int descriptionId, final int imageId, boolean htmlFlag) {
            // Uses the default CENTER_HORIZONTAL gravity. This is the only constructor that can
            // turn on HTML parsing.
            initParams(modelName, descriptionId, imageId, Gravity.CENTER_HORIZONTAL, htmlFlag);
        }

        /**
         * コンストラクタ デフォルトGravityはGravity.CENTER_HORIZONTAL ModelNameを付与すると%sで指定されるModelNameを置き換えることができる
         * 
         * @param modelName
         *            モデル名
         * @param descriptionId
         *            テキスト
         * @param imageId
         *            イメージ
         */
        public WiFiDescription(final String modelName, final int descriptionId, final int imageId) {
            initParams(modelName, descriptionId, imageId, Gravity.CENTER_HORIZONTAL, false);
        }

        /**
         * コンストラクタ ModelNameを付与すると%sで指定されるModelNameを置き換えることができる
         * 
         * @param modelName
         *            モデル名
         * @param descriptionId
         *            テキスト
         * @param imageId
         *            イメージ
         */
        public WiFiDescription(final String modelName, final int descriptionId, final int imageId, final int gravity) {
            initParams(modelName, descriptionId, imageId, gravity, false);
        }

        /**
         * Shared by all three constructors, so every field is set whichever constructor is used.
         */
        private void initParams(final String modelName, final int descriptionId, final int imageId, final int gravity, boolean htmlFlag) {
            mmModelName = modelName;
            mmDescriptionResId = descriptionId;
            mmImageResId = imageId;
            mmGravity = gravity;
            mmHtmlFlag = htmlFlag;
        }
    }
}
