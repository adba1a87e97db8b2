/*
 * Builds one page of the collection grid: a RecyclerView inside a RefreshView with a vertical
 * GridLayoutManager, fed by a CollectionIconAdapter wrapped with a thin spacer header and footer.
 * The page owns the adapter; setPageIcons hands it a list, and setOnIconClickListener passes the
 * listener through to it. Column count and side padding depend on orientation and are read once,
 * when the views are built.
 */
package com.jalnelix.sword.keyboard.business.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.constraint.ConstraintUtil;
import com.jalnelix.wrapper.recycler.HeaderFooterAdapter;

import java.util.List;

public class CollectionPageView extends FrameLayout{

    private RecyclerView recyclerView;
    private IconClickListener iconClickListener;
    private CollectionIconAdapter adapter;
    private GridLayoutManager layoutManager;

    public CollectionPageView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CollectionPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_collection_page, this);
        RefreshView refreshView = findViewById(R.id.ime_collection_page_root);
        refreshView.setTouchInterceptEnabled(true);
        recyclerView = findViewById(R.id.ime_collection_page_rec);
        // With no item animator, a full data reset redraws at once without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);

        boolean isPortrait = UiScale.isPortrait(getContext());
        // Portrait shows 4 icons per row and landscape shows 6.
        int spanCount = isPortrait ? 4 : 6;
        float paddingH = isPortrait ? 13.2f : 21.29f;
        // The padding is given in scaled units and converted to pixels for the current screen.
        int paddingHorizontal = (int) ConstraintUtil.scaleToScreen(getContext(), paddingH);
        recyclerView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Height of the empty spacer views above and below the grid.
        int extraViewHeight = (int)ConstraintUtil.scaleToScreen(getContext(), 3.5f);
        adapter = new CollectionIconAdapter();
        View leftView = new View(getContext());
        leftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extraViewHeight));
        View rightView = new View(getContext());
        rightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extraViewHeight));
        // The spacers are full-width plain views placed around the icon adapter.
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(adapter).addHeaderView(leftView).addFooterView(rightView);
        recyclerView.setAdapter(headerFooterAdapter);
        // header and footer span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
                // Position 0 and the last position are the spacers. For example, with 4 columns
                // and 9 positions, 0 and 8 take all 4 spans and 1 to 7 take one each, so a spacer
                // never shares a row with icons.
                if(position == 0 || position == count - 1){
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * The adapter copies icons, so later changes to the passed list need another call.
     */
    public void setPageIcons(int pageIndex, List<Pair<Integer, Boolean>> icons){
        adapter.setIcons(icons);
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwarded to the adapter, whose holders read it on each tap; passing null stops taps from
     * being forwarded.
     */
    public void setOnIconClickListener(IconClickListener listener){
        this.iconClickListener = listener;
        adapter.setOnIconClickListener(iconClickListener);
    }
}
