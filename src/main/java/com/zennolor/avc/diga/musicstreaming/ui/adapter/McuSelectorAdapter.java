/*
 * Shows McuSelector entries as rows with an icon and a localized name. The row whose selector is
 * the same object as the one given to setSelectedSelector is painted with the active colour, and
 * every other row with the normal colour. The adapter starts empty, so items must be added through
 * ArrayAdapter's add methods. It inflates its own layout in createView.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.McuSelector;

public class McuSelectorAdapter extends ArrayAdapter<McuSelector> {

    private Context mContext;
    private McuSelector mCurrentSelector;
	private int mSelectColor;
	private int mNormalColor;

    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    public McuSelectorAdapter(Context context) {
		// Resource 0 is passed because getView never uses ArrayAdapter's default inflation.
		super(context, 0);

		mContext = context;
		// Both colours are resolved once here, so every bind reuses the same int values.
		mSelectColor = ContextCompat.getColor(mContext, R.color.speaker_list_background_active);
		mNormalColor = ContextCompat.getColor(mContext, R.color.white_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        McuSelector mcuSelector = getItem(position);

        ViewHolder vh = null;
        // A recycled view is reused only when its tag holds a ViewHolder; otherwise createView
        // inflates a new row.
        if (convertView != null) {
            vh = (ViewHolder)convertView.getTag();
        }

        if (vh == null) {
            vh = new ViewHolder();
            convertView = createView(vh);
        }

        vh.imageView.setImageResource(mcuSelector.getIconId());
        vh.textView.setText(mcuSelector.getName(mContext.getResources()));

        // This is a reference comparison, so an equal but distinct McuSelector is not highlighted.
        // Both branches set a colour because a recycled row may keep the previous highlight.
        if (mCurrentSelector == mcuSelector) {
        	convertView.setBackgroundColor(mSelectColor);
        } else {
        	convertView.setBackgroundColor(mNormalColor);
        }
        
        return convertView;
    }

    private View createView(ViewHolder vh) {
        View convertView = View.inflate(mContext, R.layout.adapter_restreaming_selector, null);
        vh.imageView = (ImageView) convertView.findViewById(R.id.restreamingIcon);
        vh.textView = (TextView) convertView.findViewById(R.id.TextViewRestreamingSelectorName);
        convertView.setTag(vh);
        return convertView;
    }

    /**
     * Only stores the selector; rows show the new highlight the next time they are bound.
     */
    public void setSelectedSelector(McuSelector mcuSelector) {
		mCurrentSelector = mcuSelector;
	}

	public McuSelector getCurrentSelector() {
		return mCurrentSelector;
	}

}
