/*
 * Watches a ViewGroup and, on every pre-draw pass while it is attached to a window, captures one
 * snapshot per child (child index, adapter position, bounds). It passes that list to a callback,
 * which can reposition children before the frame is drawn. attach() builds the watcher and
 * registers it for attach-state changes; attaching adds the pre-draw listener and detaching
 * removes it, and an AttachListener is told of each change. Snapshot lists and items come from
 * static queues shared by all watchers, and whatever list the callback returns is cleared and
 * reused, so it must not be kept past the call.
 */
package com.jalnelix.uikit.predraw;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.jalnelix.uikit.util.ViewBounds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 为ViewGroup提供布局监听功能，在onPreDraw时生成新的子节点信息，并提供给外部作布局动画的能力
 */
public class ChildLayoutWatcher implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public interface SnapshotTransform {
        /**
         * 根据当前子节点的快照，对其进行布局变化
         *
         * @param modified 当前子节点的快照
         * @return 处理后的快照列表，将被回收；为null时不回收
         */
        List<ChildSnapshot> transformSnapshot(List<ChildSnapshot> modified);
    }


    /**
     * A callback implementing this is also told true right after the pre-draw listener is added
     * and false right after it is removed; the constructor's immediate attach counts too.
     */
    public interface AttachListener extends SnapshotTransform {
        void onAttachedChanged(boolean attached);
    }


    public static class ChildSnapshot implements Comparable {
        /**
         * Pools shared by every watcher: recycle() feeds them and snapshot() takes from them
         * before allocating, so a steady child count allocates nothing per frame. tmpRect is
         * scratch space for the group's own screen bounds.
         */
        private static Queue<List<ChildSnapshot>> listPool;
        private static Queue<ChildSnapshot> itemPool;
        private static Rect tmpRect;

        static {
            listPool = new LinkedList<>();
            itemPool = new LinkedList<>();

            tmpRect = new Rect();
        }

        /**
         * -1 marks an item that has not been filled yet; snapshot() overwrites both fields on
         * reuse. position can also stay -1 when a RecyclerView child has no adapter position.
         */
        public int index = -1;
        public int position = -1;

        public Rect bounds;// 子节点的位置，absoluteBounds为false时相对于ViewGroup

        public ChildSnapshot() {
            this.bounds = new Rect();
        }

        // region 快照的创建与回收

        protected static List<ChildSnapshot> snapshot(boolean absoluteBounds, ViewGroup viewGroup) {
            List<ChildSnapshot> snapshot;
            ChildSnapshot item;

            // Absolute mode keeps each child's screen rectangle as is; the other mode subtracts
            // the group's screen origin, so bounds are relative to the group.
            if (absoluteBounds) {
                snapshot = listPool.size() > 0 ? listPool.remove() : new ArrayList<ChildSnapshot>();

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    item = itemPool.size() > 0 ? itemPool.remove() : new ChildSnapshot();

                    item.index = i;
                    item.position = positionOf(viewGroup, i);
                    ViewBounds.getScreenBounds(viewGroup.getChildAt(i), item.bounds);

                    snapshot.add(item);
                }
            } else {
                ViewBounds.getScreenBounds(viewGroup, tmpRect);

                snapshot = listPool.size() > 0 ? listPool.remove() : new ArrayList<ChildSnapshot>();

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    item = itemPool.size() > 0 ? itemPool.remove() : new ChildSnapshot();

                    item.index = i;
                    item.position = positionOf(viewGroup, i);
                    ViewBounds.getScreenBounds(viewGroup.getChildAt(i), item.bounds);

                    // Example: a group on screen at left 100, top 200 and a child on screen at
                    // (110, 260, 210, 360) give relative bounds (10, 60, 110, 160).
                    item.bounds.set(item.bounds.left - tmpRect.left,
                            item.bounds.top - tmpRect.top,
                            item.bounds.right - tmpRect.left,
                            item.bounds.bottom - tmpRect.top);

                    snapshot.add(item);
                }
            }

            return snapshot;
        }

        /**
         * Items go back to the item pool before the list is cleared, and then the empty list goes
         * to the list pool. A null return from the callback skips this, leaving that list and its
         * items out of the pools.
         */
        protected static void recycle(List<ChildSnapshot> snapshot) {
            if (snapshot != null) {
                itemPool.addAll(snapshot);
                snapshot.clear();
                listPool.add(snapshot);
            }
        }

        /**
         * AdapterView and RecyclerView children map to their adapter position, so a snapshot can
         * follow an item across frames even when it lands in another child slot; any other group
         * uses the child index.
         */
        private static int positionOf(ViewGroup viewGroup, int childIndex) {
            if (viewGroup instanceof AdapterView) {
                return ((AdapterView) viewGroup).getPositionForView(viewGroup.getChildAt(childIndex));
            } else if (viewGroup instanceof RecyclerView) {
                return ((RecyclerView) viewGroup).getChildAdapterPosition(viewGroup.getChildAt(childIndex));
            } else {
                return childIndex;
            }
        }

        // endregion

        // region Override Items

        @Override
        public boolean equals(Object otherObject) {
            // Two snapshots match only if index, position and bounds all agree; two null bounds
            // count as equal, but one null bound does not.
            if (otherObject instanceof ChildSnapshot) {
                if (this.index != ((ChildSnapshot) otherObject).index) {
                    return false;
                } else if (this.position != ((ChildSnapshot) otherObject).position) {
                    return false;
                }

                if (bounds != null && ((ChildSnapshot) otherObject).bounds != null) {
                    if (!bounds.equals(((ChildSnapshot) otherObject).bounds)) {
                        return false;
                    }
                } else if (!(bounds == null && ((ChildSnapshot) otherObject).bounds == null)) {
                    return false;
                }

                return true;
            }
            return false;
        }

        @Override
        public int compareTo(Object otherObject) {
            return compareByPosition((ChildSnapshot) otherObject);
        }

        /**
         * Sorts by adapter position and breaks ties by child index; e.g. position 3 index 0 comes
         * before position 3 index 2, and both come after position 2.
         */
        public int compareByPosition(ChildSnapshot other) {
            if (this.position != other.position) {
                return this.position - other.position;
            }
            return this.index - other.index;
        }


        // endregion
    }

    // region 变换回调的注册

    public static void attach(ViewGroup viewGroup, SnapshotTransform callback) {
        // A null group or callback registers nothing. Watchers made here always use bounds
        // relative to the group.
        if (viewGroup != null && callback != null) {
            viewGroup.addOnAttachStateChangeListener(new ChildLayoutWatcher(false, viewGroup, callback));
        }
    }

    // endregion

    private boolean absoluteBounds;
    private ViewGroup viewGroup;
    private SnapshotTransform callback;

    /**
     * Guards against adding or removing the pre-draw listener twice when attach and detach events
     * repeat.
     */
    private boolean listening = false;

    private ChildLayoutWatcher(boolean absoluteBounds, ViewGroup viewGroup, SnapshotTransform callback) {
        this.absoluteBounds = absoluteBounds;
        this.viewGroup = viewGroup;
        this.callback = callback;

        // A group already on screen gets no attach event, so listening starts here instead;
        // otherwise it waits for onViewAttachedToWindow.
        if (ViewCompat.isAttachedToWindow(this.viewGroup)) {
            onViewAttachedToWindow(null);
        }
    }


    // region View的Attach和PreDraw监听

    private static boolean preDrawAllowed = true;

    // region 监听ViewGroup是否Attached到屏幕上，根据Attach状态添加或删除PreDraw监听

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!listening) {
            listening = true;
            viewGroup.getViewTreeObserver().addOnPreDrawListener(this);

            if (callback instanceof AttachListener) {
                ((AttachListener) callback).onAttachedChanged(listening);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (listening) {
            listening = false;
            viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);

            if (callback instanceof AttachListener) {
                ((AttachListener) callback).onAttachedChanged(listening);
            }
        }
    }

    // endregion

    // region 监听ViewGroup的PreDraw，每次PreDraw时都刷新一次子节点快照列表

    @Override
    public boolean onPreDraw() {
        // Reset before the callback runs; the returned value tells the view tree whether to go on
        // with this draw.
        preDrawAllowed = true;

        List<ChildSnapshot> snapshot = ChildSnapshot.snapshot(absoluteBounds, viewGroup);
        snapshot = callback.transformSnapshot(snapshot);
        // The list returned by the callback is the one recycled, not necessarily the one passed
        // in, so a callback that builds a new list hands that one to the pools.
        ChildSnapshot.recycle(snapshot);

        return preDrawAllowed;
    }

    // endregion

    // endregion
}
