/*
 * Stand-in for the phone's back camera and the display's surfaces (hardware that can't be had here), for the Wi-Fi
 * setup's QR-code path: a back camera in the camera service (640x480 YUV frames), a SurfaceView whose surface comes up
 * once it is attached to a window (the camera preview), and still captures that fill the ImageReader they target with a
 * frame of what the camera is pointed at: the QR code on an access point's label, drawn with zxing (a light label with
 * the code in the middle), or a blank label. Shadows registered in robolectric.properties. Part of the host's
 * stand-ins, not of the app.
 */
package standin.wifisetup;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class QrCamera {
    static final int WIDTH = 640;
    static final int HEIGHT = 480;
    private static volatile byte[] sFrame = frame(null);

    private QrCamera() {
    }

    /** Puts a back camera in the phone. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadow.extract(c);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        int yuv = ImageFormat.YUV_420_888;
        int any = 0x22; // the HAL's implementation-defined format (previews), which every camera lists
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[]{new StreamConfiguration(yuv, WIDTH, HEIGHT, false), new StreamConfiguration(any, WIDTH, HEIGHT, false)},
                new StreamConfigurationDuration[]{new StreamConfigurationDuration(yuv, WIDTH, HEIGHT, 33_333_333L), new StreamConfigurationDuration(any, WIDTH, HEIGHT, 33_333_333L)},
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, false));
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        try {
            shadowOf(cm).removeCamera("0");
        } catch (IllegalArgumentException notThereYet) {
            // the first start of this run
        }
        shadowOf(cm).addCamera("0", c);
    }

    /** Points the camera at a label with a QR code of this text (null: a label without a code). */
    public static void pointAt(String text) {
        sFrame = frame(text);
    }

    /** The luminance (Y plane) of a frame: a light label, the code's dark modules in the middle. */
    private static byte[] frame(String text) {
        byte[] y = new byte[WIDTH * HEIGHT];
        Arrays.fill(y, (byte) 210);
        if (text != null) {
            try {
                BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
                int x0 = (WIDTH - m.getWidth()) / 2;
                int y0 = (HEIGHT - m.getHeight()) / 2;
                for (int j = 0; j < m.getHeight(); j++) {
                    for (int i = 0; i < m.getWidth(); i++) {
                        if (m.get(i, j)) {
                            y[(y0 + j) * WIDTH + x0 + i] = 25;
                        }
                    }
                }
            } catch (WriterException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return y;
    }

    /** A capture session: a still capture into an ImageReader's surface gives the reader a frame. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class ShadowSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface s : new ArrayList<>(request.getTargets())) {
                if (s.getClass().getName().startsWith(ShadowImageReader.class.getName())) {
                    Canvas canvas = s.lockCanvas(null);
                    s.unlockCanvasAndPost(canvas);
                }
            }
            return 1;
        }
    }

    /**
     * An ImageReader whose images carry the frame the camera saw (YUV_420_888: Y, then U and V planes), as images of
     * their own: with native graphics the reader's own images would read a native buffer that no camera filled.
     */
    @Implements(ImageReader.class)
    public static class ShadowReader extends ShadowImageReader {

        @Implementation
        protected Image acquireLatestImage() {
            AtomicLong captured = ReflectionHelpers.getField(this, "availableBuffers");
            return captured.getAndSet(0) > 0 ? new Frame(sFrame.clone()) : null;
        }
    }

    static final class Frame extends Image {
        private final Plane[] mPlanes;

        Frame(byte[] y) {
            byte[] chroma = new byte[WIDTH * HEIGHT / 4];
            Arrays.fill(chroma, (byte) 128);
            mPlanes = new Plane[]{plane(y, WIDTH), plane(chroma, WIDTH / 2), plane(chroma.clone(), WIDTH / 2)};
            mIsImageValid = true;
        }

        private static Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data);
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return mPlanes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    /** A SurfaceView gets its surface when it is attached to a window, and tells its holder's callbacks. */
    @Implements(SurfaceView.class)
    public static class ShadowPreview extends ShadowSurfaceView {
        private final Holder mHolder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mHolder.mSurface == null) {
                    mHolder.mSurface = new Surface() {
                        @Override
                        public boolean isValid() {
                            // the display's buffer queue for the window (no native surface here)
                            return true;
                        }
                    };
                    for (SurfaceHolder.Callback cb : new ArrayList<>(mHolder.getCallbacks())) {
                        cb.surfaceCreated(mHolder);
                    }
                    mHolder.emitSurfaceChanged(ImageFormat.YUV_420_888, WIDTH, HEIGHT);
                }
            });
        }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Surface mSurface;

        @Override
        public Surface getSurface() {
            return mSurface;
        }
    }
}
