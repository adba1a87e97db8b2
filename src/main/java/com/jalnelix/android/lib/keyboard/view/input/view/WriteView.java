/*
 * Builds a handwriting input panel from one drawing canvas and ten keys, each with separate
 * portrait and landscape skins and layout ratios. Each orientation change clears the children and
 * adds them in a fixed order, and computeRects builds one rect per child in that same order. Taps,
 * repeats, swipes, speech events and finished strokes all leave through dispatchAction as an event
 * kind plus a name. The enter key's look follows the editor's action through keyActionMapper,
 * which setKeyboardAction feeds. Outside code reaches the canvas's ids and bitmap through the
 * WriteCallback returned by getWriteEvent.
 */
package com.jalnelix.android.lib.keyboard.view.input.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.BackspaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.components.SpaceButton;
import com.jalnelix.android.lib.keyboard.view.base.components.TouchCanvas;
import com.jalnelix.android.lib.keyboard.view.base.tools.TaggedViewPropagator;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;

import java.util.List;

public class WriteView extends BaseButtonGroup {


    /**
     * The writing surface. Its orientation is fixed when it is built, so onOrientationChanged
     * makes a new canvas instead of updating this one; a finished stroke is reported as a paint
     * event named write.
     */
    private class PaperCanvas extends TouchCanvas {

        private boolean portrait;

        public PaperCanvas(boolean portrait) {
            super(WriteView.this.getContext());
            this.portrait = portrait;
        }

        @Override
        protected void refreshSkin() {
            // The portrait flag picks between the portrait and landscape skin keys and resource
            // ids, following the same prefix scheme as the buttons.
            BaseButtonGroup.SkinButtonFactory.applyCanvasPainter(this, portrait ? "WRITE.CANVAS.PAPER" : "_WRITE.CANVAS.PAPER", portrait ? 268959745 : 537395201);
        }

        @Override
        protected boolean onFinished() {
            return WriteView.this.dispatchAction("paint", "write");
        }
    }

    // Maps the editor's IME action to the enter key's display mode
    private TaggedViewPropagator.IntPropagator keyActionMapper = new TaggedViewPropagator.IntPropagator(this,
            1) {
        // Each mode number is the last argument of a matching applyStateStyles call in
        // createEnterButton. For example, IME_ACTION_SEARCH sets 128, the value the SEARCH style
        // is registered under, and IME_ACTION_NONE sets 0, the plain ENTER style. An action not
        // listed, such as IME_ACTION_UNSPECIFIED, makes no setMode call, so the view keeps its
        // previous mode.
        @Override
        protected void applyValue(AnimatedStateView view, int value) {
            switch (value) {
                case EditorInfo.IME_ACTION_NONE:
                    view.setMode(0);
                    break;
                case EditorInfo.IME_ACTION_GO:
                    view.setMode(64);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    view.setMode(512);
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:
                    view.setMode(2048);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    view.setMode(128);
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    view.setMode(256);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    view.setMode(1024);
                    break;
            }
        }
    };

    /**
     * Takes an EditorInfo IME_ACTION_* value and hands it to keyActionMapper, whose applyValue
     * turns it into an enter key mode; the enter key is bound to the mapper in createEnterButton.
     */
    public void setKeyboardAction(int action) {
        keyActionMapper.setValue(action);
    }

    /**
     * Each method scans the children for the first PaperCanvas, delegates to it and stops there.
     * When no canvas is attached, as before the first onOrientationChanged, the defaults false,
     * null and 0 come back instead.
     */
    private WriteCallback writeEvent = new WriteCallback() {

        @Override
        public boolean resetIfActive(int id) {
            boolean ok = false;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof PaperCanvas) {
                    ok = ((PaperCanvas) view).resetIfActive(id);
                    break;
                }
            }
            return ok;
        }

        @Override
        public TouchCanvas.DrawBuffer getBitmap() {
            TouchCanvas.DrawBuffer buffer = null;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof PaperCanvas) {
                    buffer = ((PaperCanvas) view).getBitmap();
                    break;
                }
            }
            return buffer;
        }

        @Override
        public int nextId() {
            int id = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof PaperCanvas) {
                    id = ((PaperCanvas) view).nextId();
                    break;
                }
            }
            return id;
        }
    };

    public WriteView(Context context) {
        super(context);
    }

    public WriteCallback getWriteEvent() {
        return writeEvent;
    }

    /**
     * Gives callers the current canvas's resetIfActive, nextId and bitmap without holding the
     * canvas itself, which is replaced on every orientation change.
     */
    public static interface WriteCallback {
        public boolean resetIfActive(int id);
        public int nextId();
        public TouchCanvas.DrawBuffer getBitmap();
    }

    @Override
    public void onScaleChanged(boolean portrait) {
        // Both factors are the UiScale width and height scales times fixed constants, and the
        // portrait flag is not read, so both orientations get the same ratios.
        setRatios(UiScale.getWidthScale() * 0.815F, UiScale.getHeightScale() * 0.378F);
    }

    @Override
    public void onSkinChanged(boolean portrait) {
        float textSize = 0;
        // Each orientation has its own constant, and it goes with the WRITE or _WRITE background
        // section picked below.
        if(portrait){
            textSize = -0.14723927F;
        }else{
            textSize = -0.1798942F;
        }
        setBackgroundDrawable(
                BackgroundDrawable.create(SkinUtil.lookup(portrait ? "WRITE" : "_WRITE", "background"), textSize));
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // Clearing first keeps exactly eleven children. Without it, each change would append a
        // full second set, and the scans in writeEvent would keep finding the old canvas first.
        removeAllViews();
        // The add order is the layout order: canvas, then backspace and the four punctuation keys
        // down the right column, then symbol, number, space, switch and enter along the bottom.
        // computeRects builds its rects in this same sequence, and its wide third bottom slot
        // falls on space, so keep the two in step when adding or moving a key.
        if (portrait) {
            addView(new PaperCanvas(true));
            addView(createBackspaceButton(true));
            // Comma and stop send full-width characters, while question and exclamation send ASCII
            // marks.
            addView(createButton("WRITE.BUTTON.COMMA", 268959746, "，"));
            addView(createButton("WRITE.BUTTON.STOP", 268959747, "。"));
            addView(createButton("WRITE.BUTTON.QUESTION", 268959748, "?"));
            addView(createButton("WRITE.BUTTON.EXCLAMATION", 268959749, "!"));
            addView(createButton("WRITE.BUTTON.SYMBOL", 268959751, "symbol"));
            addView(createButton("WRITE.BUTTON.NUMBER", 268959752, "number"));
            addView(createSpaceButton(true));
            addView(createButton("WRITE.BUTTON.SWITCH", 268959754, "switch"));
            addView(createEnterButton(true));
        } else {
            addView(new PaperCanvas(false));
            addView(createBackspaceButton(false));
            addView(createButton("_WRITE.BUTTON.COMMA", 537395202, "，"));
            addView(createButton("_WRITE.BUTTON.STOP", 537395203, "。"));
            addView(createButton("_WRITE.BUTTON.QUESTION", 537395204, "?"));
            addView(createButton("_WRITE.BUTTON.EXCLAMATION", 537395205, "!"));
            addView(createButton("_WRITE.BUTTON.SYMBOL", 537395207, "symbol"));
            addView(createButton("_WRITE.BUTTON.NUMBER", 537395208, "number"));
            addView(createSpaceButton(false));
            addView(createButton("_WRITE.BUTTON.SWITCH", 537395210, "switch"));
            addView(createEnterButton(false));
        }
    }

    /**
     * For keys that only need a tap. The text goes out as the name of a release event and is
     * either the character itself or a word such as symbol or switch. The trailing 0 is the same
     * value the enter key uses for its default ENTER style.
     */
    private View createButton(final String key, final int id, final String text) {
        return new SimpleButton(getContext()) {

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, key, id, 0);
            }

            @Override
            protected boolean onTap() {
                return dispatchAction("release", text);
            }
        };
    }

    /**
     * Backspace reports three separate events: press on each hold repeat, release on a tap and
     * swipe on a swipe clear. The result of the swipe dispatch is dropped.
     */
    private View createBackspaceButton(final boolean portrait) {
        return new BackspaceButton(getContext()) {

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, (portrait ? "WRITE.BUTTON.BACKSPACE" : "_WRITE.BUTTON.BACKSPACE"), (portrait ? 268959750 : 537395206), 0);
            }

            @Override
            protected boolean onRepeat() {
                // Each repeat of a held backspace is reported as a press. The return value of the
                // press event decides whether it keeps repeating.
                return dispatchAction("press", "backspace");
            }

            @Override
            protected boolean onTap() {
                return dispatchAction("release", "backspace");
            }

            @Override
            protected void onSwipeClear() {
                dispatchAction("swipe", "backspace");
            }
        };
    }

    /**
     * Space sends release on a tap and turns the four speech event numbers into press events. Any
     * other event number is not dispatched, and the method returns false.
     */
    private View createSpaceButton(final boolean portrait) {
        return new SpaceButton(getContext()) {

            @Override
            protected void refreshSkin() {
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, (portrait ? "WRITE.BUTTON.SPACE" : "_WRITE.BUTTON.SPACE"), (portrait ? 268959753 : 537395209), 0);
            }

            @Override
            protected boolean onTap() {
                return dispatchAction("release", "space");
            }

            // Speech events: 1 start, 2 resume, 3 pause, 4 stop
            @Override
            protected boolean performAction(int event) {
                boolean consumed = false;
                switch (event) {
                    case 1:
                        consumed = dispatchAction("press", "speechStart");
                        break;
                    case 2:
                        consumed = dispatchAction("press", "speechResume");
                        break;
                    case 3:
                        consumed = dispatchAction("press", "speechPause");
                        break;
                    case 4:
                        consumed = dispatchAction("press", "speechStop");
                        break;
                }
                return consumed;
            }
        };
    }

    /**
     * The button is wrapped by keyActionMapper.bind so setKeyboardAction can change its mode. A
     * tap always sends release enter, whatever mode is showing.
     */
    private View createEnterButton(final boolean portrait) {
        return keyActionMapper.bind(new SimpleButton(getContext()) {

            @Override
            protected void refreshSkin() {
                // All seven styles share one resource id and differ only in the mode value. Each
                // value is one that applyValue can set, so adding an IME action needs both a case
                // there and a style here.
                int resId = portrait ? 268959755 : 537395211;
                String prefix = portrait ? "WRITE." : "_WRITE.";
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.ENTER", resId, 0);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.GO", resId, 64);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.SEARCH", resId, 128);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.SEND", resId, 256);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.NEXT", resId, 512);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.DONE", resId, 1024);
                BaseButtonGroup.SkinButtonFactory.applyStateStyles(this, prefix + "BUTTON.PREVIOUS", resId, 2048);
            }

            @Override
            protected boolean onTap() {
                return dispatchAction("release", "enter");
            }
        });
    }

    // Layout: writing canvas, a right column of five keys, and a bottom row of five keys
    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        // Rects are taken from AutoLayout.RectPool rather than created new. The list ends with
        // eleven: one canvas, five right column keys and five bottom keys.
        List<Rect> rects = AutoLayout.RectPool.obtainRectList();
        if (portrait) {
            // Every size is truncated to whole pixels. At width 1080, the side margins are 18 and
            // the keys are 130 wide.
            int margin_left = (int) (0.0167 * width);
            int margin_right = (int) (0.0167 * width);
            int margin_top = (int) (0.0205 * height);
            int margin_bottom = (int) (0.0205 * height);
            int margin_height = (int) (0.0205 * height);
            int button_width = (int) (0.1204 * width);
            int button_height = (int) (0.158 * height);
            // The height left after the margins and the first key and bottom row is split over the
            // four lower column keys. For example, portrait at height 1001 gives margins of 20, a
            // button height of 158 and 1001-20-100-20-316 = 545, so each key is 136 and the
            // remainder is 1.
            int space_height = (height - margin_top - margin_height * 5 - margin_bottom - button_height * 2) / 4;
            int rest_height = (height - margin_top - margin_height * 5 - margin_bottom - button_height * 2) % 4;
            // Runs once, so the canvas rect is always first in the list.
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = margin_left;
                // The canvas width leaves room for the left margin, a margin_right gap, the column
                // key and the right edge margin. At width 1080 that is 1080-36-18-130 = 896, so
                // the canvas runs from 18 to 914 and the column starts at 932.
                rect.right = rect.left + (width - margin_left * 2 - margin_right - button_width);
                rect.top = margin_top;
                // The canvas stops margin_height above the bottom row. At height 1001 it spans 20
                // to 803, and the bottom row starts at 823.
                rect.bottom = rect.top + (height - margin_top - margin_height - margin_bottom - button_height);
                rects.add(rect);
            }
            for (int i = 0; i < 5; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // The column sits against the right edge with margin_left as its right margin, so
                // at width 1080 it spans 932 to 1062.
                rect.right = width - margin_left;
                rect.left = rect.right - button_width;
                // The top key takes the bottom row's height, and the other four share
                // space_height.
                if (i == 0) {
                    rect.top = margin_top;
                    rect.bottom = rect.top + button_height;
                } else {
                    // Each lower key starts one margin_height below the previous one. A share of
                    // the remainder is added as ((i-1)*rest_height)/5 in integer math: with
                    // rest_height 3 the shifts for i from 1 to 4 are 0, 0, 1, 1. In the height
                    // 1001 example they are all 0, giving tops 198, 354, 510 and 666.
                    rect.top = margin_top + button_height + margin_height + (i - 1) * (space_height + margin_height) + (i - 1) * rest_height / 5;
                    rect.bottom = rect.top + space_height;
                }
                rects.add(rect);
            }
            for (int i = 0; i < 5; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // The first bottom key needs its own left edge, because at that point the last
                // rect in the list is the column's lowest key. Later keys start margin_right past
                // the rect added just before them.
                if (i == 0) {
                    rect.left = margin_left;
                } else {
                    rect.left = rects.get(rects.size() - 1).right + margin_right;
                }
                // Index 2 takes all the leftover width, so the row fills edge to edge. At width
                // 1080 it is 1080-36-72-520 = 452, giving lefts of 18, 166, 314, 784 and 932. The
                // fourth key then ends at the canvas edge 914, and the fifth lines up with the
                // column.
                if (i != 2) {
                    rect.right = rect.left + button_width;
                } else {
                    rect.right = rect.left + (width - margin_left * 2 - margin_right * 4 - button_width * 4);
                }
                // The bottom row is anchored to the bottom margin, so any rounding slack lands
                // above it.
                rect.bottom = height - margin_bottom;
                rect.top = rect.bottom - button_height;
                rects.add(rect);
            }
        } else {
            // Landscape uses its own ratios. At width 1920 the side margins are 24 and the keys
            // 240 wide, which leaves a canvas 1608 wide and a space key 816 wide.
            int margin_left = (int) (0.0125 * width);
            int margin_right = (int) (0.0125 * width);
            int margin_top = (int) (0.0331 * height);
            int margin_bottom = (int) (0.0331 * height);
            int margin_height = (int) (0.0248 * height);
            int button_width = (int) (0.125 * width);
            int button_height = (int) (0.1694 * height);
            // Same five-gap split as portrait. At height 1080 the top and bottom margins are 35,
            // the gaps 26 and the keys 182 high, so (1080-35-130-35-364)/4 = 129 with remainder 0.
            int space_height = (height - margin_top - margin_height * 5 - margin_bottom - button_height * 2) / 4;
            int rest_height = (height - margin_top - margin_height * 5 - margin_bottom - button_height * 2) % 4;
            for (int i = 0; i < 1; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = margin_left;
                rect.right = rect.left + (width - margin_left * 2 - margin_right - button_width);
                rect.top = margin_top;
                rect.bottom = rect.top + (height - margin_top - margin_height - margin_bottom - button_height);
                rects.add(rect);
            }
            for (int i = 0; i < 5; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.right = width - margin_left;
                rect.left = rect.right - button_width;
                if (i == 0) {
                    rect.top = margin_top;
                    rect.bottom = rect.top + button_height;
                } else {
                    // The landscape layout uses the same formula with its own ratios. Keep the two
                    // branches in step when changing the arrangement.
                    rect.top = margin_top + button_height + margin_height + (i - 1) * (space_height + margin_height) + (i - 1) * rest_height / 5;
                    rect.bottom = rect.top + space_height;
                }
                rects.add(rect);
            }
            // Same bottom row rules as portrait: left edges chain from the previous rect, and
            // index 2 takes the leftover width.
            for (int i = 0; i < 5; i++) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = margin_left;
                } else {
                    rect.left = rects.get(rects.size() - 1).right + margin_right;
                }
                if (i != 2) {
                    rect.right = rect.left + button_width;
                } else {
                    rect.right = rect.left + (width - margin_left * 2 - margin_right * 4 - button_width * 4);
                }
                rect.bottom = height - margin_bottom;
                rect.top = rect.bottom - button_height;
                rects.add(rect);
            }
        }
        return rects;
    }
}
