/*
 * Wraps each subclass layout inside a shared base layout that holds a toolbar, a divider and a
 * status-bar spacer, and builds a custom title bar with back, close and "more" controls.
 * Overridable hooks decide which controls are visible and what their clicks do. Both final
 * setContentView overloads inflate the base, put the child into its frame, attach the base, and
 * then call initToolbar and, if enabled, applyStatusBar; those two steps find their views through
 * the activity, so they must run after attaching. The class also shows and dismisses a loading
 * dialog by tag, URL-decodes the inherited params, and reports resume and pause to analytics.
 * After each state save it reaches the framework fragment manager by reflection and calls
 * noteStateNotSaved, caching the manager and the method.
 */
package com.jalnelix.sword.host.view.frame;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.compat.UrlBaseActivity;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.StatusBarUtil;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.view.DrawableTextView;
import com.jalnelix.sword.host.view.dialog.LoadingDialogFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * 包含顶部栏的Activity, 子类可通过以下方法进行定制
 * boolean isToolbarEnabled()            是否启用Toolbar
 * boolean isDividerEnabled()            是否显示顶部栏分割线
 * boolean isBackEnabled()               是否显示左侧返回按钮
 * boolean isCloseEnabled()              是否显示右侧关闭按钮
 * boolean isMoreEnabled()               是否显示右侧多功能按钮
 * boolean isStatusBarEnabled()          是否对状态栏染色
 * String getTitleText()                 获取标题文字
 * int getToolbarColorRes()              获取顶部背景色
 * boolean onBackClick(View v)           返回按钮单击事件(如果返回false则会调用Activity的finish方法)
 * boolean onCloseClick(View v)          关闭按钮单击事件(如果返回false则会跳转到首页)
 * An Activity with a titlebar
 */
public class IMEBaseActivity extends UrlBaseActivity {

    // Simple names of the framework Activity classes that hold mFragments
    private String[] activityClassNames = new String[] { "Activity", "FragmentActivity" };

    private View statusBarView;
    private View backView;
    private View closeView;
    private View dividerView;
    private TextView titleView;
    private DrawableTextView moreView;

    /**
     * Filled on the first successful lookup in markFragmentsStateNotSaved, so later saves skip the
     * superclass walk and call the cached method directly.
     */
    private Object fragmentManagerObj;
    private Method noteStateNotSavedMethod;
    private Toolbar toolbar;
    /**
     * Holds the dialog from the most recent showFragment("loading"); dismissFragment acts only on
     * this instance.
     */
    private LoadingDialogFragment loadingDialog;



    protected boolean isStatusBarEnabled() {
        return false;
    }

    protected boolean isStatusBarDark() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDividerEnabled() {
        return true;
    }

    protected boolean isBackEnabled() {
        return true;
    }

    protected boolean isCloseEnabled() {
        return false;
    }

    protected boolean onBackClick(View v) {
        return false;
    }

    protected boolean onCloseClick(View v) {
        return false;
    }

    protected boolean isMoreEnabled() {
        return true;
    }

    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    public int getToolbarColorRes() {
        return android.R.color.white;
    }

    /**
     * When true, finish plays the exit animations at indexes 2 and 3 of
     * JumpNavigator.defaultAnimations.
     */
    public boolean shouldAnimateFinish() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow super.finish() so that it applies to this
        // activity's closing transition.
        if (shouldAnimateFinish()) {
            overridePendingTransition(JumpNavigator.defaultAnimations[2],
                    JumpNavigator.defaultAnimations[3]);
        }
    }

    protected View createTitleView() {
        return getTitleTextView();
    }
    protected int getContentLayoutRes() {
        return R.layout.ime_base_layout;
    }

    protected void onContentViewCreated(View contentView) {
    }

    @Override
    public final void setContentView(int layoutResID) {
        View base = getLayoutInflater().inflate(getContentLayoutRes(),null);
        // The base is not attached yet, so a subclass must look up views on the passed view, not
        // through the activity's findViewById.
        onContentViewCreated(base);
        // Any layout returned by getContentLayoutRes must contain a FrameLayout with this id, or
        // the cast or the addView below fails.
        FrameLayout container = (FrameLayout) base.findViewById(R.id.ime_base_layout_wrap);

        View child = getLayoutInflater().inflate(layoutResID, null);
        container.removeAllViews();
        container.addView(child);
        super.setContentView(base);
        // Runs after super.setContentView because initToolbar finds the toolbar, divider and
        // spacer through the activity's view tree.
        initToolbar();
        if (isStatusBarEnabled()) {
            applyStatusBar(isStatusBarDark());
        }
    }

    @Override
    public final void setContentView(View view) {
        View base = getLayoutInflater().inflate(getContentLayoutRes(),null);
        onContentViewCreated(base);
        FrameLayout container = (FrameLayout) base.findViewById(R.id.ime_base_layout_wrap);
        container.removeAllViews();
        container.addView(view);
        super.setContentView(base);
        initToolbar();
        if (isStatusBarEnabled()) {
            applyStatusBar(isStatusBarDark());
        }
    }

    /**
     * This overload bypasses the base layout, so no toolbar is set up and statusBarView stays
     * null.
     */
    @Override
    @Deprecated
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Creates one TextView on first use and reuses it. Each call re-reads getTitleText and
     * overwrites the text only when it is non-empty, so an empty title leaves earlier text in
     * place.
     */
    private TextView getTitleTextView() {
        if (titleView == null) {
            titleView = new TextView(this);
            titleView.setTextAppearance(this, R.style.IME_Toolbar_Title_White);
            titleView.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.space_210));
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        String titleText = getTitleText();
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        return titleView;
    }

    /**
     * Null or empty titles are ignored. getTitleTextView first reapplies getTitleText, and then
     * the argument replaces it.
     */
    public void setTitleText(String title) {
        if (title != null && title.length() > 0) {
            TextView titleTextView = getTitleTextView();
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }
    }

    /**
     * Does nothing until initToolbar has found moreView, that is, before setContentView has been
     * called.
     */
    public void setMoreText(String title) {
        if (moreView != null) {
            moreView.setText(title);
        }
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        if (moreView != null) {
            moreView.setOnClickListener(listener);
        }
    }

    /**
     * Only makes views visible. When a hook returns false, the view keeps whatever visibility the
     * toolbar layout gave it.
     */
    private void showToolbarViews() {
        if (toolbar == null) {
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        // 设置更多按钮可见性
        if (moreView != null && isMoreEnabled()) {
            moreView.setVisibility(View.VISIBLE);
        }
        // 设置关闭按钮可见性
        if (closeView != null && isCloseEnabled()) {
            closeView.setVisibility(View.VISIBLE);
        }
        // 设置后退按钮可见性
        if (backView != null && isBackEnabled()) {
            backView.setVisibility(View.VISIBLE);
        }
        // 设置导航栏分割线可见性
        if (dividerView != null && isDividerEnabled()) {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only the toolbar and the divider; the spacer and the custom controls are left as they
     * are.
     */
    private void hideToolbarViews() {
        if (toolbar == null) {
            return;
        }
        toolbar.setVisibility(View.GONE);

        // 隐藏导航栏分割线
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
    }

    public void initToolbar() {
        if (toolbar == null) {
            // Looked up once. If the layout has no such toolbar, the rest of the method is
            // skipped.
            this.toolbar = (Toolbar) findViewById(R.id.toolbar_ime_base_layout);
            setSupportActionBar(toolbar);
        }

        if (toolbar != null) {

            if (dividerView == null) {
                this.dividerView = findViewById(R.id.ime_base_activity_divide);
            }

            if (statusBarView == null) {
                statusBarView = findViewById(R.id.view_ime_base_layout_status_wrapper);
            }

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Each call inflates a fresh custom bar and replaces the previous one, so
                // backView, closeView and moreView are rebound to the new bar's children.
                RelativeLayout toolbarView = (RelativeLayout) LayoutInflater.from(this)
                        .inflate(R.layout.ime_base_toolbar, null, false);
                actionBar.setCustomView(toolbarView);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                // After setCustomView, the custom view's parent is the toolbar. Zeroing its
                // content insets lets the bar span the full width.
                Toolbar parent = (Toolbar) toolbarView.getParent();
                parent.setContentInsetsAbsolute(0, 0);
                this.backView = findViewById(R.id.view_base_toolbar_back);
                this.closeView = findViewById(R.id.view_base_toolbar_close);
                this.moreView = (DrawableTextView) findViewById(R.id.ime_base_top_bar_more);
            }


            // The toolbar color is applied even when the toolbar is disabled and hidden.
            toolbar.setBackgroundColor(getResources().getColor(getToolbarColorRes()));
            if (!isToolbarEnabled()) {
                hideToolbarViews();
            } else {
                showToolbarViews();
                RelativeLayout container = (RelativeLayout) findViewById(R.id.ime_base_top_bar_title_wrap);
                if (container != null) {
                    container.removeAllViews();
                    View title = createTitleView();
                    // The title view is reused across calls and may still sit in an earlier
                    // container. A view can have only one parent, so addView would throw without
                    // this detach.
                    if (title.getParent() instanceof ViewGroup) {
                        ((ViewGroup) title.getParent()).removeView(title);
                    }
                    container.addView(title);
                }
                // 注册事件监听器
                if (isBackEnabled()) {
                    // Relies on backView having been found in the action bar branch above.
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If onBackClick returns false, the activity finishes with the
                            // animated finish above; returning true keeps it open.
                            if (!onBackClick(v)) {
                                finish();
                            }
                        }
                    });
                }
                if (isCloseEnabled()) {
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If onCloseClick returns false, the home URL is opened with the
                            // single-top and clear-top flags.
                            if (!onCloseClick(v)) {
                                JumpNavigator
                                        .openUrlWithAnim(
                                                IMEBaseActivity.this,
                                                JumpNavigator.buildJumpUrl("home"),
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        );
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * <p>对状态栏进行染色.</p>
     *
     * @param isDark 是否应用深色状态栏，见{@link StatusBarUtil#applyDarkStatusBar}
     */
    public final void applyStatusBar(boolean isDark) {
        // Needs KitKat or later and a positive status bar height. On M and later, the window's
        // status bar is colored directly and the spacer is hidden. Between KitKat and M, the
        // status bar is made translucent and the spacer is sized to its height and painted the
        // toolbar color. statusBarView must already be found by initToolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && StatusBarUtil.getStatusBarHeight(this) > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setStatusBarColor(this,
                        getResources().getColor(getToolbarColorRes()));
                statusBarView.setVisibility(View.GONE);
            } else {
                StatusBarUtil.makeStatusBarTranslucent(this);
                ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
                layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
                statusBarView.setLayoutParams(layoutParams);
                statusBarView.setBackgroundColor(getResources().getColor(getToolbarColorRes()));
                statusBarView.setVisibility(View.VISIBLE);
            }
            if (isDark) {
                StatusBarUtil.applyDarkStatusBar(this);
            }
        }
    }

    /**
     * true only acts on M and later: it sets a black status bar and clears
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. false reapplies the standard coloring through
     * applyStatusBar.
     */
    public void setStatusBarLight(boolean isLight) {
        if (isLight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setStatusBarColor(this,
                        getResources().getColor(android.R.color.black));
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else {
            applyStatusBar(isStatusBarDark());
        }
    }

    /**
     * Returns null when params is null or the key is absent. If URLDecoder.decode throws, for
     * example on a malformed "%" escape, the raw value is returned instead.
     */
    public String getUrlParam(String key) {
        if (params == null) {
            return null;
        }
        try {
            String value = params.get(key);
            return value == null ? null : URLDecoder.decode(value);
        } catch (Exception e) {
            e.printStackTrace();
            return params.get(key);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.onPause(this);
    }

    public void showFragmentByTag(String tag) {
        this.showFragment(tag, null);
    }
    /**
     * show fragment by tag and arguments
     */
    public void showFragment(String tag, Bundle args) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev).commit();
        }
        if (tag.equals("loading")) {
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.show(getFragmentManager(), "loading");
        }
    }

    /**
     * Acts only for the tag "loading" and only while the dialog is attached to an activity.
     * dismissAllowingStateLoss lets this run even after the state has been saved.
     */
    public void dismissFragment(String tag) {
        if ((loadingDialog != null && loadingDialog.getActivity() != null)) {
            if (tag.equals("loading")) {
                if (loadingDialog!=null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reset the fragment manager's saved-state flag via reflection
        markFragmentsStateNotSaved();
    }

    /**
     * Walks up from the runtime class to the first superclass named Activity or FragmentActivity,
     * reads its mFragments field, finds noteStateNotSaved in the manager's class chain, invokes it
     * and caches both. Every exception is swallowed, including a walk that finds no matching
     * class. In that case the cache stays empty and the lookup repeats on the next save.
     */
    private void markFragmentsStateNotSaved() {
        try {
            if (noteStateNotSavedMethod != null && fragmentManagerObj != null) {
                noteStateNotSavedMethod.invoke(fragmentManagerObj);
            } else {
                Class cls = getClass();
                do {
                    cls = cls.getSuperclass();
                } while (!activityClassNames[0].equals(cls.getSimpleName())
                        && !activityClassNames[1].equals(cls.getSimpleName()));

                Field fragmentMgrField = findField(cls, "mFragments");
                if (fragmentMgrField != null) {
                    fragmentManagerObj = fragmentMgrField.get(this);
                    noteStateNotSavedMethod = findMethod(fragmentManagerObj,
                            "noteStateNotSaved", new Class[] {});
                    if (noteStateNotSavedMethod != null) {
                        noteStateNotSavedMethod.invoke(fragmentManagerObj);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks only at fields declared on the given class itself and makes a match accessible. An
     * absent name throws NoSuchFieldException, which the caller's catch absorbs.
     */
    private Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        if (clazz == null) {
            throw new NoSuchFieldException();
        }

        Field field = null;

        try {
            field = clazz.getDeclaredField(name);
            field.setAccessible(true);
        } finally {
            clazz.getSuperclass();
        }

        return field;
    }

    /**
     * Searches declared methods, private ones included, from the instance's runtime class upward,
     * stopping before Object. Returns the first match, or null if no class declares it.
     */
    private Method findMethod(Object instance, String methodName, Class<?>... parameterTypes) {

        Class<?> clazz = instance.getClass();
        Method method;

        while (clazz != Object.class) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // ignore and search next
            }

            clazz = clazz.getSuperclass();
        }

        return null;
    }
}
