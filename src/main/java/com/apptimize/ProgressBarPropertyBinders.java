package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                new PropertyAccessor<ProgressBar, Integer>(ProgressBar.class, Integer.TYPE) {
                    @Override
                    public Integer get(ProgressBar view) {
                        return view.getMax();
                    }

                    @Override
                    public void set(ProgressBar view, Integer value) {
                        view.setMax(value);
                    }
                }));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                new PropertyAccessor<ProgressBar, Integer>(ProgressBar.class, Integer.TYPE) {
                    @Override
                    public Integer get(ProgressBar view) {
                        return view.getProgress();
                    }

                    @Override
                    public void set(ProgressBar view, Integer value) {
                        view.setProgress(value);
                    }
                }));
    }
}
