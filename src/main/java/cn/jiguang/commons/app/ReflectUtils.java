package cn.jiguang.commons.app;

import java.lang.reflect.Method;

/** Calls a method that the SDK hides, by name and parameter types. */
public final class ReflectUtils {
    private ReflectUtils() {}

    public static Object invokeMethod(Object target, String name, Object[] args, Class<?>[] types) throws Exception {
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
