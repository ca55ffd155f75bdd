/*
 * Registers two numeric integer properties of ProgressBar with a ViewBinder, reading and writing
 * the bar's maximum and its current progress through its own getter and setter pairs.
 */
package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                PropertyAccessor.of(ProgressBar.class, Integer.TYPE, ProgressBar::getMax, ProgressBar::setMax)));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                PropertyAccessor.of(ProgressBar.class, Integer.TYPE, ProgressBar::getProgress, ProgressBar::setProgress)));
    }
}
