package com.apptimize;

import android.widget.Button;

public class ButtonPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.BOOLEAN, BooleanConverter.of(Boolean.class),
                new PropertyAccessor<Button, Boolean>(Button.class, Boolean.TYPE) {
                    @Override
                    public Boolean get(Button view) {
                        return view.isEnabled();
                    }

                    @Override
                    public void set(Button view, Boolean value) {
                        view.setEnabled(value);
                    }
                }));
    }
}
