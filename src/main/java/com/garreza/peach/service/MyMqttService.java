/*
 * Subscribes to a topic named by the device UUID and passes each message's text to
 * DeviceServer.dispatch. The client is built in onCreate and connected on its own thread;
 * connectComplete subscribes and messageArrived dispatches. The static client is shared by
 * onCreate, onDestroy and the connect thread, which compares it with its own client once connect
 * returns.
 */
package com.garreza.peach.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garreza.peach.MainApp;
import com.garreza.peach.ServiceList;
import com.garreza.peach.server.DeviceServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Connects to the MQTT broker at ServiceList.MQTT_SERVICE_URL and turns the messages of this
 * device's topic into the same events as DeviceServer's commands.
 */
public class MyMqttService extends Service
{
    /**
     * volatile because the connect thread reads it while the main thread may clear it in
     * onDestroy.
     */
    private static volatile MqttClient client;

    public static boolean isRunning()
    {
        return client != null && client.isConnected();
    }

    /** The topic a phone publishes this device's commands to. */
    public static String topic()
    {
        return "peach/device/" + MainApp.getInstance().getDeviceUuid();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        final String topic = topic();
        try
        {
            // The client id uses the same UUID as the topic, and an MQTT broker keeps one session
            // per client id, so a second connection with this id replaces the first.
            final MqttClient mqtt = new MqttClient(ServiceList.MQTT_SERVICE_URL, "peach-" + MainApp.getInstance().getDeviceUuid(), new MemoryPersistence());
            client = mqtt;
            final MqttConnectOptions options = new MqttConnectOptions();
            // With automatic reconnect, connectComplete runs again after each reconnect, and it
            // subscribes again there because a clean session does not keep subscriptions.
            options.setAutomaticReconnect(true);
            options.setConnectionTimeout(5);
            mqtt.setCallback(new MqttCallbackExtended()
            {
                @Override
                public void connectComplete(boolean reconnect, String serverURI)
                {
                    try
                    {
                        // QoS 1 delivers at least once, so a command can arrive twice and then be
                        // posted twice.
                        mqtt.subscribe(topic, 1);
                    }
                    catch(MqttException e)
                    {
                        Log.e("MyMqttService", "subscribe", e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause)
                {
                }

                @Override
                public void messageArrived(String t, MqttMessage message)
                {
                    // The payload is read as UTF-8 text; a text that is not a command, or that
                    // names an unknown action, is only logged.
                    if(!DeviceServer.dispatch(new String(message.getPayload(), StandardCharsets.UTF_8)))
                    {
                        Log.w("MyMqttService", "bad command: " + message);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token)
                {
                }
            });
            // connect blocks on the network, which Android does not allow on the main thread,
            // where onCreate runs.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mqtt.connect(options);
                    }
                    catch(MqttException e)
                    {
                        Log.e("MyMqttService", "broker not reached: " + ServiceList.MQTT_SERVICE_URL, e);
                        // A failed first connect is not retried here, and isRunning stays false
                        // until the service is created again.
                        return;
                    }
                    // Destroyed while this connect was in progress, which onDestroy cannot end: the
                    // connection is ended here, so it does not keep taking the device's session over.
                    if(client != mqtt)
                    {
                        close(mqtt);
                    }
                }
            }, "mqtt-connect").start();
        }
        catch(MqttException e)
        {
            Log.e("MyMqttService", "bad broker address", e);
        }
    }

    @Override
    public void onDestroy()
    {
        // Clearing client before closing lets a connect thread that is still running see that
        // client differs from its own client, and close its client itself.
        MqttClient mqtt = client;
        client = null;
        if(mqtt != null)
        {
            close(mqtt);
        }
        super.onDestroy();
    }

    private static void close(MqttClient mqtt)
    {
        try
        {
            // A quiesce time of 0 and a 1000 ms disconnect timeout end the connection without
            // waiting for work in flight; close(true) then releases the client even if it did not
            // fully disconnect.
            mqtt.disconnectForcibly(0, 1000);
            mqtt.close(true);
        }
        catch(MqttException e)
        {
            Log.w("MyMqttService", "disconnect", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
