/*
 * Checks that Kv turns nested maps, lists and JSON text into Kv values that write back into the
 * owning map, and that it reads numbers and flags leniently and survives a JSON round trip. It
 * needs no running app.
 */
package com.garreza.peach.entity;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class KvTest
{
    @Test
    public void convertsNestedValuesAndKeepsChangesInTheMap()
    {
        Map<String, Object> inner = new HashMap<>();
        inner.put("id", 7L);
        // "list" mixes a raw map with JSON text, and "text" holds JSON text, so every kind of
        // conversion is exercised.
        Kv kv = Kv.by("detail", inner).set("list", Arrays.asList(inner, "{\"id\":8}")).set("text", "{\"a\":1}");
        kv.getAsKv("detail").set("title", "T");
        assertEquals("T", kv.getAsKv("detail").getStr("title"));
        // getAsKv stores its converted Kv in place of the plain map, so the same object comes back
        // and the "title" write survives.
        assertSame(kv.getAsKv("detail"), kv.get("detail"));
        List<Kv> list = kv.getAsKvList("list");
        assertEquals("8", list.get(1).getStr("id"));
        list.get(0).set("x", 1);
        // The converted list is stored back too: a change made to its first element is seen when
        // the list is read again.
        assertEquals(1, (int) kv.getAsKvList("list").get(0).getInt("x"));
        assertEquals(1, (int) kv.getAsKv("text").getInt("a"));
        // Missing keys give null, not an empty Kv or an empty list.
        assertNull(kv.getAsKv("missing"));
        assertNull(kv.getAsKvList("missing"));
    }

    @Test
    public void readsNumbersTextsAndFlagsLeniently()
    {
        Kv kv = Kv.fromJson("{\"n\":\"12\",\"d\":3.0,\"bad\":\"x\",\"f\":\"true\",\"one\":1}");
        // getToInt parses "12", truncates 3.0 to 3, and falls back to the default for text that is
        // not a number or for a missing key.
        assertEquals(12, kv.getToInt("n", 0));
        assertEquals(3, kv.getToInt("d", 0));
        assertEquals(5, kv.getToInt("bad", 5));
        assertEquals(5, kv.getToInt("none", 5));
        assertTrue(kv.getBoolean("f", false));
        // getBoolean accepts the text "true" and the number 1.
        assertTrue(kv.getBoolean("one", false));
        assertFalse(kv.getBoolean("none", false));
        assertEquals(Kv.fromJson(kv.toJson()), kv);
        // Null JSON yields an empty Kv rather than null.
        assertTrue(Kv.fromJson(null).isEmpty());
    }
}
