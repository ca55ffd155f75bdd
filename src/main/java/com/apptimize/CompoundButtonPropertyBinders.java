/*
 * Registers a boolean property for CompoundButton, backed by isChecked and setChecked with values
 * passed through unchanged, so checkboxes and switches can be read and set.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.BOOLEAN, IdentityConverter.of(Boolean.class),
                PropertyAccessor.of(CompoundButton.class, Boolean.TYPE, CompoundButton::isChecked, CompoundButton::setChecked)));
    }
}
