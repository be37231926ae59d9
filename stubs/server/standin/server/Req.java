// Stand-in for the app's backend: one request, its parameters merged into one map, and the session's user.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    public final StandInServer server;
    public final Store store;
    public final HttpExchange exchange;
    /** Query string, form fields, multipart fields (a file part's value is its stored url) and a JSON body's top-level keys. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The JSON body (@Body), or null. */
    public JsonElement json;

    Req(StandInServer server, HttpExchange ex) throws IOException {
        this.server = server; this.store = server.store; this.exchange = ex;
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/")) multipart(body, type);
        else if (type.contains("json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    // Bytes are read as ISO-8859-1 so that file contents survive unchanged.
    private void multipart(byte[] body, String type) throws IOException {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("(\r\n)?--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            byte[] content = part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head), file = FILE.matcher(head);
            if (!name.find()) continue;
            params.put(name.group(1), file.find() ? server.saveUpload(content, file.group(1))
                    : new String(content, StandardCharsets.UTF_8));
        }
    }

    /** A parameter, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** A parameter that must be present, else the call fails with message. */
    public String need(String name, String message) {
        String v = param(name).trim();
        if (v.isEmpty()) throw new StandInServer.Fail(message);
        return v;
    }

    public int num(String name, int def) {
        try { return Integer.parseInt(param(name).trim()); } catch (NumberFormatException e) { return def; }
    }

    /** The logged-in user (from the session parameters userid and t), or null. */
    public Map<String, Object> user() {
        return store.session(session("userid"), session("t"));
    }

    /** The logged-in user; an unknown or missing session fails with result 401, the app's "session over". */
    public Map<String, Object> login() {
        Map<String, Object> u = user();
        if (u == null) throw new StandInServer.Fail(401, "登录已失效，请重新登录", null);
        return u;
    }

    private String session(String name) {
        String v = param(name);
        return v.isEmpty() ? String.valueOf(exchange.getRequestHeaders().getFirst(name)) : v;
    }
}
