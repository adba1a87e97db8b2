/*
 * Builds an emoji picker panel for an on-screen keyboard. It has a one-column list of category
 * keys on the left, a seven-column grid of emoji strings on the right, and a bottom row holding a
 * return button, a blank spacer and a backspace button under a one-pixel divider. computeRects
 * returns one rectangle per child in the exact order onOrientationChanged adds them, so the two
 * must change together. The shared field selectedCategory is written by category taps and by the
 * first attach, and read by the grid to choose which inner list of emojiLists to show and to map a
 * tapped position back to a string. Tapped emoji go out through dispatchAction and, when handled,
 * are recorded in RecentEmojiStore, a static most-recent-first list kept as JSON in
 * SharedPreferences that refills the first category each time it is shown.
 */
package com.jalnelix.android.lib.keyboard.view.input.windows;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseWindowGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract emoji window. dispatchAction and closeWindow are called here but come from the
 * supertypes. Attach events restore and reload the current category, and the orientation callback
 * rebuilds every child view.
 */
public abstract class EmojiView extends BaseButtonGroup implements BaseWindowGroup.AttachPopupHandler.AttachListener, WindowAction {

    /**
     * Index into both categoryKeys and emojiLists, or -1 before any category has been chosen. The
     * first attach replaces -1 with 1. The category column's tap handler is the only other writer.
     */
    private int selectedCategory = -1;
    /**
     * Ten category keys, kept in the same order as the ten inner lists of emojiLists, so position
     * i in the category column selects emojiLists.get(i). Position 0 is the history entry, whose
     * list is refilled from RecentEmojiStore.
     */
    private List<String> categoryKeys = new ArrayList<String>(Arrays.asList(
            "reserve://emoji/history",
            "reserve://emoji/face",
            "reserve://emoji/nature",
            "reserve://emoji/food",
            "reserve://emoji/gift",
            "reserve://emoji/sport",
            "reserve://emoji/travel",
            "reserve://emoji/flag",
            "reserve://emoji/tool",
            "reserve://emoji/symbol"));
    /**
     * Outer index is the category position. The inner lists are mutable ArrayLists because the
     * history list at index 0 is cleared and refilled in place by EmojiListButtons.setList.
     */
    private List<List<String>> emojiLists;

    {
        // Each entry is a String built from a code point with Character.toChars. A code point
        // above U+FFFF therefore becomes a two-char surrogate pair, so entries differ in char
        // length. The keycap entries in the last list are an ASCII character followed by U+20E3,
        // giving two chars.
        emojiLists = new ArrayList<List<String>>(Arrays.asList(
                // history, filled from the recent store
                new ArrayList<String>(),
                // face
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F601)),
                        new String(Character.toChars(0x1F602)),
                        new String(Character.toChars(0x1F603)),
                        new String(Character.toChars(0x1F604)),
                        new String(Character.toChars(0x1F47F)),
                        new String(Character.toChars(0x1F609)),
                        new String(Character.toChars(0x1F60A)),
                        new String(Character.toChars(0x263A)),
                        new String(Character.toChars(0x1F60C)),
                        new String(Character.toChars(0x1F60D)),
                        new String(Character.toChars(0x1F60F)),
                        new String(Character.toChars(0x1F612)),
                        new String(Character.toChars(0x1F613)),
                        new String(Character.toChars(0x1F614)),
                        new String(Character.toChars(0x1F616)),
                        new String(Character.toChars(0x1F618)),
                        new String(Character.toChars(0x1F61A)),
                        new String(Character.toChars(0x1F61C)),
                        new String(Character.toChars(0x1F61D)),
                        new String(Character.toChars(0x1F61E)),
                        new String(Character.toChars(0x1F620)),
                        new String(Character.toChars(0x1F621)),
                        new String(Character.toChars(0x1F622)),
                        new String(Character.toChars(0x1F623)),
                        new String(Character.toChars(0x1F625)),
                        new String(Character.toChars(0x1F628)),
                        new String(Character.toChars(0x1F62A)),
                        new String(Character.toChars(0x1F62D)),
                        new String(Character.toChars(0x1F630)),
                        new String(Character.toChars(0x1F631)),
                        new String(Character.toChars(0x1F632)),
                        new String(Character.toChars(0x1F633)),
                        new String(Character.toChars(0x1F637)),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        new String(Character.toChars(0x1F46F)),
                        new String(Character.toChars(0x1F476)),
                        new String(Character.toChars(0x1F466)),
                        new String(Character.toChars(0x1F467)),
                        new String(Character.toChars(0x1F468)),
                        new String(Character.toChars(0x1F469)),
                        new String(Character.toChars(0x1F46B)),
                        new String(Character.toChars(0x1F471)),
                        new String(Character.toChars(0x1F472)),
                        new String(Character.toChars(0x1F473)),
                        new String(Character.toChars(0x1F474)),
                        new String(Character.toChars(0x1F475)),
                        new String(Character.toChars(0x1F46E)),
                        new String(Character.toChars(0x1F477)),
                        new String(Character.toChars(0x1F478)),
                        new String(Character.toChars(0x1F482)),
                        new String(Character.toChars(0x1F47C)),
                        new String(Character.toChars(0x1F385)),
                        new String(Character.toChars(0x1F47B)),
                        new String(Character.toChars(0x1F4A9)),
                        new String(Character.toChars(0x1F480)),
                        new String(Character.toChars(0x1F47D)),
                        new String(Character.toChars(0x1F47E)),
                        new String(Character.toChars(0x1F481)),
                        new String(Character.toChars(0x1F645)),
                        new String(Character.toChars(0x1F646)),
                        new String(Character.toChars(0x1F486)),
                        new String(Character.toChars(0x1F487)),
                        new String(Character.toChars(0x1F491)),
                        new String(Character.toChars(0x1F48F)),
                        new String(Character.toChars(0x1F64C)),
                        new String(Character.toChars(0x1F44F)),
                        new String(Character.toChars(0x1F442)),
                        new String(Character.toChars(0x1F440)),
                        new String(Character.toChars(0x1F443)),
                        new String(Character.toChars(0x1F444)),
                        new String(Character.toChars(0x1F48B)),
                        new String(Character.toChars(0x1F485)),
                        new String(Character.toChars(0x1F44B)),
                        new String(Character.toChars(0x1F44D)),
                        new String(Character.toChars(0x1F44E)),
                        new String(Character.toChars(0x1F446)),
                        new String(Character.toChars(0x1F447)),
                        new String(Character.toChars(0x1F448)),
                        new String(Character.toChars(0x1F449)),
                        new String(Character.toChars(0x1F44C)),
                        new String(Character.toChars(0x270C)),
                        new String(Character.toChars(0x1F44A)),
                        new String(Character.toChars(0x270A)),
                        new String(Character.toChars(0x1F4AA)),
                        new String(Character.toChars(0x1F450)),
                        new String(Character.toChars(0x1F64F))
                )),
                // nature
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F340)),
                        new String(Character.toChars(0x1F334)),
                        new String(Character.toChars(0x1F335)),
                        new String(Character.toChars(0x1F337)),
                        new String(Character.toChars(0x1F338)),
                        new String(Character.toChars(0x1F339)),
                        new String(Character.toChars(0x1F33A)),
                        new String(Character.toChars(0x1F33B)),
                        new String(Character.toChars(0x1F490)),
                        new String(Character.toChars(0x1F33E)),
                        new String(Character.toChars(0x1F341)),
                        new String(Character.toChars(0x1F342)),
                        new String(Character.toChars(0x1F343)),
                        new String(Character.toChars(0x1F42D)),
                        new String(Character.toChars(0x1F439)),
                        new String(Character.toChars(0x1F42E)),
                        new String(Character.toChars(0x1F42F)),
                        new String(Character.toChars(0x1F430)),
                        new String(Character.toChars(0x1F431)),
                        new String(Character.toChars(0x1F40E)),
                        new String(Character.toChars(0x1F434)),
                        new String(Character.toChars(0x1F411)),
                        new String(Character.toChars(0x1F414)),
                        new String(Character.toChars(0x1F424)),
                        new String(Character.toChars(0x1F426)),
                        new String(Character.toChars(0x1F427)),
                        new String(Character.toChars(0x1F418)),
                        new String(Character.toChars(0x1F42B)),
                        new String(Character.toChars(0x1F417)),
                        new String(Character.toChars(0x1F437)),
                        new String(Character.toChars(0x1F436)),
                        new String(Character.toChars(0x1F43A)),
                        new String(Character.toChars(0x1F43B)),
                        new String(Character.toChars(0x1F428)),
                        new String(Character.toChars(0x1F435)),
                        new String(Character.toChars(0x1F412)),
                        new String(Character.toChars(0x1F40D)),
                        new String(Character.toChars(0x1F438)),
                        new String(Character.toChars(0x1F433)),
                        new String(Character.toChars(0x1F42C)),
                        new String(Character.toChars(0x1F419)),
                        new String(Character.toChars(0x1F41F)),
                        new String(Character.toChars(0x1F420)),
                        new String(Character.toChars(0x1F41A)),
                        new String(Character.toChars(0x1F41B)),
                        new String(Character.toChars(0x1F43E)),
                        new String(Character.toChars(0x26A1)),
                        new String(Character.toChars(0x1F525)),
                        new String(Character.toChars(0x1F319)),
                        new String(Character.toChars(0x2600)),
                        new String(Character.toChars(0x2601)),
                        new String(Character.toChars(0x1F4A6)),
                        new String(Character.toChars(0x2614)),
                        new String(Character.toChars(0x1F4A8)),
                        new String(Character.toChars(0x1F31F)),
                        new String(Character.toChars(0x2B50)),
                        new String(Character.toChars(0x1F304)),
                        new String(Character.toChars(0x1F305)),
                        new String(Character.toChars(0x1F308)),
                        new String(Character.toChars(0x1F30A)),
                        new String(Character.toChars(0x1F5FB))
                )),
                // food
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F345)),
                        new String(Character.toChars(0x1F346)),
                        new String(Character.toChars(0x1F349)),
                        new String(Character.toChars(0x1F34A)),
                        new String(Character.toChars(0x1F34E)),
                        new String(Character.toChars(0x1F353)),
                        new String(Character.toChars(0x1F354)),
                        new String(Character.toChars(0x1F358)),
                        new String(Character.toChars(0x1F359)),
                        new String(Character.toChars(0x1F35A)),
                        new String(Character.toChars(0x1F35B)),
                        new String(Character.toChars(0x1F35C)),
                        new String(Character.toChars(0x1F35D)),
                        new String(Character.toChars(0x1F35E)),
                        new String(Character.toChars(0x1F35F)),
                        new String(Character.toChars(0x1F361)),
                        new String(Character.toChars(0x1F362)),
                        new String(Character.toChars(0x1F363)),
                        new String(Character.toChars(0x1F366)),
                        new String(Character.toChars(0x1F367)),
                        new String(Character.toChars(0x1F370)),
                        new String(Character.toChars(0x1F371)),
                        new String(Character.toChars(0x1F372)),
                        new String(Character.toChars(0x1F373)),
                        new String(Character.toChars(0x1F375)),
                        new String(Character.toChars(0x2615)),
                        new String(Character.toChars(0x1F376)),
                        new String(Character.toChars(0x1F37A)),
                        new String(Character.toChars(0x1F37B)),
                        new String(Character.toChars(0x1F378))
                )),
                // gift
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F380)),
                        new String(Character.toChars(0x1F381)),
                        new String(Character.toChars(0x1F382)),
                        new String(Character.toChars(0x1F383)),
                        new String(Character.toChars(0x1F384)),
                        new String(Character.toChars(0x1F38D)),
                        new String(Character.toChars(0x1F391)),
                        new String(Character.toChars(0x1F386)),
                        new String(Character.toChars(0x1F387)),
                        new String(Character.toChars(0x1F389)),
                        new String(Character.toChars(0x1F388)),
                        new String(Character.toChars(0x2728)),
                        new String(Character.toChars(0x1F393)),
                        new String(Character.toChars(0x1F451)),
                        new String(Character.toChars(0x1F38E)),
                        new String(Character.toChars(0x1F38F)),
                        new String(Character.toChars(0x1F390)),
                        new String(Character.toChars(0x1F38C)),
                        new String(Character.toChars(0x1F48D)),
                        new String(Character.toChars(0x2764)),
                        new String(Character.toChars(0x1F494)),
                        new String(Character.toChars(0x1F497)),
                        new String(Character.toChars(0x1F498)),
                        new String(Character.toChars(0x1F49D)),
                        new String(Character.toChars(0x1F49F)),
                        new String(Character.toChars(0x1F49C)),
                        new String(Character.toChars(0x1F49B)),
                        new String(Character.toChars(0x1F49A)),
                        new String(Character.toChars(0x1F499))
                )),
                // sport
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F3C3)),
                        new String(Character.toChars(0x1F6B6)),
                        new String(Character.toChars(0x1F483)),
                        new String(Character.toChars(0x1F3CA)),
                        new String(Character.toChars(0x1F3C4)),
                        new String(Character.toChars(0x1F6C0)),
                        new String(Character.toChars(0x1F3BF)),
                        new String(Character.toChars(0x26C4)),
                        new String(Character.toChars(0x26FA)),
                        new String(Character.toChars(0x26BD)),
                        new String(Character.toChars(0x1F3C0)),
                        new String(Character.toChars(0x1F3C8)),
                        new String(Character.toChars(0x26BE)),
                        new String(Character.toChars(0x1F3BE)),
                        new String(Character.toChars(0x26F3)),
                        new String(Character.toChars(0x1F3C6)),
                        new String(Character.toChars(0x1F3C1)),
                        new String(Character.toChars(0x1F3B8)),
                        new String(Character.toChars(0x1F3B7)),
                        new String(Character.toChars(0x1F3BA)),
                        new String(Character.toChars(0x1F3B5)),
                        new String(Character.toChars(0x1F3B6)),
                        new String(Character.toChars(0x1F3A7)),
                        new String(Character.toChars(0x1F3A4)),
                        new String(Character.toChars(0x1F3AB)),
                        new String(Character.toChars(0x1F3A9)),
                        new String(Character.toChars(0x1F3AC)),
                        new String(Character.toChars(0x1F3A8)),
                        new String(Character.toChars(0x1F3AF)),
                        new String(Character.toChars(0x1F3B1)),
                        new String(Character.toChars(0x1F3B0)),
                        new String(Character.toChars(0x1F004)),
                        new String(Character.toChars(0x1F3A1)),
                        new String(Character.toChars(0x1F3A2))
                )),
                // travel
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F68B)),
                        new String(Character.toChars(0x1F684)),
                        new String(Character.toChars(0x1F685)),
                        new String(Character.toChars(0x1F687)),
                        new String(Character.toChars(0x1F689)),
                        new String(Character.toChars(0x1F68C)),
                        new String(Character.toChars(0x1F691)),
                        new String(Character.toChars(0x1F692)),
                        new String(Character.toChars(0x1F693)),
                        new String(Character.toChars(0x1F695)),
                        new String(Character.toChars(0x1F697)),
                        new String(Character.toChars(0x1F699)),
                        new String(Character.toChars(0x1F69A)),
                        new String(Character.toChars(0x1F6B2)),
                        new String(Character.toChars(0x1F68F)),
                        new String(Character.toChars(0x26FD)),
                        new String(Character.toChars(0x1F6A7)),
                        new String(Character.toChars(0x1F6A5)),
                        new String(Character.toChars(0x1F680)),
                        new String(Character.toChars(0x2708)),
                        new String(Character.toChars(0x1F4BA)),
                        new String(Character.toChars(0x1F6A2)),
                        new String(Character.toChars(0x1F6A4)),
                        new String(Character.toChars(0x26F5)),
                        new String(Character.toChars(0x1F5FD)),
                        new String(Character.toChars(0x1F5FC)),
                        new String(Character.toChars(0x26F2)),
                        new String(Character.toChars(0x1F3F0)),
                        new String(Character.toChars(0x1F3EF)),
                        new String(Character.toChars(0x1F307)),
                        new String(Character.toChars(0x1F306)),
                        new String(Character.toChars(0x1F303)),
                        new String(Character.toChars(0x1F3E0)),
                        new String(Character.toChars(0x1F3E2)),
                        new String(Character.toChars(0x1F3EC)),
                        new String(Character.toChars(0x1F3ED)),
                        new String(Character.toChars(0x1F3E3)),
                        new String(Character.toChars(0x1F3E5)),
                        new String(Character.toChars(0x1F3E6)),
                        new String(Character.toChars(0x1F3E8)),
                        new String(Character.toChars(0x1F3E9)),
                        new String(Character.toChars(0x1F492)),
                        new String(Character.toChars(0x26EA)),
                        new String(Character.toChars(0x1F3EA)),
                        new String(Character.toChars(0x1F3EB))
                )),
                // flag
                new ArrayList<String>(Arrays.asList(
                        new String(new char[]{}),
                        new String(new char[]{}),
                        new String(new char[]{}),
                        new String(new char[]{}),
                        new String(new char[]{}),
                        new String(new char[]{}),
                        new String(new char[]{}),
                        new String(new char[]{})
                )),
                // tool
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F5A5)),
                        new String(Character.toChars(0x1F4F7)),
                        new String(Character.toChars(0x1F3A5)),
                        new String(Character.toChars(0x1F4FA)),
                        new String(Character.toChars(0x1F4FB)),
                        new String(Character.toChars(0x1F4E0)),
                        new String(Character.toChars(0x1F4BE)),
                        new String(Character.toChars(0x1F4BF)),
                        new String(Character.toChars(0x1F4C0)),
                        new String(Character.toChars(0x1F4FC)),
                        new String(Character.toChars(0x1F4A1)),
                        new String(Character.toChars(0x1F4E1)),
                        new String(Character.toChars(0x1F4B0)),
                        new String(Character.toChars(0x1F48E)),
                        new String(Character.toChars(0x1F302)),
                        new String(Character.toChars(0x1F45C)),
                        new String(Character.toChars(0x1F4BC)),
                        new String(Character.toChars(0x1F392)),
                        new String(Character.toChars(0x1F484)),
                        new String(Character.toChars(0x1F452)),
                        new String(Character.toChars(0x1F461)),
                        new String(Character.toChars(0x1F460)),
                        new String(Character.toChars(0x1F462)),
                        new String(Character.toChars(0x1F45E)),
                        new String(Character.toChars(0x1F459)),
                        new String(Character.toChars(0x1F457)),
                        new String(Character.toChars(0x1F458)),
                        new String(Character.toChars(0x1F45A)),
                        new String(Character.toChars(0x1F454)),
                        new String(Character.toChars(0x1F6BD)),
                        new String(Character.toChars(0x1F488)),
                        new String(Character.toChars(0x1F489)),
                        new String(Character.toChars(0x1F48A)),
                        new String(Character.toChars(0x1F528)),
                        new String(Character.toChars(0x1F4A3)),
                        new String(Character.toChars(0x1F6AC)),
                        new String(Character.toChars(0x1F52B)),
                        new String(Character.toChars(0x1F4EE)),
                        new String(Character.toChars(0x1F4EC)),
                        new String(Character.toChars(0x2702)),
                        new String(Character.toChars(0x1F4E3)),
                        new String(Character.toChars(0x1F4E2)),
                        new String(Character.toChars(0x1F50A)),
                        new String(Character.toChars(0x1F4A4)),
                        new String(Character.toChars(0x1F514)),
                        new String(Character.toChars(0x1F50D)),
                        new String(Character.toChars(0x1F512)),
                        new String(Character.toChars(0x1F513)),
                        new String(Character.toChars(0x1F511))
                )),
                // symbol
                new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F51E)),
                        new String(Character.toChars(0x1F250)),
                        new String(Character.toChars(0x3299)),
                        new String(Character.toChars(0x3297)),
                        new String(Character.toChars(0x1F235)),
                        new String(Character.toChars(0x1F236)),
                        new String(Character.toChars(0x1F21A)),
                        new String(Character.toChars(0x1F238)),
                        new String(Character.toChars(0x1F23A)),
                        new String(Character.toChars(0x1F237)),
                        new String(Character.toChars(0x1F239)),
                        new String(Character.toChars(0x1F233)),
                        new String(Character.toChars(0x1F202)),
                        new String(Character.toChars(0x1F201)),
                        new String(Character.toChars(0x1F22F)),
                        new String(Character.toChars(0x2733)),
                        new String(Character.toChars(0x2734)),
                        new String(Character.toChars(0x1F19A)),
                        new String(Character.toChars(0x1F170)),
                        new String(Character.toChars(0x1F171)),
                        new String(Character.toChars(0x1F18E)),
                        new String(Character.toChars(0x1F17E)),
                        new String(Character.toChars(0x1F194)),
                        new String(Character.toChars(0x1F17F)),
                        new String(Character.toChars(0x1F6BE)),
                        new String(Character.toChars(0x1F192)),
                        new String(Character.toChars(0x1F195)),
                        new String(Character.toChars(0x1F197)),
                        new String(Character.toChars(0x1F199)),
                        new String(Character.toChars(0x1F3E7)),
                        new String(Character.toChars(0x2648)),
                        new String(Character.toChars(0x2649)),
                        new String(Character.toChars(0x264A)),
                        new String(Character.toChars(0x264B)),
                        new String(Character.toChars(0x264D)),
                        new String(Character.toChars(0x264E)),
                        new String(Character.toChars(0x264F)),
                        new String(Character.toChars(0x2650)),
                        new String(Character.toChars(0x2651)),
                        new String(Character.toChars(0x2652)),
                        new String(Character.toChars(0x2653)),
                        new String(Character.toChars(0x1F6BB)),
                        new String(Character.toChars(0x1F6B9)),
                        new String(Character.toChars(0x1F6BA)),
                        new String(Character.toChars(0x1F6BC)),
                        new String(Character.toChars(0x267F)),
                        new String(Character.toChars(0x1F6AD)),
                        new String(Character.toChars(0x25B6)),
                        new String(Character.toChars(0x25C0)),
                        new String(Character.toChars(0x23E9)),
                        new String(Character.toChars(0x23EA)),
                        new String(Character.toChars(0x27A1)),
                        new String(Character.toChars(0x2B05)),
                        new String(Character.toChars(0x2B06)),
                        new String(Character.toChars(0x2B07)),
                        new String(Character.toChars(0x2197)),
                        new String(Character.toChars(0x2198)),
                        new String(Character.toChars(0x2199)),
                        new String(Character.toChars(0x2196)),
                        new String("#" + '\u20E3'),
                        new String("0" + '\u20E3'),
                        new String("1" + '\u20E3'),
                        new String("2" + '\u20E3'),
                        new String("3" + '\u20E3'),
                        new String("4" + '\u20E3'),
                        new String("5" + '\u20E3'),
                        new String("6" + '\u20E3'),
                        new String("7" + '\u20E3'),
                        new String("8" + '\u20E3'),
                        new String("9" + '\u20E3'),
                        new String(Character.toChars(0x1F51F)),
                        new String(Character.toChars(0x2122)),
                        new String(Character.toChars(0x00A9)),
                        new String(Character.toChars(0x00AE)),
                        new String(Character.toChars(0x1F4B1)),
                        new String(Character.toChars(0x27BF)),
                        new String(Character.toChars(0x303D)),
                        new String(Character.toChars(0x2757)),
                        new String(Character.toChars(0x2753)),
                        new String(Character.toChars(0x2755)),
                        new String(Character.toChars(0x2754)),
                        new String(Character.toChars(0x274C)),
                        new String(Character.toChars(0x2B55)),
                        new String(Character.toChars(0x1F51D)),
                        new String(Character.toChars(0x1F300)),
                        new String(Character.toChars(0x26CE)),
                        new String(Character.toChars(0x1F530)),
                        new String(Character.toChars(0x1F531)),
                        new String(Character.toChars(0x26A0)),
                        new String(Character.toChars(0x2668)),
                        new String(Character.toChars(0x1F4A2)),
                        new String(Character.toChars(0x2660)),
                        new String(Character.toChars(0x2663)),
                        new String(Character.toChars(0x2665)),
                        new String(Character.toChars(0x2666)),
                        new String(Character.toChars(0x2B1C)),
                        new String(Character.toChars(0x1F550)),
                        new String(Character.toChars(0x1F551)),
                        new String(Character.toChars(0x1F552)),
                        new String(Character.toChars(0x1F553)),
                        new String(Character.toChars(0x1F554)),
                        new String(Character.toChars(0x1F555)),
                        new String(Character.toChars(0x1F556)),
                        new String(Character.toChars(0x1F557)),
                        new String(Character.toChars(0x1F558)),
                        new String(Character.toChars(0x1F559)),
                        new String(Character.toChars(0x1F55A)),
                        new String(Character.toChars(0x1F55B))
                ))
        ));
    }

    /**
     * Only passes the context up. No child views exist until onOrientationChanged runs.
     */
    public EmojiView(Context context) {
        super(context);
    }

    /**
     * Rebuilds every child in the fixed order category column, emoji grid, return button, spacer,
     * backspace button, divider. computeRects hands out rectangles in that same order. Both
     * branches build the same set of views, and the portrait flag is captured by each so that it
     * picks its own skin namespace and item sizes.
     */
    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Clearing first keeps repeated orientation changes from stacking duplicate children. The
        // new category and grid views read selectedCategory in their constructors, so the current
        // selection carries over to the rebuilt views.
        removeAllViews();
        if (portrait) {
            addView(new EmojiCategoryButtons(portrait));
            addView(new EmojiListButtons(portrait));
            addView(createReturnButton(portrait));
            // An empty View fills the middle cell of the bottom row, the one whose width is width
            // - 2*w1 in computeRects.
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));
            // Index 1 makes the skin lookup key "divider1".
            addView(createDivider(portrait, 1));
        } else {
            // Landscape children are added in the same order as the portrait ones, because
            // computeRects builds its landscape rectangles in the same sequence.
            addView(new EmojiCategoryButtons(portrait));
            addView(new EmojiListButtons(portrait));
            addView(createReturnButton(portrait));
            addView(new View(getContext()));
            addView(createBackspaceButton(portrait));
            addView(createDivider(portrait, 1));
        }
    }

    /**
     * Returns a view whose whole appearance is a background color, re-read from the skin each time
     * refreshSkin runs.
     */
    private View createDivider(final boolean portrait, final int index) {
        return new AnimatedStateView(getContext()) {@Override protected void refreshSkin() {
            // The skin value is treated as a URI string, and only its "color" query parameter is
            // used.
            String skin = SkinUtil.lookup(portrait ? "" : "", "divider" + index);
            // When the skin entry is missing, parseColor gets null along with a fully transparent
            // default color.
            setBackgroundColor(ValueParser.parseColor(
                    skin == null ? null : Uri.parse(skin).getQueryParameter("color"),
                    Color.argb(0, 0, 0, 0)));
        }};
    }

    /**
     * Tapping closes the whole emoji window and returns true to report the tap as consumed. The
     * landscape style key is the portrait key with a leading underscore.
     */
    private View createReturnButton(final boolean portrait) {
        return new SimpleButton(getContext()) {
            @Override protected boolean onTap() {
                closeWindow();
                return true;
            }
            @Override protected void refreshSkin() {
                // The numeric argument is chosen by orientation and passed to the style factory as
                // is.
                SkinButtonFactory.applyStateStyles(this, portrait ? "EMOJI.BUTTON.RETURN" : "_EMOJI.BUTTON.RETURN", portrait ? 269156355 : 537591811, 0);
            }
            // Resolves the decor view through BaseWindowGroup.findRootView from this button, as
            // the other child views here also do.
            @Override public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    /**
     * Every gesture is forwarded as a dispatchAction call with the payload "backspace" and a verb
     * naming the gesture. onTap and onRepeat return dispatchAction's result so the button learns
     * whether it was handled; the swipe result is dropped.
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {
            @Override protected boolean onTap() {
                return dispatchAction("release", "backspace");
            }
            // Sent with the verb "press", while a plain tap sends "release", so handlers can tell
            // repeat callbacks apart from the final tap.
            @Override protected boolean onRepeat() {
                return dispatchAction("press", "backspace");
            }
            @Override protected void onSwipeClear() {
                dispatchAction("swipe", "backspace");
            }
            @Override protected void refreshSkin() {
                SkinButtonFactory.applyStateStyles(this, portrait ? "EMOJI.BUTTON.BACKSPACE" : "_EMOJI.BUTTON.BACKSPACE", portrait ? 269156356 : 537591812, 0);
            }
            @Override public View getDecorView() {
                return BaseWindowGroup.findRootView(this);
            }
        };
    }

    /**
     * Row height is derived from the screen width, not from the view's height. For example, a
     * portrait width of 1080 gives w1 129, w2 667 and w3 106, so (129 + 667 - 106) / 5 = 138. A
     * landscape width of 1920 gives 130 + 560 - 105 = 585, and 585 / 5 = 117.
     */
    private static int computeRowHeight(Context context) {
        // Orientation comes from UiScale and the context here, not from the portrait flag each
        // child view holds.
        boolean isPortrait = UiScale.isPortrait(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int w1 = (int) (width * (isPortrait ? 0.12F : 0.068F));
        int w2 = (int) (width * (isPortrait ? 0.618F : 0.292F));
        // Unlike the two lines above, these factors are double literals, so this product is
        // computed in double before the int cast truncates it.
        int w3 = (int) (width * (isPortrait ? 0.0982 : 0.0547));
        return (w1 + w2 - w3) / 5;
    }

    /**
     * Returns six rectangles, matching the six children in their add order: category column, grid,
     * three bottom cells, divider. Worked portrait example with width 1080 and height 800: w1 =
     * 160 and w2 = 106. The category column is x 0-160 and the grid is x 160-1080, both y 0-694.
     * The bottom cells are x 0-160, 160-920 and 920-1080 at y 692-800. The divider is the single
     * row y 691-692.
     */
    @Override
    protected List<Rect> computeRects(boolean isPortrait, int width, int height) {
        // The list and each Rect come from AutoLayout.RectPool instead of being created with new.
        List<Rect> rectList = AutoLayout.RectPool.obtainRectList();
        if (isPortrait) {
            // w1 is the width of the category column and of each outer bottom cell. w2 is the
            // height of the bottom row, taken as a fraction of the width so it scales like
            // computeRowHeight.
            int w1 = (int) (0.1482 * width);
            int w2 = (int) (0.0982 * width);
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = w1;
                rect.top = 0;
                // The column stops at height - w2, but the bottom row begins two pixels higher.
                // Its lowest two pixels lie under the bottom row's rectangle, and
                // computeVisibleRect trims exactly two pixels off the lists.
                rect.bottom = height - w2;
                rectList.add(rect);
            }
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = w1;
                rect.right = width;
                rect.top = 0;
                rect.bottom = height - w2;
                rectList.add(rect);
            }
            // Cells 0 and 2 are w1 wide and cell 1 takes the remainder, so w1 + (width - 2*w1) +
            // w1 always equals width exactly. With width 1080 the cells are 160, 760 and 160.
            for (int i = 0; i < 3; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                } else {
                    // Each cell starts where the last added rectangle ends. The first cell is
                    // pinned to 0, because the last rectangle at that point is the grid's, whose
                    // right edge is the full width.
                    rect.left = rectList.get(rectList.size() - 1).right;
                }
                if (i%2==0) {
                    rect.right = rect.left + w1;
                }else{
                    rect.right = rect.left + (width - 2*w1);
                }
                // The bottom row starts at height - w2 - 2, which is 692 for height 800 and w2
                // 106.
                rect.top = height - w2-2;
                rect.bottom = height;
                rectList.add(rect);
            }
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                // The divider is one pixel tall and sits directly above the bottom row: for height
                // 800, top 691 and bottom 692.
                rect.top = height - w2 - 3;
                rect.bottom = rect.top + 1;
                rectList.add(rect);
            }
        } else {
            // Landscape uses a wider column ratio and a shorter row ratio. For width 1920, w1 =
            // 332 and w2 = 105, so the bottom cells are 332, 1256 and 332 pixels wide.
            int w1 = (int) (0.173 * width);
            int w2 = (int) (0.0547 * width);
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = w1;
                rect.top = 0;
                rect.bottom = height - w2;
                rectList.add(rect);
            }
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = w1;
                rect.right = width;
                rect.top = 0;
                rect.bottom = height - w2;
                rectList.add(rect);
            }
            for (int i = 0; i < 3; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                } else {
                    // The same chaining applies as in portrait: cell 0 is pinned to 0 because the
                    // previous rectangle is the grid's.
                    rect.left = rectList.get(rectList.size() - 1).right;
                }
                if (i%2==0) {
                    rect.right = rect.left + w1;
                }else{
                    rect.right = rect.left + (width - 2*w1);
                }
                rect.top = height - w2-2;
                rect.bottom = height;
                rectList.add(rect);
            }
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                rect.top = height - w2 - 3;
                rect.bottom = rect.top + 1;
                rectList.add(rect);
            }
        }
        return rectList;
    }

    /**
     * Runs work only on attach; detach does nothing. The first attach picks a default category and
     * checks it in the column. Every attach then scrolls the column to the selection and resets
     * the grid's list. Because of that reset, the history category reloads recent emoji each time
     * the window appears.
     */
    @Override
    public void onAttachChanged(boolean attached) {
        if (attached) {
            if (selectedCategory == -1) {
                // The default is position 1, the second key and the list right after history, not
                // the history list at 0.
                selectedCategory = 1;
                // The children are searched by type because no field keeps a reference to them,
                // and onOrientationChanged replaces them all.
                for (int i=0; i<getChildCount(); ++i) {
                    View child = getChildAt(i);
                    if (child instanceof EmojiCategoryButtons) {
                        ((EmojiCategoryButtons) child).setChecked(selectedCategory);
                    }
                }
            }
            // This loop runs on every attach, not only the first, so the history list is re-read
            // from RecentEmojiStore through the setList override whenever the window reappears.
            for (int i=0; i<getChildCount(); ++i) {
                View child = getChildAt(i);
                if (child instanceof EmojiCategoryButtons) {
                    ((EmojiCategoryButtons) child).scrollToSelected();
                }
                if (child instanceof EmojiListButtons) {
                    ((EmojiListButtons) child).setList(emojiLists.get(selectedCategory));
                }
            }
        }
    }

    @Override
    public void onSkinChanged(boolean portrait) {

    }

    @Override
    public void onScaleChanged(boolean portrait) {

    }

    /**
     * Inner, non-static class that shows categoryKeys in one column. It reads and writes the
     * enclosing view's selectedCategory, and on a tap it updates every category and grid child of
     * that view.
     */
    private class EmojiCategoryButtons extends VerticalButtons {
        private boolean portrait;
        public EmojiCategoryButtons(boolean portrait) {
            super(EmojiView.this.getContext());
            this.portrait = portrait;
            initDiffer();
            setList(categoryKeys);
            // Copies the enclosing view's current selection, so a column rebuilt after an
            // orientation change keeps its checked item. Before the first attach this passes -1.
            setChecked(selectedCategory);
        }
        /**
         * A null button stands for the list container itself, which gets the vertical background.
         * Each non-null item button gets dividers instead. Namespace and numeric argument follow
         * the orientation captured at construction.
         */
        @Override protected void onButtonBound(AnimatedStateView button) {
            String namespace = portrait ? "EMOJI.LIST.KEYS" : "_EMOJI.LIST.KEYS";
            int flags = portrait ? 269156353 : 537591809;
            if (button == null) {
                SkinButtonFactory.applyVerticalBackground(this, namespace, flags);
            } else {
                SkinButtonFactory.applyDividers(button, namespace, flags);
            }
        }
        /**
         * Ignores parentHeight and uses the width-based row height, for example 138 pixels on a
         * 1080-wide portrait screen.
         */
        @Override protected int getItemHeight(int parentHeight) {
            return computeRowHeight(getContext());
        }
        @Override protected int getSpanCount() {
            return 1;
        }
        @Override protected int getSpanForItem(Object data) {
            return 1;
        }
        /**
         * A negative position is reported as unhandled. Tapping the category that is already
         * selected returns true without rebuilding anything. A new position updates
         * selectedCategory, then moves the check mark and swaps the grid's list across all
         * children of the enclosing view.
         */
        @Override protected boolean onItemClick(int position) {
            if (position >= 0) {
                if (selectedCategory != position) {
                    selectedCategory = position;
                    for (int i = 0; i < EmojiView.this.getChildCount(); ++i) {
                        View child = EmojiView.this.getChildAt(i);
                        if (child instanceof EmojiCategoryButtons) {
                            ((EmojiCategoryButtons) child).setChecked(selectedCategory);
                        }
                        if (child instanceof EmojiListButtons) {
                            ((EmojiListButtons) child).setList(emojiLists.get(selectedCategory));
                        }
                    }
                }
                return true;
            }
            return false;
        }
        /**
         * Shrinks the visible bottom by two pixels, the same two pixels by which the bottom row's
         * rectangle overlaps this column's rectangle in computeRects. The returned value is passed
         * back to the superclass logic unchanged.
         */
        @Override protected int computeVisibleRect(Rect rect) {
            super.computeVisibleRect(rect);
            rect.bottom -= 2;
            return 3;
        }
        @Override public View getDecorView() {
            return BaseWindowGroup.findRootView(this);
        }
        /**
         * Does nothing while no category is selected. Otherwise it scrolls the nested list so the
         * selected key is in view.
         */
        public void scrollToSelected() {
            if (selectedCategory >= 0) {
                // Assumes the nested child is a RecyclerView; the cast throws ClassCastException
                // if it is not.
                RecyclerView list = (RecyclerView) getNestedChild();
                list.scrollToPosition(selectedCategory);
            }
        }
    }

    /**
     * Inner grid that shows the emoji strings of the selected category, seven per row. Taps are
     * resolved against emojiLists using the enclosing view's selectedCategory.
     */
    private class EmojiListButtons extends VerticalButtons {
        private boolean portrait;
        public EmojiListButtons(boolean portrait) {
            super(EmojiView.this.getContext());
            this.portrait = portrait;
            setPullEnabled(false, false);
            // Padding scales with screen width: 1080 portrait gives 20 pixels horizontally and 13
            // vertically, and 1920 landscape gives 21 and 12.
            int w1 = (int) ((portrait ? 0.01944F : 0.01094F) * getResources().getDisplayMetrics().widthPixels);
            int w2 = (int) ((portrait ? 0.01204F : 0.00677F) * getResources().getDisplayMetrics().widthPixels);
            setPadding(w1, w2, w1, w2);
            // Needs selectedCategory to already be a valid index into emojiLists, since List.get
            // throws for -1.
            setList(emojiLists.get(selectedCategory));
        }
        /**
         * When the list passed in is found at index 0 of emojiLists, it is treated as history. It
         * is cleared and refilled in place, so the object held at emojiLists.get(0) stays the same
         * one the grid shows and the one onItemClick reads from.
         */
        @Override public void setList(List list) {
            if (emojiLists.indexOf(list) == 0) {
                // history list
                list.clear();
                // addAll copies the store's elements into the history list. Later addRecent calls
                // change only the store's own list, so the grid on screen keeps its positions
                // until the next setList.
                list.addAll(RecentEmojiStore.getRecent(getContext().getApplicationContext()));
            }
            super.setList(list);
        }
        @Override protected void onButtonBound(AnimatedStateView button) {
            String namespace = portrait ? "EMOJI.LIST.VALUES" : "_EMOJI.LIST.VALUES";
            int flags = portrait ? 269156354 : 537591810;
            if (button == null) {
                SkinButtonFactory.applyVerticalBackground(this, namespace, flags);
            } else {
                SkinButtonFactory.applyDividers(button, namespace, flags);
            }
        }
        /**
         * Cells are slightly shorter than a category row: 0.942 times 138 is 129.996, which
         * truncates to 129.
         */
        @Override protected int getItemHeight(int parentHeight) {
            final int textWidth = (int) (computeRowHeight(getContext()) * 0.942F);
            return textWidth;
        }
        /**
         * Seven columns, each item spanning one, so each row holds up to seven emoji.
         */
        @Override protected int getSpanCount() {
            return 7;
        }
        @Override protected int getSpanForItem(Object data) {
            return 1;
        }
        /**
         * Reads the string from the list for selectedCategory. That matches what is on screen
         * because every change of selectedCategory is followed by setList on the grid. An emoji is
         * added to recents only when dispatchAction reports it handled.
         */
        @Override protected boolean onItemClick(int position) {
            if (position >= 0) {
                String value = emojiLists.get(selectedCategory).get(position);
                if (dispatchAction("list", value)) {
                    RecentEmojiStore.addRecent(getContext().getApplicationContext(), value);
                    return true;
                }
                return false;
            }
            return false;
        }
        /**
         * Same two-pixel trim as the category column, since the grid's rectangle also ends two
         * pixels below the top of the bottom row.
         */
        @Override protected int computeVisibleRect(Rect rect) {
            super.computeVisibleRect(rect);
            rect.bottom -= 2;
            return 3;
        }
        @Override public View getDecorView() {
            return BaseWindowGroup.findRootView(this);
        }
    }

    /**
     * Process-wide cache of recently sent emoji, most recent first. It is loaded lazily on first
     * use and written back to SharedPreferences after each change. addRecent removes only
     * duplicates, so each new distinct value adds one to the list's length.
     */
    private static class RecentEmojiStore {
        /**
         * Stays null until the first getRecent or addRecent call loads it. It is static, so every
         * EmojiView instance shares it.
         */
        private static List<String> recentEmojis;
        /**
         * Returns the cached list object itself, not a copy. In this class the only caller copies
         * its elements out with addAll.
         */
        public static List<String> getRecent(Context context) {
            if (recentEmojis == null) {
                loadRecent(context);
            }
            return recentEmojis;
        }
        /**
         * If the value is already first, nothing changes and nothing is saved. Otherwise every
         * copy of it is removed, it is inserted at the front, and the list is saved. For example,
         * adding B to [A, B, C, B] removes both copies of B and gives [B, A, C]. An empty list
         * just receives the value.
         */
        public static void addRecent(Context context, String value) {
            if (recentEmojis == null) {
                loadRecent(context);
            }
            if (recentEmojis.size() <= 0 || !recentEmojis.get(0).equals(value)) {
                // Scanning from the end lets remove(i) run without shifting elements that have not
                // been checked yet.
                for (int i = recentEmojis.size() - 1; i >= 0; --i) {
                    if (recentEmojis.get(i).equals(value)) {
                        recentEmojis.remove(i);
                    }
                }
                recentEmojis.add(0, value);
                saveRecent(context);
            }
        }
        /**
         * Reads the JSON array stored under "common" in the "KEYBOARD_EMOJI" preferences. If the
         * key is absent, or reading or parsing throws or yields null, it falls back to a built-in
         * list of 30 emoji. That default is written to storage only after the first addRecent.
         */
        private static void loadRecent(Context context) {
            // Resetting to null first means the fallback check below depends only on the result of
            // this load attempt.
            recentEmojis = null;
            try {
                // The preferences file name and key must match the ones saveRecent writes, or
                // saved history is never read back.
                SharedPreferences settings = context.getSharedPreferences("KEYBOARD_EMOJI", Context.MODE_PRIVATE);
                String jsonString = settings.getString("common", null);
                if (jsonString != null) {
                    recentEmojis = JSON.parseArray(jsonString, String.class);
                }
            } catch (Exception ex) {
            }
            if (recentEmojis == null) {
                recentEmojis = new ArrayList<String>(Arrays.asList(
                        new String(Character.toChars(0x1F606)),
                        new String(Character.toChars(0x1F449)),
                        new String(Character.toChars(0x1F448)),
                        new String(Character.toChars(0x1F485)),
                        new String(Character.toChars(0x1F484)),
                        new String(Character.toChars(0x1F48D)),
                        new String(Character.toChars(0x1F60C)),
                        new String(Character.toChars(0x1F47F)),
                        new String(Character.toChars(0x1F44D)),
                        new String(Character.toChars(0x1F44C)),
                        new String(Character.toChars(0x1F4AA)),
                        new String(Character.toChars(0x1F917)),
                        new String(Character.toChars(0x1F633)),
                        new String(Character.toChars(0x1F62C)),
                        new String(Character.toChars(0x1F4B0)),
                        new String(Character.toChars(0x1F603)),
                        new String(Character.toChars(0x1F643)),
                        new String(Character.toChars(0x1F60D)),
                        new String(Character.toChars(0x1F60F)),
                        new String(Character.toChars(0x1F601)),
                        new String(Character.toChars(0x1F604)),
                        new String(Character.toChars(0x1F609)),
                        new String(Character.toChars(0x263A)),
                        new String(Character.toChars(0x1F618)),
                        new String(Character.toChars(0x1F913)),
                        new String(Character.toChars(0x1F602)),
                        new String(Character.toChars(0x1F60B)),
                        new String(Character.toChars(0x1F60E)),
                        new String(Character.toChars(0x1F62D)),
                        new String(Character.toChars(0x1F47B))
                ));
            }
        }

        /**
         * Writes the whole list as a JSON string with apply(), which updates the in-memory
         * preferences at once and writes to disk in the background. Any exception is swallowed, so
         * the cached list stays updated even if saving fails.
         */
        private static void saveRecent(Context context) {
            try {
                SharedPreferences settings = context.getSharedPreferences("KEYBOARD_EMOJI", Context.MODE_PRIVATE);
                String jsonString = JSON.toJSONString(recentEmojis);
                settings.edit().putString("common", jsonString).apply();
            } catch (Exception ex) {
            }
        }
    }
}
