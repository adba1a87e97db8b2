/*
 * Paints the label of one keyboard key onto a canvas: a letter, digit, punctuation mark, fixed
 * text or a drawable, chosen by the integer key code and, for some codes, by the upcase, dragging,
 * activated, dot, action or altMode arguments. Callers set up an instance through setScale,
 * setColors and setTypeface, and drawWithStyle reads those stored values again on every call.
 * drawWithStyle first lets restTransform change the canvas, then scales it around the view centre
 * by an orientation factor from UiScale times the stored scale, then runs a series of switch
 * statements over the same code, and finally restores the canvas if a save happened. The code
 * ranges of the switches do not overlap, so at most one case draws on a call; an unknown code
 * draws nothing but still goes through the save, scale and restore steps. Most sizes and positions
 * are fractions of the view height or width, and all drawing goes through the shared TextPainter,
 * GlyphPainter and DotPainter instances.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.drawable2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.jalnelix.android.lib.keyboard.R;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.tools.ResourceUris;

/**
 * restTransform is not declared in this class, so it comes from StyledDrawable. The fields below
 * are per-instance settings, so keys that need different colours, scales or faces on the same
 * instance need a setter call between draws, because every draw reads whatever the fields hold at
 * that moment.
 */
public class KeyPainter extends StyledDrawable {
    /**
     * Extra multiplier applied on top of the orientation factor in drawWithStyle. setScale keeps
     * it at zero or above but sets no upper limit, so a value of 2 doubles every label around the
     * view centre, and 0 makes s zero, which with canvas.scale(0, 0) maps all drawing onto a
     * single point so nothing visible is drawn.
     */
    private float scale = 1;
    /**
     * Passed to UiScale to get the orientation scale. setScale keeps it in [0, 1].
     */
    private float ratio = 1;
    /**
     * Alpha is 0, so until setColors is called the default key colour is fully transparent. What
     * is finally drawn still goes through restTransform.applyAlpha.
     */
    private int keyColor = Color.argb(0, 0, 0, 0);
    /**
     * Colour of the secondary marks: the small digit or symbol near a letter, the second glyph
     * drawn over the space glyph, and the dimmer half of the two-part labels. Like keyColor it
     * starts with alpha 0 and is only replaced by setColors.
     */
    private int hintColor = Color.argb(0, 0, 0, 0);
    /**
     * Read once per draw into the local tf and handed unchanged to every TextPainter call,
     * including measureTextWidth, so widths measured for the two-part labels come from the same
     * face they are drawn with. It starts as null and a null value is passed on as it is; glyph
     * and dot drawing never receive it.
     */
    private Typeface typeface = null;

    /**
     * Both arguments go straight to StyledDrawable; nothing in this class reads styleId or state
     * afterwards.
     */
    public KeyPainter(int styleId, int state) {
        super(styleId, state);
    }

    /**
     * Stores the values that the next drawWithStyle call reads; nothing here asks the view to
     * redraw. scale is floored at 0 and ratio clamped into [0, 1], so setScale(-3, 1.7) stores
     * scale 0 and ratio 1, while setScale(1.5, 0.4) stores both unchanged.
     */
    public void setScale(float scale, float ratio) {
        this.scale  = Math.max(0, scale);
        this.ratio  = Math.max(0, Math.min(1, ratio));
    }

    /**
     * Stores raw ARGB colours. restTransform.applyAlpha is applied to copies at the start of each
     * draw, so the stored values are only ever changed by this setter and stay valid when that
     * alpha changes from one draw to the next.
     */
    public void setColors(int keyColor, int hintColor) {
        this.keyColor = keyColor;
        this.hintColor = hintColor;
    }

    /**
     * Takes effect on the next draw. null is accepted and stored like any other value.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Works in four stages that must stay in this order: canvas transform by restTransform,
     * optional extra scaling, label drawing chosen by code, and a single conditional restore.
     * upcase, dragging, activated and dot, and the ints action and altMode, only change which text
     * or drawable is used for the codes whose cases read them; every other code ignores them.
     */
    @Override
    protected void drawWithStyle(View view, Canvas canvas, int code, boolean pressed, boolean hovered, boolean dot, boolean activated, boolean dragging, boolean upcase, int action, int altMode) {
        // applyTo receives the view size and reports whether it saved the canvas. That result
        // seeds saved, which decides whether the scaling step must save on its own. Because
        // applyTo runs first, the scale set below is combined with whatever transform it left on
        // the canvas.
        boolean saved = restTransform.applyTo(canvas, view.getWidth(), view.getHeight(), true, true, true);
        // Orientation is read from the view's Context on every draw, so a rotation changes which
        // UiScale factor is used without any setter call.
        final boolean portrait = UiScale.isPortrait(view.getContext());
        // Portrait takes the width factor and landscape the height factor, both computed from
        // ratio, and the result is multiplied by scale. For example a factor of 0.9 with scale 1.2
        // gives s = 1.08, and with scale 0 s is 0 whatever the factor is.
        final float s = (portrait ? UiScale.getWidthFactor(ratio) : UiScale.getHeightFactor(ratio)) * scale;
        // restore is final and assigned on both branches below, so Java's definite-assignment rule
        // forces it to be decided exactly once before any drawing starts.
        final boolean restore;
        // Exact float comparison: only s equal to 1.0f skips the scaling, so a value such as
        // 0.9999999 still saves and scales the canvas. Skipping avoids a save and a matrix change
        // that would alter nothing.
        if (s == 1) {
            // No save happens on this branch, so the restore at the end depends only on what
            // applyTo did.
            restore = saved;
        } else {
            // Scale around the view centre, saving the canvas first if that has not happened yet
            if (!saved) {
                // Saving here is only needed when applyTo did not save; when it did, the scale
                // becomes part of that saved state and the single restore at the end undoes both
                // together. A second save here while applyTo had already saved would leave one
                // save without a matching restore, because only one restore is ever issued.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                saved = true;
            }
            // The pivot uses integer division, so for a width of 101 the pivot x is 50, not 50.5.
            // The labels below are anchored with the same cx / 2 and cy / 2, so pivot and anchor
            // land on the same pixel and centred labels grow or shrink in place.
            canvas.scale(s, s, view.getWidth() / 2, view.getHeight() / 2);
            // Always true on this branch, since saved is set just above whenever it was false.
            restore = saved;
        }

        // These are the full view width and height, not half of them; each drawing call divides by
        // 2 itself. They are the unscaled view size, because canvas.scale changes the drawing
        // matrix and not view.getWidth or view.getHeight, so every size below is in unscaled units
        // and s is applied on top by the canvas.
        final int cx = view.getWidth();
        final int cy = view.getHeight();
        // Computed once per draw; every text and glyph below takes its colour from these two
        // locals rather than the fields. The one exception is the logo dot, which uses its own
        // parsed colour and does not go through applyAlpha.
        final int keyColor = restTransform.applyAlpha(this.keyColor);
        final int hintColor = restTransform.applyAlpha(this.hintColor);
        // Local copy so the field is read once and every call in this draw uses the same face.
        final Typeface tf = typeface;

        // Each switch below handles the key codes of one keyboard layout
        switch (code) {
            // The four cases of this switch share one glyph size, cy * 0.5581, which is about 48.0
            // for a view 86 pixels high, anchored at (cx / 2, cy / 2). The logo glyph is drawn
            // before the dot, so the dot paints over the glyph where they overlap.
            case 268500994: {
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_logo), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                // drawDot is called on every draw of this key whatever dot is. The flag reaches it
                // only through this argument: null when dot is false and empty text when dot is
                // true.
                String dotTextRight = !dot ? null : "";
                // The dot is anchored cy * 0.2326 right of and above the view centre: for cy = 86
                // that offset is about 20.0, so with cy / 2 = 43 the anchor y is about 23.0, and
                // the dot size is 86 * 0.1395, about 12.0. Its colour is parsed from the literal
                // on each draw and, unlike the labels, is not passed through applyAlpha.
                DotPainter.instance.drawDot(dotTextRight, cy * 0.1395f, Color.parseColor("#FE5A4C"), cx / 2 + (cy * 0.2326f), cy / 2 - (cy * 0.2326f), canvas);
                break;
            }
            // This case and the next two each draw one drawable at the logo's size and anchor,
            // tinted with keyColor, and nothing else; only the resource differs between them.
            case 268500995:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_finish), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268566530:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_diction), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268566531:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_close), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }
        // Same four labels for codes 268435456 higher than the switch above, for example 268500994
        // + 268435456 = 536936450. Unlike most other pairs, the sizes and offsets here are
        // identical to the smaller switch, so both codes of a pair draw the same picture.
        switch (code) {
            case 536936450: {
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_logo), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                String dotTextRight = !dot ? null : "";
                DotPainter.instance.drawDot(dotTextRight, cy * 0.1395f, Color.parseColor("#FE5A4C"), cx / 2 + (cy * 0.2326f), cy / 2 - (cy * 0.2326f), canvas);
                break;
            }
            // Same drawing as the matching case in the switch above, including the size cy *
            // 0.5581.
            case 536936451:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_finish), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537001986:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_diction), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537001987:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.bar_close), cy * 0.5581f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }

        // Number pad. Digits are cy * 0.41102156 high, while '.', '@' and the two-character text
        // use the smaller cy * 0.2876294, and the glyphs use cy * 0.66370887. For cy = 100 those
        // sizes are about 41.1, 28.8 and 66.4.
        switch (code) {
            case 268632066:
                // For cy = 80 the digit is about 32.9 high (80 * 0.41102156) and anchored at (cx /
                // 2, 40). Every digit case in this switch differs only in the string.
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632067:
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632068:
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632069:
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632070:
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632071:
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632072:
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632073:
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632074:
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632075:
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.41102156f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // '.' and '@' drop to the smaller label size even though each is a single character,
            // so they appear smaller than the digits beside them.
            case 268632076:
                TextPainter.instance.drawCenteredText(tf, ".", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268632077:
                TextPainter.instance.drawCenteredText(tf, "@", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Fixed two-character text at the smaller label size; it does not depend on any flag.
            case 268632078:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // The backspace size here, cy * 0.66370887, is the same one used by the emoji, space
            // and enter glyphs of this switch, so the icons on this pad line up in size.
            case 268632079:
                // dragging selects between two backspace drawables. The icon is still tinted with
                // keyColor by drawGlyph.
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Emoji and space use fixed drawables; no flag chooses between variants for them.
            case 268632080:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // On this pad the space key draws a single glyph, while the letter layouts further
            // down draw two glyphs on top of each other for their space key.
            case 268632081:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // action selects one of seven labels. For any action value other than the seven
            // listed, the inner switch matches nothing and the key stays blank, while the outer
            // break still ends this case.
            case 268632082: {
                switch (action) {
                    // action 0 is the only value drawn as an icon; every other listed value draws
                    // text at the label size.
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    // Three-character labels use cy * 0.26174277, which is 0.91 times the
                    // two-character size cy * 0.2876294, so they take less width: for cy = 100
                    // that is about 26.2 against 28.8.
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.26174277f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.26174277f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }
        // Larger counterpart of the number pad: each size is about 1.27 times the matching size
        // above, for example digits go from cy * 0.41102156 to cy * 0.52179575 and icons from cy *
        // 0.66370887 to cy * 0.8425847. Positions stay at the view centre.
        switch (code) {
            case 537067522:
                // For cy = 80 this digit is about 41.7 high (80 * 0.52179575) against 32.9 on the
                // smaller pad.
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067523:
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067524:
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067525:
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067526:
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067527:
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067528:
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067529:
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067530:
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067531:
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.52179575f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // 0.36514825 is the smaller pad's 0.2876294 scaled by the same factor of about 1.27,
            // so '.', '@' and the text labels keep their proportion to the digits.
            case 537067532:
                TextPainter.instance.drawCenteredText(tf, ".", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067533:
                TextPainter.instance.drawCenteredText(tf, "@", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067534:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Same drawable choice on dragging as on the smaller pad, only larger: cy * 0.8425847
            // is about 84.3 for cy = 100.
            case 537067535:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067536:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537067537:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Same action mapping as the smaller pad, with the three-character labels again at
            // 0.91 of the two-character size (0.33228493 against 0.36514825). Unlisted action
            // values leave the key blank here too.
            case 537067538: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Letter layout with case following upcase. Each letter key draws two texts: the letter in
        // keyColor, 0.417 cy high and anchored at y = cy * 1.14 / 2 = 0.57 cy, and a hint in
        // hintColor, 0.245 cy high and anchored at y = cy * 0.38 / 2 = 0.19 cy. For cy = 100 the
        // letter sits at y 57 and the hint at y 19, both at x = cx / 2.
        switch (code) {
            case 268697601:
                // upcase only changes the main letter; the hint text is the same whichever case is
                // shown.
                TextPainter.instance.drawCenteredText(tf, upcase ? "Q" : "q", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697602:
                TextPainter.instance.drawCenteredText(tf, upcase ? "W" : "w", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697603:
                TextPainter.instance.drawCenteredText(tf, upcase ? "E" : "e", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697604:
                TextPainter.instance.drawCenteredText(tf, upcase ? "R" : "r", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697605:
                TextPainter.instance.drawCenteredText(tf, upcase ? "T" : "t", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697606:
                TextPainter.instance.drawCenteredText(tf, upcase ? "Y" : "y", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697607:
                TextPainter.instance.drawCenteredText(tf, upcase ? "U" : "u", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697608:
                TextPainter.instance.drawCenteredText(tf, upcase ? "I" : "i", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697609:
                TextPainter.instance.drawCenteredText(tf, upcase ? "O" : "o", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697610:
                TextPainter.instance.drawCenteredText(tf, upcase ? "P" : "p", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            // The second and third rows carry symbols as hints rather than digits; the letter and
            // hint sizes and positions are the same as on the first row.
            case 268697611:
                TextPainter.instance.drawCenteredText(tf, upcase ? "A" : "a", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "~", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697612:
                TextPainter.instance.drawCenteredText(tf, upcase ? "S" : "s", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "!", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697613:
                TextPainter.instance.drawCenteredText(tf, upcase ? "D" : "d", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "@", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697614:
                TextPainter.instance.drawCenteredText(tf, upcase ? "F" : "f", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "#", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697615:
                TextPainter.instance.drawCenteredText(tf, upcase ? "G" : "g", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "%", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697616:
                TextPainter.instance.drawCenteredText(tf, upcase ? "H" : "h", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "'", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697617:
                TextPainter.instance.drawCenteredText(tf, upcase ? "J" : "j", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "&", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697618:
                TextPainter.instance.drawCenteredText(tf, upcase ? "K" : "k", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "*", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697619:
                TextPainter.instance.drawCenteredText(tf, upcase ? "L" : "l", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "?", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            // Brackets and punctuation fill the third-row hints; nothing else about the layout
            // changes.
            case 268697620:
                TextPainter.instance.drawCenteredText(tf, upcase ? "Z" : "z", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "(", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697621:
                TextPainter.instance.drawCenteredText(tf, upcase ? "X" : "x", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ")", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697622:
                TextPainter.instance.drawCenteredText(tf, upcase ? "C" : "c", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "-", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697623:
                TextPainter.instance.drawCenteredText(tf, upcase ? "V" : "v", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "_", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697624:
                TextPainter.instance.drawCenteredText(tf, upcase ? "B" : "b", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ":", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697625:
                TextPainter.instance.drawCenteredText(tf, upcase ? "N" : "n", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ";", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268697626:
                TextPainter.instance.drawCenteredText(tf, upcase ? "M" : "m", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "/", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            // From here on the keys of this layout draw a single item at the view centre; the
            // shared text size is cy * 0.3021 and the shared icon size cy * 0.6971, about 30.2 and
            // 69.7 for cy = 100.
            case 268697627:
                TextPainter.instance.drawCenteredText(tf, ",", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // The comma and period here are ASCII characters; the layout two switches further down
            // draws the full-width forms at the same size in the same positions of its code range.
            case 268697628:
                TextPainter.instance.drawCenteredText(tf, ".", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // upcase picks which shift drawable is shown, so the shift icon and the letter case of
            // this layout are both driven by the same flag on each draw.
            case 268697629:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(upcase ? R.drawable.keyboard_shift_open : R.drawable.keyboard_shift_close), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268697630:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Single fixed glyph at the shared icon size.
            case 268697631:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268697632:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Both glyphs share one size and anchor. The second is drawn after the first in
            // hintColor, so where they overlap it paints over the keyColor glyph.
            case 268697633:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.6971f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Two-part label. The first part is anchored at (cx - width of the second) / 2 and the
            // second at (cx + width of the first) / 2. With widths a = 30 and b = 20 on a key 100
            // wide, the anchors are 40 and 65; when x is the horizontal centre of each text, the
            // parts span 25 to 55 and 55 to 75, so they meet exactly and the pair is centred on
            // 50. The smaller first part is also moved down by cy * 0.0288, 2.88 for cy = 100.
            case 268697634:
                TextPainter.instance.drawCenteredText(tf, "中/", cy * 0.2072f, hintColor, (cx - TextPainter.instance.measureTextWidth(tf, "英", cy * 0.3108f)) / 2f, cy / 2 + cy * 0.0288f, canvas);
                // Each measureTextWidth call uses the same face, text and size as the draw call of
                // the other part, so the offsets equal the drawn widths. Changing one part's text
                // or size without changing its measure call would make the parts overlap or leave
                // a gap.
                TextPainter.instance.drawCenteredText(tf, "英", cy * 0.3108f, keyColor, (cx + TextPainter.instance.measureTextWidth(tf, "中/", cy * 0.2072f)) / 2f, cy / 2, canvas);
                break;
            // Same seven-way action mapping as the number pad, with this layout's sizes: icon cy *
            // 0.6971, text cy * 0.3021 and three-character text cy * 0.27491102, which is again
            // 0.91 times the text size.
            case 268697635: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.27491102f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.27491102f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Larger letter layout: letters grow to 0.45 cy anchored at y = cy * 1.1 / 2 = 0.55 cy,
        // and the hint moves from the horizontal middle to x = cx * 1.5 / 2 = 0.75 cx at y = 0.2
        // cy. For a key 120 wide and 100 high the letter is anchored at (60, 55) and the hint at
        // (90, 20).
        switch (code) {
            case 537133057:
                // upcase still picks the letter case here, exactly as in the smaller letter
                // layout.
                TextPainter.instance.drawCenteredText(tf, upcase ? "Q" : "q", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133058:
                TextPainter.instance.drawCenteredText(tf, upcase ? "W" : "w", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133059:
                TextPainter.instance.drawCenteredText(tf, upcase ? "E" : "e", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133060:
                TextPainter.instance.drawCenteredText(tf, upcase ? "R" : "r", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133061:
                TextPainter.instance.drawCenteredText(tf, upcase ? "T" : "t", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133062:
                TextPainter.instance.drawCenteredText(tf, upcase ? "Y" : "y", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133063:
                TextPainter.instance.drawCenteredText(tf, upcase ? "U" : "u", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133064:
                TextPainter.instance.drawCenteredText(tf, upcase ? "I" : "i", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133065:
                TextPainter.instance.drawCenteredText(tf, upcase ? "O" : "o", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133066:
                TextPainter.instance.drawCenteredText(tf, upcase ? "P" : "p", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133067:
                TextPainter.instance.drawCenteredText(tf, upcase ? "A" : "a", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "~", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133068:
                TextPainter.instance.drawCenteredText(tf, upcase ? "S" : "s", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "!", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133069:
                TextPainter.instance.drawCenteredText(tf, upcase ? "D" : "d", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "@", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133070:
                TextPainter.instance.drawCenteredText(tf, upcase ? "F" : "f", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "#", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133071:
                TextPainter.instance.drawCenteredText(tf, upcase ? "G" : "g", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "%", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133072:
                TextPainter.instance.drawCenteredText(tf, upcase ? "H" : "h", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "'", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133073:
                TextPainter.instance.drawCenteredText(tf, upcase ? "J" : "j", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "&", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133074:
                TextPainter.instance.drawCenteredText(tf, upcase ? "K" : "k", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "*", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133075:
                TextPainter.instance.drawCenteredText(tf, upcase ? "L" : "l", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "?", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133076:
                TextPainter.instance.drawCenteredText(tf, upcase ? "Z" : "z", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "(", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133077:
                TextPainter.instance.drawCenteredText(tf, upcase ? "X" : "x", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ")", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133078:
                TextPainter.instance.drawCenteredText(tf, upcase ? "C" : "c", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "-", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133079:
                TextPainter.instance.drawCenteredText(tf, upcase ? "V" : "v", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "_", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133080:
                TextPainter.instance.drawCenteredText(tf, upcase ? "B" : "b", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ":", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133081:
                TextPainter.instance.drawCenteredText(tf, upcase ? "N" : "n", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ";", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537133082:
                TextPainter.instance.drawCenteredText(tf, upcase ? "M" : "m", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "/", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            // Single-item keys in this layout use 0.36514825 for text and 0.8425847 for icons,
            // both about 1.209 times the 0.3021 and 0.6971 of the smaller letter layout.
            case 537133083:
                TextPainter.instance.drawCenteredText(tf, ",", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537133084:
                TextPainter.instance.drawCenteredText(tf, ".", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // upcase picks the shift drawable as in the smaller layout, at the larger icon size.
            case 537133085:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(upcase ? R.drawable.keyboard_shift_open : R.drawable.keyboard_shift_close), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537133086:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537133087:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537133088:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // The two space glyphs keep their draw order, so the hintColor glyph still paints over
            // the keyColor one.
            case 537133089:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.8425847f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Same two-part arrangement as the smaller letter layout with every factor scaled by
            // about 1.209, including the downward shift: cy * 0.034810558 moves the small part
            // 3.48 down for cy = 100 instead of 2.88.
            case 537133090:
                TextPainter.instance.drawCenteredText(tf, "中/", cy * 0.25044262f, hintColor, (cx - TextPainter.instance.measureTextWidth(tf, "英", cy * 0.37566394f)) / 2f, cy / 2 + cy * 0.034810558f, canvas);
                TextPainter.instance.drawCenteredText(tf, "英", cy * 0.37566394f, keyColor, (cx + TextPainter.instance.measureTextWidth(tf, "中/", cy * 0.25044262f)) / 2f, cy / 2, canvas);
                break;
            // Same action mapping with this layout's larger sizes; unlisted action values again
            // leave the key blank.
            case 537133091: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Letter layout that ignores upcase: the main letter is always the capital. Positions and
        // sizes match the first letter layout, and where that layout drew the shift glyph, this
        // one draws a two-character text label instead.
        switch (code) {
            case 268763137:
                // Only the string differs from the upcase layout's case with the same position in
                // its range; the hint still uses hintColor at 0.19 cy.
                TextPainter.instance.drawCenteredText(tf, "Q", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763138:
                TextPainter.instance.drawCenteredText(tf, "W", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763139:
                TextPainter.instance.drawCenteredText(tf, "E", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763140:
                TextPainter.instance.drawCenteredText(tf, "R", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763141:
                TextPainter.instance.drawCenteredText(tf, "T", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763142:
                TextPainter.instance.drawCenteredText(tf, "Y", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763143:
                TextPainter.instance.drawCenteredText(tf, "U", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763144:
                TextPainter.instance.drawCenteredText(tf, "I", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763145:
                TextPainter.instance.drawCenteredText(tf, "O", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763146:
                TextPainter.instance.drawCenteredText(tf, "P", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763147:
                TextPainter.instance.drawCenteredText(tf, "A", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "~", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763148:
                TextPainter.instance.drawCenteredText(tf, "S", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "!", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763149:
                TextPainter.instance.drawCenteredText(tf, "D", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "@", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763150:
                TextPainter.instance.drawCenteredText(tf, "F", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "#", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763151:
                TextPainter.instance.drawCenteredText(tf, "G", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "%", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763152:
                TextPainter.instance.drawCenteredText(tf, "H", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "'", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763153:
                TextPainter.instance.drawCenteredText(tf, "J", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "&", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763154:
                TextPainter.instance.drawCenteredText(tf, "K", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "*", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763155:
                TextPainter.instance.drawCenteredText(tf, "L", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "?", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763156:
                TextPainter.instance.drawCenteredText(tf, "Z", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "(", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763157:
                TextPainter.instance.drawCenteredText(tf, "X", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ")", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763158:
                TextPainter.instance.drawCenteredText(tf, "C", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "-", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763159:
                TextPainter.instance.drawCenteredText(tf, "V", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "_", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763160:
                TextPainter.instance.drawCenteredText(tf, "B", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ":", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763161:
                TextPainter.instance.drawCenteredText(tf, "N", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ";", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            case 268763162:
                TextPainter.instance.drawCenteredText(tf, "M", cy * 0.417f, keyColor, cx / 2, (cy * 1.14f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "/", cy * 0.245f, hintColor, cx / 2, (cy * 0.38f) / 2f, canvas);
                break;
            // Full-width comma and ideographic full stop, drawn at the same 0.3021 cy as the ASCII
            // marks of the first letter layout.
            case 268763163:
                TextPainter.instance.drawCenteredText(tf, "，", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268763164:
                TextPainter.instance.drawCenteredText(tf, "。", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Text label at the single-item text size; no flag changes it.
            case 268763165:
                TextPainter.instance.drawCenteredText(tf, "分词", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268763166:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268763167:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268763168:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Same two stacked glyphs as the other letter layouts, hintColor on top.
            case 268763169:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.6971f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Here the colours are the other way round from the first letter layout: the larger
            // first part 中 is in keyColor, and the smaller second part /英, shifted down by 0.0288
            // cy, is in hintColor. Both parts still sit side by side through the same measured
            // offsets.
            case 268763170:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.3108f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.2072f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.2072f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.3108f)) / 2f, cy / 2 + cy * 0.0288f, canvas);
                break;
            // Same action mapping and sizes as the first letter layout's enter key.
            case 268763171: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.27491102f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.27491102f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Larger counterpart of the capital-only layout, with the larger letter layout's
        // positions: letter at (cx / 2, 0.55 cy) and hint at (0.75 cx, 0.2 cy).
        switch (code) {
            case 537198593:
                // Always the capital letter; upcase is not read anywhere in this switch.
                TextPainter.instance.drawCenteredText(tf, "Q", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198594:
                TextPainter.instance.drawCenteredText(tf, "W", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198595:
                TextPainter.instance.drawCenteredText(tf, "E", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198596:
                TextPainter.instance.drawCenteredText(tf, "R", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198597:
                TextPainter.instance.drawCenteredText(tf, "T", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198598:
                TextPainter.instance.drawCenteredText(tf, "Y", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198599:
                TextPainter.instance.drawCenteredText(tf, "U", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198600:
                TextPainter.instance.drawCenteredText(tf, "I", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198601:
                TextPainter.instance.drawCenteredText(tf, "O", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198602:
                TextPainter.instance.drawCenteredText(tf, "P", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198603:
                TextPainter.instance.drawCenteredText(tf, "A", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "~", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198604:
                TextPainter.instance.drawCenteredText(tf, "S", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "!", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198605:
                TextPainter.instance.drawCenteredText(tf, "D", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "@", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198606:
                TextPainter.instance.drawCenteredText(tf, "F", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "#", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198607:
                TextPainter.instance.drawCenteredText(tf, "G", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "%", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198608:
                TextPainter.instance.drawCenteredText(tf, "H", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "'", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198609:
                TextPainter.instance.drawCenteredText(tf, "J", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "&", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198610:
                TextPainter.instance.drawCenteredText(tf, "K", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "*", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198611:
                TextPainter.instance.drawCenteredText(tf, "L", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "?", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198612:
                TextPainter.instance.drawCenteredText(tf, "Z", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "(", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198613:
                TextPainter.instance.drawCenteredText(tf, "X", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ")", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198614:
                TextPainter.instance.drawCenteredText(tf, "C", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "-", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198615:
                TextPainter.instance.drawCenteredText(tf, "V", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "_", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198616:
                TextPainter.instance.drawCenteredText(tf, "B", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ":", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198617:
                TextPainter.instance.drawCenteredText(tf, "N", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, ";", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537198618:
                TextPainter.instance.drawCenteredText(tf, "M", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "/", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            // Full-width marks at the larger single-item size cy * 0.36514825.
            case 537198619:
                TextPainter.instance.drawCenteredText(tf, "，", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537198620:
                TextPainter.instance.drawCenteredText(tf, "。", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537198621:
                TextPainter.instance.drawCenteredText(tf, "分词", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537198622:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537198623:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537198624:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537198625:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.8425847f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Same reversed colour order as the smaller capital-only layout, with sizes 0.37566394
            // and 0.25044262 of cy, which keep the 1.5 ratio between the parts.
            case 537198626:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.37566394f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.25044262f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.25044262f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.37566394f)) / 2f, cy / 2 + cy * 0.034810558f, canvas);
                break;
            // Same action mapping with the larger sizes.
            case 537198627: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Nine-key layout. '0' at cy * 0.2876294 and '1' at cy * 0.329 are drawn alone at the
        // centre; keys 2 to 9 draw a letter group 0.329 cy high anchored at y = cy * 1.12 / 2 =
        // 0.56 cy, plus the digit as a hint 0.217 cy high anchored at y = cy * 0.42 / 2 = 0.21 cy.
        switch (code) {
            case 268828674:
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268828675:
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.329f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // For cy = 100 the letter group is about 32.9 high at y 56 and the hint about 21.7
            // high at y 21, both at x = cx / 2.
            case 268828676:
                TextPainter.instance.drawCenteredText(tf, "ABC", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268828677:
                TextPainter.instance.drawCenteredText(tf, "DEF", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268828678:
                TextPainter.instance.drawCenteredText(tf, "GHI", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268828679:
                TextPainter.instance.drawCenteredText(tf, "JKL", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268828680:
                TextPainter.instance.drawCenteredText(tf, "MNO", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            // Four-letter groups use the same size as three-letter ones, so these labels are the
            // widest on the pad; nothing in this method shrinks text to fit the key width.
            case 268828681:
                TextPainter.instance.drawCenteredText(tf, "PQRS", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268828682:
                TextPainter.instance.drawCenteredText(tf, "TUV", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268828683:
                TextPainter.instance.drawCenteredText(tf, "WXYZ", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            // Two-character text at the number pad's small label size.
            case 268828684:
                TextPainter.instance.drawCenteredText(tf, "清空", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268828685:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268828686:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268828687:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // The space glyphs here use the number pad's icon size cy * 0.66370887 rather than the
            // letter layouts' 0.6971.
            case 268828688:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.66370887f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Two-part label at 0.29591265 and 0.19727512 of cy, again a ratio of 1.5 between the
            // parts, with the smaller part shifted down by 0.02742048 cy; the larger part is the
            // one in keyColor.
            case 268828689:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.29591265f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.19727512f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.19727512f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.29591265f)) / 2f, cy / 2 + cy * 0.02742048f, canvas);
                break;
            // Enter uses the number pad's sizes: icon 0.66370887, text 0.2876294 and
            // three-character text 0.26174277 of cy.
            case 268828690: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.26174277f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.26174277f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Larger nine-key layout: the digit hint moves to x = 0.75 cx and y = 0.2 cy as in the
        // larger letter layout, letter groups become 0.45 cy, and '1' takes that same 0.45 cy
        // while '0' uses 0.36514825.
        switch (code) {
            case 537264130:
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537264131:
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.45f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // For a key 120 wide and 100 high the letter group is 45 high anchored at (60, 55) and
            // the hint 25 high anchored at (90, 20).
            case 537264132:
                TextPainter.instance.drawCenteredText(tf, "ABC", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264133:
                TextPainter.instance.drawCenteredText(tf, "DEF", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264134:
                TextPainter.instance.drawCenteredText(tf, "GHI", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264135:
                TextPainter.instance.drawCenteredText(tf, "JKL", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264136:
                TextPainter.instance.drawCenteredText(tf, "MNO", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264137:
                TextPainter.instance.drawCenteredText(tf, "PQRS", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264138:
                TextPainter.instance.drawCenteredText(tf, "TUV", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537264139:
                TextPainter.instance.drawCenteredText(tf, "WXYZ", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            // Text label at the larger single-item size.
            case 537264140:
                TextPainter.instance.drawCenteredText(tf, "清空", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537264141:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537264142:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537264143:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537264144:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.8425847f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Same side-by-side label as the larger letter layouts, with the 0.37566394 and
            // 0.25044262 sizes and a 0.034810558 cy shift.
            case 537264145:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.37566394f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.25044262f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.25044262f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.37566394f)) / 2f, cy / 2 + cy * 0.034810558f, canvas);
                break;
            case 537264146: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Same positions and sizes as the nine-key layout; keys 1 to 9 pair a main label with a
        // digit hint, and the 0 key draws a single digit.
        switch (code) {
            case 268894210:
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // For cy = 90 the main label is about 29.6 high anchored at y 50.4 and the hint about
            // 19.5 high anchored at y 18.9.
            case 268894211:
                TextPainter.instance.drawCenteredText(tf, "一", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894212:
                TextPainter.instance.drawCenteredText(tf, "丨", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894213:
                TextPainter.instance.drawCenteredText(tf, "丿", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894214:
                TextPainter.instance.drawCenteredText(tf, "丶", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894215:
                TextPainter.instance.drawCenteredText(tf, "ㄥ", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            // Two-character main labels are drawn at the same 0.329 cy as the single characters,
            // so they are wider but not taller.
            case 268894216:
                TextPainter.instance.drawCenteredText(tf, "通配", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894217:
                TextPainter.instance.drawCenteredText(tf, "分词", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894218:
                TextPainter.instance.drawCenteredText(tf, ":", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894219:
                TextPainter.instance.drawCenteredText(tf, ";", cy * 0.329f, keyColor, cx / 2, (cy * 1.12f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.217f, hintColor, cx / 2, (cy * 0.42f) / 2f, canvas);
                break;
            case 268894220:
                TextPainter.instance.drawCenteredText(tf, "清空", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268894221:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268894222:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268894223:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268894224:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.66370887f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Same two-part label and sizes as the nine-key layout.
            case 268894225:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.29591265f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.19727512f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.19727512f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.29591265f)) / 2f, cy / 2 + cy * 0.02742048f, canvas);
                break;
            case 268894226: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.66370887f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.26174277f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.2876294f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.26174277f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Larger stroke layout, matching the larger nine-key layout's sizes and moving each hint
        // to x = 0.75 cx.
        switch (code) {
            case 537329666:
                TextPainter.instance.drawCenteredText(tf, "0", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Main label 0.45 cy at y = 0.55 cy, hint 0.25 cy at (0.75 cx, 0.2 cy).
            case 537329667:
                TextPainter.instance.drawCenteredText(tf, "一", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "1", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329668:
                TextPainter.instance.drawCenteredText(tf, "丨", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "2", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329669:
                TextPainter.instance.drawCenteredText(tf, "丿", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "3", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329670:
                TextPainter.instance.drawCenteredText(tf, "丶", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "4", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329671:
                TextPainter.instance.drawCenteredText(tf, "ㄥ", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "5", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329672:
                TextPainter.instance.drawCenteredText(tf, "通配", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "6", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329673:
                TextPainter.instance.drawCenteredText(tf, "分词", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "7", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329674:
                TextPainter.instance.drawCenteredText(tf, ":", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "8", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329675:
                TextPainter.instance.drawCenteredText(tf, ";", cy * 0.45f, keyColor, cx / 2, (cy * 1.1f) / 2f, canvas);
                TextPainter.instance.drawCenteredText(tf, "9", cy * 0.25f, hintColor, (cx * 1.5f) / 2f, (cy * 0.4f) / 2f, canvas);
                break;
            case 537329676:
                TextPainter.instance.drawCenteredText(tf, "清空", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537329677:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537329678:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537329679:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537329680:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.8425847f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Larger two-part label with the same factors as the other larger layouts.
            case 537329681:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.37566394f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.25044262f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.25044262f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.37566394f)) / 2f, cy / 2 + cy * 0.034810558f, canvas);
                break;
            case 537329682: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.8425847f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.36514825f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.33228493f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Four single marks at cy * 0.34140322, about 34.1 for cy = 100; the remaining keys reuse
        // the first letter layout's sizes 0.6971 and 0.3021 and its two-part label, with 中 in
        // keyColor.
        switch (code) {
            case 268959746:
                TextPainter.instance.drawCenteredText(tf, "，", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959747:
                TextPainter.instance.drawCenteredText(tf, "。", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959748:
                TextPainter.instance.drawCenteredText(tf, "?", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959749:
                TextPainter.instance.drawCenteredText(tf, "!", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959750:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959751:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959752:
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 268959753:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.6971f, hintColor, cx / 2, cy / 2, canvas);
                break;
            case 268959754:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.3108f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.2072f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.2072f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.3108f)) / 2f, cy / 2 + cy * 0.0288f, canvas);
                break;
            // Same action mapping and sizes as the first letter layout's enter key.
            case 268959755: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.6971f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.27491102f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.3021f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.27491102f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Larger counterpart: icons become cy * 0.7877927 and text cy * 0.34140322, both about
        // 1.13 times the smaller 0.6971 and 0.3021, while the four marks grow from 0.34140322 to
        // 0.46145776 of cy, about 46.1 for cy = 100.
        switch (code) {
            case 537395202:
                TextPainter.instance.drawCenteredText(tf, "，", cy * 0.46145776f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395203:
                TextPainter.instance.drawCenteredText(tf, "。", cy * 0.46145776f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395204:
                TextPainter.instance.drawCenteredText(tf, "?", cy * 0.46145776f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395205:
                TextPainter.instance.drawCenteredText(tf, "!", cy * 0.46145776f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395206:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.7877927f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395207:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_symbol_emoji), cy * 0.7877927f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395208:
                // The text label here takes the size the smaller switch used for its marks.
                TextPainter.instance.drawCenteredText(tf, "123", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537395209:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_space), cy * 0.7877927f, keyColor, cx / 2, cy / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_space_speech), cy * 0.7877927f, hintColor, cx / 2, cy / 2, canvas);
                break;
            // Two-part label at 0.35123506 and 0.23415673 of cy, again a 1.5 ratio; these and the
            // 0.03254688 cy shift are the smaller switch's 0.3108, 0.2072 and 0.0288 scaled by
            // about 1.13.
            case 537395210:
                TextPainter.instance.drawCenteredText(tf, "中", cy * 0.35123506f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/英", cy * 0.23415673f)) / 2f, cy / 2, canvas);
                TextPainter.instance.drawCenteredText(tf, "/英", cy * 0.23415673f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "中", cy * 0.35123506f)) / 2f, cy / 2 + cy * 0.03254688f, canvas);
                break;
            // Enter keeps the 0.91 ratio between three- and two-character text: 0.31067693 against
            // 0.34140322.
            case 537395211: {
                switch (action) {
                    case 0:
                        GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.keyboard_enter), cy * 0.7877927f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 64:
                        TextPainter.instance.drawCenteredText(tf, "开始", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 128:
                        TextPainter.instance.drawCenteredText(tf, "搜索", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 256:
                        TextPainter.instance.drawCenteredText(tf, "发送", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 512:
                        TextPainter.instance.drawCenteredText(tf, "下一步", cy * 0.31067693f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 1024:
                        TextPainter.instance.drawCenteredText(tf, "完成", cy * 0.34140322f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                    case 2048:
                        TextPainter.instance.drawCenteredText(tf, "上一步", cy * 0.31067693f, keyColor, cx / 2, cy / 2, canvas);
                        break;
                }
                break;
            }
        }

        // Text label at cy * 0.38880268 and glyphs at cy * 0.8971676, about 38.9 and 89.7 for cy =
        // 100, so the glyphs nearly fill the key height. activated is read only by the lock cases
        // of this switch and its larger counterpart.
        switch (code) {
            case 269090819:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.38880268f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Both lock drawables are tinted with keyColor, so the two states differ only by
            // shape.
            case 269090820:
                // activated picks between two lock icons. Both are drawn at the same size and centre.
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(activated ? R.drawable.symbol_lock_close : R.drawable.symbol_lock_open), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // The down and up glyphs are fixed drawables at the shared glyph size.
            case 269090821:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_down), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 269090822:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_up), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 269090823:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }
        // Larger counterpart of the block above. Each code is its small counterpart's code plus
        // the same offset used by the other pairs.
        switch (code) {
            // Sizes here are about 1.009 times those above, so the two variants differ by under
            // one percent: 0.39245814 against 0.38880268 for text and 0.90560263 against 0.8971676
            // for glyphs.
            case 537526275:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.39245814f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // activated picks the lock drawable exactly as in the smaller switch.
            case 537526276:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(activated ? R.drawable.symbol_lock_close : R.drawable.symbol_lock_open), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537526277:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_down), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537526278:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_up), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537526279:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }

        // Only two keys: a text label and the backspace glyph, at the same sizes as the block
        // above.
        switch (code) {
            case 269156355:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.38880268f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 269156356:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }
        // Same two keys at the slightly larger sizes used by the previous larger counterpart.
        switch (code) {
            case 537591811:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.39245814f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537591812:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }

        // Four code sets share one switch: each group of case labels falls through to one drawing,
        // so changing a case here changes it for all four sets at once. The first code of each
        // group comes from the set starting 269221890, the second from 269287427, the third from
        // 269352962 and the fourth from 269418498.
        switch (code) {
            case 269221890:
            case 269287427:
            case 269352962:
            case 269418498:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.38880268f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // Both parts use cy * 0.333333. For cy = 90 each is about 30 high, and with widths of
            // 60 for 单字/ and 40 for 全部 on a key 150 wide, the first is anchored at x = (150 - 40)
            // / 2 = 55 and the second at (150 + 60) / 2 = 105.
            case 269221891:
            case 269287428:
            case 269352963:
                // altMode == 0 draws the first part in hintColor and the second in keyColor. Any other
                // value reverses this and moves the slash to the second part. Both parts keep the
                // same size either way. The code that is absent from the fourth column of codes
                // draws no such label.
                if (altMode == 0) {
                    // The first part is shifted left by half the second part's width and the
                    // second right by half the first's; each measure call repeats the exact text
                    // and size of the other part's draw call.
                    TextPainter.instance.drawCenteredText(tf, "单字/", cy * 0.333333f, hintColor, (cx - TextPainter.instance.measureTextWidth(tf, "全部", cy * 0.333333f)) / 2f, cy / 2, canvas);
                    TextPainter.instance.drawCenteredText(tf, "全部", cy * 0.333333f, keyColor, (cx + TextPainter.instance.measureTextWidth(tf, "单字/", cy * 0.333333f)) / 2f, cy / 2, canvas);
                } else {
                    // In this branch the slash moves to the second part, so both measure calls
                    // change their text as well: 单字 and /全部 replace 单字/ and 全部.
                    TextPainter.instance.drawCenteredText(tf, "单字", cy * 0.333333f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/全部", cy * 0.333333f)) / 2f, cy / 2, canvas);
                    TextPainter.instance.drawCenteredText(tf, "/全部", cy * 0.333333f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "单字", cy * 0.333333f)) / 2f, cy / 2, canvas);
                }
                break;
            // The down, up and backspace glyphs are the same for all four code sets and use the
            // 0.8971676 cy glyph size of the earlier blocks.
            case 269221892:
            case 269287429:
            case 269352964:
            case 269418499:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_down), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 269221893:
            case 269287430:
            case 269352965:
            case 269418500:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_up), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
            // dragging picks the backspace drawable for every code in this group.
            case 269221894:
            case 269287431:
            case 269352966:
            case 269418501:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.8971676f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }
        // Larger counterpart of the grouped switch above, with the same fall-through groups and
        // altMode handling.
        switch (code) {
            // Same four-way grouping for codes 268435456 higher, for example 269221890 + 268435456
            // = 537657346, with the 1.009 larger sizes.
            case 537657346:
            case 537722883:
            case 537788418:
            case 537853954:
                TextPainter.instance.drawCenteredText(tf, "返回", cy * 0.39245814f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537657347:
            case 537722884:
            case 537788419:
                // Both parts use cy * 0.3364669, about 1.009 times the 0.333333 of the smaller
                // switch, and the measure calls again mirror the draw calls.
                if (altMode == 0) {
                    TextPainter.instance.drawCenteredText(tf, "单字/", cy * 0.3364669f, hintColor, (cx - TextPainter.instance.measureTextWidth(tf, "全部", cy * 0.3364669f)) / 2f, cy / 2, canvas);
                    TextPainter.instance.drawCenteredText(tf, "全部", cy * 0.3364669f, keyColor, (cx + TextPainter.instance.measureTextWidth(tf, "单字/", cy * 0.3364669f)) / 2f, cy / 2, canvas);
                } else {
                    TextPainter.instance.drawCenteredText(tf, "单字", cy * 0.3364669f, keyColor, (cx - TextPainter.instance.measureTextWidth(tf, "/全部", cy * 0.3364669f)) / 2f, cy / 2, canvas);
                    TextPainter.instance.drawCenteredText(tf, "/全部", cy * 0.3364669f, hintColor, (cx + TextPainter.instance.measureTextWidth(tf, "单字", cy * 0.3364669f)) / 2f, cy / 2, canvas);
                }
                break;
            // Down, up and backspace glyphs at cy * 0.90560263 for all four code sets.
            case 537657348:
            case 537722885:
            case 537788420:
            case 537853955:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_down), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537657349:
            case 537722886:
            case 537788421:
            case 537853956:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.common_up), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
            case 537657350:
            case 537722887:
            case 537788422:
            case 537853957:
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(dragging ? R.drawable.keyboard_backspace_black : R.drawable.keyboard_backspace_white), cy * 0.90560263f, keyColor, cx / 2, cy / 2, canvas);
                break;
        }

        // restore is true exactly when a save happened, either in restTransform.applyTo or in the
        // scaling step. This keeps save and restore balanced. Returning early anywhere above this
        // point would skip it.
        if (restore) {
            // Pops the single state saved either by applyTo or by the scaling step, so the scale
            // set in this method, and anything applyTo changed after its own save, no longer
            // applies to later drawing on the same canvas.
            canvas.restore();
        }
    }
}
