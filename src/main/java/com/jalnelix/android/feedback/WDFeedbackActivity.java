/*
 * Shows the feedback conversation as a list with a text box and a send button, and loads it from
 * the FeedbackService held by FeedbackManager. onCreate builds the views and starts a first load;
 * pulling the refresh layout asks for the next page, and tapping the empty view retries the first
 * load. The request object, hasMore, replyId and serverTime are shared between these loads and the
 * send path: the first load records the id sent with new messages and the server time used by
 * later page queries. A welcome item goes at the head of a page once the server reports that no
 * further pages exist.
 */
package com.jalnelix.android.feedback;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.feedback.util.FeedbackHelper;
import com.jalnelix.android.feedback.view.FeedbackAdapter;
import com.jalnelix.android.feedback.vap.model.CreateFeedbackRequest;
import com.jalnelix.android.feedback.vap.model.CreateFeedbackResponse;
import com.jalnelix.android.feedback.vap.model.FeedbackItem;
import com.jalnelix.android.feedback.vap.model.QueryFeedbackRequest;
import com.jalnelix.android.feedback.vap.model.QueryFeedbackResponse;
import com.jalnelix.android.feedback.view.WDEmptyRecyclerView;
import com.jalnelix.vap.android.IoUtil;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.ResultCallback;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class WDFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private WDEmptyRecyclerView recyclerView;
    private Button sendButton;
    private EditText editor;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;

    private WdImageView logoView;
    private TextView titleView;
    private TextView descView;

    private FeedbackAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initViews, so the adapter has a list before the
     * first load returns.
     */
    private ArrayList<FeedbackItem> feedbackItems = new ArrayList<>();

    /**
     * Reused on every touch event so no Rect is allocated per event.
     */
    private Rect touchBounds = new Rect();

    /**
     * Shared by loadFeedbacks and loadNextPage; loadNextPage changes its pageNumber and time, so
     * each query goes out with whatever state the earlier calls left.
     */
    private QueryFeedbackRequest request = new QueryFeedbackRequest();
    /**
     * Set from each reply's nextPage; cleared at the start of every full load, so a pull during
     * that load only shows the no-more toast.
     */
    private boolean hasMore = false;
    /**
     * Sent with every new message. It is taken from the last item of the first load, using that
     * item's feedbackId when its replyId is 0, and it stays 0 if that load returned no items.
     */
    private long replyId = 0L;
    /**
     * Server time from the first load, copied into request.time before each next-page query.
     */
    private String serverTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdfeedback_main);
        initViews();
        loadFeedbacks();
    }

    /**
     * post delays setRefreshing until the view has been laid out, which has not happened yet
     * during onCreate; the query itself then waits a fixed 1000 ms.
     */
    private void loadFeedbacks() {
        hasMore = false;

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedbackManager.getInstance().getVapService()
                        .queryFeedback(request, new ResultCallback<QueryFeedbackResponse>() {
                            @Override
                            public void onSuccess(QueryFeedbackResponse response) {
                                // Any successful reply hides the empty view, even a null response,
                                // which only stops the spinner.
                                recyclerView.setShowEmpty(false);

                                if (response != null) {
                                    hasMore = response.nextPage;

                                    List<FeedbackItem> items = response.items;

                                    FeedbackHelper.prepareItems(items);

                                    if (items != null && items.size() > 0) {
                                        // The id comes from the last item in the returned page,
                                        // and the item's own feedbackId is used when its replyId
                                        // is 0.
                                        replyId = items.get(items.size() - 1).replyId;

                                        if (replyId == 0) {
                                            replyId = items.get(items.size() - 1).feedbackId;
                                        }

                                        serverTime = response.serverTime;

                                        // The welcome item goes first only when the server reports
                                        // no more pages; otherwise loadNextPage adds it with the
                                        // final page.
                                        if (!hasMore) {
                                            items.add(0, createWelcomeItem());
                                        }
                                        adapter.setItems(items);
                                        // After the list is replaced, it jumps to its last item.
                                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                        refreshLayout.setRefreshing(false);
                                    } else {
                                        // An empty first page still shows the welcome item, while
                                        // replyId and serverTime keep their earlier values.
                                        adapter.setItem(createWelcomeItem());
                                    }
                                }
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(Status status) {
                                refreshLayout.setRefreshing(false);
                                // Once shown, the empty view becomes the tap-to-retry target set
                                // up in initViews.
                                recyclerView.setShowEmpty(true);

                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        }, 1000);
    }

    /**
     * Handles pull-to-refresh by fetching the next page instead of reloading; when hasMore is
     * false it stops the spinner and shows a toast.
     */
    private void loadNextPage() {
        if (!hasMore) {
            Toast.makeText(this, R.string.wdfeedback_tip_none, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }

        refreshLayout.setRefreshing(true);

        // Later page queries carry the server time recorded by the first load.
        request.time = serverTime;
        // pageNumber moves forward before the call and is moved back if the call fails.
        request.pageNumber += 1;

        FeedbackManager.getInstance().getVapService()
                .queryFeedback(request, new ResultCallback<QueryFeedbackResponse>() {
                    @Override
                    public void onSuccess(QueryFeedbackResponse response) {
                        recyclerView.setShowEmpty(false);

                        if (response != null) {
                            hasMore = response.nextPage;

                            List<FeedbackItem> items = response.items;

                            FeedbackHelper.prepareItems(items);

                            // An empty page adds nothing and leaves hasMore as the server reported
                            // it; a non-empty last page gets the welcome item at its head, as in
                            // loadFeedbacks.
                            if (items != null && items.size() > 0) {
                                if (!hasMore) {
                                    items.add(0, createWelcomeItem());
                                }
                                adapter.addItems(items);
                                refreshLayout.setRefreshing(false);
                            }

                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Status status) {
                        request.pageNumber -= 1;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds the local greeting entry. It only fills roleType, set to 1, and content, which is the
     * manager's first-item text or the bundled tip.
     */
    FeedbackItem createWelcomeItem() {
        FeedbackItem item = new FeedbackItem();
        item.roleType = 1;

        item.content = FeedbackManager.getInstance().
                getFirstItemText(getApplicationContext());

        return item;
    }

    /**
     * Must run before loadFeedbacks, because that method uses refreshLayout, recyclerView and
     * adapter created here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.wdfeedback_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wdfeedback_refresh);
        // The manager returns color resource ids, which is the form setColorSchemeResources
        // expects.
        refreshLayout.setColorSchemeResources(FeedbackManager.getInstance().getProgressColors());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNextPage();
            }
        });

        recyclerView = (WDEmptyRecyclerView) findViewById(R.id.wdfeedback_list);

        View emptyContainer = findViewById(R.id.wdfeedback_empty_container);
        emptyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a load is running, so a second overlapping query cannot
                // start.
                if (!refreshLayout.isRefreshing()) {
                    loadFeedbacks();
                }
            }
        });

        recyclerView.setEmptyView(emptyContainer);

        adapter = new FeedbackAdapter();
        adapter.setItems(feedbackItems);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        //①绑定OnLayoutChangeListener这个监听器
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //判断当前RecycleView与上一次RecycleView发生位置变化时，
                // bottom是变小、还是变大，如果是小了，那么说明软键盘弹出了。
                // 本来与底部有一定间距的，现在没有了间距了，说明键盘弹上来了，这时我们就可以定位到最后一条，方便它能看到最新的问题和答案。
                if (bottom < oldBottom) {
                    // The 100 ms delay lets the shrunken layout settle first; the item count is
                    // read when the runnable runs, not when the layout changed.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(recyclerView.getAdapter().
                                    getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });

        // Tells the RecyclerView that item changes do not change its own size, so it can skip a
        // full relayout on updates.
        recyclerView.setHasFixedSize(true);

        sendButton = (Button) findViewById(R.id.wdfeedback_send);
        sendButton.setOnClickListener(this);

        editor = (EditText) findViewById(R.id.wdfeedback_editor);

        // When the manager is disabled the whole header is hidden, and logoView, titleView and
        // descView stay null.
        if (FeedbackManager.getInstance().isEnabled()) {
            logoView = (WdImageView) findViewById(R.id.wdfeedback_header_logo);
            int logoRes = FeedbackManager.getInstance().getLogoRes();
            // A logo set on the manager takes priority; otherwise the host app icon or the bundled
            // default is used.
            logoView.loadResource(logoRes != -1 ? logoRes :
                    FeedbackManager.getInstance().resolveLogoRes(this));

            titleView = (TextView) findViewById(R.id.wdfeedback_header_title);
            titleView.setText(FeedbackManager.getInstance().resolveTitleRes(this));

            descView = (TextView) findViewById(R.id.wdfeedback_header_desc);
            descView.setText(FeedbackManager.getInstance().getDescription(getApplicationContext()));
        } else {
            findViewById(R.id.wdfeedback_header).setVisibility(View.GONE);
        }
    }

    /**
     * Only the send button is routed here. The editor is cleared before the request and refilled
     * from content on any failure, so the typed text is not lost.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wdfeedback_send) {
            final String content = editor.getText().toString();
            editor.setText("");

            // Empty input shows a toast and sends nothing; the editor has already been cleared at
            // that point.
            if (IoUtil.isEmpty(content)) {
                Toast.makeText(this, R.string.wdfeedback_tip_empty, Toast.LENGTH_SHORT).show();
            } else {
                CreateFeedbackRequest request = new CreateFeedbackRequest();
                request.content = content;
                // Uses the id recorded by loadFeedbacks, or 0 when that load found no items or has
                // not finished yet.
                request.replyId = replyId;

                FeedbackManager.getInstance().getVapService()
                        .createFeedback(request, new ResultCallback<CreateFeedbackResponse>() {
                            @Override
                            public void onSuccess(CreateFeedbackResponse response) {
                                // A reply counts as success only if result is true and it carries
                                // the created item. Anything else calls onFailure with a null
                                // status, which restores the text and shows the error toast.
                                if (response != null && response.result
                                        && response.feedbackDO != null) {

                                    FeedbackItem feedbackItem = response.feedbackDO;
                                    if (feedbackItem != null) {
                                        FeedbackHelper.prepareItem(feedbackItem);
                                        // The new item is added to the adapter directly rather
                                        // than by reloading the list.
                                        adapter.addItem(feedbackItem);
                                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                    } else {
                                        onFailure(null);
                                    }
                                } else {
                                    onFailure(null);
                                }
                            }

                            @Override
                            public void onFailure(Status status) {
                                editor.setText(content);
                                Toast.makeText(WDFeedbackActivity.this,
                                        R.string.wdfeedback_tip_fail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }


    /**
     * Runs before normal dispatch for every touch. A press inside the list's rectangle hides the
     * keyboard, and the event is still passed on so scrolling and clicks keep working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        int[] locations = new int[2];
        recyclerView.getLocationOnScreen(locations);

        // Recomputed on every event because the list moves and resizes when the keyboard opens or
        // closes.
        touchBounds.left = locations[0];
        touchBounds.top = locations[1];
        touchBounds.right = locations[0] + recyclerView.getWidth();
        touchBounds.bottom = locations[1] + recyclerView.getHeight();

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchBounds.contains(x, y)) {
                    hideKeyboard(recyclerView.getWindowToken());
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏软键盘
     *
     * @param windowToken
     */
    private void hideKeyboard(IBinder windowToken) {
        // A null token skips the call. HIDE_NOT_ALWAYS hides the keyboard unless it was opened
        // with SHOW_FORCED.
        if (windowToken != null) {
            try {
                ((InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
