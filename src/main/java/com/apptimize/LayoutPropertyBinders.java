/*
 * Registers two integer properties on the binder, read and written through the view's layout
 * parameters: the first accessor handles the width, the second the height. Both throw
 * ApptimizeException when the view has no layout parameters, which Android leaves null until a
 * parent or caller sets them.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

public class LayoutPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(), new LayoutAccessor(true)));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(), new LayoutAccessor(false)));
    }

    /** The width or height the view's layout parameters ask for. */
    static class LayoutAccessor extends PropertyAccessor<View, Integer> {
        private final boolean width;

        LayoutAccessor(boolean width) {
            super(View.class, Integer.TYPE);
            this.width = width;
        }

        @Override
        public Integer get(View view) throws ApptimizeException {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                throw new ApptimizeException("");
            }
            // The result can be a negative constant such as MATCH_PARENT or WRAP_CONTENT, not only
            // a pixel size.
            return width ? params.width : params.height;
        }

        @Override
        public void set(View view, Integer value) throws ApptimizeException {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                throw new ApptimizeException("");
            }
            if (width) {
                params.width = value;
            } else {
                params.height = value;
            }
            // Setting the parameters back requests a new layout, whereas changing the field alone
            // would not show until something else triggered one.
            view.setLayoutParams(params);
        }
    }
}
