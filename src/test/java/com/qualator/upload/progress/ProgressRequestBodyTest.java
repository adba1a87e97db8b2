/*
 * Checks that ProgressRequestBody can be written a second time when OkHttp resends a request. A
 * local server answers the first upload with 408 and the second with 200, which makes the client
 * retry. The test asserts that both sends arrive whole and that the last progress reading equals
 * the full body length.
 */
package com.qualator.upload.progress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * An upload body with progress that the HTTP client sends again, as OkHttp does when the server
 * answers 408 (request timeout) to the first send.
 */
public class ProgressRequestBodyTest {

    @Test
    public void aBodySentAgainReachesTheServerWholeAndCountsItsProgressAgain() throws Exception {
        byte[] image = "picked image bytes".getBytes(StandardCharsets.UTF_8);
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port; the URL is built from it later.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends the response headers with no body. Only the first request gets 408,
            // which is what triggers the resend.
            exchange.sendResponseHeaders(received.size() == 1 ? 408 : 200, -1);
            exchange.close();
        });
        server.start();
        try {
            List<Long> written = new ArrayList<>();
            RequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("image/png"), image),
                    progress -> written.add(progress.getCurrentBytes()));
            Response response = new OkHttpClient().newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/upload").post(body).build()).execute();
            assertEquals(200, response.code());
            assertEquals(Arrays.asList("picked image bytes", "picked image bytes"), received);
            // Only the last reading is checked. It equals the byte count of the second, complete
            // send.
            assertEquals(Long.valueOf(image.length), written.get(written.size() - 1));
        } finally {
            server.stop(0);
        }
    }
}
