// Stand-in for the app's backend (the server behind com.solvotro.net.ApiService): JDK HttpServer + Gson, state in memory.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Starts on 127.0.0.1; each area's handler class registers its paths with {@link #on}. */
public class StandInServer {
    /** One endpoint: returns the reply body (sent as success), a {@link Reply}, or throws {@link Fail}. */
    public interface Handler { Object handle(Req req) throws Exception; }

    /** The app's envelope (ResponseBase / ResponseListBase). */
    public static class Reply {
        public final int result; public final String message; public final Object body;
        public Reply(int result, String message, Object body) { this.result = result; this.message = message; this.body = body; }
    }

    /** A failed call: result other than 1, with the message the app shows. */
    public static class Fail extends RuntimeException {
        public final int result; public final Object body;
        public Fail(String message) { this(0, message, null); }
        public Fail(int result, String message, Object body) { super(message); this.result = result; this.body = body; }
    }

    static final Gson GSON = new Gson();
    public final Store store = new Store();
    final Path uploads;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        uploads = Files.createTempDirectory("standin-uploads");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        AccountApi.register(s);
        HomeApi.register(s);
        NeedApi.register(s);
        MachineApi.register(s);
        ProjectApi.register(s);
        OrderApi.register(s);
        AuthApi.register(s);
        InfoApi.register(s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public void on(String path, Handler h) { handlers.put(path, h); }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** Keeps an uploaded file and gives the url it is served back under. */
    public String saveUpload(byte[] bytes, String fileName) throws IOException {
        int dot = fileName.lastIndexOf('.');
        String name = "f" + store.nextId() + (dot >= 0 ? fileName.substring(dot) : "");
        Files.write(uploads.resolve(name), bytes);
        return url() + "uploads/" + name;
    }

    /** The stored file behind an upload url. */
    public Path uploadPath(String url) { return uploads.resolve(url.substring(url.lastIndexOf('/') + 1)); }

    // helpers for handler classes (import static standin.server.StandInServer.*)

    /** A map from key, value pairs: map("a", 1, "b", "x"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A paged list body {count, current_page, page_size, list}, from the request's page and size. */
    public static Map<String, Object> page(List<?> all, Req req) {
        int page = Math.max(1, req.num("page", 1)), size = Math.max(1, req.num("size", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        return map("count", all.size(), "current_page", page, "page_size", size,
                "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Path file = path.startsWith("uploads/") ? uploads.resolve(path.substring(8)).normalize() : null;
            if (file != null && uploads.equals(file.getParent()) && Files.isRegularFile(file)) {
                String type = URLConnection.guessContentTypeFromName(file.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                return;
            }
            Handler h = handlers.get(path);
            Object out;
            if (h == null) out = new Reply(404, "no such endpoint: " + path, null);
            else try {
                out = h.handle(new Req(this, ex));
            } catch (Fail f) {
                out = new Reply(f.result, f.getMessage(), f.body);
            }
            if (!(out instanceof Reply)) out = new Reply(1, "", out);
            send(ex, h == null ? 404 : 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }
}
