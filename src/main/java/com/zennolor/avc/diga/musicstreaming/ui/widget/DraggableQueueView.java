/*
 * Queue row that adds a device icon to the draggable base layout. The icon is found during base
 * construction and can be set from a player ID or a resource ID, or hidden.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.R;

/**
 * ドラッグ・ドロップが可能なプレイリスト用View
 */
public class DraggableQueueView extends DraggableLayout {

    /** デバイスアイコン */
    private AllPlaySpeakerImageView mImageMcuDeviceIcon;

    public DraggableQueueView(Context context) {
		super(context);
	}

	public DraggableQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public DraggableQueueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    @Override
    protected View init() {
        // This runs inside the base constructor. The field has no initializer, so the value set
        // here survives. The queue layout must contain an AllPlaySpeakerImageView with this id.
        View view = super.init();
        mImageMcuDeviceIcon = (AllPlaySpeakerImageView) view.findViewById(R.id.imageMcuDeviceIcon);
        return view;
    }

    /**
     * MCUデバイスアイコンの設定
     * @param playerId プレイヤーID
     */
    public void setMcuDeviceIconResource(String playerId) {
        mImageMcuDeviceIcon.setPlayerId(playerId);
    }

    /**
     * MCUデバイスアイコンの設定
     * @param iconResId アイコンResourceId
     */
    public void setMcuDeviceIconResource(final int iconResId) {
        mImageMcuDeviceIcon.setImageResource(iconResId);
    }

    /**
     * MCUデバイスアイコンの表示・非表示状態の設定
     * @param isVisible true:表示する
     */
    public void setMcuDeviceIconVisibility(boolean isVisible){
        // GONE frees the icon's space, unlike INVISIBLE.
        mImageMcuDeviceIcon.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    /**
     * キューアイコンViewの取得
     * @return キューアイコンView
     */
    public ImageView getQueueImageView(){
        // Returns the base icon, which carries the drag touch listener.
        return mImageIcon;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.draggable_queue_view;
    }
}
