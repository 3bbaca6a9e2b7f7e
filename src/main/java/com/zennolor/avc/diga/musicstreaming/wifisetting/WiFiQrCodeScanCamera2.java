/*
 * Runs a camera2 open–preview–capture cycle driven by the base class state. openCamera picks a
 * camera and a size, starts a background handler thread and an ImageReader, and then requests the
 * device. The session is built only when both the device (onOpened) and the preview surface
 * (surfaceCreated) exist; the state then becomes PREVIEW and openComplete(true) is reported.
 * startScan posts mStartScan after the base interval, which moves to WAITING_LOCK and sends one
 * still capture to the reader. The reader's listener copies the Y plane, decodes it, returns to
 * PREVIEW and reports the result. closeCamera sets UNKNOWN first and then releases the session,
 * device, reader and thread.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zennolor.avc.diga.musicstreaming.ui.widget.WiFiQrScanView;
import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Scans a QR code with the android.hardware.camera2 API (API 21 and above). The preview runs on
 * the view's SurfaceView; a scan captures one YUV frame into an ImageReader and decodes its
 * luminance through convertCaptureData.
 */
public class WiFiQrCodeScanCamera2 extends WiFiQrCodeScanCameraBase {

    private static final String TAG = "WiFiQrCodeScanCamera2";

    private static final boolean DEBUG = false;

    /** カメラプレビューサイズの最大値 */
    private static final int MAX_PREVIEW_WIDTH = 1280;
    private static final int MAX_PREVIEW_HEIGHT = 960;

    private WiFiQrScanView mCameraPreview = null;
    /**
     * Set in onOpened on the background thread. Cleared by closeCamera, onDisconnected and
     * onError.
     */
    private CameraDevice mCameraDevice = null;
    /**
     * Assigned only in onConfigured, so it stays null until the preview is actually running.
     */
    private CameraCaptureSession mSession = null;
    /**
     * Kept after the session starts, because doManualFocus builds its trigger captures from it.
     */
    private CaptureRequest.Builder mPreviewBuilder = null;
    /**
     * Non-null only between openCamera and closeCamera. createSession uses this to tell that an
     * open is in progress.
     */
    private ImageReader mImageReader = null;
    /**
     * The chosen YUV size. It is used both for the ImageReader and for the preview surface's fixed
     * size.
     */
    private Point mCameraSize = new Point();
    /**
     * Camera device, session and image callbacks all run on this thread's looper.
     */
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;
    /** Created on the constructing (UI) thread, like WiFiQrCodeScanCamera's. */
    private Handler mHandler = new Handler();

    /**
     * Posted on mHandler, so it runs on the UI thread. The state check drops it after closeCamera,
     * or when a capture is already pending.
     */
    private final Runnable mStartScan = new Runnable() {
        @Override
        public void run() {
            // 開いていない、またはスキャン中なら何もしない
            if (getState() != STATE_PREVIEW || mSession == null || mCameraDevice == null) {
                return;
            }
            setState(STATE_WAITING_LOCK);
            try {
                // A still-capture request that targets only the reader surface, so the frame goes
                // to mImageListener and not to the preview.
                CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(mImageReader.getSurface());
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // No capture callback is passed; the outcome arrives only through the ImageReader
                // listener.
                mSession.capture(builder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                MyLog.w(DEBUG, TAG, "startScan: capture failed", e);
                // Restores PREVIEW so that a later startScan can try again.
                setState(STATE_PREVIEW);
                notifyScan(NOTIFY_STATUS_SCAN_ERROR);
            }
        }
    };

    private final ImageReader.OnImageAvailableListener mImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Returns the newest queued image and discards older ones. It is null if nothing is
            // queued.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            byte[] data;
            Point size = new Point(image.getWidth(), image.getHeight());
            try {
                data = toLuminance(image);
            } finally {
                // The image is closed even if the copy throws, so the reader's limit of two images
                // is not used up.
                image.close();
            }
            // A frame that arrives after closeCamera, or when no scan is waiting, is dropped once
            // its copy is taken.
            if (getState() != STATE_WAITING_LOCK) {
                return;
            }
            setScanValue(convertCaptureData(data, size, false));
            setState(STATE_PREVIEW);
            // A null scan value counts as a failed scan.
            notifyScan(getScanValue() == null ? NOTIFY_STATUS_SCAN_ERROR : NOTIFY_STATUS_SCAN_FINISH);
        }
    };

    private final SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Called on the UI thread; it does nothing until onOpened has stored the device.
            createSession();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface closes the camera, as in WiFiQrCodeScanCamera.
            closeCamera();
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            // Whichever of onOpened and surfaceCreated comes second finds both ready and builds
            // the session.
            createSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            MyLog.w(DEBUG, TAG, "onError: " + error);
            camera.close();
            mCameraDevice = null;
            // A device error during opening is reported as a failed open.
            openComplete(false);
        }
    };

    public WiFiQrCodeScanCamera2(Activity activity) {
        super(activity);
    }

    /**
     * カメラを開く（未オープン時のみ）. openComplete is reported once the preview session runs.
     */
    @Override
    public boolean openCamera(WiFiQrScanView preview) {
        MyLog.d(DEBUG, TAG, "openCamera:");
        // Allowed only from the closed state. A second call while the camera is open returns false
        // without reporting through openComplete.
        if (getState() != STATE_UNKNOWN) {
            return false;
        }
        if (preview == null) {
            openComplete(false);
            return false;
        }
        mCameraPreview = preview;
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            StreamConfigurationMap map = null;
            // The first camera with a stream map is taken, and any back-facing camera then
            // overrides it. Example: front "0" and back "1" yields "1"; a device with only a front
            // camera uses that camera.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap m = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (m != null && (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK))) {
                    cameraId = id;
                    map = m;
                }
            }
            if (cameraId == null) {
                openComplete(false);
                return false;
            }
            // map cannot be null here, because it is assigned together with cameraId.
            Size size = chooseSize(map.getOutputSizes(ImageFormat.YUV_420_888));
            mCameraSize = new Point(size.getWidth(), size.getHeight());
            // Lets the view lay out the preview at the chosen camera ratio.
            mCameraPreview.setAspectRatio(mCameraSize.x, mCameraSize.y);

            mBackgroundThread = new HandlerThread("QrCamera2");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
            // At most two images can be acquired from the reader at once.
            mImageReader = ImageReader.newInstance(mCameraSize.x, mCameraSize.y, ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(mImageListener, mBackgroundHandler);

            // closeCamera only releases resources once the state has left UNKNOWN, so the state is
            // set before the callbacks that may call it are registered.
            setState(STATE_WAITING_PRECAPTURE);
            mCameraPreview.getCameraPreviewArea().getHolder().addCallback(mCallback);
            // Returns before the camera is open. Success arrives later through onConfigured and
            // openComplete.
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
            return true;
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            MyLog.w(DEBUG, TAG, "openCamera: failed", e);
            // Releases whatever was created if the state had already changed.
            closeCamera();
            openComplete(false);
            return false;
        }
    }

    /**
     * カメラを閉じる
     */
    @Override
    public void closeCamera() {
        MyLog.d(DEBUG, TAG, "closeCamera:");
        // Makes repeated calls a no-op.
        if (getState() == STATE_UNKNOWN) {
            return;
        }
        // Set first, so that a pending mStartScan and any late frame from the reader are ignored.
        setState(STATE_UNKNOWN);
        mHandler.removeCallbacks(mStartScan);
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mBackgroundThread != null) {
            // Lets messages that are already due finish before the looper stops.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
        if (mCameraPreview != null) {
            // Unregistered so that later surface events do not reopen a session on this closed
            // instance.
            mCameraPreview.getCameraPreviewArea().getHolder().removeCallback(mCallback);
        }
    }

    /**
     * 1.5秒後にスキャンを開始する
     */
    @Override
    public void startScan() {
        MyLog.d(DEBUG, TAG, "startScan:");
        if (getState() == STATE_UNKNOWN) {
            return;
        }
        // Calling again restarts the delay instead of queuing a second scan.
        mHandler.removeCallbacks(mStartScan);
        mHandler.postDelayed(mStartScan, SCAN_INTERVAL_TIME);
    }

    /**
     * タップ位置に関係なくオートフォーカスをやり直す
     */
    @Override
    public void doManualFocus() {
        // Works only after onConfigured has started the preview.
        if (mSession == null || mPreviewBuilder == null) {
            return;
        }
        try {
            // The lock of the previous tap is released first, so the camera focuses again.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            mSession.capture(mPreviewBuilder.build(), null, mBackgroundHandler);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            mSession.capture(mPreviewBuilder.build(), null, mBackgroundHandler);
            // Returns the builder to IDLE so later requests built from it carry no trigger.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (CameraAccessException | IllegalStateException e) {
            MyLog.w(DEBUG, TAG, "doManualFocus: failed", e);
        }
    }

    /**
     * Builds the preview session once both the camera and the preview surface are ready.
     */
    private void createSession() {
        // Needs an opened device, no existing session, and an open in progress (the reader
        // exists).
        if (mCameraDevice == null || mSession != null || mImageReader == null) {
            return;
        }
        SurfaceHolder holder = mCameraPreview.getCameraPreviewArea().getHolder();
        final Surface surface = holder.getSurface();
        // If the surface is not ready yet, surfaceCreated will call this method again.
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            // Gives the preview stream the same size as the ImageReader.
            holder.setFixedSize(mCameraSize.x, mCameraSize.y);
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(surface);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Every surface a later capture targets must be configured here. This includes the
            // reader surface that mStartScan uses.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera was closed while the session was being configured.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mSession = session;
                            try {
                                session.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                            } catch (CameraAccessException | IllegalStateException e) {
                                MyLog.w(DEBUG, TAG, "onConfigured: preview failed", e);
                            }
                            setState(STATE_PREVIEW);
                            openComplete(true);
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            openComplete(false);
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            MyLog.w(DEBUG, TAG, "createSession: failed", e);
            openComplete(false);
        }
    }

    /**
     * Copies the Y plane row by row; PlanarYUVLuminanceSource reads only the luminance.
     */
    private static byte[] toLuminance(Image image) {
        // Plane 0 of YUV_420_888 holds the luminance (Y) values.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        // Packed tightly at width × height, without the plane's row padding.
        byte[] data = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Reads each pixel by stride. Example: with width 640, rowStride 704 and
                // pixelStride 1, pixel (10, 2) is read from 2·704+10 = 1418 and written to
                // 2·640+10 = 1290.
                data[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return data;
    }

    /**
     * The largest size within 1280x960, else the smallest larger one.
     */
    private static Size chooseSize(Size[] choices) {
        // Example: from 1920×1080, 1280×720 and 640×480, it picks 1280×720. From only 1920×1080
        // and 3840×2160, it picks 1920×1080.
        Size best = null;
        Size smallest = null;
        for (Size s : choices) {
            // The area is computed as a long; it is compared only to rank the sizes.
            long area = (long) s.getWidth() * s.getHeight();
            if (s.getWidth() <= MAX_PREVIEW_WIDTH && s.getHeight() <= MAX_PREVIEW_HEIGHT) {
                if (best == null || area > (long) best.getWidth() * best.getHeight()) {
                    best = s;
                }
            } else if (smallest == null || area < (long) smallest.getWidth() * smallest.getHeight()) {
                smallest = s;
            }
        }
        // choices[0] is reached only when both best and smallest are null.
        return best != null ? best : (smallest != null ? smallest : choices[0]);
    }
}
