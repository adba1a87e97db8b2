/*
 * Pairs a non-negative duration with an interpolator and converts the pair to and from text of the
 * form "di(duration,Interpolator)". toString writes that form only when both parts are set, and
 * parse accepts only that exact shape, returning null for anything else.
 */
package com.jalnelix.sword.common.util.skin.transition;

import java.io.Serializable;

/**
 * 过渡动画
 */
public class Transition implements Serializable {

    /**
     * Wrapper types, so null marks a part not yet set; the no-argument constructor leaves both
     * parts null.
     */
    private Long duration = null;
    private Interpolator interpolator = null;

    public Transition() {
    }

    /**
     * Negative durations throw, but a null interpolator is kept as given, and toString then
     * returns null.
     */
    public Transition(long duration, Interpolator interpolator) {

        if (duration < 0) {

            throw new IllegalArgumentException("duration must >= 0");
        }

        this.duration = duration;
        this.interpolator = interpolator;
    }

    public Long getDuration() {

        return duration;
    }

    public void setDuration(long duration) {

        this.duration = duration;
    }

    public Interpolator getInterpolator() {

        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {

        this.interpolator = interpolator;
    }

    /**
     * Returns null rather than a partial string when either part is missing; a duration of 300
     * with Linear gives "di(300,Linear)".
     */
    @Override
    public final String toString() {

        String transition = null;

        if (duration != null && interpolator != null) {

            StringBuilder sb = new StringBuilder();

            sb.append("di(");
            sb.append(duration);
            sb.append(",");
            sb.append(interpolator);
            sb.append(")");

            transition = sb.toString();
        }

        return transition;
    }

    public static Transition parse(String transition) {

        Transition entry = null;

        if (transition != null && transition.length() != 0) {

            String value = transition;

            int start = 0;
            int count = transition.length();
            int end = start + count;
            // Both checks run on the raw string; for "di(300,Linear)", which has length 14, the
            // prefix matches at index 0 and ")" matches at index 13.
            boolean startWithStyle = value.regionMatches(start, "di(", 0, 3);
            boolean endWidthStyle = value.regionMatches(end - 1, ")", 0, 1);

            if (startWithStyle && endWidthStyle) {

                start += 3;
                end -= 1;
                // Keeps the text between the parentheses: substring(3, 13) of that example is
                // "300,Linear".
                value = value.substring(start, end);

                // String.split drops trailing empty parts, so "di(300,)" and "di()" each give one
                // element and yield null, as do extra commas.
                String[] strings = value.split(",");

                if (strings != null && strings.length == 2) {

                    // Non-numeric text makes Long.parseLong throw NumberFormatException, which
                    // propagates out of this method; a negative number parses and is then rejected
                    // below.
                    long duration = Long.parseLong(strings[0]);
                    // The name must match exactly, so a space after the comma, as in "di(300,
                    // Linear)", gives null.
                    boolean interpolatorContain = Interpolator.contains(strings[1]);

                    if (duration >= 0 && interpolatorContain) {

                        entry = new Transition(duration, Interpolator.valueOf(strings[1]));
                    }
                }
            }
        }

        return entry;
    }

    public enum Interpolator implements Serializable {

        Linear("Linear"),
        Accelerate("Accelerate"),
        Decelerate("Decelerate"),
        AccelerateDecelerate("AccelerateDecelerate"),
        Anticipate("Anticipate"),
        Overshoot("Overshoot"),
        AnticipateOvershoot("AnticipateOvershoot"),
        Bounce("Bounce"),
        Cycle("Cycle");

        String interpolator = null;

        private Interpolator(String interpolator) {

            this.interpolator = interpolator;
        }

        public static boolean contains(String interpolator) {

            boolean contains = false;
            Interpolator[] values = values();

            if (values != null) {

                for (Interpolator value : values) {

                    if (value.name().equals(interpolator)) {

                        contains = true;
                        break;
                    }
                }
            }

            return contains;
        }

        @Override
        public final String toString() {

            return interpolator;
        }
    }
}
