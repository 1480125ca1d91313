/*
 * Holds the base HTTP and MQTT addresses and the backend endpoints built from the HTTP one, all as
 * mutable static fields. The static block fills them with the local defaults when the class loads.
 * changeServiceUrls recomputes every field together, so endpoints never mix two base addresses.
 */
package com.garreza.peach;

/**
 * Addresses of the app's backend and MQTT broker. Every address is derived from the two base
 * addresses, which come from the settings (MainApp) and default to this machine.
 */
public class ServiceList
{
    public static final String DEFAULT_HTTP_SERVICE_URL = "http://127.0.0.1:18600/";
    public static final String DEFAULT_MQTT_SERVICE_URL = "tcp://127.0.0.1:1883";

    public static String HTTP_SERVICE_URL;
    public static String MQTT_SERVICE_URL;
    public static String MAIN_DATA_URL;
    public static String PLAY_SOURCES_URL;
    public static String APP_LIST_URL;
    public static String SEARCH_URL;
    public static String VOD_SEARCH;
    public static String QRCODE_URL;
    public static String CAST_QRCODE_URL;
    public static String GET_QRCODE;
    public static String CROSS_FILTER_QR_CODE;
    public static String SITE_SEARCH_QRCODE;

    static
    {
        changeServiceUrls(DEFAULT_HTTP_SERVICE_URL, DEFAULT_MQTT_SERVICE_URL);
    }

    public static void changeServiceUrls(String httpServiceUrl, String mqttServiceUrl)
    {
        HTTP_SERVICE_URL = httpServiceUrl.endsWith("/") ? httpServiceUrl : httpServiceUrl + "/";
        // The MQTT address is stored exactly as given, with no slash added.
        MQTT_SERVICE_URL = mqttServiceUrl;
        MAIN_DATA_URL = HTTP_SERVICE_URL + "api/main";
        PLAY_SOURCES_URL = HTTP_SERVICE_URL + "api/playSources";
        APP_LIST_URL = HTTP_SERVICE_URL + "api/appList";
        SEARCH_URL = HTTP_SERVICE_URL + "api/search";
        VOD_SEARCH = HTTP_SERVICE_URL + "api/vodSearch";
        QRCODE_URL = HTTP_SERVICE_URL + "qrcode/weixin";
        CAST_QRCODE_URL = HTTP_SERVICE_URL + "qrcode/cast";
        GET_QRCODE = HTTP_SERVICE_URL + "qrcode/get";
        CROSS_FILTER_QR_CODE = HTTP_SERVICE_URL + "qrcode/crossFilter";
        SITE_SEARCH_QRCODE = HTTP_SERVICE_URL + "qrcode/siteSearch";
    }
}
