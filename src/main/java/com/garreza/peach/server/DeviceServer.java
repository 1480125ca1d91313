/*
 * Turns a phone's command into a bus event, over HTTP through serve and over MQTT through the
 * one-text dispatch. Both routes parse the data into a Kv and end in post, which maps the action
 * name to its event and posts it on RxBus2. serve answers each request with JSON {code, message}:
 * code 0 when the command was posted or the path is not /command, and 1 for an unreadable body or
 * a rejected command.
 */
package com.garreza.peach.server;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.CastVodEvent;
import com.garreza.peach.rxjava.CrossFilterEvent;
import com.garreza.peach.rxjava.InstallAPKEvent;
import com.garreza.peach.rxjava.PhoneLinkEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.SiteSearchEvent;
import com.garreza.peach.rxjava.UpdateProgressEvent;
import com.garreza.peach.rxjava.WeiXinSignedEvent;
import com.garreza.peach.rxjava.WxInputEvent;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP server a phone reaches through the QR codes. A command is
 * GET or POST /command?action=<name>&data=<json object>; MQTT messages carry the same command as
 * {"action":..,"data":{..}}. Each command becomes its bus event.
 */
public class DeviceServer extends NanoHTTPD
{
    public static final int PORT = 18700;

    public DeviceServer()
    {
        super(PORT);
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Map<String, String> params = new HashMap<>();
        try
        {
            // For a form-encoded POST, parseBody merges the form fields into the session's
            // parameters; the map passed in only receives non-form content.
            session.parseBody(params);
        }
        catch(Exception e)
        {
            return answer(Response.Status.BAD_REQUEST, 1, "bad body");
        }
        // The map that parseBody filled is dropped here, so action and data come only from the
        // query string or the form fields.
        params = session.getParms();
        if(!"/command".equals(session.getUri()))
        {
            return answer(Response.Status.OK, 0, "ok");
        }
        // Example: action=link&data={"phoneName":"TV"} posts PhoneLinkEvent("TV") and answers 200
        // with code 0. A missing action reaches post as null and answers 400 with code 1.
        return dispatch(params.get("action"), params.get("data")) ? answer(Response.Status.OK, 0, "ok")
                : answer(Response.Status.BAD_REQUEST, 1, "bad command");
    }

    private static Response answer(Response.Status status, int code, String message)
    {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", Kv.by("code", code).set("message", message).toJson());
    }

    /** A command as one JSON text {"action":..,"data":{..}}: false when it is not one. */
    public static boolean dispatch(String json)
    {
        try
        {
            Kv command = Kv.fromJson(json);
            // A command without "data" gets an empty Kv, so post never reads keys from null.
            Kv data = command.getAsKv("data");
            return post(command.getStr("action"), data == null ? Kv.create() : data);
        }
        catch(RuntimeException e)
        {
            return false;
        }
    }

    /** Posts the event of a command: false for an unknown action or data that is no JSON object. */
    public static boolean dispatch(String action, String json)
    {
        Kv d;
        try
        {
            d = Kv.fromJson(json);
        }
        catch(RuntimeException e)
        {
            return false;
        }
        return post(action, d);
    }

    private static boolean post(String action, Kv d)
    {
        Object event;
        // Switching on a null String throws NullPointerException, so a missing action is matched
        // as "" and falls to default.
        switch(action == null ? "" : action)
        {
            case "link": event = new PhoneLinkEvent(d.getStr("phoneName")); break;
            case "cast": event = new CastVodEvent(d.getStr("sourceSite"), d.getStr("title"), d.getStr("subTitle"), d.getStr("url"), d.getStr("vodId"), d.getStr("image")); break;
            case "wxInput": event = new WxInputEvent(d.getStr("keyword"), d.getStr("vodType")); break;
            case "crossFilter": event = new CrossFilterEvent(d.getStr("type"), d.getStr("special"), d.getStr("genre"), d.getStr("area"), d.getStr("year"), d.getStr("sort")); break;
            case "siteSearch": event = new SiteSearchEvent(d.getStr("keyword"), d.getStr("vodType"), d.getStr("site")); break;
            case "install": event = new InstallAPKEvent(d.getStr("url")); break;
            case "progress": event = new UpdateProgressEvent(d.getStr("status")); break;
            case "signed": event = new WeiXinSignedEvent(); break;
            default: return false;
        }
        // RxBus2 delivers on the caller's thread, so subscribers run on the NanoHTTPD request
        // thread or on the MQTT callback thread.
        RxBus2.getInstance().post(event);
        return true;
    }
}
