/*
 * Registers one numeric integer property of SeekBar: the amount by which a key press moves the
 * bar's progress.
 */
package com.apptimize;

import android.widget.SeekBar;

public class SeekBarPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new IntegerConverter(),
                PropertyAccessor.of(SeekBar.class, Integer.TYPE, SeekBar::getKeyProgressIncrement, SeekBar::setKeyProgressIncrement)));
    }
}
