package com.apptimize;

import android.widget.SeekBar;

public class SeekBarPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                new PropertyAccessor<SeekBar, Integer>(SeekBar.class, Integer.TYPE) {
                    @Override
                    public Integer get(SeekBar view) {
                        return view.getKeyProgressIncrement();
                    }

                    @Override
                    public void set(SeekBar view, Integer value) {
                        view.setKeyProgressIncrement(value);
                    }
                }));
    }
}
