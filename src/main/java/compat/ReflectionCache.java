/*
 * Two static slots for reflected Method objects; both start null.
 */
package compat;

import java.lang.reflect.Method;

public final class ReflectionCache {
    public static Method primaryMethod;
    public static Method fallbackMethod;
}
