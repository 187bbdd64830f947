/*
 * Gives this package's BufferedSink and BufferedSource interfaces okio's buffering behind them. A
 * package Sink or Source is turned into okio's type with JvmOkio.unwrap and then passed to
 * Okio.buffer. The result is exposed through a dynamic proxy. The proxy finds the okio method of
 * the same name and parameter types and invokes it, converting package Sink and Source arguments
 * on the way. It returns itself wherever okio returns the buffer.
 */
package io.buffer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import okio.Okio;

/**
 * okio's blackhole and buffering, seen through this package's interfaces: a buffered sink or source
 * is okio's own, each call passed on to the okio method of the same meaning.
 */
final class BufferedOkio {
    static Sink blackhole() {
        // okio's blackhole discards everything written, and JvmOkio.wrap exposes it as a package
        // Sink.
        return JvmOkio.wrap(Okio.blackhole());
    }

    static BufferedSink buffer(Sink sink) {
        return view(BufferedSink.class, okio.BufferedSink.class, Okio.buffer(JvmOkio.unwrap(sink)));
    }

    static BufferedSource buffer(Source source) {
        return view(BufferedSource.class, okio.BufferedSource.class, Okio.buffer(JvmOkio.unwrap(source)));
    }

    private static <T> T view(Class<T> type, Class<?> okioType, Object delegate) {
        // Every call on the proxy, including toString, equals and hashCode, goes through this one
        // handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // getParameterTypes returns a fresh array on each call, so replacing entries in it
            // does not change the Method.
            Class<?>[] types = method.getParameterTypes();
            Object[] values = args == null ? new Object[0] : args.clone();
            // A package Sink or Source argument is swapped for its okio form. For example, a call
            // passing a Source is looked up with okio.Source in that position and receives the
            // unwrapped object.
            for (int i = 0; i < values.length; i++) {
                if (types[i] == Sink.class) {
                    types[i] = okio.Sink.class;
                    values[i] = JvmOkio.unwrap((Sink) values[i]);
                } else if (types[i] == Source.class) {
                    types[i] = okio.Source.class;
                    values[i] = JvmOkio.unwrap((Source) values[i]);
                }
            }
            // Methods declared by Object are run on the okio object directly. All others need an
            // okio method whose name, after okioName, and parameter types match exactly.
            Method target = method.getDeclaringClass() == Object.class ? method
                    : okioType.getMethod(okioName(method.getName()), types);
            Object result;
            try {
                result = target.invoke(delegate, values);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause lets the caller see okio's own exception rather than the
                // reflection wrapper.
                throw e.getCause();
            }
            // okio's fluent methods return the buffer itself. Returning the proxy instead keeps
            // chained calls on this package's interface.
            if (result == delegate) {
                return proxy;
            }
            // A different okio BufferedSource, such as one returned by peek, gets a view of its
            // own. Any other result is returned as it is.
            return result instanceof okio.BufferedSource
                    ? view(BufferedSource.class, okio.BufferedSource.class, result) : result;
        }));
    }

    private static String okioName(String name) {
        // These two names differ from okio's: writeByteString maps to okio's write, and
        // readByteArrayOfLength maps to readByteArray. The parameter types must still match.
        switch (name) {
            case "writeByteString":
                return "write";
            case "readByteArrayOfLength":
                return "readByteArray";
            default:
                return name;
        }
    }
}
