/*
 * Provides a base layout for candidate-bar button groups and a static parser that turns skin
 * configuration strings into state visuals and feedback listeners. The layout registers with
 * AttachStateBinder when it is built, lifts child clipping on its ancestors once attached,
 * forwards button actions to the enclosing bar and reports height changes to subclasses.
 * SkinStyles looks up named entries such as background, content, sound, animation and divider for
 * a skin URL through SkinUtil. It parses each entry as a URI whose scheme and host pick the object
 * to build, then installs the results on an AnimatedStateView keyed by integer state. Query
 * parameters supply colors, sizes, motion and timing, each with a default when absent.
 */
package com.jalnelix.android.lib.keyboard.view.candidates.base;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.util.EmojiIcons;
import com.jalnelix.android.lib.keyboard.view.base.ShowLayout;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.HorizontalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.tip.PressTipListener;
import com.jalnelix.android.lib.keyboard.view.base.components.drawer.RoundRectDrawer;
import com.jalnelix.android.lib.keyboard.view.base.components.drawer.ShadowRectDrawer;
import com.jalnelix.android.lib.keyboard.view.base.components.drawer.TextRenderer;
import com.jalnelix.android.lib.keyboard.view.base.components.button.ButtonContentComponent;
import com.jalnelix.android.lib.keyboard.view.base.components.button.HighlightBorder;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.KeyPainter;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.ScaledTextDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.haptic.VibrationFeedback;
import com.jalnelix.android.lib.keyboard.view.base.components.sound.AudioFeedback;
import com.jalnelix.android.lib.keyboard.view.base.components.sound.SoundFeedback;
import com.jalnelix.android.lib.keyboard.view.base.tools.AttachStateBinder;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.candidates.BarView;

/**
 * 模板View基类, 负责统一处理View通用逻辑
 */

public abstract class BaseButtonGroup extends ShowLayout implements AttachStateBinder.WindowStateListener, BarView.HigherListener {

    /**
     * 是否加高显示
     */
    protected boolean higher = false;

    /**
     * Registration with AttachStateBinder happens in the constructor, so every instance is bound
     * before it can be attached; the class also implements that binder's WindowStateListener.
     */
    public BaseButtonGroup(Context context) {
        super(context);
        AttachStateBinder.bind(this);
    }

    /**
     * 把button的事件交给所在的栏处理
     */
    protected boolean dispatchAction(String action, String data) {
        // The event is forwarded to the bar's child dispatch, and its result says whether it
        // was handled.
        return BarView.dispatchToBarChild(this, action, data);
    }

    /**
     * Runs on every attach, so clipping is lifted again if the view is moved to a new parent
     * chain.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 允许子View绘制超出各级父容器的边界
        ViewParent viewParent = this;
        // Walks from this view up through getParent until it runs out of parents, calling
        // setClipChildren(false) on each ancestor that is a ViewGroup; parents that are not
        // ViewGroups are skipped but the walk continues past them.
        while (viewParent != null) {
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).setClipChildren(false);
            }
            viewParent = viewParent.getParent();
        }

    }

    @Override
    public void setHigher(boolean higher) {
        // The callback fires only on a real change, so repeated calls with the same value do
        // nothing. The value passed to onHigherChanged is the portrait flag, not the new one.
        // Subclasses read the flag from the field.
        if (this.higher != higher) {
            this.higher = higher;
            onHigherChanged(UiScale.isPortrait(getContext()));
        }
    }

    /**
     * Not invoked for the initial value false; a subclass gets its first call only when setHigher
     * first passes true.
     */
    protected abstract void onHigherChanged(boolean portrait);

    /**
     * 具体解析了按钮皮肤配置
     */
    public static class SkinStyles {

        /**
         * 应用按钮皮肤
         */
        public static void applyButtonStyle(AnimatedStateView buttons, String url, int tag) {
            // These two tag values get eight configured states; every other tag gets only states 0
            // and 16.
            if (tag == 268500994 || tag == 536936450) {
                // 需要配置的全部状态组合
                int[] k = new int[]{0, 16, 2, 4, 18, 20, 6, 22};
                // Bit 2 of the state picks the content entry: states 0, 16, 4 and 20 use
                // "content", while 2, 18, 6 and 22 use "content-select". Background, sound and
                // animation come from the same entries for all eight states.
                for (int i = 0; i < k.length; ++i) {
                    // Every factory is called anew on each pass, so no two states share a drawable
                    // or listener instance.
                    buttons.setAnimation(k[i], createBackground(SkinUtil.lookup(url, "background")));
                    buttons.setAltAnimation(k[i], createContentDrawable(SkinUtil.lookup(url, (k[i] & 2) == 0 ? "content" : "content-select"), tag, k[i]));
                    buttons.setListener(k[i], createSound(SkinUtil.lookup(url, "sound")));
                    buttons.setAltListener(k[i], createVibration());
                    buttons.setExtraListener(k[i], createAnimation(SkinUtil.lookup(url, "animation"), tag));
                }
            } else {
                // In the two-state path, state 0 takes the "background" and "content" entries and
                // state 16 takes "background-select" and "content-select", while sound, vibration
                // and animation are built from the same entries for both.
                buttons.setAnimation(0, createBackground(SkinUtil.lookup(url, "background")));
                buttons.setAltAnimation(0, createContentDrawable(SkinUtil.lookup(url, "content"), tag, 0));
                buttons.setListener(0, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(0, createVibration());
                buttons.setExtraListener(0, createAnimation(SkinUtil.lookup(url, "animation"), tag));

                buttons.setAnimation(16, createBackground(SkinUtil.lookup(url, "background-select")));
                buttons.setAltAnimation(16, createContentDrawable(SkinUtil.lookup(url, "content-select"), tag, 16));
                buttons.setListener(16, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(16, createVibration());
                buttons.setExtraListener(16, createAnimation(SkinUtil.lookup(url, "animation"), tag));
            }
        }

        /**
         * Sets one background on the whole HorizontalButtons; when the entry is missing or its
         * scheme or host is not recognized, createBackground returns null and that null is passed
         * on unchanged.
         */
        public static void applyBackground(HorizontalButtons buttons, String url, int tag) {
            buttons.setBackground(createBackground(SkinUtil.lookup(url, "background")));
        }

        public static void applyDividerStyle(AnimatedStateView buttons, String url, int tag) {
            // Tags other than these two get states 0 and 16, with 16 using "content-select". These
            // two tags get four states instead, and selection follows bit 2 rather than bit 16.
            if (tag != 268500993 && tag != 536936449) {
                buttons.setAnimation(0, createContent(SkinUtil.lookup(url, "content"), tag, 0));
                buttons.setAltAnimation(0, createDivider(SkinUtil.lookup(url, "divider"), tag, 0));
                buttons.setListener(0, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(0, createVibration());

                buttons.setAnimation(16, createContent(SkinUtil.lookup(url, "content-select"), tag, 16));
                buttons.setAltAnimation(16, createDivider(SkinUtil.lookup(url, "divider"), tag, 16));
                buttons.setListener(16, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(16, createVibration());
            } else {
                buttons.setAnimation(0, createContent(SkinUtil.lookup(url, "content"), tag, 0));
                buttons.setAltAnimation(0, createDivider(SkinUtil.lookup(url, "divider"), tag, 0));
                buttons.setListener(0, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(0, createVibration());

                // For these tags state 16 keeps the plain "content" entry; only states 2 and 18,
                // which have bit 2 set, switch to "content-select".
                buttons.setAnimation(16, createContent(SkinUtil.lookup(url, "content"), tag, 16));
                buttons.setAltAnimation(16, createDivider(SkinUtil.lookup(url, "divider"), tag, 16));
                buttons.setListener(16, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(16, createVibration());

                // The divider entry is the same for every state, but each state gets its own
                // HighlightBorder because the state value is passed to its constructor.
                buttons.setAnimation(2, createContent(SkinUtil.lookup(url, "content-select"), tag, 2));
                buttons.setAltAnimation(2, createDivider(SkinUtil.lookup(url, "divider"), tag, 2));
                buttons.setListener(2, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(2, createVibration());

                buttons.setAnimation(18, createContent(SkinUtil.lookup(url, "content-select"), tag, 18));
                buttons.setAltAnimation(18, createDivider(SkinUtil.lookup(url, "divider"), tag, 18));
                buttons.setListener(18, createSound(SkinUtil.lookup(url, "sound")));
                buttons.setAltListener(18, createVibration());
            }
        }

        /**
         * Chooses the drawer by URI scheme and host: "file" gives a TextRenderer, "system" with
         * host conciseBackground a ShadowRectDrawer, and "system" with host transparentBackground
         * a RoundRectDrawer. A null config, any other scheme or any other system host yields null.
         */
        private static AnimatedStateView.StateAnimation createBackground(String config) {
            if (config != null) {
                Uri uri = Uri.parse(config);
                String scheme = uri.getScheme();
                AnimatedStateView.StateAnimation result;
                if ("file".equals(scheme)) {
                    // A "file" URI uses only its path, resolved under the current skin directory,
                    // so any host in the config is ignored. Query parameters still drive the
                    // transition and the "fitMode" stretch rect.
                    TextRenderer temp = new TextRenderer("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    result = temp;
                    applyTransition(uri, result);
                    temp.setStretchRect(ValueParser.parseRectF(uri.getQueryParameter("fitMode"), null));
                } else {
                    if ("system".equals(scheme)) {
                        String host = uri.getHost();
                        if ("conciseBackground".equals(host)) {
                            // The conciseBackground drawer takes a fill color, a corner size with
                            // its resist value and a border size, resist and color. Missing values
                            // default to a transparent color, size 0 and resist 1, so a URI with
                            // only color set draws a square fill with no border.
                            ShadowRectDrawer temp = new ShadowRectDrawer();
                            result = temp;
                            applyTransition(uri, result);
                            temp.setFillColor(ValueParser.parseColor(uri.getQueryParameter("color"),
                                    Color.argb(0, 0, 0, 0)));
                            temp.setRadius(ValueParser.parseFloat(uri.getQueryParameter("cornerSize"), 0),
                                    ValueParser.parseFloat(uri.getQueryParameter("cornerResist"), 1));
                            temp.setShadow(ValueParser.parseFloat(uri.getQueryParameter("borderSize"), 0),
                                    ValueParser.parseFloat(uri.getQueryParameter("borderResist"), 1),
                                    ValueParser.parseColor(uri.getQueryParameter("borderColor"), Color.argb(0, 0, 0, 0)));
                        } else if ("transparentBackground".equals(host)) {
                            // Reads the same color and corner parameters as conciseBackground but
                            // has no border settings; a transparent default color with corner size
                            // 0 draws nothing visible.
                            RoundRectDrawer temp = new RoundRectDrawer();
                            result = temp;
                            applyTransition(uri, result);
                            temp.setColor(ValueParser.parseColor(uri.getQueryParameter("color"),
                                    Color.argb(0, 0, 0, 0)));
                            temp.setCorner(ValueParser.parseFloat(uri.getQueryParameter("cornerSize"), 0),
                                    ValueParser.parseFloat(uri.getQueryParameter("cornerResist"), 1));
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                }
                return result;
            } else {
                return null;
            }
        }

        /**
         * Only a "system" URI with host conciseContent builds a component; anything else,
         * including a "file" URI, returns null. The component receives the tag and state, and its
         * size falls back to 1 by 1 when fitMode is absent or does not parse.
         */
        private static AnimatedStateView.StateAnimation createContent(String config, int tag, int state) {
            if (config != null) {
                Uri uri = Uri.parse(config);
                if ("system".equals(uri.getScheme()) && "conciseContent".equals(uri.getHost())) {
                    ButtonContentComponent temp = new ButtonContentComponent(tag, state);
                    float[] scale = ValueParser.parseFloatPair(uri.getQueryParameter("fitMode"), null);
                    if (scale == null) {
                        temp.setSize(1f, 1f);
                    } else {
                        temp.setSize(scale[0], scale[1]);
                    }
                    // Three colors are read here (color, viceColor, backgroundColor), each falling
                    // back to fully transparent; the font stays null when none is given.
                    temp.setColors(ValueParser.parseColor(uri.getQueryParameter("color"),
                            Color.argb(0, 0, 0, 0)),
                            ValueParser.parseColor(uri.getQueryParameter("viceColor"), Color.argb(0, 0, 0, 0)),
                            ValueParser.parseColor(uri.getQueryParameter("backgroundColor"), Color.argb(0, 0, 0, 0)));
                    temp.setTypeface(ValueParser.parseTypeface(uri.getQueryParameter("font"), null));
                    return temp;
                }
            }
            return null;
        }

        private static AnimatedStateView.StateAnimation createContentDrawable(String config, int tag, int state) {
            if (config != null) {
                Uri uri = Uri.parse(config);
                String scheme = uri.getScheme();
                AnimatedStateView.StateAnimation result;
                if ("file".equals(scheme)) {
                    ScaledTextDrawable temp = new ScaledTextDrawable("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    result = temp;
                    applyTransition(uri, result);
                    // When fitMode parses to a pair, its first value becomes the x scale and its
                    // second the y scale; otherwise the scale is 1 by 1.
                    float[] scale = ValueParser.parseFloatPair(uri.getQueryParameter("fitMode"), null);
                    if (scale == null) {
                        temp.setScale(1f, 1f);
                    } else {
                        temp.setScale(scale[0], scale[1]);
                    }
                } else if ("system".equals(scheme)) {
                    String host = uri.getHost();
                    if ("conciseContent".equals(host)) {
                        KeyPainter temp = new KeyPainter(tag, state);
                        result = temp;
                        applyTransition(uri, result);
                        float[] scale = ValueParser.parseFloatPair(uri.getQueryParameter("fitMode"), null);
                        if (scale == null) {
                            temp.setScale(1f, 1f);
                        } else {
                            temp.setScale(scale[0], scale[1]);
                        }
                        temp.setColors(ValueParser.parseColor(uri.getQueryParameter("color"),
                                Color.argb(0, 0, 0, 0)),
                                ValueParser.parseColor(uri.getQueryParameter("viceColor"), Color.argb(0, 0, 0, 0)));
                        temp.setTypeface(ValueParser.parseTypeface(uri.getQueryParameter("font"), null));
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
                return result;
            } else {
                return null;
            }
        }

        private static AnimatedStateView.StateAnimation createDivider(String config, int buttonType, int state) {
            if (config != null) {
                Uri uri = Uri.parse(config);
                if ("system".equals(uri.getScheme()) && "conciseDivider".equals(uri.getHost())) {
                    HighlightBorder temp = new HighlightBorder(buttonType, state);
                    temp.setBorderColor(ValueParser.parseColor(uri.getQueryParameter("color"),
                            Color.argb(0, 0, 0, 0)));
                    return temp;
                }
            }
            return null;
        }

        private static AnimatedStateView.StateListener createSound(String config) {
            if (config != null) {
                Uri uri = Uri.parse(config);
                String scheme = uri.getScheme();
                AnimatedStateView.StateListener result;
                if ("file".equals(scheme)) {
                    result = new SoundFeedback("file://" + SkinUtil.getSkinPath() + uri.getPath());
                } else if ("system".equals(scheme)) {
                    String host = uri.getHost();
                    if ("systemSound".equals(host)) {
                        AudioFeedback temp = new AudioFeedback();
                        String param = uri.getQueryParameter("type");
                        // A switch on a null String throws NullPointerException, so a missing type
                        // is turned into the empty string, which then falls through to the default
                        // effect 0.
                        if (param == null) {
                            param = "";
                        }
                        switch (param) {
                            case "space":
                                temp.setSoundEffect(2);
                                break;
                            case "backspace":
                                temp.setSoundEffect(1);
                                break;
                            case "enter":
                                temp.setSoundEffect(3);
                                break;
                            default:
                                temp.setSoundEffect(0);
                                break;
                        }
                        result = temp;
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
                return result;
            } else {
                return null;
            }
        }

        /**
         * Returns a fresh VibrationFeedback on each call and reads no configuration, so every
         * state gets the same kind of vibration.
         */
        private static AnimatedStateView.StateListener createVibration() {
            return new VibrationFeedback();
        }

        /**
         * Only a "file" URI builds a press tip, from a path under the skin directory. Its sticky
         * flag comes from the "cover" parameter, default false, and its mode comes from
         * EmojiIcons.classifyFlags applied to the tag.
         */
        private static AnimatedStateView.StateListener createAnimation(String config, int tag) {
            if (config != null) {
                Uri uri = Uri.parse(config);
                String scheme = uri.getScheme();
                AnimatedStateView.StateListener result;
                if ("file".equals(scheme)) {
                    PressTipListener temp = new PressTipListener("file://" + SkinUtil.getSkinPath() + uri.getPath());
                    temp.setSticky(ValueParser.parseBoolean(uri.getQueryParameter("cover"), false));
                    temp.setMode(EmojiIcons.classifyFlags(tag));
                    result = temp;
                } else {
                    result = null;
                }
                return result;
            } else {
                return null;
            }
        }

        /**
         * Called right after a visual is created and before its own setters run, so every visual
         * it serves carries the motion and timing from its URI.
         */
        private static void applyTransition(Uri uri, AnimatedStateView.StateAnimation target) {
            target.setToTransform(createMotion(uri));
            Pair<Long, TimeInterpolator> timing =
                    ValueParser.parseInterpolator(uri.getQueryParameter("transition"), null);
            // With no "transition" parameter, or one that does not parse, the duration is 0 with a
            // null interpolator.
            if (timing == null) {
                target.setTiming(0, null);
            } else {
                target.setTiming(timing.first.longValue(), timing.second);
            }
        }

        /**
         * Missing parameters give the identity transform: translation 0, scale 1, rotation 0 and
         * alpha 1. For example, "?scaleX=1.2&alpha=0.5" yields scaleX 1.2 and alpha 0.5 with all
         * other fields at identity.
         */
        private static AnimatedStateView.StateAnimation.Transform createMotion(Uri uri) {
            AnimatedStateView.StateAnimation.Transform transform = new AnimatedStateView.StateAnimation.Transform();
            transform.translateX = ValueParser.parseFloat(uri.getQueryParameter("translationX"), 0);
            transform.translateY = ValueParser.parseFloat(uri.getQueryParameter("translationY"), 0);
            transform.scaleX = ValueParser.parseFloat(uri.getQueryParameter("scaleX"), 1);
            transform.scaleY = ValueParser.parseFloat(uri.getQueryParameter("scaleY"), 1);
            transform.rotation = ValueParser.parseFloat(uri.getQueryParameter("rotation"), 0);
            transform.alpha = ValueParser.parseFloat(uri.getQueryParameter("alpha"), 1);
            return transform;
        }

        /**
         * Reads fitMode from the "content" entry only, never "content-select"; a missing entry or
         * parameter gives the default null rather than an exception.
         */
        public static float[] parseFitMode(String config) {
            String content = SkinUtil.lookup(config, "content");
            Uri uri = content == null ? null : Uri.parse(content);
            return ValueParser.parseFloatPair(uri == null ? null : uri.getQueryParameter("fitMode"), null);
        }

        /**
         * Like parseFitMode, it takes the font from the "content" entry's query and returns null
         * when the entry or its "font" parameter is missing.
         */
        public static Typeface parseFont(String config) {
            String content = SkinUtil.lookup(config, "content");
            Uri uri = content == null ? null : Uri.parse(content);
            return ValueParser.parseTypeface(uri == null ? null : uri.getQueryParameter("font"), null);
        }
    }
}
