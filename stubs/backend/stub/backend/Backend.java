/*
 * Stand-in for the vendor's back end, which can't be had here. It serves, over HTTPS on 443 (and
 * HTTP on 80), every path that the app's requests call, on every host name that stubs/hosts points
 * at this machine, plus the files its answers name and the storage bucket's uploads. Its state is
 * in memory, seeded from stubs/backend/data.json; every answer is {code, msg, data}, computed from
 * that state and the request. SMS codes are written to its log, the only place to read them.
 * VIP is a purchase check: every parent starts unpaid, and only a test's own call to markPaid
 * makes one paid.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final int TOKEN_INVALID = 701005;
    static final int WRONG_CODE = 304008;
    static final int WRONG_PASSWORD = 701001;
    static final int BAD_PARAMS = 100000;
    static final int NOT_FOUND = 100006;

    static final String FILES = "https://standard-service.vendor.example/files/";

    private static Backend sInstance;

    final Gson gson = new Gson();
    final Data data;
    final File log;
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    final File home;
    int nextId = 1000;

    // ---- the data file's shape ----
    static class Data {
        Map<String, String> store;
        Map<String, String> open_developer;
        List<Clazz> classes;
        List<Device> devices;
        List<Teacher> teachers;
        /** Cloud recordings: a channel's span ("HH:mm" to "HH:mm") recorded every day. */
        List<Map<String, String>> recordings;
        List<Child> children;
        List<Parent> parents;
        List<Show> shows;
        int page_size;
        List<Map<String, String>> packages;
        List<Map<String, String>> live_time;
        Version version;
    }

    static class Clazz {
        String class_id, class_name;
    }

    static class Device {
        String device_auto_id, device_id;
        int device_type_id;
        List<Chan> channels;
    }

    static class Chan {
        String channel_id, alias, class_id, image;
        int status;
    }

    static class Teacher {
        String user_id, user_name, password, real_name, class_id, email;
        int user_type;
        /** The permission codes that the teacher holds. */
        List<String> permissions;
    }

    static class Child {
        String child_id, child_name, class_id;
        int gender;
    }

    static class Parent {
        String parent_id, mobile, child_id, relation;
        long vip_until;
    }

    static class Show {
        String id, class_id, title, url, create_time;
        int type, create_user_id;
    }

    static class Version {
        String version, create_time, info, strategy, apk;
        int build;
    }

    /** One request: the query, the body (JSON or form) and the headers, read as one map. */
    static class Req {
        final String method, path, host;
        final Map<String, String> params = new HashMap<>();
        final HttpExchange exchange;
        byte[] body;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            parseForm(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else if (type != null && type.contains("form-urlencoded")) {
                parseForm(text);
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        String header(String key) {
            return exchange.getRequestHeaders().getFirst(key);
        }
    }

    /** An answer with a non-zero code. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        Object handle(Req req) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();

    Backend(File home, File log) throws IOException {
        this.home = home;
        this.log = log;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(home, "data.json")), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        Routes.register(this, routes);
    }

    // ---- start and test calls ----

    /** Starts the stand-in once per JVM; its home is stubs/backend, its log target/backend.log. */
    public static synchronized Backend start() throws Exception {
        if (sInstance == null) {
            File home = new File(System.getProperty("backend.home", "stubs/backend"));
            File log = new File(System.getProperty("backend.log", "target/backend.log"));
            Backend backend = new Backend(home, log);
            backend.listen(new File(System.getProperty("backend.keystore", "target/stub-certs/backend.p12")));
            sInstance = backend;
        }
        return sInstance;
    }

    /** A test's own purchase: the parent with this phone becomes VIP for the given months. */
    public void markPaid(String mobile, int months) {
        synchronized (data) {
            Parent parent = parentByMobile(mobile);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, months);
            parent.vip_until = calendar.getTimeInMillis();
        }
    }

    /** The orders that /ypb/package/pay recorded. */
    public List<Map<String, Object>> orders() {
        synchronized (data) {
            return new ArrayList<>(orders);
        }
    }

    /** A test's own change of the store's viewing hours; answers the hours it replaced. */
    public List<Map<String, String>> swapLiveTime(List<Map<String, String>> slots) {
        synchronized (data) {
            List<Map<String, String>> old = data.live_time;
            data.live_time = slots;
            return old;
        }
    }

    private void listen(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange);
            log(req.method + " " + req.host + req.path + " " + req.params);
            if (req.host.contains(".cos.")) {
                storage(req);
                return;
            }
            if (req.path.startsWith("/files/")) {
                file(req, req.path.substring("/files/".length()));
                return;
            }
            Route route = routes.get(req.path);
            if (route == null) {
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object result;
                synchronized (data) {
                    result = route.handle(req);
                }
                answer.put("code", 0);
                answer.put("msg", "ok");
                answer.put("data", result);
            } catch (Fail fail) {
                answer.put("code", fail.code);
                answer.put("msg", fail.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The bucket: PUT with a session token it handed out keeps the body under its key, GET gives it back. */
    private void storage(Req req) throws IOException {
        String key = req.path.substring(1);
        if ("PUT".equals(req.method) && !"storage".equals(tokens.get(String.valueOf(req.header("x-cos-security-token"))))) {
            send(req.exchange, 403, "text/plain", new byte[0]);
        } else if ("PUT".equals(req.method)) {
            uploads.put(key, req.body);
            send(req.exchange, 200, "text/plain", new byte[0]);
        } else if (uploads.containsKey(key)) {
            send(req.exchange, 200, "application/octet-stream", uploads.get(key));
        } else {
            send(req.exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A file its answers name: the update APK from files/, or a picture drawn for its name. */
    private void file(Req req, String name) throws IOException {
        File file = new File(home, "files/" + name);
        if (file.isFile()) {
            send(req.exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            return;
        }
        if (!name.endsWith(".png")) {
            send(req.exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(req.exchange, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    synchronized void log(String line) {
        log.getParentFile().mkdirs();
        try (PrintStream out = new PrintStream(new FileOutputStream(log, true), true, "UTF-8")) {
            out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers that the routes share ----

    String newId() {
        return String.valueOf(++nextId);
    }

    String newToken(String user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user);
        return token.toString();
    }

    /** The user that the request's token names: "parent:<mobile>" or "teacher:<user_id>". */
    String user(Req req) {
        String token = req.params.containsKey("token") ? req.get("token") : req.header("token");
        String user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw new Fail(TOKEN_INVALID, "token invalid");
        }
        return user;
    }

    Parent parent(Req req) {
        String user = user(req);
        if (!user.startsWith("parent:")) {
            throw new Fail(100011, "not a parent");
        }
        return parentByMobile(user.substring("parent:".length()));
    }

    Teacher teacher(Req req) {
        String user = user(req);
        if (!user.startsWith("teacher:")) {
            throw new Fail(100011, "not a teacher");
        }
        String id = user.substring("teacher:".length());
        return data.teachers.stream().filter(t -> t.user_id.equals(id)).findFirst().orElseThrow(() -> new Fail(100011, "no teacher"));
    }

    Parent parentByMobile(String mobile) {
        return data.parents.stream().filter(p -> p.mobile.equals(mobile)).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "no parent"));
    }

    Child child(String id) {
        return data.children.stream().filter(c -> c.child_id.equals(id)).findFirst().orElse(null);
    }

    Clazz clazz(String id) {
        return data.classes.stream().filter(c -> c.class_id.equals(id)).findFirst().orElse(null);
    }

    String className(String id) {
        Clazz clazz = clazz(id);
        return clazz == null ? "" : clazz.class_name;
    }

    /** The parent's class: "0" when the child has none. */
    String classOf(Parent parent) {
        Child child = parent.child_id == null ? null : child(parent.child_id);
        return child == null || clazz(child.class_id) == null ? "0" : child.class_id;
    }

    boolean isVip(Parent parent) {
        return parent.vip_until > new Date().getTime();
    }

    String validTime(Parent parent) {
        return parent.vip_until == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(parent.vip_until));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    List<Map<String, String>> liveTimes() {
        return data.live_time;
    }

    <T> T fromJson(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }
}
