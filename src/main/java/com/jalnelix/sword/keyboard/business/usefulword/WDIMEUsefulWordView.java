/*
 * Hosts two tabs, useful words and clipboard, switched by clicks on two header areas, and keeps a
 * badge on the clipboard header in step with a preference flag. onInit registers this view as a
 * ClipboardPrefs listener and builds the views; onDestroy unregisters it, so the two calls must
 * stay paired. onShow puts the login window up when the user is logged out and refreshes when
 * logged in. The badge appears when the "update" flag is pending or the clipboard guide is still
 * due. Opening the clipboard tab marks the guide as shown and clears the flag.
 */
package com.jalnelix.sword.keyboard.business.usefulword;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.ClipboardPrefs;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.view.badge.BadgeController;
import com.jalnelix.sword.keyboard.view.badge.BadgeView;

/**
 * 词句，也就是应用在键盘中的常用语或者短语
 */
public class WDIMEUsefulWordView extends UsefulWordLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener,
            View.OnClickListener {

    /**
     * Exactly one of these two tabs is VISIBLE at a time and the other is GONE; selectWordTab and
     * selectClipboardTab swap them.
     */
    private TabUsefulWordView wordTab;
    private TabClipboardView clipboardTab;

    private TextView titleText;
    private TextView clipboardText;

    public WDIMEUsefulWordView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The listener is registered before the views exist, so preference changes can arrive
        // while titleText, clipboardText and badge are still null.
        ClipboardPrefs.registerListener(getContext(), this);
        initViews();
    }

    @Override
    public void onDestroy() {
        ClipboardPrefs.unregisterListener(getContext(), this);
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
        boolean isLoggedIn = WDIMELoginManager.isLoggedIn();
        // Priority 1 is passed both to show the login window and to dismiss it, so the same window
        // is addressed either way.
        showLogin(!isLoggedIn, 1);
        if (isLoggedIn) {
            refresh();
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_useful_word, this);

        titleText = (TextView) findViewById(R.id.ime_useful_word_title);
        clipboardText = (TextView) findViewById(R.id.ime_useful_word_clipboard);
        findViewById(R.id.ime_useful_word_title_area).setOnClickListener(this);
        findViewById(R.id.ime_useful_word_clipboard_area).setOnClickListener(this);

        wordTab = (TabUsefulWordView) findViewById(R.id.content_useful_word_view);
        clipboardTab = (TabClipboardView) findViewById(R.id.content_clipboard_view);
        // The word tab is the default, and it is selected before initBadge, so the badge is
        // created afterward.
        selectWordTab();
        initBadge();
    }

    private BadgeController badge;
    private void initBadge() {
        badge = new BadgeView(getContext())
                .bindTarget(clipboardText)
                .setBadgePadding(3f, true)
                .setGravityOffset(0f, 8f, true)
                .setBadgeNumber(0);
        if (GuidePreferences.shouldShowClipboardGuide(getContext())) {
            showBadge();
        }
    }

    private void showBadge() {
        // The null checks cover preference events that arrive before initViews has run.
        if (null != clipboardText && null != badge) {
            badge.setBadgeNumber(-1);
        }
    }

    private void hideBadge() {
        if (null != clipboardText && null != badge) {
            // Hiding the badge also clears the pending update flag, so a later refresh keeps it
            // hidden until the flag is set again.
            ClipboardPrefs.clearUpdateFlag(getContext());
            badge.hide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ime_useful_word_title_area:
                selectWordTab();
                com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClick("useful_word_button_tab");
                break;
            case R.id.ime_useful_word_clipboard_area:
                selectClipboardTab();
                com.jalnelix.sword.common.util.analytics.AnalyticsManager.trackClick("clipboard_button_tab");
                break;
        }
    }

    /**
     * Recolours and bolds the headers, swaps visibility, then refreshes the word tab. That refresh
     * reloads categories only when the user is logged in.
     */
    private void selectWordTab() {//选中，包括内容展示
        titleText.setTextColor(getResources().getColor(R.color.ime_base_black1));
        clipboardText.setTextColor(getResources().getColor(R.color.ime_base_gray14));
        titleText.getPaint().setFakeBoldText(true);
        clipboardText.getPaint().setFakeBoldText(false);

        if (wordTab.getVisibility() != VISIBLE) {
            wordTab.setVisibility(VISIBLE);
        }
        if (clipboardTab.getVisibility() != GONE) {
            clipboardTab.setVisibility(GONE);
        }
        //刷新一遍数据
        if (wordTab instanceof Refreshable) {
            ((Refreshable) wordTab).refresh();
        }
    }

    private void selectClipboardTab() {//选中，包括内容展示
        // Opening the clipboard tab marks the guide as shown, so initBadge will not show the badge
        // for the guide again.
        GuidePreferences.markClipboardGuideShown(getContext());
        hideBadge();

        titleText.setTextColor(getResources().getColor(R.color.ime_base_gray14));
        clipboardText.setTextColor(getResources().getColor(R.color.ime_base_black1));
        titleText.getPaint().setFakeBoldText(false);
        clipboardText.getPaint().setFakeBoldText(true);

        if (clipboardTab.getVisibility() != VISIBLE) {
            clipboardTab.setVisibility(VISIBLE);
        }
        if (wordTab.getVisibility() != GONE) {
            wordTab.setVisibility(GONE);
        }
        // Reloads the clipboard list every time this tab is selected.
        clipboardTab.refreshList();//刷新
    }

    /**
     * 用于通知词句tab刷新数据
     */
    public void refresh() {
        // The badge follows the pending flag. The word tab then reloads categories with no login
        // check of its own; onShow calls this only when logged in.
        if (ClipboardPrefs.isUpdatePending(getContext())) {
            showBadge();
        } else {
            hideBadge();
        }
        wordTab.loadUsefulWords();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the "update" key. The clipboard list is reloaded only when an update is
        // pending; otherwise the badge is just hidden.
        if (TextUtils.equals("update", key)) {
            if (ClipboardPrefs.isUpdatePending(getContext())) {
                showBadge();
                if (null != clipboardTab) {
                    clipboardTab.refreshList();
                }
            } else {
                hideBadge();
            }
        }
    }

    /**
     * Implemented by TabUsefulWordView so that selectWordTab can ask it to reload its data.
     */
    public interface Refreshable {
        void refresh();
    }

}
