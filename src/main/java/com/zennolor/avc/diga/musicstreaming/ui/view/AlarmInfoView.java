/*
 * Shows one alarm as a row: an on/off check box, the start time, seven weekday labels and the tone
 * name. The constructor inflates a layout, shows the alarm number from an XML attribute and wires
 * two click handlers that report to the registered AlarmInfoListener. setAlarmInfo later fills the
 * row from an AlarmInfoItem, using text colours to show which parts are enabled.
 */
package com.zennolor.avc.diga.musicstreaming.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.mcu.McuAlarmTone;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.wwmusicstreaming.mcucontrol.status.AlarmInfoItem;

import java.util.Locale;

public class AlarmInfoView extends FrameLayout {

    /**
     * Null until setAlarmInfoListener is called; while it is unset both click handlers do nothing.
     */
    private AlarmInfoListener mListener;

    private CheckBox mOnOff;
    private TextView mTime;
    private TextView mSun;
    private TextView mMon;
    private TextView mTue;
    private TextView mWed;
    private TextView mThu;
    private TextView mFri;
    private TextView mSat;
    private TextView mMusicSource;

    /**
     * Unnamespaced XML attribute whose raw string is shown as the alarm number.
     */
    private static final String ATTR_NAME_ALARM_NUMBER = "alarm_number";

    public interface AlarmInfoListener {
        /**
         * 電源ON/OFFボタンを押したとき
         * @param parent 親のアラーム設定画面の
         * @param isChecked {@code true}の場合 ON
         */
        void onClickOnOff(View parent, boolean isChecked);

        /**
         * 電源以外のボタンを押したとき
         * @param parent 親のアラーム設定画面の
         */
        void onClickAlarmInfo(View parent);
    }

    public AlarmInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view;
        // Phones outside the Japanese locale get view_alarm_info_de; tablets and Japanese-locale
        // phones share view_alarm_info. Either layout must contain every id looked up below.
        if (!UiUtils.isTablet(getContext())) {
            if (!UiUtils.isLocaleJapan()) {
                view = LayoutInflater.from(context).inflate(R.layout.view_alarm_info_de, this);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.view_alarm_info, this);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_alarm_info, this);
        }

        // Read with no namespace, so the view must be inflated from XML with a non-null attrs. A
        // missing attribute gives a null value.
        String value = attrs.getAttributeValue(null, ATTR_NAME_ALARM_NUMBER);
        TextView number = (TextView) view.findViewById(R.id.alarm_number);
        number.setText(value);

        mOnOff = (CheckBox) view.findViewById(R.id.on_off);

        mTime = (TextView) view.findViewById(R.id.time);

        mSun = (TextView) view.findViewById(R.id.sun);
        mMon = (TextView) view.findViewById(R.id.mon);
        mTue = (TextView) view.findViewById(R.id.tue);
        mWed = (TextView) view.findViewById(R.id.wed);
        mThu = (TextView) view.findViewById(R.id.thu);
        mFri = (TextView) view.findViewById(R.id.fri);
        mSat = (TextView) view.findViewById(R.id.sat);

        mMusicSource = (TextView) view.findViewById(R.id.music_source);

        mOnOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && v instanceof CheckBox) {
                    // The parent passed is the check box's third ancestor, so this depends on how
                    // deeply the box sits in the inflated layout. Changing that nesting changes
                    // which view the listener receives.
                    mListener.onClickOnOff(
                            (ViewGroup) v.getParent().getParent().getParent(),
                            ((CheckBox) v).isChecked());
                }
            }
        });
        view.findViewById(R.id.alarm_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Taps elsewhere on the row report the alarm_info view's grandparent. Like the
                    // check box handler, this relies on the layout nesting.
                    mListener.onClickAlarmInfo((ViewGroup) v.getParent().getParent());
                }
            }
        });

    }

    public void setAlarmInfoListener(AlarmInfoListener listener) {
        mListener = listener;
    }

    public void setAlarmInfo(AlarmInfoItem info) {
        mOnOff.setChecked(info.isEnable());

        // Hours are printed unpadded and minutes padded to two digits, so 7 and 5 give "7:05".
        mTime.setText(info.getStartHours() + ":" + String.format(Locale.getDefault(), "%02d", info.getStartMinutes()));
        mTime.setTextColor(getTextColor(info.isEnable()));

        // Each weekday label is coloured from its own day flag, independent of the overall enable
        // state: text_cyan when set, black_6 otherwise.
        mSun.setTextColor(getWeekTextColor(info.isAlarmEnableSunday()));
        mMon.setTextColor(getWeekTextColor(info.isAlarmEnableMonday()));
        mTue.setTextColor(getWeekTextColor(info.isAlarmEnableTuesday()));
        mWed.setTextColor(getWeekTextColor(info.isAlarmEnableWednesday()));
        mThu.setTextColor(getWeekTextColor(info.isAlarmEnableThursday()));
        mFri.setTextColor(getWeekTextColor(info.isAlarmEnableFriday()));
        mSat.setTextColor(getWeekTextColor(info.isAlarmEnableSaturday()));

        // The tone name comes from McuAlarmTone.toName with this view's resources. Like the time,
        // it takes the colour for the overall enable state.
        mMusicSource.setText(McuAlarmTone.toName(getResources(), info.getTone()));
        mMusicSource.setTextColor(getTextColor(info.isEnable()));
    }

    private int getWeekTextColor(boolean isEnable) {
        return getResources().getColor(isEnable ? R.color.text_cyan : R.color.black_6);
    }

    private int getTextColor(boolean isEnable) {
        // Colour for time and tone: black_1 when the alarm is enabled, black_6 when not.
        return getResources().getColor(isEnable ? R.color.black_1 : R.color.black_6);
    }
}
