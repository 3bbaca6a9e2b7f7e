/*
 * Page indicator: one image per page, with the current page showing the focus image and the rest
 * the normal image, spaced evenly across the row. The inner controller keeps the children as
 * image, spacer, image, spacer, so after initialize page i is child 2i with its spacer just before
 * it. setCurrentPage moves the focus and setMaxPageNum adds or removes pages at the end.
 */
package com.zennolor.avc.diga.musicstreaming.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.avc.diga.musicstreaming.R;

/**
 * ページ送りの部品表示View
 */
public class PageControlView extends LinearLayout {

    private ViewGroupController mViewController;
    /**
     * Zero until initialize succeeds; while it is zero, setCurrentPage rejects every position.
     */
    private int mMaxPageNum;
    private int mCurrentPagePos;

    public PageControlView(Context context) {
        this(context, null);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.page_control_view, this);
        // With a root given, inflate attaches the layout and returns this view itself, so the
        // controller adds and removes children directly on it.
        mViewController = new ViewGroupController(view);
    }

    public PageControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * 初期化処理
     *
     * @param maxPageNum
     *            ページの数
     * @param initialCurrentPos
     *            設定時にフォーカスをあてておくインデックス
     * @param normalImageResId
     *            ページ部品の未フォーカス画像ID
     * @param focusImageResId
     *            ページ部品のフォーカス画像ID
     */
    public void initialize(int maxPageNum, int initialCurrentPos, int normalImageResId,
            int focusImageResId) {

        // Bad arguments leave the view unchanged and raise no error. Both resource ids must be
        // positive, there must be at least one page, and the start position must lie in
        // 0..maxPageNum-1.
        if (normalImageResId <= 0 || focusImageResId <= 0) {
            return;
        }
        if (initialCurrentPos < 0 || maxPageNum < 1 || maxPageNum <= initialCurrentPos) {
            return;
        }

        Drawable drawableNormal;
        Drawable drawableFocus;
        // Below API 21 the Resources lookup is used; from 21 on, the Context lookup, which applies
        // the current theme.
        if (Build.VERSION.SDK_INT < 21) {
            drawableNormal = getResources().getDrawable(normalImageResId);
            drawableFocus = getResources().getDrawable(focusImageResId);
        } else {
            // MEMO バージョン指定してるので大丈夫といわれるが念のため //
            drawableNormal = getContext().getDrawable(normalImageResId);
            drawableFocus = getContext().getDrawable(focusImageResId);
        }
        if (drawableNormal == null || drawableFocus == null) {
            return;
        }

        // 画像設定
        mViewController.setImage(drawableNormal, drawableFocus);
        // 現在位置設定
        mCurrentPagePos = initialCurrentPos;
        // ページの数設定
        mMaxPageNum = maxPageNum;
        // 一度全消去
        mViewController.removeAllView();
        // 設定
        for (int index = 0; index < mMaxPageNum; index += 1) {
            // Only the first image has no spacer in front. With 3 pages and position 1 the
            // children are image, spacer, focused image, spacer, image.
            mViewController.addView(index == 0, index == mCurrentPagePos);
        }
    }

    /**
     * 現在のページ変更
     *
     * @param pos 新しいページ位置
     */
    public void setCurrentPage(int pos) {
        // Positions outside 0..mMaxPageNum-1 are ignored. The old dot is cleared before the new
        // one is set, so passing the current position leaves it focused.
        if (pos < 0 || mMaxPageNum <= pos) {
            return;
        }

        // 未フォーカス
        mViewController.changePos(mCurrentPagePos, false);
        // フォーカス
        mViewController.changePos(pos, true);

        // 現在値を更新
        mCurrentPagePos = pos;
    }

    /**
     * 現在のページ取得
     *
     * @return 現在のページ位置
     */
    public int getCurrentPage() {
        return mCurrentPagePos;
    }

    /**
     * 最大ページ数設定
     *
     * @param maxNum 最大ページ数
     */
    public void setMaxPageNum(int maxNum) {
        if (maxNum < 1) {
            return;
        }

        // Growing appends unfocused dots, each with its spacer; an equal count adds nothing.
        if (maxNum >= mMaxPageNum) {
            for (int index = mMaxPageNum; index < maxNum; index += 1) {
                mViewController.addView(false, false);
            }
        } else {
            // Dots are removed from the end backwards so the 2i positions of those still to remove
            // stay valid. If the current page is removed, focus moves to the new last page: with 5
            // pages, current 4 and a new count of 3, pages 4 and 3 go and page 2 is focused.
            for (int index = mMaxPageNum - 1; index >= maxNum; index -= 1) {
                mViewController.removeViewAt(index);
            }
            if (mCurrentPagePos >= maxNum) {
                // 切り捨て
                mCurrentPagePos = maxNum - 1;
                // 変更
                mViewController.changePos(mCurrentPagePos, true);
            }
        }

        mMaxPageNum = maxNum;
    }

    ///////////////////////
    // 内部ViewGroupController
    ///////////////////////
    private class ViewGroupController {
        private ViewGroup mLayout;
        private Drawable ｍNormalImage;
        private Drawable mFocusImage;

        public ViewGroupController(ViewGroup target) {
            mLayout = target;
        }

        public void setImage(Drawable normalImage, Drawable focusImage) {
            ｍNormalImage = normalImage;
            mFocusImage = focusImage;
        }

        public void addView(boolean isFirst, boolean isFocus) {
            // The spacer goes in front of every dot but the first, keeping page i at child 2i.
            if (!isFirst) {
                // 左余白追加
                mLayout.addView(getNewPaddingView());
            }
            mLayout.addView(getNewImage(isFocus));
        }

        public void removeAllView() {
            mLayout.removeAllViews();
        }

        public void removeViewAt(int index) {
            // Removes the image at 2*index, then the spacer just before it. The first dot has no
            // spacer, so index 0 removes only the image.
            int realIndex = index * 2;
            mLayout.removeViewAt(realIndex);
            if (realIndex != 0) {
                mLayout.removeViewAt(realIndex - 1);
            }
        }

        public void changePos(int index, boolean isFocus) {
            setImageChecked(getViewAt(index), isFocus);
        }

        private ImageView getViewAt(int index) {
            return (ImageView) mLayout.getChildAt(index * 2);
        }

        private View getNewPaddingView() {
            View view = new View(getContext());
            // Zero width with weight 1 makes the spacers share the free width equally, spreading
            // the dots across the row.
            view.setLayoutParams(new LayoutParams((int) 0, LayoutParams.MATCH_PARENT, 1.0f));
            return view;
        }

        private ImageView getNewImage(boolean isFocus) {
            ImageView view = new ImageView(getContext());
            // The dots only show state and take neither focus nor clicks.
            view.setFocusable(false);
            view.setClickable(false);
            setImageChecked(view, isFocus);
            view.invalidate();
            return view;
        }

        private void setImageChecked(ImageView view, boolean isFocus) {
            if (isFocus) {
                view.setImageDrawable(mFocusImage);
            } else {
                view.setImageDrawable(ｍNormalImage);
            }
        }
    }

}
