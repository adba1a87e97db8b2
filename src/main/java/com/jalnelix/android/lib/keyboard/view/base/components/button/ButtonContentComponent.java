/*
 * Draws the foreground of a toolbar or candidate button: a toolbar icon with a dot, candidate text
 * with an optional correctness mark, or text and glyphs for a string payload. drawState looks up
 * all three payload types once, then runs a chain of switches on the style id. Each case draws
 * only when its payload is non-null. Every size is a fraction of the view height times a scale
 * built from sizeScale and the UiScale width or height factor, chosen by orientation. Colors, size
 * and typeface come from the setters and are read again on each draw.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.button;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.keyboard.R;
import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.android.lib.keyboard.util.EmojiIcons;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable.DotPainter;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable.GlyphPainter;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable.TextPainter;
import com.jalnelix.android.lib.keyboard.view.base.tools.ResourceUris;
import com.jalnelix.android.lib.keyboard.view.base.tools.TextDrawUtils;
import com.jalnelix.android.lib.toolbar.ToolbarItem;
import com.jalnelix.android.lib.toolbar.ToolbarResources;

/**
 * Draws a button's icon, text or candidate depending on the style id; several switches run in
 * turn, so a style id can match more than one of them.
 */
public class ButtonContentComponent extends BaseButtonComponent {

  /**
   * Multiplier on every drawn size; setSize floors it at 0 and it starts at 1.
   */
  private float sizeScale;
  /**
   * Passed to the UiScale factor lookup; setSize keeps it in [0, 1].
   */
  private float sizeRatio;
  private int primaryColor;
  private int secondaryColor;
  /**
   * Only the color of this paint matters; a fully transparent color turns off every background
   * rect in drawState.
   */
  private Paint backgroundPaint;
  private Typeface typeface;

  /**
   * Until setColors is called, the primary and secondary colors are fully transparent, so anything
   * drawn with them is invisible and no background rect is drawn.
   */
  public ButtonContentComponent( int styleId, int state) {
    super(styleId, state);
    sizeScale = 1;
    sizeRatio = 1;
    primaryColor = Color.argb(0, 0, 0, 0);
    secondaryColor = Color.argb(0, 0, 0, 0);
    backgroundPaint = new Paint();
    backgroundPaint.setColor(Color.argb(0, 0, 0, 0));
    typeface = null;
  }

  /**
   * For example, setSize(-2, 1.5) stores scale 0 and ratio 1, and scale 0 shrinks every drawn size
   * to 0.
   */
  public void setSize(float scale, float ratio) {
    sizeScale = Math.max(0, scale);
    sizeRatio = Math.max(0, Math.min(1, ratio));
  }

  /**
   * The background color goes straight into the paint so drawState can hand the paint to drawRect
   * without building a new one.
   */
  public void setColors(int primary, int secondary, int background) {
    this.primaryColor = primary;
    this.secondaryColor = secondary;
    this.backgroundPaint.setColor(background);
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  @Override
  protected void drawState(View view, Canvas canvas, int styleId, boolean selected) {
    boolean portrait = UiScale.isPortrait(view.getContext());
    // Portrait uses the width factor and landscape the height factor. With sizeScale 1.2 and a
    // factor of 1, every fraction below is multiplied by 1.2.
    float scale = sizeScale * (portrait ? UiScale.getWidthFactor(sizeRatio) : UiScale.getHeightFactor(sizeRatio));
    int width = view.getWidth();
    int height = view.getHeight();
    int color0 = primaryColor;
    int color1 = secondaryColor;
    // A zero-alpha background becomes null, so each background drawRect below is skipped rather
    // than painting nothing.
    Paint background = Color.alpha(backgroundPaint.getColor()) != 0 ? backgroundPaint : null;
    Typeface font = typeface;
    // All three lookups run on every draw, but each case below reads only the one payload it
    // needs.
    ToolbarItem toolbarItem = findItemPrimary(view); // primary
    Candidate candidate = findItemSecondary(view);
    String keyCode = findItemText(view);
    switch (styleId) {
      case 268500993:
      case 536936449:
        if (toolbarItem != null) {
          // The icon is 0.5581 of the height times scale and is centered; at height 100 and scale
          // 1 it is about 55.8px.
          GlyphPainter.instance.drawGlyph(ResourceUris.toUri(ToolbarResources.getToolbarIcon(toolbarItem.getId())), 0.5581f * scale * height, color0, width / 2, height / 2, canvas);
          // The dot receives the item title and sits up and right of center by 0.2326·scale·height
          // on each axis, about 23px at height 100.
          DotPainter.instance.drawDot(toolbarItem.getTitle(), 0.1395f * scale * height, Color.parseColor("#FE5A4C"), width / 2 + 0.2326f * scale * height, height / 2 - 0.2326f * scale * height, canvas);
        }
        break;
      case 268566529:
      case 537001985:
        if (candidate != null) {
          String text = candidate.getContent();
          if (text != null) {
            TextDrawUtils.drawText(font, text, height * (0.4496f * scale), color0, width / 2, height / 2, canvas);
            if (candidate.isCorrect()) {
              // The mark's center is half its size from the right edge, so the mark ends at the
              // view's right edge.
              float size = 0.2326f * scale * height;
              GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.diction_correct), size, color1, width - size / 2f, height / 2 - 0.2287f * scale * height, canvas);
            }
          }
        }
        break;
    }
    switch (styleId) {
      case 268632065:
      case 268828673:
      case 268894209:
        if (keyCode != null) {
          // Padding is 1.06% of the screen width, not the view width; a 1080px-wide screen gives
          // about 11.4px. The background is inset by this amount on the left and right.
          float padding = view.getContext().getResources().getDisplayMetrics().widthPixels * 0.0106f;
          if (background != null) {
            canvas.drawRect(padding, 0, width - padding, height, background);
          }
          // Only the custom-list key code becomes a glyph, drawn in a fixed color that ignores
          // color0. Any other string is drawn as text limited to width minus three paddings.
          switch (keyCode) {
            case "reserve://list/custom":
              GlyphPainter.instance.drawGlyph(ResourceUris.toUri(EmojiIcons.iconFor(keyCode)), 0.839f * scale * height, Color.parseColor("#89909A"), width / 2, height / 2, canvas);
              break;
            default:
              TextDrawUtils.drawText(font, keyCode, 0.3661f * scale * height, width - 3 * padding, color0, width / 2, height / 2, canvas);
              break;
          }
        }
        break;
    }
    switch (styleId) {
      case 537067521:
      case 537264129:
      case 537329665:
        if (keyCode != null) {
          // Same layout as the switch above, but the padding comes from the screen height and the
          // size fractions are larger.
          float padding = view.getContext().getResources().getDisplayMetrics().heightPixels * 0.0106f;
          if (background != null) {
            canvas.drawRect(padding, 0, width - padding, height, background);
          }
          switch (keyCode) {
            case "reserve://list/custom":
              GlyphPainter.instance.drawGlyph(ResourceUris.toUri(EmojiIcons.iconFor(keyCode)), 1.0259292f * scale * height, Color.parseColor("#89909A"), width / 2, height / 2, canvas);
              break;
            default:
              TextDrawUtils.drawText(font, keyCode, 0.4476671f * scale * height, width - 3 * padding, color0, width / 2, height / 2, canvas);
              break;
          }
        }
        break;
    }
    // These cases fill the whole view and center the text. They differ only in the text size
    // fraction.
    switch (styleId) {
      case 269090817:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          TextPainter.instance.drawCenteredText(font, keyCode, 0.3043f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 269090818:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          TextPainter.instance.drawCenteredText(font, keyCode, 0.3913f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 537526273:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          TextPainter.instance.drawCenteredText(font, keyCode, 0.35892186f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 537526274:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          TextPainter.instance.drawCenteredText(font, keyCode, 0.46153834f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
    }
    switch (styleId) {
      case 269156353:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          // The icon depends on both the key code and the selected (hover) flag, so a hovered
          // button can show a different icon.
          GlyphPainter.instance.drawGlyph(ResourceUris.toUri(EmojiIcons.iconFor(keyCode, selected)), 0.4783f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 269156354:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          TextDrawUtils.drawText(font, keyCode, 0.5f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 537591809:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          GlyphPainter.instance.drawGlyph(ResourceUris.toUri(EmojiIcons.iconFor(keyCode, selected)), 0.56415486f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 537591810:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height, background);
          }
          TextDrawUtils.drawText(font, keyCode, 0.58975f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
    }
    switch (styleId) {
      case 269221889:
      case 269287426:
      case 269352961:
      case 269418497:
        if (candidate != null) {
          String text = candidate.getContent();
          if (text != null) {
            // Padding is 0.74% of the screen width. It limits text width here and is not used to
            // inset the background.
            float padding = view.getContext().getResources().getDisplayMetrics().widthPixels * 0.0074f;
            if (background != null) {
              canvas.drawRect(0, 0, width, height, background);
            }
            // Text without the correctness mark is only limited to width minus three paddings.
            if (!candidate.isCorrect()) {
              TextDrawUtils.drawText(font, text, 0.3913f * scale * height, width - 3 * padding, color0, width / 2, height / 2, canvas);
            } else {
              float textWidth = TextDrawUtils.measureText(font, text, 0.3913f * scale * height);
              float gap = 0.04348f * scale * height;
              // Worked example for the fit test below, at height 100 and scale 1: gap is 4.35 and
              // icon is 21.74. With text 60 wide, a view 150 wide and padding 8, 2·26.09+60 =
              // 112.2 < 126, so the centered branch runs.
              float iconSize = 0.2174f * scale * height;
              // 文字和图标都放得下时居中显示，否则压缩文字并把图标靠右
              if (2 * (gap + iconSize) + textWidth < width - 3 * padding) {
                TextDrawUtils.drawText(font, text, height * (0.3913f * scale), color0, width / 2, height / 2, canvas);
                // The icon's center lies past the text's right end by the gap plus half the icon,
                // and it is raised by 0.1667·scale·height.
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.diction_correct), 0.2174f * scale * height, color1, iconSize / 2 + (width / 2 + textWidth / 2 + gap), height / 2 - 0.1667f * scale * height, canvas);
              } else {
                // The text loses gap and icon from its width limit, and its center moves left by
                // half of both so the pair stays balanced. The icon is pinned 1.5 paddings in from
                // the right edge.
                TextDrawUtils.drawText(font, text, 0.3913f * scale * height, width - 3 * padding - gap - iconSize, color0, width / 2 - gap / 2 - iconSize / 2, height / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.diction_correct), 0.2174f * scale * height, color1, width - 3 * padding / 2 - iconSize / 2, height / 2 - 0.1667f * scale * height, canvas);
              }
            }
          }
        }
        break;
      case 537657345:
      case 537722882:
      case 537788417:
      case 537853953:
        if (candidate != null) {
          String text = candidate.getContent();
          if (text != null) {
            // Same logic as the cases above, with padding from the screen height and larger
            // fractions for text, gap, icon and lift.
            float padding = view.getContext().getResources().getDisplayMetrics().heightPixels * 0.0074f;
            if (background != null) {
              canvas.drawRect(0, 0, width, height, background);
            }
            if (!candidate.isCorrect()) {
              TextDrawUtils.drawText(font, text, 0.46153834f * scale * height, width - padding * 3, color0, width / 2, height / 2, canvas);
            } else {
              float textWidth = TextDrawUtils.measureText(font, text, 0.46153834f * scale * height);
              float gap = 0.05128466f * scale * height;
              float iconSize = 0.2564233f * scale * height;
              if (2 * (gap + iconSize) + textWidth < width - 3 * padding) {
                TextDrawUtils.drawText(font, text, height * (0.46153834f * scale), color0, width / 2, height / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.diction_correct), iconSize, color1, width / 2 + textWidth / 2 + gap + iconSize / 2, height / 2 - 0.19662265f * scale * height, canvas);
              } else {
                TextDrawUtils.drawText(font, text, 0.46153834f * scale * height, width - 3 * padding - gap - iconSize, color0, width / 2 - gap / 2 - iconSize / 2, height / 2, canvas);
                GlyphPainter.instance.drawGlyph(ResourceUris.toUri(R.drawable.diction_correct), iconSize, color1, width - padding * 3 / 2 - iconSize / 2, height / 2 - 0.19662265f * scale * height, canvas);
              }
            }
          }
        }
        break;
    }
    switch (styleId) {
      case 269287425:
        if (keyCode != null) {
          if (background != null) {
            // The background stops 2px short of the bottom, so this component leaves the last two
            // pixel rows unpainted.
            canvas.drawRect(0, 0, width, height - 2, background);
          }
          TextPainter.instance.drawCenteredText(font, keyCode, 0.3043f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
      case 537722881:
        if (keyCode != null) {
          if (background != null) {
            canvas.drawRect(0, 0, width, height - 2, background);
          }
          TextPainter.instance.drawCenteredText(font, keyCode, 0.35892186f * scale * height, color0, width / 2, height / 2, canvas);
        }
        break;
    }
  }
}
