/*
 * Supplies an abstract view group that, once attached, turns off child clipping on itself and
 * every ancestor and forwards actions through KeyboardPanel.dispatchAction, together with a static
 * factory that turns skin properties into painters, feedback listeners and popup renderers.
 * Factory methods fetch values with SkinUtil.lookup, parse them as Uri objects and branch on
 * scheme: "file" paths are resolved under SkinUtil.getSkinPath(), and "system" values are matched
 * by host and configured from query parameters via ValueParser. Two of the apply methods fill
 * numbered state slots on a view, giving the plain keys to the base slot and the "-select" keys to
 * one or more further slots. In the builders that parse a property, a null or unmatched value
 * yields null, which callers hand on to the view setters unchanged.
 */
package com.jalnelix.android.lib.keyboard.view.input.base;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.util.EmojiIcons;
import com.jalnelix.android.lib.keyboard.view.base.ShowLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.PopupButton;
import com.jalnelix.android.lib.keyboard.view.base.components.TouchCanvas;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.tip.PressTipListener;
import com.jalnelix.android.lib.keyboard.view.base.components.drawer.RoundRectDrawer;
import com.jalnelix.android.lib.keyboard.view.base.components.drawer.ShadowRectDrawer;
import com.jalnelix.android.lib.keyboard.view.base.components.drawer.TextRenderer;
import com.jalnelix.android.lib.keyboard.view.base.components.stroke.StrokeCanvas;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.KeyPainter;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.ScaledTextDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable.ImageDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable.NinePatchImageDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable.RoundRectBorderDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable.RoundRectFillDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable.ScaledImageDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable.TextDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.haptic.VibrationFeedback;
import com.jalnelix.android.lib.keyboard.view.base.components.button.ButtonContentComponent;
import com.jalnelix.android.lib.keyboard.view.base.components.button.HighlightBorder;
import com.jalnelix.android.lib.keyboard.view.base.components.sound.AudioFeedback;
import com.jalnelix.android.lib.keyboard.view.base.components.sound.SoundFeedback;
import com.jalnelix.android.lib.keyboard.view.base.tools.AttachStateBinder;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.input.KeyboardPanel;

/**
 * Subclasses inherit the attach-time clipping change and the dispatchAction helper; the class
 * declares WindowStateListener but defines none of its methods itself.
 */
public abstract class BaseButtonGroup extends ShowLayout implements AttachStateBinder.WindowStateListener {

    public BaseButtonGroup(Context context) {
        super(context);

        // Binding happens in the constructor, before the view can be attached to any window.
        AttachStateBinder.bind(this);
    }

    /**
     * Returns the result of KeyboardPanel.dispatchAction for this view with the given id and
     * action.
     */
    protected boolean dispatchAction(final String id, final String action) {
        return KeyboardPanel.dispatchAction(this, id, action);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The walk includes this view and climbs through getParent() until it returns null,
        // skipping parents that are not ViewGroups; clipping must be off at every level, since a
        // single clipping ancestor would still cut drawing that reaches past this view's bounds.
        // It runs after super.onAttachedToWindow(), when the parent chain is in place.
        for (ViewParent parent = this; parent != null; parent = parent.getParent()) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setClipChildren(false);  // 允许子View在父容器外
            }
        }
    }

    /**
     * Holds only static builders and no state; each call constructs new painter, listener or
     * renderer objects, so nothing built here is shared between slots or views.
     */
    public static class SkinButtonFactory {

        /**
         * Fills two slots on the view: the given state and the same state with bit 0x10 set. Each
         * slot gets a background painter, a content painter, a sound listener, its own vibration
         * listener and a press animation, looked up from the skin style named by skinName; any
         * builder may return null and that null is stored as is.
         */
        public static void applyStateStyles(
                AnimatedStateView sender, String skinName, int keyboard, int state) {
            sender.setAnimation(state, createBackgroundPainter(
                    SkinUtil.lookup(skinName, "background"), keyboard));
            sender.setAltAnimation(state, createContentComponent(
                    SkinUtil.lookup(skinName, "content"), keyboard, state));
            sender.setListener(state, createSoundEffect(
                    SkinUtil.lookup(skinName, "sound")));
            sender.setAltListener(state, createVibration());
            sender.setExtraListener(state, createAnimation(
                    SkinUtil.lookup(skinName, "animation"), keyboard));

            // 0x10 标记选中状态
            state = state | 0x10;

            // From here the slot is state | 0x10, so for example 2 becomes 18; only background and
            // content switch to "-select" keys, while sound and animation reuse the plain keys. If
            // the incoming state already has 0x10 set, both halves write the same slot and these
            // later values replace the earlier ones.
            sender.setAnimation(state, createBackgroundPainter(
                    SkinUtil.lookup(skinName, "background-select"), keyboard));
            sender.setAltAnimation(state, createContentComponent(
                    SkinUtil.lookup(skinName, "content-select"), keyboard, state));
            sender.setListener(state, createSoundEffect(
                    SkinUtil.lookup(skinName, "sound")));
            sender.setAltListener(state, createVibration());
            sender.setExtraListener(state, createAnimation(
                    SkinUtil.lookup(skinName, "animation"), keyboard));
        }

        /**
         * When the "background" key is absent or matches no known scheme and host, null is passed
         * to setBackground.
         */
        public static void applyVerticalBackground(
                VerticalButtons sender, String skinName, int keyboard) {
            sender.setBackground(createBackgroundPainter(SkinUtil.lookup(skinName, "background"), keyboard));
        }

        /**
         * For most keyboard values this fills slot 0 with the "content" painter and slot 16 with
         * "content-select". For the four listed values, slots 0 and 16 both use "content" and the
         * extra slots 2 and 18 use "content-select". Every slot reads the same "divider" and
         * "sound" keys and gets its own vibration listener, and the slot number is also passed
         * into each content and divider painter.
         */
        public static void applyDividers(AnimatedStateView sender, String skinName, int keyboard) {
            if (keyboard != 269090817 && keyboard != 537526273 && keyboard != 269156353 && keyboard != 537591809) {
                sender.setAnimation(0,
                        createContentPainter(SkinUtil.lookup(skinName, "content"), keyboard, 0));
                sender.setAltAnimation(0,
                        createDividerPainter(SkinUtil.lookup(skinName, "divider"), keyboard, 0));
                sender.setListener(0, createSoundEffect(SkinUtil.lookup(skinName, "sound")));
                sender.setAltListener(0, createVibration());

                sender.setAnimation(16,
                        createContentPainter(SkinUtil.lookup(skinName, "content-select"), keyboard, 16));
                sender.setAltAnimation(16,
                        createDividerPainter(SkinUtil.lookup(skinName, "divider"), keyboard, 16));
                sender.setListener(16, createSoundEffect(SkinUtil.lookup(skinName, "sound")));
                sender.setAltListener(16, createVibration());
            } else {
                sender.setAnimation(0,
                        createContentPainter(SkinUtil.lookup(skinName, "content"), keyboard, 0));
                sender.setAltAnimation(0,
                        createDividerPainter(SkinUtil.lookup(skinName, "divider"), keyboard, 0));
                sender.setListener(0, createSoundEffect(SkinUtil.lookup(skinName, "sound")));
                sender.setAltListener(0, createVibration());

                sender.setAnimation(16,
                        createContentPainter(SkinUtil.lookup(skinName, "content"), keyboard, 16));
                sender.setAltAnimation(16,
                        createDividerPainter(SkinUtil.lookup(skinName, "divider"), keyboard, 16));
                sender.setListener(16, createSoundEffect(SkinUtil.lookup(skinName, "sound")));
                sender.setAltListener(16, createVibration());

                sender.setAnimation(2,
                        createContentPainter(SkinUtil.lookup(skinName, "content-select"), keyboard, 2));
                sender.setAltAnimation(2,
                        createDividerPainter(SkinUtil.lookup(skinName, "divider"), keyboard, 2));
                sender.setListener(2, createSoundEffect(SkinUtil.lookup(skinName, "sound")));
                sender.setAltListener(2, createVibration());

                sender.setAnimation(18,
                        createContentPainter(SkinUtil.lookup(skinName, "content-select"), keyboard, 18));
                sender.setAltAnimation(18,
                        createDividerPainter(SkinUtil.lookup(skinName, "divider"), keyboard, 18));
                sender.setListener(18, createSoundEffect(SkinUtil.lookup(skinName, "sound")));
                sender.setAltListener(18, createVibration());
            }
        }

        /**
         * Both branches install a canvas painter from "content"; the two listed keyboard values
         * also get a "background" painter in slot 0 first. createCanvasPainter gives nonzero sizes
         * for only four keyboard values, two of which are the ones checked here.
         */
        public static void applyCanvasPainter(TouchCanvas sender, String skinName, int keyboard) {
            if (keyboard == 268959745 || keyboard == 537395201) {
                sender.setAnimation(0, createBackgroundPainter(SkinUtil.lookup(skinName, "background"), keyboard));
                sender.setPainter(createCanvasPainter(SkinUtil.lookup(skinName, "content"), keyboard, sender.getContext()));
            } else
                sender.setPainter(createCanvasPainter(SkinUtil.lookup(skinName, "content"), keyboard, sender.getContext()));
        }

        /**
         * A "file" URI becomes an image-backed TextRenderer whose stretch rectangle comes from
         * "fitMode"; a "system" URI with host "conciseBackground" or "transparentBackground"
         * becomes a shape painter. Every non-null result also takes its target transform and
         * timing from the URI through applyTransition.
         */
        public static AnimatedStateView.StateAnimation createBackgroundPainter(String property, int keyboard) {
            final int keyboardType = EmojiIcons.classifyFlags(keyboard);
            // When classifyFlags returns 4, the corner and border query parameters are replaced by
            // null so ValueParser falls back to the defaults: corner 0, resist 1, border 0 and a
            // transparent border. The fill color is read in either case.
            final boolean concise = keyboardType == 4;
            if (property != null) {
                final Uri uri = Uri.parse(property);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    final TextRenderer painter = new TextRenderer("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    applyTransition(uri, painter);
                    painter.setStretchRect(ValueParser.parseRectF(uri.getQueryParameter("fitMode"), null));
                    return painter;
                } else if ("system".equals(scheme)) {
                    final String host = uri.getHost();
                    if ("conciseBackground".equals(host)) {
                        final ShadowRectDrawer content = new ShadowRectDrawer();
                        applyTransition(uri, content);
                        content.setFillColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                        content.setRadius(ValueParser.parseFloat(!concise ? uri.getQueryParameter("cornerSize") : null, 0),
                                ValueParser.parseFloat(!concise ? uri.getQueryParameter("cornerResist") : null, 1));
                        content.setShadow(ValueParser.parseFloat(!concise ? uri.getQueryParameter("borderSize") : null, 0),
                                ValueParser.parseFloat(!concise ? uri.getQueryParameter("borderResist") : null, 1),
                                ValueParser.parseColor(!concise ? uri.getQueryParameter("borderColor") : null, Color.argb(0, 0, 0, 0)));
                        return content;
                    } else if ("transparentBackground".equals(host)) {
                        // Same corner handling as above but with no border or shadow.
                        final RoundRectDrawer content = new RoundRectDrawer();
                        applyTransition(uri, content);
                        content.setColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                        content.setCorner(ValueParser.parseFloat(!concise ? uri.getQueryParameter("cornerSize") : null, 0),
                                ValueParser.parseFloat(!concise ? uri.getQueryParameter("cornerResist") : null, 1));
                        return content;
                    }
                }
            }
            // Reached for null input, other schemes, other system hosts, and strings without a
            // scheme, since getScheme() then returns null.
            return null;
        }

        private static AnimatedStateView.StateAnimation createContentPainter(String content, int keyboard, int state) {
            final int keyboardType = EmojiIcons.classifyFlags(keyboard);
            final boolean concise = keyboardType == 4;
            if (content != null) {
                final Uri uri = Uri.parse(content);
                final String scheme = uri.getScheme();
                if ("system".equals(scheme) && "conciseContent".equals(uri.getHost())) {
                    final ButtonContentComponent painter = new ButtonContentComponent(keyboard, state);
                    float[] fitMode = ValueParser.parseFloatPair(uri.getQueryParameter("fitMode"), null);
                    // Without "fitMode" the size is (1, 1); a parsed pair is used as given, for
                    // example (0.8, 0.6). In concise mode the second value is forced to 0, giving
                    // (1, 0) or (0.8, 0).
                    if (fitMode == null)
                        painter.setSize(1, !concise ? 1 : 0);
                    else
                        painter.setSize(fitMode[0], !concise ? fitMode[1] : 0);
                    painter.setColors(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)),
                            ValueParser.parseColor(uri.getQueryParameter("viceColor"), Color.argb(0, 0, 0, 0)),
                            ValueParser.parseColor(uri.getQueryParameter("backgroundColor"), Color.argb(0, 0, 0, 0)));
                    painter.setTypeface(ValueParser.parseTypeface(uri.getQueryParameter("font"), null));
                    return painter;
                }
            }
            return null;
        }

        private static AnimatedStateView.StateAnimation createContentComponent(
                String content, int keyboard, int state) {
            final int keyboardType = EmojiIcons.classifyFlags(keyboard);
            final boolean concise = keyboardType == 4;
            if (content != null) {
                final Uri uri = Uri.parse(content);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    final ScaledTextDrawable painter = new ScaledTextDrawable(
                            "file://" + SkinUtil.getSkinPath() + uri.getPath());
                    applyTransition(uri, painter);
                    float[] fitMode = ValueParser.parseFloatPair(uri.getQueryParameter("fitMode"), null);
                    if (fitMode == null)
                        painter.setScale(1, !concise ? 1 : 0);
                    else
                        painter.setScale(fitMode[0], !concise ? fitMode[1] : 0);
                    return painter;
                } else if ("system".equals(scheme) && "conciseContent".equals(uri.getHost())) {
                    final KeyPainter painter = new KeyPainter(keyboard, state);
                    applyTransition(uri, painter);
                    float[] fitMode = ValueParser.parseFloatPair(uri.getQueryParameter("fitMode"), null);
                    if (fitMode == null)
                        painter.setScale(1, !concise ? 1 : 0);
                    else
                        painter.setScale(fitMode[0], !concise ? fitMode[1] : 0);
                    painter.setColors(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)),
                            ValueParser.parseColor(uri.getQueryParameter("viceColor"), Color.argb(0, 0, 0, 0)));
                    painter.setTypeface(ValueParser.parseTypeface(uri.getQueryParameter("font"), null));
                    return painter;
                }
            }
            return null;
        }

        private static AnimatedStateView.StateAnimation createDividerPainter(
                String divider, int keyboard, int state) {
            if (divider != null) {
                final Uri uri = Uri.parse(divider);
                if ("system".equals(uri.getScheme()) && "conciseDivider".equals(uri.getHost())) {
                    final HighlightBorder content = new HighlightBorder(keyboard, state);
                    content.setBorderColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                    return content;
                }
            }
            return null;
        }

        public static AnimatedStateView.StateListener createSoundEffect(String soundEffect) {
            if (soundEffect != null) {
                final Uri uri = Uri.parse(soundEffect);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme))
                    return new SoundFeedback("file://" + SkinUtil.getSkinPath() + uri.getPath());
                else if ("system".equals(scheme) && "systemSound".equals(uri.getHost())) {
                    final AudioFeedback listener = new AudioFeedback();
                    final String type = uri.getQueryParameter("type");
                    // A switch on a null String throws NullPointerException, so a missing type is
                    // mapped to "", which falls to default. Backspace maps to 1, space to 2 and
                    // enter to 3; anything else, including unknown spellings, gives 0.
                    switch (type == null ? "" : type) {
                        case "backspace":
                            listener.setSoundEffect(1);
                            break;
                        case "space":
                            listener.setSoundEffect(2);
                            break;
                        case "enter":
                            listener.setSoundEffect(3);
                            break;
                        default:
                            listener.setSoundEffect(0);
                            break;
                    }
                    return listener;
                }
            }
            return null;
        }

        /**
         * Takes no skin input, so every slot that uses it gets vibration whatever the skin says.
         */
        public static AnimatedStateView.StateListener createVibration() {
            return new VibrationFeedback();
        }

        /**
         * Only "file" URIs produce an animation; "cover" sets stickiness, defaulting to false, and
         * the listener mode is the raw classifyFlags value of the keyboard rather than the concise
         * flag used elsewhere.
         */
        private static AnimatedStateView.StateListener createAnimation(String animation, int keyboard) {
            if (animation != null) {
                final Uri uri = Uri.parse(animation);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    final PressTipListener listener = new PressTipListener("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    listener.setSticky(ValueParser.parseBoolean(uri.getQueryParameter("cover"), false));
                    listener.setMode(EmojiIcons.classifyFlags(keyboard));
                    return listener;
                }
            }
            return null;
        }

        private static void applyTransition(Uri uri, AnimatedStateView.StateAnimation animation) {
            animation.setToTransform(createTransform(uri));
            // Without a "transition" parameter the timing is reset to 0 with a null interpolator
            // rather than left as it was.
            final Pair<Long, TimeInterpolator> transition = ValueParser.parseInterpolator(uri.getQueryParameter("transition"), null);
            if (transition == null)
                animation.setTiming(0, null);
            else
                animation.setTiming(transition.first, transition.second);
        }

        /**
         * Each field defaults to its identity value (translation 0, scale 1, rotation 0, alpha 1),
         * so a URI without these parameters yields the identity values.
         */
        private static AnimatedStateView.StateAnimation.Transform createTransform(Uri uri) {
            final AnimatedStateView.StateAnimation.Transform transform = new AnimatedStateView.StateAnimation.Transform();
            transform.translateX = ValueParser.parseFloat(uri.getQueryParameter("translationX"), 0);
            transform.translateY = ValueParser.parseFloat(uri.getQueryParameter("translationY"), 0);
            transform.scaleX = ValueParser.parseFloat(uri.getQueryParameter("scaleX"), 1);
            transform.scaleY = ValueParser.parseFloat(uri.getQueryParameter("scaleY"), 1);
            transform.rotation = ValueParser.parseFloat(uri.getQueryParameter("rotation"), 0);
            transform.alpha = ValueParser.parseFloat(uri.getQueryParameter("alpha"), 1);
            return transform;
        }

        /**
         * The content key includes the keyboard number, so keyboard 3 reads "content3". If that
         * yields no content the whole renderer is skipped and null returned, even when a
         * background is defined. Layout defaults are resist 1, cell height 1 and 0 for ratio and
         * borders, and this variant never animates.
         */
        public static PopupButton.SimplePopupRenderer createPopupButton(String styleName, int keyboard, String value) {
            final PopupButton.PopupDrawable content = createPopupContent(
                    SkinUtil.lookup(styleName, "content" + keyboard), value);
            if (content != null) {
                final PopupButton.SimplePopupRenderer popupContent = new PopupButton.SimplePopupRenderer();
                popupContent.configure(
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "resist"), 1),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-height"), 1),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-ratio"), 0),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-vertical"), 0),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-horizontal"), 0)
                );
                popupContent.setLift(ValueParser.parseFloat(SkinUtil.lookup(styleName, "location"), 0));
                popupContent.setAnimated(false);
                popupContent.setBackground(createPopupBackground(SkinUtil.lookup(styleName, "background")));
                popupContent.setContent(content);
                return popupContent;
            }
            return null;
        }

        /**
         * Unlike the single popups, this always returns a renderer, even if every item is null.
         * The keyboard value is passed as the index to setLiftAndIndex rather than used in a key
         * name. An empty values array configures a count of 0 and adds no items.
         */
        public static PopupButton.StackedPopupRenderer createPopupGroup(
                String styleName, int keyboard, String[] values, String highlight) {
            final PopupButton.StackedPopupRenderer popupContent = new PopupButton.StackedPopupRenderer();
            popupContent.configure(
                    values.length,
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "resist"), 1),
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-height"), 1),
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-ratio"), 0),
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-vertical"), 0),
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-horizontal"), 0),
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "divide-horizontal"), 0)
            );
            popupContent.setLiftAndIndex(
                    ValueParser.parseFloat(SkinUtil.lookup(styleName, "location"), 0),
                    keyboard
            );
            popupContent.setAnimated(ValueParser.parseBoolean(SkinUtil.lookup(styleName, "transition"), false));
            // The pull factor comes from the style named by highlight, not styleName, via
            // computeCellAspect.
            popupContent.setPullFactor(computeCellAspect(highlight));
            popupContent.setBackground(createPopupBackground(SkinUtil.lookup(styleName, "background")));
            // Keys are numbered from 1 while values are indexed from 0, so values[0] pairs with
            // "content1" and "content1-select"; items are added in array order and either drawable
            // may be null.
            for (int i = 1; i <= values.length; ++i) {
                // 设置 Item：content、content-select
                popupContent.addItem(
                        createPopupContent(SkinUtil.lookup(styleName, "content" + i), values[i - 1]),
                        createPopupContent(SkinUtil.lookup(styleName, "content" + i + "-select"), values[i - 1])
                );
            }
            // The region drawable is set as the foreground only after all items are added.
            popupContent.setForeground(createPopupRegion(SkinUtil.lookup(styleName, "region")));
            return popupContent;
        }

        /**
         * Works like createPopupButton, but shifts the lift by alignLeft and reads the transition
         * flag from the skin.
         */
        public static PopupButton.SimplePopupRenderer createAlignedPopupButton(
                String styleName, int keyboard, String value, boolean alignLeft) {
            final PopupButton.PopupDrawable content = createPopupContent(
                    SkinUtil.lookup(styleName, "content" + keyboard), value);
            if (content != null) {
                final PopupButton.SimplePopupRenderer popupContent = new PopupButton.SimplePopupRenderer();
                popupContent.configure(
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "resist"), 1),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-height"), 1),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-ratio"), 0),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-vertical"), 0),
                        ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-horizontal"), 0)
                );
                float loc = ValueParser.parseFloat(SkinUtil.lookup(styleName, "location"), 0);
                // The final lift is the skin "location" plus 0.4 when aligned left or 0.6
                // otherwise, and the unshifted value becomes the start lift; with location 0.1 and
                // alignLeft true, the lift is 0.5 and the start lift 0.1.
                popupContent.setLift(loc + (alignLeft ? 0.4f : 0.6f));
                popupContent.setAnimated(ValueParser.parseBoolean(SkinUtil.lookup(styleName, "transition"), false));
                popupContent.setStartLift(loc);
                popupContent.setBackground(createPopupBackground(SkinUtil.lookup(styleName, "background")));
                popupContent.setContent(content);
                return popupContent;
            }
            return null;
        }

        private static PopupButton.PopupDrawable createPopupBackground(String property) {
            if (property != null) {
                final Uri uri = Uri.parse(property);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    final NinePatchImageDrawable painter = new NinePatchImageDrawable("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    painter.setStretchArea(ValueParser.parseRectF(uri.getQueryParameter("fitMode"), null));
                    return painter;
                } else if ("system".equals(scheme) && "conciseBackground".equals(uri.getHost())) {
                    final RoundRectBorderDrawable painter = new RoundRectBorderDrawable();
                    painter.setFillColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                    painter.setRadius(ValueParser.parseFloat(uri.getQueryParameter("cornerSize"), 0));
                    painter.setStrokeColor(ValueParser.parseColor(uri.getQueryParameter("borderColor"), Color.argb(0, 0, 0, 0)));
                    // All colors default to fully transparent.
                    painter.setShadowColor(ValueParser.parseColor(uri.getQueryParameter("shadowColor"), Color.argb(0, 0, 0, 0)));
                    return painter;
                }
            }
            return null;
        }

        private static PopupButton.PopupDrawable createPopupContent(String content, String value) {
            if (content != null) {
                final Uri uri = Uri.parse(content);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    final ScaledImageDrawable painter = new ScaledImageDrawable("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    painter.setScale(ValueParser.parseFloat(uri.getQueryParameter("scale"), 1));
                    return painter;
                } else if ("system".equals(scheme) && "conciseContent".equals(uri.getHost())) {
                    final TextDrawable painter = new TextDrawable(value);
                    painter.setTextScale(ValueParser.parseFloat(uri.getQueryParameter("scale"), 1));
                    painter.setTextColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                    painter.setTypeface(ValueParser.parseTypeface(uri.getQueryParameter("font"), null));
                    return painter;
                }
            }
            return null;
        }

        private static PopupButton.PopupDrawable createPopupRegion(String content) {
            if (content != null) {
                final Uri uri = Uri.parse(content);
                final String scheme = uri.getScheme();
                if ("file".equals(scheme))
                    return new ImageDrawable("file://" + SkinUtil.getSkinPath() + uri.getPath());
                else if ("system".equals(scheme) && "conciseRegion".equals(uri.getHost())) {
                    final RoundRectFillDrawable painter = new RoundRectFillDrawable();
                    painter.setColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                    painter.setRadius(ValueParser.parseFloat(uri.getQueryParameter("cornerSize"), 0));
                    return painter;
                }
            }
            return null;
        }

        /**
         * Reads the same four layout keys as the popup renderers, with the same defaults, from the
         * given style.
         */
        private static float computeCellAspect(String styleName) {
            final float cellHeight = ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-height"), 1);
            final float cellRatio = ValueParser.parseFloat(SkinUtil.lookup(styleName, "cell-ratio"), 0);
            final float borderVertical = ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-vertical"), 0);
            final float borderHorizontal = ValueParser.parseFloat(SkinUtil.lookup(styleName, "border-horizontal"), 0);

            float aspect = 0;
            // aspect = (ratio·h + 2·h·borderH) / (h + 2·h·borderV). For example h 1, ratio 0.5,
            // borderV 0.1 and borderH 0.05 give 0.6 / 1.2 = 0.5. With only defaults (h 1, rest 0)
            // the result is 0, and a zero denominator, such as h 0, also returns 0 instead of
            // dividing.
            float denominator = cellHeight + borderVertical * (2 * cellHeight);
            if (denominator != 0)
                aspect = (cellRatio * cellHeight + borderHorizontal * (2 * cellHeight)) / denominator;
            return aspect;
        }

        private static TouchCanvas.Painter createCanvasPainter(
                String content, int keyboard, Context context) {
            if (content != null) {
                final Uri uri = Uri.parse(content);
                if ("system".equals(uri.getScheme()) && "conciseContent".equals(uri.getHost())) {
                    int width = 0, height = 0, border = 0;
                    // Each size is a fixed value times the display width in pixels, divided by
                    // 1080 or 1920 and truncated to int. For keyboard 268959745 on a
                    // 720-pixel-wide screen: width 896 × 720 / 1080 = 597.3, giving 597, height
                    // 460 and border 8. Any other keyboard value leaves width, height and border
                    // at 0.
                    switch (keyboard) {
                        case 268959745:
                            width = (int) (896 * context.getResources().getDisplayMetrics().widthPixels / 1080f);
                            height = (int) (690 * context.getResources().getDisplayMetrics().widthPixels / 1080f);
                            border = (int) (12 * context.getResources().getDisplayMetrics().widthPixels / 1080f);
                            break;
                        case 537395201:
                            width = (int) (1608 * context.getResources().getDisplayMetrics().widthPixels / 1920f);
                            height = (int) (540 * context.getResources().getDisplayMetrics().widthPixels / 1920f);
                            border = (int) (12 * context.getResources().getDisplayMetrics().widthPixels / 1920f);
                            break;
                        case 269484033:
                            width = (int) (1080 * context.getResources().getDisplayMetrics().widthPixels / 1080f);
                            height = (int) (796 * context.getResources().getDisplayMetrics().widthPixels / 1080f);
                            border = (int) (12 * context.getResources().getDisplayMetrics().widthPixels / 1080f);
                            break;
                        case 537919489:
                            width = (int) (1920f * context.getResources().getDisplayMetrics().widthPixels / 1920f);
                            height = (int) (690 * context.getResources().getDisplayMetrics().widthPixels / 1920f);
                            border = (int) (12 * context.getResources().getDisplayMetrics().widthPixels / 1920f);
                            break;
                    }
                    final StrokeCanvas painter = new StrokeCanvas(width, height);
                    painter.setStrokeWidth(border);
                    painter.setStrokeColor(ValueParser.parseColor(uri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                    return painter;
                }
            }
            return null;
        }
    }
}
