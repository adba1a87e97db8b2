/*
 * Ordered list of frames forming one animation block, written as an animation element wrapping a
 * set of frame tags and parsed back from that text. toString emits each frame through its own
 * toString, and parse splits the set body into frame tags handed to Frame.parse. A block without a
 * set element is read as a single frame.
 */
package com.jalnelix.sword.common.util.skin.animation.frame;

import com.jalnelix.sword.common.util.skin.animation.Animation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
public class Frames implements Serializable {

    private Animation ref;

    /**
     * Starts empty and is kept in insertion order, which is the order frames are written out.
     */
    private List<Frame> frameList = new ArrayList<Frame>();

    public Animation getRef() {
        return ref;
    }

    public void setRef(Animation ref) {
        this.ref = ref;
    }

    /**
     * Null frames are ignored, so the list never gains a null through this method.
     */
    public void addFrame(Frame frame) {
        if (frame != null) {
            frameList.add(frame);
        }
    }

    /**
     * Stores the caller's list itself, so later changes to either side are shared.
     */
    public void setFrames(List<Frame> frames) {
        this.frameList = frames;
    }

    public List<Frame> getFrames() {
        return frameList;
    }

    public String getAnimations() {
        return this.toString();
    }

    /**
     * Each frame sits on its own line indented by two tabs, written through Frame.toString,
     * between the set tags.
     */
    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("<animation>").append("\n");
        sb.append("\t<set>").append("\n");

        for (Frame frame : frameList) {
            sb.append("\t\t").append(frame).append("\n");
        }

        sb.append("\t</set>").append("\n");
        sb.append("</animation>");

        return sb.toString();
    }

    /**
     * The outer tags must start and end the string exactly, since the input is not trimmed first;
     * leading whitespace or a trailing newline makes it return null.
     */
    public static Frames parse(String frames) {

        if (frames == null || frames.length() == 0) {
            return null;
        }

        int length = frames.length();
        String subStr = null;
        if (frames.regionMatches(0, "<animation>", 0, "<animation>".length()) && frames.regionMatches(length - "</animation>".length(), "</animation>", 0, "</animation>".length())) {
            subStr = frames.substring("<animation>".length(), length - "</animation>".length());
        }

        if (subStr == null) {
            return null;
        }

        // Whitespace inside the animation element is dropped so the set check can look at the
        // exact ends.
        subStr = subStr.trim();
        length = subStr.length();
        String subSubStr = null;
        if (subStr.regionMatches(0, "<set>", 0, "<set>".length()) && subStr.regionMatches(length - "</set>".length(), "</set>", 0, "</set>".length())) {
            subSubStr = subStr.substring("<set>".length(), length - "</set>".length());
        }

        // Without a set element the body must be a single frame tag, such as the output of
        // Frame.getAnimation; if it does not parse the method returns null.
        if (subSubStr == null) {

            Frame frame = Frame.parse(subStr);

            if (frame != null) {
                Frames framesObj = new Frames();
                framesObj.addFrame(frame);
                return framesObj;
            }
        } else {

            // Splitting on "<frame" removes that prefix from every piece, so it is added back
            // before each Frame.parse call; the leading piece before the first tag becomes a bare
            // "<frame" that fails to parse and is skipped.
            String[] strings = subSubStr.trim().split("<frame");
            if (strings != null && strings.length > 0) {

                Frames framesObj = new Frames();
                for (String tmp : strings) {
                    // Each piece keeps its trailing whitespace, which Frame.parse trims; pieces
                    // that fail to parse are dropped silently.
                    Frame frame = Frame.parse("<frame" + tmp);
                    if (frame != null) {
                        framesObj.addFrame(frame);
                    }
                }

                // A set in which no frame parsed gives null rather than an empty Frames.
                if (framesObj.getFrames() != null && framesObj.getFrames().size() > 0) {
                    return framesObj;
                }
            }

        }

        return null;
    }

}
