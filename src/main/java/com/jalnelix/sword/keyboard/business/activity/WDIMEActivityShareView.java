package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * Share sheet for one activity. Data is a pair of activity type (the adapter's SEC_KILL, BARGAIN
 * or GROUP) and the builder used to share it.
 */
public class WDIMEActivityShareView extends WDIMEWindow<Pair<Integer, ShareAction.Builder>> {

  private Integer activityType;
  private ShareAction.Builder shareBuilder;

  public WDIMEActivityShareView(Context context) {
    super(context);
  }

  @Override
  protected void onHidden() {
  }

  @Override
  protected void onInit() {
    init();
    // Progress advances by a fixed 0.004 per millisecond whatever the target, so a full slide takes
    // 250 ms.
    setAnimation(new ProgressTracker.ProgressUpdater() {
      @Override
      public float computeStep(float progress, float target) {
        return 0.004f;
      }

      @Override
      public void applyValue(View view, float progress) {
        // Cosine ease: progress 0 gives 0, 0.5 gives 0.5, 1 gives 1, slow at both ends.
        float value = (float) (Math.cos((progress + 1) * Math.PI) / 2.0f) + 0.5f;
        // Scroll offset runs from minus the full height at progress 0 to 0 at progress 1, so the
        // panel slides in from below.
        view.scrollTo(0, (int) ((value - 1f) * view.getHeight()));
      }
    });
  }

  private void init() {
    inflate(getContext(), R.layout.view_activity_share, this);
    // Clicking the blank area outside the buttons hides the sheet.
    this.setClickable(true);
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        hide(true);
      }
    });

    findViewById(R.id.view_activity_share_tofriend).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (shareBuilder != null) {
          shareBuilder.build().shareToWechat();
          trackShare(0);
        }
      }
    });

    findViewById(R.id.view_activity_share_totimeline).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (shareBuilder != null) {
          shareBuilder.build().shareToMoments();
          trackShare(1);
        }
      }
    });

    findViewById(R.id.view_activity_share_tolink).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Copying a link needs the builder's jumpUrl: the activity's link, appended to the text.
        if (shareBuilder != null && !TextUtils.isEmpty(shareBuilder.getJumpUrl())) {
          StringBuilder sb = new StringBuilder();
          // activityType is unboxed here, so it must have been set through onShow before this
          // click. Other types add no prefix.
          switch (activityType) {
            case WDIMEActivityAdapter.SEC_KILL:
              sb.append("【限时秒杀】 ");
              break;
            case WDIMEActivityAdapter.BARGAIN:
              sb.append("【疯狂砍价】 ");
              break;
            case WDIMEActivityAdapter.GROUP:
              sb.append("【微店拼团】 ");
              break;
          }
          sb.append(shareBuilder.getContent()).append(" ").append(shareBuilder.getJumpUrl());

          KeyboardOutput.outputShopText(getContext(), sb.toString());
          // Notify the service after committing text so that its state follows the new input.
          WDIMEService.getInstance().onStateChanged();
          trackShare(2);
        }
      }
    });

  }

  /**
   * type 0 is friend, 1 is moments and 2 is link, matching the three buttons above.
   */
  private void trackShare(int type) {
    switch (type) {
      case 0:
        AnalyticsManager.trackClickWithParams("actviity_share"
            , new String[]{"share_type", "好友", "activity_type", activityType + ""});
        break;
      case 1:
        AnalyticsManager.trackClickWithParams("actviity_share"
            , new String[]{"share_type", "朋友圈", "activity_type", activityType + ""});
        break;
      case 2:
        AnalyticsManager.trackClickWithParams("actviity_share"
            , new String[]{"share_type", "链接", "activity_type", activityType + ""});
        break;
    }
  }

  @Override
  protected void onShow(Pair<Integer, ShareAction.Builder> data) {
    // Null fields in the pair keep the earlier values. A null pair hides the sheet instead.
    if (data != null) {
      if (data.first != null) {
        activityType = data.first;
      }
      if (data.second != null) {
        shareBuilder = data.second;
      }
    } else {
      hide(true);
    }
  }

}
