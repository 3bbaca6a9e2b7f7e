/*
 * Hosts one settings fragment, chosen by an int extra under FRAGMENT_SELECT_KEY, and handles back
 * navigation for it. onCreate maps the extra to a fragment in R.id.main_container. The two
 * LicenseFragment variants that get a "Type" argument are added under LicenseFragment.TAG, which
 * onBackPressed uses to block back until that fragment's done button is visible.
 * onSelectCountryButtonClick puts SelectCountryFragment on the back stack, and
 * popBackStackFragment pops the top entry. A recreated instance skips setup and finishes without
 * animation.
 */
package com.zennolor.avc.diga.musicstreaming.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.FelicaTouchFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.LicenseFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.MusicServicesFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.NotificationFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.ResetAppDataFragment;
import com.zennolor.avc.diga.musicstreaming.ui.fragment.SelectCountryFragment;
import com.zennolor.avc.diga.musicstreaming.ui.widget.MyToast;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

/**
 *  Settings Fragmentをホストするだけのクラス
 */
public class SettingActivity extends BaseActivity {

    /** 遷移先のFragmentを渡すKey */
    public static final String FRAGMENT_SELECT_KEY = "fragment_select_key";

    /** Music Services */
    public static final int MUSIC_SERVICES = 0;
    /** アプリデータのリセット */
    private static final int RESET_APP_DATA = 2;
    /** LICENSE */
    public static final int LICENSE = 1;
    /** FeliCaタッチ */
    public static final int FELICA_TOUCH = 3;
    /** LICENSE 使用許諾契約書 */
    public static final int LICENSE_AGREEMENT = 4;
    /** 通知内容 */
    public static final int NOTIFICATION = 5;
    /** スピーカープライバシーポリシー */
    public static final int SPEAKER_PRIVACY_POLICY = 6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // データの再表示は行わない
            return;
        }

        if(UiUtils.isTablet(this)){
            // タブレットの場合はいかなる向きでも受け付ける
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            // 縦画面の向きのみをサポート
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_setting);

        final Intent intent = getIntent();
        // Without the extra the value is -1, which falls to the default case and leaves the
        // container empty.
        final int selectFag = intent.getIntExtra(FRAGMENT_SELECT_KEY, -1);

        switch (selectFag) {
            case MUSIC_SERVICES:
                // Initial fragments are added without a back stack entry, so pressing back on them
                // reaches the finish branch in onBackPressed.
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        MusicServicesFragment.newInstance()).commitAllowingStateLoss();
                break;
            case RESET_APP_DATA:
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        ResetAppDataFragment.newInstance()).commitAllowingStateLoss();
                break;
            case LICENSE:
                // Plain LICENSE is added without a tag, so the lookup by LicenseFragment.TAG in
                // onBackPressed does not find it and back is not blocked for it.
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        LicenseFragment.newInstance()).commitAllowingStateLoss();
                break;
            case FELICA_TOUCH:
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        FelicaTouchFragment.newInstance()).commitAllowingStateLoss();
                break;
            case NOTIFICATION:
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        NotificationFragment.newInstance()).commitAllowingStateLoss();
                break;
            case LICENSE_AGREEMENT:
                // fragment and bundle are declared in this case but are scoped to the whole switch
                // block, so the SPEAKER_PRIVACY_POLICY case below reassigns them without declaring
                // them again.
                Fragment fragment = LicenseFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("Type", "Agreement");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        fragment, LicenseFragment.TAG).commitAllowingStateLoss();
                break;
            case SPEAKER_PRIVACY_POLICY:
                fragment = LicenseFragment.newInstance();
                bundle = new Bundle();
                bundle.putString("Type", "SpeakerPrivacyPolicy");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.main_container,
                        fragment, LicenseFragment.TAG).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        finishNoAnimation();
    }

    /**
     *  アニメーションなしでActivityをfinishする
     */
    private void finishNoAnimation(){
        finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a tagged LicenseFragment has a view whose btnDone is not yet
        // visible; only the toast is shown and nothing else happens.
        Fragment fragment = getFragmentManager().findFragmentByTag(LicenseFragment.TAG);
        if(fragment != null
                && fragment.getView() != null
                && fragment.getView().findViewById(R.id.btnDone).getVisibility() != View.VISIBLE){
            MyToast.getInstance().show(this, R.string.back_button_not_available, Toast.LENGTH_SHORT);
            return;
        }

        // With no back stack entries the activity finishes with a slide-out transition that
        // replaces the default animation; with entries, super pops the top one.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            overridePendingTransition(R.animator.activity_in, R.animator.activity_out_right);
        }
        super.onBackPressed();
    }

    /**
     * Country select button
     */
    public void onSelectCountryButtonClick() {
        replaceToSelectCountryFragment();
    }

    /**
     * Replace to SelectCountryFragment
     **/
    private void replaceToSelectCountryFragment() {
        Fragment next = new SelectCountryFragment();
        String tag = next.getClass().getSimpleName();
        // replace together with addToBackStack lets back, or popBackStackFragment, restore the
        // fragment that was replaced.
        getFragmentManager().beginTransaction().replace(R.id.main_container, next, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Pop BackStack Fragment
     **/
    public void popBackStackFragment () {
        FragmentManager fm = getFragmentManager();
        // The guard makes a pop on an empty stack a no-op; popBackStack is asynchronous, so the
        // change appears after this method returns.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

}
