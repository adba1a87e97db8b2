/*
 * Lists clipboard entries from the local useful-word store vertically, with a clear-all row at the
 * end. Each row can be written to keyboard output, deleted, opened in the detail view by long
 * press, or saved on the server as a common reply. refreshList re-reads the clips on construction,
 * on each attach and after every local change, and the empty view follows the store's clip count.
 * Saving a reply posts the text; on success it pulls every reply category from the server, mirrors
 * them locally, and only then deletes the clip.
 */
package com.jalnelix.sword.keyboard.business.usefulword;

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
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.common.util.reply.model.PinyinWord;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.CommonReplyRequest;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import io.realm.aj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TabClipboardView extends LinearLayout {
    private RecyclerView recyclerView;
    private View emptyView;
    private ClipboardAdapter adapter;
    private WDIMEClipboardDetailView detailView;
    /**
     * A single service client serves both the add request and the category fetch that follows it.
     */
    private SwordVapApi apiClient = VapCore.getInstance().createService(SwordVapApi.class);

    public TabClipboardView(Context context) {
        this(context, null);
    }

    public TabClipboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabClipboardView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews has to come first because refreshList writes into the adapter and empty view
        // that it creates.
        this.initViews();
        this.refreshList();
    }

    @Override
    protected void onAttachedToWindow() {
        // Reloading on attach picks up clips stored while the view was detached.
        super.onAttachedToWindow();
        this.refreshList();
    }

    /**
     * The empty view follows countClips on the store, not the size of the fetched clips.
     */
    public void refreshList() {
        aj<PinyinWord> items = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getClips();
        this.adapter.setItems(items);
        if (DatabaseHolder.getInstance().countClips() == 0L) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void copyAndClose(int pos, PinyinWord pinyinWord) {
        // Writes the clip's word to keyboard output, then calls onStateChanged on the running
        // service instance.
        KeyboardOutput.outputWordText(this.getContext(), pinyinWord.getWord());
        WDIMEService.getInstance().onStateChanged();
    }

    private void initViews() {
        this.inflate(this.getContext(), R.layout.view_tab_clipboard, this);
        this.detailView = (WDIMEClipboardDetailView) this.findViewById(R.id.content_clipboard_detail_view);
        this.emptyView = this.findViewById(R.id.view_clipboard_empty);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.ime_clipboard_rv);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        this.adapter = new TabClipboardView.ClipboardAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public void addToUseful(final PinyinWord word) {
        CommonReplyRequest request = new CommonReplyRequest();
        request.categoryId = -1L;
        request.content = word.getWord();
        // Length is counted in chars: 200 passes, while 201 stops with a toast and sends no
        // request.
        if (request.content.length() > 200) {
            CustomToast.show(this.getContext(), "最多不得超过 200 字");
        } else {
            // The clip id is captured now, so the success path deletes the same clip that was
            // sent.
            final long id = word.getId();
            this.apiClient.addReplyContent(request, new VapCallback<CommonReplyResponse.ContentResponse>() {
                @Override
                public void onSuccess(CommonReplyResponse.ContentResponse response) {
                    TabClipboardView.this.syncFromServer(id);
                }

                @Override
                public void onFailure(Status status, VapError error) {
                    // Failure shows two toasts, the status description and then a fixed
                    // sync-failed message, and the clip stays in the list.
                    Toast.makeText(TabClipboardView.this.getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(TabClipboardView.this.getContext(), "常用语同步失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void syncFromServer(final long id) {
        this.apiClient.getReplies(new VapCallback<List<CommonReplyResponse>>() {
            @Override
            public void onSuccess(List<CommonReplyResponse> response) {
                // Collects the server's category ids so local categories can be checked against
                // them.
                HashSet<Long> remoteKeys = new HashSet<>();

                for (CommonReplyResponse data : response) {
                    remoteKeys.add(data.id);
                }

                List<PinyinGroup> localCategories = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getCategories();

                int i;
                for (i = 0; i < localCategories.size(); ++i) {
                    // The local id autoboxes to Long for the set lookup. For example, local 1, 2,
                    // 3 checked against server 1, 3 deletes category 2.
                    if (!remoteKeys.contains(localCategories.get(i).getId())) {
                        DatabaseHolder.getInstance().deleteCategory(Long.valueOf(localCategories.get(i).getId()));
                    }
                }

                // Deletion runs before saving, and then every server category is saved with its
                // name, order and contents.
                for (i = 0; i < response.size(); ++i) {
                    CommonReplyResponse data = response.get(i);
                    DatabaseHolder.getInstance().saveCategoryWithResponses(data.id, data.name, data.order, data.contents);
                }

                // The clip is removed only after the sync succeeds, then the list is reloaded and
                // a success toast is shown.
                DatabaseHolder.getInstance().deleteById(id);
                TabClipboardView.this.refreshList();
                Toast.makeText(TabClipboardView.this.getContext(), "新增剪切板到常用语（基本分类）成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Status status, VapError error) {
                Toast.makeText(TabClipboardView.this.getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                Toast.makeText(TabClipboardView.this.getContext(), "常用语同步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class ClipboardAdapter extends RecyclerView.Adapter {
        /**
         * The adapter keeps its own copy of the rows, which setItems clears and refills before a
         * full redraw.
         */
        List<PinyinWord> items = new ArrayList<>();

        public ClipboardAdapter() {
        }

        public void setItems(List<PinyinWord> list) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;
            // Type 0 is the clear-all row; type 1 and any other type get an item row.
            switch(viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_clipboard_delall, parent, false);
                    viewHolder = this.new DeleteAllViewHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_clipboard, parent, false);
                    viewHolder = this.new ClipboardItemViewHolder(view);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_clipboard, parent, false);
                    viewHolder = this.new ClipboardItemViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The clear-all row has no data, so only item holders are bound.
            if (holder instanceof TabClipboardView.ClipboardAdapter.ClipboardItemViewHolder) {
                ((TabClipboardView.ClipboardAdapter.ClipboardItemViewHolder)holder).bind(this.items.get(position));
            }

        }

        @Override
        public int getItemViewType(int position) {
            // With 3 clips the count is 4: positions 0 to 2 are items and position 3 is the
            // clear-all row.
            return position == this.getItemCount() - 1 ? 0 : 1;
        }

        // one extra row at the end holds the clear-all button
        @Override
        public int getItemCount() {
            // An empty store gives no rows at all, not a lone clear-all row.
            return this.items.size() == 0 ? 0 : this.items.size() + 1;
        }

        class DeleteAllViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public DeleteAllViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clears the store, reloads through refreshList, redraws once more and logs the
                // click.
                DatabaseHolder.getInstance().clearAll();
                TabClipboardView.this.refreshList();
                ClipboardAdapter.this.notifyDataSetChanged();
                AnalyticsManager.trackClick("clear_all_clipboard_button");
            }
        }

        class ClipboardItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView contentView;
            private ImageView deleteButton;
            private ImageView addToUsefulButton;

            public ClipboardItemViewHolder(View itemView) {
                super(itemView);
                this.contentView = (TextView)itemView.findViewById(R.id.ime_clipboard_item_content);
                this.deleteButton = (ImageView)itemView.findViewById(R.id.ime_clipboard_item_del);
                this.addToUsefulButton = (ImageView)itemView.findViewById(R.id.ime_clipboard_item_add_to_useful);
                this.addToUsefulButton.setOnClickListener(this);
                this.contentView.setOnClickListener(this);
                this.contentView.setOnLongClickListener(this);
                this.deleteButton.setOnClickListener(this);
            }

            void bind(PinyinWord pinyinWord) {
                // Only a valid object is read; otherwise setText is skipped and a recycled row
                // keeps its earlier text.
                if (pinyinWord.isValid()) {
                    this.contentView.setText(pinyinWord.getWord());
                }

            }

            @Override
            public void onClick(View v) {
                int position = this.getAdapterPosition();
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's
                // position is unknown, and the lower bound rejects it.
                if (position <= ClipboardAdapter.this.items.size() && position >= 0) {
                    switch(v.getId()) {
                        case R.id.ime_clipboard_item_del:
                            // Deletes by the row's stored id, then reloads so that positions match
                            // the store again.
                            DatabaseHolder.getInstance().deleteById(ClipboardAdapter.this.items.get(position).getId());
                            TabClipboardView.this.refreshList();
                            ClipboardAdapter.this.notifyDataSetChanged();
                            AnalyticsManager.trackClick("del_clipboard_button");
                            break;
                        case R.id.ime_clipboard_item_add_to_useful:
                            // The add request runs asynchronously, and the row stays until the
                            // server sync succeeds.
                            TabClipboardView.this.addToUseful(ClipboardAdapter.this.items.get(position));
                            AnalyticsManager.trackClick("add_to_list_from_clipboard_button");
                            break;
                        case R.id.ime_clipboard_item_content:
                            TabClipboardView.this.copyAndClose(position, ClipboardAdapter.this.items.get(position));
                            AnalyticsManager.trackClick("clipboard_content");
                            break;
                    }
                }

            }

            @Override
            public boolean onLongClick(View v) {
                int position = this.getAdapterPosition();
                if (position <= ClipboardAdapter.this.items.size() && position >= 0) {
                    // Returning true consumes the long press, so the content view's click handler
                    // does not also run.
                    TabClipboardView.this.detailView.setClipboardItem(ClipboardAdapter.this.items.get(position));
                }
                return true;
            }
        }
    }
}
