/*
 * Backs a RecyclerView list of PinyinIndex entries for one category, given by id and name in the
 * constructor, with the same normal and sort modes as the category list. In normal mode a row tap
 * opens a detail page with the entry's fields and the more button opens a popup. Entering sort
 * mode snapshots each entry's id and priority into items, drag steps through onItemMoved reorder
 * that snapshot and collect PendingMove records, and checkbox taps collect entry ids in
 * selectedIds. Rows are drawn through contentAt, which follows the snapshot's order while it
 * matches the data.
 */
package com.jalnelix.sword.host.business.usefulword.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.reply.model.PinyinIndex;
import com.jalnelix.sword.host.business.usefulword.view.PopupMenu;
import com.jalnelix.wrapper.PositionHelper;

import io.realm.OrderedRealmCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description：常用语内容的adapter
 */
public class ContentAdapter extends CategoryViewState<ContentAdapter.FastOrderStore, PinyinIndex> implements ItemDragCallback.OnItemMovedListener {
  /*
   * 选中项
   */
  private Set<Long> selectedIds = new HashSet<>();

  /*
   * 记录拖动顺序
   */
  private List<PendingMove> pendingMoves = new ArrayList<>();

  /**
   * 所在分组id
   */
  private long categoryId;
  /**
   * 所在分组名
   */
  private String categoryName;
  /*
   * 操作事件回调
   */
  private CategoryItemActionListener listener;
  /**
   * 更多操作的弹窗
   */
  private PopupMenu popupMenu;
  /**
   * 拖动排序用的ItemTouchHelper
   */
  private ItemTouchHelper touchHelper;

  /**
   * categoryId and categoryName are only forwarded in the Bundle on a row tap; the listener is
   * called on each accepted checkbox toggle.
   */
  public ContentAdapter (OrderedRealmCollection<PinyinIndex> data, long categoryId, String categoryName,
                        CategoryItemActionListener listener) {
    super(data);
    this.categoryId = categoryId;
    this.categoryName = categoryName;
    this.listener = listener;
  }

  @Override public void setMode(int mode) {
    // The superclass call loads items in sort mode and empties it in other modes.
    super.setMode(mode);
    //清空
    pendingMoves.clear();
    selectedIds.clear();
    // Rebinds all rows so that icons and checkboxes match the new mode.
    notifyDataSetChanged();
  }

  /*
   * 用于拖动排序
   */
  public void setTouchHelper(ItemTouchHelper touchHelper) {
    this.touchHelper = touchHelper;
  }

  /*
   * 清空选中
   */
  public void clearSelection() {
    // No rebind is requested here, so visible checkboxes keep their state until the caller
    // refreshes.
    selectedIds.clear();
  }

  /*
   * 点击操作的弹窗
   */
  public void setPopupMenu(PopupMenu popupMenu) {
    this.popupMenu = popupMenu;
  }

  /**
   * Here the snapshot's sortOrder is taken from the entry's priority.
   */
  @Override public void loadItems() {
    items.clear();

    if (e() != null) {
      for (PinyinIndex content : e()) {
        FastOrderStore store = new FastOrderStore();
        store.id = content.getId();
        store.sortOrder = content.getPriority();
        items.add(store);
      }
    }
  }

  /**
   * Returns the live list; it is emptied by the next setMode call.
   */
  public List<PendingMove> getPendingMoves() {
    return pendingMoves;
  }

  /**
   * Chains adjacent steps as in CategoryAdapter: with priorities [1,2,3] for X,Y,Z, moving 0 to 1
   * records {X, 1, 2} and moving 1 to 2 extends it to {X, 1, 3}, leaving [Y1, Z2, X3].
   */
  @Override public void onItemMoved(int fromPosition, int toPosition) {
    if (items != null) {
      //record pending move
      if (pendingMoves.size() > 0){
        //check move continue or not?
        if (pendingMoves.get(pendingMoves.size()-1).newOrder == items.get(fromPosition).sortOrder) {  //continuous move
          // The dragged entry's current order equals the last record's end, so that record is
          // extended instead of adding one.
          pendingMoves.get(pendingMoves.size()-1).newOrder = items.get(toPosition).sortOrder;
        } else {    //new move
          PendingMove move = new PendingMove();
          move.id = items.get(fromPosition).id;
          move.oldOrder = items.get(fromPosition).sortOrder;
          move.newOrder = items.get(toPosition).sortOrder;

          pendingMoves.add(move);
        }
      } else {//new move
        PendingMove move = new PendingMove();
        move.id = items.get(fromPosition).id;
        move.oldOrder = items.get(fromPosition).sortOrder;
        move.newOrder = items.get(toPosition).sortOrder;

        pendingMoves.add(move);
      }
      //swap & sync sortOrder
      FastOrderStore itemFrom = items.get(fromPosition);
      FastOrderStore itemTo = items.get(toPosition);

      // Swapping the orders keeps priorities ascending by position after the move.
      int tmp = itemFrom.sortOrder;
      itemFrom.sortOrder = itemTo.sortOrder;
      itemTo.sortOrder = tmp;
      //update
      items.remove(fromPosition);
      // Unlike CategoryAdapter, the list is updated before RecyclerView is told of the move.
      items.add(toPosition, itemFrom);
      //notifyData
      notifyItemMoved(fromPosition, toPosition);
    }
  }

  /**
   * Live set of selected entry ids.
   */
  public Set<Long> getSelectedIds() {
    return selectedIds;
  }

  /*
   * 按items中的顺序取对应的数据
   */
  private PinyinIndex contentAt(int position) {
    // Outside sort mode items is empty, so with non-empty data the sizes differ and the row falls
    // back to indexing the data by position.
    if (items.size() == e().size()) {
      long id = items.get(position).id;
      for (PinyinIndex content : e()) {
        if (content.getId() == id) {
          return content;
        }
      }
    }
    return e().get(position);
  }

  /**
   * Sort-mode snapshot row: entry id plus an order seeded from priority and rewritten by drag
   * steps.
   */
  public class FastOrderStore {
    public long id;
    public int sortOrder;
  }

  /**
   * One dragged entry: id, priority before the drag and priority reached after the last chained
   * step.
   */
  public class PendingMove {
    public long id;
    public int oldOrder;
    public int newOrder;
  }


  @Override ItemViewHolder buildHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_item_useful_word, parent, false);

    return new ContentViewHolder(view);
  }

  @Override public void bindItem(final ItemViewHolder holder, int position) {
    super.bindItem(holder, position);

    //set touch listener for sorting
    holder.itemView.findViewById(R.id.ime_useful_word_content_item_more_op).setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        if (mode == MODE_SORT && event.getAction() == MotionEvent.ACTION_DOWN) {//use touch to trigger drag
          // Drag starts on the first touch of the more area in sort mode, so touchHelper must be
          // set beforehand.
          touchHelper.startDrag(holder);
        }
        // Not consuming the event lets the more area's click listener run in normal mode.
        return false;
      }
    });
  }

  /**
   * Holds an entry row; the whole-row wrapper and the more area share onClick, the checkbox has
   * its own listener.
   */
  public class ContentViewHolder extends ItemViewHolder implements View.OnClickListener {
    //外层容器
    private View wrapper;
    //候选词
    private TextView wordView;
    //关键词
    private TextView keywordsView;
    //多选框
    private CheckBox checkBox;
    //多选容器
    private View checkBoxWrapper;
    //更多
    private View moreIcon;
    //拖动
    private View sortIcon;

    private PositionHelper positionHelper = new PositionHelper(RecyclerView.NO_POSITION);

    public ContentViewHolder(View itemView) {
      super(itemView);
      wrapper = itemView.findViewById(R.id.ime_useful_word_content_item_wrapper);
      wrapper.setOnClickListener(this);

      wordView = (TextView) itemView.findViewById(R.id.ime_useful_word_content_item_tv);
      keywordsView = (TextView) itemView.findViewById(R.id.ime_useful_word_content_keywords_item_tv);

      checkBox = (CheckBox) itemView.findViewById(R.id.ime_useful_word_content_item_cb);
      checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int clicked = positionHelper.getPosition(v);
          // Only accepts the tap when items is filled and the same size as the data, which happens
          // only in sort mode.
          if (e() != null && items.size() == e().size() && clicked >= 0 && clicked < items.size()) { //only when items are in sync with data
            toggleSelection(items.get(clicked).id);
            listener.onSelectionChanged();
          }
        }
      });

      checkBoxWrapper = itemView.findViewById(R.id.ime_useful_word_content_item_cb_wrapper);
      checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Routes taps on the surrounding area through the checkbox so that its state and the
          // selection set stay together.
          checkBox.performClick();
        }
      });

      moreIcon = itemView.findViewById(R.id.ime_useful_word_content_item_more_icon);
      itemView.findViewById(R.id.ime_useful_word_content_item_more_op).setOnClickListener(this);

      sortIcon = itemView.findViewById(R.id.ime_useful_word_content_item_sort_icon);

      // Hidden by ItemDragCallback while this row is dragged.
      dragView = itemView.findViewById(R.id.ime_useful_word_content_item_bottom_line);
    }

    @Override void bind(int position, int mode) {
      if (e() != null) {
        PinyinIndex content = contentAt(position);
        // The word line shows getPinyin and the keyword line shows getInitial, matching the "word"
        // and "keywords" Bundle keys below.
        this.wordView.setText(content.getPinyin());
        this.keywordsView.setText(content.getInitial());

        //bind check mode
        if (ContentAdapter.this.mode == MODE_NORMAL) {
          moreIcon.setVisibility(View.VISIBLE);
          sortIcon.setVisibility(View.GONE);
          checkBoxWrapper.setVisibility(View.GONE);
        } else {
          moreIcon.setVisibility(View.GONE);
          sortIcon.setVisibility(View.VISIBLE);
          checkBoxWrapper.setVisibility(View.VISIBLE);
          //draw selection
          if (selectedIds.contains(content.getId())) {
            // Set explicitly on each bind because recycled holders keep their previous checked
            // state.
            checkBox.setChecked(true);
          } else {
            checkBox.setChecked(false);
          }
        }
      }
    }

    /*
     * 切换选中状态
     */
    private void toggleSelection(long contentId) {
      if (selectedIds.contains(contentId)) {
        selectedIds.remove(contentId);
      } else {
        selectedIds.add(contentId);
      }
    }

    @Override public void onClick(View v) {
      if (e() == null) {
        return;
      }

      //位置越界时不处理
      final int position = positionHelper.getPosition(v);
      // Ignores positions outside the data before indexing it.
      if (position < 0 || position >= e().size()) {
        return;
      }

      switch (v.getId()) {
        case R.id.ime_useful_word_content_item_wrapper: {
          // Row taps do nothing while sorting, so dragging cannot open the editor page.
          if (ContentAdapter.this.mode != MODE_SORT) {
            //pass params: categoryId, categoryName, contentId, word, order, keywords
            PinyinIndex content = e().get(positionHelper.getPosition(v));

            Bundle bundle = new Bundle();
            bundle.putLong("categoryId", categoryId);
            bundle.putString("categoryName", categoryName);
            bundle.putLong("contentId", content.getId());
            bundle.putString("word", content.getPinyin());
            bundle.putInt("contentOrder", content.getPriority());
            bundle.putString("keywords", content.getInitial());

            JumpNavigator
                .openUrlWithBundle(AndroidUtils.getActivity(v), JumpNavigator.buildJumpUrl((String) v.getTag()), bundle);

            AnalyticsManager.trackClick("select_useful_word_cell");
          }
          break;
        }
        case R.id.ime_useful_word_content_item_more_op: {
          // Skipped while sorting or when no popup was set.
          if (ContentAdapter.this.mode != MODE_SORT && ContentAdapter.this.popupMenu != null) {
            View target = v.findViewById(R.id.ime_useful_word_content_item_more_icon);

            if (target != null) {
              // Anchored on the row's more icon, with false where CategoryAdapter passes true.
              popupMenu.showAtAnchor(target, false);
            }
          }

          break;
        }
      }
    }
  }

}
