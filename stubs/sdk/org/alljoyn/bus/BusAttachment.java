/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses, working over the in-process bus of InProcessBus. Bus listener, session listener and signal handler
 * callbacks run on the attachment's own thread, as on AllJoyn.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusSignalHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BusAttachment {
    public enum RemoteMessage {
        Receive
    }

    /** Transport mask reported with found names (local). */
    private static final short TRANSPORT_LOCAL = 0x0001;

    private static final ThreadLocal<MessageContext> sMessageContext = new ThreadLocal<>();

    private final String mApplicationName;
    private final List<BusListener> mBusListeners = new CopyOnWriteArrayList<>();
    private final List<Object> mSignalHandlers = new CopyOnWriteArrayList<>();
    private final Set<String> mFindPrefixes = new HashSet<>();
    private ExecutorService mDispatcher;

    /**
     * The policy argument is ignored here; in AllJoyn it decides whether the attachment takes
     * messages from other devices or only from its own.
     */
    public BusAttachment(String applicationName, RemoteMessage policy) {
        mApplicationName = applicationName;
    }

    public void registerBusListener(BusListener listener) {
        mBusListeners.add(listener);
    }

    public synchronized Status connect() {
        if (mDispatcher != null) {
            return Status.BUS_ALREADY_CONNECTED;
        }
        mDispatcher = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AllJoyn dispatch (" + mApplicationName + ")");
            t.setDaemon(true);
            return t;
        });
        InProcessBus.attach(this);
        return Status.OK;
    }

    public synchronized void disconnect() {
        if (mDispatcher != null) {
            InProcessBus.detach(this);
            mFindPrefixes.clear();
            mDispatcher.shutdown();
            mDispatcher = null;
        }
    }

    /** Names already advertised are reported at once, later ones when they are advertised. */
    public Status findAdvertisedName(String namePrefix) {
        synchronized (this) {
            if (mDispatcher == null) {
                return Status.BUS_NOT_CONNECTED;
            }
            if (!mFindPrefixes.add(namePrefix)) {
                return Status.ALLJOYN_FINDADVERTISEDNAME_REPLY_ALREADY_DISCOVERING;
            }
        }
        for (String name : InProcessBus.namesWithPrefix(namePrefix)) {
            found(name, namePrefix);
        }
        return Status.OK;
    }

    public synchronized Status cancelFindAdvertisedName(String namePrefix) {
        if (mDispatcher == null) {
            return Status.BUS_NOT_CONNECTED;
        }
        return mFindPrefixes.remove(namePrefix) ? Status.OK : Status.FAIL;
    }

    public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
            SessionOpts opts, SessionListener listener) {
        synchronized (this) {
            if (mDispatcher == null) {
                return Status.BUS_NOT_CONNECTED;
            }
        }
        // The session options are not passed on here, so their traffic, multipoint and transport
        // choices have no effect, unlike AllJoyn, which negotiates them with the session host.
        return InProcessBus.join(this, sessionHost, sessionPort, listener, sessionId);
    }

    public Status leaveSession(int sessionId) {
        return InProcessBus.leave(this, sessionId);
    }

    /** The in-process bus never loses a link; the requested timeout is granted as asked. */
    public Status setLinkTimeout(int sessionId, Mutable.IntegerValue linkTimeout) {
        return InProcessBus.hasSession(this, sessionId) ? Status.OK : Status.BUS_NO_SESSION;
    }

    public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
        return new ProxyBusObject(this, busName, objPath, sessionId, busInterfaces);
    }

    public Status registerSignalHandlers(Object classWithAnnotations) {
        // This stub always answers OK and checks no annotated method until a signal arrives,
        // unlike AllJoyn, which checks the handlers when they are registered.
        mSignalHandlers.add(classWithAnnotations);
        return Status.OK;
    }

    public void unregisterSignalHandlers(Object classWithAnnotations) {
        mSignalHandlers.remove(classWithAnnotations);
    }

    /** The context of the signal being delivered on this thread (null outside a handler). */
    public MessageContext getMessageContext() {
        return sMessageContext.get();
    }

    void nameAdvertised(String name) {
        List<String> prefixes = new ArrayList<>();
        synchronized (this) {
            for (String p : mFindPrefixes) {
                if (name.startsWith(p)) {
                    prefixes.add(p);
                }
            }
        }
        for (String p : prefixes) {
            found(name, p);
        }
    }

    private void found(String name, String prefix) {
        post(() -> {
            for (BusListener l : mBusListeners) {
                l.foundAdvertisedName(name, TRANSPORT_LOCAL, prefix);
            }
        });
    }

    void sessionLost(SessionListener listener, int sessionId, int reason) {
        if (listener != null) {
            post(() -> listener.sessionLost(sessionId, reason));
        }
    }

    /** Calls every registered handler of iface.signal whose parameters take args, with the session's context. */
    void deliverSignal(int sessionId, String iface, String signal, Object[] args) {
        post(() -> {
            for (Object handlers : mSignalHandlers) {
                for (Method m : handlers.getClass().getMethods()) {
                    BusSignalHandler a = m.getAnnotation(BusSignalHandler.class);
                    if (a == null || !a.iface().equals(iface) || !a.signal().equals(signal)
                            || !ProxyBusObject.accepts(m.getParameterTypes(), args)) {
                        continue;
                    }
                    sMessageContext.set(new MessageContext(sessionId));
                    try {
                        m.setAccessible(true);
                        m.invoke(handlers, args);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        System.err.println("AllJoyn stand-in: signal handler " + signal + " threw " + cause);
                        cause.printStackTrace();
                    } finally {
                        sMessageContext.remove();
                    }
                }
            }
        });
    }

    private synchronized void post(Runnable r) {
        if (mDispatcher != null) {
            mDispatcher.execute(r);
        }
    }
}
