/*
 * Builds each list row from one McuDevice. Recycled rows are reused through a ViewHolder kept in
 * the row's tag, so the icon and text views are looked up only once per inflated row.
 */
package com.zennolor.avc.diga.musicstreaming.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.McuDevice;

/**
 * Lists the speakers that offer one selector (SelectMcuDeviceFragment), one row per device with
 * its icon and name, in the browse list's source row layout.
 */
public class SelectMcuDeviceAdapter extends ArrayAdapter<McuDevice> {

    /**
     * Holds the cached child views of one row. It is stored as the row's tag at inflation and read
     * back when the list hands the row in again as convertView.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    public SelectMcuDeviceAdapter(Context context) {
        super(context, R.layout.adapter_source);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.adapter_source, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) convertView.findViewById(R.id.icon);
            vh.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        McuDevice device = getItem(position);
        // An icon id of 0 means no icon. The image is cleared so a recycled row does not keep
        // showing the icon of the device it held before.
        if (device.getIconId() != 0) {
            vh.imageView.setImageResource(device.getIconId());
        } else {
            vh.imageView.setImageDrawable(null);
        }
        vh.textView.setText(device.getName());
        return convertView;
    }
}
