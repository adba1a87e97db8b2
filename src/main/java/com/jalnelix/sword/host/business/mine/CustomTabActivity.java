/*
 * Lets the user choose which icon ids appear in a horizontal toolbar strip of at most four and
 * which stay in a paged grid below with four columns and eight cells per page. loadTabs splits the
 * stored ids by sign into visible grid items and hidden items, and takes the toolbar ids as
 * stored; both adapters then read these activity lists directly. Tapping a grid cell in edit mode
 * moves its id to the toolbar, tapping a toolbar icon removes it and rebuilds the grid from
 * allTabs, and leaving edit mode writes both lists back through saveTabs.
 */
package com.jalnelix.sword.host.business.mine;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.toolbar.ToolbarResources;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.host.business.mine.helper.DragCallback;
import com.jalnelix.sword.host.business.mine.helper.TabDragHelper;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.sword.keyboard.business.collection.view.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class CustomTabActivity extends IMEBaseActivity {
    private RecyclerView toolbarRecycler; //工具栏
    private ToolbarAdapter toolbarAdapter; //工具栏Adapter

    private ViewPager viewPager; //底下卡片区
    private CircleIndicator indicator;
    private TaskPagerAdapter pagerAdapter;

    private DragCallback tabEditHelper;
    private TabDragHelper toolbarTouchHelper;

    /**
     * Fixed catalogue of the thirteen ids 2 to 14; it is read only when a toolbar icon is removed,
     * to rebuild taskItems.
     */
    private List<Integer> allTabs = new ArrayList<>();//所有图标
    /**
     * Starts true, so the screen opens in edit mode and setupTitleAction labels the button to
     * match.
     */
    private boolean editing = true; //是否在编辑态

    /**
     * toolbarItems holds the strip's ids in display order; taskItems holds the positive ids shown
     * in the grid; hiddenItems holds the negative ids, which are never shown but are kept so
     * saveTabs writes them back.
     */
    private List<Integer> toolbarItems = new ArrayList<>();
    private List<Integer> taskItems = new ArrayList<>();
    private List<Integer> hiddenItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tab);

        // loadTabs must run before initViews, because initPager sizes the pager and indicator from
        // taskItems.
        initAllTabs();
        setupTitleAction();

        loadTabs();
        initViews();
    }

    private void initAllTabs(){
        allTabs.add(2);
        allTabs.add(3);
        allTabs.add(4);
        allTabs.add(5);
        allTabs.add(6);
        allTabs.add(7);
        allTabs.add(8);
        allTabs.add(9);
        allTabs.add(10);
        allTabs.add(11);
        allTabs.add(12);
        allTabs.add(13);
        allTabs.add(14);
    }

    @Override
    protected String getTitleText() {
        return "自定义工具栏";
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.ime_base_layout;
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.ime_base_bg;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }


    private void initViews() {
        toolbarRecycler = (RecyclerView) findViewById(R.id.ime_custom_tab_toolbar_rec);
        toolbarRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        indicator = (CircleIndicator) findViewById(R.id.ime_custom_tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.ime_custom_tab_main_task_viewpager);
        // The pager is set up before the toolbar list; its notifyDataSetChanged needs the
        // indicator found just above.
        initPager();

        initToolbarList();
    }

    private void initToolbarList() {
        toolbarRecycler.setHasFixedSize(true);
        toolbarAdapter = new ToolbarAdapter();
        toolbarRecycler.setAdapter(toolbarAdapter);

        tabEditHelper = new DragCallback(toolbarAdapter);
        tabEditHelper.setDragEnabled(editing);
        toolbarTouchHelper = new TabDragHelper(tabEditHelper);
        toolbarTouchHelper.attachToRecyclerView(toolbarRecycler);
    }

    private void initPager() {
        pagerAdapter = new TaskPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(indicator);

        // This goes through the overridden notifyDataSetChanged, which already sets the indicator;
        // the two lines after it reset the indicator to the first page.
        pagerAdapter.notifyDataSetChanged();
        indicator.setCount(getPageCount());
        indicator.setActivePage(0);
    }

    /**
     * Divides taskItems by 8 rounding up, with a minimum of one page: 0 items give 1, 13 give (13
     * + 8) / 8 = 2, and 16 give 16 / 8 = 2.
     */
    private int getPageCount() {
        int pageCount = 1;
        if (null != taskItems && taskItems.size() != 0) {
            //Divide page by 8,Rounded up
            pageCount = (taskItems.size() % 8 == 0) ? taskItems.size() / 8 : (taskItems.size() + 8) / 8;
        }
        return pageCount;
    }


    /**
     * Ids equal to zero fall into neither list and are dropped: a stored first list of [3, -5, 0,
     * 7] gives taskItems [3, 7] and hiddenItems [-5].
     */
    private void loadTabs() {
        taskItems.clear();
        toolbarItems.clear();
        hiddenItems.clear();
        Pair<List<Integer>, List<Integer>> choseItems = IconConfigStore.loadIconsWithoutDefault();
        List<Integer> chosedStatusList = choseItems.first;
        int size = chosedStatusList.size();
        for (int i = 0; i < size; i++) {
            Integer chosedStatus = chosedStatusList.get(i);
            if (chosedStatus > 0) {
                taskItems.add(chosedStatus);
            }
            if (chosedStatus < 0) {
                hiddenItems.add(chosedStatus);
            }
        }

        toolbarItems.addAll(choseItems.second);
    }

    //编辑工具栏
    private void setupTitleAction() {
        setMoreText("完成");
        setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editing is cleared before saveTabs, so that refresh redraws cells without edit
                // backgrounds and drag handles; entering edit mode only needs the redraw.
                if (editing) {
                    setMoreText("编辑");
                    editing = false;
                    saveTabs();
                    tabEditHelper.setDragEnabled(false);
                } else {
                    setMoreText("完成");
                    editing = true;
                    refreshAdapters();
                    tabEditHelper.setDragEnabled(true);
                }
            }
        });
    }

    /**
     * The saved pair mirrors what loadTabs reads: the first list carries visible ids followed by
     * hidden ones, to be split again by sign, and the second carries the toolbar ids in their
     * current order.
     */
    private void saveTabs() {
        pagerAdapter.notifyDataSetChanged();
        toolbarAdapter.notifyDataSetChanged();
        List<Integer> taskList = new ArrayList<>();

        taskList.addAll(taskItems);
        taskList.addAll(hiddenItems);

        List<Integer> toolbarList=new ArrayList<>();
        toolbarList.addAll(toolbarItems);
        Pair<List<Integer>, List<Integer>> pair = new Pair<>(taskList,toolbarList);
        IconConfigStore.saveIcons(pair);
    }

    private void refreshAdapters() {
        pagerAdapter.notifyDataSetChanged();
        toolbarAdapter.notifyDataSetChanged();
    }

    /**
     * bindItem receives an absolute index into taskItems, not the page-local position.
     */
    private abstract class BaseTaskViewHolder extends RecyclerView.ViewHolder {
        public BaseTaskViewHolder(View itemView) {
            super(itemView);
        }


        abstract void bindItem(RecyclerView.ViewHolder holder, int position);
    }

    private class MainTaskViewHolder extends BaseTaskViewHolder {
        private ImageView icon;
        private TextView label;

        public MainTaskViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ime_custom_tab_main_task_item_iv);
            label = (TextView) itemView.findViewById(R.id.ime_custom_tab_main_task_item_tv);
        }

        @Override
        void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (editing) {
                icon.setBackgroundResource(R.drawable.ime_custom_tab_item_bg);
            } else {
                icon.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            // position here already includes the page offset added by bindTaskHolder.
            int icon_id = taskItems.get(position);
            label.setText(ToolbarResources.getToolbarTitle(icon_id));
            icon.setImageResource(ToolbarResources.getGridIcon(icon_id));
        }
    }

    /**
     * The drag handle is visible only in edit mode, and the icon background switches the same way
     * as the grid cells.
     */
    private class ToolbarViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView dragIcon;

        public ToolbarViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ime_custom_tab_toolbar_item_iv);
            dragIcon = (ImageView) itemView.findViewById(R.id.ime_custom_tab_toolbar_item_drag_iv);
        }

        void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (editing) {
                iconView.setBackgroundResource(R.drawable.ime_custom_tab_item_bg);
                dragIcon.setVisibility(View.VISIBLE);
            } else {
                iconView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                dragIcon.setVisibility(View.GONE);
            }
            int icon_id = toolbarItems.get(position);
            iconView.setImageResource(ToolbarResources.getToolbarIcon(icon_id));
        }
    }

    /**
     * Each page is a fresh RecyclerView grid built from a slice of taskItems, and getItemPosition
     * returns POSITION_NONE so every notifyDataSetChanged rebuilds all pages; this is how moves
     * between toolbar and grid show up.
     */
    private class TaskPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // RecyclerView w/ GridLayoutManager
            int page = position;
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); //取消边缘光晕
            GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(),4,GridLayoutManager.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager); //采用网格布局，每行4个
            recyclerView.setHasFixedSize(true);

            List<Integer> items = new ArrayList<>();
           // Copies at most eight ids starting at page * 8: with 13 items, page 1 copies indices 8
           // to 12, five ids.
           int start = page * 8 ;
            for(int i = 0,j=start;i < 8 && j < taskItems.size();i++,j++){
                items.add(taskItems.get(j));
            }
            //传入每页的数据
            TaskGridAdapter adapter = new TaskGridAdapter(items);
            // Both fields get the page number: page supplies the offset for binding and moves,
            // pageIndex the offset for clicks.
            adapter.setPage(position); //设置当前是第几页
            adapter.setPageIndex(position);
            recyclerView.setAdapter(adapter);
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Takes the last activated indicator child as the current page and clamps it to the new
         * count; on the second page with 9 items, moving one to the toolbar leaves 8 items and 1
         * page, so the active index drops from 1 to 0.
         */
        @Override
        public void notifyDataSetChanged() {
            int activeIndex = 0;
            int counts = indicator.getChildCount();
            for(int i = 0;i < counts;i++){
                View v = indicator.getChildAt(i);
                if(v.isActivated()){
                    activeIndex = i;
                }
            }

            if(activeIndex >= getCount()){
                activeIndex = getCount() - 1;
            }

            indicator.setCount(getCount());
            indicator.setActivePage(activeIndex);
            super.notifyDataSetChanged();
        }
    }


    /**
     * Holds only its page's slice for counting and isEnabledItem, while binding and moves index
     * the activity's taskItems with the page offset.
     */
    private class TaskGridAdapter extends RecyclerView.Adapter implements TabDragHelper.ItemMoveListener {
        private List<Integer> items = new ArrayList<>();
        private int page;
        private int pageIndex;

        public TaskGridAdapter(List<Integer> list) {
            items = list;
        }

        public void setPageIndex(int index){
            pageIndex = index;
        }

        public void setPage(int page) {
            this.page = page;
        }

        @Override
        public BaseTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTaskHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTaskHolder((BaseTaskViewHolder) holder, position);
        }

        /**
         * 可点击的item
         */
        public boolean isEnabledItem(int position) {
            return items.get(position) > 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public BaseTaskViewHolder createTaskHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View root = inflater.inflate(R.layout.view_item_custom_main_task, parent, false);
            // Each cell is half the parent's height, so two rows of four fill a page, matching the
            // eight items per page used elsewhere.
            GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 2);
            root.setLayoutParams(lp);
            return new MainTaskViewHolder(root);
        }

        public void bindTaskHolder(final BaseTaskViewHolder holder, int position) {
            // For example, the cell at position 3 on page 1 binds taskItems index 8 + 3 = 11.
            final int finalPosition = page * 8 + position; //为了获取加入工具栏的图标，所以加上偏移量
            holder.bindItem(holder, finalPosition);
            if (editing) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // At four toolbar items any further tap only shows a toast, keeping
                            // the strip at its four quarter-width slots.
                            if (toolbarItems.size() == 4) {
                                //保护工作
                                Toast.makeText(CustomTabActivity.this, "工具栏不能多于四项", Toast.LENGTH_SHORT).show();
                            } else {
                                if (isEnabledItem(adapterPosition)) { //且这一项可移入
                                    //所以得加上偏移量
                                    toolbarItems.add(taskItems.get(adapterPosition + pageIndex * 8));
                                    // remove(int) drops by index after the id is copied into the
                                    // toolbar; both adapters are then refreshed, and the pager
                                    // rebuilds every page.
                                    taskItems.remove(adapterPosition + pageIndex * 8);
                                    toolbarAdapter.notifyDataSetChanged();
                                    pagerAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(CustomTabActivity.this, "此项无法加到工具栏中", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                });
            }
        }

        /**
         * The view is told of the move first, then the list is updated to match.
         */
        @Override
        public void onItemMove(int from, int to) {
            notifyItemMoved(from, to);
            moveItem(from, to);
        }

        /**
         * The guard reduces to from == to. The id is removed by value, the first equal entry, then
         * reinserted at the absolute target: on page 0, moving from 1 to 3 in [2, 3, 4, 5] gives
         * [2, 4, 5, 3].
         */
        private void moveItem(int from, int to) {
            if (page * 8 + from == page * 8 + to) {
                return;
            }
            Integer integer = taskItems.get(page * 8 + from);
            taskItems.remove(integer);
            taskItems.add(page * 8 + to, integer);
        }
    }


    private class ToolbarAdapter extends RecyclerView.Adapter implements TabDragHelper.ItemMoveListener {

        @Override
        public ToolbarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createToolbarHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindToolbarHolder((ToolbarViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return toolbarItems.size();
        }

        public ToolbarViewHolder createToolbarHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View root = inflater.inflate(R.layout.view_item_custom_toolbar, parent, false);
            // Each icon is a quarter of the strip's width, so four items fill it.
            GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(parent.getWidth() / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(lp);
            return new ToolbarViewHolder(root);
        }

        public void bindToolbarHolder(final ToolbarViewHolder holder, int position) {
            holder.bindItem(holder, position);
            // The listener is attached on every bind but acts only in edit mode.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing) {
                        final int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // After the removal the grid is rebuilt in catalogue order from
                            // allTabs minus the toolbar ids, so any earlier grid ordering is lost:
                            // with toolbar [3, 7], tapping 3 leaves [7] and a grid of the other
                            // twelve ids, which is two pages.
                            toolbarItems.remove(adapterPosition);
                            taskItems.clear();
                            for (int i = 0; i < allTabs.size(); i++) {
                                Integer tab = allTabs.get(i);
                                if (!toolbarItems.contains(tab)) {
                                    taskItems.add(allTabs.get(i));
                                }
                            }
                            toolbarAdapter.notifyDataSetChanged();
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public void onItemMove(int from, int to) {
            notifyItemMoved(from, to);
            moveToolbarItem(from, to);
        }

        /**
         * Removal is by value, then the id is reinserted at the target: moving from 0 to 2 in [3,
         * 7, 9] gives [7, 9, 3].
         */
        private void moveToolbarItem(int from, int to) {
            if (from == to) {
                return;
            }
            Integer tab = toolbarItems.get(from);
            toolbarItems.remove(tab);
            toolbarItems.add(to, tab);
        }
    }
}
