package capture;

import java.lang.reflect.Method;

/**
 * The device's flashlight service, reached by reflection. Both fields stay null unless a
 * service is found; the camera's own flash mode is used otherwise.
 */
public final class Flashlight {
    public static Object service;
    public static Method setFlashEnabled;

    private Flashlight() {
    }

    /** Calls {@code method} on {@code target}; any failure is swallowed and gives null. */
    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            // Any failure, including a null method or target, comes back as null, just like a
            // method that returns null.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
