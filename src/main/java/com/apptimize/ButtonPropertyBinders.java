/*
 * Registers with a ViewBinder one boolean property on Button, read through isEnabled and written
 * through setEnabled, with values passed through unchanged.
 */
package com.apptimize;

import android.widget.Button;

public class ButtonPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.BOOLEAN, IdentityConverter.of(Boolean.class),
                PropertyAccessor.of(Button.class, Boolean.TYPE, Button::isEnabled, Button::setEnabled)));
    }
}
