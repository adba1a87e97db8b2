/*
 * Runs WebViewActivity against a page that a local HTTP server serves, then plays the engine's
 * part by hand. It fetches the page, reports the finished load, passes on the title and feeds the
 * page's prompt text to the screen's chrome client. The registered ShopHandler records each name
 * it is called with in calls, so the tests can tell which prompts reached Java. setUp and tearDown
 * add and remove that handler and the server around every test. What the bridge answers is read
 * back from the URL last loaded into the WebView.
 */
package com.jalnelix.sword.host.business.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenvolin.jsbridge.JsBridgeManager;
import com.fenvolin.jsbridge.JsCallback;
import com.jalnelix.sword.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's web view screen on a page served by the test on this machine, and the JS bridge calls
 * the page makes (Robolectric's WebView runs no script: the test hands the page's prompt to the
 * screen's chrome client, as the engine would).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * Static because the bridge calls greet as a static method with no test instance; setUp clears
     * it so each test sees only its own calls, in call order.
     */
    static final List<String> calls = new ArrayList<>();

    /** The Java handler the page calls as "shop/greet". */
    public static class ShopHandler {
        /**
         * Completes the callback with success and a greeting built from params, so for the name
         * "lin" the page gets {"greeting":"hello lin"}; getString throws when params has no name,
         * so only calls carrying a name are recorded.
         */
        public static void greet(WebView webView, JSONObject params, JsCallback callback) throws Exception {
            calls.add(params.getString("name"));
            callback.complete(true, null, new JSONObject().put("greeting", "hello " + params.getString("name")));
        }
    }

    /**
     * Its title is what the screen should show, and its one script line is the prompt the first
     * test extracts with a regex; the prompt's JSON carries callbackId c1, which comes back in the
     * completion URL.
     */
    private static final String PAGE = "<html><head><title>Shop notice</title></head><body><script>"
            + "prompt('kdbridge://shop/greet?{\"callbackId\":\"c1\",\"name\":\"lin\"}');"
            + "</script></body></html>";

    private HttpServer server;
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        calls.clear();
        // Registers ShopHandler under the module name "shop" in the shared JsBridgeManager
        // singleton; tearDown removes it so the entry does not outlive this class's tests.
        JsBridgeManager.getInstance().getHandlerClasses().put("shop", ShopHandler.class);
        // Port 0 lets the system pick a free port and the loopback address keeps the server off
        // the network; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/notice.html", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The real port is known only after binding, so the URL is built here, after start.
        pageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/notice.html";
    }

    @After
    public void tearDown() {
        // Stops with no delay for open exchanges, freeing the port before the next test binds a
        // new one.
        server.stop(0);
        JsBridgeManager.getInstance().getHandlerClasses().remove("shop");
    }

    /**
     * Reads the whole response as the engine would get the page, since Robolectric's WebView does
     * not fetch it.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aServedPageIsShownAndItsBridgeCallReachesItsJavaHandler() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView webView = activity.findViewById(R.id.ime_webview);
        // The activity loaded the intent's URL into its WebView, and the shadow recorded it.
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());

        // the engine loads the page and runs its script
        String page = fetch(pageUrl);
        // The calls follow a real load: page finished, then the title, then the script's prompt.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
        assertTrue(title.find());
        chrome.onReceivedTitle(webView, title.group(1));
        Matcher prompt = Pattern.compile("prompt\\('(.*)'\\)").matcher(page);
        assertTrue(prompt.find());
        // The receiver ignores confirm and cancel; only onJsPrompt's return value and the later
        // loaded URL are checked.
        JsPromptResult result = new JsPromptResult(r -> { });
        // true means the chrome client took the prompt instead of leaving a dialog to the engine.
        assertTrue(chrome.onJsPrompt(webView, pageUrl, prompt.group(1), "", result));

        assertEquals("Shop notice", ((android.widget.TextView) activity.findViewById(R.id.txt_webview_titile)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_webview_close).getVisibility());
        assertEquals("[lin]", calls.toString());
        // A kdbridge call is answered by loading a javascript: URL that passes the callbackId and
        // the handler's JSON as it was completed.
        assertEquals("javascript:Cambridge.onComplete(\"c1\", {\"greeting\":\"hello lin\"});",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void hybridPromptsReachTheHandlerOtherPromptsAndUnknownCommandsDoNotAndSignInPagesGoToTheAppsSignIn() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl))).setup().get();
        WebView webView = activity.findViewById(R.id.ime_webview);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        JsPromptResult answer = new JsPromptResult(r -> { });
        // A hybrid prompt carries its callbackId (c2) between colons and gets an immediate prompt
        // answer of {"code":0} besides the later completion.
        assertTrue(chrome.onJsPrompt(webView, pageUrl, "hybrid:c2:shop/greet?{\"name\":\"wu\"}", "", answer));
        assertEquals("{\"code\":0}", answer.getStringResult());
        assertEquals("[wu]", calls.toString());
        // Unlike the kdbridge form, this completion wraps the handler's data with a status of code
        // 0 and msg SUCCESS.
        assertEquals("javascript:Cambridge.onComplete(\"c2\", {\"status\":{\"code\":0,\"msg\":\"SUCCESS\"},\"data\":{\"greeting\":\"hello wu\"}});",
                shadowOf(webView).getLastLoadedUrl());

        // An unknown command is still taken (true) in both forms; the hybrid form answers a result
        // with code 1 at once.
        assertTrue(chrome.onJsPrompt(webView, pageUrl, "kdbridge://shop/missing?{}", "", new JsPromptResult(r -> { })));
        answer = new JsPromptResult(r -> { });
        assertTrue(chrome.onJsPrompt(webView, pageUrl, "hybrid:c3:shop/missing?{}", "", answer));
        assertTrue(answer.getStringResult(), answer.getStringResult().startsWith("{\"code\":1"));
        // A prompt that is not a bridge call is left to the engine (false).
        assertFalse(chrome.onJsPrompt(webView, pageUrl, "your name?", "", new JsPromptResult(r -> { })));
        // Still only wu: neither the unknown commands nor the plain prompt reached greet.
        assertEquals("[wu]", calls.toString());

        // the sign-in asks for the phone state, which the user allows
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Loading a sign-in URL is what triggers the switch; the next started activity is the
        // app's sign-in screen.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://sso.shop.example/login/index.php");
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jalnelix.login.ui.activity.WdLoginActivity", signIn.getComponent().getClassName());
    }
}
