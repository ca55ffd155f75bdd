/*
 * Tracks a view together with an optional integer value. Its Rule is built from the view's class,
 * a fixed attribute name and that value. The constructor and setValue both call onPause after
 * storing the value.
 */
package com.apptimize;

import android.view.View;

public class ViewValueBinding extends ViewTracker {
    private Integer value;

    private static final String attributeName;

    static {
        // Decodes an obfuscated string literal with this class's key.
        char[] chars = "".toCharArray();
        // Derives attributeName once at class load by XORing each character with a key chosen by
        // its position modulo 5 and then interning the string.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        attributeName = new String(chars).intern();
    }

    public ViewValueBinding(View view, Node node, Integer value, NodeFactory factory) {
        super(view, node, null, factory);
        this.value = value;
        // onPause runs after the field is assigned, so any createInfo it triggers sees the new
        // value.
        this.onPause();
    }

    public void setValue(Integer value) {
        this.value = value;
        // As in the constructor, the value is stored before onPause so that a rule built from it
        // is current.
        this.onPause();
    }

    @Override
    protected Rule createInfo(View view) {
        // value is an Integer and may be null, and it is passed on unchanged.
        return InfoFactory.create(view.getClass(), attributeName, value);
    }
}
