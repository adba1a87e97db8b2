/*
 * Lists the replies of one category from the local store and lets the user delete them one at a
 * time or in batches and reorder them. The title button switches between normal mode and edit
 * mode, and the adapter collects reorders made in edit mode as pending moves. updateOrder sends
 * these moves one by one when the user saves or confirms a batch delete. Each server round trip
 * ends by posting a message to uiHandler, and local rows change only after the server answers.
 */
package com.jalnelix.sword.host.business.usefulword;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.reply.model.PinyinGroup;
import com.jalnelix.sword.common.util.reply.model.PinyinIndex;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.CommonReplyRequest;
import com.jalnelix.sword.common.util.vap.response.CommonReplyResponse;
import com.jalnelix.sword.host.business.usefulword.adapter.CategoryViewState;
import com.jalnelix.sword.host.business.usefulword.adapter.ItemDragCallback;
import com.jalnelix.sword.host.business.usefulword.adapter.ContentAdapter;
import com.jalnelix.sword.host.business.usefulword.view.PopupMenu;
import com.jalnelix.sword.host.view.dialog.WDIMEConfirmDialog;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.PositionHelper;
import com.qualator.network.vap.core.VapCore;

import io.realm.Sort;
import io.realm.ae;
import io.realm.aj;

import java.util.List;

public class UsefulWordListActivity extends IMEBaseActivity implements CategoryViewState.CategoryItemActionListener,
		PopupMenu.ItemActionListener,
		PopupMenu.BoundsProvider, WDIMEConfirmDialog.ConfirmListener {
	private RecyclerView recyclerView;
	private RelativeLayout delAreaLayout;
	private View delButton;
	private View addBottomView;
	private PinyinGroup category;
	private ContentAdapter adapter;
	/**
	 * The same list is handed to the adapter, and ItemDelete reads it by the position the tracker
	 * reports for a clicked view, so both must refer to this one list.
	 */
	private aj<PinyinIndex> wordList;
	private PositionHelper positionTracker = new PositionHelper(-1);
	private ItemDragCallback touchCallback;
	/**
	 * True while the title button shows the save label. updateOrder sets it back to true when a
	 * save fails.
	 */
	private boolean editMode = false;
	private int pendingCount = 0; //需要等待返回的请求数;
	private SwordVapApi replyService = VapCore.getInstance().createService(SwordVapApi.class);
	/**
	 * Runs on the main thread. Message 0 resets the list after a save. Message 1 runs after the
	 * order has been saved before a batch delete, and it sends the deletes. Message 2 counts
	 * delete results, and the last one removes the deleted rows locally.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.getPendingMoves().clear();
				// Set before any request goes out so message 2 can count down. With 3 selected ids
				// the first two results take it from 3 to 2 to 1, and the third runs the cleanup.
				pendingCount = adapter.getSelectedIds().size();
				// Loading is removed here, before the deletes are sent; the last message 2
				// dismisses it again.
				dismissFragment("loading");
				for (final Long id : adapter.getSelectedIds()) {
					CommonReplyRequest request = new CommonReplyRequest();
					request.contentId = id;
					replyService.removeReplyContent(request, new VapCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
							uiHandler.sendEmptyMessage(2);
						}

						@Override
						public void onFailure(Status status, VapError error) {
							Toast.makeText(getApplicationContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
							// A failed id leaves the selection, so the local delete at the end
							// skips rows the server still has.
							adapter.getSelectedIds().remove(id);
							uiHandler.sendEmptyMessage(2);
						}
					});
				}
			} else if (msg.what == 0) {
				// Only updateOrder posts 0, with updateType 0, after a save started by
				// exitEditMode.
				resetList();
			} else if (msg.what == 2) {
				// Cleanup runs when the last expected result arrives. A failed delete leaves the
				// selection before it sends 2.
				if (pendingCount <= 1) {
					dismissFragment("loading");
					// Removes locally only the ids still selected, which are the ones whose server
					// delete succeeded.
					DatabaseHolder.getInstance().deleteContents(adapter.getSelectedIds());
					adapter.clearSelection();
					adapter.notifyDataSetChanged();
					delButton.setEnabled(false);
				} else {
					pendingCount--;
				}
			}
		}
	};


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useful_word_list);
		// A missing intent, extras, categoryId, category or item list finishes the screen and
		// returns before any view is touched, so the code below can rely on category and its
		// items.
		Intent mIntentArgs = getIntent();
		if (null == mIntentArgs) {
			finish();
			return;
		}
		Bundle bundle = mIntentArgs.getExtras();
		if (null == bundle) {
			finish();
			return;
		}
		long groupid = bundle.getLong("categoryId", -9223372036854775807L);
		if (groupid == -9223372036854775807L) {
			finish();
			return;
		}
		category = DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class).findCategoryById(groupid);
		if (null == category) {
			finish();
			return;
		}
		if (category.getItems() == null) {
			finish();
			return;
		}
		wordList = category.getItems().a("priority", Sort.ASCENDING);
		touchCallback = new ItemDragCallback();
		touchCallback.setScaleAnimation(true, 1.1f);

		setTitleText(category.getGroupName());
		recyclerView = (RecyclerView) findViewById(R.id.rec_useful_word_list);
		addBottomView = findViewById(R.id.ime_useful_word_add_bottom);
		// Only categoryId is put in the bundle, so an editor that reads contentId with a default
		// of 0 takes its add path.
		findViewById(R.id.rl_add_new_useful_word).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (ae.b(category)) {
					Bundle bundle = new Bundle();
					bundle.putLong("categoryId", category.getId());
					JumpNavigator.openUrlWithBundle(AndroidUtils.getActivity(v), JumpNavigator.buildJumpUrl("setting/useful_word_editor"), bundle);
					AnalyticsManager.trackClick("add_useful_word_button");
				}
			}
		});

		delAreaLayout = (RelativeLayout) findViewById(R.id.ime_useful_word_content_del_area);
		delButton = findViewById(R.id.ime_useful_word_content_del);
		delButton.setEnabled(false);
		// Passing del_count makes onPrepareDialog and onConfirm treat this as a batch delete.
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("del_count", adapter.getSelectedIds().size());
				showDialog(100001, bundle);
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ContentAdapter(wordList, category.getId(), category.getGroupName(), this);
		// The screen starts in normal mode with long-press drag off; enterEditMode only switches
		// the adapter mode.
		adapter.setMode(CategoryViewState.MODE_NORMAL);
		touchCallback.setLongPressDragEnabled(false);
		PopupMenu mPopupWindow = new PopupMenu(this);
		mPopupWindow.setBoundsProvider(this);
		mPopupWindow.setItemListener(this);
		adapter.setPopupMenu(mPopupWindow);
		touchCallback.setListener(adapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		adapter.setTouchHelper(itemTouchHelper);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);

		setMoreText("编辑");
		// editMode flips as soon as the button is tapped. If the save in exitEditMode fails,
		// updateOrder restores the save label and editMode.
		setMoreClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (editMode) {
					setMoreText("编辑");
					exitEditMode();
					editMode = false;
				} else {
					setMoreText("保存");
					enterEditMode();
					editMode = true;
				}
			}
		});
	}

	/**
	 * With pending moves, the save chain starts at move 0 with updateType 0, and the UI reset
	 * waits for message 0 in resetList. With no moves, the same reset happens at once.
	 */
	private void exitEditMode() {
		//保存
		if (adapter.getPendingMoves().size() > 0) {
			ContentAdapter.PendingMove pendingMove = adapter.getPendingMoves().get(0);
			updateOrder(0, pendingMove.id, pendingMove.oldOrder, pendingMove.newOrder, 0);
		} else {
			//退出编辑
			touchCallback.setLongPressDragEnabled(false);
			adapter.setMode(CategoryViewState.MODE_NORMAL);
			delAreaLayout.setVisibility(View.GONE);
			delButton.setEnabled(false);
			addBottomView.setVisibility(View.VISIBLE);
		}
	}

	private void enterEditMode() {
		adapter.setMode(CategoryViewState.MODE_SORT);
		// The delete area is shown only when the list has items.
		if (adapter.getItemCount() > 0) {
			delAreaLayout.setVisibility(View.VISIBLE);
		}
		addBottomView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getTitleText() {
		return "";
	}

	@Override
	protected int getContentLayoutRes() {
		return R.layout.ime_base_layout;
	}

	@Override
	protected boolean isStatusBarEnabled() {
		return true;
	}

	@Override
	protected boolean isStatusBarDark() {
		return true;
	}

	/**
	 * Returns -1 when there is no RecyclerView or its layout manager is not a LinearLayoutManager.
	 * These positions are supplied to the PopupMenu, which is set up with this activity as its
	 * bounds provider.
	 */
	@Override
	public int getLastVisiblePosition() {
		int r = -1;
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				r = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			}
		}
		return r;
	}

	@Override
	public int getFirstVisiblePosition() {
		int r = -1;
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				r = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			}
		}
		return r;
	}

	@Override public void ItemEdit(View view) {
	}

	@Override public void ItemDelete(View view) {
		// This bundle has no del_count, so it reads 0 later and selects the single-delete path.
		// The word is used for the dialog title.
		int pos = positionTracker.getPosition(view);
		PinyinIndex item = wordList.get(pos);
		Bundle bundle = new Bundle();
		bundle.putLong("contentId", item.getId());
		bundle.putString("word", item.getPinyin());
		bundle.putInt("contentOrder", item.getPriority());
		showDialog(100001, bundle);
		AnalyticsManager.trackClick("delete_useful_word_button");
	}

	@Override protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		// The dialog is built once per id, and onPrepareDialog refreshes it before each showing.
		if (id == 100001) {
			result = new WDIMEConfirmDialog(this);
			final WDIMEConfirmDialog tmp = (WDIMEConfirmDialog) result;
			tmp.setConfirmText(getString(R.string.confirm));
			tmp.setCancelText(getString(R.string.cancel));
			tmp.setTipText(getString(R.string.tip_confirm_delete));
			tmp.setData(args);
			if (args != null) {
				String word = args.getString("word");
				if (word != null) {
					tmp.setTitle("确定删除回复\"" + word + "\"");
				}
			}
			tmp.setListener(this);
		} else {
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		// The same dialog instance serves single and batch deletes, so its data and title are
		// reset on each showing. If both keys are present, del_count is checked last and its title
		// wins.
		if (id == 100001) {
			final WDIMEConfirmDialog tmp = (WDIMEConfirmDialog) dialog;
			tmp.setTipVisible(false);
			tmp.setData(args);
			if (args != null) {
				String word = args.getString("word");
				int del_count = args.getInt("del_count", 0);
				if (word != null) {
					tmp.setTitle("确定删除回复\"" + word + "\"");
					tmp.setTipText("");
				}
				if (del_count != 0) {
					tmp.setTitle("确定要删除这" + del_count + "条回复吗");
					tmp.setTipText("");
				}
			}
		}
	}

	@Override
	public boolean onConfirm(WDIMEConfirmDialog dialog) {
		// With null data nothing is deleted, but the confirm event below is still tracked.
		Bundle args = dialog.getData();
		if (args != null) {
			int del_count = args.getInt("del_count", 0);
			// A del_count of 0 means a single delete from ItemDelete; the row is removed locally
			// only after the server succeeds.
			if (del_count == 0) {
				final long contentId = args.getLong("contentId");
				showFragmentByTag("loading");
				CommonReplyRequest request = new CommonReplyRequest();
				request.contentId = contentId;
				replyService.removeReplyContent(request, new VapCallback<Void>() {
					@Override
					public void onSuccess(Void result) {
						DatabaseHolder.getInstance().deleteContent(contentId);
						dismissFragment("loading");
					}

					@Override
					public void onFailure(Status status, VapError error) {
						Toast.makeText(getApplicationContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
						dismissFragment("loading");
					}
				});
			} else {
				// Pending moves are saved first with updateType 1, so message 1 sends the deletes
				// only after the whole order chain succeeds.
				if (adapter.getPendingMoves().size() > 0) {
					ContentAdapter.PendingMove pendingMove = adapter.getPendingMoves().get(0);
					updateOrder(0, pendingMove.id, pendingMove.oldOrder, pendingMove.newOrder, 1);
				} else {
					// When nothing is pending, each result is counted by message 2; the last one
					// deletes the remaining selected rows locally.
					showFragmentByTag("loading");
					pendingCount = adapter.getSelectedIds().size();
					for (final Long id : adapter.getSelectedIds()) {
						CommonReplyRequest request = new CommonReplyRequest();
						request.contentId = id;
						replyService.removeReplyContent(request, new VapCallback<Void>() {
							@Override
							public void onSuccess(Void result) {
								uiHandler.sendEmptyMessage(2);
							}

							@Override
							public void onFailure(Status status, VapError error) {
								Toast.makeText(getApplicationContext(), status.getMessage(), Toast.LENGTH_SHORT).show();
								// A failed id is removed from the selection before the count
								// message is sent, as in message 1.
								adapter.getSelectedIds().remove(id);
								uiHandler.sendEmptyMessage(2);
							}
						});
					}
				}
			}
		}
		// Tracked on every confirm, whether single, batch or without data.
		AnalyticsManager.trackClickWithParams("useful_word_add_result", new String[]{"result", "confirm"});
		return false;
	}

	@Override
	public boolean onCancel(WDIMEConfirmDialog dialog) {
		AnalyticsManager.trackClickWithParams("useful_word_add_result", new String[]{"result", "cancel"});
		return false;
	}

	@Override
	public void onSelectionChanged() {
		// Delete is enabled only while at least one item is selected.
		if (adapter.getSelectedIds().size() > 0) {
			delButton.setEnabled(true);
		} else {
			delButton.setEnabled(false);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		DatabaseHolder.getInstance().closeRealm();
	}

	private void resetList() {
		dismissFragment("loading");
		touchCallback.setLongPressDragEnabled(false);
		adapter.setMode(CategoryViewState.MODE_NORMAL);
		delAreaLayout.setVisibility(View.GONE);
		delButton.setEnabled(false);
		addBottomView.setVisibility(View.VISIBLE);
	}

	public void updateOrder(final int i, final long contentId, int fromOrder, int toOrder, final int updateType) {
		// i is the index of the move being sent. Loading is shown only for the first move, and
		// later recursive calls reuse it.
		if (i == 0) {
			showFragmentByTag("loading");
		}
		CommonReplyRequest request = new CommonReplyRequest();
		request.categoryId = category.getId();
		request.contentId = contentId;
		request.fromOrder = fromOrder;
		request.toOrder = toOrder;
		// index points at the next move; it is final so the callback can read it.
		final int index = i + 1;
		SwordVapApi replyService = VapCore.getInstance().createService(SwordVapApi.class);
		replyService.updateReplyContentOrder(request, new VapCallback<List<CommonReplyResponse.ContentResponse>>() {
			@Override
			public void onSuccess(List<CommonReplyResponse.ContentResponse> result) {
				// With three pending moves the calls run with i = 0, 1 and 2. The third answer has
				// index 3, which equals the list size, so only that last answer's order list is
				// written locally before updateType is posted.
				if (index == adapter.getPendingMoves().size()) {
					for (int i = 0; i < result.size(); i++) {
						DatabaseHolder.getInstance().updateContentOrder(result.get(i).contentId, result.get(i).contentOrder);
					}
					uiHandler.sendEmptyMessage(updateType);
				} else {
					ContentAdapter.PendingMove pendingMove = adapter.getPendingMoves().get(index);
					updateOrder(index, pendingMove.id, pendingMove.oldOrder, pendingMove.newOrder, updateType);
				}
			}

			@Override
			public void onFailure(Status status, VapError error) {
				// A failed move stops the chain: the remaining moves stay pending and nothing is
				// written locally. For a save (type 0), edit mode is restored so the user can save
				// again. For type 1 the batch deletes are never sent.
				Toast.makeText(getApplicationContext(), status.getMessage(), Toast.LENGTH_SHORT).show();
				dismissFragment("loading");
				if (updateType == 0) {
					setMoreText("保存");
					editMode = true;
				}
			}
		});
	}
}
