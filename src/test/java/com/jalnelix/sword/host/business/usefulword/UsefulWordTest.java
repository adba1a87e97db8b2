package com.jalnelix.sword.host.business.usefulword;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.keyboard.business.usefulword.TabUsefulWordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Useful words managed from the settings app against the stand-in gateway, and seen by the
 * keyboard's useful-word panel.
 */
@RunWith(RobolectricTestRunner.class)
public class UsefulWordTest {

    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new SignedInGateway();
        if (DatabaseHolder.getInstance() == null) {
            DatabaseHolder.setInstance(new UsefulWordRealmStore(gateway.app, 5));
        }
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private JSONArray replies() {
        return gateway.data().getJSONArray("replies");
    }

    @Test
    public void aCategoryAndAPhraseAddedInTheSettingsReachTheServerAndTheKeyboardPanel() throws Exception {
        Intent open = JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("keyboard/usefulWord/category"));
        final UsefulWordActivity categories = Robolectric.buildActivity(UsefulWordActivity.class, open).setup().get();
        final RecyclerView list = categories.findViewById(R.id.rec_useful_word_category);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        categories.findViewById(R.id.rl_add_new_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) categories.getFragmentManager().findFragmentByTag("add_category");
        ((EditText) dialog.getView().findViewById(R.id.edit_editor_dialog_des)).setText("Stock");
        dialog.getView().findViewById(R.id.txt_editor_dialog_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        JSONObject added = replies().getJSONObject(2);
        assertEquals("Stock", added.getString("categoryName"));

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(2).findViewById(R.id.ime_useful_word_category_item_tv).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        Activity phrases = Robolectric.buildActivity(UsefulWordListActivity.class, next).setup().get();
        phrases.findViewById(R.id.rl_add_new_useful_word).performClick();
        next = shadowOf(phrases).getNextStartedActivity();
        final Activity editor = Robolectric.buildActivity(UsefulWordEditorActivity.class, next).setup().get();
        ((EditText) editor.findViewById(R.id.word_edit)).setText("Back in stock on Monday.");
        ((EditText) editor.findViewById(R.id.keywords_edit)).setText("stock");
        editor.findViewById(R.id.ime_base_top_bar_more).performClick();
        waitFor(editor::isFinishing);
        JSONObject phrase = added.getJSONArray("contents").getJSONObject(0);
        assertEquals("Back in stock on Monday.", phrase.getString("text"));

        TabUsefulWordView panel = new TabUsefulWordView(gateway.app);
        panel.loadUsefulWords();
        RecyclerView tabs = panel.findViewById(R.id.ime_useful_word_tab_rv);
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals(1, DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class)
                .findTextsByKeyword("stock").size());
    }
}
