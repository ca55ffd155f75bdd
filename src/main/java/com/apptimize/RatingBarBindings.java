/*
 * Registers four RatingBar properties on a ViewBinder, each with a scope, a converter and accessor
 * methods looked up by name. All property and method names come from a string table decoded once
 * when the class loads.
 */
package com.apptimize;

import android.widget.RatingBar;

public class RatingBarBindings {
    private static final String[] strings;

    // Decodes the XOR-encoded string table.
    static {
        // Each entry is decoded in place by XOR with five keys cycling by character position, then
        // interned; an empty entry decodes to an empty string.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 13;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    /**
     * Two float properties go through addLinkedProperty and are then linked, on the same binder,
     * to another name typed as int. The integer property and the boolean property are added
     * plainly, and the boolean accessor is given three method names.
     */
    public static void bindRatingBar(ViewBinder binder) {
        binder.addProperty(PropertyFactory.create(strings[6], BindingScope.NUMERIC, new IntegerConverter(),
                PropertyAccessor.forMethods(RatingBar.class, Integer.TYPE, strings[3]))
        );
        binder.addLinkedProperty(PropertyFactory.create(strings[1], BindingScope.NUMERIC, new FloatConverter(),
                PropertyAccessor.forMethods(RatingBar.class, Float.TYPE, strings[9]))).linkTo(
                binder,
                strings[11],
                Integer.TYPE
        );
        binder.addLinkedProperty(PropertyFactory.create(strings[0], BindingScope.NUMERIC, new FloatConverter(),
                PropertyAccessor.forMethods(RatingBar.class, Float.TYPE, strings[5]))).linkTo(
                binder,
                strings[8],
                Integer.TYPE
        );
        binder.addProperty(PropertyFactory.create(strings[7], BindingScope.BOOLEAN, IdentityConverter.of(Boolean.class),
                PropertyAccessor.forMethods(RatingBar.class, Boolean.TYPE, strings[4], strings[2], strings[10]))
        );
    }
}
