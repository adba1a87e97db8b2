/*
 * Drives a reorderable list of custom symbols. symbols holds a head entry at index 0, the user's
 * symbols in between, and a foot entry at the last index, so 10 rows means 8 symbols. Add, delete
 * and edit actions change symbols and then call saveSymbols, which persists only the middle slice
 * through SymbolConfig. Add and delete are posted through handler. Edit mode, toggled by
 * setEditing, swaps each row between an editable text field and delete/sort controls and hides the
 * add foot. Row counts decide what is allowed: removal only happens above 10 rows, additions stop
 * at 18 rows, and saving needs more than 9 rows.
 */
package com.jalnelix.sword.host.business.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.SymbolConfig;
import com.jalnelix.sword.host.business.mine.helper.ReorderCallback;
import com.jalnelix.sword.host.view.CustomEditText;
import com.jalnelix.sword.host.view.SwipeLeftLayout;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义符号列表adapter，首项为头部，末项为添加入口
 */
public class CustomSymbolAdapter extends RecyclerView.Adapter implements ReorderCallback.ItemMoveListener {

  /**
   * Row types come from position alone: the first row is the head, the last is the foot, and
   * everything between is a symbol.
   */
  private final int TYPE_HEAD   = 0;
  private final int TYPE_COMMON = 1;
  private final int TYPE_FOOT   = 2;

  private Context        context;
  private LinkedList<String> symbols;
  private Handler            handler;
  /**
   * When true, rows show delete and sort buttons instead of allowing text input.
   */
  private boolean            editing        = false;
  /**
   * Updated by every row's text watcher. fillEmptySymbols reuses it.
   */
  private String             lastEditedText = "";

  public CustomSymbolAdapter(LinkedList<String> symbols, Handler handler) {
    this.symbols = symbols;
    this.handler = handler;
  }

  /**
   * Leaving or entering edit mode drops blank entries when there are more than 10 rows. At exactly
   * 10 rows, removing one would go below the minimum, so blanks are overwritten instead. A full
   * refresh follows because every row's buttons change.
   */
  public void setEditing(boolean editing) {
    this.editing = editing;
    if (symbols.size() > 10) {
      removeEmptySymbols();
    } else if (symbols.size() == 10) {
      fillEmptySymbols();
    }
    notifyDataSetChanged();
  }

  /**
   * Each blank or whitespace-only entry is replaced with the most recently typed text.
   */
  private void fillEmptySymbols() {
    for (int i = 0; i < symbols.size(); i++) {
      if (TextUtils.isEmpty(symbols.get(i).trim())) {
        symbols.set(i, lastEditedText);
      }
    }
  }

  /**
   * The iterator's remove is used so entries can be deleted while walking the list.
   */
  private void removeEmptySymbols() {
    Iterator<String> iterator = symbols.iterator();
    while (iterator.hasNext()) {
      String symbol = iterator.next();
      if (TextUtils.isEmpty(symbol.trim())) {
        iterator.remove();
      }
    }
  }

  /**
   * All inserts go just before the foot. At 10 rows the whole list refreshes, because every row's
   * delete label changes once the count passes 10; at 17 the new row is inserted and the foot
   * refreshes, because the foot label switches at 18.
   */
  private void addSymbol() {
    // Every branch only posts work to handler, so nothing is added when handler is null. At 18 or
    // more rows no branch matches and the tap does nothing.
    if (symbols.size() == 10) {
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            symbols.add(symbols.size() - 1, "");
            notifyDataSetChanged();
            saveSymbols();
          }
        });
      }
    } else if (symbols.size() < 17) {
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            symbols.add(symbols.size() - 1, "");
            // The new entry goes just before the foot. For example, 12 rows become 13, and the new
            // row sits at index 11, which is 13 - 2.
            notifyItemRangeInserted(symbols.size() - 2, 1);
            saveSymbols();
          }
        });
      }
    } else if (symbols.size() == 17) {
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            symbols.add(symbols.size() - 1, "");
            notifyItemInserted(symbols.size() - 2);
            // After the insert, the foot is at size - 1 and needs a rebind to show the maximum
            // label.
            notifyItemChanged(symbols.size() - 1);
            saveSymbols();
          }
        });
      }
    }
  }

  /**
   * Deletion needs more than 10 rows, so at 10 rows or fewer this does nothing. At more than 11
   * rows only the removed row is animated out.
   */
  private void removeSymbol(final int position) {
    if (symbols.size() > 11 && position < symbols.size()) {
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            symbols.remove(position);
            notifyItemRemoved(position);
            saveSymbols();
          }
        });
      }
    } else if (handler != null && position < symbols.size() && symbols.size() == 11){
      handler.post(new Runnable() {
        @Override
        public void run() {
          symbols.remove(position);
          // Going from 11 to 10 rows changes every row's delete label, so all rows are rebound.
          notifyDataSetChanged();
          saveSymbols();
        }
      });
    }
  }

  /**
   * Blank entries are dropped and the list is saved, but only above 10 rows and only after a view
   * holder has supplied a context.
   */
  public void cleanupSymbols() {
    if (context != null && symbols.size() > 10) {
      removeEmptySymbols();
      saveSymbols();
    }
  }

  /**
   * The head and foot are excluded from what is saved. For example, 12 rows save indices 1 to 10,
   * which is 10 symbols. No save happens before onCreateViewHolder has set context.
   */
  public void saveSymbols() {
    if (context != null && symbols.size() > 9) {
      List<String> symbolList = symbols.subList(1, symbols.size() - 1);
      SymbolConfig.saveSymbols(context, symbolList);
    }
  }

  @Override
  public void onItemMove(int source, int dest) {
    // Swapping on each move step keeps symbols in the same order as the displayed rows, and that
    // order is saved immediately.
    Collections.swap(symbols, source, dest);
    notifyItemMoved(source, dest);
    saveSymbols();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The parent's context is kept here because saveSymbols needs it and has no other source.
    context = parent.getContext();
    RecyclerView.ViewHolder viewHolder = null;
    switch (viewType) {
      case TYPE_HEAD:
        View headView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_item_custom_symbol_head, parent, false);
        viewHolder = new HeadViewHolder(headView);
        break;
      case TYPE_COMMON:
        View commonView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_item_custom_symbol_common, parent, false);
        viewHolder = new ItemViewHolder(commonView);
        break;
      case TYPE_FOOT:
        View footView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_item_custom_symbol_foot, parent, false);
        viewHolder = new FootViewHolder(footView);
        break;
    }
    return viewHolder;
  }

  @Override
  public int getItemCount() {
    return symbols.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof HeadViewHolder) {
      ((HeadViewHolder) holder).bind();
    } else if (holder instanceof ItemViewHolder) {
      ((ItemViewHolder) holder).bind(symbols.get(position));
    } else if (holder instanceof FootViewHolder) {
      ((FootViewHolder) holder).bind();
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The head check comes first, so a one-element list is treated as a head row.
    if (position == 0) {
      return TYPE_HEAD;
    }

    if (position == symbols.size() - 1) {
      return TYPE_FOOT;
    }

    return TYPE_COMMON;
  }

  private class ItemViewHolder extends RecyclerView.ViewHolder {
    SwipeLeftLayout    swipeLayout;
    CustomEditText     editText;
    ImageButton        deleteButton;
    ImageButton        sortButton;
    TextView           deleteText;

    ItemViewHolder(View itemView) {
      super(itemView);
      deleteButton = (ImageButton) itemView.findViewById(R.id.ibtn_symbol_delete);
      sortButton = (ImageButton) itemView.findViewById(R.id.ibtn_symbol_sort);
      editText = (CustomEditText) itemView.findViewById(R.id.edit_symbol_text);
      deleteText = (TextView) itemView.findViewById(R.id.txt_symbol_delete);
      swipeLayout = (SwipeLeftLayout) itemView.findViewById(R.id.swipe_symbol_layout);

      // Tapping the swiped-out delete label removes the row at its current adapter position,
      // skipping rows that are being laid out.
      deleteText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int pos = getAdapterPosition();
          if (pos != RecyclerView.NO_POSITION) {
            removeSymbol(pos);
          }
        }
      });

      editText.setOnTextChangeListener(new CustomEditText.OnTextChangeListener() {
        @Override
        public void onTextChanged(String newText) {
          int pos = getAdapterPosition();
          // Edits from the custom field are written into the list and saved right away, but only
          // when there are more than 9 rows.
          if (pos >= 0 && symbols != null && symbols.size() > 9) {
            symbols.set(pos, newText);
            saveSymbols();
          }
        }

        @Override
        public void onFocusLost(String text) {
          //remove empty text
          if (TextUtils.isEmpty(text.trim())) {
            // A row left blank when it loses focus is removed through removeSymbol. At 10 rows or
            // fewer the blank row therefore stays.
            int pos = getAdapterPosition();
            if (pos >= 0) {
              removeSymbol(pos);
            }
          }
        }

        @Override
        public void onFocusGained(String text) {

        }
      });

      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // This watcher updates the list without saving. The size - 1 bound keeps it from
          // overwriting the foot entry.
          lastEditedText = s.toString();
          int position = getAdapterPosition();
          if (position < (symbols.size() -1) && position >= 0) {
            symbols.set(position, s.toString());
          }
        }
      });

      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          swipeLayout.setStatus(SwipeLeftLayout.Status.Open, true);
        }
      });
    }

    /**
     * The delete label shows the minimum-count text when there are 10 rows or fewer, matching the
     * point below which removeSymbol refuses.
     */
    public void bind(String symbol) {
      if (symbols.size() <= 10) {
        deleteText.setBackgroundColor(Color.parseColor("#BCC4D1"));
        deleteText.setText("至少8项");
      } else {
        deleteText.setBackgroundColor(Color.parseColor("#FE5A4C"));
        deleteText.setText("删除");
      }
      editText.setText(symbol);
      // Rows are recycled, so the swipe panel is closed on every bind to stop an open state
      // carrying over to another symbol.
      swipeLayout.setStatus(SwipeLeftLayout.Status.Close, true);
      // In edit mode the text is locked so taps go to the delete and sort buttons.
      if (editing) {
        deleteButton.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.VISIBLE);
        editText.setEnabled(false);
      } else {
        deleteButton.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        editText.setEnabled(true);
      }
    }
  }

  private class FootViewHolder extends RecyclerView.ViewHolder {
    TextView addText;
    LinearLayout footLayout;

    FootViewHolder(View itemView) {
      super(itemView);
      footLayout = (LinearLayout) itemView.findViewById(R.id.llayout_symbol_foot);
      addText = (TextView) itemView.findViewById(R.id.edit_symbol_add);
      footLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          addSymbol();
        }
      });
    }

    public void bind() {
      if (editing) {
        footLayout.setVisibility(View.GONE);
      } else {
        footLayout.setVisibility(View.VISIBLE);
      }
      // 18 rows is 16 symbols, which is also the point where addSymbol stops adding.
      if (symbols.size() >= 18) {
        addText.setText(R.string.max_symbols);
      } else {
        addText.setText(R.string.more_symbols);
      }
    }
  }

  private class HeadViewHolder extends RecyclerView.ViewHolder {

    HeadViewHolder(View itemView) {
      super(itemView);
    }

    public void bind() {
    }
  }
}
