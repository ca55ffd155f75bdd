package com.apptimize;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

public class ResourcePropertyBinders {
    /** Text size in scaled pixels, as the resources' display metrics measure it. */
    public static void register(ViewBinder binder, final Resources resources) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new FloatConverter(),
                new PropertyAccessor<TextView, Float>(TextView.class, Float.TYPE) {
                    @Override
                    public Float get(TextView view) {
                        return view.getTextSize() / resources.getDisplayMetrics().scaledDensity;
                    }

                    @Override
                    public void set(TextView view, Float value) {
                        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
                    }
                }));
    }
}
