package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImagePropertyBinders {
    public static void register(ViewBinder binder, Resources resources, ImageLoader imageLoader) {
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, TypeConverters.create(imageLoader.createSession()),
                new PropertyAccessor<ImageView, Drawable>(ImageView.class, Drawable.class) {
                    @Override
                    public Drawable get(ImageView view) {
                        return view.getDrawable();
                    }

                    @Override
                    public void set(ImageView view, Drawable value) {
                        view.setImageDrawable(value);
                    }
                }));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new EnumOrdinalConverter<ImageView.ScaleType>(ImageView.ScaleType.class),
                new PropertyAccessor<ImageView, ImageView.ScaleType>(ImageView.class, ImageView.ScaleType.class) {
                    @Override
                    public ImageView.ScaleType get(ImageView view) {
                        return view.getScaleType();
                    }

                    @Override
                    public void set(ImageView view, ImageView.ScaleType value) {
                        view.setScaleType(value);
                    }
                }));
    }
}
