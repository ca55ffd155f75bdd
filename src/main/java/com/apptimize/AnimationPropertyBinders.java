/*
 * Registers two View properties with the binder. Rotation is a numeric float property. The
 * background drawable uses a converter built from a loader session.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

public class AnimationPropertyBinders {
    public static void register(ViewBinder binder, ImageLoader imageLoader) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new FloatConverter(),
                PropertyAccessor.of(View.class, Float.TYPE, View::getRotation, View::setRotation)));
        // createSession is called once per register call, so each registration gets its own
        // session for its converter.
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, TypeConverters.create(imageLoader.createSession()),
                PropertyAccessor.of(View.class, Drawable.class, View::getBackground, View::setBackground)));
    }
}
