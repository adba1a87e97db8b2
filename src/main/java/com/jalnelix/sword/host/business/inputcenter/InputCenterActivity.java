/*
 * Hosts two settings pages in a pager with a tab bar and picks the starting page from the route
 * URL that launched the activity. onCreate inflates the layout and builds the adapter and tabs in
 * initPager. It then reads the intent URL and moves the pager according to its path. Tabs and
 * pager are linked both ways through listeners and swiping is turned off, so pages change only by
 * tab taps or by the route.
 */
package com.jalnelix.sword.host.business.inputcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.url.UrlUtils;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.NoScrollViewPager;
import com.jalnelix.sword.host.business.home.adapter.HomePagerAdapter;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

public class InputCenterActivity extends IMEBaseActivity {

    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private BusinessSettingFragment businessSettingFragment;
    private KeyboardSettingFragment keyboardSettingFragment;
    /**
     * Indexed together with tabIcons in initTabs, which loops over tabTitles.length. Both arrays
     * must keep the same length and the same page order, or the icon lookup goes out of bounds.
     */
    private final int[] tabTitles = new int[]{
            R.string.business_setting,
            R.string.keyboard_setting};
    private final int[] tabIcons = new int[]{
            R.drawable.ime_input_center_business_icon_selector,
            R.drawable.ime_input_center_keyboard_icon_selector};
    /**
     * Position of the last selected tab. It starts at 0 and is updated by the tab listener set up
     * in initPager.
     */
    private int selectedTab = 0;
    private View bottomBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_center);
        viewPager = ((NoScrollViewPager) findViewById(R.id.ime_input_center_vp_setting));
        tabLayout = (TabLayout) findViewById(R.id.ime_input_center_tab_layout);

        // Must run before selectPageFromRoute, because selecting a page needs the adapter already set
        // on the pager.
        initPager();

        selectPageFromRoute();

    }

    /**
     * Only three exact paths are matched. An unknown path, an empty URL or a missing intent leaves
     * the pager on its first page. The base path and the business path both choose page 0, and
     * only the keyboard path chooses page 1.
     */
    private void selectPageFromRoute() {
        Intent intent = getIntent();

        if (intent != null) {
            String url = getUrlFromIntent(intent);
            if (!TextUtils.isEmpty(url)) {
                String path = UrlUtils.getPath(url);
                if (viewPager != null) {
                    if (TextUtils.equals("/keyboard/inputcenter", path)) {
                        viewPager.setCurrentItem(0);
                    } else if (TextUtils.equals("/keyboard/inputcenter/business", path)) {
                        viewPager.setCurrentItem(0);
                    } else if (TextUtils.equals("/keyboard/inputcenter/keyboard", path)) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        }
    }

    private void initPager() {
        bottomBar = findViewById(R.id.ime_input_center_bottom_bar);
        // Fragment order in the adapter defines page indices: business is 0 and keyboard is 1.
        // This order has to match tabTitles, tabIcons and the indices used in selectPageFromRoute.
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        businessSettingFragment = new BusinessSettingFragment();
        keyboardSettingFragment = new KeyboardSettingFragment();

        // Tabs are added before any tab listener is registered, so the tab selections made while
        // adding them do not reach the pager.
        initTabs();
        adapter.addFragment(businessSettingFragment);
        adapter.addFragment(keyboardSettingFragment);
        // Page changes move the tab indicator, and tab selections move the pager. The overriding
        // listener also records the selected position in selectedTab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                selectedTab = tab.getPosition();
            }
        });
        viewPager.setAdapter(adapter);
        // Disables swiping between pages.
        viewPager.setCanScroll(false);
    }


    private void initTabs() {
        TabLayout.Tab tab;
        for (int i = 0; i < tabTitles.length; i++) {
            tab = tabLayout.newTab();
            // Each tab uses a custom view whose text and icon come from the two arrays at the same
            // index.
            tab.setCustomView(R.layout.view_base_tab_item);
            ((TextView) tab.getCustomView().findViewById(R.id.txt_tab)).setText(tabTitles[i]);
            ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setImageResource(tabIcons[i]);
            tabLayout.addTab(tab);
        }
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
