/*
 * Registers one numeric AdapterView property with the binder: the selected item position. It is
 * read with getSelectedItemPosition, written with setSelection, and converted as an integer.
 */
package com.apptimize;

import android.widget.AdapterView;

public class AdapterViewPropertyBinders {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                PropertyAccessor.<AdapterView, Integer>of(AdapterView.class, Integer.TYPE,
                        AdapterView::getSelectedItemPosition, AdapterView::setSelection)));
    }
}
