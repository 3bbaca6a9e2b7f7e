/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which cannot be had here: only the members the app
 * uses. getInterface gives a java.lang.reflect.Proxy whose @BusMethod calls go over InProcessBus to the object
 * of the session's host; replies are checked against the replySignature and a reply of several values fills
 * the fields of the declared return class by their @Position.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;
import org.alljoyn.bus.annotation.Position;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ProxyBusObject {
    private final BusAttachment mBus;
    private final String mBusName;
    private final String mObjPath;
    private final int mSessionId;
    private final Class<?>[] mInterfaces;

    ProxyBusObject(BusAttachment bus, String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
        mBus = bus;
        mBusName = busName;
        mObjPath = objPath;
        mSessionId = sessionId;
        mInterfaces = busInterfaces.clone();
    }

    /** A proxy for one of the interfaces given to getProxyBusObject, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> intf) {
        if (!Arrays.asList(mInterfaces).contains(intf) || intf.getAnnotation(BusInterface.class) == null) {
            return null;
        }
        return (T) Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] { intf }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return intf.getSimpleName() + "(" + mBusName + mObjPath + ", session " + mSessionId + ")";
                }
            }
            BusMethod bm = method.getAnnotation(BusMethod.class);
            if (bm == null) {
                throw new BusException("not a bus method: " + method.getName());
            }
            Object[] in = args == null ? new Object[0] : args;
            // An empty signature skips the argument-count check here, and at the reply an empty
            // replySignature is taken as one value. The AllJoyn binding instead derives a missing
            // signature from the method's Java parameter or return types.
            if (!bm.signature().isEmpty() && count(bm.signature()) != in.length) {
                throw new BusException(method.getName() + ": " + in.length + " arguments for signature " + bm.signature());
            }
            Object reply = InProcessBus.call(mBus, mSessionId, mBusName, mObjPath, method.getName(), in);
            return unmarshal(method, bm.replySignature(), reply);
        });
    }

    private static Object unmarshal(Method method, String replySignature, Object reply) throws BusException {
        Class<?> type = method.getReturnType();
        if (type == void.class) {
            return null;
        }
        int n = replySignature.isEmpty() ? 1 : count(replySignature);
        if (n == 1) {
            if (!accepts(new Class<?>[] { type }, new Object[] { reply })) {
                throw new BusException(method.getName() + ": reply " + describe(reply) + " for " + type.getSimpleName());
            }
            return reply;
        }
        if (!(reply instanceof Object[]) || ((Object[]) reply).length != n) {
            throw new BusException(method.getName() + ": reply " + describe(reply) + " for signature " + replySignature);
        }
        Object[] values = (Object[]) reply;
        try {
            Object struct = type.getDeclaredConstructor().newInstance();
            int filled = 0;
            for (Field f : type.getDeclaredFields()) {
                Position p = f.getAnnotation(Position.class);
                if (p == null) {
                    continue;
                }
                Object v = p.value() < n ? values[p.value()] : null;
                if (v == null || !accepts(new Class<?>[] { f.getType() }, new Object[] { v })) {
                    throw new BusException(method.getName() + ": field " + f.getName() + " gets " + describe(v));
                }
                f.setAccessible(true);
                f.set(struct, v);
                filled++;
            }
            if (filled != n) {
                throw new BusException(method.getName() + ": " + filled + " @Position fields for signature " + replySignature);
            }
            return struct;
        } catch (ReflectiveOperationException e) {
            throw new BusException(method.getName() + ": " + e);
        }
    }

    /** Whether the wire values fit the Java parameter types (primitives take their boxes). */
    static boolean accepts(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object v = values[i];
            boolean ok = t == byte.class ? v instanceof Byte
                    : t == short.class ? v instanceof Short
                    : t == int.class ? v instanceof Integer
                    : t == boolean.class ? v instanceof Boolean
                    : v == null || t.isInstance(v);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Number of complete types in a signature, e.g. "yyqq" 4, "ay" 1, "a(yy)s" 2. */
    static int count(String signature) {
        int n = 0;
        int depth = 0;
        for (char c : signature.toCharArray()) {
            if (c == '(' || c == '{') {
                depth++;
            } else if (c == ')' || c == '}') {
                depth--;
                n += depth == 0 ? 1 : 0;
            } else if (c != 'a' && depth == 0) {
                n++;
            }
        }
        return n;
    }

    private static String describe(Object v) {
        return v == null ? "null" : v.getClass().getSimpleName()
                + (v instanceof Object[] ? "[" + ((Object[]) v).length + "]" : "");
    }
}
