/*
 * Shows a speaker's model icon as the image and the AllPlay icon resource as the background, both
 * looked up by player ID from AllPlayMcuDeviceManager in setPlayerId. The background is drawn
 * beneath the image, so the AllPlay icon shows only where the speaker icon is transparent.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;

/**
 * AllPlayマークつきスピーカーImageView
 */
public class AllPlaySpeakerImageView extends ImageView {
    /** 生成時のContext */
    private final Context mContext; 

	public AllPlaySpeakerImageView(final Context context) {
		super(context);
		this.mContext = context;  
	}

	public AllPlaySpeakerImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;  
	}

	public AllPlaySpeakerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;  
	}

	/**
	 * スピーカーの設定(アイコンとAllPlayマークの設定を行なう)
	 */
	public void setPlayerId(String playerId) {
	    // スピーカーアイコン
		int speakerIcon = AllPlayMcuDeviceManager.getInstance().getModel(playerId).getSpeakerIcon();
		// AllPlayマーク
		final int allPlayIcon = AllPlayMcuDeviceManager.getInstance().getAllplayIconId(playerId);
		
		// 設定
		this.setImageResource(speakerIcon);
		// A temporary ImageView is used only to turn the resource ID into a Drawable; it is never
		// attached to any layout.
		ImageView allPlayImageView = new ImageView(this.mContext);
		allPlayImageView.setImageResource(allPlayIcon);

		// setBackground exists only from API 16, so older releases go through the helper below,
		// which calls the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(allPlayImageView.getDrawable());
		} else {
			setBackgroundDrawableICE_CREAM_SANDWICH_MR1andBefore(allPlayImageView.getDrawable());
		}
	}

	private void  setBackgroundDrawableICE_CREAM_SANDWICH_MR1andBefore(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}
}
