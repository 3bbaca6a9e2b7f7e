/*
 * Base for each step of the Wi-Fi setup flow, holding the parts every step shares. On view
 * creation it loads the speaker model table from a resource array chosen by region. initView then
 * fills the header from the subclass's title and progress ids and the current model's header
 * image. Navigation calls all go through finalizeFragment, which masks the screen and cancels the
 * one background timer, before asking the hosting activity to change step. The current model id
 * lives in the activity, so every step reads the same value, and most helpers need the fragment to
 * be attached.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.PmsApplication;
import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.data.ServiceApplicationLaunchData;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

/**
 * Wi-Fi設定フラグメントベースクラス
 *
 */
public class WiFiSettingFragmentBase extends Fragment implements View.OnClickListener {
    /** デバッグ用ログ表示フラグ */
    private static final boolean DEBUG = false;

    /** ログ表示用タグ */
    private static final String TAG = "WiFiSettingFragmentBase";

    /**
     * Sentinel model id meaning no model is chosen; initView hides the title background when it
     * sees it.
     */
    public static final int SPEAKER_UNKNOWN = -1;

    /**
     * 15 seconds in milliseconds.
     */
    protected static final long TIMER_DEFAULT = 15000L;             //タイマー時間

    /**
     * Resource id the cached mModelItems were loaded from, used to reload only when the
     * region-dependent array changes.
     */
    private int mModelItemListId;                                   //現在値を保持するモードアイテムID
    /** モデルアイテム群 */
    private SparseArray<ModelItem> mModelItems;
    /**
     * Read by onBackButtonClick for both the on-screen and hardware back paths; stays true unless
     * enableBackButton runs while the back view exists.
     */
    private boolean mIsBackButtonEnable = true;                     //「戻る」ボタン有効/無効
    /**
     * At most one timer thread at a time; the thread clears this field itself when it ends.
     */
    private Thread mTimerThread = null;                             //タイマースレッド
    private View mMask = null;                                      //マスク画像
    private TextView mBackButton = null;                            //「戻る」ボタン
    private TextView mSkipButton = null;                            //「スキップ」ボタン

    /**
     * コンストラクタ
     */
    public WiFiSettingFragmentBase() {
        mModelItems = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) return null;
        MyLog.d(DEBUG, TAG, "onCreateView:");
        // モデルアイテムの設定
        int modelItemListId = getModelInfoResourceId();
        // The table is parsed once and reused unless the region choice now points to a different
        // array.
        if (mModelItems == null || modelItemListId != mModelItemListId) {
            mModelItems = setModels(modelItemListId);
            mModelItemListId = modelItemListId;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tearing down the view also cancels any running timer, so its expiry callback is not
        // posted for a view that no longer exists.
        finalizeFragment();
    }

    /**
     * Activityでの「戻る」ボタンイベント通知
     *
     * @return 処理した場合はtrue
     */
    public boolean onBackKeyEvent() {
        MyLog.d(DEBUG, TAG, "onBackKeyEvent:");
        // Always reports the key as consumed, even when back is disabled and only a toast is
        // shown.
        onBackButtonClick();
        return true;
    }

    /**
     * ビューの初期化
     *
     * @param view ビュー
     */
    protected void initView(View view) {
        if (view == null) return;

        mMask = view.findViewById(R.id.mask);
        mBackButton = (TextView) view.findViewById(R.id.back);
        mSkipButton = (TextView) view.findViewById(R.id.skip);
        TextView headerTitleView = (TextView) view.findViewById(R.id.header_title);
        ImageView progressLineView = (ImageView) view.findViewById(R.id.progress_line);
        ImageView modelImageView = (ImageView) view.findViewById(R.id.model_image);
        View titleBackgroundView = view.findViewById(R.id.title_background);

        WiFiSettingActivity activity = getWiFiActivity();
        // Without an activity the button views are still captured, but the header is left as
        // inflated.
        if (activity == null) return;

        int visibility = View.VISIBLE;
        int titleResId = getTitleResId();
        if (titleResId != 0) {
            if (headerTitleView != null) headerTitleView.setText(titleResId);
            int progressResId = getProgressResId();
            if (progressResId != 0) {
                if (progressLineView != null) {
                    progressLineView.setImageResource(progressResId);
                }
            }
        } else {
            // A step with no title hides the whole title background, unless the header image check
            // below returns early first.
            visibility = View.GONE;
        }

        int modelId = getCurrentModelId();
        // Unknown model: hide the title background and return, whatever the title id was.
        if (modelId != SPEAKER_UNKNOWN) {
            Drawable drawable = getModelHeaderImage(modelId);
            if (modelImageView != null && drawable != null) {
                modelImageView.setImageDrawable(drawable);
            } else {
                // A model without a header image, or a layout without the image view, also hides
                // the title background.
                visibility = View.GONE;
            }
        } else {
            if (titleBackgroundView != null) titleBackgroundView.setVisibility(View.GONE);
            return;
        }
        if (titleBackgroundView != null) titleBackgroundView.setVisibility(visibility);

    }

    /**
     * モデル情報のリソースIDを取得
     *
     * @return リソースID
     */
    private int getModelInfoResourceId() {
        PmsApplication application = (PmsApplication) getActivity().getApplication();
        ServiceApplicationLaunchData launchData = ServiceApplicationLaunchData.getInstance(application);
        // The region flag picks between two model tables with the same item layout.
        if (launchData.isSelectedJapan()) {
            return R.array.array_wifi_setting_model_info_japan;
        } else {
            return R.array.array_wifi_setting_model_info;
        }
    }

    /**
     * モデル設定
     *
     * @param resourceId モデル情報のリソースID
     * @return モデルアイテム群
     */
    private SparseArray<ModelItem> setModels(int resourceId) {
        MyLog.d(DEBUG, TAG, "setModels: start");
        TypedArray arrayItems = getResources().obtainTypedArray(resourceId);
        if (arrayItems == null) {
            return null;
        }
        int count = arrayItems.length();
        SparseArray<ModelItem> models = new SparseArray<>();
        models.clear();
        int id = 0;
        // ids count only the items that loaded, so they stay dense. Example: array items 0, 1, 2
        // where item 1 has no resource id give ids 0 and 1. getModelItem's range check depends on
        // this.
        for (int index = 0; index < count; ++index) {
            ModelItem modelItem = setModelItem(arrayItems, index);
            if (modelItem != null) {
                modelItem.mId = id;
                models.put(modelItem.mId, modelItem);
                ++id;
            }
        }

        arrayItems.recycle();
        return models;
    }

    /**
     * モデルアイテムの設定
     *
     * @param arrayItems RESOURCEタイプ配列
     * @param index      配列でのインデックス
     * @return モデルアイテム
     */
    private ModelItem setModelItem(TypedArray arrayItems, int index) {
        MyLog.d(DEBUG, TAG, "setModelItem: start");
        ModelItem modelItem = new ModelItem();
        // Each entry of the outer array is itself the resource id of a typed array describing one
        // model.
        int itemResourceId = arrayItems.getResourceId(index, 0);
        if (itemResourceId == 0) return null;
        TypedArray arrayItem = getResources().obtainTypedArray(itemResourceId);
        if (arrayItem == null) {
            MyLog.w(DEBUG, TAG, "setModelItem: arrayItem == null");
            return null;
        }

        // This index-based id is overwritten by setModels with the dense id.
        modelItem.mId = index;
        // Item slots: 0 name, 1 image, 2 navi message type, 3 SSID prefix, 4 header image, 5 navi
        // image.
        modelItem.mName = arrayItem.getString(0);
        modelItem.mImage = arrayItem.getDrawable(1);
        // Missing strings become empty so getModelName and getSsidPrefix return a non-null value
        // for any loaded model.
        if (modelItem.mName == null) modelItem.mName = "";

        modelItem.mNaviMessageType = arrayItem.getInt(2, 0);
        modelItem.mSsidPrefix = arrayItem.getString(3);
        if (modelItem.mSsidPrefix == null) modelItem.mSsidPrefix = "";
        modelItem.mHeaderImage = arrayItem.getDrawable(4);
        modelItem.mNaviImage = arrayItem.getDrawable(5);
        arrayItem.recycle();

        return modelItem;
    }

    /**
     * 「戻る」ボタン有効/無効設定
     *
     * @param enable 有効の場合はtrue
     */
    protected void enableBackButton(boolean enable) {
        // The flag is stored only when the back view exists, so calling this before initView has
        // no effect.
        if (mBackButton == null) return;

        mIsBackButtonEnable = enable;
        enableButton(mBackButton, enable);
    }

    /**
     * 「スキップ」ボタン有効/無効設定
     *
     * @param enable 有効の場合はtrue
     */
    protected void enableSkipButton(boolean enable) {
        if (mSkipButton == null) return;

        enableButton(mSkipButton, enable);
    }

    /**
     * ボタン有効/無効設定
     *
     * @param button ボタン
     * @param enable 有効の場合はtrue
     */
    private void enableButton(View button, boolean enable) {
        if (button == null) return;

        // Hiding uses INVISIBLE, not GONE, so the header keeps its layout, and removing the
        // listener stops clicks on the hidden button.
        if (enable) {
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setOnClickListener(null);
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * マスク画像の設定
     *
     * @param mask マスクする場合はtrue
     */
    public void setMask(boolean mask) {
        if (mMask == null) return;

        if (mask) {
            mMask.setVisibility(View.VISIBLE);
        } else {
            mMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * リソースIDのメッセージを置き換えて表示する
     *
     * @param resId リソースID
     * @param replaceWord 置き換え文字列
     */
    protected void showMessageWithReplaceWord(int resId, String replaceWord) {
        // The message resource takes one format argument, filled with replaceWord.
        String str = getWiFiActivity().getString(resId, replaceWord);
        getWiFiActivity().showMessage(str);
    }

    @Override
    public void onClick(View view) {
        MyLog.d(DEBUG, TAG, "onClick: id=" + view.getId());
        switch (view.getId()) {
            case R.id.back:
                onBackButtonClick();
                break;

            case R.id.skip:
                finishActivity();
                break;
			default:
				break;
        }
    }

    /**
     * 「戻る」ボタン押下
     */
    private void onBackButtonClick() {
        // When back is disabled the user gets a toast instead of navigation.
        if (!mIsBackButtonEnable) {
            MyToast.getInstance().show(getActivity(),
                    R.string.back_button_not_available_on_wifi_setting, 1);
            return;
        }
        goPrevFragment();
    }

    /**
     * アクティビティの取得
     *
     * @return アクティビティ
     */
    protected WiFiSettingActivity getWiFiActivity() {
        return (WiFiSettingActivity) super.getActivity();
    }

    /**
     * 指定インデックスのフラグメント設定
     *
     * @param fragmentIndex フラグメントインデックス
     */
    protected void setFragment(int fragmentIndex) {
        MyLog.d(DEBUG, TAG, "setFragment: fragmentId=" + fragmentIndex);
        WiFiSettingActivity activity = getWiFiActivity();
        if (activity == null) {
            MyLog.w(DEBUG, TAG, "setFragment: Activity is null.");
            return;
        }
        // Masking and cancelling the timer happen before the activity swaps steps, so a late timer
        // expiry is not posted.
        finalizeFragment();
        activity.setFragment(fragmentIndex);
    }

    /**
     * 前のフラグメントに移動
     */
    protected void goPrevFragment() {
        MyLog.d(DEBUG, TAG, "goPrevFragment:");
        WiFiSettingActivity activity = getWiFiActivity();
        if (activity == null) {
            MyLog.w(DEBUG, TAG, "goPrevFragment: Activity is null.");
            return;
        }
        finalizeFragment();
        // false asks the activity for the previous step, true in goNextFragment for the next one.
        activity.setFragment(false);
    }

    /**
     * 次のフラグメントに移動
     */
    protected void goNextFragment() {
        MyLog.d(DEBUG, TAG, "goNextFragment:");
        WiFiSettingActivity activity = getWiFiActivity();
        if (activity == null) {
            MyLog.w(DEBUG, TAG, "goNextFragment: Activity is null.");
            return;
        }
        finalizeFragment();
        activity.setFragment(true);
    }

    /**
     * フラグメント終了処理
     */
    private void finalizeFragment() {
        // Order matters: the mask is shown first, then the timer is stopped. A cancel listener
        // passed to startTimer is still posted after the interrupt.
        setMask(true);                                                  // マスク表示
        cancelTimer();                  // タイマーを先に終了する
    }

    /**
     * アクティビティ終了
     */
    protected void finishActivity() {
        MyLog.d(DEBUG, TAG, "finishActivity:");
        finalizeFragment();

        // If the activity has no Wi-Fi setting object the method returns here and the activity is
        // not finished.
        if (getWiFiActivity().getWiFiSetting() == null) return;
        getWiFiActivity().getWiFiSetting().stopWiFiSetting();

        // メインスレッドでアクティビティを終了する
        Handler handler = new Handler(Looper.getMainLooper());
        // The finish is posted to the main looper and the activity is looked up again at run time,
        // since the fragment may have been detached by then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    MyLog.w(DEBUG, TAG, "finishActivity: Activity is null.");
                    return;
                }
                activity.finish();
            }
        });
    }

    /**
     * ネットワーク一覧更新通知
     */
    public void onApListChanged() {
    }

    /**
     * タイマースタート
     *
     * @param timer              タイマー
     * @param notifyListener     満了通知リスナ
     * @param onCancelLisenter   キャンセル通知リスナ
     */
    protected void startTimer(long timer, final Runnable notifyListener, final Runnable onCancelLisenter) {
        // Using timer as the span gives one sleep of the full length, with no lap callback, before
        // the expiry callback.
        startTimer(timer, timer, notifyListener, onCancelLisenter, null);
    }

    /**
     * タイマースタート
     *
     * @param timer              タイマー
     * @param span               スパン
     * @param notifyListener     満了通知リスナ
     * @param onCancelLisenter   キャンセル通知リスナ
     * @param onLapLisenter      スパン通知リスナ
     */
    private void startTimer(final long timer, final long span, final Runnable notifyListener, final Runnable onCancelLisenter, final Runnable onLapLisenter) {
        MyLog.d(DEBUG, TAG, "startTimer:");
        if (notifyListener == null) {
            MyLog.w(DEBUG, TAG, "startTimer: notifyListener is null.");
            return;
        }
        // A zero span is rejected because the loop sleeps span-sized steps; timer 0 is allowed and
        // posts the expiry callback at once, since the loop never runs.
        if (timer < 0 || span <= 0) {
            MyLog.w(DEBUG, TAG, "startTimer: Argument Error.");
            return;
        }
        // Starting a new timer interrupts the old one, which then posts its cancel listener.
        if (mTimerThread != null) cancelTimer();
        final long startTime = System.currentTimeMillis();
        mTimerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MyLog.d(DEBUG, TAG, "mTimerThread.run: timer=" + timer + ", span=" + span);
                Handler handler = new Handler(Looper.getMainLooper());
                long total = 0;
                int count = 1;
                long sleepTime = span;
                while (total < timer) {
                    try {
                        // Interruption from cancelTimer ends the loop; because total is still
                        // below timer, the expiry callback is not posted.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        MyLog.i(DEBUG, TAG, "mTimerThread.run: Cancel.");
                        if (onCancelLisenter != null) handler.post(onCancelLisenter);
                        break;
                    }
                    if (onLapLisenter != null) handler.post(onLapLisenter);
                    ++count;
                    total = System.currentTimeMillis() - startTime;
                    // Each sleep targets the next multiple of span from startTime, so drift does
                    // not accumulate. Example: span 1000, the first wake finds total 1010, count
                    // is 2, and the next sleep is 2000 - 1010 = 990.
                    sleepTime = count * span - total;
                    MyLog.d(DEBUG, TAG, "mTimerThread.run: total=" + total);
                }
                // All callbacks run on the main thread through the handler, not on the timer
                // thread.
                if (total >= timer) handler.post(notifyListener);
                // The check keeps an ending old thread from clearing the field after a newer timer
                // has replaced it.
                if (mTimerThread == Thread.currentThread()) mTimerThread = null;
            }
        }, "Timer");
        mTimerThread.start();
    }

    /**
     * タイマー終了
     */
    private void cancelTimer() {
        if (mTimerThread == null) return;
        // Only interrupts; the thread posts the cancel listener and clears mTimerThread itself.
        mTimerThread.interrupt();
    }

    /**
     * 「タイトルバー」リソースIDを取得
     *
     * @return タイトルバーリソースID
     */
    protected int getTitleResId() {
        // Zero means no title; initView then hides the title background.
        return 0;
    }

    /**
     * 「プログレスバー」リソースIDを取得
     *
     * @return プログレスバーリソースID
     */
    protected int getProgressResId() {
        // Zero leaves the progress image as inflated; it is only read when the title id is
        // non-zero.
        return 0;
    }

    /**
     * エラー表示
     *
     * @param msg エラーメッセージ
     */
    private void showError(String msg) {
    }

    /**
     * false when detached or when the activity has no WifiManager.
     */
    boolean isWifiEnabled() {
        WiFiSettingActivity activity = getWiFiActivity();
        if (activity != null) {
            WifiManager manager = getWiFiActivity().getWiFiManager();
            return (manager != null && manager.isWifiEnabled());
        }
        return false;
    }

    /**
     * モデルアイテムの個数を取得
     *
     * @return モデルアイテムの個数
     */
    protected int getModelItemCount() {
        if (mModelItems == null) return 0;
        return mModelItems.size();
    }

    /**
     * モデルアイテムを取得
     *
     * @param modelId モデルID
     * @return モデルアイテム
     */
    protected ModelItem getModelItem(int modelId) {
        // Ids outside 0 to size-1 give null instead of a lookup; every getter below then returns
        // null.
        if (modelId < 0 || getModelItemCount() <= modelId) return null;
        return mModelItems.get(modelId);
    }

    /**
     * モデル画像を取得
     *
     * @param modelId モデルID
     * @return モデル画像
     */
    protected Drawable getModelImage(int modelId) {
        final ModelItem modelItem = getModelItem(modelId);
        if (modelItem == null) return null;
        return modelItem.mImage;
    }

    /**
     * モデルヘッダー画像を取得
     *
     * @param modelId モデルID
     * @return モデルヘッダー画像
     */
    private Drawable getModelHeaderImage(int modelId) {
        final ModelItem modelItem = getModelItem(modelId);
        if (modelItem == null) return null;
        return modelItem.mHeaderImage;
    }


    /**
     * モデルナビ画像を取得
     *
     * @param modelId モデルID
     * @return モデルナビ画像
     */
    protected Drawable getModelNaviImage(int modelId) {
        final ModelItem modelItem = getModelItem(modelId);
        if (modelItem == null) return null;
        return modelItem.mNaviImage;
    }

    /**
     * モデル名を取得
     *
     * @param modelId モデルID
     * @return モデル名
     */
    protected String getModelName(int modelId) {
        final ModelItem modelItem = getModelItem(modelId);
        if (modelItem == null) return null;
        return modelItem.mName;
    }

    /**
     * SSIDプレフィックスを取得
     *
     * @param modelId モデルID
     * @return SSIDプレフィックス
     */
    protected String getSsidPrefix(int modelId) {
        final ModelItem modelItem = getModelItem(modelId);
        if (modelItem == null) return null;
        return modelItem.mSsidPrefix;
    }

    public int getCurrentModelId() {
        // Stored in the activity so all steps share the choice; needs an attached activity.
        return getWiFiActivity().getCurrentModelId();
    }

    public void setCurrentModelId(int currentModelId) {
        getWiFiActivity().setCurrentModelId(currentModelId);
    }

    /**
     * モデル情報
     */
    protected static class ModelItem {
        /**
         * The dense id assigned by setModels, which is also the key in mModelItems.
         */
        public int mId = 0;                 // ID(配列インデックス)
        public String mName = "";           // モデル名称
        public Drawable mImage = null;      // モデルイメージ
        /**
         * Read from item slot 2, defaulting to 0.
         */
        public int mNaviMessageType = 0;
        public String mSsidPrefix = "";
        public Drawable mHeaderImage = null;    // ヘッダーイメージ
        public Drawable mNaviImage = null;  // ナビイメージ
    }

}
