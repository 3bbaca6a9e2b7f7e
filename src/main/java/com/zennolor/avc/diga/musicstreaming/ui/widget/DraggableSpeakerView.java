/*
 * Speaker row built on the draggable base layout, adding an LR indicator and a new-firmware
 * indicator next to the base icon and text. The icon can show a player's model icon with the
 * AllPlay icon as its background, or a plain resource with the background cleared. The extra views
 * are found in init, which runs inside the base constructor.
 */
package com.zennolor.avc.diga.musicstreaming.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;
import com.zennolor.avc.diga.musicstreaming.ui.data.LrSettingState;

/**
 * ドラッグ・ドロップが可能なスピーカー用View
 */
public class DraggableSpeakerView extends DraggableLayout {

    /** 生成時のContext */
    private Context mContext;

    /** LRマーク表示View */
    private ImageView mLrSettingView;

    /** 新規ファームウェアあり表示View */
    private ImageView mNewFirmwareView;

    /**
     * mContext is assigned only after the base constructor, including init, has finished, so it is
     * null inside init. setPlayer reads it and so must be called after construction.
     */
    public DraggableSpeakerView(Context context) {
		super(context);
        this.mContext = context;
	}

	public DraggableSpeakerView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.mContext = context;
	}

    public DraggableSpeakerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.mContext = context;
	}

    @Override
    protected View init() {
        View view = super.init();
        mLrSettingView = (ImageView) view.findViewById(R.id.imageLrSetting);
        // LR設定Viewは未設定状態で初期化
        mLrSettingView.setImageResource(LrSettingState.SETTING_NONE.drawableResId);
        mLrSettingView.setVisibility(LrSettingState.SETTING_NONE.visibility );

        // Its visibility comes from the layout until setNewFirmwareAvailable is called.
        mNewFirmwareView = (ImageView) view.findViewById(R.id.imageNewFirmware);

        return view;
    }

    /**
     * LR設定状態の設定
     * @param state LR設定状態
     */
    public void setLrSettingState(final LrSettingState state) {
        // 画像更新
        mLrSettingView.setImageResource(state.drawableResId);
        // 画像表示設定
        mLrSettingView.setVisibility(state.visibility );
    }

    /**
     * AllPlayデバイスアイコンの設定
     * @param playerId プレイヤーID
     */
	public void setPlayer(String playerId) {
        // スピーカーアイコン
		int speakerIcon = AllPlayMcuDeviceManager.getInstance().getModel(playerId).getSpeakerIcon();
		// AllPlayマーク
		final int allPlayIcon = AllPlayMcuDeviceManager.getInstance().getAllplayIconId(playerId);
		
		mImageIcon.setImageResource(speakerIcon);
		// A temporary ImageView only converts the AllPlay resource into a Drawable. That drawable
		// becomes the icon's background, drawn behind the speaker image.
		ImageView allPlayImageView = new ImageView(this.mContext);
        allPlayImageView.setImageResource(allPlayIcon);

		// setBackground needs API 16; older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mImageIcon.setBackground(allPlayImageView.getDrawable());
		} else {
			mImageIcon.setBackgroundDrawable(allPlayImageView.getDrawable());
		}
	}
    
    /**
     * デバイスアイコンの設定(AllPlayマークなし)
     * @param iconResId アイコンResourceId
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setIconResource(final int iconResId) {
        // Clearing the background removes any AllPlay icon that setPlayer left behind the image.
        mImageIcon.setImageResource(iconResId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mImageIcon.setBackground(null);
        } else {
            mImageIcon.setBackgroundDrawable(null);
        }
    }

    /**
     * デバイスの新規FW有無の設定
     * @param isFwNew 新規FW有の場合はtrue
     */
    public void setNewFirmwareAvailable(boolean isFwNew) {
        if (isFwNew) {
            mNewFirmwareView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space, so the row layout does not shift.
            mNewFirmwareView.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.draggable_speaker_view;
	}

}
