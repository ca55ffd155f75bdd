/*
 * Registers two ImageView properties with the view binder: the drawable and the scale type. The
 * drawable goes through a converter built from a new image loader session, and the scale type is
 * stored as its enum ordinal under the numeric scope.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImagePropertyBinders {
    public static void register(ViewBinder binder, Resources resources, ImageLoader imageLoader) {
        // Each register call opens a new session on the image loader.
        binder.addProperty(PropertyFactory.create("", BindingScope.DEFAULT, TypeConverters.create(imageLoader.createSession()),
                PropertyAccessor.of(ImageView.class, Drawable.class, ImageView::getDrawable, ImageView::setImageDrawable)));
        binder.addProperty(PropertyFactory.create("", BindingScope.NUMERIC, new EnumOrdinalConverter<ImageView.ScaleType>(ImageView.ScaleType.class),
                PropertyAccessor.of(ImageView.class, ImageView.ScaleType.class, ImageView::getScaleType, ImageView::setScaleType)));
    }
}
