/*
 * Sizes an EditText's text from the current screen dimensions. Layout attributes are read once
 * into a ratio spec and a linear formula for each orientation. The text size is then recomputed
 * and applied in pixels when the view is attached, when the configuration changes and whenever
 * setSizeSpec replaces a spec. For the current orientation the ratio spec is tried first, and the
 * formula is used only when the spec is absent or yields the -1 sentinel. ConstraintUtil decides
 * the orientation, while RatioSpec and DimensionFormula each turn screen width and height into a
 * size.
 */
package com.jalnelix.sword.common.view.constraint;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.jalnelix.sword.R;

public class ConstraintEditText extends EditText
{
    /**
     * Portrait ratio spec; null unless a ratio attribute was set or setSizeSpec supplied one.
     */
    private RatioSpec portraitSize;
    /**
     * Portrait formula, used when the portrait ratio is absent or returns -1; it stays null when
     * the view is built without attributes.
     */
    private DimensionFormula defaultSize;
    private RatioSpec landscapeSize;
    private DimensionFormula fallbackSize;

    public ConstraintEditText(Context context)
    {
        super(context);
        readAttributes(null);
    }

    public ConstraintEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ConstraintEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Each value is read from an orientation-specific index, falling back to a shared index and
     * then to a hard default. A negative ratio (default -1) means that ratio spec is not created.
     * With null attrs every field stays null, so computeTextSize returns -1 and the text size is
     * left untouched.
     */
    private void readAttributes(AttributeSet attrs)
    {
        if (null == attrs)
            return;

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintEditText);

        // 竖屏公式，比例未设置时使用
        defaultSize = new DimensionFormula(
                attributes.getFloat(17, attributes.getFloat(15, 0)),
                attributes.getFloat(14, attributes.getFloat(12, 0)),
                attributes.getDimensionPixelSize(20, attributes.getDimensionPixelSize(18, 0))
        );

        // 竖屏，比例高度优先
        float portraitRatio = attributes.getFloat(11, attributes.getFloat(9, -1));
        if (portraitRatio >= 0)
            portraitSize = new RatioSpec(true, attributes.getInteger(5, attributes.getInteger(3, 360)), portraitRatio);
        // This is checked after the width-based ratio, so when both are set this height-based spec
        // overwrites it. Its default design size is 640, against 360 for the width-based one.
        portraitRatio = attributes.getFloat(8, attributes.getFloat(6, -1));
        if (portraitRatio >= 0)
            portraitSize = new RatioSpec(false, attributes.getInteger(2, attributes.getInteger(0, 640)), portraitRatio);

        // 横屏公式，比例未设置时使用
        fallbackSize = new DimensionFormula(
                attributes.getFloat(16, attributes.getFloat(15, 0)),
                attributes.getFloat(13, attributes.getFloat(12, 0)),
                attributes.getDimensionPixelSize(19, attributes.getDimensionPixelSize(18, 0))
        );

        // 横屏，比例高度优先
        float landscapeRatio = attributes.getFloat(10, attributes.getFloat(9, -1));
        if (landscapeRatio >= 0)
            landscapeSize = new RatioSpec(true, attributes.getInteger(4, attributes.getInteger(3, 640)), landscapeRatio);
        landscapeRatio = attributes.getFloat(7, attributes.getFloat(6, -1));
        if (landscapeRatio >= 0)
            landscapeSize = new RatioSpec(false, attributes.getInteger(1, attributes.getInteger(0, 360)), landscapeRatio);

        // The TypedArray must be recycled after the last read; every value has already been copied
        // into the fields.
        attributes.recycle();
    }

    /**
     * Replaces the spec for one orientation and reapplies at once; passing null makes that
     * orientation fall back to its formula.
     */
    public void setSizeSpec(boolean isPortrait, RatioSpec sizeSpec)
    {
        if (isPortrait)
            portraitSize = sizeSpec;
        else
            landscapeSize = sizeSpec;
        applyTextSize();
    }

    /**
     * Returns pixels, or -1 when neither source gives a result. Example: in portrait, a
     * width-based spec with design size 360 and ratio 14 on a 1080-pixel-wide screen gives
     * 1080*14/360 = 42.
     */
    public float computeTextSize()
    {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        float textSize = -1;

        if (ConstraintUtil.isPortrait(getContext()))
        {
            // 竖屏，比例优先于公式
            if (portraitSize != null)
                textSize = portraitSize.compute(screenWidth, screenHeight);
            if (defaultSize != null && textSize == -1)
                textSize = defaultSize.compute(screenWidth, screenHeight);
        }
        else
        {
            // 横屏，比例优先于公式
            if (landscapeSize != null)
                textSize = landscapeSize.compute(screenWidth, screenHeight);
            if (fallbackSize != null && textSize == -1)
                textSize = fallbackSize.compute(screenWidth, screenHeight);
        }

        return textSize;
    }

    public boolean applyTextSize()
    {
        boolean applied = false;

        float textSize = computeTextSize();
        // Only -1 is treated as no result. The unit is raw pixels, so the computed count is used
        // without density scaling.
        if (textSize != -1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            applied = true;
        }

        return applied;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextSize();
    }

    /**
     * Rotation changes both the display metrics and the orientation, so the size is recomputed
     * here.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyTextSize();
    }
}
