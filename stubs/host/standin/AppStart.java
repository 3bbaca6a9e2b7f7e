/*
 * The start: runs the app under Robolectric from its launcher activity, as a phone would, with the stand-ins up.
 * Writes each screen it reaches to target/screens/NN-Name.png with NN-Name.txt (the visible texts).
 * mvn -B test -Dtest=AppStart [-Dapp.taps=a,b,c] taps, in order, the view with that id name or visible text and
 * writes a screen after each tap. Not a test: surefire's default includes leave it out.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
public class AppStart {
    private final File mDir = new File(System.getProperty("app.screens", "target/screens"));
    private int mCount;
    private Activity mLast;

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        // a screen that closes itself at once (the Wi-Fi setup's search when it finds the speakers) is kept too;
        // the launcher activity has no layout
        phone.shown = a -> {
            if (((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0) {
                shot(phone, false);
            }
        };
        // Robolectric's native graphics fill their table of JNI classes on the first decode of a file: done here on the
        // main thread, else the app's image loader threads race for it and the process aborts (JNIEnv of another thread)
        File warm = File.createTempFile("warm", ".png");
        try (FileOutputStream out = new FileOutputStream(warm)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(warm.getPath());
        warm.delete();
        phone.launch();
        // the splash, the licence agreement on first start, then the main screen with what it opens
        for (int i = 0; i < 12 && phone.top() != null; i++) {
            shot(phone, false);
            phone.settle(1);
        }
        shot(phone, true);
        for (String tap : StandIns.getList("app.taps")) {
            phone.tap(tap);
            shot(phone, true);
        }
    }

    private void shot(Phone phone, boolean always) {
        Activity top = phone.top();
        if (top == null || (!always && top == mLast)) {
            return;
        }
        mLast = top;
        String name = String.format("%02d-%s", ++mCount, top.getClass().getSimpleName());
        try {
            phone.screen(new File(mDir, name));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        System.out.println("screen " + name + ":\n" + phone.texts());
    }
}
