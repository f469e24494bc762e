/*
 * Stand-in for the shop's server, which can't be had here: a small HTTP server on 127.0.0.1:80, and
 * HTTPS on 443 with the self-signed key store the build makes (and the tests trust), that answers
 * every URL the app calls, computed from each request and its own data file (shop-data.json beside
 * this package), in the shapes the app reads. The hosts the app names reach
 * it through the hosts file stubs/hosts (-Djdk.net.hosts.file). Not part of the app: the tests and
 * the start command start it.
 */
package com.dornero.ocjpad.stub;

import com.dornero.ocjpad.helper.VersionTools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    public static final File DATA_FILE = new File(System.getProperty("shop.data", "stubs/server/shop-data.json"));
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The shop's data; a test may change it while the server runs. */
    public final JsonObject data;

    private ShopServer(int port, int securePort) throws IOException, GeneralSecurityException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", securePort), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        secureServer.createContext("/", this::handle);
        secureServer.start();
    }

    public static ShopServer start() throws IOException, GeneralSecurityException {
        return new ShopServer(80, 443);
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start();
        System.out.println("shop stand-in listening on 127.0.0.1:80 and 443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        JsonElement reply;
        try {
            switch (path) {
                case "/app/sysLogin":
                    reply = sysLogin(JsonParser.parseString(body).getAsJsonObject());
                    break;
                case "/login/ipadloginForm":
                    if (!(exchange instanceof HttpsExchange)) {
                        // the shop takes passwords over TLS only
                        send(exchange, 403, "text/plain", new byte[0]);
                        return;
                    }
                    reply = login(exchange, query);
                    break;
                case "/search/getHotWord":
                    reply = hotWords();
                    break;
                case "/common/searchHotKeyWords":
                    reply = suggestions(query.getOrDefault("word", ""));
                    break;
                case "/catalog/getClassifi":
                    reply = categories();
                    break;
                case "/omsrest/content/cmsForIpad":
                    reply = corners(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Body"));
                    break;
                case "/PhotoUpload":
                    reply = upload(form(body).get("image"));
                    break;
                case "/app/content/pushdata":
                    reply = pushData(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Body"));
                    break;
                default:
                    byte[] image = uploads.containsKey(path) ? uploads.get(path)
                            : path.endsWith(".png") || path.endsWith(".jpg") ? image(path) : null;
                    send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                    return;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject sysLogin(JsonObject request) {
        String clientVersion = request.getAsJsonObject("Body").get("VersionInfo").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("versionInfo", text("latestVersion"));
        body.addProperty("updVersionMsg", text("updateMessage"));
        JsonArray ads = new JsonArray();
        ads.add(text("adImage"));
        body.add("advertiseImages", ads);
        body.addProperty("downloadUrl", text("downloadUrl"));
        // an update is compulsory for a client below the oldest version still served
        body.addProperty("updateYN", VersionTools.convertVersionNameToInt(clientVersion)
                < VersionTools.convertVersionNameToInt(text("minVersion")) ? "Y" : "N");
        body.addProperty("adTime", text("adTime"));
        return envelope(body);
    }

    private JsonObject login(HttpExchange exchange, Map<String, String> query) {
        String name = query.getOrDefault("login_id", "");
        boolean known = false;
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            known |= a.get("login_id").getAsString().equals(name)
                    && a.get("passwd").getAsString().equals(query.getOrDefault("passwd", ""));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("res_yn", known ? "1" : "0");
        reply.addProperty("returnUrl", query.getOrDefault("returnUrl", "/"));
        reply.addProperty("warningMsg", known ? "" : "用户名或密码错误");
        if (known) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
        }
        return reply;
    }

    private JsonArray hotWords() {
        JsonArray words = new JsonArray();
        for (JsonElement word : data.getAsJsonArray("hotWords")) {
            JsonObject entry = new JsonObject();
            entry.add("KEYWORD", word);
            words.add(entry);
        }
        return words;
    }

    private JsonObject suggestions(String typed) {
        JsonArray hotList = new JsonArray();
        for (JsonElement brand : data.getAsJsonArray("brands")) {
            JsonObject b = brand.getAsJsonObject();
            for (JsonElement word : b.getAsJsonArray("words")) {
                if (!typed.isEmpty() && word.getAsString().contains(typed)) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("hw_seq", String.valueOf(hotList.size() + 1));
                    entry.add("word", word);
                    entry.add("brandName", b.get("brandName"));
                    entry.add("brandCode", b.get("brandCode"));
                    hotList.add(entry);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("empty", hotList.size() == 0 ? "Y" : "N");
        reply.add("hotList", hotList);
        return reply;
    }

    private JsonObject categories() {
        JsonObject reply = new JsonObject();
        JsonArray floors = data.getAsJsonArray("floors");
        int recommended = data.get("recommendedPerFloor").getAsInt();
        for (int floor = 0; floor < floors.size(); floor++) {
            JsonObject f = floors.get(floor).getAsJsonObject();
            String shop = f.get("shop").getAsString();
            JsonArray all = new JsonArray();
            JsonArray recommend = new JsonArray();
            JsonArray items = f.getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                String cate = shop + (i + 1);
                JsonObject entry = new JsonObject();
                entry.addProperty("seq_shop_num", shop);
                entry.addProperty("seq_cate_num", cate);
                entry.add("cate_nm", items.get(i));
                all.add(entry);
                if (i < recommended) {
                    JsonObject r = new JsonObject();
                    r.add("conts_title_nm", items.get(i));
                    r.addProperty("connect_tgt_addr", "http://p.tvmall.example/catalog/" + shop + "/" + cate);
                    recommend.add(r);
                }
            }
            reply.add("category_" + (floor + 1) + "F", recommend);
            reply.add("all_category_" + (floor + 1) + "F", all);
        }
        return reply;
    }

    private JsonObject corners(JsonObject request) {
        String prefix = request.get("ShopNo").getAsString() + "/" + request.get("TemplateNo").getAsString() + "/";
        JsonObject cornerMap = new JsonObject();
        for (Map.Entry<String, JsonElement> corner : data.getAsJsonObject("corners").entrySet()) {
            if (!corner.getKey().startsWith(prefix)) {
                continue;
            }
            String cornerNo = corner.getKey().substring(prefix.length());
            JsonArray models = new JsonArray();
            for (JsonElement set : corner.getValue().getAsJsonArray()) {
                JsonObject model = new JsonObject();
                model.addProperty("seq_shop_num", request.get("ShopNo").getAsString());
                model.addProperty("seq_temp_num", request.get("TemplateNo").getAsString());
                model.addProperty("seq_temp_corner_num", cornerNo);
                JsonArray contents = new JsonArray();
                for (JsonElement item : set.getAsJsonArray()) {
                    String name = item.getAsJsonObject().get("name").getAsString();
                    JsonObject content = new JsonObject();
                    content.addProperty("alt_desc", name);
                    content.addProperty("conts_title_nm", name);
                    content.addProperty("conts_image", "http://image1.shop.example/images/cms/"
                            + cornerNo + "-" + models.size() + "-" + contents.size() + ".png");
                    content.add("connect_tgt_addr", item.getAsJsonObject().get("url"));
                    contents.add(content);
                }
                model.add("contentList", contents);
                models.add(model);
            }
            cornerMap.add(cornerNo, models);
        }
        JsonObject body = new JsonObject();
        body.add("CornerMap", cornerMap);
        JsonObject reply = new JsonObject();
        reply.add("Body", body);
        return reply;
    }

    private JsonObject upload(String base64) {
        JsonObject reply = new JsonObject();
        try {
            byte[] image = Base64.getMimeDecoder().decode(base64);
            String path = "/upload/" + UUID.randomUUID() + ".img";
            uploads.put(path, image);
            reply.addProperty("success", "1");
            reply.addProperty("path", "http://icc.shop.example" + path);
        } catch (RuntimeException e) {
            reply.addProperty("success", "0");
        }
        return reply;
    }

    private JsonObject pushData(JsonObject request) {
        int after = Integer.parseInt(request.get("SeqPush").getAsString());
        JsonArray list = new JsonArray();
        for (JsonElement message : data.getAsJsonArray("pushMessages")) {
            if (message.getAsJsonObject().get("seq_push").getAsInt() > after) {
                list.add(message);
            }
        }
        list.asList().sort(Comparator.comparingInt((JsonElement message) ->
                message.getAsJsonObject().get("seq_push").getAsInt()).reversed());
        JsonObject body = new JsonObject();
        body.add("pushList", list);
        return envelope(body);
    }

    /** A small plain PNG whose colour follows the path, so that different images look different. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((path.hashCode() * 0x9E3779B9) >>> 24) / 256f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String text(String key) {
        return data.get(key).getAsString();
    }

    private static JsonObject envelope(JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("success", "1");
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        reply.add("body", body);
        return reply;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
