/*
 * One animation frame: a required image source and width plus optional transforms and a duration,
 * written out as a single frame tag and read back from one. getFrame emits only the attributes
 * that are set, in a fixed order, and parse accepts that tag shape, rebuilding a Frame through the
 * constructor and setters. Frames uses both sides when handling whole animation blocks.
 */
package com.jalnelix.sword.common.util.skin.animation.frame;

import com.jalnelix.sword.common.util.skin.animation.Animation;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 *
 * <animation>
 *      <set>
 *          <frame src="file:///path.jpg" width="45" translationX="15" translationY="20" scaleX="0.7" scaleY="0.7" rotation="6" alpha="0.5" duration="250" />
 *          <frame src="file:///path.jpg" width="45" translationX="15" translationY="20" scaleX="0.7" scaleY="0.7" rotation="6" alpha="0.5" duration="250" />
 *          <frame src="file:///path.jpg" width="45" translationX="15" translationY="20" scaleX="0.7" scaleY="0.7" rotation="6" alpha="0.5" duration="250" />
 *      </set >
 * </animation>
 * </pre>
 *
 */
public class Frame implements Serializable {

    /**
     * Not written by getFrame and not set by parse, so it survives neither direction of the text
     * form.
     */
    private Animation ref;

    /**
     * Each optional attribute is a boxed value where null means absent; absent attributes are left
     * out of getFrame's output.
     */
    private FrameSrc src = null;
    private Float width = null;
    private Float translationX = null;
    private Float translationY = null;
    private Float scaleX = null;
    private Float scaleY = null;
    private Float rotation = null;
    private Float alpha = null;
    private Long duration = null;

    /**
     * src may be null here, in which case getFrame returns null.
     */
    public Frame(FrameSrc src, float width) {
        this.src = src;
        this.width = width;
    }

    public Animation getRef() {
        return ref;
    }

    public void setRef(Animation ref) {
        this.ref = ref;
    }

    public FrameSrc getSrc() {
        return src;
    }

    public void setSrc(FrameSrc src) {
        this.src = src;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public Float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public Float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public Float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public Float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public Float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return getFrame();
    }

    /**
     * Wraps this one frame without a set element; Frames.parse accepts that shape and reads it as
     * a single-frame animation.
     */
    public String getAnimation() {
        return "<animation>\n\t" + getFrame() + "\n</animation>";
    }

    /**
     * Attributes come out as src, width, the transforms, then duration, each as name="value" using
     * the field's toString, so a width of 45 is written as 45.0.
     */
    public String getFrame() {

        // No tag without both required attributes; callers receive null.
        if (src == null || width == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<frame");

        sb.append(" ");
        sb.append("src");
        sb.append("=");
        sb.append("\"");
        sb.append(src);
        sb.append("\"");

        sb.append(" ");
        sb.append("width");
        sb.append("=");
        sb.append("\"");
        sb.append(width);
        sb.append("\"");

        if (translationX != null) {
            sb.append(" ");
            sb.append("translationX");
            sb.append("=");
            sb.append("\"");
            sb.append(translationX);
            sb.append("\"");
        }

        if (translationY != null) {
            sb.append(" ");
            sb.append("translationY");
            sb.append("=");
            sb.append("\"");
            sb.append(translationY);
            sb.append("\"");
        }

        if (scaleX != null) {
            sb.append(" ");
            sb.append("scaleX");
            sb.append("=");
            sb.append("\"");
            sb.append(scaleX);
            sb.append("\"");
        }

        if (scaleY != null) {
            sb.append(" ");
            sb.append("scaleY");
            sb.append("=");
            sb.append("\"");
            sb.append(scaleY);
            sb.append("\"");
        }

        if (rotation != null) {
            sb.append(" ");
            sb.append("rotation");
            sb.append("=");
            sb.append("\"");
            sb.append(rotation);
            sb.append("\"");
        }

        if (alpha != null) {
            sb.append(" ");
            sb.append("alpha");
            sb.append("=");
            sb.append("\"");
            sb.append(alpha);
            sb.append("\"");
        }

        if (duration != null) {
            sb.append(" ");
            sb.append("duration");
            sb.append("=");
            sb.append("\"");
            sb.append(duration);
            sb.append("\"");
        }

        // The tag ends with " />", which is one of the endings parse accepts.
        sb.append(" ");
        sb.append("/>");

        return sb.toString();
    }


    /**
     * Each whitespace-free token is matched whole: the first branch takes key="value", capturing
     * the key and the quoted text, while the second branch matches tokens with no quoted value,
     * leaving both groups null so parse skips them.
     */
    private static final Pattern pattern = Pattern.compile("" +
            "([^=,]*)=\"((?:\\\\.|[^\"\\\\]+))*\"" +
            "|[^,\"]*" +
            "");

    /**
     * Returns null for blank input, an unrecognised tag shape, a missing or unparsable src, or a
     * missing width. Malformed numbers are not caught, so Float.parseFloat or Long.parseLong can
     * throw NumberFormatException.
     */
    public static Frame parse(String frame) {

        if (frame == null || frame.length() == 0) {
            return null;
        }

        // Trimming lets the prefix and suffix checks below ignore surrounding whitespace and
        // newlines, such as those Frames.parse leaves around each piece.
        frame = frame.trim();

        int length = frame.length();
        // a whitespace kept before the closing tag is dropped by split() below
        String subStr = null;
        // The prefix needs exactly one space after "<frame", so a tab or newline there makes the
        // whole tag rejected.
        if (frame.regionMatches(0, "<frame ", 0, "<frame ".length())) {
            if (frame.regionMatches(length - " />".length(), " />", 0, " />".length())) {
                subStr = frame.substring("<frame ".length(), length - 2);
            } else if (frame.regionMatches(length - "></frame>".length(), "></frame>", 0, "></frame>".length())) {
                // For a tag ending in "></frame>" the attribute text runs up to the ">"; a space
                // before it is removed later by the split.
                subStr = frame.substring("<frame ".length(), length - "></frame>".length());
            } else if (frame.regionMatches(length - " ></frame>".length(), " ></frame>", 0, " ></frame>".length())) {
                subStr = frame.substring("<frame ".length(), length - 9);
            }
        }

        // A tag with nothing between the prefix and the ending gives no attributes and is
        // rejected.
        if (subStr == null || subStr.length() <= 0) {
            return null;
        }

        // Values are split on whitespace before matching, so a value containing a space breaks
        // into tokens that fail the pattern and that attribute is lost.
        String[] strings = subStr.split("\\s+");
        if (strings == null || strings.length <= 0) {
            return null;
        }
        // key、value.
        Map<String, String> map = new LinkedHashMap<>();
        // When a key repeats, the later token overwrites the earlier one, while the map keeps the
        // key's first position.
        for (String tmp : strings) {
            Matcher matcher = pattern.matcher(tmp);
            if (matcher.matches()) {
                if (matcher.groupCount() == 2) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);
                    if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                        map.put(key, value);
                    }
                }
            }
        }

        if (map.size() <= 0) {
            return null;
        }

        // 必须要有src。
        FrameSrc src = FrameSrc.parse(map.get("src"));
        if (src == null) {
            return null;
        }
        // 必须要有width。
        String widthStr = map.get("width");
        if (widthStr == null || widthStr.length() == 0) {
            return null;
        }
        // Width accepts any Float.parseFloat text, for example "45" or "45.0".
        float width = Float.parseFloat(widthStr);

        // Optional attributes are applied only when present and non-empty; absent ones stay null.
        Frame frameObj = new Frame(src, width);

        // 可选：translateX。
        String translateXStr = map.get("translationX");
        if (translateXStr != null && translateXStr.length() > 0) {
            float translateX = Float.parseFloat(translateXStr);
            frameObj.setTranslationX(translateX);
        }
        // 可选：translateY。
        String translateYStr = map.get("translationY");
        if (translateYStr != null && translateYStr.length() > 0) {
            float translateY = Float.parseFloat(translateYStr);
            frameObj.setTranslationY(translateY);
        }
        String scaleXStr = map.get("scaleX");
        if (scaleXStr != null && scaleXStr.length() > 0) {
            float scaleX = Float.parseFloat(scaleXStr);
            frameObj.setScaleX(scaleX);
        }
        String scaleYStr = map.get("scaleY");
        if (scaleYStr != null && scaleYStr.length() > 0) {
            float scaleY = Float.parseFloat(scaleYStr);
            frameObj.setScaleY(scaleY);
        }
        String rotationStr = map.get("rotation");
        if (rotationStr != null && rotationStr.length() > 0) {
            float rotation = Float.parseFloat(rotationStr);
            frameObj.setRotation(rotation);
        }
        String alphaStr = map.get("alpha");
        if (alphaStr != null && alphaStr.length() > 0) {
            float alpha = Float.parseFloat(alphaStr);
            frameObj.setAlpha(alpha);
        }
        String durationStr = map.get("duration");
        if (durationStr != null && durationStr.length() > 0) {
            // Duration must be integer text: "250" parses, while "250.0", which a Float-style
            // value would give, throws.
            long duration = Long.parseLong(durationStr);
            frameObj.setDuration(duration);
        }

        return frameObj;
    }

}
