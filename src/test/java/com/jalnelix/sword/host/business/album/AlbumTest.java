/*
 * Exercises the cloud album screens against SignedInGateway's server, which keeps folders and
 * pictures in its files array. Each action is driven through the UI, then the test waits until the
 * server's data and the screen have both changed. Screens are opened by route through
 * JumpNavigator, editor and choice dialogs are found as DialogFragments by tag, and permission
 * prompts are answered by feeding results back to the activity. Lists are measured and laid out by
 * hand, 480 px wide, so that their children exist to be clicked.
 */
package com.jalnelix.sword.host.business.album;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static com.jalnelix.sword.host.business.SignedInGateway.waitForServerImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.host.business.AndroidDialogs;
import com.jalnelix.sword.host.business.SignedInGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The cloud album against the stand-in gateway: folders created, renamed and deleted from the
 * album screen; a folder renamed from its grid's title, its pictures shown from the server, moved and
 * deleted from its grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * A new one for each test, so every test starts from the file's data with a seller signed in.
     */
    private SignedInGateway gateway;
    private AlbumListActivity album;

    @Before
    public void setUp() throws Exception {
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Read again on every call, so it always shows the server's current list.
     */
    private JSONArray files() {
        return gateway.data().getJSONArray("files");
    }

    private static DialogFragment dialog(Activity screen, String tag) {
        // Idling first lets a fragment transaction that was just committed run, so the dialog can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The add, rename and folder-rename editors share these field and confirm ids, so one helper
     * serves all three tags.
     */
    private static void enter(Activity screen, String tag, String text) {
        DialogFragment editor = dialog(screen, tag);
        ((EditText) editor.getView().findViewById(R.id.edit_editor_dialog_des)).setText(text);
        // the dialog takes the name: its confirm is enabled
        assertTrue(editor.getView().findViewById(R.id.txt_editor_dialog_confirm).isClickable());
        editor.getView().findViewById(R.id.txt_editor_dialog_confirm).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFolderIsCreatedRenamedAndDeleted() throws Exception {
        // Built and resolved like an in-app link, so the screen is opened with the Intent the app
        // itself would use.
        Intent open = JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("setting/cloud_image_album"));
        album = Robolectric.buildActivity(AlbumListActivity.class, open).setup().get();
        final RecyclerView list = album.findViewById(R.id.ime_cloud_album_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // measure(0, 0) leaves both sides unspecified; layout then places the rows in a 480×1600
        // box so getChildAt can find them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Row 0 is the first folder in the server's seeded files.
        assertEquals("Goods photos", ((TextView) list.getChildAt(0).findViewById(R.id.txt_album_category_title)).getText().toString());

        // the add tile below the folders
        StartTest.press(list.getChildAt(1).findViewById(R.id.llayout_album_category_add));
        // The name is sent to the server, and files grows from 2 entries to 3.
        enter(album, "add_category", "Packaging");
        waitFor(() -> files().size() == 3);
        // Index 2 is the entry just appended; its server-assigned id goes into the route checked
        // below.
        final JSONObject folder = files().getJSONObject(2);
        assertEquals("Packaging", folder.getString("title"));
        // the screen opens the new folder once the server has answered
        waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes this start from the shadow's record.
        assertEquals("vdsword://kd/setting/cloud_image_list?id=" + folder.getLong("id") + "&name=Packaging",
                shadowOf(album).getNextStartedActivity().getDataString());

        // A long press on row 0 opens the choose-operation dialog, and its rename leads to the
        // rename editor.
        list.getChildAt(0).performLongClick();
        dialog(album, "choose_operation").getView().findViewById(R.id.txt_choose_dialog_rename).performClick();
        enter(album, "rename_category", "Shop pics");
        // files[0] is the folder row 0 shows, so the server copy is checked first and the row
        // second.
        waitFor(() -> "Shop pics".equals(files().getJSONObject(0).getString("title")));
        // the screen's row takes the new name once the server has answered
        waitFor(() -> "Shop pics".equals(((TextView) list.getChildAt(0).findViewById(R.id.txt_album_category_title)).getText().toString()));

        // manage mode shows each folder's delete
        album.findViewById(R.id.ime_base_top_bar_more).performClick();
        // Laid out again because manage mode changes what each row shows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        StartTest.screenshot(album, "album-list-manage");
        StartTest.press(list.getChildAt(0).findViewById(R.id.img_album_category_delete));
        // press checks that the confirm is shown at size and enabled before clicking it.
        StartTest.press(dialog(album, "del_category").getView().findViewById(R.id.txt_confirm_dialog_confirm));
        // Deletion is seen once the first entry's id is no longer 1, the Goods photos folder.
        waitFor(() -> files().getJSONObject(0).getLongValue("id") != 1);
    }

    /** The "Goods photos" folder's grid, opened by its route as the album list opens it. */
    private ImageGridActivity openGoodsPhotos() {
        // id=1 and the name go in as query parameters, the same form as the route checked in the
        // create test.
        String route = JumpNavigator.buildJumpUrlWithParams("setting/cloud_image_list", "id", "1", "name", "Goods photos");
        return Robolectric.buildActivity(ImageGridActivity.class, JumpNavigator.getJumpIntent(gateway.app, route)).setup().get();
    }

    /**
     * Shapes an entry like the server's files: a folder gets fileType 0 and no content, a picture
     * gets fileType 1 and an image URL ending in its id, so id 4 gives /img/4.png.
     */
    private static JSONObject file(long id, long parentId, String title, boolean folder) {
        JSONObject file = new JSONObject();
        file.put("id", id);
        file.put("parentId", parentId);
        file.put("title", title);
        file.put("isFolder", folder);
        file.put("fileType", folder ? 0 : 1);
        file.put("content", folder ? null : "http://127.0.0.1/img/" + id + ".png");
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFoldersPictureIsShownFromTheServer() throws Exception {
        ImageGridActivity grid = openGoodsPhotos();
        final RecyclerView list = grid.findViewById(R.id.ime_cloud_album_recycler_view);
        // Child 0 is the add tile (pressed in the permission test), so the pictures start at child
        // 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Waits until the first picture's image from the server is drawn in its cell.
        waitForServerImage(list.getChildAt(1).findViewById(R.id.iv_cloud_album));

        // touched, it opens in the viewer over the screen
        list.getChildAt(1).performClick();
        ViewGroup content = grid.findViewById(android.R.id.content);
        // The viewer is the last child added to the content view.
        View viewer = content.getChildAt(content.getChildCount() - 1);
        assertTrue(viewer instanceof ViewPager);
        // Lets the viewer open for 100 ms of looper time before its image is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForServerImage(viewer);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSelectedPictureIsMovedToAnotherFolderAndAnotherDeleted() throws Exception {
        JSONArray files = gateway.data().getJSONArray("files");
        files.add(file(3, 0, "Packaging", true));
        // A second top-level folder (id 3, parentId 0) gives a target for the move, and the
        // picture added to folder 1 raises the grid from 3 items to 4.
        files.add(file(4, 1, "tin.png", false));
        ImageGridActivity grid = openGoodsPhotos();
        final RecyclerView list = grid.findViewById(R.id.ime_cloud_album_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // manage mode: the first picture chosen, then "add to" the other folder
        grid.findViewById(R.id.ime_base_top_bar_more).performClick();
        // Idles so manage mode is applied before the grid is laid out and the picture at child 1
        // is selected.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(1).performClick();
        StartTest.screenshot(grid, "album-grid-manage");
        // the title, marked 重命名 in manage mode, renames the folder
        assertTrue(grid.findViewById(R.id.ime_cloud_album_title_rename).isShown());
        // press checks the title area is shown at size and enabled, then opens the folder-rename
        // editor.
        StartTest.press(grid.findViewById(R.id.ime_cloud_album_title_area));
        enter(grid, "rename_album", "Stock pics");
        TextView title = grid.findViewById(R.id.ime_cloud_album_title_tv);
        waitFor(() -> "Stock pics".equals(title.getText().toString()));
        // files[0] is folder 1, renamed at the server as well as on the screen.
        assertEquals("Stock pics", files.getJSONObject(0).getString("title"));
        StartTest.press(grid.findViewById(R.id.tv_cloud_album_add_to));
        shadowOf(Looper.getMainLooper()).idle();
        // The move dialog lists the folders fetched from the server, two here.
        DialogFragment move = (DialogFragment) grid.getFragmentManager().findFragmentByTag("move_image_fragment");
        final RecyclerView folders = move.getView().findViewById(R.id.ime_move_image_recyclerview);
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        folders.measure(0, 0);
        folders.layout(0, 0, 480, 800);
        // Row 1 is folder 3; picking it moves the selected picture, as the parentId check below
        // shows.
        folders.getChildAt(1).performClick();
        // files[1] is the picture that was selected, now filed under folder 3.
        waitFor(() -> files.getJSONObject(1).getLongValue("parentId") == 3);
        // The grid drops the moved picture, going from 4 items to 3.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Manage mode is entered again so the picture now at child 1 can be selected for deletion.
        grid.findViewById(R.id.ime_base_top_bar_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(1).performClick();
        // the delete button asks showDialog(20001) for the confirm dialog
        StartTest.press(grid.findViewById(R.id.tv_cloud_album_del));
        // Built with AndroidDialogs so the Bundle forms run, then its confirm is clicked.
        AndroidDialogs.show(grid, 20001, null).findViewById(R.id.dialog_confirm).performClick();
        // files goes from 4 entries to 3 and the grid from 3 items to 2; the third entry left is
        // folder 3.
        waitFor(() -> files.size() == 3 && list.getAdapter().getItemCount() == 2);
        assertEquals(3, files.getJSONObject(2).getLongValue("id"));
    }

    @Test
    public void addingPicturesAsksForStorageAndCameraAndAnswersEachRefusal() throws Exception {
        ImageGridActivity grid = openGoodsPhotos();
        final RecyclerView list = grid.findViewById(R.id.ime_cloud_album_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Listed in the order the screen asks; answer() checks the request carries exactly this
        // array.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        for (String permission : asked) {
            // refused without "don't ask again"
            shadowOf(gateway.app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }

        // the system asks, no picker yet; all refused: the storage dialog, whose 拒绝 opens nothing
        StartTest.press(list.getChildAt(0));
        // All three refused, which brings up the storage dialog.
        answer(grid, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(storage).getMessage().toString().contains("照片、媒体内容和文件"));
        storage.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started for a result after that refusal, so no picker opened.
        assertNull(shadowOf(grid).getNextStartedActivityForResult());

        // storage allowed, the camera refused: the camera dialog, whose 拒绝 opens the picker
        StartTest.press(list.getChildAt(0));
        // Granted in the shadow too, so that later checks of these permissions see them held.
        shadowOf(gateway.app).grantPermissions(asked[0], asked[1]);
        answer(grid, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(camera).getMessage().toString().contains("打开相机"));
        camera.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ACTION_GET_CONTENT is the picker: refusing only the camera still lets the user pick from
        // storage.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(grid).getNextStartedActivityForResult().intent.getAction());
    }

    /** The system's permission screen, asked for the permissions, gives the user's answers back. */
    private static void answer(Activity activity, String[] asked, int[] answers) {
        // Robolectric records a permission request as an Intent started for a result with
        // ACTION_REQUEST_PERMISSIONS; the reply carries the names and results in the extras the
        // platform uses.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(asked, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
        // Idles so the screen's follow-up to the answers, such as a dialog, is in place before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
