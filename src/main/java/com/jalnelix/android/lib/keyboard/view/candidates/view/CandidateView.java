/*
 * Shows the main horizontal candidate strip next to a diction button, with three thin divider
 * views around them. Candidates pile up in data through addData until reset empties it. Each
 * change is pushed to the CandidateList child. A pre-draw listener on the list dispatches a
 * "refresh" action once the list is scrolled near its end. pendingLoad then blocks repeat requests
 * until the next batch or reset. Orientation changes rebuild the children in the same order as the
 * rects from computeRects, and skin keys are prefixed with an underscore in landscape.
 */
package com.jalnelix.android.lib.keyboard.view.candidates.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.BackgroundDrawable;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;
import com.jalnelix.android.lib.keyboard.view.base.components.HorizontalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.SimpleButton;
import com.jalnelix.android.lib.keyboard.view.base.tools.TextDrawUtils;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;
import com.jalnelix.android.lib.keyboard.view.candidates.base.BaseButtonGroup;
import com.jalnelix.refresh.RefreshCompat;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends BaseButtonGroup {

    /**
     * Initially true, so the list never asks for more before the first reset or non-null batch.
     */
    private boolean pendingLoad = true;
    /**
     * One instance for the view's lifetime; the list is given this same object by setList in its
     * constructor and in reset.
     */
    private List<Candidate> data = new ArrayList<>();

    public CandidateView(Context context) {
        super(context);
    }

    /**
     * Hands out the internal list directly, so callers see later additions and a caller's edits
     * reach the view.
     */
    public List<Candidate> getData() {
        return data;
    }

    /**
     * Empties the collected candidates, rebinds each CandidateList child to the emptied list, and
     * allows the next "refresh" request.
     */
    public void reset() {
        data.clear();
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof CandidateList) {
                CandidateList list = (CandidateList) v;
                list.setList(data);
            }
        }
        pendingLoad = false;
    }

    /**
     * Null is treated as "no batch yet": pendingLoad stays set and nothing is appended. Otherwise
     * the batch is appended, pendingLoad is cleared before the children are updated, and each list
     * receives only the new batch through setItems.
     */
    public void addData(List<? extends Candidate> data) {
        if (data == null) {
            pendingLoad = true;
            return;
        }
        this.data.addAll(data);
        pendingLoad = false;
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            if (v instanceof CandidateList) {
                CandidateList list = (CandidateList) v;
                list.setItems(data, false);
            }
        }
    }

    private class CandidateList extends HorizontalButtons {

        private boolean portrait;
        private Typeface typeface;
        private float fontScale;
        /**
         * Filled from the skin by onButtonBound(null); until then both scales are 0 and typeface
         * is null.
         */
        private float sizeScale;

        /**
         * Pulling is off at both ends, and the list binds to the outer data, so a rebuilt list
         * shows what was already collected.
         */
        public CandidateList(boolean portrait) {
            super(CandidateView.this.getContext());
            this.portrait = portrait;
            setPullEnabled(false, false);
            initDiffer();
            setList(CandidateView.this.data);
            // Adds the pre-draw listener on attach and removes it on detach. The attached flag
            // ignores duplicate callbacks, so the listener is registered at most once.
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

                private boolean attached = false;
                private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Before each frame, once loading is allowed and the nested child is
                        // within 10 of its end, asks once for more through the "refresh" action
                        // and holds off until the next batch arrives.
                        if (!pendingLoad && RefreshCompat.EndReachChecker.isAtEnd(10, getNestedChild())) {
                            pendingLoad = true;
                            CandidateView.this.dispatchAction("refresh", "refresh");
                        }
                        return true;
                    }
                };

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (attached) {
                        return;
                    }
                    attached = true;
                    getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (!attached) {
                        return;
                    }
                    attached = false;
                    getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                }
            });
        }

        /**
         * With a null item it styles the list: background, then fit mode clamped to fontScale ≥ 0
         * and 0 ≤ sizeScale ≤ 1 (for example {2, -1} gives 2 and 0), then font, then
         * invalidateLayout. A missing fit mode gives both scales 1. A real item only receives
         * divider styling.
         */
        @Override
        protected void onButtonBound(AnimatedStateView item) {
            String key = portrait ? "CANDIDATE.LIST.CANDIDATES" : "_CANDIDATE.LIST.CANDIDATES";
            int type = portrait ? 268566529 : 537001985;
            if (item == null) {
                BaseButtonGroup.SkinStyles.applyBackground(this, key, type);
                float[] fit = BaseButtonGroup.SkinStyles.parseFitMode(key);
                fontScale = (fit == null) ? 1f : Math.max(0, fit[0]);
                sizeScale = (fit == null) ? 1f : Math.max(0, Math.min(1, fit[1]));
                typeface = BaseButtonGroup.SkinStyles.parseFont(key);
                invalidateLayout();
            } else {
                BaseButtonGroup.SkinStyles.applyDividerStyle(item, key, type);
            }
        }

        /**
         * Dispatches "list" with the index as text, for example 0 becomes "0", and returns the
         * dispatch result.
         */
        @Override
        protected boolean onItemClick(int i) {
            return CandidateView.this.dispatchAction("list", String.valueOf(i));
        }

        /**
         * Padding of factor × 0.5426 × height plus the text width at size fontScale × factor ×
         * 0.4496 × height. With height 80, factor 1.5 and fontScale 1, padding is 65.112 and text
         * size is 53.952, and a 60 px text gives (int) 125.112 = 125. Null content or a
         * non-Candidate item gives 0.
         */
        @Override
        protected int measureItemWidth(int totalWidth, int height, Object data) {
            if (data instanceof Candidate) {
                String raw = ((Candidate) data).getContent();
                if (raw == null) {
                    return 0;
                }
                float factor = portrait ? UiScale.getWidthFactor(sizeScale) : UiScale.getHeightFactor(sizeScale);
                float paddingRatio = 0.5426f;
                float contentRatio = 0.4496f;
                float fs = fontScale * factor * contentRatio;
                return (int) (factor * paddingRatio * height + TextDrawUtils.measureText(typeface, raw, fs * height));
            }
            return 0;
        }
    }

    /**
     * Only a BackgroundDrawable background is adjusted. The higher flag from the base class and
     * the orientation select one of four extend fractions.
     */
    @Override
    protected void onHigherChanged(boolean portrait) {
        Drawable background = getBackground();
        if (background instanceof BackgroundDrawable) {
            float f = 0f;
            if (!this.higher) {
                f = portrait ? 5.15f : 4.2941175f;
            } else {
                f = portrait ? 6.791667f : 5.558823f;
            }
            ((BackgroundDrawable) background).setExtendFraction(f);
        }
    }

    /**
     * Ratios scale linearly with the current UI scales. The portrait flag plays no part here.
     */
    @Override
    public void onScaleChanged(boolean portrait) {
        setRatios(0.12f * UiScale.getWidthScale(), 0.068f * UiScale.getHeightScale());
    }

    /**
     * Rebuilds five children: list, diction button, then dividers 1–3, matching the rect order
     * from computeRects. Divider 1 therefore lies along the top edge, divider 2 along the bottom
     * edge, and divider 3 between the list and the button.
     */
    @Override
    protected void onOrientationChanged(final boolean portrait) {
        removeAllViews();
        if (portrait) {
            addView(new CandidateList(portrait));
            addView(createDictionButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
            addView(createDivider(portrait, 3));
        } else {
            addView(new CandidateList(portrait));
            addView(createDictionButton(portrait));
            addView(createDivider(portrait, 1));
            addView(createDivider(portrait, 2));
            addView(createDivider(portrait, 3));
        }
    }

    /**
     * The background is replaced with a new drawable, so onHigherChanged runs again to apply the
     * extend fraction to it.
     */
    @Override
    public void onSkinChanged(boolean portrait) {
        String type = portrait ? "CANDIDATE" : "_CANDIDATE";
        setBackgroundDrawable(BackgroundDrawable.create(SkinUtil.lookup(type, "background"), 0));
        onHigherChanged(portrait);
    }

    /**
     * Each divider's color is read from the "color" query parameter of skin entry "divider" +
     * index. When the entry is missing, null is parsed with transparent black as the fallback.
     */
    private View createDivider(final boolean portrait, final int index) {
        return new AnimatedStateView(getContext()) {
            @Override
            protected void refreshSkin() {
                String type = portrait ? "CANDIDATE" : "_CANDIDATE";
                String url = SkinUtil.lookup(type, "divider" + index);
                int color = ValueParser.parseColor(url == null ? null : Uri.parse(url).getQueryParameter("color"), Color.argb(0, 0, 0, 0));
                setBackgroundColor(color);
            }
        };
    }

    /**
     * A tap dispatches "release" with "diction". Styling uses the CANDIDATE.BUTTON.DICTION key,
     * with a leading underscore in landscape.
     */
    private View createDictionButton(final boolean portrait) {
        SimpleButton rt = new SimpleButton(getContext()) {
            @Override
            protected boolean onTap() {
                return CandidateView.this.dispatchAction("release", "diction");
            }

            @Override
            protected void refreshSkin() {
                String type = portrait ? "CANDIDATE.BUTTON.DICTION" : "_CANDIDATE.BUTTON.DICTION";
                int backgroundType = portrait ? 268566530 : 537001986;
                BaseButtonGroup.SkinStyles.applyButtonStyle(this, type, backgroundType);
            }
        };
        return rt;
    }

    /**
     * Returns pooled rects in child order: list, diction button, top line, bottom line, middle
     * divider. Landscape with width 800 and height 60 gives dictionWidth (int) 134.32 = 134 and
     * dividerHeight (int) 43.254 = 43. The list spans 0–666, the button 666–800, the middle
     * divider x 665–667, y 8–51.
     */
    @Override
    protected List<Rect> computeRects(boolean portrait, int width, int height) {
        List<Rect> result = AutoLayout.RectPool.obtainRectList();
        if (portrait) {
            int dictionWidth, dividerHeight;
            // The button width is truncated, so any fractional pixel goes to the list.
            dictionWidth = (int) (0.1704 * width);
            dividerHeight = (int) (0.7209 * height);
            // list and dict button
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                    rect.right = width - dictionWidth;
                } else {
                    rect.left = width - dictionWidth;
                    rect.right = width;
                }
                rect.top = 0;
                rect.bottom = rect.top + height;
                result.add(rect);
            }
            // top and bottom dividers
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if (i == 0) {
                    rect.top = 0;
                } else {
                    // height - 1 keeps the 1 px bottom line inside the bounds.
                    rect.top = height - 1;
                }
                rect.bottom = rect.top + 1;
                result.add(rect);
            }
            // divider between list and dict button
            for (int i = 0; i < 1; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                // 2 px wide, centered on the list/button boundary.
                rect.left = width - dictionWidth - 1;
                rect.right = width - dictionWidth + 1;
                // Integer halves center the divider; with height 60 and dividerHeight 43 it spans
                // 8 to 51.
                rect.top = (height - dividerHeight) / 2;
                rect.bottom = (height + dividerHeight) / 2;
                result.add(rect);
            }
        } else {
            int dictionWidth, dividerHeight;
            dictionWidth = (int) (0.1679 * width);
            dividerHeight = (int) (0.7209 * height);
            // list and dict button
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                if (i == 0) {
                    rect.left = 0;
                    rect.right = width - dictionWidth;
                } else {
                    rect.left = width - dictionWidth;
                    rect.right = width;
                }
                rect.top = 0;
                rect.bottom = rect.top + height;
                result.add(rect);
            }
            // top and bottom dividers
            for (int i = 0; i < 2; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = 0;
                rect.right = width;
                if (i == 0) {
                    rect.top = 0;
                } else {
                    rect.top = height - 1;
                }
                rect.bottom = rect.top + 1;
                result.add(rect);
            }
            // divider between list and dict button
            for (int i = 0; i < 1; ++i) {
                Rect rect = AutoLayout.RectPool.obtainRect();
                rect.left = width - dictionWidth - 1;
                rect.right = width - dictionWidth + 1;
                rect.top = (height - dividerHeight) / 2;
                rect.bottom = (height + dividerHeight) / 2;
                result.add(rect);
            }
        }
        return result;
    }

}
