/*
 * Preedit popup that shows one line of text styled from the current skin. updateStyle reads the
 * skin entries and turns a cell height into a scaled key height, which sets the font size, height
 * and padding. It then builds the background drawable, text color and typeface from URI-form skin
 * values. setContent replaces only the text, so styling stays until the next scale or skin
 * callback.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.preedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;

/**
 * Candidate preEdit popup view
 */
@SuppressWarnings("unused")
public class WDIMEPreEditView extends PreEditGroup<WDIMEPreEditView.PreEditContent> {
    /**
     * The only child; every style and content update goes to it.
     */
    private TextView textView;

    public WDIMEPreEditView(Context context) {
        super(context);

        // Lets children draw outside this group's bounds.
        setClipChildren(false);
        textView = new TextView(getContext());

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the text to the bottom-left.
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        textView.setLayoutParams(param);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        // Ellipsizing at the start keeps the end of long text visible, so a long entry shows as an
        // ellipsis followed by its last characters.
        textView.setEllipsize(TextUtils.TruncateAt.START);
        addView(textView);
    }

    @Override
    protected void updateStyle(boolean portrait) {
        // Right padding of 55% of the screen width limits the left-aligned text to the remaining
        // 45%. On a 1080px-wide screen that is 594px of padding.
        setPadding(0, 0, (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.55f), 0);
        // The portrait style uses class "PREEDIT" and landscape uses "_PREEDIT". Missing skin
        // values parse to 0.
        String className = portrait ? "PREEDIT" : "_PREEDIT";

        float cellHeight = ValueParser.parseFloat(SkinUtil.lookup(className, "cell-height"), 0);
        float borderLeft = ValueParser.parseFloat(SkinUtil.lookup(className, "border-left"), 0);
        float borderTop = ValueParser.parseFloat(SkinUtil.lookup(className, "border-top"), 0);
        float borderRight = ValueParser.parseFloat(SkinUtil.lookup(className, "border-right"), 0);
        float borderBottom = ValueParser.parseFloat(SkinUtil.lookup(className, "border-bottom"), 0);
        float resistScale = ValueParser.parseFloat(SkinUtil.lookup(className, "resist"), 0);
        // cell-height is a fraction of the screen width: 0.05 on a 1080px screen gives a base of
        // 54px before scaling.
        float keyHeightBase = cellHeight * getContext().getResources().getDisplayMetrics().widthPixels;

        // Portrait scales by width and landscape by height, with "resist" damping the factor.
        int keyHeight = (int) (keyHeightBase *
                (portrait ?
                    UiScale.getWidthScale() * UiScale.getWidthFactor(resistScale) :
                    UiScale.getHeightScale() * UiScale.getHeightFactor(resistScale)));

        // Borders are fractions of the scaled key height, truncated to whole pixels.
        int paddingLeft = (int) (keyHeight * borderLeft);
        int paddingTop = (int) (keyHeight * borderTop);
        int paddingRight = (int) (keyHeight * borderRight);
        int paddingBottom = (int) (keyHeight * borderBottom);
        // The font size in pixels equals the key height.
        float fontSize = keyHeight;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)fontSize);
        // The height includes both borders, but only their difference is applied as padding, on
        // the larger side. Key height 40 with borders 0.2 top and 0.1 bottom gives height 52, top
        // padding 4 and bottom 0. The centered text therefore sits 2px lower than with balanced
        // padding.
        textView.setHeight((int)(fontSize + paddingTop + paddingBottom));
        textView.setPadding(paddingLeft, Math.max(0, paddingTop - paddingBottom), paddingRight, Math.max(0, paddingBottom - paddingTop));



        // The drawable stays null, leaving the text view with no background, in three cases: no
        // background value, a scheme other than file or system, or a system host other than
        // conciseBackground.
        ColorDrawable drawable = null;
        String bgRaw = SkinUtil.lookup(className, "background");
        if (bgRaw != null) {
            Uri bgUri = Uri.parse(bgRaw);
            String scheme = bgUri.getScheme();
            if ("file".equals(scheme)) {
                String url = "file://" + SkinUtil.getSkinPath() + bgUri.getPath();

                drawable = new FileBackgroundDrawable(url);
                ((FileBackgroundDrawable) drawable).setFitRect(ValueParser.parseRectF(bgUri.getQueryParameter("fitMode"), null));
            } else if ("system".equals(scheme)) {
                if ("conciseBackground".equals(bgUri.getHost())) {
                    // Color, corner size and border color come from query parameters, each
                    // defaulting to transparent or 0.
                    drawable = new ShapeBackgroundDrawable();
                    ((ShapeBackgroundDrawable) drawable).setColor(ValueParser.parseColor(bgUri.getQueryParameter("color"), Color.argb(0, 0, 0, 0)));
                    ((ShapeBackgroundDrawable) drawable).setCornerSize(ValueParser.parseFloat(bgUri.getQueryParameter("cornerSize"), 0));
                    ((ShapeBackgroundDrawable) drawable).setBorderColor(ValueParser.parseColor(bgUri.getQueryParameter("borderColor"), Color.argb(0, 0, 0, 0)));
                }
            }
        }
        textView.setBackgroundDrawable(drawable);

        Typeface typeface = null;
        int color = Color.argb(0, 0, 0, 0);
        String contentRaw = SkinUtil.lookup(className, "content");
        if (contentRaw != null) {
            Uri contentUri = Uri.parse(contentRaw);
            if ("system".equals(contentUri.getScheme())) {
                if ("conciseContent".equals(contentUri.getHost())) {
                    color = ValueParser.parseColor(contentUri.getQueryParameter("color"), Color.argb(0, 0, 0, 0));
                    typeface = ValueParser.parseTypeface(contentUri.getQueryParameter("font"), null);
                }
            }
        }
        textView.setTextColor(color);
        textView.setTypeface(typeface);

    }

    public void setContent(PreEditContent content) {
        // A null content or null text clears the view to an empty string.
        textView.setText(content != null && content.text != null ? content.text : "");
    }

    /**
     * Holds the text for setContent. Its constructor is private, so EMPTY is the one instance
     * created here; setText changes that shared instance and returns it for chaining.
     */
    public static class PreEditContent {
        public static PreEditContent EMPTY = new PreEditContent();

        private CharSequence text;

        private PreEditContent() {}

        public CharSequence getText() {
            return text;
        }

        public PreEditContent setText(CharSequence text) {
            this.text = text;
            return this;
        }
    }
}
