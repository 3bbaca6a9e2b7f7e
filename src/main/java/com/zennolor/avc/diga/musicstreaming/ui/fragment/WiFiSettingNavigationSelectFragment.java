/*
 * Shows a grid of model image buttons so the user can pick a speaker. Picking one stores its index
 * as the current model id and moves on. A tablet in landscape gets a five-column layout;
 * everything else gets a two-column one, and the column count controls how the unused buttons are
 * handled. Building the view also clears any earlier model choice, resets the activity's
 * WiFiSetting and starts a Wi-Fi scan. An orientation change asks the base class for screen 3.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.musicstreaming.wifisetting.WiFiSetting;

/*************************************************
 *
 * ナビゲーションのメーカーを選択するフラグメント
 *
 ***********************************************/
public class WiFiSettingNavigationSelectFragment extends WiFiSettingFragmentBase{
    private static final String TAG = "WiFiSettingNaviSelect";
    private static final boolean DEBUG = false;

    /* カラムの数　*/
    private static final int COLUMN_COUNT_PORTRAIT = 2;
    private static final int COLUMN_COUNT_LANDSCAPE = 5;

    /**
     * These are the button ids in grid order. The array index is the model index: it is passed to
     * getModelImage and stored by setCurrentModelId, so the order must match the model list. The
     * twenty entries cap how many models can be shown.
     */
    private static final int[] mModelButtonResIds = {
            R.id.button_0,  R.id.button_1,  R.id.button_2,
            R.id.button_3,  R.id.button_4,  R.id.button_5,
            R.id.button_6,  R.id.button_7,  R.id.button_8,
            R.id.button_9,  R.id.button_10, R.id.button_11,
            R.id.button_12, R.id.button_13, R.id.button_14,
            R.id.button_15, R.id.button_16, R.id.button_17,
            R.id.button_18, R.id.button_19
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null) return null;
        super.onCreateView(inflater,container,savedInstanceState);

        MyLog.d(DEBUG,TAG,"onCreateView:");

        // -1 clears any earlier choice, so no model is selected until onClick finds a matching
        // button.
        setCurrentModelId(-1);
        int columnCount;
        View view;
        // Only a tablet in landscape gets the wide layout. Phones in either orientation and
        // tablets in portrait use the two-column layout.
        if(UiUtils.isTablet(getActivity()) && !UiUtils.isPortrait(getActivity())){
            view = inflater.inflate(R.layout.fragment_tablet_wifi_setting_navigation, container, false);
            columnCount = COLUMN_COUNT_LANDSCAPE;
        }
        else{
            view = inflater.inflate(R.layout.fragment_wifi_setting_navigation_select, container, false);
            columnCount = COLUMN_COUNT_PORTRAIT;
        }

        //--------------------
        // view の初期化
        super.initView(view);
        // Back is turned off while the activity reports start-display mode, and on otherwise.
        enableBackButton(!getWiFiActivity().isStartDisplayMode());
        enableSkipButton(true);
        //------------------------

        for(int i = 0; i < mModelButtonResIds.length; i++) {
            ImageView button = (ImageView)view.findViewById(mModelButtonResIds[i]);
            // Ids missing from the inflated layout are skipped, so a layout may hold fewer buttons
            // than the array.
            if(button == null) continue;

            if (i < getModelItemCount()) {
                button.setVisibility(View.VISIBLE);
                Drawable modelImage = getModelImage(i);
                button.setImageDrawable(modelImage);
                button.setOnClickListener(this);
            } else if (i % columnCount == 0) { // モデルの無い行の先頭に達したら終了
                break;
            } else {    // 最終行の余りのボタンは非表示に
                button.setVisibility(View.INVISIBLE);
            }
        }

        WiFiSetting wifisetting = getWiFiActivity().getWiFiSetting();
        // The reset runs before the scan, so each time this view is built the search starts from a
        // cleared state.
        wifisetting.reset();	// 状態をリセットする
        wifisetting.searchWiFi();	// wifiリストを取得する

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * オリエンテーション変更
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLog.d(DEBUG,TAG,"onConfigurationChanged:");

        // Rather than changing the current grid, the fragment asks the base class to switch to
        // screen 3.
        setFragment(3);
    }

    /**
     * クリックイベント
     * @param view
     */
    @Override
    public void onClick(View view){
        super.onClick(view);
        int buttonId = view.getId();
        MyLog.d(DEBUG, TAG, "onClick: id=" + view.getId() + ", buttonId=" + buttonId);

        // The id is cleared first, so a click that matches no array entry leaves no model
        // selected. A match stores that index and advances, and the loop keeps checking the
        // remaining ids afterwards.
        setCurrentModelId(-1);
        for(int i = 0; i < mModelButtonResIds.length; i++) {
            if (mModelButtonResIds[i] == buttonId) {
                setCurrentModelId(i);
                goNextFragment();
            }
        }
    }

    /**
     * タイトルのリソース取得
     * @return タイトルのリソース
     */
    @Override
    protected int getTitleResId() {
        return R.string.select_speaker;
    }

    /***
     * プログレスのリソース取得
     * @return リソース
     */
    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_05_015_progress0107_h;
    }
}
