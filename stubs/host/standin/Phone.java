/*
 * Host stand-in: what Android's activity manager and a user's finger do, inside a Robolectric run. It launches the
 * app's launcher activity as the home screen would, brings up each activity the app starts in turn (pausing the one
 * below, destroying the ones that finish, handing a new intent to a singleTask activity that is already there), runs
 * the main looper and clock while the app's threads work, draws the screen's frames (view animations, drawers), taps
 * views by id name or visible text, and writes what the screen shows (a PNG and the visible texts).
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** Told of each activity as it comes up (the start writes its screen). */
    public java.util.function.Consumer<Activity> shown = a -> { };

    /** Brings up the host's part and taps the app's icon: the launcher activity of the manifest starts. */
    public Phone launch() {
        Host.start();
        boundFrames();
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        start(intent);
        settle(1);
        return this;
    }

    /**
     * Launches the app and goes through its first start as a user: ticks the licence agreement and taps Agree, skips the
     * Wi-Fi setup's speaker search (which closes by itself when it finds the speakers), and taps through the tutorial
     * (Next, Next, Done, then Exit in the speaker drawer). Returns with MainActivity on top and idle; the speaker drawer
     * is left as the tutorial leaves it.
     */
    public Phone launchToMain() {
        launch();
        int idle = 0;
        for (int i = 0; i < 200; i++) {
            String step = null;
            for (String s : new String[]{"agreeCheckBox", "skip_button", "firstNext", "secondNext", "done", "exit_tutorial"}) {
                if (step == null && top() != null && find(s) != null) {
                    step = s;
                }
            }
            if ("agreeCheckBox".equals(step)) {
                tap("agreeCheckBox").tap("agreeTextView");
            } else if (step != null && !"done".equals(step) || "done".equals(step) && tutorial()) {
                tap(step);
            } else if (top() instanceof MainActivity && !tutorial() && ++idle >= 6) {
                // the speaker tutorial leaves the speaker drawer open: the user closes it with its button
                View drawer = find("drawer_layout");
                if (drawer instanceof DrawerLayout && ((DrawerLayout) drawer).isDrawerOpen(GravityCompat.START)) {
                    tap("speaker_button");
                }
                return this;
            } else {
                settle(0.5);
            }
        }
        throw new AssertionError("MainActivity did not come up; on top: " + top());
    }

    private boolean tutorial() {
        return top() instanceof MainActivity && ((MainActivity) top()).isDisplayTutorial();
    }

    /** Starts an activity from outside the app (another app, the launcher), as Android would. */
    public Phone start(Intent intent) {
        open(intent);
        return this;
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        String name = intent.getComponent().getClassName();
        for (ActivityController<? extends Activity> c : mStack) {
            if (c.get().getClass().getName().equals(name) && singleTask(c.get())) {
                // the task is cleared down to it, and it gets the intent
                while (top() != c.get()) {
                    mStack.remove(mStack.size() - 1).pause().stop().destroy();
                }
                bounded(() -> c.pause().newIntent(intent).resume().windowFocusChanged(true));
                return;
            }
        }
        if (!mStack.isEmpty() && !top().isFinishing()) {
            mStack.get(mStack.size() - 1).windowFocusChanged(false).pause();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            mStack.add(c);
            bounded(() -> c.setup().windowFocusChanged(true));
            shown.accept(c.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric runs each frame a view animation asks for at once and moves the clock on by a frame, so one idle() of
     * the looper plays a view animation to its end. A screen that starts animations without end (the Wi-Fi setup's
     * search screen and its slideshow) would keep that idle() busy for ever: past FRAMES_AHEAD_MS ahead of where the
     * looper was sent, the frames wait for the clock (Choreographer paused) until the next step. The clock's listener
     * interface is package-private in Robolectric, hence the proxy.
     */
    private static final long FRAMES_AHEAD_MS = 2000;
    private static volatile long sFramesUntil = Long.MAX_VALUE;

    private static void boundFrames() {
        try {
            Class<?> clock = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock");
            Class<?> listener = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
            Object l = java.lang.reflect.Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (proxy, m, args) -> {
                switch (m.getName()) {
                    case "onClockAdvanced":
                        if (SystemClock.uptimeMillis() > sFramesUntil) {
                            ShadowChoreographer.setPaused(true);
                        }
                        return null;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "frames bound";
                }
            });
            ReflectionHelpers.callStaticMethod(clock, "addListener", ReflectionHelpers.ClassParameter.from(listener, l));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bounded(Runnable looperRun) {
        sFramesUntil = SystemClock.uptimeMillis() + 100 + FRAMES_AHEAD_MS;
        try {
            looperRun.run();
        } finally {
            sFramesUntil = Long.MAX_VALUE;
            ShadowChoreographer.setPaused(false);
        }
    }

    private boolean singleTask(Activity a) {
        try {
            ActivityInfo info = mApp.getPackageManager().getActivityInfo(a.getComponentName(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Lets the app run for the given seconds of its clock: the main looper, its threads, and the activities it starts. */
    public Phone settle(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 10));
        long start = System.nanoTime();
        for (long i = 0; i < steps; i++) {
            try {
                // the app's threads and its own clock (System.currentTimeMillis: real time in app code) keep pace with the
                // looper's: each step of 100 ms waits until as much real time has passed (at least 20 ms for the threads)
                Thread.sleep(Math.max(20, (start + (i + 1) * 100_000_000L - System.nanoTime()) / 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            bounded(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
            frame();
            openStarted();
            for (int j = mStack.size() - 1; j >= 0; j--) {
                ActivityController<? extends Activity> c = mStack.get(j);
                if (c.get().isFinishing()) {
                    mStack.remove(j);
                    boolean wasTop = j == mStack.size();
                    c.pause().stop().destroy();
                    if (wasTop && !mStack.isEmpty()) {
                        bounded(() -> mStack.get(mStack.size() - 1).resume().windowFocusChanged(true));
                    }
                }
            }
            // what a resumed activity started as it finished
            openStarted();
        }
        return this;
    }

    /** The display draws what changed: view animations, drawers and views that finish their work in onDraw go on. */
    private void frame() {
        if (mStack.isEmpty()) {
            return;
        }
        Dialog d = dialog();
        for (View root : new View[]{top().getWindow().getDecorView(), d != null ? d.getWindow().getDecorView() : null}) {
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                // as ViewRootImpl does before it draws: view animations run on the drawing time
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                // a new bitmap each frame: a legacy-graphics bitmap records every call drawn on it, and slows down.
                // Native-graphics pixels live until collected unless the canvas lets go of them and the bitmap is recycled
                Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                root.draw(canvas);
                canvas.setBitmap(null);
                frame.recycle();
            }
        }
    }

    /**
     * Opens the activities the app started, in the order it started them (Robolectric hands out the latest first);
     * those of other apps (a browser) are only told.
     */
    private void openStarted() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(mApp.getPackageName())) {
                open(next);
            } else {
                System.out.println("opened outside the app: " + next);
            }
        }
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View window() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Finds a shown view by id name or by its visible text (the dialog on top first); "id>text" looks inside that view. */
    public View find(String what) {
        if (what.contains(">")) {
            // "list_id>text": the text inside the shown view with that id, where the same text shows elsewhere too
            View in = find(what.substring(0, what.indexOf('>')));
            return in == null ? null : shown(in, 0, what.substring(what.indexOf('>') + 1));
        }
        int id = mApp.getResources().getIdentifier(what, "id", mApp.getPackageName());
        View v = shown(window(), id, what);
        return v == null ? shown(top().getWindow().getDecorView(), id, what) : v;
    }

    /**
     * The first shown view with this id, or else with this text (several fragments may use one id); as a finger would,
     * the last child of a frame first, since it lies over the others.
     */
    private static View shown(View v, int id, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (id != 0 && v.getId() == id || v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shown(g.getChildAt(g instanceof FrameLayout ? g.getChildCount() - 1 - i : i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this id name or visible text (a shown list is scrolled to it): a clickable view or the list row it stands in. */
    public Phone tap(String what) {
        View v = find(what);
        if (v == null) {
            v = scrollTo(top().getWindow().getDecorView(), what);
        }
        if (v == null) {
            throw new AssertionError("nothing shown is called " + what + "; shown: " + texts());
        }
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (!p.hasOnClickListeners() && touchListener(p) || p.getParent() == null) {
                touch(p.getParent() == null ? v : p);
                break;
            }
            if (p.isClickable() || p.hasOnClickListeners()) {
                p.performClick();
                break;
            }
        }
        settle(3);
        return this;
    }

    /** Scrolls each shown list down a page at a time, as a finger would, until a view with this id name or text shows. */
    private View scrollTo(View v, String what) {
        if (v instanceof AbsListView && v.isShown()) {
            AbsListView list = (AbsListView) v;
            for (int at = 0; at < list.getCount(); at += Math.max(1, list.getChildCount() - 1)) {
                list.setSelection(at);
                settle(0.3);
                if (find(what) != null) {
                    return find(what);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = scrollTo(((ViewGroup) v).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean touchListener(View v) {
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        return info != null && ReflectionHelpers.getField(info, "mOnTouchListener") != null;
    }

    /** A finger's touch at the view's centre, for views that listen to touches only (the browse bar, drag handles). */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            bounded(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
        }
    }

    /** The texts shown on the screen (activity, then the dialog on top), one a line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(top().getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("[dialog]\n");
            collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Writes the screen to file.png and its texts to file.txt. */
    public void screen(File file) throws IOException {
        file.getParentFile().mkdirs();
        View root = top().getWindow().getDecorView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file.getPath() + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        canvas.setBitmap(null);
        bmp.recycle();
        try (FileOutputStream out = new FileOutputStream(file.getPath() + ".txt")) {
            out.write(texts().getBytes(StandardCharsets.UTF_8));
        }
    }
}
