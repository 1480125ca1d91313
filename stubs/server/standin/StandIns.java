// Starts the stand-in servers of stubs/ (each on this machine) once per JVM, for tests and the
// start command. The MQTT broker is Debian's mosquitto, started outside (.ci/run, README).
package standin;

public class StandIns
{
    private static boolean started;

    public static synchronized void startAll()
    {
        if(!started)
        {
            started = true;
            BackendServer.startServer();
            DoubanServer.startServer();
            SitesServer.startServer();
        }
    }
}
