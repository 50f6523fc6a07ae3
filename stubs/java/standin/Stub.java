// Stand-in, not the real proxy: turns a lambda into an implementation of one of the proxy API's interfaces,
// answering only the methods that the plug-in and the stand-in proxy call.
package standin;

import java.lang.reflect.Proxy;

final class Stub {

    interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    static final Object UNKNOWN = new Object();

    static <T> T of(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(Stub.class.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "equals":
                    return self == given[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                default:
                    Object result = answer.answer(method.getName(), given);
                    if (result == UNKNOWN) {
                        throw new UnsupportedOperationException("stand-in " + type.getSimpleName() + "." + method.getName());
                    }
                    return result;
            }
        }));
    }

    private Stub() {
    }
}
