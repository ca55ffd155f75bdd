/*
 * Registers with the binder one numeric float property of TextView, measured in scaled pixels.
 */
package com.apptimize;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

public class ResourcePropertyBinders {
    /** Text size in scaled pixels, as the resources' display metrics measure it. */
    public static void register(ViewBinder binder, final Resources resources) {
        // A read divides the pixel size by scaledDensity, and a write uses COMPLEX_UNIT_SP so the
        // platform multiplies back. Example: 42px at scaledDensity 2.0 reads as 21.0, and writing
        // 21.0 gives 42px.
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new FloatConverter(),
                PropertyAccessor.<TextView, Float>of(TextView.class, Float.TYPE,
                        view -> view.getTextSize() / resources.getDisplayMetrics().scaledDensity,
                        (view, value) -> view.setTextSize(TypedValue.COMPLEX_UNIT_SP, value))));
    }
}
