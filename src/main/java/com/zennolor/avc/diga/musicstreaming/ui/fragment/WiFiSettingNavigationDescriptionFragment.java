/*
 * Shows one step of a Wi-Fi setup flow: a scrolling list of set-up instructions for the current
 * device model and, on request, a list of reset or help steps in the same place. onCreateView
 * binds the views, looks up the model item and calls setNavigationMessage. That method picks a
 * per-pattern builder by comparing mModelItem.mNaviMessageType with integer resources, fills a
 * WiFiDescription list, and renders it through WiFiSettingDescriptionAdapter into a plain
 * LinearLayout. A help click sets mDisplayMode and rebuilds the list through setHelpMessage. The
 * next button then either returns to the previous fragment or moves forward, depending on that
 * mode. mModelItem must be set before either builder chain runs, because every builder reads its
 * name and pattern type.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.WiFiSettingDescriptionAdapter;
import com.zennolor.avc.diga.musicstreaming.ui.adapter.WiFiSettingDescriptionAdapter.WiFiDescription;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;

import java.util.ArrayList;

/**
 * ナビゲーション説明のFragment（Wi-Fi設定フロー）.
 */
public class WiFiSettingNavigationDescriptionFragment extends WiFiSettingFragmentBase {
    /**
     * Passed as the first argument of every MyLog.d call in this class, so all of this fragment's
     * debug logging is switched by this one constant.
     */
    private static final boolean DEBUG = false;
    /**
     * Log tag shared by all MyLog.d calls here.
     */
    private static final String TAG = "WiFiSettingNaviDesc";

    /** 表示モード「ナビゲーションの説明」*/
    private static final int DISPLAY_MODE_NAVIGATION_DESCRIPTION = 0;
    /** 表示モード「ヘルプ」 */
    private static final int DISPLAY_MODE_NAVIGATION_HELP = 1;

    /** 表示モード */
    private int mDisplayMode = DISPLAY_MODE_NAVIGATION_DESCRIPTION;
    
    /** 「次へ」ボタン */
    private Button mNextButton = null;
    /** 説明文リスト */
    private LinearLayout mDescriptionList = null;
    /** ヘルプボタン */
    private TextView mHelpButton = null;
    /** ヘルプボタンのレイアウト */
    private LinearLayout mHelpLayout = null;
    /** 「ヘルプ」 */
    private TextView mHelpTitle = null;
    /** 機種画像 */
    private ImageView mModelImage = null;
    /** スクロールview */
    private ScrollView mScrollView = null;
    /** 機種情報 */
    private ModelItem mModelItem = null;

    /**
     * Only delegates. All view and state setup happens in onCreateView, because it needs the
     * inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, wires the click targets and shows the description list for the current
     * model, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a restore with saved state, no view is inflated and every view field and mModelItem
        // stay null. The click and list-building code below is never reached for that instance,
        // because it has no view to click.
        if (savedInstanceState != null) {
            //System activity restart
            return null;
        }
        // The base class's own return value is ignored. This call is made only so the base can do
        // its setup before initView receives this fragment's root.
        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");

        // attachToRoot is false because the returned view is attached by the fragment framework,
        // not by the inflater.
        final View convertView = inflater.inflate(R.layout.fragment_wifi_setting_navigation_description, container,
                false);
        // Hands the root view to the base class before the back and skip buttons are enabled
        // through it.
        super.initView(convertView);

        // Both back and skip stay available on this step, in description mode and in help mode
        // alike.
        enableBackButton(true);
        enableSkipButton(true);
        // Clears any access-point key held by the activity each time this view is built, so a key
        // from an earlier pass through the flow is not carried into this step.
        getWiFiActivity().setApKey(null);

        // Both the next button and the help text route their clicks to this fragment's onClick,
        // which tells them apart by view id.
        mNextButton = (Button) convertView.findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        mHelpButton = (TextView) convertView.findViewById(R.id.help);
        mHelpLayout = (LinearLayout) convertView.findViewById(R.id.description_help);
        mHelpButton.setOnClickListener(this);
        mHelpTitle = (TextView) convertView.findViewById(R.id.help_title);
        mModelImage = (ImageView) convertView.findViewById(R.id.model_image);
        mScrollView = (ScrollView) convertView.findViewById(R.id.scroll);
        mDescriptionList = (LinearLayout) convertView.findViewById(R.id.description_list);

        // The model item must be assigned before setNavigationMessage below, which reads mName and
        // mNaviMessageType on every row it adds. The model image comes from the same current model
        // id.
        mModelItem = getModelItem(getCurrentModelId());
        mModelImage.setImageDrawable(getModelNaviImage(getCurrentModelId()));
        // The first render always uses description mode, which matches the initial value of
        // mDisplayMode.
        setNavigationMessage();

        return convertView;
    }

    /**
     * Pure delegation. Nothing here depends on the view passed in.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Pure delegation. The fragment keeps no extra state across activity creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The base class sees every click first. Only the help and next ids are handled here, and any
     * other id falls through the switch without effect.
     */
    @Override
    public void onClick(View view) {
        // Called before the switch so shared buttons handled by the base, such as back and skip,
        // keep working even though this fragment handles its own ids afterwards.
        super.onClick(view);
        MyLog.d(DEBUG, TAG, "onClick: id=" + view.getId());

        switch (view.getId()) {

            // Switches to help mode. Nothing in this class sets the mode back to description, so
            // after this the next button always takes the first branch of the next case.
            case R.id.help:
                // ヘルプ表示
                mDisplayMode = DISPLAY_MODE_NAVIGATION_HELP;
                // The help list replaces the rows in the same ScrollView. Scrolling to the top
                // makes the first help row visible instead of leaving the view at the old scroll
                // offset.
                mScrollView.scrollTo(0, 0);
                setHelpMessage();
                break;

            // The next button's meaning depends on mDisplayMode: in help mode it is the retry
            // button and goes back, otherwise it advances.
            case R.id.next:
                // In help mode, setHelpMessage has relabelled this button as retry, so pressing it
                // leaves this step for the previous fragment rather than moving on.
                if (mDisplayMode != DISPLAY_MODE_NAVIGATION_DESCRIPTION) {
                    //Reset button.
                    goPrevFragment();
                } else if (UiUtils.isLocaleJapan() || (getWiFiActivity().hasCamera() == false) ||
                        0 == getWiFiActivity().getPanasonicApCount()) {
                    // Any one of three conditions sends the flow to the ordinary next step: a
                    // Japan locale, an activity without a camera, or an access-point count of
                    // zero. Otherwise the fragment index 6 branch is taken. Example: non-Japan
                    // locale, hasCamera true, count 2 gives false, false, false, so setFragment(6)
                    // runs. The same case with count 0 calls goNextFragment.
                    goNextFragment();
                } else {
                    //Panasonic camera.
                    setFragment(6);
                }
                // Ends the next case. Clicks with any other id do nothing beyond the base class
                // handling.
                break;
        }
    }

    /**
     * 説明文の設定
     * @param list 説明文リスト
     * @param adapter 説明文リストアダプタ
     */
    private void setDescriptionItems(LinearLayout list, ArrayAdapter<WiFiDescription> adapter) {

        // The count is read before the old rows are removed. Rows come from the adapter but are
        // added by hand to a LinearLayout inside the ScrollView, so no row is recycled and every
        // item is built at once.
        final int count = adapter.getCount();
        // Removing the old rows is what lets the help list replace the description list instead of
        // being appended below it. An empty adapter leaves the list empty.
        list.removeAllViews();
        for (int i = 0; i < count; i++) {
            // A null convertView gives the adapter no old row to reuse, and the parent is the list
            // itself. Rows appear in the same order as the adapter's items.
            list.addView(adapter.getView(i, null, list));
        }
    }

    /**
     * ナビゲーション画面のメッセージ設定
     */
    private void setNavigationMessage() {
        // Puts back the normal label and background of the next button. These are the values that
        // setHelpMessage replaces with the retry look.
        mNextButton.setText(R.string.next);
        mNextButton.setBackgroundResource(R.drawable.tutorial_button);
        // The help entry is shown only in description mode. setHelpMessage hides it again.
        mHelpLayout.setVisibility(View.VISIBLE);

        // A fresh list is built on every call. Each builder below appends its rows after the
        // common first row added here.
        ArrayList<WiFiDescription> itemList = new ArrayList<WiFiDescription>();
        // Every pattern starts with the same speaker-on row. It passes 0 where the model-specific
        // rows pass an image or animator id.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on, 0));

        // Each branch compares the model's pattern type with one integer resource, in order, and
        // the first match wins. Several patterns share a builder: rs75 with all7cd, all30t with
        // all70t, hc1020 and hc1040 with hc1000, and pmx152 with pmx150. A type that matches none
        // of them falls to the All2 builder. If two resources held the same value, only the
        // earlier branch could ever run.
        if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all5cd)
                == mModelItem.mNaviMessageType) {
            // Uses the five-row All5Cd sequence with the all70t help label.
            setNavigationMessageAll5Cd(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all7cd)
                == mModelItem.mNaviMessageType) {
            // all7cd and rs75 share this builder, so both patterns get the same rows and the same
            // help label.
            setNavigationMessageAll7Cd(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_rs75)
                == mModelItem.mNaviMessageType) {
            // Same builder as the all7cd branch above.
            setNavigationMessageAll7Cd(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_pmx100)
                == mModelItem.mNaviMessageType) {
            // The pmx100 sequence differs from All7Cd only in its first row.
            setNavigationMessagePmx100(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all70t)
                == mModelItem.mNaviMessageType) {
            // all70t and all30t share this navigation builder, but they get different help
            // builders in setHelpMessage.
            setNavigationMessageAll70T(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all30t)
                == mModelItem.mNaviMessageType) {
            // Same builder as all70t. Only the help list tells these two patterns apart.
            setNavigationMessageAll70T(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all1c)
                == mModelItem.mNaviMessageType) {
            // One of the two-row animated sequences. Each of these differs from the others only in
            // its animator ids.
            setNavigationMessageAll1c(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all3)
                == mModelItem.mNaviMessageType) {
            // Two-row animated sequence using the all3 animators.
            setNavigationMessageAll3(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all6)
                == mModelItem.mNaviMessageType) {
            // Two-row animated sequence using the all6 animators.
            setNavigationMessageAll6(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all05)
                == mModelItem.mNaviMessageType) {
            // Two-row animated sequence using the all05 animators.
            setNavigationMessageAll05(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all8)
                == mModelItem.mNaviMessageType) {
            // Two-row animated sequence using the all8 animators.
            setNavigationMessageAll8(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all9)
                == mModelItem.mNaviMessageType) {
            // Two-row animated sequence using the all9 animators.
            setNavigationMessageAll9(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_hc1020)
                == mModelItem.mNaviMessageType) {
            // hc1020, hc1000 and hc1040 all reach the same builder, so their rows differ only
            // through the current model's name.
            setNavigationMessageHc1000(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_hc1000)
                == mModelItem.mNaviMessageType) {
            // Same builder as the hc1020 branch.
            setNavigationMessageHc1000(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_hc1040)
                == mModelItem.mNaviMessageType) {
            // Same builder as the hc1020 branch.
            setNavigationMessageHc1000(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_pmx150)
                == mModelItem.mNaviMessageType) {
            // pmx150 and pmx152 share this builder, including its locale-dependent guide image.
            setNavigationMessagePmx150(itemList, mHelpButton);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_pmx152)
                == mModelItem.mNaviMessageType) {
            // Same builder as the pmx150 branch.
            setNavigationMessagePmx150(itemList, mHelpButton);
        } else {
            // Default for any pattern type not matched above, so every model gets at least the
            // All2 rows.
            setNavigationMessageAll2(itemList, mHelpButton);
        }

        // The adapter is not attached to any AdapterView. Its rows are pulled one by one in
        // setDescriptionItems, so the list must be complete before this point.
        WiFiSettingDescriptionAdapter adapter = new WiFiSettingDescriptionAdapter(getWiFiActivity(), itemList);
        adapter.notifyDataSetChanged();
        // Replaces whatever rows the list showed before with the rows built above.
        setDescriptionItems(mDescriptionList, adapter);
    }

    /**
     * ナビゲーション画面のメッセージ設定 All1c
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll1c(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same help label as All2. The two rows reuse the All2 strings and differ from them only
        // in the all1c animators.
        button.setText(R.string.wifi_setting_navi_help_all2);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all1c_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all1c_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 All2
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll2(ArrayList<WiFiDescription> itemList, TextView button) {
        // The All2 help label and strings are also reused by All1c, All3, All6, All8, All9 and
        // All05.
        button.setText(R.string.wifi_setting_navi_help_all2);

        // The first row's blue/red flashing animator is also reused as the second row of
        // setHelpMessageAll2.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all2_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all2_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 All3
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll3(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same label and strings as All2. Only the animator ids are specific to all3.
        button.setText(R.string.wifi_setting_navi_help_all2);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all3_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all3_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 All6
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll6(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same label and strings as All2. Only the animator ids are specific to all6.
        button.setText(R.string.wifi_setting_navi_help_all2);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all6_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all6_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 All70t
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll70T(ArrayList<WiFiDescription> itemList, TextView button) {
        // Used for both the all70t and all30t patterns. It adds six rows after the common one.
        button.setText(R.string.wifi_setting_navi_help_all70t);

        // The string ids jump from all70t_2 to all70t_4. Only the strings named here are shown, in
        // this order.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all70t_1,
                R.drawable.pms_m019_07_010_all70tnetsetup_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all70t_2,
                R.drawable.pms_m019_07_011_all70tmanual_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all70t_4,
                R.drawable.pms_m019_07_013_all70tokyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all70t_5,
                R.drawable.pms_m019_07_014_all70twait_h));
        // Two image-only rows: text id 0 with a picture. The second reuses an image from the
        // pmx100 set.
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_022_pmx100down_h));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_015_all70tsetting_h));
        // Text-only final row, with image id 0.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all70t_6, 0));
    }

    /**
     * ナビゲーション画面のメッセージ設定 All5CD
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll5Cd(ArrayList<WiFiDescription> itemList, TextView button) {
        // Uses the all70t help label rather than an all5cd-specific one.
        button.setText(R.string.wifi_setting_navi_help_all70t);

        // Five rows, each pairing an all5cd string with the matching all5cd image.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all5cd_1,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all5cd_2,
                R.drawable.pms_m019_07_024_all5cdnetsetup_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all5cd_3,
                R.drawable.pms_m019_07_025_all5cdmanual_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all5cd_4,
                R.drawable.pms_m019_07_026_all5cdokyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all5cd_5,
                R.drawable.pms_m019_07_027_all5cdsetting_h));
    }

    /**
     * ナビゲーション画面のメッセージ設定 All7CD
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll7Cd(ArrayList<WiFiDescription> itemList, TextView button) {
        // Shared by the all7cd and rs75 patterns.
        button.setText(R.string.wifi_setting_navi_help_all70t);

        // Only this first row is specific to all7cd, and it reuses the all5cd network image. The
        // remaining four rows are identical to Pmx100's last four.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all7cd,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_2,
                R.drawable.pms_m019_07_017_pmx100netsetup_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_3,
                R.drawable.pms_m019_07_018_pmx100manual_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_5,
                R.drawable.pms_m019_07_020_pmx100okyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_6,
                R.drawable.pms_m019_07_021_pmx100setting_h));
    }

    /**
     * ナビゲーション画面のメッセージ設定 Pmx100
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessagePmx100(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same help label as the all70t, all5cd and all7cd builders.
        button.setText(R.string.wifi_setting_navi_help_all70t);

        // The string ids used run _1, _2, _3, _5, _6. This list and All7Cd use the same subset.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_1,
                R.drawable.pms_m019_07_016_pmx100network_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_2,
                R.drawable.pms_m019_07_017_pmx100netsetup_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_3,
                R.drawable.pms_m019_07_018_pmx100manual_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_5,
                R.drawable.pms_m019_07_020_pmx100okyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx100_6,
                R.drawable.pms_m019_07_021_pmx100setting_h));
    }

    /**
     * ナビゲーション画面のメッセージ設定 Pmx150
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessagePmx150(ArrayList<WiFiDescription> itemList, TextView button) {
        // Shared by the pmx150 and pmx152 patterns.
        button.setText(R.string.wifi_setting_navi_help_all70t);

        // The first row pairs an android-specific pmx150 string with the all5cd network image.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx150_android,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));

        // Picks between two guide images by locale. The Japan check is the same UiUtils call that
        // onClick uses for navigation.
        int resource = 0;
        if (UiUtils.isLocaleJapan()) {
            resource = R.drawable.pms_m019_17_004_pmx150japan_settingguide_h;
        } else {
            resource = R.drawable.pms_m019_17_003_pmx150_settingguide_h;
        }
        // Along with the same row in the Hc1000 builder, this is the only navigation row built
        // with the four-argument constructor, passing true.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx150_2,
                resource, true));

        // The closing row reuses the pmx100 setting image.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_pmx150_3,
                R.drawable.pms_m019_07_021_pmx100setting_h));
    }

    /**
     * ナビゲーション画面のメッセージ設定 All8
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll8(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same label and strings as All2. Only the animator ids are specific to all8.
        button.setText(R.string.wifi_setting_navi_help_all2);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all8_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all8_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 All9
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll9(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same label and strings as All2. Only the animator ids are specific to all9.
        button.setText(R.string.wifi_setting_navi_help_all2);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all9_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all9_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 All05
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageAll05(ArrayList<WiFiDescription> itemList, TextView button) {
        // Same label and strings as All2. Only the animator ids are specific to all05.
        button.setText(R.string.wifi_setting_navi_help_all2);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_1,
                R.animator.wifi_setting_all05_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_all2_2,
                R.animator.wifi_setting_all05_flashing_blue));

    }

    /**
     * ナビゲーション画面のメッセージ設定 HC1000
     * @param itemList 説明文リスト
     * @param button ヘルプボタン
     */
    private void setNavigationMessageHc1000(ArrayList<WiFiDescription> itemList, TextView button) {
        // Shared by the hc1020, hc1000 and hc1040 patterns.
        button.setText(R.string.wifi_setting_navi_help_all70t);

        // The first row uses an hc1000 string with the all5cd network image.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_hc1000,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));
        // The guide image depends on the locale, as in the Pmx150 builder, but uses the hc1000
        // images.
        int resource = 0;
        if (UiUtils.isLocaleJapan()) {
            resource = R.drawable.pms_m019_17_006_hc1000japan_settingguide_h;
        } else {
            resource = R.drawable.pms_m019_17_005_hc1000_settingguide_h;
        }
        // Built with the same four-argument constructor and true flag as the Pmx150 guide row.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_hc1000_2,
                resource, true));

        // The closing row reuses the all5cd setting image.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_speaker_on_hc1000_3,
                R.drawable.pms_m019_07_027_all5cdsetting_h));
    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ
     */
    private void setHelpMessage() {
        // Hiding the help layout removes the help entry while help is shown. The next button
        // becomes a retry button with a solid color background.
        mHelpLayout.setVisibility(View.GONE);
        // onClick relies on mDisplayMode, not on this label, to route the retry press to
        // goPrevFragment.
        mNextButton.setText(R.string.wifi_setting_retry);
        mNextButton.setBackgroundResource(R.color.blue_1);
        // Nothing in this class hides the title again. It starts from whatever visibility the
        // layout sets.
        mHelpTitle.setVisibility(View.VISIBLE);

        // Help rows do not get the common speaker-on first row that the navigation list always
        // starts with.
        ArrayList<WiFiDescription> itemList = new ArrayList<WiFiDescription>();
        // Mirrors the pattern chain in setNavigationMessage, but the mapping differs. all30t gets
        // its own builder here. pmx150 and pmx152 use the All7Cd help rows instead of a
        // pmx150-specific list. An unmatched type falls back to All2 help.
        if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all5cd)
                == mModelItem.mNaviMessageType) {
            setHelpMessageAll5Cd(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all7cd)
                == mModelItem.mNaviMessageType) {
            // all7cd and rs75 share help rows here, as they share navigation rows.
            setHelpMessageAll7Cd(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_rs75)
                == mModelItem.mNaviMessageType) {
            // Same help builder as the all7cd branch.
            setHelpMessageAll7Cd(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_pmx100)
                == mModelItem.mNaviMessageType) {
            // pmx100 has its own eight-row help list.
            setHelpMessagePmx100(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all70t)
                == mModelItem.mNaviMessageType) {
            // all70t help uses the all70t key image.
            setHelpMessageAll70T(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all30t)
                == mModelItem.mNaviMessageType) {
            // all30t help differs from all70t help only in its key image.
            setHelpMessageAll30T(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all1c)
                == mModelItem.mNaviMessageType) {
            // The all1c help uses the all8 reset strings with an all1c panel image.
            setHelpMessageAll1c(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all3)
                == mModelItem.mNaviMessageType) {
            // The all3 help also uses the all8 reset strings, with an all3 panel image.
            setHelpMessageAll3(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all6)
                == mModelItem.mNaviMessageType) {
            // The all6 help uses the all9 reset strings and title.
            setHelpMessageAll6(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all05)
                == mModelItem.mNaviMessageType) {
            // all05 has its own reset strings.
            setHelpMessageAll05(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all8)
                == mModelItem.mNaviMessageType) {
            // Four-row all8 help with one panel image.
            setHelpMessageAll8(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_all9)
                == mModelItem.mNaviMessageType) {
            // Four-row all9 help with one panel image.
            setHelpMessageAll9(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_hc1020)
                == mModelItem.mNaviMessageType) {
            // The three hc patterns share one help list, as they share navigation rows.
            setHelpMessageHc1000(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_hc1000)
                == mModelItem.mNaviMessageType) {
            // Same help builder as the hc1020 branch.
            setHelpMessageHc1000(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_hc1040)
                == mModelItem.mNaviMessageType) {
            // Same help builder as the hc1020 branch.
            setHelpMessageHc1000(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_pmx150)
                == mModelItem.mNaviMessageType) {
            // pmx150 is routed to the All7Cd help rows, not to a pmx150-specific builder.
            setHelpMessageAll7Cd(itemList);
        } else if (getResources().getInteger(R.integer.integer_wifi_setting_description_pattern_pmx152)
                == mModelItem.mNaviMessageType) {
            // pmx152 likewise gets the All7Cd help rows.
            setHelpMessageAll7Cd(itemList);
        } else {
            // Default help for any pattern not matched above.
            setHelpMessageAll2(itemList);
        }

        // As in setNavigationMessage, the adapter is used only as a row factory for
        // setDescriptionItems.
        WiFiSettingDescriptionAdapter adapter = new WiFiSettingDescriptionAdapter(getWiFiActivity(), itemList);
        adapter.notifyDataSetChanged();
        // Removes the description rows and puts the help rows in their place.
        setDescriptionItems(mDescriptionList, adapter);

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All1c
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll1c(ArrayList<WiFiDescription> itemList) {
        // Uses the shared title. Rows one, three and four are text only. Only the second row
        // carries the all1c panel image.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_1, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_2,
                R.drawable.pms_m019_16_022_all1cpanel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_3, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_4, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All2
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll2(ArrayList<WiFiDescription> itemList) {
        // Three rows: panel image, the blue/red animator shared with the All2 navigation list,
        // then text only.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all2_1,
                R.drawable.pms_m019_16_016_all2panel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all2_2,
                R.animator.wifi_setting_all2_flashing_blue_red));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all2_3, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All3
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll3(ArrayList<WiFiDescription> itemList) {
        // Same four all8 strings as the All1c and All8 help lists. Only the panel image differs.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_1, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_2,
                R.drawable.pms_m019_16_021_all3panel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_3, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_4, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All6
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll6(ArrayList<WiFiDescription> itemList) {
        // Takes the all70t_all9 title and the all9 reset strings. Only the panel image is
        // all6-specific.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all70t_all9);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_1, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_2,
                R.drawable.pms_m019_16_024_all6panel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_3, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_4, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All5CD
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll5Cd(ArrayList<WiFiDescription> itemList) {
        // Seven rows. The fifth and sixth are image-only, with text id 0, and the last is
        // text-only.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_1,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_2,
                R.drawable.pms_m019_16_012_all5cdnetreset_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_3,
                R.drawable.pms_m019_07_026_all5cdokyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_4,
                R.drawable.pms_m019_16_014_all5cdinitializing_h));
        // The image-only pair repeats the pmx100 down image and the all5cd network image. The
        // All7Cd and Hc1000 help lists use the same pair.
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_022_pmx100down_h));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_5, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All7CD
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll7Cd(ArrayList<WiFiDescription> itemList) {
        // Also used for the rs75, pmx150 and pmx152 patterns. It mixes all5cd network images with
        // pmx100 reset images.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_1,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_2,
                R.drawable.pms_m019_16_006_pmx100netreset_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_3,
                R.drawable.pms_m019_07_020_pmx100okyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_4,
                R.drawable.pms_m019_16_008_pmx100initiallizing_h));
        // Same image-only pair as in the All5Cd help list.
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_022_pmx100down_h));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_5, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ Pmx100
     * @param itemList 説明文リスト
     */
    private void setHelpMessagePmx100(ArrayList<WiFiDescription> itemList) {
        // Eight rows. The pmx100 network image appears twice, first and seventh.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_pmx100_1,
                R.drawable.pms_m019_07_016_pmx100network_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_pmx100_2,
                R.drawable.pms_m019_16_006_pmx100netreset_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_pmx100_3,
                R.drawable.pms_m019_07_020_pmx100okyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_pmx100_4,
                R.drawable.pms_m019_16_008_pmx100initiallizing_h));
        // Two image-only rows. The second shows the pmx100 mode image instead of a network image.
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_022_pmx100down_h));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_16_009_pmx100wacmode_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_pmx100_5,
                R.drawable.pms_m019_07_016_pmx100network_h));
        // Ends with a text-only row, with image id 0.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_pmx100_6, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All30T
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll30T(ArrayList<WiFiDescription> itemList) {
        // Shares the all70t strings and title with All70T help. Only the first row's key image
        // differs.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all70t_all9);

        // Along with the matching row in All70T help, this is the only row built with an extra int
        // argument, 5.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all70t_1,
                R.drawable.pms_m019_16_002_all30tkey_h, 5));
        // An image-only row between the two text rows.
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_16_003_all70tpleasewait_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all70t_2,
                R.drawable.pms_m019_16_004_all70treset_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all70t_3, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All70T
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll70T(ArrayList<WiFiDescription> itemList) {
        // Four rows, starting with the key row that takes the extra int argument.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all70t_all9);

        // Same extra int argument 5 as in the All30T help list, with the all70t key image.
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all70t_1,
                R.drawable.pms_m019_16_001_all70tkey_h, 5));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_16_003_all70tpleasewait_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all70t_2,
                R.drawable.pms_m019_16_004_all70treset_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all70t_3, 0));
    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All8
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll8(ArrayList<WiFiDescription> itemList) {
        // Same all8 strings as All1c and All3 help. Only the all8 panel image differs.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_1, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_2,
                R.drawable.pms_m019_16_020_all8panel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_3, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all8_4, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All9
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll9(ArrayList<WiFiDescription> itemList) {
        // Four all9 rows under the all70t_all9 title, the same layout as All6 help.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all70t_all9);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_1, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_2,
                R.drawable.pms_m019_16_019_all9panel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_3, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all9_4, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ All05
     * @param itemList 説明文リスト
     */
    private void setHelpMessageAll05(ArrayList<WiFiDescription> itemList) {
        // Uses all05 strings under the all70t_all9 title. The only image is the all05 panel.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all70t_all9);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all05_1, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all05_2,
                R.drawable.pms_m019_16_059_all05panel_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all05_3, 0));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all05_4, 0));

    }

    /**
     * ナビゲーション画面のメッセージ設定 ヘルプ HC1000
     * @param itemList 説明文リスト
     */
    private void setHelpMessageHc1000(ArrayList<WiFiDescription> itemList) {
        // Same row layout and images as All5Cd help. Only the strings for rows one, three and
        // seven come from the all7cd and HC1000 sets.
        mHelpTitle.setText(R.string.wifi_setting_navi_help_title_all2_all5cd_pmx100);

        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_1,
                R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_2,
                R.drawable.pms_m019_16_012_all5cdnetreset_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_HC1000_3,
                R.drawable.pms_m019_07_026_all5cdokyes_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all5cd_4,
                R.drawable.pms_m019_16_014_all5cdinitializing_h));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_022_pmx100down_h));
        itemList.add(new WiFiDescription(mModelItem.mName, 0, R.drawable.pms_m019_07_023_all5cdnetwork_h));
        itemList.add(new WiFiDescription(mModelItem.mName, R.string.wifi_setting_navi_help_reset_all7cd_5, 0));

    }

    /**
     * Progress image shown for this step of the flow. It does not change with display mode or
     * model.
     */
    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_07_001_progress0307_h;
    }

    /**
     * Title string id for this step. The same id is used in description and help modes.
     */
    @Override
    protected int getTitleResId() {
        return R.string.setting_main_unit;
    }
}
