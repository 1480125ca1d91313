/*
 * A HashMap with a chainable set, null-tolerant typed getters and fastjson conversion in both
 * directions. The getters coerce loosely: strings, numbers and booleans convert into each other,
 * and nested values of any form become Kv through JSON when needed.
 */
package com.garreza.peach.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key/value map that all data travels in. Nested maps and lists read through getAsKv and
 * getAsKvList are converted to Kv once and stored back, so changes to them stay in this map.
 */
public class Kv extends HashMap<String, Object>
{
    public static Kv by(String key, Object value)
    {
        return new Kv().set(key, value);
    }

    public static Kv create()
    {
        return new Kv();
    }

    public static Kv fromJson(String json)
    {
        Kv kv = new Kv();
        if(json != null && !json.trim().isEmpty())
        {
            // Null or blank text yields an empty Kv; otherwise only the top-level entries are
            // copied in.
            kv.putAll(JSON.parseObject(json));
        }
        return kv;
    }

    public Kv set(String key, Object value)
    {
        put(key, value);
        return this;
    }

    public Kv set(Map<String, Object> map)
    {
        putAll(map);
        return this;
    }

    public String getStr(String key)
    {
        Object value = get(key);
        // Strings come back unchanged, numbers and booleans through toString, anything else as its
        // JSON, e.g. a list of 1 and 2 gives [1,2].
        return value == null ? null : value instanceof String ? (String) value : value instanceof Number || value instanceof Boolean ? value.toString() : json(value);
    }

    public Integer getInt(String key)
    {
        Object value = get(key);
        // Text is trimmed and parsed, so " 12 " gives 12, while "12.5" throws
        // NumberFormatException, which getToInt catches.
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public int getToInt(String key, int defaultValue)
    {
        try
        {
            Integer value = getInt(key);
            return value == null ? defaultValue : value;
        }
        catch(NumberFormatException e)
        {
            try
            {
                // A second try goes through double: "12.5" gives 12, and text such as "abc" falls
                // back to defaultValue.
                return (int) Double.parseDouble(get(key).toString().trim());
            }
            catch(NumberFormatException e1)
            {
                return defaultValue;
            }
        }
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object value = get(key);
        if(value == null)
        {
            return defaultValue;
        }
        if(value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if(value instanceof Number)
        {
            return ((Number) value).intValue() != 0;
        }
        // Text counts as true only for "true" in any case or exactly "1".
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }

    @SuppressWarnings("unchecked")
    public <T> T getAs(String key)
    {
        return (T) get(key);
    }

    @SuppressWarnings("unchecked")
    public Kv getAsKv(String key)
    {
        Object value = get(key);
        if(value == null || value instanceof Kv)
        {
            return (Kv) value;
        }
        // Strings are parsed, maps copied and other objects round-tripped through JSON; storing
        // the result back makes later calls return this same Kv.
        Kv kv = value instanceof String ? fromJson((String) value) : value instanceof Map ? new Kv().set((Map<String, Object>) value) : fromJson(json(value));
        put(key, kv);
        return kv;
    }

    @SuppressWarnings("unchecked")
    public List<Kv> getAsKvList(String key)
    {
        Object value = get(key);
        if(value == null)
        {
            return null;
        }
        List<Object> items = value instanceof String ? JSON.parseArray((String) value) : value instanceof List ? (List<Object>) value : JSON.parseArray(json(value));
        List<Kv> list = new ArrayList<>();
        for(Object item : items)
        {
            list.add(item == null || item instanceof Kv ? (Kv) item : item instanceof Map ? new Kv().set((Map<String, Object>) item) : fromJson(item instanceof String ? (String) item : json(item)));
        }
        // Each call stores a fresh list holding the converted Kv objects, so edits to the elements
        // persist. A list returned earlier stays the stored one only until the next call.
        put(key, list);
        return list;
    }

    public String toJson()
    {
        return json(this);
    }

    private static String json(Object value)
    {
        // Repeated references are written out in full instead of as fastjson $ref markers.
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }
}
