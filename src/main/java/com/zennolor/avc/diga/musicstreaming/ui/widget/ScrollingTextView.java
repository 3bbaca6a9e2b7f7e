package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.ui.data.SpeakerSelectListItemData;

/**
 * The name text of a DraggableLayout. Like MarqueeTextView it is single-line with an endless
 * marquee, but it scrolls only while its row's device is selected or playing.
 */
public class ScrollingTextView extends TextView {

    /** スクロールするかどうか */
    private boolean mIsScroll = false;

    public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScrollingTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollingTextView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isSelected() {
        return mIsScroll || super.isSelected();
    }

    public void setMarqueeText(final CharSequence marqueeText) {
        if (this.getText() != null && marqueeText != null) {
            if (!this.getText().toString().equals(marqueeText.toString())) {
                this.setText(marqueeText);
            }
        }
    }

    /**
     * 表示データの設定. The marquee runs for a selected or playing item.
     * @param data 行のデータ
     */
    public void setData(final SpeakerSelectListItemData data) {
        final boolean scroll = data != null && (data.isSelecting() || data.isPlaying());
        if (mIsScroll != scroll) {
            // Re-applying the ellipsize lets TextView start or stop its marquee. mIsScroll changes
            // only after setSelected, so TextView sees the change there, and the view's own
            // selected state lets the marquee start.
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setSelected(scroll);
            mIsScroll = scroll;
        }
    }
}
