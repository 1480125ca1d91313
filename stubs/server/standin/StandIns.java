// Starts the stand-in servers of stubs/ (each on this machine) once per JVM, for tests and the
// start command. The MQTT broker is Debian's mosquitto, started outside (.ci/run, README).
package standin;

import com.garreza.peach.presenter.DoubanDetailsPresenter;
import com.garreza.peach.presenter.DoubanSearchPresenter;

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
            String api = DoubanServer.ADDRESS + "/api/v2/";
            DoubanDetailsPresenter.DETAIL_URL = api + "%s/%s?apiKey=%s";
            DoubanDetailsPresenter.TRAILERS_URL = api + "%s/%s/trailers?start=%d&count=%d&apiKey=%s";
            DoubanDetailsPresenter.PHOTOS_URL = api + "%s/%s/photos?start=%d&count=%d&apiKey=%s";
            DoubanDetailsPresenter.REVIEWS_URL = api + "%s/%s/reviews?start=%d&count=%d&apiKey=%s";
            DoubanDetailsPresenter.RECOMMENDATIONS_URL = api + "%s/%s/recommendations?start=%d&count=%d&apiKey=%s";
            DoubanSearchPresenter.SEARCH_URL = api + "search/movie?q=%s&start=%d&count=%d&apiKey=%s";
            SitesServer.startServer();
        }
    }
}
