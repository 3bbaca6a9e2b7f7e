/*
 * Scroll view that calls a listener on every scroll change that ends within a set margin of the
 * bottom of its first child, so the listener may be called many times while near the bottom.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollToBottomListener scrollToBottomListener;
    /**
     * Distance before the true bottom, in the same pixel units as view heights, at which the
     * listener starts firing; 0 means the exact bottom.
     */
    private int scrollBottomMargin = 0;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollToBottomListener(ScrollToBottomListener scrollToBottomListener) {
        this.scrollToBottomListener = scrollToBottomListener;
    }

    public void setScrollBottomMargin(int margin) {
        this.scrollBottomMargin = margin;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        View contentView = getChildAt(0);
        if (scrollToBottomListener == null) {
            return;
        }
        // Without a listener or a child there is nothing to report.
        if (contentView == null) {
            return;
        }

        // Example: with a view height of 800, a content height of 2000 and a margin of 100, the
        // listener fires for any scroll top of 1100 or more.
        if (getHeight() + t >= contentView.getHeight() - scrollBottomMargin) {
            scrollToBottomListener.onScrollToBottom(this);
        }
    }

    public interface ScrollToBottomListener {
        void onScrollToBottom(MyScrollView scrollView);
    }
}
