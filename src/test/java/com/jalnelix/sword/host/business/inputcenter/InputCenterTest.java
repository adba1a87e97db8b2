/*
 * Drives the input center's screens under Robolectric and checks that each setting lands where its
 * reader finds it: in the config classes (KeyboardConfig, ImeUserConfig, ImeEffectConfig,
 * SymbolConfig) or in a keyboard started through KeyboardHarness. keyboardSettings builds the
 * center from its jump URL and selects its second tab. open clicks a row, asserts the class of the
 * activity the click started and builds that activity from the same intent. toggle checks a
 * switch's title before pressing it. Where the starting state of a setting is not fixed, the
 * assertion compares against the value read just before the action, so it holds either way.
 */
package com.jalnelix.sword.host.business.inputcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.badge.ImeEffectConfig;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.common.util.badge.SymbolConfig;
import com.jalnelix.sword.host.business.mine.ConfigActivity;
import com.jalnelix.sword.host.business.mine.CustomSymbolActivity;
import com.jalnelix.sword.host.business.mine.CustomTabActivity;
import com.jalnelix.sword.host.business.mine.FuzzinessActivity;
import com.jalnelix.sword.host.business.mine.KeyboardStyleSelectActivity;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * The input center's keyboard settings: each row opens its screen or dialog, each choice is kept,
 * and the keyboard started afterwards (or its config classes) reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputCenterTest {

    /**
     * The config classes are queried with this application to read back what the screens stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the center from the keyboard/inputcenter jump intent, runs it through setup and
     * selects the tab at index 1, which holds the keyboard rows; idling the main looper lets the
     * tab switch finish before callers look those rows up by id.
     */
    private InputCenterActivity keyboardSettings() {
        InputCenterActivity center = Robolectric.buildActivity(InputCenterActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("keyboard/inputcenter"))).setup().get();
        ((TabLayout) center.findViewById(R.id.ime_input_center_tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return center;
    }

    /** Taps the row and starts the screen its route (the row's android:tag) resolves to. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each open
        // consumes the start its own click caused; a click that starts nothing returns null here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The started intent itself is handed to buildActivity, so the screen sees the same extras
        // the row put into it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses the switch of the row with the title, as the user finds it. */
    private static void toggle(Activity screen, int id, String title) {
        View control = screen.findViewById(id);
        // The title is read from the first child of the switch's parent, so a switch whose row
        // puts another view first does not pass this check and is never pressed.
        assertEquals(title, ((TextView) ((ViewGroup) control.getParent()).getChildAt(0)).getText().toString());
        StartTest.press(control);
    }

    @Test
    public void businessRowsDrawTheirIconsBesideTheirTitles() {
        // Built without keyboardSettings, so no tab is selected and the business rows are checked
        // on the tab the center opens on.
        InputCenterActivity center = Robolectric.buildActivity(InputCenterActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("keyboard/inputcenter"))).setup().get();
        StartTest.screenshot(center, "input-center-business");
        // The goods row's parent is taken as the container of every business row, and each of its
        // children is checked.
        ViewGroup rows = (ViewGroup) center.findViewById(R.id.routeview_input_center_business_goods).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // An icon's right edge must not pass its title's left edge; edges that touch exactly
            // still pass.
            assertTrue(row.findViewById(R.id.icon).getRight() <= row.findViewById(R.id.title).getLeft());
        }
    }

    @Test
    public void theKeyboardStyleChosenInTheInputCenterIsTheKeyboardShown() {
        InputCenterActivity center = keyboardSettings();
        StartTest.screenshot(center, "input-center-keyboard");
        KeyboardStyleSelectActivity style = open(center, R.id.ime_config_keyboard_select, KeyboardStyleSelectActivity.class);
        // Choosing the T9 style takes KeyboardConfig off its default type; a keyboard started
        // afterwards must then build the matching layout class, compared by its simple name.
        style.findViewById(R.id.ime_keyboard_style_t9).performClick();
        assertFalse(KeyboardConfig.isKeyboardTypeDefault(app));

        KeyboardHarness keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        assertEquals("Chinese9View", keyboard.layout().getClass().getSimpleName());
    }

    @Test
    public void rowsRoutedByTheirTagsOpenTheirScreens() {
        InputCenterActivity center = keyboardSettings();
        open(center, R.id.ime_config_keyboard_toolbar, CustomTabActivity.class);
        open(center, R.id.ime_config_symbol_diy, CustomSymbolActivity.class);
        // fuzzy pinyin's own screen opens only while fuzzy pinyin is switched on (as it starts)
        open(center, R.id.ime_fuzziness_diy, FuzzinessActivity.class);
        // With fuzzy pinyin switched off, the same row's click only shows a toast; the earlier
        // open already consumed its own intent, so a null here means this click started nothing.
        toggle(center, R.id.switch_fuzziness, "模糊拼音");
        center.findViewById(R.id.ime_fuzziness_diy).performClick();
        assertEquals("请先开启模糊拼音开关", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(center).getNextStartedActivity());
    }

    /**
     * Flips the fuzzy rule z=zh (the first on its screen), then switches fuzzy pinyin off and on:
     * switching it on hands the saved rules to the engine.
     */
    private static void flipZEqualsZh(InputCenterActivity center) throws InterruptedException {
        FuzzinessActivity rules = open(center, R.id.ime_fuzziness_diy, FuzzinessActivity.class);
        RecyclerView list = rules.findViewById(R.id.rv_fuzziness);
        // the screen reads the rules on a thread of its own
        for (int i = 0; i < 400 && list.getChildCount() == 0; i++) {
            // The wait is bounded at 400 rounds of 5 ms, about two seconds, and each round idles
            // the main looper so the rows posted from the other thread get laid out.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartTest.screenshot(rules, "fuzziness");
        // Row 0 is the z=zh rule; pressing its switch flips whatever state it had, so calling this
        // method twice returns the rule to where it began.
        StartTest.press(list.getChildAt(0).findViewById(R.id.ime_fuzziness_switch));
        // Leaving the rules screen before the two toggles lets the rule change be saved first.
        // Fuzzy pinyin is on from the start, so the pair of toggles turns it off and ends with it
        // on again.
        rules.onBackPressed();
        toggle(center, R.id.switch_fuzziness, "模糊拼音");
        toggle(center, R.id.switch_fuzziness, "模糊拼音");
    }

    @Test
    public void fuzzyRulesSavedInTheSettingsReachTheRunningKeyboard() throws Exception {
        // The keyboard is started before any setting changes, so the test checks that the rules
        // reach a keyboard that is already running.
        KeyboardHarness keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        InputCenterActivity center = keyboardSettings();
        flipZEqualsZh(center);
        // With z=zh on, the typed zong also matches zhong.
        keyboard.tap("Z", "O", "N", "G");
        // 中 (zhong) among the candidates, besides the 中/英 key
        assertEquals(keyboard.labels().toString(), 2, Collections.frequency(keyboard.labels(), "中"));

        // The second flip turns z=zh back off. Focusing the field again before typing means the
        // letters are entered anew, and the count drops to 1, the 中/英 key alone.
        flipZEqualsZh(center);
        keyboard.focus(InputType.TYPE_CLASS_TEXT, 0);
        keyboard.tap("Z", "O", "N", "G");
        assertEquals(keyboard.labels().toString(), 1, Collections.frequency(keyboard.labels(), "中"));
    }

    /** Deletes the first symbol of the screen in edit mode: its delete button, then the delete it uncovers. */
    private static View deleteFirstSymbol(RecyclerView rows) {
        // One second of looper time runs before each press so that the controls uncovered by the
        // previous step are laid out before they are pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first symbol is read at child index 1 of the list, not at index 0.
        View row = rows.getChildAt(1);
        StartTest.press(row.findViewById(R.id.ibtn_symbol_delete));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartTest.press(row.findViewById(R.id.txt_symbol_delete));
        // The row is returned so a caller can reach its delete control again after the removal has
        // started.
        return row;
    }

    private CustomSymbolActivity editSymbols() {
        // Opens the symbol screen from the center's keyboard tab, then presses the top bar's more
        // button, which puts the screen into the edit mode that deleteFirstSymbol works in.
        CustomSymbolActivity symbols = open(keyboardSettings(), R.id.ime_config_symbol_diy, CustomSymbolActivity.class);
        StartTest.press(symbols.findViewById(R.id.ime_base_top_bar_more));
        return symbols;
    }

    @Test
    public void aSymbolDeletedDownToTheLeastEightIsSavedAtOnce() {
        RecyclerView rows = editSymbols().findViewById(R.id.rec_custom_symbol);
        // the 11 default symbols down to 8, the last delete at 11 rows
        for (int i = 0; i < 3; i++) {
            deleteFirstSymbol(rows);
        }
        // A final idle flushes any pending save. The count is read from SymbolConfig, not from the
        // list: 11 minus 3 deletes gives 8.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, SymbolConfig.loadSymbols(app).size());
    }

    @Test
    public void deleteTappedAgainOnARowBeingRemovedRemovesNothingMore() {
        RecyclerView rows = editSymbols().findViewById(R.id.rec_custom_symbol);
        View delete = deleteFirstSymbol(rows).findViewById(R.id.txt_symbol_delete);
        // the removal runs; until the next layout the row still shows, and its delete is tapped again
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(delete.isShown());
        // A second tap on the delete of the row already being removed must not take another
        // symbol: 11 defaults minus one delete leaves 10.
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, SymbolConfig.loadSymbols(app).size());
    }

    @Test
    public void switchesKeepTheirStateWhereTheKeyboardReadsIt() {
        InputCenterActivity center = keyboardSettings();
        // Each switch is checked against the value read just before its press. A boolean is
        // expected to be negated, and an int flag of 0 or 1 is expected to become 1 minus itself,
        // so 0 becomes 1 and 1 becomes 0.
        boolean scrollAlt = KeyboardConfig.isScrollTypeAlt(app);
        toggle(center, R.id.switch_scroll_type, "全键盘手写");
        assertEquals(!scrollAlt, KeyboardConfig.isScrollTypeAlt(app));

        int correct = ImeUserConfig.getCorrectSwitch(app);
        toggle(center, R.id.switch_correct, "智能纠错");
        assertEquals(1 - correct, ImeUserConfig.getCorrectSwitch(app));

        int autoMatch = ImeUserConfig.getAutoSymbolMatch(app);
        toggle(center, R.id.switch_keyboard_auto_match, "符号自动配对");
        assertEquals(1 - autoMatch, ImeUserConfig.getAutoSymbolMatch(app));
    }

    @Test
    public void dialogsKeepTheCandidateSizeAndKeyFeedbackOnlyOnOk() {
        InputCenterActivity center = keyboardSettings();
        // The dialog fragment is found by its tag once the looper has been idled, because it is
        // only added after the click's posted work runs.
        center.findViewById(R.id.ime_config_candidate_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment size = (DialogFragment) center.getFragmentManager().findFragmentByTag("candidate_size");
        ((SeekBar) size.getDialog().findViewById(R.id.seekbar_candidate_size)).setProgress(50);
        size.getDialog().findViewById(R.id.txt_ok).performClick();
        // Progress 50 on the size bar is stored as the value 0.15 once OK is clicked; the 0.001
        // tolerance absorbs float rounding.
        assertEquals(0.15f, ImeUserConfig.getCandidateSize(app), 0.001f);

        center.findViewById(R.id.ime_config_keypress_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment feedback = (DialogFragment) center.getFragmentManager().findFragmentByTag("keypress");
        boolean volume = ImeEffectConfig.isVolumeEnabled();
        ((CheckBox) feedback.getDialog().findViewById(R.id.enable_volume)).setChecked(!volume);
        ((SeekBar) feedback.getDialog().findViewById(R.id.seekbar_key_feedback_shock)).setProgress(35);
        // Cancel after the volume box and the bar have both changed must leave the stored volume
        // flag as it was read before the dialog opened.
        feedback.getDialog().findViewById(R.id.txt_key_feedback_cancel).performClick();
        assertEquals(volume, ImeEffectConfig.isVolumeEnabled());

        // The dialog is opened again and looked up by its tag rather than reusing the cancelled
        // instance. This time OK keeps the flipped volume flag, and progress 35 reads back as a
        // strength of 0.35.
        center.findViewById(R.id.ime_config_keypress_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        feedback = (DialogFragment) center.getFragmentManager().findFragmentByTag("keypress");
        ((CheckBox) feedback.getDialog().findViewById(R.id.enable_volume)).setChecked(!volume);
        ((SeekBar) feedback.getDialog().findViewById(R.id.seekbar_key_feedback_shock)).setProgress(35);
        feedback.getDialog().findViewById(R.id.txt_key_feedback_ok).performClick();
        assertEquals(!volume, ImeEffectConfig.isVolumeEnabled());
        assertEquals(0.35f, ImeEffectConfig.getShockStrength(), 0.001f);
    }

    @Test
    public void candidateSizeChosenInTheInputCenterEnlargesTheRunningKeyboardsCandidates() {
        KeyboardHarness keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        keyboard.tap("N", "I");
        // The width of the 你 candidate for the letters N I, measured before any size change, is
        // the baseline.
        int before = keyboard.key("你").getWidth();

        InputCenterActivity center = keyboardSettings();
        center.findViewById(R.id.ime_config_candidate_size).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment size = (DialogFragment) center.getFragmentManager().findFragmentByTag("candidate_size");
        ((SeekBar) size.getDialog().findViewById(R.id.seekbar_candidate_size)).setProgress(100);
        // Progress 100 is the far end of the bar. After OK, keyboard.idle lets the running
        // keyboard apply the new size before the candidate is measured again.
        size.getDialog().findViewById(R.id.txt_ok).performClick();
        keyboard.idle();
        // the candidate is drawn 1.3 times as large
        assertTrue(keyboard.key("你").getWidth() > before);
    }

    @Test
    public void sendChoicesOfTheConfigScreenAreKeptAndShownAgain() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("setting/config"))).setup().get();
        // Choosing automatic order sending and the link form of shop info stores 1 and 2.
        config.findViewById(R.id.order_send_type_by_auto).performClick();
        config.findViewById(R.id.shop_info_link).performClick();
        assertEquals(1, ImeUserConfig.getOrderSendType(app));
        assertEquals(2, ImeUserConfig.getShopInfoContent(app));

        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class,
                JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("setting/config"))).setup().get();
        // The values are read back through the second activity's context, so they come from stored
        // settings and not from the first screen's views.
        assertEquals(1, ImeUserConfig.getOrderSendType(again));
        assertEquals(2, ImeUserConfig.getShopInfoContent(again));
    }
}
