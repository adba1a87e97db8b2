/*
 * Shows a list of news messages as rows, one row holder per message, and handles taps and deletes
 * on them. Each holder keeps the message it was last bound to. A tap on the text opens a link
 * chosen by the message type and logs an analytics event. A tap on the delete icon either drops
 * the row locally or first asks the server to delete it, depending on the type and whether an id
 * exists. Both actions share one 500 ms click throttle, and every row removal is posted to the
 * main thread through removeNewsAt.
 */
package com.jalnelix.sword.keyboard.business.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.DeleteNewsRequest;
import com.jalnelix.sword.common.util.vap.response.DeleteNewsResponse;
import com.jalnelix.sword.common.util.vap.response.NewsResponse;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.jalnelix.wrapper.PositionHelper;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;

public class WDIMEMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private SwordVapApi vapService;
    /**
     * Turns a clicked view into its row position. The same instance serves every holder, for both
     * analytics and row removal.
     */
    PositionHelper positionHelper = new PositionHelper(-1);

    public WDIMEMessageAdapter(Context context) {
        this.context = context;
        // Every delete request in this adapter goes through this service, created from the VapCore
        // singleton.
        vapService =  VapCore.getInstance().createService(SwordVapApi.class);
    }

    /**
     * Holds the rows. getNews hands out this same list, so callers fill and clear it directly and
     * must call a notify method afterwards.
     */
    private List<NewsResponse.WDIMENews> news = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Every view type, known or not, inflates the same layout into a NewsViewHolder, so the
        // instanceof check in onBindViewHolder always passes for holders made here.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                viewHolder = new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.view_news_item, parent, false));
                break;
            default:
                viewHolder = new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_news_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder viewHolder = (NewsViewHolder) holder;
            viewHolder.bind(news.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message's own type is the view type, so RecyclerView pools holders per message type
        // even though all of them share one layout.
        return news.get(position).type;
    }

    public List<NewsResponse.WDIMENews> getNews() {
        return news;
    }

    /**
     * 位置在范围内时，在主线程删除对应的item
     */
    private void removeNewsAt(final int position) {
        // The bounds check runs on the calling thread, but the removal is posted, so the list can
        // shrink before it runs; the inner check tests the position again against the current size.
        if (position < 0 || position >= news.size()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (position < news.size()) {
                    notifyItemRemoved(position);
                    news.remove(position);
                }
            }
        });
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each of these views is looked up once in the constructor; the message field is replaced
         * on every bind.
         */
        View                      redDot;
        TextView                  contentText;
        ImageView      deleteButton;
        NewsResponse.WDIMENews news;

        public NewsViewHolder(View itemView) {
            super(itemView);
            redDot = itemView.findViewById(R.id.view_news_red_dot);
            contentText = (TextView) itemView.findViewById(R.id.txt_news_content);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_news_delete);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps closer together than 500 ms are ignored, measured against the
                    // adapter-wide lastClickTime, so a tap on any row or on either button blocks
                    // the others.
                    long time = System.currentTimeMillis();
                    if (time - lastClickTime >= 500) {
                        lastClickTime = time;
                        if (news != null) {
                            String jumpUrl = news.referenceUrl;
                            // An empty link skips navigation, but the click event below is still
                            // logged.
                            if (!TextUtils.isEmpty(jumpUrl)) {
                                if (news.type == 1) {
                                    try {
                                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        JumpNavigator.openUrl(context,"https://pages.example/download.html");
                                    }
                                } else if (news.type == 0 || news.type == 2 || news.type == 3) {
                                    if(jumpUrl.startsWith("http")||jumpUrl.contains("www")||jumpUrl.startsWith("vdsword")){
                                        JumpNavigator.openUrl(context, jumpUrl);
                                    }else{
                                        JumpNavigator.openRealJumpUrl(context, jumpUrl);
                                    }
                                } else {
                                    JumpNavigator.openRealJumpUrl(context, jumpUrl);
                                }
                            }
                            // Without an id the event carries only the position pair.
                            if(news.id != null) {
                                AnalyticsManager.trackClickWithParams("message_click",
                                                                      new String[]{"news_id", news.id + "",
                                                                                   "news_position", positionHelper.getPosition(contentText) + ""});
                            }else{
                                AnalyticsManager.trackClickWithParams("message_click",
                                                                      new String[]{
                                                                                   "news_position", positionHelper.getPosition(contentText) + ""});
                            }

                        }
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long time = System.currentTimeMillis();
                    if (time - lastClickTime >= 500) {
                        lastClickTime = time;
                        if(news != null){
                            final Long messageId = news.id;
                            int type = news.type;
                            // Types 1, 2 and 3 are removed only from the local list. Type 0 and
                            // any other type go through the branch below.
                            if(type == 1 || type == 2 || type == 3) {
                                removeNewsAt(positionHelper.getPosition(NewsViewHolder.this.deleteButton));
                            }else{
                                // Only messages with an id are logged and deleted on the server.
                                // Without an id the row is dropped locally, as for types 1–3.
                                if(messageId != null) {
                                    AnalyticsManager.trackClickWithParams("news_delete",
                                                                          new String[]{"news_id", messageId.toString()});
                                    DeleteNewsRequest request = new DeleteNewsRequest();
                                    request.messageId = messageId;
                                    vapService.deleteNews(request, new VapCallback<DeleteNewsResponse>() {
                                        @Override
                                        public void onSuccess(DeleteNewsResponse response) {
                                            // The position is read when the response arrives, not
                                            // at click time, so it reflects the holder's position
                                            // at that moment.
                                            removeNewsAt(positionHelper.getPosition(deleteButton));
                                        }

                                        @Override
                                        public void onFailure(Status status, VapError vapError) {
                                            // Code 2 shows no toast. Any other non-null status
                                            // shows its message, or a fixed network text if the
                                            // message is empty. A null status shows the fixed
                                            // text.
                                            if(status != null && status.getCode() != 2) {
                                                String errorTips = status.getMessage();
                                                if(!TextUtils.isEmpty(errorTips)){
                                                    CustomToast.show(itemView.getContext(), errorTips);
                                                }else{
                                                    CustomToast.show(itemView.getContext(), "网络不太顺畅");
                                                }
                                            } else if(status == null){
                                                CustomToast.show(itemView.getContext(),"网络不太顺畅");
                                            }
                                        }
                                    });
                                }else {
                                    removeNewsAt(positionHelper.getPosition(NewsViewHolder.this.deleteButton));
                                }
                            }
                        }
                    }
                }
            });
        }


        public void bind(NewsResponse.WDIMENews news) {
            // A null message leaves the holder's earlier message and its text in place.
            if (news != null) {
                this.news = news;
                if (news.hasRead) {
                    // INVISIBLE keeps the dot's space, so read and unread text line up. Read rows
                    // get the lighter grey text.
                    redDot.setVisibility(View.INVISIBLE);
                    contentText.setTextColor(Color.parseColor("#88909C"));
                } else {
                    redDot.setVisibility(View.VISIBLE);
                    contentText.setTextColor(Color.parseColor("#373C43"));
                }
                contentText.setText(news.content);
            }
        }
    }

    /**
     * One timestamp for the whole adapter, so the 500 ms window covers every holder and both
     * buttons.
     */
    private long lastClickTime = 0;
}
