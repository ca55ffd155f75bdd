/*
 * Converts between ColorStateList and RGB components for the RgbConverter base.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListConverter extends RgbConverter<ColorStateList> {
    @Override
    protected int[] toComponents(ColorStateList value) {
        // Only the default color is read, so per-state colors are lost; alpha is returned as the
        // fourth component.
        int color = value.getDefaultColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        return new int[]{red, green, blue, alpha};
    }

    @Override
    protected ColorStateList fromRgb(int r, int g, int b) {
        // No alpha is taken, so Color.rgb yields a fully opaque single-color list.
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }

    @Override
    public Class<ColorStateList> getValueClass() {
        return ColorStateList.class;
    }
}
