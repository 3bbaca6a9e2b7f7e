/*
 * Binds Content items to rows showing album name, artist name and artwork. The artwork loader is a
 * LoadBitmapProcess taken once from LoadBitmapManager when the adapter is built. Artwork the
 * loader has already processed is loaded at once, even during a scroll. Otherwise the placeholder
 * is shown, and a load is started only if setIsScroll was last called with false. Rows bound while
 * scrolling keep the placeholder until they are bound again, so the caller should clear the scroll
 * flag and refresh the list when scrolling stops.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.content.Content;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapManager;
import com.zennolor.avc.diga.musicstreaming.loadbitmap.LoadBitmapProcess;

import java.util.List;

/**
 * Album rows with artwork fetched through the Ixdavan album-list cache setting. Fetching is held
 * back while the list is scrolling.
 */
public class IxdavanAlbumListAdapter extends ArrayAdapter<Content> {
	private LoadBitmapProcess mLoadBitmap;
	/**
	 * Used as both width and height of the requested bitmap; the dimension is truncated to whole
	 * pixels.
	 */
	private int mIconSize;
	
	/**
	 * Starts false, so loads run until the caller reports a scroll.
	 */
	private boolean mIsScroll;
    
	private LayoutInflater mLayoutInflater = null;

	private static class ViewHolder {
		ImageView imageView;
		TextView artistName;
		TextView albumName;
	}

	public IxdavanAlbumListAdapter(Context context, List<Content> objects) {
		super(context, R.layout.adapter_ixdavan_album, objects);
        mLayoutInflater = LayoutInflater.from(context);
        
        // May come back null; loadBitmap then only ever shows the placeholder.
        mLoadBitmap  = getLoadBitmapProcess();
        // set content icon size
        mIconSize = (int)context.getResources().getDimension(R.dimen.list_item_height_default);
    }

	// get View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Content content = getItem(position);

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_ixdavan_album, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.content_icon);
			holder.albumName = (TextView) convertView.findViewById(R.id.album_name);
			holder.artistName = (TextView) convertView.findViewById(R.id.artist_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Artwork is requested before the text is set, and it goes through the scroll-aware path
        // in loadBitmap.
        loadBitmap(holder.imageView, content, R.drawable.pms_m003_03_012_artwork_noartwork_h);
        
        holder.albumName.setText(content.getAlbum());
        holder.artistName.setText(content.getArtist());

        return convertView;
	}
	
	
    private LoadBitmapProcess getLoadBitmapProcess() {

		// Picks the album-list cache setting, so this adapter's bitmaps share that setting's
		// cache.
		LoadBitmapManager.LoadBitmapSetting loadBitmapSetting = LoadBitmapManager.LoadBitmapSetting.GN_ALBUM_LIST_CACHE;
		return LoadBitmapManager.getInstance().getLoadBitmapProcess(loadBitmapSetting);
    }
    
    
    private void loadBitmap(final ImageView imageView, final Content item, final int noImageResId) {
    	
        // The ImageView is tagged with the item it now shows before any load starts, so a recycled
        // view carries its current item.
        imageView.setTag(item);
    	// Already-processed items bypass the scroll check, since loading them does not wait on a
    	// fresh fetch.
    	if (mLoadBitmap != null && mLoadBitmap.isProcessed(item) == true) {
			mLoadBitmap.doLoadBitmap(imageView, item, mIconSize, mIconSize);
    	} else {
    		// show the placeholder until the artwork is loaded
    		imageView.setImageResource(noImageResId);
            if (!mIsScroll && mLoadBitmap != null) {
                mLoadBitmap.doLoadBitmap(imageView, item, mIconSize, mIconSize);
            }
    	}
    }
    
    /**
     * Expected to be driven from the list's scroll listener; it only stores the flag and does not
     * rebind rows.
     */
    public void setIsScroll(boolean isScroll){
        mIsScroll = isScroll;
    }
    

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }
}
