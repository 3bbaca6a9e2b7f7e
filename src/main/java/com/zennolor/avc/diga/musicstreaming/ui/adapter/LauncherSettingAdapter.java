/*
 * Lists LauncherItem rows, each with an icon, a name and a checkbox. Ticking or clearing a box
 * writes the new state into the item. If launch data was set through setLaunchData, it also adds
 * the item to that data or removes it. After that, the click listener from the constructor or
 * setOnClickListener is told about the tap, so the screen can react once the model is already
 * updated.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.data.LauncherItem;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;

import java.util.ArrayList;

public class LauncherSettingAdapter extends ArrayAdapter<LauncherItem> {
	private LayoutInflater mLayoutInflater = null;
	private ServiceApplicationLaunchData mLaunchData;
	private View.OnClickListener mListener;

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		CheckBox checkBox;
	}

	public LauncherSettingAdapter(Context context, ArrayList<LauncherItem> serviceLauncherItemArrayList, View.OnClickListener onClickListener) {
        // The list passed in is the adapter's backing list, so checked state written into its
        // items is visible to whoever owns that list.
        super(context, R.layout.list_item_launcher_setting, serviceLauncherItemArrayList);

		mLayoutInflater = LayoutInflater.from(context);
		mListener = onClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_launcher_setting, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.ImageViewServerImg);
			holder.textView = (TextView) convertView.findViewById(R.id.TextViewServerName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBoxIsSelectedServiceApp2);
			// The checkbox is forced visible once, when the row is created; recycled rows keep
			// that setting.
			holder.checkBox.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		LauncherItem item = getItem(position);
		if (item != null) {
			// A drawable icon takes precedence; the resource id is used only when no drawable is
			// set.
			if (item.getIcon() == null) {
				holder.imageView.setImageResource(item.getIconId());
			} else {
				holder.imageView.setImageDrawable(item.getIcon());
			}
			holder.textView.setText(item.getName());
			holder.checkBox.setChecked(item.isChecked());

			// The handler looks the item up again by position at click time instead of capturing
			// it, and reads the box's new checked state from the clicked view.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LauncherItem item = getItem(position);
					if (item != null) {
						CheckBox checkBox = (CheckBox)v;
						item.setChecked(checkBox.isChecked());

						// Without launch data only the item's flag changes; the add or remove step
						// is skipped.
						if (mLaunchData != null) {
							if (checkBox.isChecked()) {
								mLaunchData.add(item);
							} else {
								mLaunchData.remove(item);
							}
						}
					}

					// The outer listener runs after the item and the launch data are updated, and
					// it also runs when no item is found at that position.
					mListener.onClick(v);
				}
			});
		}

		return convertView;
	}

	public void setLaunchData(ServiceApplicationLaunchData data) {
		mLaunchData = data;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
