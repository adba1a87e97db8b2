/*
 * Stand-in for the shop's API gateway (not available): a small HTTP server on 127.0.0.1 that
 * speaks the client's envelope. POST {base}/{scope}/{name}/{version} with body
 * {"context": ..., "request": ...} (gzipped when x-gzip is 1, CRC32 x-checksum on plain http);
 * answers {"status": {code, subCode, message, description}, "result": ...} with its own
 * x-checksum. Each API is one registered Api working on the seller data loaded from a data file.
 * The data's images (http://127.0.0.1/img/...) are answered under this server's own address and
 * served at {host}/img/ as the placeholder stubs/placeholder.png. The gateway's host names are
 * resolved by its httpdns service at /dns/multi_resolve, from the data's "hosts" table.
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class GatewayServer {

    /**
     * One API: works on the call's request (and context) and returns the result, or throws Fail.
     */
    public interface Api {
        Object handle(Call call) throws Fail;
    }

    /**
     * A failed call: the status the client gets.
     */
    public static class Fail extends Exception {
        final int code;
        final int subCode;
        final String description;

        public Fail(int code, int subCode, String message) {
            this(code, subCode, message, message);
        }

        /**
         * A failure whose message carries data for the app (a session) and whose description is
         * what the user reads.
         */
        public Fail(int code, int subCode, String message, String description) {
            super(message);
            this.code = code;
            this.subCode = subCode;
            this.description = description;
        }

        public Fail(int code, String message) {
            this(code, 0, message);
        }
    }

    /**
     * One call as the API sees it.
     */
    public static class Call {
        public final String scope;
        public final String name;
        public final String version;
        public final JSONObject context;
        public final JSONObject request;
        public final JSONObject data;

        Call(String scope, String name, String version, JSONObject context, JSONObject request, JSONObject data) {
            this.scope = scope;
            this.name = name;
            this.version = version;
            this.context = context == null ? new JSONObject() : context;
            this.request = request == null ? new JSONObject() : request;
            this.data = data;
        }

        /**
         * The named list of the seller data, created empty when missing.
         */
        public JSONArray list(String key) {
            JSONArray list = data.getJSONArray(key);
            if (list == null) {
                list = new JSONArray();
                data.put(key, list);
            }
            return list;
        }

        public JSONObject find(String listKey, String idKey, Object id) throws Fail {
            for (Object o : list(listKey)) {
                JSONObject item = (JSONObject) o;
                if (String.valueOf(item.get(idKey)).equals(String.valueOf(id))) {
                    return item;
                }
            }
            throw new Fail(404, listKey + " " + id + " not found");
        }

        public long nextId(String listKey, String idKey) {
            long max = 0;
            for (Object o : list(listKey)) {
                max = Math.max(max, ((JSONObject) o).getLongValue(idKey));
            }
            return max + 1;
        }
    }

    private final JSONObject data;
    private final Map<String, Api> apis = new HashMap<>();
    private final byte[] placeholder;
    private HttpServer server;

    public GatewayServer(File dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        placeholder = Files.readAllBytes(new File(dataFile.getAbsoluteFile().getParentFile(), "placeholder.png").toPath());
        SellerApis.registerAll(this);
        SignInApis.registerAll(this);
        PanelApis.registerAll(this);
        UploadApis.registerAll(this);
        OrderApis.registerAll(this);
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Adds (or replaces) the API scope/name; every version of it is served by the same Api.
     */
    public GatewayServer register(String scope, String name, Api api) {
        apis.put(scope + "/" + name, api);
        return this;
    }

    /**
     * Starts on 127.0.0.1 at the port (0: any free port); returns the base URL for the app.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.createContext("/upload", new UploadApis());
        server.createContext("/dns/multi_resolve", this::resolve);
        server.createContext("/img/", exchange -> {
            exchange.getResponseHeaders().set("content-type", "image/png");
            exchange.sendResponseHeaders(200, placeholder.length);
            exchange.getResponseBody().write(placeholder);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/vap";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * httpdns: GET ?domains=a,b answers {"dns": [{host, ips: [{ip}], ttl}]} for the names the
     * "hosts" table holds (name: address); other names are left out.
     */
    private void resolve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JSONArray dns = new JSONArray();
        for (String host : (query == null ? "" : query.replaceFirst("^(.*&)?domains=", "").split("&")[0]).split(",")) {
            String ip;
            synchronized (data) {
                ip = data.getJSONObject("hosts").getString(host);
            }
            if (ip != null) {
                JSONObject entry = new JSONObject();
                entry.put("host", host);
                entry.put("ips", Collections.singletonList(Collections.singletonMap("ip", ip)));
                entry.put("ttl", 600);
                dns.add(entry);
            }
        }
        byte[] bytes = new JSONObject().fluentPut("dns", dns).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("content-type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        Object result = null;
        int code = 0;
        int subCode = 0;
        String message = "ok";
        String description = "";
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length < 3) {
                throw new Fail(-1, "bad path");
            }
            String scope = path[path.length - 3];
            String name = path[path.length - 2];
            Api api = apis.get(scope + "/" + name);
            if (api == null) {
                throw new Fail(-2, "no api " + scope + "/" + name);
            }
            JSONObject envelope = JSON.parseObject(new String(readBody(exchange), StandardCharsets.UTF_8));
            Call call = new Call(scope, name, path[path.length - 1], envelope.getJSONObject("context"),
                    envelope.getJSONObject("request"), data);
            checkToken(call);
            synchronized (data) {
                result = api.handle(call);
            }
        } catch (Fail fail) {
            code = fail.code;
            subCode = fail.subCode;
            message = fail.getMessage();
            description = fail.description;
        } catch (Exception e) {
            code = -3;
            message = String.valueOf(e);
            description = message;
        }
        JSONObject status = new JSONObject();
        status.put("code", code);
        status.put("subCode", subCode);
        status.put("message", message);
        status.put("description", description);
        answer.put("status", status);
        answer.put("result", result);
        byte[] bytes = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue)
                .replace("http://127.0.0.1/img/", "http://127.0.0.1:" + server.getAddress().getPort() + "/img/")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("content-type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("x-checksum", checksum(bytes));
        Object configVersion = data.get("configVersion");
        if (configVersion != null) {
            exchange.getResponseHeaders().set("x-client-key-cache-version", String.valueOf(configVersion));
        }
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * A token the session data lists as expired gets code 2, sub-code 31 (refresh the token);
     * the sign-in service's own calls (refresh, sign-out, sign-in) carry whatever token is held.
     */
    private void checkToken(Call call) throws Fail {
        if (call.name.startsWith("login.")) {
            return;
        }
        String token = call.context.getString("token");
        JSONObject session = data.getJSONObject("session");
        if (token != null && session != null && session.getJSONArray("expiredTokens") != null
                && session.getJSONArray("expiredTokens").contains(token)) {
            throw new Fail(2, 31, "token expired");
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException, Fail {
        byte[] body = readAll(exchange.getRequestBody());
        String checksum = exchange.getRequestHeaders().getFirst("x-checksum");
        if (checksum != null && !checksum.equalsIgnoreCase(checksum(body))) {
            throw new Fail(-110000, "server checksum error");
        }
        if ("1".equals(exchange.getRequestHeaders().getFirst("x-gzip"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        return body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String checksum(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return "crc32;" + crc32.getValue();
    }
}
