/*
 * Reads a QR code through the camera and uses its fields to join a Wi-Fi network. onCreateView
 * picks a camera implementation by SDK level and registers mListener. onResume opens the camera on
 * the preview view and onPause closes it, so the camera is held only while the fragment is
 * resumed. After a successful open, scanning starts; any read that is not a four-field code with
 * the expected first field restarts the scan. A matching code calls setEnableNetwork, and
 * EnableNetworkBottomHalf then either stores the SSID and key in the activity and advances, or
 * resumes scanning. Tapping the preview asks the camera for a manual focus.
 */
package com.zennolor.avc.diga.musicstreaming.ui.fragment;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.WiFiSettingActivity;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WiFiQrScanView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;
import com.zennolor.avc.diga.musicstreaming.util.UiUtils;
import com.zennolor.avc.diga.musicstreaming.wifisetting.WiFiQrCodeScanCamera;
import com.zennolor.avc.diga.musicstreaming.wifisetting.WiFiQrCodeScanCamera2;
import com.zennolor.avc.diga.musicstreaming.wifisetting.WiFiQrCodeScanCameraBase;

public class WiFiSettingQrCodeScanFragment extends WiFiSettingFragmentBase implements View.OnClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "WiFiSettingQrCodeScan";
	/**
	 * Required value of the first '#'-separated field of a scanned code; a code with any other
	 * first field is ignored and scanning restarts.
	 */
	private static final String PANASONIC_AP_NAME = "SH-WL30";

    private WiFiQrScanView mCameraPreview;
    /**
     * Assigned in onCreateView; every camera call goes through the base type, so the lifecycle
     * methods and the listener work the same with either implementation.
     */
    private WiFiQrCodeScanCameraBase mWiFiCamera;
    /**
     * Last known orientation, compared in onConfigurationChanged to tell whether the screen
     * actually rotated.
     */
    private int mOrientation;

    public WiFiSettingQrCodeScanFragment() {
        MyLog.d(DEBUG, TAG, "WiFiSettingQrCodeScanFragment:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On restore the orientation is not read, so mOrientation keeps the int default of 0 until
        // onConfigurationChanged stores a value.
        if (savedInstanceState != null) {
            return;
        }

        mOrientation = getActivity().getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        MyLog.d(DEBUG, TAG, "onCreateView:");

        View v = inflater.inflate(R.layout.fragment_wifi_setting_qrcode_scan, container, false);
        super.initView(v);

        enableBackButton(true);
        enableSkipButton(true);

        mCameraPreview = (WiFiQrScanView) v.findViewById(R.id.scan_image);
        mCameraPreview.setOnClickListener(this);
        // Devices below API level 21 get WiFiQrCodeScanCamera, and all others get
        // WiFiQrCodeScanCamera2. The listener is set here, before onResume opens the camera, so
        // openComplete always reaches mListener.
        if (Build.VERSION.SDK_INT < 21) {
            mWiFiCamera = new WiFiQrCodeScanCamera(getActivity());
        } else {
            mWiFiCamera = new WiFiQrCodeScanCamera2(getActivity());
        }
        mWiFiCamera.setListener(mListener);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(DEBUG, TAG, "onResume:");

        // Opened on every resume and closed in onPause; scanning itself begins only when the
        // listener's openComplete reports success.
        mWiFiCamera.openCamera(mCameraPreview);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWiFiCamera.closeCamera();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLog.d(DEBUG, TAG, "onConfigurationChanged:");

        // Only tablets below API level 21 react, and only when the orientation really differs from
        // the stored one. For example, portrait to landscape on such a tablet shows fragment 8. On
        // phones or newer versions the new value is just recorded.
        if ((Build.VERSION.SDK_INT < 21) && UiUtils.isTablet(getActivity())) {
            if (mOrientation != newConfig.orientation) {
                setFragment(8);
            }
        }

        // Stored in every case, so the next change is compared against the latest orientation.
        mOrientation = newConfig.orientation;
    }

    /**
     * 「プレビュー表示」のタッチ時のイベントの処理です。
     * マニュアルフォーカスを行います。
     */
    public void OnTouchPreviewArea(View v) {
        mWiFiCamera.doManualFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // 「スキャン画像」ボタン
            case R.id.scan_image:
                OnTouchPreviewArea(v);
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.enter_password;
    }

    @Override
    protected int getProgressResId() {
        return R.drawable.pms_m019_04_001_002_progress0507_h;
    }

    /**
     * Handler callback for setEnableNetwork on a scanned code, keeping that code's SSID and key
     * until the result arrives. With what 0 it stores both in the activity and advances. With what
     * 1 it logs that the SSID was not found and scans again. Any other code returns false.
     */
    private class EnableNetworkBottomHalf implements Handler.Callback {
        private final String ssid;
        private final String apKey;

        EnableNetworkBottomHalf(String ssid, String apKey) {
            this.ssid = ssid;
            this.apKey = apKey;
        }

        @Override
        public boolean handleMessage(Message m) {
            if (m.what == 0) {
                final WiFiSettingActivity activity = getWiFiActivity();
                // If getWiFiActivity returns null, nothing is stored and the message is reported
                // as unhandled.
                if (activity == null) {
                    return false;
                }

                // Both values are set before goNextFragment runs, so they are already in the
                // activity when the next step starts.
                activity.setApSsid(ssid);
                activity.setApKey(apKey);

                MyLog.d(DEBUG, TAG, "WiFiQrCodeScanCameraListener.notifyScan: getApSsid="
                        + activity.getApSsid());
                MyLog.d(DEBUG, TAG, "WiFiQrCodeScanCameraListener.notifyScan: getApKey="
                        + activity.getApKey());

                goNextFragment();
            } else if (m.what == 1) {
                MyLog.d(DEBUG, TAG, "WiFiQrCodeScanCameraListener.notifyScan.run: ssid not found.");
                // The camera is still open at this point, so scanning resumes and the user can try
                // another code.
                mWiFiCamera.startScan();
                return true;
            }

            return false;
        }

    }

    /**
     * Drives the scan loop: each result either restarts the scan or, for a matching code, hands
     * off to setEnableNetwork.
     */
    private WiFiQrCodeScanCameraBase.WiFiQrCodeScanCameraListener mListener =
            new WiFiQrCodeScanCameraBase.WiFiQrCodeScanCameraListener() {
                @Override
                public void openComplete(boolean opened) {
                    if (opened) {
                        mWiFiCamera.startScan();
                    }
                }

                @Override
                public void notifyScan(int result) {
                    MyLog.d(DEBUG, TAG, "WiFiQrCodeScanCameraListener.notifyScan: status="
                            + result);

                    // Any status other than 1 restarts the scan immediately, so scanning loops
                    // until a code is read.
                    if (result != 1) {
                        mWiFiCamera.startScan();
                        return;
                    }

                    final String value = mWiFiCamera.getScanValue();
                    // A limit of 0 drops trailing empty strings, so "X#net#y#" splits into 3
                    // parts, not 4, and is rejected below. By contrast, "X#net#y#k" gives 4 parts.
                    final String[] values = value.split("#", 0);

                    if (values.length != 4) {
                        MyLog.v(DEBUG, TAG,
                                "WiFiQrCodeScanCameraListener.notifyScan.run: field unmatch.");
                        mWiFiCamera.startScan();
                        return;
                    }

                    if (!PANASONIC_AP_NAME.equals(values[0])) {
                        MyLog.d(DEBUG, TAG,
                                "WiFiQrCodeScanCameraListener.notifyScan.run: Do not Panasonic AP.");
                        mWiFiCamera.startScan();
                        return;
                    }

                    // Field 1 is passed as the SSID and field 3 as the key; field 2 is not used.
                    // Scanning is not restarted here, and only EnableNetworkBottomHalf resumes it,
                    // on what 1.
                    getWiFiActivity().getWiFiSetting().setEnableNetwork(values[1],
                            values[3], new EnableNetworkBottomHalf(values[1], values[3]));
                }

            };
}
