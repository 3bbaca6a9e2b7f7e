/*
 * Decodes QR codes from camera frames and hands open and scan results to one listener on the main
 * thread, keeping a scan state and the last scanned text for subclasses. Of the camera methods,
 * openCamera only returns false here, and startScan, doManualFocus and closeCamera have empty
 * bodies. A frame goes through convertCaptureData, which crops it with calcScanRect and decodes it
 * with ZXing. Text can be kept with setScanValue, and results reach the listener given to
 * setListener through openComplete and notifyScan.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zennolor.avc.diga.musicstreaming.ui.widget.WiFiQrScanView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

public class WiFiQrCodeScanCameraBase {

    private static final String TAG = "WiFiQrCodeScanCameraBase";
    private static final boolean DEBUG = false;

    /**
     * Bound to the main looper, so both notify methods deliver on the UI thread whichever thread
     * calls them.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Status codes passed through notifyScan to the listener; nothing in this class chooses among
     * them.
     */
    public static final int NOTIFY_STATUS_SUCCESS = 0;
    public static final int NOTIFY_STATUS_SCAN_FINISH = 1;
    public static final int NOTIFY_STATUS_SCAN_ERROR = 2;


    private WiFiQrCodeScanCameraListener mListener = null;

    /**
     * Kept in mState through setState and getState; nothing in this class reads them.
     */
    protected static final int STATE_UNKNOWN = 0;
    protected static final int STATE_PREVIEW = 1;
    protected static final int STATE_WAITING_LOCK = 2;
    protected static final int STATE_WAITING_PRECAPTURE = 3;
    protected static final int STATE_WAITING_NON_PRECAPTURE = 4;
    protected static final int STATE_PICTURE_TAKEN = 5;
    protected static final int SCAN_INTERVAL_TIME = 1500;

    private int mState = STATE_UNKNOWN;
    private Activity mActivity = null;
    private String mScanValue = null;

    public WiFiQrCodeScanCameraBase(Activity activity) {
        mActivity = activity;
    }

    public void setListener(WiFiQrCodeScanCameraListener listener) {
        mListener = listener;
    }

    /**
     * Opens nothing here and returns false, so callers see a failure.
     */
    public boolean openCamera(WiFiQrScanView preview) {
        return false;
    }

    /**
     * Returns false without posting when no listener is set; true only means the callback was
     * queued. The listener is read again when the runnable runs, so one cleared in between gets no
     * call.
     */
    protected boolean openComplete(final boolean status) {
        MyLog.d(DEBUG, TAG, "notifyScan: status=" + status);
        if(mListener == null ) {
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WiFiQrCodeScanCameraListener listener = mListener;
                if (listener != null) {
                    listener.openComplete(status);
                }
            }
        });
        return true;
    }

    /**
     * Queues like openComplete: false when no listener is set, otherwise the status is posted and
     * delivered only if a listener is still set then.
     */
    protected boolean notifyScan(final int status) {
        MyLog.d(DEBUG, TAG, "notifyScan: status=" + status);
        if(mListener == null ) {
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WiFiQrCodeScanCameraListener listener = mListener;
                if (listener != null) {
                    listener.notifyScan(status);
                }
            }
        });
        return true;
    }

    public void startScan() {

    }

    public void doManualFocus() {

    }

    public void closeCamera () {

    }

    protected void setState(int state) {
        mState = state;
    }
    protected int getState() {
        return mState;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected void setScanValue(String value) {
        MyLog.v(DEBUG, TAG, "setScanValue: scanValue=" + value);
        mScanValue = value;
    }

    public String getScanValue() {
        return mScanValue;
    }

    /**
     * Expects YUV data whose luminance plane is imageSize.x by imageSize.y. Returns the decoded
     * text, or null when the data is null or no code is found, because the ReaderException is
     * caught and only logged.
     */
    protected String convertCaptureData(byte[] capturedData, Point imageSize, boolean isApi15Later) {
        MyLog.d(DEBUG, TAG, "convertCaptureData: ");
        if (capturedData == null) {
            MyLog.i(DEBUG, TAG, "convertCaptureData: data is null.");
            return null;
        }

        String ret = null;

        // The rect's right and bottom hold a width and a height, not edges, and are passed to the
        // source that way.
        Rect previewRect = calcScanRect(imageSize);

        MyLog.v(DEBUG, TAG, "convertCaptureData: imageSize x=" + imageSize.x + ", y=" + imageSize.y);
        MyLog.v(DEBUG, TAG, "convertCaptureData: previewRect left=" + previewRect.left + ", top=" + previewRect.top);
        MyLog.v(DEBUG, TAG, "convertCaptureData: previewRect right=" + previewRect.right + ", bottom=" + previewRect.bottom);

        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(
                        capturedData, //byte[] yuvData,
                        imageSize.x, //int dataWidth,
                        imageSize.y, //int dataHeight,
                        previewRect.left, //int left,
                        previewRect.top, //int top,
                        previewRect.right, //int width,
                        previewRect.bottom, //int height,
                        isApi15Later //boolean reverseHorizontal
                );

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        // A new reader with no hints, so it tries every format it supports.
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result res = reader.decode(bitmap);
            ret = res.getText();
        } catch (ReaderException e) {
            MyLog.i(DEBUG, TAG, "convertCaptureData: ReaderException.");
        }

        return ret;
    }

    /**
     * For a 640x480 frame the offsets are 32 and 24 and the size 576 by 432, giving left 64, top
     * 48, width 576, height 432, so the crop ends exactly at the frame's right and bottom edges.
     * Under 20 pixels in a dimension the offset is 0 and that whole dimension is used.
     */
    private Rect calcScanRect(Point imageSize) {
        int offsetX = imageSize.x / 20;
        int offsetY = imageSize.y / 20;

        int resultWidth = imageSize.x - offsetX * 2;
        int resultHeight = imageSize.y - offsetY *2;
        return new Rect(offsetX * 2, offsetY *2, resultWidth, resultHeight);
    }

    /**
     * Both callbacks arrive on the main thread.
     */
    public static interface WiFiQrCodeScanCameraListener {
        void openComplete(boolean result);
        void notifyScan(int result);
    }

}
