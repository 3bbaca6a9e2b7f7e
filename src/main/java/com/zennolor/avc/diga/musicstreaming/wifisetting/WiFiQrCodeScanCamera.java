/*
 * Captures single preview frames from the legacy camera API for QR decoding, and acts only below
 * API 21. openCamera opens the camera, registers a surface callback and sets preview size and
 * orientation. The surface callbacks then attach the display and start the preview. startScan
 * posts mStartScan 1.5 s later, which sets the focus mode and runs autofocus. On success, one
 * preview frame goes through convertCaptureData, and the outcome is reported with notifyScan(1) or
 * notifyScan(2). The base state moves through 0 after close, 1 when idle and open, 2 while
 * focusing and 5 while waiting for a frame, and each callback checks or sets it.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zennolor.avc.diga.musicstreaming.ui.widget.WiFiQrScanView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WiFiQrCodeScanCamera extends WiFiQrCodeScanCameraBase {

    ///////////////////////////////////////////////////////////////
    // Variable definition
    ///////////////////////////////////////////////////////////////

    private static final String TAG = "WiFiQrCodeScanCamera";

    private static final boolean DEBUG = false;

    /**
     * カメラアクセス用
     */
    private Camera mCamera = null;

    /**
     * カメラサイズ保持用
     */
    private Point mCameraSize = new Point();

    /**
     * 画面の傾き保持用
     */
    private int mCurrentRotation = 0;

    /**
     * カメラプレビュー View
     */
    private WiFiQrScanView mCameraPreview = null;

    /**
     * マクロフォーカス対応カメラか否か
     */
    private boolean mIsMacroAutoFocus = false;

    /**
     * オートフォーカスを実行済みかどうか
     */
    private boolean mIsAlreadyFocusControlled = false;

    /**
     * カメラプレビューサイズの最大値
     */
    private static final int MAX_PREVIEW_WIDTH = 1280;

    /**
     * カメラプレビューサイズの最大値
     */
    private static final int MAX_PREVIEW_HEIGHT = 960;

    /**
     * Created with the constructing thread's looper, so the delayed scan runs on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mStartScan = new Runnable() {
        @Override
        public void run() {
            // Runs only from state 1; when the camera is closed or a scan is already focusing or
            // capturing, nothing happens.
            if (getState() != 1) {
                return;
            }

            // すでにcameraが開放済みならreturn
            if (mCamera == null) {
                return;
            }

            MyLog.d(DEBUG, TAG, "startScan.run: ");

            // Rotation may change during the 1.5 s delay, so orientation and preview size are
            // recomputed before focusing.
            if (isRotate()) {
                setPreviewSize();
            }

            setState(2);

            Camera.Parameters params = mCamera.getParameters();

            // The first scan uses auto focus. After any autofocus completes, macro is used if the
            // camera lists it, until doManualFocus clears the flag.
            params.setFocusMode((mIsMacroAutoFocus && mIsAlreadyFocusControlled) ?
                    Camera.Parameters.FOCUS_MODE_MACRO : Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(params);

            mCamera.autoFocus(mAutoFocusCallback);
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            MyLog.d(DEBUG, TAG, "AutoFocusCallback.onAutoFocus:");

            // Set whether or not focus succeeded, so the next scan may switch to macro.
            mIsAlreadyFocusControlled = true;

            camera.cancelAutoFocus();

            if (success) {
                MyLog.d(DEBUG, TAG, "AutoFocusCallback.onAutoFocus: onAutoFocus OK.");
                // Success moves to state 5 until one frame reaches mPreviewCallback; failure
                // returns to state 1 so a new startScan can retry.
                setState(5);
                camera.setOneShotPreviewCallback(mPreviewCallback);
            } else {
                MyLog.d(DEBUG, TAG, "AutoFocusCallback" +
                        ".onAutoFocus: onAutoFocus NG.");
                setState(1);
                notifyScan(2);
            }
        }
    };

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            MyLog.d(DEBUG, TAG, "PreviewCallback.onPreviewFrame:");

            // Clears the one-shot callback so no further frame arrives for this scan.
            mCamera.setOneShotPreviewCallback(null);

            if (data == null) {
                MyLog.d(DEBUG, TAG, "PreviewCallback" +
                        ".onPreviewFrame: " + "Capture ERROR");
                notifyScan(2);
                setState(1);
                return;
            }

            // Read from the live parameters that surfaceChanged set from mCameraSize;
            // convertCaptureData needs it to lay out the frame bytes.
            Point cameraSize = new Point(camera.getParameters().getPreviewSize().width,
                    camera.getParameters().getPreviewSize().height);

            MyLog.v(DEBUG, TAG, "PreviewCallback" +
                    ".onPreviewFrame: camera width=" + cameraSize.x + ", height=" + cameraSize.y);

            setScanValue(convertCaptureData(data, cameraSize, false));

            // Back to state 1 before notifying, so a listener that calls startScan from notifyScan
            // gets a scan that mStartScan will run.
            setState(1);

            // A null decode result is reported as a failed scan.
            if (getScanValue() == null) {
                MyLog.d(DEBUG, TAG, "PreviewCallback" +
                        ".onPreviewFrame: " + "ScanValue is null.");
                notifyScan(2);
                return;
            }

            notifyScan(1);
        }
    };


    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MyLog.d(DEBUG, TAG, "SurfaceHolder.Callback.surfaceCreated:");
            try {
                // The camera may already be released if the surface appears after a failed open or
                // a close.
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(holder);
                }
            } catch (IOException ie) {
                MyLog.w(DEBUG, TAG, "IOException caused by setPreviewDisplay()", ie);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder,
                                   int format,
                                   int width,
                                   int height) {

            MyLog.d(DEBUG, TAG, "SurfaceHolder.Callback.surfaceChanged:");

            if (mCamera == null) {
                return;
            }

            Camera.Parameters parameter = mCamera.getParameters();
            // Uses the size chosen by setPreviewSize; the surface's own width and height are
            // ignored.
            parameter.setPreviewSize(mCameraSize.x, mCameraSize.y);

            MyLog.d(DEBUG, TAG, "surfaceChanged: " +
                    "CameraSize=" + mCameraSize.x + ", supportHeight=" + mCameraSize.y);

            mCamera.setParameters(parameter);
            mCamera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MyLog.d(DEBUG, TAG, "SurfaceHolder.Callback.surfaceDestroyed:");
            // Losing the surface releases the camera, so openCamera must run again to scan.
            closeCamera();
        }
    };


///////////////////////////////////////////////////////////////
// javadoc Constructor
///////////////////////////////////////////////////////////////

    public WiFiQrCodeScanCamera(Activity activity) {
        super(activity);
    }

///////////////////////////////////////////////////////////////
// javadoc Public methods
///////////////////////////////////////////////////////////////

    /**
     * カメラを開く（未オープン時のみ）
     */
    @Override
    public boolean openCamera(WiFiQrScanView preview) {
        MyLog.d(DEBUG, TAG, "openCamera:");
        super.openCamera(preview);

        boolean ret = false;

        // Opens only from state 0; a call while open returns false without calling openComplete.
        if (getState() != 0) {
            return ret;
        }

        // On API 21 and up this returns false without calling openComplete.
        if (Build.VERSION.SDK_INT >= 21) {
            return ret;
        }

        // This failure and a camera that cannot be opened report through openComplete(false).
        if (preview == null) {
            openComplete(false);
            return ret;
        }

        mCameraPreview = preview;

        // Registered before opening and removed again below if no camera can be opened.
        mCameraPreview.getCameraPreviewArea().getHolder().addCallback(mCallback);

        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy; both end in openComplete(false).
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            MyLog.w(DEBUG, TAG, "RuntimeException caused by Camera.open()", e);
        }

        if (mCamera == null) {
            mCameraPreview.getCameraPreviewArea().getHolder().removeCallback(mCallback);
            openComplete(false);
            return ret;
        }

        // Also records mCurrentRotation, which isRotate later compares against.
        setPreviewSize();

        setState(1);
        openComplete(true);
        ret = true;
        return ret;
    }

    /**
     * カメラを閉じる
     */
    @Override
    public void closeCamera() {
        MyLog.d(DEBUG, TAG, "closeCamera:");
        super.closeCamera();

        // Repeated calls after the first do nothing.
        if (getState() == 0) {
            return;
        }

        setState(0);

        // Drops a pending delayed scan so it cannot touch a released camera.
        if (mHandler != null && mStartScan != null) {
            mHandler.removeCallbacks(mStartScan);
        }

        if (mCamera != null) {
            // Autofocus and the frame callback are cancelled before stopPreview and release.
            mCamera.cancelAutoFocus();
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        // State is non-zero only after openCamera stored a non-null mCameraPreview.
        mCameraPreview.getCameraPreviewArea().getHolder().removeCallback(mCallback);
    }

    /**
     * 1.5秒後にスキャンを開始する
     */
    @Override
    public void startScan() {
        MyLog.d(DEBUG, TAG, "startScan:");
        super.startScan();

        if (getState() == 0) {
            return;
        }

        if (mHandler == null || mStartScan == null) {
            setState(0);
            return;
        }

        if (isRotate()) {
            setPreviewSize();
        }

        // Removing first makes repeated calls restart the delay: calls at 0 ms and 1000 ms give
        // one scan at 2500 ms.
        mHandler.removeCallbacks(mStartScan);
        mHandler.postDelayed(mStartScan, 1500);
    }

    /**
     * 次回スキャン時のフォーカスモードをオートに戻す
     */
    @Override
    public void doManualFocus() {
        super.doManualFocus();
        // Makes the next scan use FOCUS_MODE_AUTO even on a camera that supports macro.
        mIsAlreadyFocusControlled = false;
    }
///////////////////////////////////////////////////////////////
// javadoc Private methods
///////////////////////////////////////////////////////////////

    /**
     * サポートしているカメラサイズを調査し、プレビューサイズと表示向きを設定するメソッド
     */
    private void setPreviewSize() {

        MyLog.d(DEBUG, TAG, "setPreviewSize:");

        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusList = parameters.getSupportedFocusModes();
        List<Camera.Size> supportSize = parameters.getSupportedPreviewSizes();

        // Reset each time, so a camera that does not list FOCUS_MODE_MACRO always stays on auto
        // focus.
        mIsMacroAutoFocus = false;

        for (String focusMode : focusList) {
            MyLog.d(DEBUG, TAG, "setPreviewSize: " + "focusMode=" + focusMode);
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                mIsMacroAutoFocus = true;
                break;
            }
        }

        // Example: with choices 1920x1080, 1280x720 and 640x480, the limit 1280x960 picks
        // 1280x720.
        Camera.Size cameraDefaultSize = chooseCameraSize(supportSize, MAX_PREVIEW_WIDTH,
                MAX_PREVIEW_HEIGHT);

        mCameraSize = new Point(cameraDefaultSize.width, cameraDefaultSize.height);
        MyLog.d(DEBUG, TAG, "setPreviewSize: " +
                "mCameraSize Width=" + mCameraSize.x + ", Height=" + mCameraSize.y);

        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        mCurrentRotation = rotation;

        // Fixed mapping from display rotation to preview orientation: 0 gives 90, 90 gives 0, 180
        // gives 270 and 270 gives 180; the camera's sensor orientation is not read.
        switch (rotation) {
            case Surface.ROTATION_0:
                mCamera.setDisplayOrientation(0 + 90);
                break;
            case Surface.ROTATION_90:
                mCamera.setDisplayOrientation(0);
                break;
            case Surface.ROTATION_180:
                mCamera.setDisplayOrientation(0 + 90 + 90 + 90);
                break;
            case Surface.ROTATION_270:
                mCamera.setDisplayOrientation(0 + 90 + 90);
                break;
            default:
                // Any other rotation value is treated as ROTATION_0.
                mCurrentRotation = Surface.ROTATION_0;
                mCamera.setDisplayOrientation(0 + 90);
                break;
        }

        // Lets the preview view match the chosen size's aspect ratio.
        mCameraPreview.setAspectRatio(mCameraSize.x, mCameraSize.y);
    }

    /**
     * 画面が傾いたかどうかを返す
     *
     * @return true:傾いた、false:傾いていない
     */
    private boolean isRotate() {

        MyLog.d(DEBUG, TAG, "isRotate:");

        int nowRotate = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        // Compares against the rotation saved by the last setPreviewSize.
        if (mCurrentRotation != nowRotate) {
            return true;
        }
        return false;
    }

    /**
     * 指定した幅・高さに１番近いプレビューサイズを返します
     *
     * @param choices カメラサイズ一覧
     * @param width   比較対象となる幅
     * @param height  比較対象となる高さ
     * @return カメラの推奨プレビューサイズ
     */
    private static Camera.Size chooseCameraSize(List<Camera.Size> choices, int width,
                                                int height) {

        MyLog.d(DEBUG, TAG, "chooseCameraSize:");

        // 設定可能なサイズを探す
        List<Camera.Size> bigEnough = new ArrayList<>();
        List<Camera.Size> notBigEnough = new ArrayList<>();

        for (final Camera.Size choice : choices) {
            // bigEnough holds sizes within both bounds; notBigEnough holds those over either
            // bound.
            if (choice.width <= width && choice.height <= height) {
                bigEnough.add(choice);
            } else {
                notBigEnough.add(choice);
            }

        }

        // 条件にあったサイズのうち、一番大きいサイズを返す
        // 条件にあったサイズがなければ、条件にあわない物のうち一番小さいサイズを返す
        // どちらも当てはまらなければ一覧の先頭を返す

        final Comparator<Camera.Size> comparator = new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                MyLog.d(DEBUG, TAG, "compare:");
                // Compares pixel areas as long so width times height cannot overflow int.
                return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
            }
        };

        // Example: if only 1920x1080 (2,073,600 pixels) and 1600x1200 (1,920,000 pixels) exceed
        // 1280x960, the smaller area, 1600x1200, is returned.
        if (bigEnough.size() > 0) {
            return Collections.max(bigEnough, comparator);
        } else if (notBigEnough.size() > 0) {
            return Collections.min(notBigEnough, comparator);
        } else {
            MyLog.e(DEBUG, TAG, "Couldn't find any suitable camera size");
            // Reached only when choices is empty, where get(0) throws IndexOutOfBoundsException.
            return choices.get(0);
        }
    }

}
