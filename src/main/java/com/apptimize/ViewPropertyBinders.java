/*
 * Registers two numeric View properties: alpha as a float through FloatConverter and visibility as
 * an int through IntegerConverter, each read and written through the View's own getter and setter.
 */
package com.apptimize;

import android.view.View;

public class ViewPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new FloatConverter(),
                PropertyAccessor.of(View.class, Float.TYPE, View::getAlpha, View::setAlpha)));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                PropertyAccessor.of(View.class, Integer.TYPE, View::getVisibility, View::setVisibility)));
    }
}
