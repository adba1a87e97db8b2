/*
 * Adapts a set of list operations to whatever scrolling child a refresh container holds: content
 * extent, saving and restoring scroll position, orientation, scroll start and end detection, edge
 * and end-of-data checks, touch forwarding and data-change notification. Each nested helper has
 * one public static entry point. It checks the view against the helper's own provider interface
 * first, then RecyclerView, then AdapterView, and most helpers return 0 or false for any other
 * view. Several helpers call OrientationUtil to pick the axis, and ViewMonitor calls
 * ScrollableChecker to end a scroll. Saved scroll states, velocity samples and scratch rectangles
 * are static and shared by all callers.
 */
package com.jalnelix.refresh;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jalnelix.uikit.predraw.ChildLayoutWatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * 用于适配不同类型子视图的操作工具类
 */
public class RefreshCompat {

    /**
     * Reports how far the laid-out children reach along the scroll axis, capped at the padded
     * viewport size, so a short list reports less than its full view.
     */
    public static class ContentSize {

        public interface ContentSizeProvider {
            int measure();
        }

        /**
         * Scratch rectangle reused by every recycler measurement; each call overwrites it, so its
         * contents mean nothing between calls.
         */
        private static Rect tempRect = new Rect();

        public static int getContentSize(View view) {
            // A view implementing the provider interface wins even if it is also a RecyclerView or
            // AdapterView, because that check comes first; every helper here uses the same order.
            if (view instanceof ContentSizeProvider) {
                return sizeFromProvider((ContentSizeProvider) view);
            } else if (view instanceof RecyclerView) {
                return recyclerContentSize((RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return adapterContentSize((AdapterView) view);
            } else {
                return 0;
            }
        }

        private static int sizeFromProvider(ContentSizeProvider contentSizeProvider) {
            return contentSizeProvider.measure();
        }

        private static int recyclerContentSize(RecyclerView recyclerView) {
            boolean isHorizontal = OrientationUtil.isHorizontal(recyclerView);
            // Available space is the view's size on the scroll axis minus the two paddings on that
            // axis.
            int contentSize = isHorizontal
                    ? recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()
                    : recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
            int rawSize = 0;
            // Scans all attached children and keeps the farthest trailing edge, including item
            // decorations and margins, measured from the leading padding edge; with no children it
            // stays 0.
            for (int index = recyclerView.getChildCount() - 1; index >= 0; index--) {
                View child = recyclerView.getChildAt(index);
                if (child != null) {
                    recyclerView.getDecoratedBoundsWithMargins(child, tempRect);
                    rawSize = Math.max(rawSize, isHorizontal
                            ? (tempRect.right - recyclerView.getPaddingLeft())
                            : (tempRect.bottom - recyclerView.getPaddingTop()));
                }
            }
            // Example: height 1000 with top and bottom padding 20 gives 960; if the lowest
            // decorated child bottom is 500, rawSize is 480 and 480 is returned, while a list
            // overflowing the viewport returns 960.
            return Math.min(contentSize, rawSize);
        }

        private static int adapterContentSize(AdapterView adapterView) {
            boolean isHorizontal = OrientationUtil.isHorizontal(adapterView);
            int contentSize = isHorizontal
                    ? adapterView.getWidth() - adapterView.getPaddingLeft() - adapterView.getPaddingRight()
                    : adapterView.getHeight() - adapterView.getPaddingTop() - adapterView.getPaddingBottom();
            int rawSize = 0;
            for (int index = adapterView.getChildCount() - 1; index >= 0; index--) {
                View child = adapterView.getChildAt(index);
                // Same scan as for RecyclerView, but it uses the child's own right or bottom edge,
                // so margins and decorations are not added.
                rawSize = child == null ? rawSize
                        : Math.max(rawSize, isHorizontal
                        ? (child.getRight() - adapterView.getPaddingLeft())
                        : (child.getBottom() - adapterView.getPaddingTop()));
            }
            return Math.min(contentSize, rawSize);
        }
    }

    /**
     * Saves where a list is scrolled and puts it back later; the next restore of that view removes
     * the saved entry, so a second restore without a new save returns false.
     */
    public static class ScrollRestorer {

        /**
         * Lets a view capture and reapply its own scroll state; returning null from saveState
         * means nothing was saved.
         */
        public interface ScrollStateSaver {
            Object saveState(float scroll);

            void restoreState(Object state);
        }

        /**
         * Pooled holder for the adapter position of the first attached child and that child's
         * leading-edge offset.
         */
        private static class ScrollState {
            /**
             * Shared pool with no size limit; obtain reuses a recycled instance when one is
             * available, so a recycled instance must not be read afterwards because a later obtain
             * may hand it out again.
             */
            private static Queue<ScrollState> pool = new LinkedList<>();

            public int position;
            public int offset;

            public static ScrollState obtain() {
                return pool.size() > 0 ? pool.remove() : new ScrollState();
            }

            public void recycle() {
                pool.add(this);
            }
        }

        private static Rect tempRect = new Rect();

        /**
         * Saved states keyed by view; weak keys let an entry be dropped once its view is otherwise
         * unreachable.
         */
        private static WeakHashMap<Object, Object> stateMap = new WeakHashMap<>();

        public static boolean saveScroll(float scroll, View view) {
            if (view instanceof ScrollStateSaver) {
                return saveProvided(scroll, (ScrollStateSaver) view);
            } else if (view instanceof RecyclerView) {
                return saveRecycler(scroll, (RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return saveAdapter(scroll, (AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean saveProvided(float scroll, ScrollStateSaver scrollStateSaver) {
            // A null state also deletes any earlier entry, so a later restore does not apply stale
            // state.
            Object state = scrollStateSaver.saveState(scroll);
            if (state != null) {
                stateMap.put(scrollStateSaver, state);
                return true;
            } else {
                stateMap.remove(scrollStateSaver);
                return false;
            }
        }

        private static boolean saveRecycler(float scroll, RecyclerView recyclerView) {
            // Only the child at index 0 is used as the anchor; a list with no attached children
            // clears any old entry and reports failure.
            View child = recyclerView.getChildAt(0);
            if (child != null) {
                recyclerView.getDecoratedBoundsWithMargins(child, tempRect);
                boolean isHorizontal = OrientationUtil.isHorizontal(recyclerView);
                ScrollState scrollState = ScrollState.obtain();
                // May be RecyclerView.NO_POSITION; restoreRecycler then skips the scroll but still
                // reports success.
                scrollState.position = recyclerView.getChildAdapterPosition(child);
                // The pull distance is truncated toward zero and subtracted. Example: decorated
                // top 40, top padding 10 and scroll 12.7 give an offset of 40 - 10 - 12 = 18.
                scrollState.offset = isHorizontal
                        ? (tempRect.left - recyclerView.getPaddingLeft() - (int) scroll)
                        : (tempRect.top - recyclerView.getPaddingTop() - (int) scroll);
                stateMap.put(recyclerView, scrollState);
                return true;
            } else {
                stateMap.remove(recyclerView);
                return false;
            }
        }

        private static boolean saveAdapter(float scroll, AdapterView adapterView) {
            View child = adapterView.getChildAt(0);
            if (child != null) {
                boolean isHorizontal = OrientationUtil.isHorizontal(adapterView);
                ScrollState scrollState = ScrollState.obtain();
                // Same anchor scheme for AdapterView, using the child's raw top or left;
                // getPositionForView may return INVALID_POSITION, which restoreAdapter skips.
                scrollState.position = adapterView.getPositionForView(child);
                scrollState.offset = isHorizontal
                        ? (child.getLeft() - adapterView.getPaddingLeft() - (int) scroll)
                        : (child.getTop() - adapterView.getPaddingTop() - (int) scroll);
                stateMap.put(adapterView, scrollState);
                return true;
            } else {
                stateMap.remove(adapterView);
                return false;
            }
        }

        public static boolean restoreScroll(final View view) {
            if (view instanceof ScrollStateSaver) {
                return restoreProvided((ScrollStateSaver) view);
            } else if (view instanceof RecyclerView) {
                return restoreRecycler((RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return restoreAdapter((AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean restoreProvided(ScrollStateSaver scrollStateSaver) {
            // Removing the entry means each save is applied at most once for this view.
            Object state = stateMap.remove(scrollStateSaver);
            if (state != null) {
                scrollStateSaver.restoreState(state);
                return true;
            } else {
                return false;
            }
        }

        private static boolean restoreRecycler(RecyclerView recyclerView) {
            // The instanceof check also rejects a missing entry, since null is not an instance of
            // anything.
            Object stateObj = stateMap.remove(recyclerView);
            if (stateObj instanceof ScrollState) {
                int targetPosition = ((ScrollState) stateObj).position;
                // Fields are copied out before recycle because the next obtain may hand the pooled
                // object out again.
                int targetOffset = ((ScrollState) stateObj).offset;
                ((ScrollState) stateObj).recycle();
                if (targetPosition != RecyclerView.NO_POSITION) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Only linear layout managers (grid managers included, since they extend
                    // LinearLayoutManager) and staggered grid managers get an offset; with any
                    // other manager nothing scrolls, yet true is still returned.
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetPosition, targetOffset);
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(targetPosition, targetOffset);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        private static boolean restoreAdapter(AdapterView adapterView) {
            Object stateObj = stateMap.remove(adapterView);
            if (stateObj instanceof ScrollState) {
                int targetPosition = ((ScrollState) stateObj).position;
                int targetOffset = ((ScrollState) stateObj).offset;
                ((ScrollState) stateObj).recycle();
                if (targetPosition != AdapterView.INVALID_POSITION) {
                    // setSelectionFromTop exists on AbsListView only from API 21; earlier
                    // platforms offer it on ListView alone, so other AdapterViews are left where
                    // they are there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (adapterView instanceof AbsListView) {
                            ((AbsListView) adapterView).setSelectionFromTop(targetPosition, targetOffset);
                        }
                    } else if (adapterView instanceof ListView) {
                        ((ListView) adapterView).setSelectionFromTop(targetPosition, targetOffset);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Decides whether a view scrolls horizontally; callers treat false as vertical, which is also
     * the answer for views it does not recognise.
     */
    public static class OrientationUtil {

        public interface OrientationProvider {
            boolean isHorizontal();
        }

        public static boolean isHorizontal(View view) {
            if (view instanceof OrientationProvider) {
                return isHorizontalProvided((OrientationProvider) view);
            } else if (view instanceof RecyclerView) {
                return isRecyclerHorizontal((RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return isAdapterHorizontal((AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean isHorizontalProvided(OrientationProvider orientationProvider) {
            return orientationProvider.isHorizontal();
        }

        /**
         * Reads the orientation from the layout manager; a missing or unrecognised manager counts
         * as vertical.
         */
        private static boolean isRecyclerHorizontal(RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                return ((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.HORIZONTAL;
            } else {
                return false;
            }
        }

        /**
         * Every AdapterView is treated as vertical.
         */
        private static boolean isAdapterHorizontal(AdapterView adapterView) {
            return false;
        }
    }

    /**
     * Notifies a callback when a list starts scrolling and when it stops or reaches an edge,
     * reporting an estimated velocity only in the edge case.
     */
    public static class ViewMonitor {

        /**
         * A view that reports its own scroll events; its return value becomes the result of
         * monitor.
         */
        public interface MonitorTarget {
            boolean attachMonitor(ScrollCallback callback);
        }

        public interface ScrollCallback {
            void onScrollStart();

            void onScrollEnd(long duration, float horizontalVelocity, float verticalVelocity);
        }

        public static boolean monitor(ScrollCallback scrollCallback, View view) {

            if (view instanceof MonitorTarget) {
                return monitorProvided(scrollCallback, (MonitorTarget) view);
            } else if (view instanceof RecyclerView) {
                return monitorRecycler(scrollCallback, (RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return monitorAdapter(scrollCallback, (AdapterView) view);
            } else {
                // Any other non-null view gets true without anything being attached; only null
                // yields false.
                return view != null;
            }
        }

        private static boolean monitorProvided(ScrollCallback scrollCallback, MonitorTarget monitorTarget) {
            return monitorTarget.attachMonitor(scrollCallback);
        }

        private static boolean monitorRecycler(ScrollCallback scrollCallback, RecyclerView recyclerView) {
            // The monitor is not stored here; its constructor hands it to
            // ChildLayoutWatcher.attach, and each call builds another monitor.
            new ScrollMonitor(recyclerView, scrollCallback);
            return true;
        }

        private static boolean monitorAdapter(ScrollCallback scrollCallback, AdapterView adapterView) {
            new ScrollMonitor(adapterView, scrollCallback);
            return true;
        }

        /**
         * Watches successive child-layout snapshots of one list: Statistics keeps the three newest
         * frames, and a difference between the two newest marks scrolling.
         */
        private static class ScrollMonitor implements ChildLayoutWatcher.SnapshotTransform {

            @Override
            public List<ChildLayoutWatcher.ChildSnapshot> transformSnapshot(List<ChildLayoutWatcher.ChildSnapshot> snapshot) {
                // Frames whose timestamp is not later than the newest recorded one are ignored and
                // leave the scrolling flag unchanged; AnimationUtils times are in milliseconds, so
                // velocities come out in pixels per millisecond.
                if (statistics.recordFrame(AnimationUtils.currentAnimationTimeMillis(), snapshot)) {
                    boolean isScrolling = statistics.isScrolling();
                    if (!scrolling && isScrolling) {
                        scrolling = true;
                        callback.onScrollStart();
                    }
                    if (scrolling) {
                        // Both edges are checked, so a list that cannot scroll either way, such as
                        // one shorter than its viewport, ends a scroll on the same frame that
                        // started it.
                        boolean atEdge = ScrollableChecker.isAtEdge(true, target) || ScrollableChecker.isAtEdge(false, target);
                        // A scroll ends either when the list has reached an edge or when two
                        // consecutive frames show identical layouts.
                        // Velocity is measured only in the edge case, so it can be handed on as
                        // overscroll.
                        if (atEdge || !isScrolling) {
                            long duration = 0;
                            float horizontalVelocity = 0;
                            float verticalVelocity = 0;
                            if (atEdge) {
                                Statistics.VelocitySample sample = statistics.computeVelocity();
                                duration = sample.time;
                                horizontalVelocity = sample.velocityX;
                                verticalVelocity = sample.velocityY;
                                sample.recycle();
                            }
                            // Zeroing the history times lets the next frame always be accepted and
                            // keeps computeVelocity from mixing frames from two different scrolls.
                            statistics.resetHistory();
                            scrolling = false;
                            callback.onScrollEnd(duration, horizontalVelocity, verticalVelocity);
                        }
                    }
                }
                if (scrolling) {
                    // Redraws are requested from here only while a scroll is in progress; once it
                    // ends, none are requested.
                    target.postInvalidate();
                }
                // The same list object is returned, but recordFrame has swapped its contents for
                // the entries the overwritten history node held.
                return snapshot;
            }

            private ViewGroup target;
            private boolean scrolling = false;
            private ScrollCallback callback;
            private Statistics statistics;

            /**
             * statistics, target and callback are all set before ChildLayoutWatcher.attach, so
             * every field is ready for any transformSnapshot call.
             */
            public ScrollMonitor(ViewGroup viewGroup, ScrollCallback scrollCallback) {
                statistics = new Statistics(viewGroup.getContext());
                target = viewGroup;
                callback = scrollCallback;
                ChildLayoutWatcher.attach(target, this);
            }

            private static class Statistics {

                /**
                 * Velocity scale used by computeVelocity: 10 dp converted to pixels, for example
                 * 20 at density 2.
                 */
                private float threshold;
                /**
                 * Newest node of a three-node ring; head.prev is the frame before it and
                 * head.prev.prev the one before that.
                 */
                private HistoryNode head;
                /**
                 * Scratch list used to swap snapshot entries in recordFrame; it is empty between
                 * calls.
                 */
                private List<ChildLayoutWatcher.ChildSnapshot> history;

                public Statistics(Context context) {
                    threshold = 10 * context.getResources().getDisplayMetrics().density;
                    // Links three nodes into a ring whose next and prev links agree, so moving
                    // head to head.next always lands on the oldest frame.
                    head = new HistoryNode();
                    HistoryNode last = head;
                    for (int index = 0; index < 2; index++) {
                        HistoryNode next = new HistoryNode();
                        next.next = last;
                        last.prev = next;
                        last = next;
                    }
                    head.next = last;
                    last.prev = head;
                    history = new ArrayList<>();
                }

                public boolean recordFrame(long time, List<ChildLayoutWatcher.ChildSnapshot> snapshot) {
                    // Only strictly later times are accepted, which also keeps the time between
                    // neighbouring nodes positive for velocityFrom.
                    if (time > head.time) {
                        head = head.next;
                        head.time = time;
                        // The oldest node is reused for the new frame: its old entries move out
                        // through history, it takes the incoming snapshot, and the caller's list
                        // is refilled with the old entries, which stay empty until three frames
                        // have been recorded.
                        history.addAll(head.points);
                        head.points.clear();
                        head.points.addAll(snapshot);
                        snapshot.clear();
                        snapshot.addAll(history);
                        history.clear();
                        return true;
                    } else {
                        return false;
                    }
                }

                public boolean isScrolling() {
                    // True whenever the two newest recorded layouts differ in count, in order or
                    // in any entry.
                    return head.differsFrom(head.prev);
                }

                public VelocitySample computeVelocity() {
                    VelocitySample sample = VelocitySample.obtain();
                    sample.time = 0;
                    sample.velocityX = 0;
                    sample.velocityY = 0;
                    // Needs three frames recorded since the last reset; otherwise every field of
                    // the sample stays zero.
                    if (head.time > 0 && head.prev.time > 0 && head.prev.prev.time > 0) {
                        // first is the newest velocity and second the one before it, both
                        // per-child averages in pixels per millisecond.
                        VelocitySample first = head.velocityFrom(head.prev);
                        VelocitySample second = head.prev.velocityFrom(head.prev.prev);
                        // An axis qualifies only if both velocities share a sign and the older one
                        // is at least a fraction of the newer: with threshold 20 and a newer
                        // velocity of 2 the ratio must reach 2 / 20 = 0.1, and from a newer
                        // velocity of 20 upward the older one must be at least as large.
                        if (first.velocityX * second.velocityX > 0
                                && second.velocityX / first.velocityX >= Math.min(Math.abs(first.velocityX / threshold), 1)) {
                            // Example: first 2 and second 4 average to 3; with 16 ms between the
                            // two newest frames, time becomes 16 * (1 - 2 / 3), truncated to 5.
                            sample.velocityX = (first.velocityX + second.velocityX) / 2;
                            sample.time = (long) ((head.time - head.prev.time) * (1 - first.velocityX / sample.velocityX));
                        }
                        if (first.velocityY * second.velocityY > 0
                                && second.velocityY / first.velocityY >= Math.min(Math.abs(first.velocityY / threshold), 1)) {
                            sample.velocityY = (first.velocityY + second.velocityY) / 2;
                            // When both axes qualify, the vertical time replaces the horizontal
                            // one.
                            sample.time = (long) ((head.time - head.prev.time) * (1 - first.velocityY / sample.velocityY));
                        }
                        // Both intermediate samples go back to the pool; the caller must recycle
                        // the returned one, as transformSnapshot does.
                        first.recycle();
                        second.recycle();
                    }
                    return sample;
                }

                public void resetHistory() {
                    // Walks the ring backwards from head and zeroes every node's time, leaving its
                    // points in place.
                    HistoryNode node = head;
                    do {
                        node.time = 0;
                        node = node.prev;
                    } while (node != head);
                }

                public static class VelocitySample {
                    /**
                     * Shared unbounded pool; recycle does not clear fields, so every obtain here
                     * is followed by resetting them to zero.
                     */
                    private static Queue<VelocitySample> pool = new LinkedList<>();

                    public long time;
                    public float velocityX;
                    public float velocityY;

                    public static VelocitySample obtain() {
                        return pool.size() > 0 ? pool.remove() : new VelocitySample();
                    }

                    public void recycle() {
                        pool.add(this);
                    }
                }

                private static class HistoryNode {
                    public HistoryNode prev;
                    public HistoryNode next;

                    public long time = 0;
                    public List<ChildLayoutWatcher.ChildSnapshot> points = new ArrayList<>();

                    /**
                     * Compares layouts entry by entry in list order using ChildSnapshot.equals;
                     * two nulls at the same index count as equal.
                     */
                    public boolean differsFrom(HistoryNode anotherNode) {
                        if (points.size() != anotherNode.points.size()) {
                            return true;
                        }
                        for (int index = 0; index < points.size(); index++) {
                            ChildLayoutWatcher.ChildSnapshot thisChild = points.get(index);
                            ChildLayoutWatcher.ChildSnapshot thatChild = anotherNode.points.get(index);
                            if (thisChild == null && thatChild == null) {
                                continue;
                            }
                            if (thisChild == null || thatChild == null) {
                                return true;
                            }
                            if (!thisChild.equals(thatChild)) {
                                return true;
                            }
                        }
                        return false;
                    }

                    public VelocitySample velocityFrom(HistoryNode anotherNode) {
                        VelocitySample sample = VelocitySample.obtain();
                        sample.time = 0;
                        sample.velocityX = 0;
                        sample.velocityY = 0;
                        // Positive, because recordFrame only admits strictly later times and
                        // computeVelocity requires all three times to be non-zero.
                        long duration = time - anotherNode.time;
                        List<ChildLayoutWatcher.ChildSnapshot> thisList = points,
                                thatList = anotherNode.points;
                        int count = 0;
                        for (ChildLayoutWatcher.ChildSnapshot thisChild : thisList) {
                            // Children in this frame without bounds or with a negative position
                            // are skipped; children in the other frame are matched only by equal
                            // position.
                            if (thisChild == null || thisChild.bounds == null || thisChild.position < 0) {
                                continue;
                            }
                            for (ChildLayoutWatcher.ChildSnapshot thatChild : thatList) {
                                if (thatChild == null || thatChild.bounds == null) {
                                    continue;
                                }
                                if (thisChild.position == thatChild.position) {
                                    // Movement of the left and top edges divided by the elapsed
                                    // time.
                                    float velocityX = (float) (thisChild.bounds.left - thatChild.bounds.left) / duration;
                                    float velocityY = (float) (thisChild.bounds.top - thatChild.bounds.top) / duration;
                                    // Running mean over matched pairs: velocities 0.625 then 1.25
                                    // give 0.625 after the first and 1.25 / 2 + 0.625 / 2 = 0.9375
                                    // after the second; with no match the sample stays zero.
                                    sample.velocityX = velocityX / (count + 1) + sample.velocityX * count / (count + 1);
                                    sample.velocityY = velocityY / (count + 1) + sample.velocityY * count / (count + 1);
                                    count++;
                                }
                            }
                        }
                        return sample;
                    }
                }
            }
        }
    }

    /**
     * Tells whether a list cannot scroll further toward its end, or toward its start when reverse
     * is true.
     */
    public static class ScrollableChecker {

        public interface ScrollableProvider {
            boolean isAtEdge(boolean reverse);
        }

        public static boolean isAtEdge(boolean reverse, View view) {
            if (view instanceof ScrollableProvider) {
                return isAtEdgeProvided(reverse, (ScrollableProvider) view);
            } else if (view instanceof RecyclerView) {
                return isAtEdgeRecycler(reverse, (RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return isAtEdgeAdapter(reverse, (AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean isAtEdgeProvided(boolean reverse, ScrollableProvider scrollableProvider) {
            return scrollableProvider.isAtEdge(reverse);
        }

        private static boolean isAtEdgeRecycler(boolean reverse, RecyclerView recyclerView) {
            if (OrientationUtil.isHorizontal(recyclerView)) {
                // This returns true when the view cannot scroll further in
                // that direction, meaning it sits at the end (or at the start when reverse is
                // set).
                return !recyclerView.canScrollHorizontally(!reverse ? 1 : -1);
            } else {
                return !recyclerView.canScrollVertically(!reverse ? 1 : -1);
            }
        }

        private static boolean isAtEdgeAdapter(boolean reverse, AdapterView recyclerView) {
            if (OrientationUtil.isHorizontal(recyclerView)) {
                // Same rule as for RecyclerView, using the AdapterView's own scroll checks.
                return !recyclerView.canScrollHorizontally(!reverse ? 1 : -1);
            } else {
                return !recyclerView.canScrollVertically(!reverse ? 1 : -1);
            }
        }

    }

    /**
     * Hands a touch event given in the coordinates of the list's parent to the list itself.
     */
    public static class TouchForwarder {

        public interface TouchProvider {
            boolean dispatchTouch(MotionEvent event);
        }

        public static boolean dispatchTouch(MotionEvent event, View view) {
            if (view instanceof TouchProvider) {
                return dispatchTouchProvided(event, (TouchProvider) view);
            } else if (view instanceof RecyclerView) {
                return dispatchRecycler(event, (RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return dispatchAdapter(event, (AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean dispatchTouchProvided(MotionEvent event, TouchProvider touchProvider) {
            return touchProvider.dispatchTouch(event);
        }

        private static boolean dispatchRecycler(MotionEvent event, RecyclerView recyclerView) {
            ViewParent parent = recyclerView.getParent();
            if (parent instanceof View) {
                // Converts to the list's own coordinates by adding the parent's scroll and
                // removing the list's position and translation; for example, parent scrollY 0, top
                // 100 and translationY 30 move y 250 to 120. The event is changed in place, so the
                // caller sees the shifted coordinates afterwards.
                event.offsetLocation(((View) parent).getScrollX() - recyclerView.getLeft() - recyclerView.getTranslationX(),
                        ((View) parent).getScrollY() - recyclerView.getTop() - recyclerView.getTranslationY());
                return recyclerView.dispatchTouchEvent(event);
            } else {
                return false;
            }
        }

        private static boolean dispatchAdapter(MotionEvent event, AdapterView adapterView) {
            ViewParent parent = adapterView.getParent();
            if (parent instanceof View) {
                event.offsetLocation(((View) parent).getScrollX() - adapterView.getLeft() - adapterView.getTranslationX(),
                        ((View) parent).getScrollY() - adapterView.getTop() - adapterView.getTranslationY());
                return adapterView.dispatchTouchEvent(event);
            } else {
                return false;
            }
        }

    }

    /**
     * Tells whether the laid-out children come within prefetch items of the adapter's last item.
     */
    public static class EndReachChecker {

        public interface EndReachProvider {
            boolean reachedEnd(int prefetchCount);
        }

        public static boolean isAtEnd(int prefetch, View view) {
            if (view instanceof EndReachProvider) {
                return isAtEndProvided(prefetch, (EndReachProvider) view);
            } else if (view instanceof RecyclerView) {
                return isRecyclerAtEnd(prefetch, (RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return isAdapterAtEnd(prefetch, (AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean isAtEndProvided(int prefetch, EndReachProvider endReachProvider) {
            return endReachProvider.reachedEnd(prefetch);
        }

        private static boolean isRecyclerAtEnd(int prefetch, RecyclerView recyclerView) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                // Index that counts as near the end: 20 items with prefetch 3 give 16, so any
                // attached child at position 16 or later returns true. When the count is not
                // larger than prefetch, including an empty adapter with a non-negative prefetch,
                // the index is negative and the answer is true at once.
                int realPrefetch = adapter.getItemCount() - 1 - prefetch;
                if (realPrefetch < 0) {
                    return true;
                } else {
                    for (int index = recyclerView.getChildCount() - 1; index >= 0; index--) {
                        View child = recyclerView.getChildAt(index);
                        if (child != null && recyclerView.getChildAdapterPosition(child) >= realPrefetch) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                // A list with no adapter is never at its end.
                return false;
            }
        }

        private static boolean isAdapterAtEnd(int prefetch, AdapterView adapterView) {
            Adapter adapter = adapterView.getAdapter();
            if (adapter != null) {
                // Same rule, using the adapter's count and getPositionForView.
                int realPrefetch = adapter.getCount() - 1 - prefetch;
                if (realPrefetch < 0) {
                    return true;
                } else {
                    for (int index = adapterView.getChildCount() - 1; index >= 0; index--) {
                        View child = adapterView.getChildAt(index);
                        if (child != null && adapterView.getPositionForView(child) >= realPrefetch) {
                            return true;
                        }
                    }
                    return false;
                }
            } else {
                return false;
            }
        }

    }

    /**
     * Asks a list's adapter to rebind its items and reports whether a notification was sent.
     */
    public static class DataNotifier {

        public interface Notifiable {
            void notifyChanged();
        }

        public static boolean notifyDataChanged(View view) {
            if (view instanceof Notifiable) {
                return notifyProvided((Notifiable) view);
            } else if (view instanceof RecyclerView) {
                return notifyRecycler((RecyclerView) view);
            } else if (view instanceof AdapterView) {
                return notifyAdapter((AdapterView) view);
            } else {
                return false;
            }
        }

        private static boolean notifyProvided(Notifiable notifiable) {
            notifiable.notifyChanged();
            return true;
        }

        private static boolean notifyRecycler(RecyclerView recyclerView) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

        private static boolean notifyAdapter(AdapterView adapterView) {
            Adapter adapter = adapterView.getAdapter();
            // Only BaseAdapter offers notifyDataSetChanged here; any other Adapter, or none,
            // returns false.
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }

    }
}
