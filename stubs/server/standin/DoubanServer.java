// Stand-in for douban's API (an outside site that cannot be reached here), on this machine only.
// DoubanSubjects answers the subject paths (detail, trailers, photos, reviews, recommendations,
// search); DoubanTags the tag lists and tag search. Runs and tests point the douban presenters'
// address templates at ADDRESS.
package standin;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class DoubanServer extends NanoHTTPD
{
    public static final int PORT = 18602;
    public static final String ADDRESS = "http://127.0.0.1:" + PORT;

    public DoubanServer()
    {
        super("127.0.0.1", PORT);
    }

    public static void startServer()
    {
        try
        {
            new DoubanServer().start(SOCKET_READ_TIMEOUT, false);
        }
        catch(IOException e)
        {
            // one is running already
        }
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Response response = DoubanSubjects.serve(session.getUri(), session.getParms());
        if(response == null)
        {
            response = DoubanTags.serve(session.getUri(), session.getParms());
        }
        return response != null ? response : newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such path");
    }
}
