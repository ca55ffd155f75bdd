package com.apptimize;

import android.widget.AdapterView;

public class AdapterViewPropertyBinders {
    @SuppressWarnings("rawtypes")
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                new PropertyAccessor<AdapterView, Integer>(AdapterView.class, Integer.TYPE) {
                    @Override
                    public Integer get(AdapterView view) {
                        return view.getSelectedItemPosition();
                    }

                    @Override
                    public void set(AdapterView view, Integer value) {
                        view.setSelection(value);
                    }
                }));
    }
}
