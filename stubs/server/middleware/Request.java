// Stand-in for the app's middleware server (stubs/server): one request it received, as the tests read it.
package middleware;

import java.util.Collections;
import java.util.Map;

/**
 * One request the middleware stand-in received (see MiddlewareServer.requests()). path has no
 * query and no doubled or trailing slash, e.g. "/apiv2/credentials/login"; params are the query
 * fields and the form fields merged (form wins); header names are lower case.
 */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    /** HTTP status the server answered (0 while it is being answered). */
    public volatile int status;
    /** Who the auth parameter named once checked: a user name, "room:101", or "" (none or refused). */
    public volatile String caller = "";

    Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.headers = Collections.unmodifiableMap(headers);
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    @Override
    public String toString() {
        return method + " " + path + " -> " + status + (caller.isEmpty() ? "" : " [" + caller + "]") + " " + params.keySet();
    }
}
