/*
 * Abstracts reading and writing one property of a view type V as value type T. It offers two ways
 * to build one: of wraps a getter and a setter function, and forMethods looks methods up
 * reflectively by name. Callers such as PropertyKey check viewClass before calling get or set.
 * valueClass matters only to the reflective lookup, where it is the exact parameter type of the
 * setter.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Reads and writes one property of a view class.
 */
public abstract class PropertyAccessor<V, T> {
    final Class<V> viewClass;
    /**
     * Must name the setter's parameter type exactly, such as Integer.TYPE for a method taking int,
     * because getMethod does not match Integer.class against int.
     */
    final Class<?> valueClass;

    protected PropertyAccessor(Class<V> viewClass, Class<?> valueClass) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
    }

    public abstract T get(V view) throws ApptimizeException;

    public abstract void set(V view, T value) throws ApptimizeException;

    /** An accessor over a getter and a setter of the view class. */
    public static <V, T> PropertyAccessor<V, T> of(Class<V> viewClass, Class<?> valueClass,
                                                  final Function<V, T> getter, final BiConsumer<V, T> setter) {
        // The get and set of this anonymous subclass never throw ApptimizeException; exceptions
        // from the functions propagate unchanged.
        return new PropertyAccessor<V, T>(viewClass, valueClass) {
            @Override
            public T get(V view) {
                return getter.apply(view);
            }

            @Override
            public void set(V view, T value) {
                setter.accept(view, value);
            }
        };
    }

    /**
     * An accessor over the view class's own methods: of the given names, the one taking no argument
     * reads the value, the one taking a value of the given type writes it.
     */
    public static <V> PropertyAccessor<V, Object> forMethods(Class<V> viewClass, Class<?> valueClass, String... names) {
        return new ReflectiveAccessor<V>(viewClass, valueClass, names);
    }

    static class ReflectiveAccessor<V> extends PropertyAccessor<V, Object> {
        private final String[] names;
        /**
         * Resolved on first use and cached; a failed lookup leaves it null, so the next call
         * searches again.
         */
        private Method getter;
        private Method setter;

        ReflectiveAccessor(Class<V> viewClass, Class<?> valueClass, String[] names) {
            super(viewClass, valueClass);
            this.names = names;
        }

        /**
         * Tries the names in order and returns the first public method found, own or inherited:
         * for reading one with no parameters, for writing one whose single parameter is
         * valueClass. Example: with names {x, y} and only y present, x fails and y is returned.
         */
        private Method find(boolean write) throws ApptimizeException {
            for (String name : names) {
                try {
                    return write ? viewClass.getMethod(name, valueClass) : viewClass.getMethod(name);
                } catch (NoSuchMethodException e) {
                    // try the next name
                }
            }
            // Reached only when none of the names fits.
            throw new ApptimizeException("" + viewClass.getName());
        }

        private Object call(Method method, V view, Object... args) throws ApptimizeException {
            try {
                return method.invoke(view, args);
            } catch (Exception e) {
                // Any reflective failure, including an exception thrown by the invoked method
                // itself, is rethrown as ApptimizeException.
                throw new ApptimizeException("" + e);
            }
        }

        /**
         * Synchronized so concurrent first calls resolve and store the method once per accessor.
         */
        @Override
        public synchronized Object get(V view) throws ApptimizeException {
            if (getter == null) {
                getter = find(false);
            }
            return call(getter, view);
        }

        @Override
        public synchronized void set(V view, Object value) throws ApptimizeException {
            if (setter == null) {
                setter = find(true);
            }
            call(setter, view, value);
        }
    }
}
