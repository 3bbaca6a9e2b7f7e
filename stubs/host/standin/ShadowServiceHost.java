/*
 * Host stand-in: the part of Android that Robolectric lacks for the app's own services. Android creates a declared
 * service when the app starts or binds it, calls onStartCommand or onBind on the main thread, hands the binder to the
 * ServiceConnection, and destroys the service when it is neither started nor bound. Robolectric only records these
 * calls; this shadow of ContextImpl also does them, for the services the app's manifest declares.
 */
package standin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Keeps one Running record per declared service component in a static map that every context
 * shares, and posts each start and bind to the main looper, where running() creates the service on
 * first use. Stop and unbind clear the started flag or a connection, and destroyIfIdle destroys a
 * service once it has neither.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {

    /** One running service per component. */
    private static final class Running {
        ServiceController<? extends Service> controller;
        IBinder binder;
        boolean started;
        final List<ServiceConnection> connections = new ArrayList<>();
    }

    private static final Map<ComponentName, Running> sRunning = new HashMap<>();
    /**
     * One counter serves all services, whereas Android numbers each service's starts from 1.
     */
    private static int sStartId;

    @Resetter
    public static void reset() {
        sRunning.clear();
        sStartId = 0;
    }

    /** The running instance of a service of the app, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T getService(Class<T> cls) {
        for (Map.Entry<ComponentName, Running> e : sRunning.entrySet()) {
            if (e.getKey().getClassName().equals(cls.getName())) {
                return (T) e.getValue().controller.get();
            }
        }
        return null;
    }

    private static ComponentName declared(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return null;
        }
        try {
            ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(cn, 0);
            return info != null ? cn : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Running running(ComponentName cn, Intent intent) {
        Running r = sRunning.get(cn);
        if (r == null) {
            r = new Running();
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                r.controller = Robolectric.buildService(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // known before create(), which runs the main looper's queued starts and binds: they find this one
            sRunning.put(cn, r);
            r.controller.create();
        }
        return r;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void destroyIfIdle(ComponentName cn) {
        Running r = sRunning.get(cn);
        if (r != null && !r.started && r.connections.isEmpty()) {
            sRunning.remove(cn);
            r.controller.destroy();
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName result = super.startService(intent);
        final ComponentName cn = declared(intent);
        if (cn == null) {
            return result;
        }
        final Intent copy = new Intent(intent);
        post(() -> {
            Running r = running(cn, copy);
            r.started = true;
            r.controller.get().onStartCommand(copy, 0, ++sStartId);
        });
        return cn;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        super.stopService(intent);
        ComponentName cn = declared(intent);
        Running r = cn != null ? sRunning.get(cn) : null;
        if (r == null) {
            return false;
        }
        r.started = false;
        destroyIfIdle(cn);
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName cn = declared(intent);
        if (cn == null) {
            return super.bindService(intent, connection, flags);
        }
        if (sRunning.get(cn) == null && (flags & Context.BIND_AUTO_CREATE) == 0) {
            return false;
        }
        final Intent copy = new Intent(intent);
        post(() -> {
            Running r = running(cn, copy);
            if (r.binder == null) {
                // onBind runs once per component whatever the intent, where Android calls it once
                // per distinct intent.
                r.binder = r.controller.get().onBind(copy);
            }
            r.connections.add(connection);
            connection.onServiceConnected(cn, r.binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        for (Map.Entry<ComponentName, Running> e : new HashMap<>(sRunning).entrySet()) {
            Running r = e.getValue();
            if (r.connections.remove(connection)) {
                if (r.connections.isEmpty()) {
                    // The result of onUnbind is dropped: a later bind calls onBind again, never
                    // onRebind as Android would.
                    r.controller.get().onUnbind(new Intent().setComponent(e.getKey()));
                    r.binder = null;
                }
                ComponentName cn = e.getKey();
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    destroyIfIdle(cn);
                } else {
                    post(() -> destroyIfIdle(cn));
                }
                return;
            }
        }
        super.unbindService(connection);
    }
}
