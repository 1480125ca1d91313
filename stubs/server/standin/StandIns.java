// Starts the stand-in servers of stubs/ (each on this machine) once per JVM, for tests and the
// start command. The MQTT broker is Debian's mosquitto, started outside (.ci/run, README).
package standin;

import com.garreza.peach.presenter.DoubanPresenter;
import com.garreza.peach.presenter.MovieContentFragmentPresenter;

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
            DoubanPresenter.TAG_SEARCH_URL = DoubanServer.ADDRESS + "/j/new_search_subjects";
            MovieContentFragmentPresenter.TAGS_URL = DoubanServer.ADDRESS + "/j/search_tags";
            MovieContentFragmentPresenter.SUBJECTS_URL = DoubanServer.ADDRESS + "/j/search_subjects";
        }
    }
}
