/*
 * Draws a single title row for a browse list. The adapter holds one empty item, and getView builds
 * the row from adapter fields set through the setters, not from list data. On each getView the
 * row's ViewHolder is reused, and nothing is redone when the title and back-button flag are
 * unchanged. Otherwise the icon and text are filled in, the title is hidden, and a posted task
 * pads it so the text sits centred before showing it again.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;

public class BrowseTitleAdapter extends ArrayAdapter<String> {

    /**
     * Marks that there is no selector icon; the icon view is then cleared with resource 0 and set
     * to GONE.
     */
    public final static int NO_ICON = -1;

    private String mTitle = "";
    private int mSelectorIconId = NO_ICON;
    private String mSelectorName = "";
    private boolean mVisibleDragHandle;
    private boolean mTitleHasBackButton = false;

    public BrowseTitleAdapter(Context context) {
        super(context, 0);

        // One placeholder item gives the list exactly one row; its value is never read, since
        // getView ignores position.
        add("");
    }

    @Override
    public boolean isEnabled(int position) {
        // The row is clickable only while the drag handle is shown.
        if (!mVisibleDragHandle) {
            return false;
        }

        return super.isEnabled(position);
    }

    private static final int TITLE_POSITION_KEY = -1;
    private static final int VIEW_HOLDER = -2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;

        if (convertView != null) {
            h = (ViewHolder) convertView.getTag(VIEW_HOLDER);
        }
        if (h == null) {
            h = new ViewHolder();
            convertView = createView(h);
        }

        if (mVisibleDragHandle) {
            h.dragHandle.setVisibility(View.VISIBLE);
        } else {
            h.dragHandle.setVisibility(View.GONE);
        }

        // Only the title text and the back-button flag decide whether the row is rebuilt, so
        // changing just the icon or selector name leaves the row as it was.
        if (h.textView.getText().equals(this.mTitle) && h.titleHasBackButton == mTitleHasBackButton) {
            // View のコンテンツが変わっていないときは更新しない
            return convertView;
        }

        // View のコンテンツが変わるときは表示しないようにする
        h.titleLayout.setVisibility(View.INVISIBLE);

        h.titleHasBackButton = mTitleHasBackButton;
        if (mSelectorIconId != NO_ICON) {
            h.imageView.setImageResource(mSelectorIconId);
            h.imageView.setVisibility(View.VISIBLE);
        } else {
            h.imageView.setImageResource(0);
            h.imageView.setVisibility(View.GONE);
        }
        String selectorName = mSelectorName;
        // A title follows the selector name, so a space is appended, and it counts in the measured
        // width.
        if (!TextUtils.isEmpty(mTitle)) {
            // SelectorNameに" "を補正する
            selectorName += " ";
        }
        h.selectorName.setText(selectorName);
        h.textView.setText(mTitle);
        // 選択時のタイトル文字列を中央にする
        // タイトル文字列の幅を計算する
        final Paint paint = new Paint();
        paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_l));
        // The combined width is measured with a fresh Paint at text_size_l, which can differ from
        // the widths the TextViews actually draw.
        final int textWidth = (int) (paint.measureText(mTitle) + paint.measureText(selectorName));

        final RelativeLayout browseTitle = h.browseTitle;
        final RelativeLayout titleLayout = h.titleLayout;

        // The task runs later on this thread's looper, after layout, since browseTitle's width is
        // still 0 before its first layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int titleWidth = browseTitle.getWidth();

                // タイトル文字列により画面の中央にレイアウトを変更する
                int backButtonWidth = mTitleHasBackButton ?
                        getContext().getResources().getDimensionPixelSize(R.dimen.title_height_default) * 2 : 0;
                // The flags are read when the task runs, not when getView ran, so a setter called
                // in between changes the result.
                int selectorIconWidth = mSelectorIconId != NO_ICON ?
                        getContext().getResources().getDimensionPixelSize(R.dimen.title_height_default) : 0;
                // For example, a width of 1080 with text 300, back button 2×60=120 and icon 60
                // gives (1080-300-120-60)/2 = 300 px; text wider than the space gives a negative
                // value, which is clamped to 0.
                int leftPadding = (titleWidth - textWidth - backButtonWidth - selectorIconWidth) / 2;
                if (leftPadding < 0) {
                    leftPadding = 0;
                }
                titleLayout.setPadding(leftPadding, 0, 0, 0); //左, 上, 右, 下
                // レイアウト変更後に表示するようにする
                titleLayout.setVisibility(View.VISIBLE);
            }
        });

        convertView.setTag(TITLE_POSITION_KEY);
        return convertView;
    }

    private View createView(ViewHolder h) {
        // The view is inflated without a parent, so layout params from the root of the XML are not
        // applied.
        View v = View.inflate(getContext(), R.layout.adapter_browse_title, null);

        h.imageView = (ImageView) v.findViewById(R.id.icon);
        h.selectorName = (TextView) v.findViewById(R.id.selector_name);
        h.textView = (TextView) v.findViewById(R.id.text);
        h.dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
        h.titleLayout = (RelativeLayout) v.findViewById(R.id.title_layout);
        h.browseTitle = (RelativeLayout) v.findViewById(R.id.browse_title);
        h.titleHasBackButton = mTitleHasBackButton;
        v.setTag(VIEW_HOLDER, h);
        return v;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView selectorName;
        TextView textView;
        ImageView dragHandle;
        boolean titleHasBackButton;
        RelativeLayout browseTitle;
        RelativeLayout titleLayout;
    }

    public boolean isVisibleDragHandle() {
        return mVisibleDragHandle;
    }

    public void setVisibleDragHandle(boolean visibleDragHandle) {
        this.mVisibleDragHandle = visibleDragHandle;
    }

    /**
     * Like the other setters, this only stores the value; the row redraws only when the list calls
     * getView again.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setSelectorIconId(int selectorIconId) {
        this.mSelectorIconId = selectorIconId;
    }

    public void setSelectorName(String selectorName) {
        this.mSelectorName = selectorName;
    }

    public void setTitleHasBackButton(boolean has) {
        this.mTitleHasBackButton = has;
    }
}
