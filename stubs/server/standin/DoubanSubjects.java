// Part of the douban stand-in (DoubanServer): the subject paths (issue 6 fills it).
package standin;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response;

class DoubanSubjects
{
    /** The answer for this path, or null when the path is not one of these. */
    static Response serve(String path, Map<String, String> params)
    {
        return null;
    }
}
