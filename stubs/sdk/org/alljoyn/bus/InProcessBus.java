/*
 * Stand-in for the AllJoyn bus and its router (no AllJoyn member): the in-process router shared by every
 * BusAttachment of this class loader. The device side (a simulated bus object) advertises a well-known name
 * here, answers method calls and emits signals into the sessions joined to it.
 */
package org.alljoyn.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InProcessBus {
    /**
     * A bus object hosted under an advertised name. Values on the wire: Byte ('y'), Short ('q'), Integer
     * ('i'), String ('s'), Boolean ('b'), byte[] ('ay'); a reply of several values is an Object[].
     */
    public interface Device {
        Object call(String member, Object[] args) throws BusException;
    }

    /** Reason given to sessionLost when the host goes away. */
    public static final int SESSION_LOST_HOST_GONE = 2;

    private static final class Host {
        final String name;
        final short port;
        final String path;
        final Device device;

        Host(String name, short port, String path, Device device) {
            this.name = name;
            this.port = port;
            this.path = path;
            this.device = device;
        }
    }

    private static final class Session {
        final int id;
        final Host host;
        final BusAttachment joiner;
        final SessionListener listener;

        Session(int id, Host host, BusAttachment joiner, SessionListener listener) {
            this.id = id;
            this.host = host;
            this.joiner = joiner;
            this.listener = listener;
        }
    }

    private static final Map<String, Host> sHosts = new HashMap<>();
    private static final Map<Integer, Session> sSessions = new HashMap<>();
    private static final List<BusAttachment> sAttachments = new ArrayList<>();
    private static int sNextSessionId = 0x1001;

    private InProcessBus() {
    }

    /** Advertises name with a session port and one object at path; attachments looking for it are told. */
    public static void advertise(String name, short port, String path, Device device) {
        List<BusAttachment> attachments;
        synchronized (InProcessBus.class) {
            sHosts.put(name, new Host(name, port, path, device));
            attachments = new ArrayList<>(sAttachments);
        }
        for (BusAttachment a : attachments) {
            a.nameAdvertised(name);
        }
    }

    /** Withdraws name: its sessions end and each joiner gets sessionLost. */
    public static void withdraw(String name) {
        List<Session> lost = new ArrayList<>();
        synchronized (InProcessBus.class) {
            sHosts.remove(name);
            for (Session s : new ArrayList<>(sSessions.values())) {
                if (s.host.name.equals(name)) {
                    sSessions.remove(s.id);
                    lost.add(s);
                }
            }
        }
        for (Session s : lost) {
            s.joiner.sessionLost(s.listener, s.id, SESSION_LOST_HOST_GONE);
        }
    }

    /** Sends a signal of iface from the object advertised as name to every session joined to it. */
    public static void emit(String name, String iface, String signal, Object... args) {
        List<Session> targets = new ArrayList<>();
        synchronized (InProcessBus.class) {
            for (Session s : sSessions.values()) {
                if (s.host.name.equals(name)) {
                    targets.add(s);
                }
            }
        }
        for (Session s : targets) {
            s.joiner.deliverSignal(s.id, iface, signal, copy(args));
        }
    }

    /** Number of sessions joined to name. */
    public static synchronized int sessionCount(String name) {
        int n = 0;
        for (Session s : sSessions.values()) {
            n += s.host.name.equals(name) ? 1 : 0;
        }
        return n;
    }

    static synchronized void attach(BusAttachment a) {
        sAttachments.add(a);
    }

    /** Detaches a: its sessions end without sessionLost (it left them). */
    static synchronized void detach(BusAttachment a) {
        sAttachments.remove(a);
        sSessions.values().removeIf(s -> s.joiner == a);
    }

    static synchronized List<String> namesWithPrefix(String prefix) {
        List<String> names = new ArrayList<>();
        for (String n : sHosts.keySet()) {
            if (n.startsWith(prefix)) {
                names.add(n);
            }
        }
        return names;
    }

    static synchronized Status join(BusAttachment a, String name, short port, SessionListener listener,
            Mutable.IntegerValue sessionId) {
        Host host = sHosts.get(name);
        if (host == null || host.port != port) {
            return Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION;
        }
        for (Session s : sSessions.values()) {
            if (s.joiner == a && s.host == host) {
                sessionId.value = s.id;
                return Status.ALLJOYN_JOINSESSION_REPLY_ALREADY_JOINED;
            }
        }
        Session s = new Session(sNextSessionId++, host, a, listener);
        sSessions.put(s.id, s);
        sessionId.value = s.id;
        return Status.OK;
    }

    static synchronized Status leave(BusAttachment a, int sessionId) {
        Session s = sSessions.get(sessionId);
        if (s == null || s.joiner != a) {
            return Status.BUS_NO_SESSION;
        }
        sSessions.remove(sessionId);
        return Status.OK;
    }

    static synchronized boolean hasSession(BusAttachment a, int sessionId) {
        Session s = sSessions.get(sessionId);
        return s != null && s.joiner == a;
    }

    /** A method call from a joiner to the object at path of the session's host; runs on the caller's thread. */
    static Object call(BusAttachment a, int sessionId, String name, String path, String member, Object[] args)
            throws BusException {
        Device device;
        synchronized (InProcessBus.class) {
            Session s = sSessions.get(sessionId);
            if (s == null || s.joiner != a) {
                throw new BusException("BUS_NO_SESSION: " + member);
            }
            if (!s.host.name.equals(name) || !s.host.path.equals(path)) {
                throw new ErrorReplyBusException("org.freedesktop.DBus.Error.ServiceUnknown: " + name + path);
            }
            device = s.host.device;
        }
        return copy(device.call(member, copy(args)));
    }

    /** Values cross the bus by value: arrays are copied. */
    private static Object copy(Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof Object[]) {
            Object[] in = (Object[]) value;
            Object[] out = new Object[in.length];
            for (int i = 0; i < in.length; i++) {
                out[i] = copy(in[i]);
            }
            return out;
        }
        return value;
    }

    private static Object[] copy(Object[] args) {
        return args == null ? new Object[0] : (Object[]) copy((Object) args);
    }
}
