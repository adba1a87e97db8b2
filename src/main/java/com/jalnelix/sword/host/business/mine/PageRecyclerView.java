/*
 * A RecyclerView that snaps horizontal scrolling to whole pages, each as wide as the view.
 * onScrolled keeps a running scroll position and the distance moved while the finger drags. When
 * scrolling goes idle after a drag, onScrollStateChanged picks a 1-based target page from the drag
 * direction and smooth-scrolls to its left edge. A third of the measured width is the threshold: a
 * shorter drag snaps back to the page it started from.
 */
package com.jalnelix.sword.host.business.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PageRecyclerView extends RecyclerView {

    /**
     * currentPage is 1-based, so page n starts at scroll x = (n - 1) * width.
     */
    private Context context = null;
    private PageAdapter pageAdapter = null;  //Adapter
    private float dragOffset = 0; //手指拖拽的距离
    private float totalScroll = 0; //RecyclerView的scrollX
    private int pageWidth;
    private int startPage = 1; //开始的页码
    private int columns = 3; //分页显示的列数;
    private int lastPage = 0; //末页
    private int currentPage = 1; //当前页
    private int pageMargin = 0; //页码间间隔
    private int reservedOffset = 0;

    //处于滑动状态0,1,2
    private int scrollState = SCROLL_STATE_IDLE;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPageMargin(int margin){
        this.pageMargin = margin;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // pageWidth is the snap threshold, a third of the width, not the width of a page.
        pageWidth = getMeasuredWidth() / 3;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that is not a PageAdapter; null
        // passes through.
        pageAdapter = (PageAdapter) adapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case SCROLL_STATE_IDLE:
                // Example with width 900 and threshold 300, starting on page 3 at scroll 1800:
                // dragging back 200 gives ceil(1600 / 900) = 2, and 1800 - 1600 = 200 < 300, so
                // the page stays 3 and the view scrolls +200; dragging back 400 gives 1800 - 1400
                // = 400, so page 2 is chosen and the view scrolls -500 to 900.
                if (this.dragOffset != 0) {//rollback
                    this.scrollState = SCROLL_STATE_IDLE;
                    if (this.dragOffset < 0) {
                        //上一页
                        currentPage = (int) Math.ceil((float) totalScroll / (float) getWidth());
                        if (currentPage * getWidth() - totalScroll < pageWidth) {
                            currentPage++;
                        }
                    } else {
                        //下一页
                        currentPage = (int) Math.ceil((float) totalScroll / (float) getWidth()) + 1;
                        lastPage = (int) Math.ceil((float) computeHorizontalScrollRange() / (float) getWidth());
                        if (currentPage <= lastPage) {
                            if (totalScroll - (currentPage - 2) * getWidth() < pageWidth) {
                                currentPage--;
                            }
                        } else {
                            currentPage = lastPage;
                        }
                    }
                    int targetGoScrollX = (int) ((currentPage - 1) * getWidth() - totalScroll);
                    this.smoothScrollBy(targetGoScrollX, 0);
                    // Clearing the drag distance stops the idle state that follows the snap scroll
                    // from snapping again, since settling movement is not added to it.
                    dragOffset = 0;
                }
                break;
            case SCROLL_STATE_DRAGGING:
                this.scrollState = SCROLL_STATE_DRAGGING;
                break;
            case SCROLL_STATE_SETTLING:
                this.scrollState = SCROLL_STATE_SETTLING;
                break;
            default:
                break;
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // The sum of every horizontal delta since creation, used as the current scroll position.
        totalScroll += dx;
        if (scrollState == SCROLL_STATE_DRAGGING) {
            dragOffset += dx;
        }
        super.onScrolled(dx, dy);
    }

    /**
     * Declares paging fields for subclasses, defaulting to 2 rows and 3 columns; it adds no
     * behaviour to RecyclerView.Adapter.
     */
    public static abstract class PageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        int baseIndex = 0;
        protected int pageSize = 0;
        protected int pageIndex = 0;
        protected int rowCount = 2;
        protected int colCount = 3;
    }
}
