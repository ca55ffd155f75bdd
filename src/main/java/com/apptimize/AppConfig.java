/*
 * Holds one immutable set of client settings: four optional Long intervals, four name lists, a
 * string attribute map and a list of excluded names. These can be read from JSON and written back
 * to it. fromJson reads each value under a key taken from the decoded string table, and the
 * constructor copies every collection into an unmodifiable list or map and derives a digest from
 * the four name lists. toJson writes back only the non-null values, under a second set of table
 * keys. getFeatureTypes turns the excluded names into the feature types the client may use, and
 * several loops stop after their first element when the shared ControlFlags.shortCircuit flag is
 * set.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements Serializable {

    /**
     * Built once at class load by decode and read only by index. Entry 0 prefixes a warning, 1 is
     * an exception message, and 2 to 12 are toString labels. fromJson reads its keys from entries
     * 13 to 22, while toJson writes under entries 23 to 32, so the read and write keys are
     * separate entries.
     */
    private static final String[] strings = {
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar("")),
            decode(maskSingleChar(""))
    };

    /**
     * Tag passed to Logger.warning when an excluded name has no entry in featureTypes.
     */
    private static final String simpleName = AppConfig.class.getSimpleName();

    /**
     * A null interval means not set; fromJson turns both a missing key and a zero value into null,
     * and toJson then leaves the key out.
     */
    final Long idleTimeout;
    final Long expiryTime;
    final Long retryInterval;
    final Long refreshInterval;

    /**
     * Each list is an unmodifiable copy or null; toJson omits a null list but writes an empty list
     * as an empty array.
     */
    final List<String> eventNames;
    final List<String> featureNames;
    final List<String> tagNames;
    final List<String> keyNames;

    final Map<String, String> attributes;

    /**
     * Derived only from the four name lists, so intervals, attributes and excluded names never
     * change it.
     */
    private final String digest;

    /**
     * Single-element defaults shared by DEFAULT and NONE; the constructor still copies them.
     */
    static final List<String> defaultEventNames = Collections.unmodifiableList(Collections.singletonList(decode(maskSingleChar(""))));
    static final List<String> defaultKeyNames = Collections.unmodifiableList(Collections.singletonList(decode(maskSingleChar(""))));
    static final List<String> defaultTagNames = Collections.unmodifiableList(Collections.singletonList(decode(maskSingleChar(""))));
    static final List<String> defaultFlagNames = Collections.unmodifiableList(Collections.singletonList(decode(maskSingleChar(""))));
    static final Map<String, String> defaultAttributes = Collections.unmodifiableMap(Collections.singletonMap(decode(maskSingleChar("")), decode(maskSingleChar(""))));

    /**
     * Arguments are positional: the fifth to eighth fill eventNames, featureNames, tagNames and
     * keyNames in that order. The empty excluded list makes getFeatureTypes remove nothing.
     */
    public static final AppConfig DEFAULT = new AppConfig(
            600000L,
            86400000L,
            120000L,
            7200000L,
            defaultEventNames,
            defaultKeyNames,
            defaultTagNames,
            defaultFlagNames,
            defaultAttributes,
            new ArrayList<String>());

    /**
     * Built from the same four lists as DEFAULT, so its digest comes from the same inputs, but its
     * intervals and excluded names are null.
     */
    public static final AppConfig NONE = new AppConfig(null, null, null, null,
            defaultEventNames,
            defaultKeyNames,
            defaultTagNames,
            defaultFlagNames,
            defaultAttributes,
            null);

    /**
     * Every collection is copied, so later changes to the caller's list or map don't reach this
     * object; a null collection stays null.
     */
    AppConfig(Long idleTimeout, Long expiryTime, Long retryInterval, Long refreshInterval, List<String> eventNames, List<String> featureNames, List<String> tagNames, List<String> keyNames, Map<String, String> attributes, List<String> excludedNames) {
        this.idleTimeout = idleTimeout;
        this.expiryTime = expiryTime;
        this.retryInterval = retryInterval;
        this.refreshInterval = refreshInterval;
        this.eventNames = copyList(eventNames);
        this.featureNames = copyList(featureNames);
        this.tagNames = copyList(tagNames);
        this.keyNames = copyList(keyNames);
        this.attributes = copyMap(attributes);
        // Hashes the caller's lists, not the copies just stored; the contents are equal at this
        // point.
        this.digest = ConfigHasher.digestOfLists(eventNames, featureNames, tagNames, keyNames);
        this.excludedNames = copyList(excludedNames);
    }

    /**
     * Keeps null as null so an absent list stays distinguishable from an empty one. The new
     * ArrayList detaches the result from the caller's list before it is wrapped.
     */
    private static List<String> copyList(List<String> list) {
        if (list == null) {
            return null;
        } else {
            return Collections.unmodifiableList(new ArrayList<>(list));
        }
    }

    /**
     * Same rule as copyList: null passes through, and otherwise a detached HashMap copy is wrapped
     * unmodifiable.
     */
    private static Map<String, String> copyMap(Map<String, String> map) {
        if (map == null) {
            return null;
        } else {
            return Collections.unmodifiableMap(new HashMap<>(map));
        }
    }

    /**
     * optLong yields 0 for a missing key, so both {} and a value of 0 give a null interval. A
     * negative number is kept as it is. Missing list or attribute keys give null, not the
     * defaults.
     */
    public static AppConfig fromJson(JSONObject jsonObject) {
        Long idleTimeout = jsonObject.optLong(strings[17]);
        if (idleTimeout == 0) {
            idleTimeout = null;
        }

        Long expiryTime = jsonObject.optLong(strings[22]);
        if (expiryTime == 0) {
            expiryTime = null;
        }

        Long retryInterval = jsonObject.optLong(strings[16]);
        if (retryInterval == 0) {
            retryInterval = null;
        }

        Long refreshInterval = jsonObject.optLong(strings[15]);
        if (refreshInterval == 0) {
            refreshInterval = null;
        }

        List<String> eventNames = readStringList(jsonObject, strings[19]);
        List<String> featureNames = readStringList(jsonObject, strings[13]);
        List<String> tagNames = readStringList(jsonObject, strings[18]);
        List<String> keyNames = readStringList(jsonObject, strings[14]);

        // A null result here makes getFeatureTypes return every known type.
        List<String> excludedNames = readStringList(jsonObject, strings[21]);

        Map<String, String> attributes = readAttributes(jsonObject, strings[20]);

        return new AppConfig(idleTimeout, expiryTime, retryInterval, refreshInterval, eventNames, featureNames, tagNames, keyNames, attributes, excludedNames);
    }

    /**
     * Returns null when the key is absent or not an array, and otherwise a new list of the names
     * in array order. A null or empty name aborts with ConfigException. Any failure, including a
     * checked JSONException, leaves unchanged through sneakyThrow. With shortCircuit set, only the
     * first name is kept.
     */
    private static List<String> readStringList(JSONObject jsonObject, String key) {
        try {
            boolean shortCircuit = ControlFlags.shortCircuit;
            List<String> result = null;

            JSONArray array = jsonObject.optJSONArray(key);
            if (array != null) {
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    final String name = array.getString(i);
                    // Rejecting blanks keeps every stored name non-empty.
                    if (name == null || "".equals(name)) {
                        throw new ConfigException(strings[1]);
                    }
                    result.add(name);
                    if (shortCircuit) {
                        break;
                    }
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Delegates conversion of the nested object to JsonMapParser.toTypedMap with String values. It
     * returns null when the key is missing or holds no object, and rethrows a JSONException
     * unchanged.
     */
    private static Map<String, String> readAttributes(JSONObject jsonObject, String key) {
        Map<String, String> result = null;

        JSONObject targetAttributes = jsonObject.optJSONObject(key);
        if (targetAttributes != null) {
            try {
                result = JsonMapParser.toTypedMap(targetAttributes, String.class);
            } catch (JSONException thrown) {
                throw sneakyThrow(thrown);
            }
        }
        return result;
    }

    /**
     * Mirrors fromJson but under entries 23 to 32 of the table; each null field is skipped rather
     * than written as JSON null.
     */
    public JSONObject toJson() throws JSONException {
        boolean shortCircuit = ControlFlags.shortCircuit;
        JSONObject result = new JSONObject();

        if (idleTimeout != null) {
            result.put(strings[29], idleTimeout);
        }

        if (expiryTime != null) {
            result.put(strings[24], expiryTime);
        }

        if (retryInterval != null) {
            result.put(strings[31], retryInterval);
        }

        if (refreshInterval != null) {
            result.put(strings[25], refreshInterval);
        }

        if (eventNames != null) {
            JSONArray array = new JSONArray();
            for (String eventName : eventNames) {
                array.put(eventName);
                if (shortCircuit) {
                    break;
                }
            }
            result.put(strings[26], array);
        }

        if (featureNames != null) {
            JSONArray array = new JSONArray();
            for (String featureName : featureNames) {
                array.put(featureName);
                if (shortCircuit) {
                    break;
                }
            }
            result.put(strings[27], array);
        }

        if (tagNames != null) {
            JSONArray array = new JSONArray();
            for (String tagName : tagNames) {
                array.put(tagName);
                if (shortCircuit) {
                    break;
                }
            }
            result.put(strings[28], array);
        }

        if (keyNames != null) {
            JSONArray array = new JSONArray();
            for (String keyName : keyNames) {
                array.put(keyName);
                if (shortCircuit) {
                    break;
                }
            }
            result.put(strings[30], array);
        }

        if (attributes != null) {
            JSONObject targetAttributes = new JSONObject();
            for (Map.Entry<String, String> attr : attributes.entrySet()) {
                targetAttributes.put(attr.getKey(), attr.getValue());
                if (shortCircuit) {
                    break;
                }
            }
            result.put(strings[23], targetAttributes);
        }

        // Written through the JSONArray constructor instead of a loop, so shortCircuit never
        // shortens this list.
        if (this.excludedNames != null) {
            result.put(strings[32], new JSONArray(this.excludedNames));
        }

        return result;
    }

    public Long getIdleTimeout() {
        return idleTimeout;
    }

    public Long getExpiryTime() {
        return expiryTime;
    }

    public Long getRetryInterval() {
        return retryInterval;
    }

    public Long getRefreshInterval() {
        return refreshInterval;
    }

    public List<String> getEventNames() {
        return eventNames;
    }

    public List<String> getFeatureNames() {
        return featureNames;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getDigest() {
        return digest;
    }

    /**
     * Compares only digests, so a config with different intervals or attributes but the same four
     * name lists counts as default.
     */
    public boolean isDefault() {
        return getDigest().equals(AppConfig.DEFAULT.getDigest());
    }

    /**
     * Compares all ten value fields but not digest, which is derived from four of them. hashCode
     * hashes the same ten fields, so equal objects hash equally. The instanceof check also returns
     * false for null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppConfig)) {
            return false;
        }

        AppConfig other = (AppConfig) o;

        // excludedNames has no getter, so the other object's field is read directly.
        return Objects.equals(idleTimeout, other.getIdleTimeout()) &&
                Objects.equals(expiryTime, other.getExpiryTime()) &&
                Objects.equals(retryInterval, other.getRetryInterval()) &&
                Objects.equals(refreshInterval, other.getRefreshInterval()) &&
                ObjectUtils.areEqual(eventNames, other.getEventNames()) &&
                ObjectUtils.areEqual(featureNames, other.getFeatureNames()) &&
                ObjectUtils.areEqual(tagNames, other.getTagNames()) &&
                ObjectUtils.areEqual(keyNames, other.getKeyNames()) &&
                ObjectUtils.areEqual(attributes, other.getAttributes()) &&
                ObjectUtils.areEqual(excludedNames, other.excludedNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idleTimeout, expiryTime, retryInterval, refreshInterval, eventNames, featureNames, tagNames, keyNames, attributes, excludedNames);
    }

    /**
     * Labels come from table entries 2 to 12. The digest is followed by a closing quote and the
     * whole text by a brace.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(strings[3]).append(idleTimeout);
        sb.append(strings[12]).append(expiryTime);
        sb.append(strings[11]).append(retryInterval);
        sb.append(strings[6]).append(refreshInterval);
        sb.append(strings[7]).append(eventNames);
        sb.append(strings[8]).append(featureNames);
        sb.append(strings[2]).append(tagNames);
        sb.append(strings[10]).append(keyNames);
        sb.append(strings[4]).append(attributes);
        sb.append(strings[5]).append(excludedNames);
        sb.append(strings[9]).append(digest).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Set only in the constructor; read by getFeatureTypes, equals, hashCode, toString and toJson.
     */
    final List<String> excludedNames;

    // This map holds names of the features that the client can receive, and the types they
    // belong to.
    private static final Map<String, FeatureType[]> featureTypes = new HashMap<>();

    static {
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.PROPERTIES});
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.WIDGETS});
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.LISTS});
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.TEXT, FeatureType.FONTS});
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.MESSAGES});
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.STYLES});
        featureTypes.put(decode(maskSingleChar("")), new FeatureType[]{FeatureType.LAYOUT, FeatureType.HIERARCHY, FeatureType.VISIBILITY});
    }

    /**
     * Starts from CORE plus every type listed in featureTypes, then removes the types mapped to
     * each excluded name. An unknown name is logged and otherwise skipped. For example, excluding
     * the name mapped to TEXT and FONTS leaves CORE and all other types. No entry in featureTypes
     * maps to CORE, so exclusion never removes it.
     */
    public Set<FeatureType> getFeatureTypes() {
        boolean shortCircuit = ControlFlags.shortCircuit;
        HashSet<FeatureType> availableFeatures = new HashSet<>();
        // This type is always included
        availableFeatures.add(FeatureType.CORE);

        for (FeatureType[] types : featureTypes.values()) {
            availableFeatures.addAll(Arrays.asList(types));
            if (shortCircuit) {
                break;
            }
        }
        // A null excluded list means nothing is removed.
        if (excludedNames == null && !shortCircuit) {
            return availableFeatures;
        }
        for (String featureName : excludedNames) {
            FeatureType[] types = featureTypes.get(featureName);
            if (types == null) {
                Logger.warning(simpleName, strings[0] + featureName);
                if (shortCircuit) {
                    availableFeatures.addAll(Arrays.asList(types));
                }
            } else {
                availableFeatures.removeAll(Arrays.asList(types));
            }
            if (shortCircuit) {
                break;
            }
        }

        return availableFeatures;
    }

    /**
     * Only a one-character string is changed, by XOR with 0x34; empty and longer strings pass
     * through unchanged. toCharArray returns a fresh array, so decode may overwrite it in place.
     */
    private static char[] maskSingleChar(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes an XOR-encoded string.
    private static String decode(char[] chars) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat; position 7, for instance, uses the key for position 2. Applying the same pass
        // twice restores the input. Interning makes equal results share one String instance.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is rethrown as it is, even
     * when it is a checked exception that is not declared. The RuntimeException return type lets
     * callers write throw sneakyThrow(...), though the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
