package com.jalnelix.sword.host.business.album;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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

/**
 * The cloud album's folders against the stand-in gateway: created, renamed and deleted from the
 * album screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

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

    private JSONArray files() {
        return gateway.data().getJSONArray("files");
    }

    private DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) album.getFragmentManager().findFragmentByTag(tag);
    }

    private void enter(String tag, String text) {
        DialogFragment editor = dialog(tag);
        ((EditText) editor.getView().findViewById(R.id.edit_editor_dialog_des)).setText(text);
        editor.getView().findViewById(R.id.txt_editor_dialog_confirm).performClick();
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeleted() throws Exception {
        Intent open = JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("setting/cloud_image_album"));
        album = Robolectric.buildActivity(AlbumListActivity.class, open).setup().get();
        final RecyclerView list = album.findViewById(R.id.ime_cloud_album_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("Goods photos", ((TextView) list.getChildAt(0).findViewById(R.id.txt_album_category_title)).getText().toString());

        album.findViewById(R.id.tv_cloud_album_add).performClick();
        enter("add_category", "Packaging");
        waitFor(() -> files().size() == 3);
        final JSONObject folder = files().getJSONObject(2);
        assertEquals("Packaging", folder.getString("title"));
        assertEquals("vdsword://kd/setting/cloud_image_list?id=" + folder.getLong("id") + "&name=Packaging",
                shadowOf(album).getNextStartedActivity().getDataString());

        list.getChildAt(0).performLongClick();
        dialog("choose_operation").getView().findViewById(R.id.txt_choose_dialog_rename).performClick();
        enter("rename_category", "Shop photos");
        waitFor(() -> "Shop photos".equals(files().getJSONObject(0).getString("title")));

        list.getChildAt(0).findViewById(R.id.img_album_category_delete).performClick();
        dialog("del_category").getView().findViewById(R.id.txt_confirm_dialog_confirm).performClick();
        waitFor(() -> files().getJSONObject(0).getLongValue("id") != 1);
    }
}
