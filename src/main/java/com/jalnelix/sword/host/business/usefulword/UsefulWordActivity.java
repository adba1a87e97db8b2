/*
 * Lists reply categories from the local Realm store and keeps them in step with the reply service.
 * On create, a logged-in user gets a sync: the service reports an update count, and a non-zero
 * count or a pending database upgrade triggers a full download that is merged into the store
 * before the adapter is built. Edit mode lets the adapter collect reorder moves and selected ids,
 * and each rename, add, delete or reorder is sent to the server first and mirrored locally only on
 * success. Chains of asynchronous results meet in messageHandler on the main thread, and the
 * destroyed flag stops view work once onDestroy has closed the Realm.
 */
package com.jalnelix.sword.host.business.usefulword;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.CommonReplyRequest;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.host.business.usefulword.adapter.CategoryAdapter;
import com.jalnelix.sword.host.business.usefulword.adapter.CategoryViewState;
import com.jalnelix.sword.host.business.usefulword.adapter.ItemDragCallback;
import com.jalnelix.sword.host.business.usefulword.view.PopupMenu;
import com.jalnelix.sword.host.view.dialog.ConfirmDialogFragment;
import com.jalnelix.sword.host.view.dialog.DialogFragmentConfig;
import com.jalnelix.sword.host.view.dialog.EditorDialogFragment;
import com.jalnelix.sword.host.view.dialog.TextDialogListener;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.PositionHelper;
import com.qualator.network.vap.core.VapCore;

import io.realm.OrderedRealmCollection;

import java.util.HashSet;
import java.util.List;

public class UsefulWordActivity extends IMEBaseActivity implements View.OnClickListener, CategoryViewState.CategoryItemActionListener, PopupMenu.ItemActionListener, PopupMenu.BoundsProvider
{

    private RecyclerView recyclerView;
    /**
     * Assigned only when the store's query result is an OrderedRealmCollection; otherwise it stays
     * null and that null is what the adapter receives.
     */
    private OrderedRealmCollection<PinyinGroup> categoryList;
    private CategoryAdapter categoryAdapter;
    private DialogFragmentConfig dialogConfig;

    private View bottomAddArea, addCategoryView;
    private RelativeLayout delArea;
    private ImageView delButton;


    private PopupMenu popupMenu;
    /**
     * Turns the view that raised an edit or delete action into its list position for ItemEdit and
     * ItemDelete.
     */
    private PositionHelper positionTracker = new PositionHelper(-1);
    /**
     * Built in onCreate; initAdapter later hands it the adapter as listener and attaches it to the
     * list through an ItemTouchHelper.
     */
    private ItemDragCallback dragCallback;

    private boolean isEditing = false;
    /**
     * Number of batch-delete results still awaited; each message 2 either decrements it or, at 1
     * or below, finishes the batch.
     */
    private int pendingCount = 0;
    /** Set in onDestroy; late callbacks and handler messages then leave the screen untouched. */
    private boolean destroyed = false;

    /**
     * Created once when the activity is constructed and shared by every request on this screen.
     */
    private SwordVapApi replyService = VapCore.getInstance().createService(SwordVapApi.class);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // One config object serves all three dialogs; showFragment overwrites its title and
        // description each time before copying it into the dialog's arguments, so each dialog gets
        // the values current at that moment.
        dialogConfig = new DialogFragmentConfig();
        dialogConfig.mMaxWarn = getString(R.string.tip_new_category_name);
        dialogConfig.mMinWarn = "分类名不能为空";
        dialogConfig.mMaxWords = 5;
        dialogConfig.mMinWords = 0;
        setContentView(R.layout.fragment_useful_word);
        setMoreText("编辑");
        // The more button toggles edit mode, and its label switches between the two texts set
        // here.
        setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UsefulWordActivity.this.isEditing){
                    UsefulWordActivity.this.setMoreText("编辑");
                    UsefulWordActivity.this.exitEditMode();
                } else {
                    UsefulWordActivity.this.setMoreText("完成");
                    UsefulWordActivity.this.enterEditMode();
                }
            }
        });

        popupMenu = new PopupMenu(this);
        popupMenu.setBoundsProvider(this);
        popupMenu.setItemListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rec_useful_word_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        bottomAddArea = findViewById(R.id.ime_useful_word_add_bottom);
        addCategoryView = findViewById(R.id.rl_add_new_category);
        addCategoryView.setOnClickListener(this);
        delArea = (RelativeLayout) findViewById(R.id.ime_useful_word_del_area);
        delButton = (ImageView) findViewById(R.id.ime_useful_word_del);
        // Stays disabled until onSelectionChanged sees at least one selected id.
        delButton.setEnabled(false);

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The selection size goes in as del_count; a non-zero value later sends the
                // confirm dialog down the batch path.
                args.putInt("del_count",categoryAdapter.getSelectedIds().size());
                showFragment("del_category", args);
            }
        });

        recyclerView.setHasFixedSize(true);
        // With no valid session nothing in this class builds the adapter, and the edit toggles
        // then return early because categoryAdapter is null.
        syncCategories();
        dragCallback = new ItemDragCallback();
        dragCallback.setScaleAnimation(true,1.1f);
    }

    @Override
    protected boolean isStatusBarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isStatusBarDark()
    {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Only the add-category row is registered with this listener in onCreate.
        if (v.getId() == R.id.rl_add_new_category){
            showFragmentByTag("add_category");
            AnalyticsManager.trackClick("app_common_words_category_add_button");
        }
    }

    /**
     * Returns the last visible adapter position, or -1 before the list and its layout manager
     * exist.
     */
    @Override
    public int getLastVisiblePosition()
    {
        //返回最后一个可见项的位置
        if (recyclerView != null && recyclerView.getLayoutManager() != null){
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager){
                // Any other layout manager type falls through to -1.
                return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return -1;
    }

    @Override
    public int getFirstVisiblePosition()
    {

        if (recyclerView != null && recyclerView.getLayoutManager() != null){
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager){
                // Mirrors getLastVisiblePosition: -1 if there is no list, no layout manager or a
                // non-linear one.
                return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
        return -1;
    }

    /** 退出编辑模式，有排序变更时先同步到服务端 */
    private void exitEditMode(){
        // A null adapter means the category list was never loaded, so there is no edit state to
        // leave.
        if (categoryAdapter == null) return;
        // Pending moves are sent one at a time, starting at index 0; reorderCategory chains the
        // rest. The final reply posts message 0, which resets the edit UI through resetEditMode.
        if (categoryAdapter.getPendingMoves().size() > 0){
            CategoryAdapter.PendingMove pendingMove = categoryAdapter.getPendingMoves().get(0);
            reorderCategory( 0, pendingMove.id, pendingMove.oldOrder, pendingMove.newOrder, 0);
        } else {
            // With no moves to send, the edit UI is reset right away; these are the steps of
            // resetEditMode except that no loading dialog needs dismissing.
            dragCallback.setLongPressDragEnabled(false);
            categoryAdapter.setMode(CategoryViewState.MODE_NORMAL);
            delArea.setVisibility(View.GONE);
            delButton.setEnabled(false);
            bottomAddArea.setVisibility(View.VISIBLE);
        }
        // Cleared at once, even while reorder requests are still in flight.
        isEditing = false;
    }

    /** 进入编辑模式 */
    private void enterEditMode(){
        if (categoryAdapter == null) return;
        categoryAdapter.setMode(CategoryViewState.MODE_SORT);
        // The delete area appears only when there is at least one category.
        if (categoryAdapter.getItemCount() > 0){
            delArea.setVisibility(View.VISIBLE);
        }
        bottomAddArea.setVisibility(View.GONE);
        isEditing = true;
    }

    @Override
    protected String getTitleText()
    {
        return "常用语";
    }

    private void initAdapter(){
        // The null check means the adapter and its ItemTouchHelper are set up once; later calls
        // only set the existing adapter on the list again.
        if (categoryAdapter == null) {
            List<PinyinGroup> queryList =  DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getCategories();
            if (queryList instanceof OrderedRealmCollection){
                categoryList = (OrderedRealmCollection<PinyinGroup>) queryList;
            }
            /**根据 db 中的list 生成adapter*/
            categoryAdapter = new CategoryAdapter(categoryList,this);
            // The adapter starts in normal mode with long-press drag turned off; resetEditMode and
            // exitEditMode return to this same state.
            categoryAdapter.setMode(CategoryViewState.MODE_NORMAL);
            categoryAdapter.setPopupMenu(popupMenu);
            dragCallback.setListener(categoryAdapter);
            dragCallback.setLongPressDragEnabled(false);
            ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
            helper.attachToRecyclerView(recyclerView);
            categoryAdapter.setTouchHelper(helper);
        }
        recyclerView.setAdapter(categoryAdapter);
    }

    private void syncCategories(){
        if (LoginManager.getInstance().hasValidSession()) {
            // Whichever callback path finishes dismisses this loading dialog.
            showFragment("loading", null);
            replyService.getReplyUpdateCount(new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (destroyed) return;
                    // The store is used as it is only when the server reports no updates and no
                    // database upgrade is due; for example, update_count 3 or a pending upgrade
                    // leads to the full download.
                    if (jsonObject.getInteger("update_count")<=0 && !DatabaseHolder.getInstance().needsUpgrade(getApplicationContext())){
                        initAdapter();
                        dismissFragment("loading");
                    } else {
                        mergeServerCategories();
                    }
                }

                @Override
                public void onFailure(Status status, VapError error) {
                    if (destroyed) return;
                    initAdapter();
                    dismissFragment("loading");
                    // On failure the local data is still shown, with a toast about the failed
                    // sync.
                    Toast.makeText(UsefulWordActivity.this, "网络开小差，常用语同步失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void mergeServerCategories(){
        replyService.getReplies(new VapCallback<List<CommonReplyResponse>>() {
            @Override
            public void onSuccess(List<CommonReplyResponse> commonReplyResponseArrayList) {
                //这个方法;全量下载并更新数据;
                HashSet<Long> idSets = new HashSet<Long>();
                for (CommonReplyResponse resp : commonReplyResponseArrayList){
                    idSets.add(resp.id);
                }
                List<PinyinGroup> localCategories = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).getCategories();
                // Walks from the end so that, if the list shrinks as rows are deleted, the indices
                // not yet visited stay valid.
                for (int i=localCategories.size()-1; i>=0; i--){
                    if (!idSets.contains(localCategories.get(i).getId())){
                        DatabaseHolder.getInstance().deleteCategory(localCategories.get(i).getId());
                    }

                }
                for (int i=0; i<commonReplyResponseArrayList.size(); i++){
                    CommonReplyResponse resp = commonReplyResponseArrayList.get(i);
                    // Every server category is written with its name, order and contents, whether
                    // or not it already exists locally.
                    DatabaseHolder.getInstance().saveCategoryWithResponses(resp.id,resp.name,resp.order,resp.contents);
                }

                // Only the view work after this point is skipped once the screen is destroyed.
                if (destroyed) return;
                initAdapter();
                dismissFragment("loading");
            }

            @Override
            public void onFailure(Status status, VapError error) {
                if (destroyed) return;
                initAdapter();
                dismissFragment("loading");
                Toast.makeText(UsefulWordActivity.this, "网络开小差，常用语同步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showFragmentByTag(String tag) {
        super.showFragmentByTag(tag);
    }

    /** 根据标签弹出添加、重命名或删除分类的对话框 */
    @Override
    public void showFragment(final String tag, final Bundle bundle) {
        // The base class handles the tag first; the branches below then add the dialogs for
        // adding, renaming and deleting categories.
        super.showFragment(tag, bundle);
        if (tag.equals("add_category")){
            dialogConfig.mTitle = "添加分类";
            dialogConfig.mDes = "";
            final EditorDialogFragment dialog = new EditorDialogFragment();
            dialog.setArguments(dialogConfig.getBundleData());
            dialog.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(final String text) {
                    // Duplicate names are caught locally before any request; the warning appears
                    // in the dialog and no request is sent.
                    if (DatabaseHolder.getInstance().containsCategory(text)){
                        dialog.showWarning("分类名已存在");
                        return;
                    }
                    showFragment("loading", null);
                    CommonReplyRequest request = new CommonReplyRequest();
                    request.categoryName = text;
                    replyService.addReplyCategory(request, new VapCallback<CommonReplyResponse>() {
                        @Override
                        public void onSuccess(CommonReplyResponse response) {
                            // The category is stored only after the server returns its id, order
                            // and contents.
                            DatabaseHolder.getInstance().saveCategoryWithResponses(response.id,response.name,response.order,response.contents);
                            dismissFragment("loading");
                        }

                        @Override
                        public void onFailure(Status status, VapError error) {
                            Toast.makeText(UsefulWordActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
                            dismissFragment("loading");
                        }
                    });
                }
                @Override
                public void onCancel() {}
            });
            dialog.show(getFragmentManager(), tag);
        } else if (tag.equals("rename_category")) {
            dialogConfig.mTitle = "重命名分类";
            // The description field carries the current name passed in by ItemEdit.
            dialogConfig.mDes = bundle.getString("categoryName");
            final EditorDialogFragment renameDialog = new EditorDialogFragment();
            renameDialog.setArguments(dialogConfig.getBundleData());
            renameDialog.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(final String text) {
                    // The id is read when the user confirms, from the bundle captured when the
                    // dialog was opened.
                    final long categoryId = bundle.getLong("categoryId");
                    bundle.getInt("categoryOrder");
                    showFragment("loading", null);
                    CommonReplyRequest request = new CommonReplyRequest();
                    request.categoryId = categoryId;
                    request.categoryName = text;
                    replyService.updateReplyCategory(request, new VapCallback<Void>() {
                        @Override
                        public void onSuccess(Void object) {
                            // The local name changes only after the server accepts the rename.
                            DatabaseHolder.getInstance().updateCategoryName(categoryId, text);
                            dismissFragment("loading");
                        }
                        @Override
                        public void onFailure(Status status, VapError error) {
                            Toast.makeText(UsefulWordActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
                            dismissFragment("loading");
                        }
                    });
                }
                @Override
                public void onCancel() {}
            });
            renameDialog.show(getFragmentManager(), tag);
        } else if (tag.equals("del_category")) {
            // Defaults to 1 when del_count is absent, as in ItemDelete's bundle, so a single
            // delete is titled with a count of one.
            dialogConfig.mTitle = String.format("删除这%s个分类",bundle.getInt("del_count",1));
            dialogConfig.mDes = "该分类下的常用语回复也将同时删除";
            ConfirmDialogFragment deleteDialog = new ConfirmDialogFragment();
            deleteDialog.setArguments(dialogConfig.getBundleData());
            deleteDialog.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(String text) {
                    // Here the default is 0, so a bundle from ItemDelete with no del_count takes
                    // the single-category path, while the delete button's non-zero count takes the
                    // batch path.
                    int count = bundle.getInt("del_count",0);
                    if (count == 0){
                        final long categoryId = bundle.getLong("categoryId");
                        showFragment("loading", null);

                        CommonReplyRequest request = new CommonReplyRequest();
                        request.categoryId = categoryId;
                        replyService.removeReplyCategory(request, new VapCallback<Void>() {
                            @Override
                            public void onSuccess(Void object) {
                                DatabaseHolder.getInstance().deleteCategory(categoryId);
                                if (destroyed) return;
                                dismissFragment("loading");
                                // The local row is deleted only after the server confirms, and the
                                // list is refreshed only if the screen still exists.
                                categoryAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Status status, VapError error) {
                                Toast.makeText(UsefulWordActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
                                dismissFragment("loading");
                            }
                        });
                    } else {
                        // Unsaved reorder moves are sent first with nextMessage 1, so message 1
                        // starts the batch delete only after the whole chain has succeeded.
                        if (categoryAdapter.getPendingMoves().size() > 0){
                            CategoryAdapter.PendingMove pendingMove = categoryAdapter.getPendingMoves().get(0);
                            reorderCategory( 0, pendingMove.id, pendingMove.oldOrder, pendingMove.newOrder, 1);
                        } else {
                            // Set before any request goes out, so every result message counts
                            // against the full batch size.
                            pendingCount = categoryAdapter.getSelectedIds().size();
                            for (Long id : categoryAdapter.getSelectedIds()){
                                CommonReplyRequest request = new CommonReplyRequest();
                                request.categoryId = id;
                                replyService.removeReplyCategory(request, new VapCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void object) {
                                        // Each success is counted by message 2; the last one
                                        // deletes the rows locally.
                                        messageHandler.sendEmptyMessage(2);
                                    }

                                    @Override
                                    public void onFailure(Status status, VapError error) {
                                        Toast.makeText(UsefulWordActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
                                        // A failed id leaves the selection, so the final local
                                        // delete in message 2 skips categories the server kept.
                                        categoryAdapter.getSelectedIds().remove(id);
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                });
                            }
                        }

                    }

                    // Tracked once per confirm, whichever delete path ran.
                    AnalyticsManager.trackClickWithParams("add_category_button", "result", "confirm");
                }
                @Override
                public void onCancel() {
                    AnalyticsManager.trackClickWithParams("add_category_button", "result", "cancel");
                }
            });
            deleteDialog.show(getFragmentManager(), tag);
        }
    }

    /** 在edit viewholder state模式 重命名 */
    @Override
    public void ItemEdit(View source) {
        // The tracked position indexes categoryList directly, so it must match the adapter's
        // ordering of that collection.
        int position = positionTracker.getPosition(source);
        PinyinGroup cate = categoryList.get(position);
        Bundle bundle = new Bundle();
        bundle.putLong("categoryId",cate.getId());
        bundle.putString("categoryName",cate.getGroupName());
        bundle.putInt("categoryOrder",cate.getSortOrder());
        showFragment("rename_category",bundle);
    }

    /** 在edit viewholder state模式 删除 */
    @Override
    public void ItemDelete(View source) {
        // Same lookup as ItemEdit; the bundle has no del_count, which selects the single-delete
        // path in showFragment.
        int position = positionTracker.getPosition(source);
        PinyinGroup cate = categoryList.get(position);
        Bundle bundle = new Bundle();
        bundle.putLong("categoryId",cate.getId());
        bundle.putString("categoryName",cate.getGroupName());
        bundle.putInt("categoryOrder",cate.getSortOrder());
        showFragment("del_category",bundle);
    }



    @Override
    public void onSelectionChanged() {
        // Keeps the delete button enabled only while the adapter has at least one selected id.
        int selectedCount = categoryAdapter.getSelectedIds().size();
        if (selectedCount > 0){
            delButton.setEnabled(true);
        } else {
            delButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the Realm is closed, so callbacks that check it skip list and adapter access
        // from here on.
        destroyed = true;

        // The Realm is closed here, so categoryList and the adapter must not be touched after
        // destroy; late network callbacks and handler messages check destroyed before they do.
        DatabaseHolder.getInstance().closeRealm();
    }

    /**
     * Used when a reorder chain ends, through message 0 or a failure while leaving edit mode; it
     * matches exitEditMode's no-moves branch and also dismisses the loading dialog.
     */
    private void resetEditMode(){
        dismissFragment("loading");
        dragCallback.setLongPressDragEnabled(false);
        categoryAdapter.setMode(CategoryViewState.MODE_NORMAL);
        delArea.setVisibility(View.GONE);
        delButton.setEnabled(false);
        bottomAddArea.setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the main looper so network callbacks update views on the UI thread. Message 0
     * resets the edit UI, 1 sends batch deletes, and 2 counts their results.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                // The server has already applied these moves, so they are dropped before the
                // deletes are counted.
                categoryAdapter.getPendingMoves().clear();
                // Counted from the selection at this moment, before any request is sent, like the
                // batch in showFragment.
                pendingCount = categoryAdapter.getSelectedIds().size();
                for (Long id : categoryAdapter.getSelectedIds()){
                    CommonReplyRequest request = new CommonReplyRequest();
                    request.categoryId = id;
                    replyService.removeReplyCategory(request, new VapCallback<Void>() {
                        @Override
                        public void onSuccess(Void object) {
                            messageHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFailure(Status status, VapError error) {
                            Toast.makeText(UsefulWordActivity.this, status.getMessage(), Toast.LENGTH_SHORT).show();
                            categoryAdapter.getSelectedIds().remove(id);
                            messageHandler.sendEmptyMessage(2);
                        }
                    });
                }
            } else if (msg.what == 0){
                if (destroyed) return;
                resetEditMode();

            } else if (msg.what == 2){
                // Local rows go once the last expected result arrives. A failed request first drops
                // its id from the selection, so only the deleted rows are removed locally.
                if (pendingCount <=1){
                    // For example, with three selected ids pendingCount starts at 3; the first two
                    // results bring it to 2 and then 1, and the third deletes the rows locally.
                    DatabaseHolder.getInstance().deleteCategories(categoryAdapter.getSelectedIds());
                    if (destroyed) return;
                    dismissFragment("loading");
                    categoryAdapter.notifyDataSetChanged();
                    // The selection is cleared after the refresh, and the delete button is
                    // disabled to match the empty selection.
                    categoryAdapter.clearSelection();
                    delButton.setEnabled(false);
                } else {
                    // Results before the last one only count down; nothing changes locally until
                    // the batch is complete.
                    pendingCount--;
                }
            }
        }
    };

    /**
     * Sends pending move number position and, on success, recurses to the next; only after the
     * last one are the server's orders written locally and nextMessage posted. A failure stops the
     * chain, dismisses the loading dialog and, when leaving edit mode, resets the edit UI.
     */
    public void reorderCategory(final int position,final  long categoryId,final int originPosition,final int currentPosition,final int nextMessage){
        if (position == 0){
            // The loading dialog is shown once for the whole chain, when the first move is sent.
            showFragment("loading",null);
        }
        CommonReplyRequest request = new CommonReplyRequest();
        request.categoryId = categoryId;
        request.fromOrder = originPosition;
        request.toOrder = currentPosition;
        final int next = position+1;
        replyService.updateReplyCategoryOrder(request, new VapCallback<List<CommonReplyResponse>>() {
            @Override
            public void onSuccess(List<CommonReplyResponse> list) {
                // For example, with two pending moves, the success for move 0 gives next 1, which
                // is not 2, so move 1 is sent; its success gives next 2, which ends the chain.
                if (next == categoryAdapter.getPendingMoves().size()){
                    for (int i =0; i< list.size(); i++){
                        // Only the last response's order list is written, and it sets the stored
                        // order of each category it names.
                        DatabaseHolder.getInstance().updateCategoryOrder(list.get(i).id,list.get(i).order);
                    }
                    messageHandler.sendEmptyMessage(nextMessage);
                } else {
                    CategoryAdapter.PendingMove pendingMove = categoryAdapter.getPendingMoves().get(next);
                    reorderCategory( next, pendingMove.id, pendingMove.oldOrder, pendingMove.newOrder, nextMessage);
                }
            }

            @Override
            public void onFailure(Status status, VapError error) {
                if (destroyed) return;
                Toast.makeText(UsefulWordActivity.this, status.getMessage(), Toast.LENGTH_SHORT).show();
                // nextMessage 0 means the chain came from exitEditMode, so the edit UI is reset;
                // with 1 the pending deletes are not sent and only the loading dialog closes.
                if (nextMessage == 0){
                    resetEditMode();
                } else {
                    dismissFragment("loading");
                }
            }
        });
    }

}
