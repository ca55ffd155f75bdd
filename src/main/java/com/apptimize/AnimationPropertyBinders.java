package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

public class AnimationPropertyBinders {
    public static void register(ViewBinder binder, ImageLoader imageLoader) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new FloatConverter(),
                new PropertyAccessor<View, Float>(View.class, Float.TYPE) {
                    @Override
                    public Float get(View view) {
                        return view.getRotation();
                    }

                    @Override
                    public void set(View view, Float value) {
                        view.setRotation(value);
                    }
                }));
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, TypeConverters.create(imageLoader.createSession()),
                new PropertyAccessor<View, Drawable>(View.class, Drawable.class) {
                    @Override
                    public Drawable get(View view) {
                        return view.getBackground();
                    }

                    @Override
                    public void set(View view, Drawable value) {
                        view.setBackground(value);
                    }
                }));
    }
}
