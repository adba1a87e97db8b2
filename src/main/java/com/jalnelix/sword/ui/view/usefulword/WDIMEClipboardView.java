/*
 * Lists locally stored clipboard entries in a vertical RecyclerView that ends with a "clear all"
 * row. The user can copy, delete, inspect, or upload each entry as a common reply. refresh reads
 * the entries and their count from DictionaryManager; it runs at construction and on every attach,
 * so the list follows the shared store. Uploading posts the entry through VapService. On success
 * it fetches all common-reply tabs, merges them into DictionaryManager, and deletes the uploaded
 * clipboard entry by its time. Every row action first resolves the row with getAdapterPosition,
 * then acts on the adapter's own copy of the entries.
 */
package com.jalnelix.sword.ui.view.usefulword;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.model.ClipboardItem;
import com.jalnelix.sword.model.ContentEntity;
import com.jalnelix.sword.model.TabItem;
import com.jalnelix.sword.ui.view.WDIMEClipboardDetailView;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.util.DictionaryManager;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.CommonReplyRequest;
import com.jalnelix.sword.vap.response.CommonReplyResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.ErrorResponse;
import com.qualator.network.vap.core.VapClient;

import io.realm.u;

import java.util.ArrayList;
import java.util.List;

public class WDIMEClipboardView extends LinearLayout {

    private RecyclerView recyclerView;
    private WDIMEClipboardDetailView detailView;
    private ClipboardAdapter adapter;
    private VapService apiService;
    /**
     * Shown only when DictionaryManager reports zero clipboard entries. The adapter then also
     * reports zero rows, so no clear-all row appears.
     */
    private View emptyView;

    public WDIMEClipboardView(Context context) {
        this(context, null);
    }

    public WDIMEClipboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEClipboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // apiService is created first, but initViews must run before refresh, because refresh uses
        // both adapter and emptyView.
        apiService = VapClient.getInstance().create(VapService.class);
        initViews();
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloading on attach picks up entries that were added to the store while the view was off
        // screen.
        refresh();
    }

    public void refresh(){
        u<ClipboardItem> items = DictionaryManager.getInstance().getClipboardItems();
        adapter.setItems(items);
        // The empty state is decided from getClipboardCount, which is a separate call from the
        // entries handed to the adapter.
        if (DictionaryManager.getInstance().getClipboardCount() == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    private void copyItem(int pos, ClipboardItem itemEntity){
        // Copies the entry's text through ClipboardUtil, then asks the running WDIMEService to
        // refresh its input view.
        ClipboardUtil.copyText(getContext(), itemEntity.getContent());
        WDIMEService.getInstance().refreshInputView();
    }

    private void initViews(){
        inflate(getContext(),R.layout.view_clipboard, this);
        detailView = (WDIMEClipboardDetailView) findViewById(R.id.content_clipboard_detail_view);
        emptyView = findViewById(R.id.view_clipboard_empty);
        recyclerView = (RecyclerView) findViewById(R.id.ime_clipboard_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ClipboardAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void uploadItem(final ClipboardItem item) {
        // Sends the entry's text as a new common reply with categoryId set to -1. On success the
        // full reply list is fetched again, and the entry's time is passed along so that entry can
        // be removed afterwards.
        CommonReplyRequest request = new CommonReplyRequest();
        request.categoryId = -1L;
        request.content = item.getContent();
        apiService.addCommonReply(request, new ApiCallback<CommonReplyResponse.ContentResponse>() {
            @Override
            public void onSuccess(CommonReplyResponse.ContentResponse result) {
                fetchReplies(item.getTime());
            }

            @Override
            public void onError(Status status, ErrorResponse response) {
                // On failure two toasts are shown, the status description and a fixed sync-failure
                // message, and the clipboard entry is kept.
                Toast.makeText(getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                Toast.makeText(getContext(), "常用语同步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Merges the server's tabs into DictionaryManager. A tab unknown locally is saved whole
     * through saveTab. For a known tab, each content is looked up by contentId: it is updated only
     * when its text differs, and added under the local tab id when it is absent. Contents stored
     * locally but missing from the response are left untouched.
     */
    private void fetchReplies(final long sinceTime) {
        apiService.getCommonReplies(new ApiCallback<List<CommonReplyResponse>>() {
            @Override
            public void onSuccess(List<CommonReplyResponse> tabItemEntities) {
                for (int i = 0; i < tabItemEntities.size(); i++) {
                    CommonReplyResponse tab = tabItemEntities.get(i);
                    TabItem tabItemEntity = DictionaryManager.getInstance().getTab(tab.id);
                    if (tabItemEntity == null) {
                        DictionaryManager.getInstance().saveTab(tab);
                    } else {
                        for (int j = 0; j < tab.contents.size(); j ++) {
                            CommonReplyResponse.ContentResponse response = tab.contents.get(j);
                            ContentEntity contentEntity = DictionaryManager.getInstance().getContent(response.contentId);
                            if (contentEntity != null) {
                                // contentEquals compares the stored text with the server text
                                // character by character, so an unchanged text never triggers
                                // updateContent.
                                if (!contentEntity.getText().contentEquals(response.text)) {
                                    contentEntity.setText(response.text);
                                    DictionaryManager.getInstance().updateContent(contentEntity);
                                }
                            } else {
                                DictionaryManager.getInstance().addContent(tabItemEntity.getId(), response);
                            }
                        }
                    }
                }

                // The uploaded entry is removed with the same deleteClipboard call the delete
                // button uses. The list is refreshed and the success toast shown only when that
                // call returns true.
                if (DictionaryManager.getInstance().deleteClipboard(sinceTime)) {
                    refresh();
                    Toast.makeText(getContext(), "新增剪切板到常用语（基本分类）成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Status status, ErrorResponse response) {
                Toast.makeText(getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                Toast.makeText(getContext(), "常用语同步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    class ClipboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's own snapshot of the entries. setItems clears and refills it and then
         * notifies, so row indexes always refer to the last refreshed entries.
         */
        List<ClipboardItem> items = new ArrayList<ClipboardItem>();
        
        public void setItems(List<ClipboardItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            // View type 0 inflates the clear-all row; type 1 and any other value inflate an entry
            // row.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_clipboard_delall, parent, false);
                    holder = new ClearAllHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_clipboard, parent, false);
                    holder = new ClipboardItemHolder(view);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_clipboard, parent, false);
                    holder = new ClipboardItemHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The clear-all row has no data to bind, so only entry rows are bound, using the same
            // index as items.
            if (holder instanceof ClipboardItemHolder) {
                ((ClipboardItemHolder) holder).bind(items.get(position));
            }
        }

        // The last row is the "clear all" entry
        @Override
        public int getItemViewType(int position) {
            // With 3 entries getItemCount is 4, so positions 0 to 2 are entries and position 3 is
            // the clear-all row.
            if (position == getItemCount() - 1) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // An empty list yields 0 rows rather than 1, so the clear-all row never appears on its
            // own.
            return items.size() == 0 ? 0 : items.size() + 1;
        }

        class ClipboardItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private TextView contentView;
            private ImageView deleteView;
            private ImageView addView;

            public ClipboardItemHolder(View itemView) {
                super(itemView);

                contentView = (TextView) itemView.findViewById(R.id.ime_clipboard_item_content);
                deleteView = (ImageView) itemView.findViewById(R.id.ime_clipboard_item_del);
                addView = (ImageView) itemView.findViewById(R.id.ime_clipboard_item_add_to_useful);

                addView.setOnClickListener(this);
                contentView.setOnClickListener(this);
                contentView.setOnLongClickListener(this);
                deleteView.setOnClickListener(this);
            }

            void bind(ClipboardItem item) {
                contentView.setText(item.getContent());
            }

            @Override
            public void onClick(View v) {
                // Clicks that arrive while the holder has no adapter position are dropped before
                // items is indexed.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.ime_clipboard_item_content:
                        copyItem(pos, items.get(pos));
                        Analytics.track("clipboard_content");
                        break;
                    case R.id.ime_clipboard_item_del:
                        ClipboardItem item = items.get(pos);
                        // Deletes from the store by the entry's time and reloads only if the
                        // deletion reports success. The analytics event is tracked in either case.
                        if (DictionaryManager.getInstance().deleteClipboard(item.getTime())) {
                            refresh();
                            notifyDataSetChanged();
                        }
                        Analytics.track("del_clipboard_button");
                        break;
                    case R.id.ime_clipboard_item_add_to_useful:
                        // The upload is asynchronous, and the row stays until fetchReplies deletes
                        // the entry from the store.
                        uploadItem(items.get(pos));
                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // A long press opens the detail view for the entry. It always consumes the event
                // by returning true, even when the position is gone.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return true;
                }
                detailView.show(items.get(pos));
                return true;
            }
        }

        class ClearAllHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ClearAllHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Empties the whole clipboard store. refresh then loads an empty list, so the
                // adapter reports zero rows and the empty view is shown.
                DictionaryManager.getInstance().clearClipboard();
                refresh();
                adapter.notifyDataSetChanged();
                Analytics.track("clear_all_clipboard_button");
            }
        }
    }
}
