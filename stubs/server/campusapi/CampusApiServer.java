// Stand-in for campus-api, the app's backend (it cannot be had): a small HTTP server on this machine,
// on the JDK's com.sun.net.httpserver, answering the paths the app posts to with the {code, msg, data}
// reply that the app's BaseHttpManager parses. State lives in memory (State); each area's paths sit in
// their own handler class, registered in start().
package campusapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class CampusApiServer {

    public static final Logger LOG = Logger.getLogger("campus-api");
    /** Context path under which the app's relative paths live. */
    public static final String ROOT = "/campus-api/";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A path's work: returns the reply's data (or a whole Reply), or throws ApiError. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A non-success answer: code, message and optional data. */
    public static class ApiError extends Exception {
        final int code;
        final Object data;

        public ApiError(int code, String msg) {
            this(code, msg, null);
        }

        public ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A whole reply, for callers that parse the reply itself (isList) rather than its data. */
    public static class Reply extends LinkedHashMap<String, Object> {
        public Reply(Object data) {
            put("code", "0");
            put("msg", "成功");
            put("data", data);
        }

        public Reply with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    /** One request: form fields (body and query), uploaded files, headers and the signed-in user. */
    public static class Request {
        public final String path;
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        final HttpExchange exchange;
        public State.User user;

        Request(String path, HttpExchange exchange) {
            this.path = path;
            this.exchange = exchange;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String get(String key) {
            return form.get(key);
        }

        public String require(String key) throws ApiError {
            String v = form.get(key);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(900, "参数" + key + "不能为空");
            }
            return v.trim();
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(form.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private final HttpServer server;
    public final State state;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> signedIn = new HashMap<>();
    private final Map<String, Handler> pages = new HashMap<>();

    private CampusApiServer(State state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext(ROOT, this::serve);
    }

    /** Starts a server with fresh state from the seed data on a port of this machine (0: a free one). */
    public static CampusApiServer start(int port) throws IOException {
        CampusApiServer s = new CampusApiServer(State.seeded(), port);
        new AccountApi(s).register();
        new MyCenterApi(s).register();
        new SocialApi(s).register();
        new AuthApi(s).register();
        new PagesApi(s).register();
        new SecurityApi(s).register();
        new CreditApi(s).register();
        new MallApi(s).register();
        new ActivityApi(s).register();
        new NewsVideoApi(s).register();
        new OldApi(s).register();
        new ActivityEditApi(s).register();
        new TicketApi(s).register();
        s.server.start();
        LOG.info("campus-api stand-in at " + s.baseUrl());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app takes through the campus.api.base setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** A path anyone may call. */
    public void open(String path, Handler h) {
        open.put(path, h);
    }

    /** A path that needs the accessToken/uid headers of a signed-in user (991 otherwise). */
    public void user(String path, Handler h) {
        signedIn.put(path, h);
    }

    /** The handler registered for a path, for an older path that does the same work. */
    Handler handler(String path) {
        Handler h = signedIn.containsKey(path) ? signedIn.get(path) : open.get(path);
        return h != null ? h : pages.get(path);
    }

    /** A page (html/...): the handler returns the HTML text. */
    public void page(String path, Handler h) {
        pages.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        byte[] file = state.files.get(path);
        if (file != null) {
            String fileType = java.net.URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", fileType == null ? "application/octet-stream" : fileType);
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Request req = new Request(path, ex);
        Object body;
        String type = "application/json; charset=utf-8";
        try {
            parse(req, ex);
            if (pages.containsKey(path)) {
                req.user = state.userFor(req.header("uid"), req.header("accessToken"));
                body = pages.get(path).handle(req);
                type = "text/html; charset=utf-8";
            } else if (open.containsKey(path)) {
                req.user = state.userFor(req.header("uid"), req.header("accessToken"));
                body = reply(open.get(path).handle(req));
            } else if (signedIn.containsKey(path)) {
                req.user = state.userFor(req.header("uid"), req.header("accessToken"));
                if (req.user == null) {
                    throw new ApiError(991, "登录已过期，请重新登录");
                }
                body = reply(signedIn.get(path).handle(req));
            } else {
                byte[] none = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, none.length);
                ex.getResponseBody().write(none);
                ex.close();
                return;
            }
        } catch (ApiError e) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", String.valueOf(e.code));
            r.put("msg", e.getMessage());
            r.put("data", e.data);
            body = r;
        } catch (RuntimeException e) {
            LOG.warning("failed " + path + ": " + e);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", "500");
            r.put("msg", "服务器错误");
            r.put("data", null);
            body = r;
        }
        LOG.info(path + " " + req.form);
        byte[] out = (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object reply(Object data) {
        return data instanceof Reply ? data : new Reply(data);
    }

    private static void parse(Request req, HttpExchange ex) throws IOException {
        parseForm(req.form, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).trim());
        } else if (body.length > 0) {
            parseForm(req.form, new String(body, StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(Map<String, String> form, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(Request req, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                req.files.put(name, bytes);
                req.fileNames.put(name, fileName);
            } else {
                req.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int start = i + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
