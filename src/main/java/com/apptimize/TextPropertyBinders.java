/*
 * Registers two TextView properties with the binder: the text, read back as a plain String, and
 * the text colors, converted through ColorStateListConverter.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class TextPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, IdentityConverter.of(String.class),
                PropertyAccessor.<TextView, String>of(TextView.class, CharSequence.class, view -> {
                    CharSequence text = view.getText();
                    // The text is a CharSequence that may carry styling; toString keeps only the
                    // characters, so the value matches the String type of the converter, and a
                    // null text stays null.
                    return text == null ? null : text.toString();
                }, TextView::setText)));
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, new ColorStateListConverter(),
                PropertyAccessor.of(TextView.class, ColorStateList.class, TextView::getTextColors, TextView::setTextColor)));
    }
}
