/*
 * Base of every request builder, using the self-typed generic T so each setter returns the
 * concrete subclass for chaining. It holds the fields common to all requests: the core, a name,
 * start and end times, count, limit, offset and extras. Each subclass adds its own fields and
 * implements build to produce its request type E. toJson serializes the common fields plus the
 * target into a positional array.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends DebugFlags> implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * Set once in the constructor. It may be null; toJson then writes null for both the app key
     * and the device id.
     */
    private final Core core;
    private String name;
    private long startTime;
    private long endTime;
    private long count;
    private long limit;
    private long offset;
    private Map<String, Object> extras;

    public RequestBuilder(Core core) {
        this.core = core;
    }

    /**
     * Subclasses return this, typed as T, so every setter in the hierarchy can return the concrete
     * builder.
     */
    protected abstract T self();

    public Core getCore(){
        return core;
    }

    public T setName(String name){
        this.name = name;
        return self();
    }

    public T setStartTime(long startTime){
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime){
        this.endTime = endTime;
        return self();
    }

    public T setCount(long count){
        this.count = count;
        return self();
    }

    public T setLimit(long limit){
        this.limit = limit;
        return self();
    }

    public T setOffset(long offset){
        this.offset = offset;
        return self();
    }

    public T setExtras(Map<String, Object> extras){
        this.extras = extras;
        return self();
    }

    public Map<String, Object> getExtras(){
        return extras;
    }

    public abstract E build();

    /**
     * Null unless a subclass overrides it; a null target is written as null in slot 9 of toJson.
     */
    public FeatureType getTarget(){
        return null;
    }

    public long getCount(){
        return count;
    }

    public long getLimit(){
        return limit;
    }

    // The entry as posted: its fields in order (the app key and device of the core first).
    JSONArray toJson() throws JSONException {
        // Ten slots in fixed positions: 0 app key, 1 device id, 2 name, 3 start, 4 end, 5 count, 6
        // limit, 7 offset, 8 extras, 9 target enum name. Unset numeric fields appear as 0.
        JSONArray json = new JSONArray();
        json.put(core == null ? null : core.appKey).put(core == null ? null : core.deviceId);
        json.put(name).put(startTime).put(endTime).put(count).put(limit).put(offset);
        json.put(extras == null ? null : new JSONObject(extras));
        json.put(getTarget() == null ? null : getTarget().name());
        return json;
    }

}
