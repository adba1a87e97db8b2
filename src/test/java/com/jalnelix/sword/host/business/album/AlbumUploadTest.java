package com.jalnelix.sword.host.business.album;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * An image made by the test, picked in a cloud album folder, compressed and uploaded by the
 * album's upload service to the stand-in upload server, and kept as the folder's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadTest {

    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void aPickedImageIsUploadedIntoTheFolder() throws Exception {
        File picked = new File(gateway.app.getCacheDir(), "counter.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 90));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the upload service as Android runs it for the screen that starts and binds it
        ImageBackgroundUploadService service = Robolectric.buildService(ImageBackgroundUploadService.class).create().get();
        shadowOf(gateway.app).setComponentNameAndServiceForBindService(
                new ComponentName(gateway.app, ImageBackgroundUploadService.class), service.onBind(new Intent()));

        String route = JumpNavigator.buildJumpUrlWithParams("setting/cloud_image_list", "id", "1", "name", "Goods photos");
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, JumpNavigator.getJumpIntent(gateway.app, route)).setup().get();
        final RecyclerView list = grid.findViewById(R.id.ime_cloud_album_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(0).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(grid).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(ImageBackgroundUploadService.class.getName(),
                shadowOf(gateway.app).getNextStartedService().getComponent().getClassName());

        waitFor(() -> gateway.data().getJSONArray("files").size() == 3);
        JSONObject uploaded = gateway.data().getJSONArray("files").getJSONObject(2);
        assertEquals(1, uploaded.getLongValue("parentId"));
        String url = uploaded.getString("content");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }
}
