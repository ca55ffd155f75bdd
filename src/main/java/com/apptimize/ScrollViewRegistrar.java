/*
 * Registers one Boolean property of ScrollView with a ViewBinder. The property reads and writes
 * through ScrollView methods found by a stored name, and its values pass through an identity
 * converter.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewRegistrar {
    private static final String[] keyNames = new String[]{decode(""), decode("")};

    public static void register(ViewBinder binder) {
        // The method name used by the accessor and the registered property name are separate
        // keyNames entries.
        String name = keyNames[0];
        IdentityConverter<Boolean> converter = IdentityConverter.of(Boolean.class);
        // Boolean.TYPE passes the primitive boolean class rather than Boolean.class.
        PropertyAccessor scrollEnabledAccessor = PropertyAccessor.forMethods(ScrollView.class, Boolean.TYPE, name);
        // The property is registered under the DEFAULT binding scope.
        binder.addProperty(PropertyFactory.create(keyNames[1], BindingScope.DEFAULT, converter, scrollEnabledAccessor));
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
