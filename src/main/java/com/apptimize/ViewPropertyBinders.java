package com.apptimize;

import android.view.View;

public class ViewPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new FloatConverter(),
                new PropertyAccessor<View, Float>(View.class, Float.TYPE) {
                    @Override
                    public Float get(View view) {
                        return view.getAlpha();
                    }

                    @Override
                    public void set(View view, Float value) {
                        view.setAlpha(value);
                    }
                }));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                new PropertyAccessor<View, Integer>(View.class, Integer.TYPE) {
                    @Override
                    public Integer get(View view) {
                        return view.getVisibility();
                    }

                    @Override
                    public void set(View view, Integer value) {
                        view.setVisibility(value);
                    }
                }));
    }
}
