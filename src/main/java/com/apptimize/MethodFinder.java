/*
 * Reflective lookup of a method name across a view's class hierarchy.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class MethodFinder {
    /** True if the view's class or a superclass declares a method of that name. */
    static boolean hasMethod(View view, String name) {
        // Walks all the way up to Object and accepts any access level and parameter list, so
        // overloads and private methods match too.
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
