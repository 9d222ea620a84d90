// Stand-in for the portrait (avatar) API: POST /portrait/updateportrait with the form PortraitKey,
// FromAppID and the header "Authorization: CtUserAuth UserID=..&AppID=..&AccessToken=..".
// Answers {"StatusCode":0} and keeps the user's new portrait key, or {"StatusCode":n,"Message":".."}.
// Serves HTTPS with the key in the PKCS12 store named by -Dportrait.keystore (password changeit;
// the build makes target/portrait.p12). Run on its own:
// java -Dportrait.keystore=target/portrait.p12 stubs/java/com/ct108/sdk/avatarUploader/PortraitServer.java [port] (default 1505).
package com.ct108.sdk.avatarUploader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortraitServer {
    private static final String TAG = "PortraitServer";
    private static final int DEFAULT_PORT = 1505;
    private static final Pattern AUTH = Pattern.compile("CtUserAuth UserID=(-?\\d+)&AppID=([^&]*)&AccessToken=(.*)");
    private final HttpServer server;
    private final Map<Integer, String> portraits = new ConcurrentHashMap<>();

    public PortraitServer(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server = https;
        server.createContext("/portrait/updateportrait", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    updatePortrait(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("portrait.keystore", "target/portrait.p12"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new PortraitServer(port).start();
        System.out.println(TAG + " listening on port " + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The portrait key last set for the user, or null.
     */
    public String getPortraitKey(int userId) {
        return portraits.get(userId);
    }

    private void updatePortrait(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        String key = form.get("PortraitKey");
        String fromAppId = form.get("FromAppID");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = AUTH.matcher(auth == null ? "" : auth);
        String answer;
        if (!m.matches()) {
            answer = failure(401, "用户认证信息错误");
        } else if (key == null || key.isEmpty()) {
            answer = failure(1001, "头像Key不能为空");
        } else if (fromAppId == null || fromAppId.isEmpty() || !fromAppId.equals(m.group(2))) {
            answer = failure(1002, "应用ID错误");
        } else {
            portraits.put(Integer.parseInt(m.group(1)), key);
            answer = "{\"StatusCode\":0}";
        }
        System.out.println(TAG + " " + auth + " " + form + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String failure(int statusCode, String message) {
        return "{\"StatusCode\":" + statusCode + ",\"Message\":\"" + message + "\"}";
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
