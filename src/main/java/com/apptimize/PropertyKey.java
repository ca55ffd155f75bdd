/*
 * Joins a name, a scope, a TypeConverter and a PropertyAccessor so that a view's property can be
 * read in the model's form and written from it. A read goes through the accessor, then
 * converter.fromTarget. A write checks the value against the converter's source class, converts it
 * with toTarget, then sets it through the accessor. cast rejects views the accessor's class does
 * not cover, so neither path reaches the accessor with a view of the wrong type.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * A bindable property of a view: S is the value as the model carries it, T as the view takes it, V the view type.
 */
public class PropertyKey<S, T, V> {
    private final String name;
    private final BindingScope scope;
    private final TypeConverter<S, T> converter;
    private final PropertyAccessor<V, T> accessor;

    PropertyKey(String name, BindingScope scope, TypeConverter<S, T> converter, PropertyAccessor<V, T> accessor) {
        this.name = name;
        this.scope = scope;
        this.converter = converter;
        this.accessor = accessor;
    }

    public String getName() {
        return name;
    }

    public BindingScope getScope() {
        return scope;
    }

    public boolean appliesTo(View view) {
        return accessor.viewClass.isInstance(view);
    }

    /** The view's current value, in the model's form. */
    public S getValue(View view) throws ApptimizeException {
        return converter.fromTarget(accessor.get(cast(view)));
    }

    /** Sets the view's property to a value in the model's form. */
    public void setValue(View view, Object value) throws ApptimizeException {
        // A null value skips both the type check and the conversion and is set as null.
        if (value != null && !converter.getSourceClass().isInstance(value)) {
            throw new ApptimizeException("" + name + value);
        }
        try {
            accessor.set(cast(view), value == null ? null : converter.toTarget(converter.getSourceClass().cast(value)));
        } catch (JSONException e) {
            // Conversion errors come out as ApptimizeException, the same as a wrong value type or
            // view.
            throw new ApptimizeException("" + e.getMessage());
        }
    }

    private V cast(View view) throws ApptimizeException {
        if (!appliesTo(view)) {
            throw new ApptimizeException("" + name + view);
        }
        return accessor.viewClass.cast(view);
    }

    @Override
    public String toString() {
        return name;
    }
}
