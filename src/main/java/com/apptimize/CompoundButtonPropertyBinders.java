package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.BOOLEAN, BooleanConverter.of(Boolean.class),
                new PropertyAccessor<CompoundButton, Boolean>(CompoundButton.class, Boolean.TYPE) {
                    @Override
                    public Boolean get(CompoundButton view) {
                        return view.isChecked();
                    }

                    @Override
                    public void set(CompoundButton view, Boolean value) {
                        view.setChecked(value);
                    }
                }));
    }
}
