/*
 * Main screen with two tabs, the assistant tab and the my tab, held in a pager that the tab bar
 * drives. onCreate builds the pager and tabs, checks for updates and selects a tab from the launch
 * route. It also handles notification actions, both on launch and through onNewIntent. A
 * successful login result with request code 10000 starts DataReportService when the
 * plugin_data_report flag is set, and result code 100 refreshes the assistant tab. Both fragments
 * are WDIMELoginManager listeners for the activity's lifetime.
 */
package com.jalnelix.sword.host.business.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.url.UrlUtils;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.update.UpdateManager;
import com.jalnelix.sword.common.view.NoScrollViewPager;
import com.jalnelix.sword.host.business.datareport.DataReportService;
import com.jalnelix.sword.host.business.home.adapter.HomePagerAdapter;
import com.jalnelix.sword.host.business.market.config.AppStoreSettings;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

public class HomeActivity extends IMEBaseActivity {

    private WDAssistantFragment assistantFragment;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private MyFragment myFragment;

    /**
     * tabTitles and tabIcons are paired by index and must stay the same length as the fragments
     * added in initPager.
     */
    private final int[] tabTitles = new int[]{R.string.home_workbench, R.string.home_my};
    private final int[] tabIcons = new int[]{R.drawable.ime_home_tab_assistant_icon_selector, R.drawable.ime_home_tab_my_icon_selector};
    private int selectedTab = 0;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = (NoScrollViewPager) findViewById(R.id.ime_home_vp_setting);
        tabLayout = (TabLayout) findViewById(R.id.ime_home_tab_layout);
        initPager();
        checkUpdate();
        // Must run after initPager so that the pager already has its adapter when the route
        // selects a page.
        selectTabFromRoute();
        handleNotificationIntent(getIntent());

        // notification_flag 1 marks the start made at launch; onActivityResult uses 2 after a
        // successful login.
        boolean reportFlag = AppStoreSettings.getFlag(this, "plugin_data_report");
        if (reportFlag) {
            Intent dataIntent = new Intent(this, DataReportService.class);
            dataIntent.putExtra("notification_flag", 1);
            startService(dataIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Launch intents are handled in onCreate; this covers intents delivered to an existing
        // instance, so both go through the same notification handling.
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(Intent intent) {
        // A null action is ignored. The two actions are checked one after the other, and one
        // intent can match only one of them.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("com.wdime.notification.login")) {
                if (!WDIMELoginManager.isLoggedIn()) {
                    // Request code 10000 links the result to the branch in onActivityResult that
                    // starts the data report.
                    WDIMELoginManager.loginForResult(this, 10000);
                }
            }
            if (intent.getAction().equals("com.wdime.notification.toast")) {
                String notification = intent.getStringExtra("notification_toast_content");
                // An empty or missing extra shows no toast.
                if (!TextUtils.isEmpty(notification)) {
                    Toast.makeText(this, notification, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void selectTabFromRoute() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = getUrlFromIntent(intent);
            if (!TextUtils.isEmpty(url)) {
                // Only the URL path picks the tab: /home gives page 0 and /my gives page 1,
                // matching the order in which initPager adds the fragments. Any other path, or no
                // URL, leaves the pager on its first page.
                String path = UrlUtils.getPath(url);
                if (viewPager != null) {
                    if (TextUtils.equals("/home", path)) {
                        viewPager.setCurrentItem(0);
                    } else if (TextUtils.equals("/my", path)) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions are required, so a cancelled login or a different request code starts no
        // report.
        if (resultCode == RESULT_OK && requestCode == 10000) {
            boolean reportFlag = AppStoreSettings.getFlag(this, "plugin_data_report");
            if (reportFlag) {
                Intent dataIntent = new Intent(this, DataReportService.class);
                dataIntent.putExtra("notification_flag", 2);
                startService(dataIntent);
            }
        }
        // Result code 100 refreshes the assistant tab whatever the request code was.
        if (resultCode == 100 && assistantFragment != null) {
            assistantFragment.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPager() {
        bottomBar = findViewById(R.id.ime_home_bottom_bar);
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        assistantFragment = new WDAssistantFragment();
        myFragment = new MyFragment();
        // The listeners are removed in onDestroy. Without that, the manager would keep a reference
        // to these fragments.
        WDIMELoginManager.addLoginListener(assistantFragment);
        WDIMELoginManager.addLoginListener(myFragment);
        // Tabs are added by hand, not built from the adapter, so their count and order must match
        // the two addFragment calls below.
        initTabs();
        pagerAdapter.addFragment(assistantFragment);
        pagerAdapter.addFragment(myFragment);
        // Two listeners keep the tabs and pages in step: page changes move the tab indicator, and
        // tab selection moves the pager and records selectedTab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                selectedTab = tab.getPosition();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(false);
    }

    private void initTabs() {
        // The loop is bounded by tabTitles, so tabIcons needs at least as many entries.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.view_base_tab_item);
            ((TextView) tab.getCustomView().findViewById(R.id.txt_tab)).setText(tabTitles[i]);
            ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setImageResource(tabIcons[i]);
            tabLayout.addTab(tab);
        }
    }

    private void checkUpdate() {
        // Passes null as the listener, so this screen reacts to no update result.
        UpdateManager.getInstance().checkUpdateWithListener(null);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, matching the two addLoginListener calls in initPager.
        WDIMELoginManager.removeLoginListener(assistantFragment);
        WDIMELoginManager.removeLoginListener(myFragment);
        super.onDestroy();
    }

    @Override
    public boolean shouldAnimateFinish() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

}
