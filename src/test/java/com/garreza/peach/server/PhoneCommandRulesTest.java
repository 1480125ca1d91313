/*
 * Feeds phone commands straight into DeviceServer.dispatch and checks that each known command
 * posts its event on RxBus2 with fields taken from the JSON. Unknown commands, bad JSON and
 * non-object payloads are refused and post nothing. Launch.sendCommand checks the HTTP reply for
 * bad commands. The events are checked right after dispatch, with no idling in between.
 */
package com.garreza.peach.server;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.rxjava.CastVodEvent;
import com.garreza.peach.rxjava.CrossFilterEvent;
import com.garreza.peach.rxjava.InstallAPKEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SiteSearchEvent;
import com.garreza.peach.rxjava.UpdateProgressEvent;
import com.garreza.peach.rxjava.WeiXinSignedEvent;
import com.garreza.peach.rxjava.WxInputEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneCommandRulesTest extends AppTestBase
{
    @Test
    public void eachCommandBecomesItsEvent()
    {
        List<Object> events = new ArrayList<>();
        // Subscribing to Object.class catches every event in posting order, so each index matches
        // the order of dispatch.
        RxBus2.getInstance().toObservable(Object.class).subscribe(events::add);
        assertTrue(DeviceServer.dispatch("link", "{\"phoneName\":\"p\"}"));
        assertTrue(DeviceServer.dispatch("cast", "{\"title\":\"t\",\"subTitle\":\"s\",\"url\":\"u\",\"vodId\":\"7\"}"));
        assertTrue(DeviceServer.dispatch("wxInput", "{\"keyword\":\"k\",\"vodType\":\"1\"}"));
        // A numeric year of 2020 arrives as the text "2020", as status 3 arrives as "3".
        assertTrue(DeviceServer.dispatch("crossFilter", "{\"type\":\"movie\",\"genre\":\"g\",\"year\":2020}"));
        assertTrue(DeviceServer.dispatch("siteSearch", "{\"keyword\":\"k\",\"site\":\"1090s\"}"));
        assertTrue(DeviceServer.dispatch("install", "{\"url\":\"a.apk\"}"));
        assertTrue(DeviceServer.dispatch("progress", "{\"status\":3}"));
        // The single-argument form takes the command from the JSON's "action" field.
        assertTrue(DeviceServer.dispatch("{\"action\":\"signed\"}"));
        assertEquals("p", ((PhoneLinkEvent) events.get(0)).getPhoneName());
        assertEquals("u", ((CastVodEvent) events.get(1)).getUrl());
        assertEquals("7", ((CastVodEvent) events.get(1)).getVodId());
        assertEquals("k", ((WxInputEvent) events.get(2)).getKeyword());
        assertEquals("2020", ((CrossFilterEvent) events.get(3)).getYear());
        assertEquals("1090s", ((SiteSearchEvent) events.get(4)).getSite());
        assertEquals("a.apk", ((InstallAPKEvent) events.get(5)).getUrl());
        assertEquals("3", ((UpdateProgressEvent) events.get(6)).getStatus());
        assertTrue(events.get(7) instanceof WeiXinSignedEvent);
        // Each command posts exactly one event.
        assertEquals(8, events.size());
    }

    @Test
    public void badCommandsAreRefused() throws Exception
    {
        List<Object> events = new ArrayList<>();
        RxBus2.getInstance().toObservable(Object.class).subscribe(events::add);
        assertFalse(DeviceServer.dispatch("reboot", "{}"));
        assertFalse(DeviceServer.dispatch("link", "not json"));
        // A JSON array is refused, because the payload must be an object.
        assertFalse(DeviceServer.dispatch("[1,2]"));
        // Over HTTP, broken JSON and an empty command both get status 400 with code 1.
        assertEquals("400 {\"code\":1,\"message\":\"bad command\"}", Launch.sendCommand("cast", "{broken"));
        assertEquals("400 {\"code\":1,\"message\":\"bad command\"}", Launch.sendCommand("", null));
        // Refused commands post nothing, whether dispatched directly or over HTTP.
        assertEquals(0, events.size());
    }
}
