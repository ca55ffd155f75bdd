/*
 * Builds a PropertyKey with an unchecked cast of the accessor's value type to the converter's
 * target type T; nothing checks this cast at run time.
 */
package com.apptimize;

public class PropertyFactory {
    @SuppressWarnings("unchecked")
    public static <S, T, V> PropertyKey<S, T, V> create(String name, BindingScope scope, TypeConverter<S, T> converter, PropertyAccessor<V, ?> accessor) {
        return new PropertyKey<S, T, V>(name, scope, converter, (PropertyAccessor<V, T>) accessor);
    }
}
