/*
 * Stand-in for the app's server (not the real one): a small JDK HttpServer on 127.0.0.1 that answers the
 * paths the app sends with the envelope {"_ReturnCode","_ReturnMsg","_ReturnData"}, computed from a state
 * loaded from seed.json beside this file and changed by the requests. See README.md in this folder.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class Backend {
    public static final String OK = "TS0000";
    /** _ReturnCode of a request that needs a logged-in session and has none (LoginUtil.isLoginInvalid). */
    public static final String LOGIN_INVALID = "TS0002";
    public static final String COOKIE = "BSESSIONID";

    /** One area's paths: a class named XxxRoutes in this package with a public no-arg constructor. */
    public interface Routes {
        void register(Backend backend);
    }

    public interface Handler {
        /** Returns _ReturnData (JSONObject/JSONArray/Map/List), or a {@link Raw} body; throws {@link Fail} for an error code. */
        Object handle(Call call) throws Exception;
    }

    /** An answer with another _ReturnCode and its message. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A body sent as it is (a download, an image, a non-JSON answer). */
    public static class Raw {
        public final byte[] body;
        public final String contentType;

        public Raw(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** A file part of a multipart body. */
    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One request: path, method, parameters of the query and the body (JSON, form or multipart), session. */
    public class Call {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final JSONObject session;
        public byte[] body;

        Call(String path, String method, JSONObject session) {
            this.path = path;
            this.method = method;
            this.session = session;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The parameter, or a Fail with code "TS0001" when it is empty. */
        public String required(String name) {
            String value = param(name);
            if (value.isEmpty()) throw new Fail("TS0001", "缺少参数 " + name);
            return value;
        }

        /** Login name of the session's user, or null. */
        public String loginName() {
            return session.optString("loginName", null);
        }

        /** The logged-in user's object of state "users", or a Fail with LOGIN_INVALID. */
        public JSONObject user() {
            String name = loginName();
            JSONObject user = name == null ? null : users().optJSONObject(name);
            if (user == null) throw new Fail(LOGIN_INVALID, "登录已失效,请重新登录");
            return user;
        }

        public void login(String loginName) throws JSONException {
            session.put("loginName", loginName);
        }

        public void logout() {
            session.remove("loginName");
        }
    }

    private static Backend shared;

    /** The last request served (tests read its headers and params). */
    public volatile Call lastCall;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private final File seedFile;
    private JSONObject state;
    private HttpServer server;

    public Backend(File seedFile) {
        this.seedFile = seedFile;
        reset();
        for (String name : routeClasses()) {
            try {
                ((Routes) Class.forName("backend." + name).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** The seed file: system property backend.seed, else stubs/backend/seed.json under the working directory. */
    public static File defaultSeed() {
        return new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
    }

    /** One server per class loader, started on a free port at the first call. */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            shared = new Backend(defaultSeed());
            shared.start(0);
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(defaultSeed());
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend: " + backend.url());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL with a trailing "/", e.g. http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a path (with or without a leading "/"); a path registered twice is an error. */
    public void route(String path, Handler handler) {
        if (routes.put(strip(path), handler) != null) throw new IllegalStateException("path registered twice: " + path);
    }

    /** Back to the seed: state reloaded, sessions, issued codes and log cleared. */
    public synchronized void reset() {
        try {
            state = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + seedFile.getAbsolutePath(), e);
        }
        sessions.clear();
        codes.clear();
        log.clear();
    }

    /** The state of one area (its top-level key of seed.json), created empty when missing. */
    public synchronized JSONObject state(String area) {
        try {
            return object(state, area);
        } catch (JSONException e) {
            throw new IllegalArgumentException(area, e);
        }
    }

    /** The object under the key of parent, created empty when missing. */
    public static JSONObject object(JSONObject parent, String key) throws JSONException {
        JSONObject value = parent.optJSONObject(key);
        if (value == null) parent.put(key, value = new JSONObject());
        return value;
    }

    /** Users by login name (top-level key "users" of seed.json). */
    public JSONObject users() {
        return state("users");
    }

    /** Issues a 6-digit code for a kind ("sms", "captcha") and a key (mobile, session...), written to the log. */
    public synchronized String issueCode(String kind, String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + key, code);
        log(kind + " " + key + " " + code);
        return code;
    }

    /** The code last issued for kind and key, or null. Tests read the codes here. */
    public synchronized String code(String kind, String key) {
        return codes.get(kind + ":" + key);
    }

    /** True when the code matches the one issued; a matching code is used up. */
    public synchronized boolean checkCode(String kind, String key, String code) {
        String issued = codes.get(kind + ":" + key);
        if (issued == null || !issued.equals(code)) return false;
        codes.remove(kind + ":" + key);
        return true;
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private static String strip(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    private List<String> routeClasses() {
        List<String> names = new ArrayList<>();
        URL dir = Backend.class.getResource("/backend/");
        if (dir != null && "file".equals(dir.getProtocol())) {
            String[] files = new File(URLDecoder.decode(dir.getPath())).list();
            for (String file : files == null ? new String[0] : files) {
                if (file.endsWith("Routes.class") && !file.contains("$")) names.add(file.substring(0, file.length() - 6));
            }
        }
        Collections.sort(names);
        return names;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Call call = parse(exchange);
            lastCall = call;
            Object data;
            synchronized (this) {
                Handler handler = routes.get(call.path);
                log(call.method + " " + call.path + " " + call.params);
                final File page = new File(System.getProperty("backend.pages", "stubs/backend/pages"), call.path);
                if (handler == null && !call.path.contains("..") && page.isFile()) {
                    handler = c -> new Raw(Files.readAllBytes(page.toPath()), "text/html;charset=UTF-8");
                }
                if (handler == null) {
                    log("-> 404 no such path");
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                try {
                    data = handler.handle(call);
                } catch (Fail fail) {
                    data = envelope(fail.code, fail.getMessage(), new JSONObject());
                    log("-> " + fail.code + " " + fail.getMessage());
                }
            }
            if (data instanceof Raw) {
                out = ((Raw) data).body;
                type = ((Raw) data).contentType;
            } else {
                if (!(data instanceof JSONObject && ((JSONObject) data).has("_ReturnCode"))) {
                    data = envelope(OK, "", data == null ? new JSONObject() : data);
                }
                out = data.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log("error " + e);
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(500, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private static JSONObject envelope(String code, String message, Object data) throws JSONException {
        JSONObject envelope = new JSONObject();
        envelope.put("_ReturnCode", code);
        envelope.put("_ReturnMsg", message);
        envelope.put("_ReturnData", data instanceof Map ? new JSONObject((Map<?, ?>) data)
                : data instanceof List ? new JSONArray((List<?>) data) : data);
        return envelope;
    }

    private synchronized JSONObject session(HttpExchange exchange) {
        String id = null;
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) id = pair[1];
            }
        }
        if (id == null) {
            id = Long.toHexString(random.nextLong());
            sessions.put(id, new JSONObject());
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        }
        return sessions.get(id);
    }

    private Call parse(HttpExchange exchange) throws IOException, JSONException {
        String raw = exchange.getRequestURI().toString();
        String path = strip(URLDecoder.decode(raw.contains("?") ? raw.substring(0, raw.indexOf('?')) : raw, "UTF-8"));
        Call call = new Call(path, exchange.getRequestMethod(), session(exchange));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        form(exchange.getRequestURI().getRawQuery(), call.params);
        call.body = read(exchange.getRequestBody());
        String type = call.headers.containsKey("content-type") ? call.headers.get("content-type") : "";
        String text = new String(call.body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            multipart(call, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (type.contains("json") || text.startsWith("{")) {
            if (!text.isEmpty()) {
                JSONObject json = new JSONObject(text);
                for (String key : iterable(json.keys())) call.params.put(key, json.optString(key));
            }
        } else {
            form(text, call.params);
        }
        return call;
    }

    private static Iterable<String> iterable(final java.util.Iterator<String> keys) {
        return () -> keys;
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void multipart(Call call, String boundary) throws IOException {
        byte[] body = call.body;
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headStart = start + mark.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, mark, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null) {
                if (fileName != null) call.files.put(name, new Part(fileName, data));
                else call.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) at = head.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int from = at + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
