/*
 * Runs the cloud album upload end to end under Robolectric. A solid-colour PNG is written to the
 * cache and a folder is added to the gateway's file list. The folder list opens that folder, and
 * the image grid picks the file twice through the content chooser. Each pick goes through the
 * bound ImageBackgroundUploadService to the gateway, whose files array grows by one per image, and
 * the grid must then draw the picked colour with its uploading overlay gone. The test then reads
 * the stored content URL and returns to the folder list to check the folder's count label.
 */
package com.jalnelix.sword.host.business.album;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/**
 * Images made by the test, picked in an empty cloud album folder, compressed and uploaded by the
 * album's upload service to the stand-in upload server, and kept as the folder's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumUploadTest {

    /**
     * Fill colour of the picked bitmap. showPicked compares each tile's centre pixel with it, so
     * the picture on screen is recognised by colour alone.
     */
    private static final int PICKED = Color.rgb(30, 140, 90);

    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        // A new gateway per test keeps the files added to data() in one test out of the next;
        // tearDown stops it.
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void imagesPickedIntoAnEmptyFolderAreUploadedShownAndCounted() throws Exception {
        File picked = new File(gateway.app.getCacheDir(), "counter.png");
        // The bitmap is 64 by 48, filled with PICKED and saved as PNG. PNG is lossless and ignores
        // the quality argument, so the file holds exactly that colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICKED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the seller has let the app read pictures and use the camera
        shadowOf(gateway.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the upload service as Android runs it for the screen that starts and binds it
        ImageBackgroundUploadService service = Robolectric.buildService(ImageBackgroundUploadService.class).create().get();
        // Registering the created service's own binder under its component name makes the grid's
        // bindService reach this instance.
        shadowOf(gateway.app).setComponentNameAndServiceForBindService(
                new ComponentName(gateway.app, ImageBackgroundUploadService.class), service.onBind(new Intent()));

        // the folder list opens the empty folder
        gateway.data().getJSONArray("files").add(JSON.parseObject("{id:3,parentId:0,title:'Packaging',isFolder:true,fileType:0}"));
        ActivityController<AlbumListActivity> albums = Robolectric.buildActivity(AlbumListActivity.class,
                JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("setting/cloud_image_album"))).setup();
        RecyclerView folders = albums.get().findViewById(R.id.ime_cloud_album_recycler_view);
        // Waits until the folder row exists. The explicit measure and layout at 480 by 1600 give
        // the RecyclerView a layout pass, so the new folder is child 1.
        waitFor(() -> folders.getAdapter().getItemCount() > 2);
        folders.measure(0, 0);
        folders.layout(0, 0, 480, 1600);
        folders.getChildAt(1).performClick();
        // The click only records the intent. The test builds ImageGridActivity from it and stops
        // the list so the list can be restarted later, as on going back.
        Intent open = shadowOf(albums.get()).getNextStartedActivity();
        albums.pause().stop();
        ActivityController<ImageGridActivity> grid = Robolectric.buildActivity(ImageGridActivity.class, open).setup();
        View add = grid.get().findViewById(R.id.tv_cloud_album_add);
        RecyclerView list = grid.get().findViewById(R.id.ime_cloud_album_recycler_view);
        // Seeing the add button is taken as the sign that the empty folder has loaded.
        waitFor(add::isShown);

        // its add button, then the grid's add tile: each picked image reaches the server and shows
        // as uploaded
        for (int files = 1; files <= 2; files++) {
            // The first pass uses the empty screen's add button. The second uses child 0 of the
            // grid, its add tile. Each must request ACTION_GET_CONTENT and is answered with the
            // file's Uri.
            StartTest.press(files == 1 ? add : list.getChildAt(0));
            ShadowActivity.IntentForResult chooser = shadowOf(grid.get()).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
            shadowOf(grid.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            StartTest.screenshot(grid.get(), "album-grid-uploading-" + files);
            // The loop variable is copied into a final local so the lambda can read it.
            final int count = files;
            // Each upload adds one entry, so after pass 2 the array holds 3 + 2 = 5.
            waitFor(() -> gateway.data().getJSONArray("files").size() == 3 + count);
            waitForUploaded(list, count);
        }
        // Index 4 is the second upload, after the three earlier entries and the first upload. A
        // non-empty body read back from its content URL shows the bytes were stored.
        JSONObject uploaded = gateway.data().getJSONArray("files").getJSONObject(4);
        assertEquals(3, uploaded.getLongValue("parentId"));
        String url = uploaded.getString("content");
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // back in the folder list, the folder counts them
        grid.pause().stop().destroy();
        // Restarting the stopped list reloads it. Row 1 must then show the count label for two
        // images.
        albums.restart().start().resume();
        waitFor(() -> "2张".equals(((TextView) folders.getChildAt(1).findViewById(R.id.txt_album_category_picnum)).getText().toString()));
    }

    /**
     * Waits until the grid (add tile, images, footer) shows its images as the user sees them once
     * uploaded: none still uploading, each drawing the picked picture. The screen sets the grid up
     * again from the server's list after the upload, and only its tiles draw the pictures, so a
     * tile taken after this is the one on the screen.
     */
    private static void waitForUploaded(RecyclerView list, int images) throws Exception {
        // The loop runs at most 300 rounds of 50 ms of looper time plus 10 ms of real sleep. The
        // sleep lets worker threads for the upload and image loading progress between rounds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            // images + 2 counts the add tile, the images and the footer. For one image the adapter
            // must report 3 items.
            if (list.getAdapter().getItemCount() == images + 2 && showPicked(list, images)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the uploaded images are not shown");
    }

    private static boolean showPicked(RecyclerView list, int images) {
        for (int i = 1; i <= images; i++) {
            // Children 1 to images are image tiles, since child 0 is the add tile. A null child
            // means the tile is not laid out yet.
            View tile = list.getChildAt(i);
            if (tile == null || tile.findViewById(R.id.layout_cloud_album_uploading).getVisibility() != View.GONE) {
                return false;
            }
            View image = tile.findViewById(R.id.iv_cloud_album);
            // The tile's image view is drawn into an offscreen bitmap, so what is compared is what
            // the view really draws.
            Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.draw(new Canvas(shown));
            int pixel = shown.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            // The channel distances must sum to at most 12, and the pixel must be opaque. For
            // example, (33,138,92) gives 3+2+2=7 and passes.
            if (Math.abs(Color.red(pixel) - Color.red(PICKED)) + Math.abs(Color.green(pixel) - Color.green(PICKED))
                    + Math.abs(Color.blue(pixel) - Color.blue(PICKED)) > 12 || Color.alpha(pixel) < 255) {
                return false;
            }
        }
        return true;
    }
}
