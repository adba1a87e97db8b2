/*
 * Runs the app's update check end to end against a signed-in gateway and a local HTTP server that
 * serves the APK bytes. offer writes an update entry under a config key in the gateway's data,
 * fetches the config and waits until ConfigManager holds that entry. checkAndUpdate then runs
 * UpdateManager.checkUpdate, opens the UpdateActivity it started, clicks its button and polls
 * until an install intent is started or the failure toast shows. setUp mounts external storage,
 * starts the file server on a free loopback port and builds the gateway; tearDown stops both.
 */
package com.jalnelix.wdupdate.lib;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.qualator.configcenter.ConfigManager;
import com.sun.net.httpserver.HttpServer;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check as the check_update job runs it: the gateway's config key apk_update offers a
 * newer version, the update screen downloads it, checks its MD5 and installs it through the file
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The fixed body served as the APK; its MD5, computed by md5, is what a matching offer
     * carries.
     */
    private static final byte[] APK = "sword 1.0.1 apk".getBytes(StandardCharsets.UTF_8);

    private Application app;
    private SignedInGateway gateway;
    private HttpServer files;
    private String apkUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory so StatFs queries on it report
        // them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Port 0 lets the system pick a free port, and apkUrl reads that port back once the server
        // has started.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/sword-1.0.1.apk", exchange -> {
            // The content length equals APK.length, the same value each offer gives as apkSize.
            exchange.sendResponseHeaders(200, APK.length);
            OutputStream out = exchange.getResponseBody();
            out.write(APK);
            out.close();
        });
        files.start();
        apkUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/sword-1.0.1.apk";
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
        files.stop(0);
    }

    /**
     * Builds an update entry of type 1 with the given version name and MD5, pointing at the local
     * APK, and puts it under the key in the gateway's config. After a 600 ms pause the config is
     * fetched, and the wait ends only once the stored entry has both this version name and this
     * MD5, so a check run next sees this offer and not an earlier one.
     */
    private void offer(String key, String versionName, String md5) throws Exception {
        JSONObject update = new JSONObject();
        update.put("updateType", 1);
        update.put("versionName", versionName);
        update.put("apkUrl", apkUrl);
        update.put("apkSize", APK.length);
        update.put("md5", md5);
        update.put("description", "Faster pinyin");
        gateway.data().getJSONObject("config").put(key, update);
        Thread.sleep(600);
        ConfigManager.getInstance().fetchWithListener(null, null);
        SignedInGateway.waitFor(() -> {
            UpdateResponse stored = ConfigManager.getInstance().get(key, UpdateResponse.class);
            return stored != null && versionName.equals(stored.versionName) && md5.equals(stored.md5);
        });
    }

    /**
     * Lower-case hex of the MD5 digest; %02x keeps the leading zero of each byte, giving 32
     * characters in all.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Runs the check as the job does and clicks the update screen's button; returns what it started. */
    private Intent checkAndUpdate() throws Exception {
        com.jalnelix.sword.common.util.update.UpdateManager.getInstance().checkUpdate(app);
        Intent offered = shadowOf(app).getNextStartedActivity();
        assertNotNull(offered);
        assertEquals(UpdateActivity.class.getName(), offered.getComponent().getClassName());
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, offered).setup().get();
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.lib_update_id_title)).getText().toString()
                .endsWith("V1.0.1"));
        screen.findViewById(R.id.lib_update_id_ok).performClick();
        // Polls up to 200 rounds of 25 ms, about five seconds, idling the main looper each round.
        // It stops early on a started intent or on the failure toast, and returns null in the
        // toast case.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null || "升级失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedCheckedAndInstalledThroughTheFileProvider() throws Exception {
        // The offered MD5 matches the served bytes, so the download passes its check. The install
        // intent views a content URI from the file provider and grants read permission on it.
        offer("apk_update", "1.0.1", md5(APK));
        Intent install = checkAndUpdate();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jalnelix.sword.wdupdate.fileprovider/update_apk/update.apk",
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file's MD5 is recomputed to confirm it holds exactly the bytes that were
        // served.
        assertEquals(md5(APK), UpdateUtil.computeMd5(UpdateUtil.getUpdateApkFile(app)));
    }

    @Test
    public void downloadWithAnotherMd5IsRefusedAndDeleted() throws Exception {
        // The offer carries the MD5 of other bytes, so the downloaded file fails the check. No
        // install starts, the damaged-file toast shows and the file is deleted.
        offer("apk_update", "1.0.1", md5("another build".getBytes(StandardCharsets.UTF_8)));
        assertNull(checkAndUpdate());
        assertTrue(ShadowToast.showedToast("文件损坏，请稍候重新下载"));
        assertFalse(UpdateUtil.getUpdateApkFile(app).exists());
    }

    @Test
    public void anOfferWithoutAVersionNameIsNotOffered() throws Exception {
        // Unlike offer, no versionName or MD5 is set, and the wait accepts a stored entry whose
        // versionName is null.
        JSONObject update = new JSONObject();
        update.put("updateType", 1);
        update.put("apkUrl", apkUrl);
        update.put("apkSize", APK.length);
        gateway.data().getJSONObject("config").put("apk_update", update);
        Thread.sleep(600);
        ConfigManager.getInstance().fetchWithListener(null, null);
        SignedInGateway.waitFor(() -> {
            UpdateResponse stored = ConfigManager.getInstance().get("apk_update", UpdateResponse.class);
            return stored != null && stored.versionName == null;
        });

        com.jalnelix.sword.common.util.update.UpdateManager.getInstance().checkUpdate(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOfferWithADebugSuffixIsCheckedWithoutACrash() throws Exception {
        // A version name with a -debug suffix goes through the check without throwing, and no
        // update screen is started.
        offer("apk_update", "1.0.0-debug", md5(APK));
        com.jalnelix.sword.common.util.update.UpdateManager.getInstance().checkUpdate(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndOfTwoOffersTheNewerOne() throws Exception {
        // 1.0.0 under apk_update starts nothing, while 1.2.0 under apk_ab_update is offered. The
        // finally block puts an empty version name back under that second key even when the
        // assertion fails.
        offer("apk_update", "1.0.0", md5(APK));
        com.jalnelix.sword.common.util.update.UpdateManager.getInstance().checkUpdate(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        offer("apk_ab_update", "1.2.0", md5(APK));
        try {
            com.jalnelix.sword.common.util.update.UpdateManager.getInstance().checkUpdate(app);
            Intent offered = shadowOf(app).getNextStartedActivity();
            // The offered version is read from the UpdateResponse passed in the intent's data
            // extra.
            assertEquals("1.2.0", ((UpdateResponse) offered.getSerializableExtra("data")).versionName);
        } finally {
            offer("apk_ab_update", "", md5(APK));
        }
    }
}
