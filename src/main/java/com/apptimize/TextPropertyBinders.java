package com.apptimize;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class TextPropertyBinders {
    public static void register(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, IdentityConverter.of(String.class),
                new PropertyAccessor<TextView, String>(TextView.class, CharSequence.class) {
                    @Override
                    public String get(TextView view) {
                        CharSequence text = view.getText();
                        return text == null ? null : text.toString();
                    }

                    @Override
                    public void set(TextView view, String value) {
                        view.setText(value);
                    }
                }));
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, new ColorStateListConverter(),
                new PropertyAccessor<TextView, ColorStateList>(TextView.class, ColorStateList.class) {
                    @Override
                    public ColorStateList get(TextView view) {
                        return view.getTextColors();
                    }

                    @Override
                    public void set(TextView view, ColorStateList value) {
                        view.setTextColor(value);
                    }
                }));
    }
}
