/*
 * Parses a JSON description of a targeting condition into a Condition and writes it back to JSON.
 * It also evaluates the condition against an EvalContext with three-valued logic, where true and
 * false are definite and null means undetermined. The operator decides everything else:
 * operatorTypes maps it to a ValueType, and that type picks how parse reads the expected value,
 * how toJsonOrThrow writes it and which branch matches2 evaluates. Compound conditions hold lists
 * of nested Conditions that are parsed, serialized and evaluated recursively. Attribute conditions
 * can also be turned into URLs by filling templates from the context, which getKeys gathers. Every
 * JSON key, log message and charset name comes from the strings table built in the static
 * initializer, so that initializer must finish before any other member runs.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built only by parse and are not changed afterwards, so evaluation and
 * serialization read fixed state.
 */
public class Condition {
    /**
     * Log tag for every Logger call in this class, set to the simple class name.
     */
    static final String tag;
    /**
     * Operator-to-ValueType table filled once in the static initializer; an operator missing from
     * it is treated as INVALID by valueTypeOf, so such a condition always evaluates to null.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    /**
     * Compiled once at class load. compareVersions parses each successive match of this pattern
     * with Integer.parseInt.
     */
    private static final Pattern versionPattern;
    private TaskRunner storeOwner;
    /**
     * Chosen by valueTypeOf from the parsed operator. It selects the parsing, serialization and
     * evaluation branch, and the cast applied to value.
     */
    private ValueType valueType;
    /**
     * Supplies the actual value for SCALAR, LIST, MAP and SET conditions; null when the JSON held
     * none of the five predicate keys.
     */
    private ConditionPredicate predicate;
    private Operator operator = null;
    /**
     * Expected value, whose shape follows valueType: an unmodifiable List of Conditions (entries
     * may be null) for COMPOUND, a List of String, Number or null for LIST, a Set of String or
     * null for SET, a Map of String values for MAP, and a String or Number for SCALAR and LOOKUP;
     * null when the JSON had none.
     */
    private Object value = null;
    public static int flowFlag;
    /**
     * Decoded text table; every use elsewhere reads it by fixed index, so entries must keep their
     * positions.
     */
    private static final String[] strings;

    static {
        // Each entry is decoded into the same index of the result array, so the order here defines
        // what every strings[n] reference reads.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        tag = Condition.class.getSimpleName();
        // Every Operator that parse should accept needs an entry here; otherwise valueTypeOf
        // returns INVALID and parse keeps the raw JSON value unchecked.
        operatorTypes = new HashMap<>();
        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);
        operatorTypes.put(Operator.MAP_MATCHES, ValueType.MAP);
        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDETERMINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DETERMINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_ABSENT, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_PRESENT, ValueType.LOOKUP);
        operatorTypes.put(Operator.HAS_KEY, ValueType.LOOKUP);
        operatorTypes.put(Operator.LACKS_KEY, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.LOOKUP);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.LOOKUP);
        // Compiled after the table so compareVersions can use it without further setup; decode is
        // called directly because this text is not part of the table.
        versionPattern = Pattern.compile(decode(""));
    }

    // XORs each character with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with period five, so position 7 uses 7 % 5 = 2 and is XORed with 127.
            // Because XOR is its own inverse, applying the same key again gives back the input.
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded texts share one instance.
        return new String(chars).intern();
    }

    /**
     * Only parse calls this; the caller must pass a valueType that matches the value's shape,
     * because the evaluation methods cast value according to it.
     */
    private Condition(ValueType valueType, ConditionPredicate predicate, Operator operator, Object value, TaskRunner storeOwner) {
        this.valueType = valueType;
        this.predicate = predicate;
        this.operator = operator;
        this.value = value;
        this.storeOwner = storeOwner;
    }

    /**
     * Throws, unchecked, a JSONException if more than one predicate key is present or a required
     * value is malformed; a null JSON object fails at the first optString call with
     * NullPointerException.
     */
    public static Condition parse(JSONObject onDemandJsonOrNull, TaskRunner context) {
        try {
            ConditionPredicate predicate;
            Object parsedValue;
            // The five predicate keys are checked in turn and a later one would replace an earlier
            // predicate, but the count check at the end rejects more than one, so at most one
            // survives.
            String constantKey = onDemandJsonOrNull.optString(strings[65], null);
            if (constantKey != null) {
                predicate = new ConstantPredicate(constantKey);
            } else {
                predicate = null;
            }
            String literalKey = onDemandJsonOrNull.optString(strings[55], null);
            if (literalKey != null) {
                predicate = new LiteralPredicate(literalKey);
            }
            String textKey = onDemandJsonOrNull.optString(strings[56], null);
            if (textKey != null) {
                predicate = new TextPredicate(textKey);
            }
            String contextKey = onDemandJsonOrNull.optString(strings[58], null);
            if (contextKey != null) {
                predicate = new ContextPredicate(contextKey, context);
            }
            String attributeKey = onDemandJsonOrNull.optString(strings[61], null);
            if (attributeKey != null) {
                predicate = new AttributePredicate(attributeKey);
            }
            // optString without a default returns an empty string for a missing key, so
            // parseOperator always receives a String.
            Operator operator = parseOperator(onDemandJsonOrNull.optString(strings[53]));
            // An operator not in operatorTypes yields INVALID, which falls through to the final
            // else branch below and keeps the raw JSON value.
            ValueType typeOfOperator = valueTypeOf(operator);
            if (typeOfOperator == ValueType.COMPOUND) {
                JSONArray nestedConditions = onDemandJsonOrNull.optJSONArray(strings[64]);
                if (nestedConditions == null) {
                    parsedValue = null;
                } else {
                    List nestedConditionsList = new ArrayList();
                    // A nested entry that fails to parse is stored as null instead of failing the
                    // whole condition; evalList later treats that null as undetermined, and
                    // toJsonOrThrow writes it back as JSON null.
                    for (int i = 0; i != nestedConditions.length(); i++) {
                        try {
                            nestedConditionsList.add(parse(nestedConditions.getJSONObject(i), context));
                        } catch (Exception e) {
                            nestedConditionsList.add(null);
                        }
                    }
                    parsedValue = Collections.unmodifiableList(nestedConditionsList);
                }
            } else if (typeOfOperator == ValueType.LIST) {
                JSONArray array = onDemandJsonOrNull.optJSONArray(strings[66]);
                if (array == null) {
                    parsedValue = null;
                } else {
                    List values = new ArrayList();
                    for (int i = 0; i != array.length(); i++) {
                        // Only String and Number items are kept; anything else becomes a null
                        // placeholder so positions are kept and matchList can treat it as
                        // undetermined.
                        if (array.isNull(i)) {
                            values.add(null);
                        } else if ((array.get(i) instanceof String) || (array.get(i) instanceof Number)) {
                            values.add(array.get(i));
                        } else {
                            values.add(null);
                        }
                    }
                    parsedValue = Collections.unmodifiableList(values);
                }
            } else if (typeOfOperator != ValueType.SET || operator != Operator.INTERSECTS) {
                if (typeOfOperator == ValueType.MAP && operator == Operator.MAP_MATCHES) {
                    JSONObject objectValue = onDemandJsonOrNull.optJSONObject(strings[60]);
                    if (objectValue == null) {
                        parsedValue = null;
                    } else {
                        // The parsed map is cast to String values and wrapped read-only, so
                        // matchMap compares against a map that cannot change.
                        parsedValue = Collections.unmodifiableMap(StringUtils.castValues(JsonMapParser.toMap(objectValue), String.class));
                    }
                } else if (typeOfOperator == ValueType.SCALAR || typeOfOperator == ValueType.LOOKUP) {
                    if (onDemandJsonOrNull.isNull(strings[63])) {
                        parsedValue = null;
                    } else {
                        parsedValue = onDemandJsonOrNull.get(strings[54]);
                    }
                    // Booleans, arrays and objects are discarded here, so a scalar or lookup
                    // condition only ever holds a String, a Number or null.
                    if (!((parsedValue instanceof String) || (parsedValue instanceof Number))) {
                        parsedValue = null;
                    }
                } else {
                    // Reached for INVALID types; the raw value is kept as-is so toJson can still
                    // write it back, although matches2 never evaluates it.
                    Logger.info(tag, strings[62]);
                    parsedValue = onDemandJsonOrNull.opt(strings[57]);
                }
            } else {
                JSONArray array = onDemandJsonOrNull.optJSONArray(strings[59]);
                if (array == null) {
                    parsedValue = null;
                } else {
                    // Numbers are stored as their toString text, so 3 becomes "3" and 3.5 becomes
                    // "3.5". matchSet compares by equals, so the actual set must hold the same
                    // String forms.
                    Set set = new HashSet();
                    for (int i = 0; i != array.length(); i++) {
                        if (array.isNull(i)) {
                            set.add(null);
                        } else if (array.get(i) instanceof String) {
                            set.add((String) array.get(i));
                        } else if ((array.get(i) instanceof Integer) || (array.get(i) instanceof Number)) {
                            set.add(array.get(i).toString());
                        } else {
                            set.add(null);
                        }
                    }
                    parsedValue = Collections.unmodifiableSet(set);
                }
            }
            // Checked only after the value is parsed, so a malformed value can throw first and
            // hide the duplicate-predicate error.
            if (StringUtils.countNonNull(constantKey, literalKey, textKey, contextKey, attributeKey) > 1) {
                throw new JSONException(strings[67]);
            }
            return new Condition(typeOfOperator, predicate, operator, parsedValue, context);
        } catch (Throwable thrown) {
            // Rethrows the original exception, checked or not, without wrapping it, so callers see
            // the real JSONException or runtime exception.
            throw sneakyThrow(thrown);
        }
    }

    public JSONObject toJson() {
        try {
            // Any JSONException from building the object is rethrown unchanged through
            // sneakyThrow, so callers need no throws clause.
            return toJsonOrThrow();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private JSONObject toJsonOrThrow() throws JSONException {
        JSONObject jsonOut = new JSONObject();
        if (this.predicate != null) {
            // The predicate writes its own key and value, so its JSON shape is decided by the
            // predicate class.
            this.predicate.writeTo(jsonOut);
        }
        jsonOut.put(strings[4], operatorName(this.operator));
        // With no expected value, the output has only the predicate and operator, matching what
        // parse reads back as a null value.
        if (this.value == null) {
            return jsonOut;
        }
        if (this.valueType == ValueType.COMPOUND) {
            JSONArray array = new JSONArray();
            for (Condition condition : (List<Condition>) this.value) {
                if (condition == null) {
                    // Null nested entries are written as JSON null so positions survive; parse
                    // turns them back into null, because getJSONObject fails on them.
                    array.put(JSONObject.NULL);
                } else {
                    array.put(condition.toJson());
                }
            }
            jsonOut.put(strings[2], array);
        } else if (this.valueType == ValueType.LIST) {
            JSONArray array2 = new JSONArray();
            for (Object item : (List) this.value) {
                array2.put(item);
            }
            jsonOut.put(strings[7], array2);
        } else if (this.valueType == ValueType.SET) {
            JSONArray array3 = new JSONArray();
            for (Object item : (Set) this.value) {
                array3.put(item);
            }
            jsonOut.put(strings[3], array3);
        } else if (this.valueType == ValueType.MAP && this.operator == Operator.MAP_MATCHES) {
            // The stored map is copied into a new JSONObject under the map key, the same key parse
            // reads for MAP_MATCHES.
            jsonOut.put(strings[6], new JSONObject((Map) this.value));
        } else {
            // SCALAR, LOOKUP and INVALID values are written raw under one key.
            jsonOut.put(strings[5], this.value);
        }
        return jsonOut;
    }

    /**
     * Every element must be non-null, because toJson is called on each.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            array.put(condition.toJson());
        }
        return array;
    }

    /**
     * Only SCALAR and LIST conditions are reported, and each reports its definition plus the
     * current actual value. Other types return null, which toJsonArrayFor skips.
     */
    public JSONObject toJsonFor(EvalContext ec) {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST) {
            return null;
        }
        JSONObject jsonOut = toJson();
        try {
            // With no predicate, null is put, and org.json's put with a null value removes the key
            // instead of adding it; otherwise getValue may also trigger the predicate's
            // onValueMissing hook.
            jsonOut.put(strings[40], this.predicate == null ? null : getValue(ec));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
        return jsonOut;
    }

    /**
     * Keeps only conditions that evaluate to a definite true; false and undetermined are both left
     * out. Condition does not override equals, so the set is keyed by identity.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, EvalContext context) {
        Set<Condition> out = new HashSet<>();
        for (Condition condition : conditions) {
            Boolean match = condition.matches2(context);
            if (match != null && match.booleanValue()) {
                out.add(condition);
            }
        }
        return out;
    }

    /**
     * The complement of filterMatching over the same list, so it holds both false and undetermined
     * conditions.
     */
    public static Set<Condition> filterNotMatching(List<Condition> conditions, EvalContext context) {
        Set<Condition> out = new HashSet<>(conditions);
        out.removeAll(filterMatching(conditions, context));
        return out;
    }

    /**
     * Conditions whose type is neither SCALAR nor LIST give null from toJsonFor and are left out,
     * so the array can be shorter than the input.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, EvalContext context) {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject jsonFor = condition.toJsonFor(context);
            if (jsonFor != null) {
                array.put(jsonFor);
            }
        }
        return array;
    }

    /**
     * Returns true, false, or null for undetermined; compound conditions combine child results
     * with the same three values.
     */
    public Boolean matches2(EvalContext context) {
        if (this.valueType == ValueType.INVALID) {
            Logger.info(tag, strings[49]);
            return null;
        } else if (this.valueType == ValueType.SCALAR || this.valueType == ValueType.LIST || this.valueType == ValueType.MAP || this.valueType == ValueType.SET) {
            if (this.predicate == null) {
                Logger.warningFallback(tag, strings[47]);
                return null;
            }
            // The predicate decides, per context, whether string comparisons use version ordering
            // or case-insensitive equality; this flag goes to the scalar and list matchers.
            boolean fallback = this.predicate.usesVersionComparison(context);
            Object value = getValue(context);
            // A missing actual value makes the whole condition undetermined rather than false.
            if (value == null) {
                return null;
            }
            if (this.valueType == ValueType.SCALAR) {
                return matchValue(value, fallback);
            }
            if (this.valueType == ValueType.LIST) {
                return matchList(value, fallback);
            }
            if (this.valueType == ValueType.SET) {
                return matchSet(value);
            }
            // Only MAP remains in this branch at this point.
            return matchMap(value);
        } else if (this.valueType == ValueType.COMPOUND) {
            return evalList(context);
        } else {
            if (this.valueType == ValueType.LOOKUP) {
                // LOOKUP conditions test the context's lookup store and do not use the predicate,
                // so a null predicate is fine here.
                return evaluate(context.lookup());
            }
            Logger.error(tag, strings[48] + this.valueType);
            return null;
        }
    }

    /**
     * Guards against misuse: only SCALAR conditions may call this. A null actual value gives null,
     * the same as the check in matches2.
     */
    private Boolean matchValue(Object actualValue, boolean fallback) {
        if (this.valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        } else if (actualValue == null) {
            Logger.info(tag, strings[8]);
            return null;
        } else {
            return compareValues(actualValue, this.operator, this.value, fallback);
        }
    }

    /**
     * Mixed types are coerced before comparison. An actual of 5 with an expected of "5.0" becomes
     * 5.0 vs 5.0 and EQUALS gives true, while "abc" against 3 fails to parse, stays a String, and
     * yields null with a warning.
     */
    static private Boolean compareValues(Object actualValue, Operator operator, Object expectedValue, boolean fallback) {
        Boolean bool;
        if (actualValue == null) {
            return null;
        }
        if ((actualValue instanceof Number) && (expectedValue instanceof String)) {
            try {
                // A failed parse is ignored on purpose: the value stays a String and the type
                // check below turns the mismatch into null.
                expectedValue = Double.valueOf((String) expectedValue);
            } catch (NumberFormatException e) {
            }
        }
        if ((actualValue instanceof String) && (expectedValue instanceof Number)) {
            try {
                actualValue = Double.valueOf((String) actualValue);
            } catch (NumberFormatException e) {
            }
        }
        if (actualValue instanceof String) {
            if (expectedValue == null) {
                Logger.warning(tag, strings[27]);
                return null;
            } else if (!(expectedValue instanceof String)) {
                Logger.warning(tag, strings[26] + expectedValue.toString() + strings[18] + expectedValue.getClass() + strings[17]);
                return null;
            } else {
                return compareStrings((String) actualValue, operator, (String) expectedValue, fallback);
            }
        } else if (actualValue instanceof Number) {
            if (expectedValue == null) {
                Logger.warning(tag, strings[22]);
                return null;
            } else if (!(expectedValue instanceof Number)) {
                Logger.warning(tag, strings[25] + expectedValue.toString() + strings[24] + expectedValue.getClass() + strings[19]);
                return null;
            } else {
                return compareDoubles(((Number) actualValue).doubleValue(), operator, ((Number) expectedValue).doubleValue());
            }
        } else if (!(actualValue instanceof Boolean) || expectedValue != null || operator != Operator.IS_TRUE) {
            if (!(actualValue instanceof Boolean)) {
                return null;
            }
            // A Boolean actual can only be compared with one of two fixed strings from the table;
            // any other expected value yields null.
            if (!(expectedValue instanceof String)) {
                return null;
            }
            if (((String) expectedValue).equals(strings[21])) {
                bool = true;
            } else if (!((String) expectedValue).equals(strings[20])) {
                Logger.warning(tag, strings[23] + expectedValue);
                return null;
            } else {
                bool = false;
            }
            // IS_TRUE with a non-null expected value also ends here and gets null, because
            // compareBooleans supports only EQUALS.
            return compareBooleans(((Boolean) actualValue).booleanValue(), operator, bool.booleanValue());
        } else {
            return (Boolean) actualValue;
        }
    }

    /**
     * Supports EQUALS only; every other operator logs a warning and gives null.
     */
    static private Boolean compareBooleans(boolean actualValue, Operator operator, boolean expectedValue) {
        Logger.verboseFallback(tag, strings[81] + operatorName(operator) + strings[79] + actualValue + strings[82] + expectedValue);
        if (operator != Operator.EQUALS) {
            Logger.warning(tag, strings[80] + operator);
            return null;
        } else {
            return Boolean.valueOf(actualValue == expectedValue);
        }
    }

    static private Boolean compareDoubles(double actualValue, Operator operator, double expectedValue) {
        Logger.verboseFallback(tag, strings[51] + operatorName(operator) + strings[50] + actualValue + strings[52] + expectedValue);
        // Comparisons allow a tolerance of 1e-8, so 0.1 + 0.2 against 0.3 (difference about
        // 5.6e-17) counts as EQUALS and not GREATER_THAN.
        double diff = actualValue - expectedValue;
        double epsilon = 1.0E-8d;
        if (operator == Operator.EQUALS) {
            return Boolean.valueOf(Math.abs(diff) < epsilon);
        } else if (operator == Operator.NOT_EQUALS) {
            return Boolean.valueOf(Math.abs(diff) > epsilon);
        } else if (operator == Operator.GREATER_THAN) {
            return Boolean.valueOf(diff > epsilon);
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return Boolean.valueOf(diff > -epsilon);
        } else if (operator == Operator.LESS_THAN) {
            return Boolean.valueOf(diff < -epsilon);
        } else {
            // Operators with no numeric meaning, such as MATCHES, reach here and give null.
            return operator != Operator.LESS_THAN_OR_EQUAL ? null : Boolean.valueOf(diff < epsilon);
        }
    }

    /**
     * Regex operators work the same in both modes. Otherwise fallback picks version ordering,
     * which supports all six comparisons, while plain mode supports only case-insensitive EQUALS
     * and NOT_EQUALS and gives null for ordering operators.
     */
    static private Boolean compareStrings(String actualValue, Operator operator, String expectedValue, boolean fallback) {
        boolean less;
        Logger.verboseFallback(tag, strings[85] + operatorName(operator) + strings[86] + actualValue + strings[84] + expectedValue);
        if (operator == Operator.MATCHES) {
            return matchRegex(actualValue, expectedValue);
        }
        if (operator == Operator.NOT_MATCHES) {
            Boolean regexMatch = matchRegex(actualValue, expectedValue);
            // An invalid pattern stays undetermined and is not inverted to true.
            if (regexMatch == null) {
                return null;
            }
            return Boolean.valueOf(!regexMatch.booleanValue());
        } else if (!fallback) {
            if (operator == Operator.EQUALS) {
                return Boolean.valueOf(actualValue.toLowerCase().equals(expectedValue.toLowerCase()));
            }
            if (operator != Operator.NOT_EQUALS) {
                return null;
            }
            return Boolean.valueOf(!actualValue.toLowerCase().equals(expectedValue.toLowerCase()));
        } else {
            try {
                if (operator == Operator.EQUALS) {
                    return Boolean.valueOf(compareVersions(actualValue, expectedValue) == 0);
                } else if (operator == Operator.NOT_EQUALS) {
                    return Boolean.valueOf(compareVersions(actualValue, expectedValue) != 0);
                } else if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(actualValue, expectedValue) > 0);
                } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(actualValue, expectedValue) >= 0);
                } else if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(actualValue, expectedValue) < 0);
                } else {
                    if (operator == Operator.LESS_THAN_OR_EQUAL) {
                        if (compareVersions(actualValue, expectedValue) <= 0) {
                            less = true;
                        } else {
                            less = false;
                        }
                        return Boolean.valueOf(less);
                    }
                    return null;
                }
            } catch (NumberFormatException exception) {
                Logger.warningThrowable(tag, strings[83], exception);
                return null;
            }
        }
    }

    /**
     * Compiles the pattern on every call. The match is case-insensitive and must cover the whole
     * input, so pattern "ab" does not match "abc"; an invalid pattern gives null.
     */
    static private Boolean matchRegex(String input, String pattern1String) {
        try {
            return Boolean.valueOf(Pattern.compile(pattern1String, Pattern.CASE_INSENSITIVE).matcher(input).matches());
        } catch (PatternSyntaxException e) {
            Logger.errorFallback(tag, strings[78] + pattern1String);
            return null;
        }
    }

    /**
     * Walks compound conditions depth-first, skipping null children, and adds each leaf's resolved
     * URL; null and empty results are not added.
     */
    private void collectKeys(Set<String> keys, EvalContext context) {
        if (this.value != null && this.valueType == ValueType.COMPOUND) {
            for (Condition condition : (List<Condition>) this.value) {
                if (condition != null) {
                    condition.collectKeys(keys, context);
                }
            }
            return;
        }
        String key = resolveKey(context);
        if (key != null && "".compareTo(key) != 0) {
            keys.add(key);
        }
    }

    /**
     * Only attribute predicates produce a key. An attribute whose key has no URL template throws
     * ConfigException unchecked, which also aborts getKeys.
     */
    private String resolveKey(EvalContext context) {
        try {
            if (!(this.predicate instanceof AttributePredicate)) {
                return null;
            }
            String key = ((AttributePredicate) this.predicate).key;
            String value = key != null ? (String) context.config().urlTemplates().get(key) : null;
            if (value == null) {
                throw new ConfigException(strings[0]);
            }
            // Gives null when the template names a parameter the context lacks, and collectKeys
            // then skips it.
            return buildUrl(value, context.parameters(), context.environmentId());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the template from params, then appends the environment id as a query parameter. Gives
     * null if any placeholder has no value; a malformed URL throws MalformedURLException, rethrown
     * unchecked.
     */
    public static String buildUrl(String template, final Map<String, Object> params, int testEnvId) {
        try {
            String templateSubbed = substitute(template, params);
            if (templateSubbed == null) {
                return null;
            }
            return appendParams(new URL(templateSubbed), strings[1], Integer.toString(testEnvId)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each placeholder's first capture group is looked up in keyValues. One missing value makes
     * the whole result null, and each value found is URL-encoded before it is inserted.
     */
    static String substitute(String toReplaceWith, Map<String, Object> keyValues) {
        try {
            String out = toReplaceWith;
            Pattern pattern = Pattern.compile(strings[77]);
            Matcher matcher = pattern.matcher(out);
            while (matcher.find()) {
                Object value = keyValues.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                String encodeValue = URLEncoder.encode(value.toString(), strings[76]);
                // replaceFirst resets the matcher and replaces the first match from the start of
                // the text, which is the placeholder just found because earlier ones are already
                // replaced.
                out = matcher.replaceFirst(encodeValue);
                // Scanning resumes just after the inserted text, so encoded values are never
                // rescanned as placeholders: a placeholder at index 10 replaced by 5 characters
                // resumes at 15.
                int resumeAt = matcher.start(0) + encodeValue.length();
                matcher = pattern.matcher(out);
                matcher.region(resumeAt, out.length());
            }
            return out;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static URL appendParams(URL url, String key, String value) {
        try {
            // The separator choice depends on whether the URL already has a non-empty query.
            String query = url.getQuery();
            String param = query != null && query.length() != 0 ? "" : "";
            // Key and value are URL-encoded separately, appended to the full URL text, and the
            // result is parsed again as a new URL.
            String string = param + URLEncoder.encode(key.toString(), strings[42]) + "" + URLEncoder.encode(value.toString(), strings[41]);
            return new URL(url.toString() + string);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a fresh set on each call, so repeated URLs from different leaves appear once.
     */
    public Set<String> getKeys(EvalContext context) {
        Set<String> keys = new HashSet<>();
        collectKeys(keys, context);
        return keys;
    }

    /**
     * Compares component by component, each component being the next match of versionPattern
     * parsed as an int, and treats a missing component as 0. So components 1,2 and 1,2,0 compare
     * equal, and the loop stops only when both strings run out.
     */
    static int compareVersions(String actual, String expected) {
        Matcher actualMatcher = versionPattern.matcher(actual);
        Matcher expectedMatcher = versionPattern.matcher(expected);
        boolean actualFound = true;
        boolean expectedFound = true;
        while (actualFound || expectedFound) {
            int actualComponent = 0;
            actualFound = actualMatcher.find();
            if (actualFound) {
                actualComponent = Integer.parseInt(actualMatcher.group());
            }
            int expectedComponent = 0;
            expectedFound = expectedMatcher.find();
            if (expectedFound) {
                expectedComponent = Integer.parseInt(expectedMatcher.group());
            }
            // The first differing component decides the result; later components are not read.
            if (actualComponent < expectedComponent) {
                return -1;
            }
            if (actualComponent > expectedComponent) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Scans the expected list for an equal item. A definite match ends the scan at once, while a
     * null item or an undetermined comparison marks the result undetermined unless a later item
     * matches.
     */
    private Boolean matchList(Object actualValue, boolean fallback) {
        if (this.valueType != ValueType.LIST) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<Object> arrayValue = (List) this.value;
            if (actualValue == null) {
                Logger.info(tag, strings[71]);
                return null;
            }
            Logger.verboseFallback(tag, strings[73] + operatorName(this.operator) + strings[69] + actualValue + strings[70] + arrayValue);
            Boolean found = false;
            for (Object expected : arrayValue) {
                if (expected == null) {
                    found = null;
                    Logger.verboseFallback(tag, strings[72] + actualValue + strings[75]);
                } else {
                    // Fast path on plain equals. Integer 3 and Double 3.0 are not equal here, but
                    // compareValues below coerces both to doubles and matches them.
                    if (actualValue.equals(expected)) {
                        found = true;
                        Logger.verboseFallback(tag, strings[68] + actualValue + strings[74] + expected);
                        break;
                    }
                    // Uses the same fallback mode as scalars, so with plain mode list ["A", null]
                    // and actual "a" matches on the first item; list [null, "b"] and actual "a"
                    // stays null.
                    Boolean match = compareValues(actualValue, Operator.EQUALS, expected, fallback);
                    if (match == null) {
                        found = null;
                    } else if (match.booleanValue()) {
                        found = true;
                        break;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            if (this.operator == Operator.NOT_IN_LIST) {
                // NOT_IN_LIST negates only a definite result; an undetermined scan stays null.
                return Boolean.valueOf(!found.booleanValue());
            }
            if (this.operator == Operator.IN_LIST) {
                return found;
            }
            return null;
        }
    }

    /**
     * True when the expected set and the actual value share at least one element; the actual value
     * must be a Set, otherwise the cast throws ClassCastException.
     */
    private Boolean matchSet(Object actualValue) {
        if (this.valueType != ValueType.SET) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            Set<Object> arrayValue = (Set) this.value;
            if (actualValue == null) {
                Logger.info(tag, strings[11]);
                return null;
            }
            Logger.verboseFallback(tag, strings[14] + operatorName(this.operator) + strings[13] + actualValue + strings[12] + arrayValue);
            Set<Object> actualSet = (Set) actualValue;
            // Copied because retainAll changes its receiver, and the stored set is read-only.
            Set<Object> intersection = new HashSet<>(arrayValue);
            intersection.retainAll(actualSet);
            return new Boolean(!intersection.isEmpty());
        }
    }

    /**
     * The actual value must be a List of maps. Returns true as soon as any element makes
     * Rule.compare with the expected map give zero or more, and false for an empty list.
     */
    private Boolean matchMap(Object actualValue) {
        if (this.valueType != ValueType.MAP) {
            throw new IllegalStateException();
        } else if (this.operator != Operator.MAP_MATCHES) {
            Logger.warningFallback(tag, strings[36] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map<String, Object> map = (Map) this.value;
            List<Map<String, Object>> actualMapList = (List) actualValue;
            if (actualMapList == null) {
                Logger.info(tag, strings[38]);
                return null;
            }
            Logger.verboseFallback(tag, strings[37] + operatorName(this.operator) + strings[35] + actualValue + strings[39] + map);
            Rule rhs = new Rule(map);
            for (Map<String, Object> actual : actualMapList) {
                if (rhs.compare(new Rule(actual), new ComparatorOptions()) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Combines children with three-valued logic. An empty list gives null; a null child counts as
     * undetermined, the same as a child whose evaluation gives null.
     */
    private Boolean evalList(EvalContext context) {
        if (this.valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        } else if (this.value == null) {
            return null;
        } else {
            List<Condition> list = (List) this.value;
            if (list.size() < 1) {
                Logger.debugFallback(tag, strings[44]);
                return null;
            } else if (this.operator == Operator.AND) {
                // AND returns false at the first definite false, even after undetermined children,
                // so [true, null, false] gives false while [true, null] gives null.
                Boolean result = true;
                for (Condition condition : list) {
                    if (condition == null) {
                        result = null;
                    } else {
                        Boolean cmp = condition.matches2(context);
                        if (cmp == null) {
                            result = null;
                        } else if (!cmp.booleanValue()) {
                            return false;
                        }
                    }
                }
                return result;
            } else if (this.operator == Operator.OR) {
                // OR mirrors AND: the first definite true wins, so [false, null, true] gives true
                // and [false, null] gives null.
                Boolean result = false;
                for (Condition condition : list) {
                    if (condition == null) {
                        result = null;
                    } else {
                        Boolean cmp = condition.matches2(context);
                        if (cmp == null) {
                            result = null;
                        } else if (cmp.booleanValue()) {
                            return true;
                        }
                    }
                }
                return result;
            } else if (this.operator == Operator.NOT) {
                // NOT needs exactly one child and negates only a definite result; undetermined
                // stays null.
                if (list.size() != 1) {
                    Logger.error(tag, strings[46]);
                    return null;
                }
                Condition condition = list.get(0);
                if (condition == null) {
                    return null;
                }
                Boolean matched = condition.matches2(context);
                if (matched == null) {
                    return null;
                }
                return Boolean.valueOf(matched.booleanValue() ? false : true);
            } else if (this.operator != Operator.IS_UNDETERMINED && this.operator != Operator.IS_DETERMINED) {
                return null;
            } else {
                // These two operators also need exactly one child, and unlike the others they
                // always give a definite answer, asking only whether the child reached true or
                // false.
                if (list.size() != 1) {
                    Logger.error(tag, strings[45] + operatorName(this.operator) + strings[43]);
                    return null;
                }
                Condition condition = list.get(0);
                if (condition == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_UNDETERMINED);
                }
                Boolean matched = condition.matches2(context);
                if (matched == null) {
                    return Boolean.valueOf(this.operator == Operator.IS_UNDETERMINED);
                }
                // Reached only when the child was definite, for example a child evaluating to
                // false makes IS_DETERMINED true.
                return Boolean.valueOf(this.operator != Operator.IS_UNDETERMINED);
            }
        }
    }

    /**
     * Interprets the stored value as a key. With no String key, absence-style operators give true
     * and presence-style ones give false.
     */
    private Boolean evaluate(ValueLookup values) {
        if (!(this.value != null && (this.value instanceof String))) {
            if (this.operator == Operator.IS_ABSENT || this.operator == Operator.LACKS_KEY || this.operator == Operator.IS_UNKNOWN_OPERATOR) {
                return true;
            }
            if (this.operator == Operator.IS_PRESENT || this.operator == Operator.HAS_KEY || this.operator == Operator.IS_KNOWN_OPERATOR) {
                return false;
            }
            Logger.warning(tag, strings[9] + operatorName(this.operator));
            return null;
        } else if (this.operator == Operator.IS_ABSENT) {
            // IS_ABSENT and IS_PRESENT require a non-null stored value, while HAS_KEY and
            // LACKS_KEY check only whether the key exists, so a key mapped to null is absent yet
            // has the key.
            return Boolean.valueOf(lookupValue((String) this.value, values) == null);
        } else {
            if (this.operator == Operator.IS_PRESENT) {
                return Boolean.valueOf(lookupValue((String) this.value, values) != null);
            }
            if (this.operator == Operator.HAS_KEY) {
                return Boolean.valueOf(hasKey((String) this.value, values));
            }
            if (this.operator == Operator.LACKS_KEY) {
                return Boolean.valueOf(!hasKey((String) this.value, values));
            }
            if (this.operator == Operator.IS_KNOWN_OPERATOR) {
                // These two operators check whether the stored string itself parses as an operator
                // name; the lookup store is not consulted.
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNRECOGNIZED);
            }
            if (this.operator == Operator.IS_UNKNOWN_OPERATOR) {
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNRECOGNIZED);
            }
            Logger.warning(tag, strings[10] + operatorName(this.operator));
            return null;
        }
    }

    /**
     * Precondition: predicate is non-null, which matches2 and toJsonFor check first. A null result
     * calls the predicate's onValueMissing hook before it is returned.
     */
    private Object getValue(EvalContext context) {
        if (this.valueType != ValueType.SCALAR && this.valueType != ValueType.LIST && this.valueType != ValueType.MAP && this.valueType != ValueType.SET) {
            throw new IllegalStateException(strings[87]);
        }
        Object actualValue = this.predicate.valueFor(context);
        if (actualValue == null) {
            this.predicate.onValueMissing();
        }
        return actualValue;
    }

    /**
     * Checks key presence first, so missing keys and keys mapped to null both give null. A
     * RuntimeException from the store is logged and treated as a missing value.
     */
    private static Object lookupValue(String key, ValueLookup values) {
        if (!hasKey(key, values)) {
            return null;
        }
        try {
            Object value = values.get(key);
            if (value == null) {
                Logger.debugFallback(tag, strings[32] + key);
            }
            return value;
        } catch (RuntimeException exception) {
            Logger.warningThrowable(tag, strings[34] + key, exception);
            Logger.debugFallback(tag, strings[33] + key);
            return null;
        }
    }

    /**
     * Logs each miss at debug level, so it is called from both lookupValue and the key-check
     * operators.
     */
    private static boolean hasKey(String key, ValueLookup values) {
        boolean hasKey = values.contains(key);
        if (!hasKey) {
            Logger.debugFallback(tag, strings[16] + key + strings[15]);
        }
        return hasKey;
    }

    /**
     * Unrecognized names are logged but still returned as UNRECOGNIZED; valueTypeOf then maps that
     * to INVALID.
     */
    static Operator parseOperator(String operatorName) {
        Operator parsed = Operator.fromString(operatorName);
        if (parsed == Operator.UNRECOGNIZED) {
            Logger.warningFallback(tag, strings[28] + operatorName + strings[29]);
        }
        return parsed;
    }

    /**
     * Logs a warning for UNRECOGNIZED but still returns its text, so serialization and log
     * messages never fail on it.
     */
    static String operatorName(Operator op) {
        if (op == Operator.UNRECOGNIZED) {
            Logger.warning(tag, strings[88] + op + strings[89]);
        }
        return op.toString();
    }

    /**
     * Operators outside the table, including UNRECOGNIZED, map to INVALID with a warning rather
     * than an exception.
     */
    static ValueType valueTypeOf(Operator op) {
        if (operatorTypes.containsKey(op)) {
            return operatorTypes.get(op);
        }
        Logger.warning(tag, strings[30] + op + strings[31]);
        return ValueType.INVALID;
    }

    // Rethrows any throwable without requiring a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the method never
        // returns, and its RuntimeException return type only lets callers write throw
        // sneakyThrow(...) to end a path.
        throw (T) thrown;
    }
}
