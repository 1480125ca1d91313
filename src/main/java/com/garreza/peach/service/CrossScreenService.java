/*
 * Keeps one DeviceServer listening while this service exists: it is started in onCreate and
 * stopped in onDestroy.
 */
package com.garreza.peach.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garreza.peach.server.DeviceServer;

import java.io.IOException;

/**
 * Runs DeviceServer while the service lives.
 */
public class CrossScreenService extends Service
{
    /**
     * Static so isRunning can be asked from anywhere without binding; it is null when the server
     * was never started or when start failed.
     */
    private static DeviceServer server;

    public static boolean isRunning()
    {
        return server != null && server.isAlive();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if(isRunning())
        {
            return;
        }
        server = new DeviceServer();
        try
        {
            // The second argument makes the server's threads daemon threads, so they do not keep
            // the process alive.
            server.start(DeviceServer.SOCKET_READ_TIMEOUT, true);
        }
        catch(IOException e)
        {
            Log.e("CrossScreenService", "DeviceServer not started", e);
            server = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to re-create the service after killing it; that runs
        // onCreate, which starts the server again.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        if(server != null)
        {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
