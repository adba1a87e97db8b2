/*
 * Hosts two tabs, common words and clipboard, and switches between them by toggling the visibility
 * of the two views and the styling of the tab labels. refresh picks one of three panels: a login
 * prompt when logged out, an empty hint when no tabs are stored, or the content with the stored
 * tabs handed to the word view. While the view is attached, a local broadcast receiver listens for
 * "clipboard_update". On each update it reloads the clipboard list and, if the clipboard tab is
 * hidden, shows a badge on that tab's label. Opening the clipboard tab hides the badge and records
 * through NetworkUtil that the tip was seen.
 */
package com.jalnelix.sword.ui.view.usefulword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.UTPage;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.WDIMELoginView;
import com.jalnelix.sword.ui.view.WDIMEmptyView;
import com.jalnelix.sword.ui.view.badge.BadgeBuilder;
import com.jalnelix.sword.ui.view.badge.BadgeDrawable;
import com.jalnelix.sword.ui.view.keyboard.WDIMECandidateView;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.DictionaryManager;
import com.jalnelix.sword.util.NetworkUtil;
import com.jalnelix.sword.util.RouteHelper;

public class WDIMEUsefulWordContainerView extends FrameLayout implements View.OnClickListener, UTPage, WDIMECandidateView.InputRefreshListener {

    private WDIMEUsefulWordView wordView;
    private WDIMEClipboardView clipboardView;
    private WDIMEmptyView emptyView;
    private WDIMELoginView loginView;
    private View contentView;
    private TextView titleView;
    private TextView clipboardTabView;
    /**
     * Badge on the clipboard tab label. It is built near the end of initViews, and showTip and
     * hideTip skip it while it is still null.
     */
    private BadgeDrawable badgeDrawable;

    public WDIMEUsefulWordContainerView(Context context) {
        this(context, null);
    }

    public WDIMEUsefulWordContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEUsefulWordContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Analytics.bindPage(this);

        initViews();
    }

    @Override
    public String getPageName() {
        return "usefulWord";
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_useful_word_container, this);
        setBackgroundColor(Color.parseColor("#FCFCFD"));
        contentView = findViewById(R.id.content_view);
        titleView = (TextView) findViewById(R.id.ime_useful_word_title);
        clipboardTabView = (TextView) findViewById(R.id.ime_useful_word_clipboard);    
        findViewById(R.id.ime_useful_word_title_area).setOnClickListener(this);
        findViewById(R.id.ime_useful_word_clipboard_area).setOnClickListener(this);

        wordView = (WDIMEUsefulWordView) findViewById(R.id.content_useful_word_view);
        clipboardView = (WDIMEClipboardView) findViewById(R.id.content_clipboard_view);

        emptyView = (WDIMEmptyView) findViewById(R.id.empty_view);
        emptyView.setTextViewText("暂时没有常用语哦，请前往主App添加");
        emptyView.setOnClickListener(this);
        loginView = (WDIMELoginView) findViewById(R.id.login_view);
        loginView.setTextViewText("暂未登录，无法查询到您的常用语信息");

        // Runs before the badge exists, so the view starts on the word tab with no badge; the
        // clipboard view is then GONE.
        showWordTab();

        badgeDrawable = new BadgeBuilder(getContext())
                .setTarget(clipboardTabView)
                .setRadius(3.0F, true)
                .setOffset(0.0F, 8.0F, true);

        // Because the clipboard view is hidden at this point, showTip's visibility check passes
        // whenever NetworkUtil says the tip is due.
        if (NetworkUtil.shouldShowTip(getContext())) {
            showTip();
        }
    }

    class ClipboardUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each update shows the badge only if the clipboard tab is not on screen, and always
            // reloads the clipboard list from the store.
            showTip();
            if (clipboardView != null) {
                clipboardView.refresh();
            }
        }
    }

    private ClipboardUpdateReceiver receiver;

    private void showTip() {
        // The badge appears only while the clipboard list is not visible, so updates seen with
        // that tab open leave no mark.
        if (clipboardTabView != null && badgeDrawable != null && clipboardView.getVisibility() != VISIBLE) {
            badgeDrawable.show(-1);
        }
    }

    private void hideTip() {
        if (clipboardTabView != null && badgeDrawable != null) {
            badgeDrawable.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.empty_view:
                // The empty hint is clickable and opens the common-word settings route built by
                // RouteHelper.
                RouteHelper.open(getContext(), RouteHelper.buildUrl("setting/useful_word"));
                Analytics.track("edit_useful_word");
                break;
            case R.id.ime_useful_word_title_area:
                showWordTab();
                Analytics.track("common_words_tab");
                break;
            case R.id.ime_useful_word_clipboard_area:
                showClipboardTab();
                NetworkUtil.markTipShown(getContext());
                hideTip();
                Analytics.track("clipboard_button_tab");
                break;
        }
    }

    /**
     * Styles the word tab as selected, shows the word view and hides the clipboard view. It then
     * asks the word view to reload when that view implements Refreshable.
     */
    private void showWordTab() {
        titleView.setTextColor(getResources().getColor(R.color.ime_base_black1));
        clipboardTabView.setTextColor(getResources().getColor(R.color.ime_base_gray14));

        titleView.getPaint().setFakeBoldText(true);
        clipboardTabView.getPaint().setFakeBoldText(false);

        if (wordView.getVisibility() != VISIBLE) {
            wordView.setVisibility(VISIBLE);
        }
        if (clipboardView.getVisibility() != GONE) {
            clipboardView.setVisibility(GONE);
        }
        if (wordView instanceof Refreshable) {
            wordView.reload();
        }
    }

    /**
     * Mirror of showWordTab for the clipboard side. The clipboard list is reloaded from the store
     * every time the tab opens, and the badge is cleared.
     */
    private void showClipboardTab() {
        titleView.setTextColor(getResources().getColor(R.color.ime_base_gray14));
        clipboardTabView.setTextColor(getResources().getColor(R.color.ime_base_black1));

        titleView.getPaint().setFakeBoldText(false);
        clipboardTabView.getPaint().setFakeBoldText(true);

        if (clipboardView.getVisibility() != VISIBLE) {
            clipboardView.setVisibility(VISIBLE);
        }
        if (wordView.getVisibility() != GONE) {
            wordView.setVisibility(GONE);
        }
        clipboardView.refresh();
        hideTip();
    }

    /**
     * Called on every attach. markTabsLoaded runs only after the stored tabs have been handed to
     * the word view.
     */
    public void refresh() {
        if (LoginManager.getInstance().isLoggedIn()) {
            if (DictionaryManager.getInstance().getTabCount() > 0) {
                wordView.setData(DictionaryManager.getInstance().getTabs());
                DictionaryManager.getInstance().markTabsLoaded();
                showContent();
            } else {
                showEmpty();
            }
        } else {
            showLogin();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
        // The receiver is kept while attached, so it is registered only once per attachment.
        if (receiver == null) {
            receiver = new ClipboardUpdateReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("clipboard_update"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and then nulling receiver lets the next attach create and register a new
        // one; without the reset, the attach-time null check would skip registration.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Each of the three state methods leaves exactly one of the content, empty and login panels
     * visible.
     */
    public void showContent() {
        if (emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(GONE);
        }
        if (loginView.getVisibility() != GONE) {
            loginView.setVisibility(GONE);
        }
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }

    public void showEmpty() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
        if (loginView.getVisibility() != GONE) {
            loginView.setVisibility(GONE);
        }
        if (emptyView.getVisibility() != VISIBLE) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    public void showLogin() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
        if (emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(GONE);
        }
        if (loginView.getVisibility() != VISIBLE) {
            loginView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void refreshInput() {
        // Passes the candidate view's refresh request on to the running input service.
        WDIMEService.getInstance().refreshInputView();
    }

    /**
     * Implemented by a word view that can reload its data when the word tab is shown.
     */
    public interface Refreshable {
        public void reload();
    }
}
