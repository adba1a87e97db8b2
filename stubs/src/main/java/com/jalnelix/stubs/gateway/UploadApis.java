/*
 * Stand-in for the upload service and the cloud album's file APIs (not available): images posted
 * to {host}/upload/v2/direct (multipart: uploadId, crc32, file) are kept in memory and served back
 * at {host}/upload/files/{n}-{name}; batchAddFileApi, batchDelFileApi and movePicApi work on the
 * data file's "files".
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

final class UploadApis implements HttpHandler {

    private final Map<String, byte[]> files = new HashMap<>();

    static void registerAll(GatewayServer server) {
        server.register("keyboard", "batchAddFileApi", call -> {
            JSONArray ids = new JSONArray();
            for (Object o : call.request.getJSONArray("data")) {
                JSONObject item = (JSONObject) o;
                JSONObject file = new JSONObject();
                long id = call.nextId("files", "id");
                file.put("id", id);
                file.put("parentId", item.getLongValue("parentId"));
                file.put("title", item.getString("title"));
                file.put("isFolder", false);
                file.put("fileType", item.getIntValue("fileType"));
                file.put("content", item.getString("content"));
                file.put("gmtCreate", System.currentTimeMillis());
                call.list("files").add(file);
                ids.add(id);
            }
            return ids;
        });
        server.register("keyboard", "batchDelFileApi", call -> {
            for (Object id : call.request.getJSONArray("data")) {
                call.list("files").remove(call.find("files", "id", id));
            }
            return true;
        });
        server.register("keyboard", "movePicApi", call -> {
            call.find("files", "id", call.request.get("targetId"));
            for (Object id : call.request.getJSONArray("picIdList")) {
                call.find("files", "id", id).put("parentId", call.request.getLongValue("targetId"));
            }
            return true;
        });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/upload/files/") && files.containsKey(path)) {
            answer(exchange, 200, "image/*", files.get(path));
            return;
        }
        JSONObject status = new JSONObject();
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        if (!"/upload/v2/direct".equals(path)) {
            status.put("code", 404);
            status.put("message", "no upload path " + path);
        } else {
            Map<String, byte[]> parts = new HashMap<>();
            String[] name = new String[1];
            readParts(exchange, parts, name);
            byte[] file = parts.get("file");
            CRC32 crc32 = new CRC32();
            crc32.update(file == null ? new byte[0] : file);
            if (file == null || !String.valueOf(crc32.getValue()).equals(new String(parts.get("crc32"), StandardCharsets.UTF_8))) {
                status.put("code", 400);
                status.put("message", "file missing or crc32 mismatch");
            } else {
                String stored;
                synchronized (files) {
                    stored = "/upload/files/" + (files.size() + 1) + "-" + name[0];
                    files.put(stored, file);
                }
                status.put("code", 200);
                status.put("message", "ok");
                JSONObject result = new JSONObject();
                result.put("url", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + stored);
                answer.put("result", result);
            }
        }
        answer(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The form fields of a multipart body by name; name[0] gets the file's file name. */
    private static void readParts(HttpExchange exchange, Map<String, byte[]> parts, String[] name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String field = value(headers, "name=\"");
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            parts.put(field, content);
            if (headers.contains("filename=\"")) {
                name[0] = value(headers, "filename=\"");
            }
            start = next;
        }
    }

    private static String value(String headers, String key) {
        int from = headers.indexOf(key) + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("content-type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
