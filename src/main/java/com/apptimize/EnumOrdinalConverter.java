/*
 * Converts between enum constants and their ordinal numbers, with Integer.MAX_VALUE standing for
 * null in both directions. The constructor fills an ordinal-to-constant map from the enum class's
 * constants. toTarget looks numbers up in that map and throws JSONException for an unknown
 * ordinal, while fromTarget just reads ordinal().
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

public class EnumOrdinalConverter<T extends Enum<?>> implements TypeConverter<Number, T> {

    // Lookup map from ordinal to enum constant, built from `getEnumConstants()` of the enum class.
    private HashMap<Integer, T> ordinalMap = new HashMap<Integer, T>();
    private Class<T> enumType;
    
    private static final String errorFormat;

    // Decodes the XOR-encoded string constant.
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0: key = 112; break;
                case 1: key = 29; break;
                case 2: key = 31; break;
                case 3: key = 98; break;
                default: key = 9; break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        errorFormat = new String(chars).intern();
    }
    
    public EnumOrdinalConverter(Class<T> type) {
        int flag = ConverterFlags.flag;
        
        enumType = type;
        // grab every constant for the class
        T[] vals = enumType.getEnumConstants();
        for (T val: vals) {
            ordinalMap.put(val.ordinal(), val);
            if (flag != 0) {
                break;
            }
        }
        
    }

    @Override
    public Number fromTarget(T from) {
        if (from == null) {
            // A null constant is encoded as Integer.MAX_VALUE, which toTarget turns back into
            // null.
            return Integer.MAX_VALUE;
        }
        return from.ordinal();
    }

    @Override
    public T toTarget(Number from) throws JSONException {
        // Only an Integer equal to MAX_VALUE matches, because the boxed equals also compares type;
        // a Long holding the same value goes on to the map lookup.
        if (from.equals(Integer.MAX_VALUE)) {
            return null;
        }
        
        // The lookup uses intValue(), so a Double 2.7 truncates to ordinal 2.
        if (ordinalMap.containsKey(from.intValue())) {
            return ordinalMap.get(from.intValue());
        } else {
            // An unknown ordinal ends here, for example 5 for an enum with three constants.
            throw new JSONException(String.format(errorFormat, enumType, from.intValue()));
        }
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    @Override
    public Class<T> getTargetClass() {
        return enumType;
    }

}
