/*
 * Single-line text view that scrolls its text as a marquee with no repeat limit, reporting itself
 * as always selected so the marquee runs without needing focus.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat indefinitely.
        setMarqueeRepeatLimit(-1);
    }

    public MarqueeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public MarqueeTextView(final Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    public boolean isSelected() {
        // Always true, whatever setSelected was given.
        return true;
    }

    /**
     * Null input is ignored. The text is set only when the current text does not equal the String
     * form of the new one, so passing the same text again leaves the running marquee alone.
     */
    public void setMarqueeText(final CharSequence marqueeText) {
        if (this.getText() != null && marqueeText != null) {
            if (!this.getText().equals(marqueeText.toString())) {
                this.setText(marqueeText);
            }
        }
    }
}
