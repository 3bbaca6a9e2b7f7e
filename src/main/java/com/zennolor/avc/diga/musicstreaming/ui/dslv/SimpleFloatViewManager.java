/*
 * Builds the floating view that follows the finger while a DragSortListView item is dragged, and
 * clears it again when the drag ends. onCreateFloatView returns either a blank placeholder or a
 * bitmap snapshot of the dragged row, shown in one ImageView that is reused across drags.
 * onDestroyFloatView then drops that snapshot. The two methods share mIsVisible, so destroy must
 * follow its matching create. That way a bitmap is recycled only when one was actually made.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennolor.avc.diga.musicstreaming.R;

public class SimpleFloatViewManager implements DragSortListView.FloatViewManager {

    private Bitmap mFloatBitmap;

    private ImageView mImageView;

    private int mFloatBGColor = Color.BLACK;

    private ListView mListView;

    private boolean mIsVisible;

    public SimpleFloatViewManager(ListView lv) {
        mListView = lv;
    }
    
    public void setBackgroundColor(int color) {
    	mFloatBGColor = color;
    }
    
    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
        // do nothing
    }
    
    @Override
    public View onCreateFloatView(int position, boolean isVisble) {
        
        // Remembered so that onDestroyFloatView knows whether a snapshot bitmap exists to recycle.
        mIsVisible = isVisble;
        if(!isVisble) {
            if (mImageView == null) {
            	mImageView = new ImageView(mListView.getContext());
            }

            // デフォルトのリストアイテムの高さを設定する
            mImageView.setBackgroundColor(Color.TRANSPARENT);
            mImageView.setImageBitmap(null);
            mImageView.setPadding(0, 0, 0, 0);
            // The placeholder spans the full list width at the default item height and has no
            // image.
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mListView.getWidth(), (int)mListView.getResources().getDimension(R.dimen.list_item_height_default)));
            
            return mImageView ;
        }
        
        // Converts the adapter position into a visible child index. For example, position 5 with
        // one header and first visible position 3 gives child 3.
        View v = mListView.getChildAt(position + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());

        if (v == null) {
            // The row is off screen, so there is no view to copy.
            return null;
        }

        v.setPressed(false);

        // Create a copy of the drawing cache so that it does not get recycled
        // by the framework when the list tries to clean up memory
    	v.setDrawingCacheEnabled(true);
    	mFloatBitmap = Bitmap.createBitmap(v.getDrawingCache());
    	v.setDrawingCacheEnabled(false);

        if (mImageView == null) {
            mImageView = new ImageView(mListView.getContext());
        }

        mImageView.setBackgroundColor(mFloatBGColor);
        mImageView.setImageBitmap(mFloatBitmap);
        mImageView.setPadding(0, 0, 0, 0);
        
        // The float view takes the exact size of the copied row.
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));

        return mImageView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        
        // 最初から生成していない場合は、ここでは何もしない
        if(!mIsVisible){
            return;
        }

        ((ImageView) floatView).setImageDrawable(null);
        mFloatBitmap.recycle();
        mFloatBitmap = null;
    }
}
