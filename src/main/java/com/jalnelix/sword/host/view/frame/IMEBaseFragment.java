/*
 * Builds a fragment view once by placing the subclass content layout in the frame of a base layout
 * that has a top bar and a divider. Later view creations reuse that root after detaching it from
 * any old parent. Subclasses supply the content layout and override hooks for top-bar visibility,
 * title and back/close controls. onRootViewCreated and onContentFrameCreated run before
 * initTopBar. Resume and pause are reported to analytics, and the login callback is left empty.
 */
package com.jalnelix.sword.host.view.frame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.view.DrawableTextView;

public abstract class IMEBaseFragment extends AppLifecycleFragment implements WDIMELoginManager.LoginListener {

    private View rootView;
    private FrameLayout contentFrame;
    private View contentView;
    private View topBarView;
    private View dividerView;
    private TextView titleView;
    private View backView;
    private View closeView;
    private DrawableTextView moreView;

    public int getToolbarColorRes() {
        return android.R.color.white;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built only on the first call, so the creation hooks and initTopBar run once
        // per fragment instance, not once per view creation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutRes(), container, false);
            // The layout from getLayoutRes must contain a FrameLayout with this id, or the cast or
            // removeAllViews fails.
            contentFrame = (FrameLayout) rootView.findViewById(R.id.flayout_base_realview);
            contentView = inflater.inflate(getContentLayoutRes(), null);
            dividerView = rootView.findViewById(R.id.view_base_fragment_divide);
            contentFrame.removeAllViews();
            contentFrame.addView(contentView);
            onRootViewCreated(rootView);
            onContentFrameCreated(contentFrame);
            initTopBar();
        }
        // The cached root can still be attached to the container from an earlier view. It must be
        // detached before it is returned, since a view with a parent cannot be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public int getLayoutRes() {
        return R.layout.fragment_base;
    }

    /**
     * inflate layout resource in {@link IMEBaseFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * return layout resource id to set as content view
     *
     * @return layout resource id
     */
    public abstract int getContentLayoutRes();

    /**
     * find view from rootView here
     * executed after rootView created and before topBar initialized
     *
     * @param rootView root view
     */
    protected void onRootViewCreated(View rootView) {
    }

    /**
     * find view from the content frame here
     * executed after rootView created and before topBar initialized
     *
     * @param contentFrame content frame layout which contains the content view
     */
    protected void onContentFrameCreated(FrameLayout contentFrame) {
    }

    /**
     * Needs rootView, so it only works after onCreateView. If the layout has no top bar, nothing
     * is set up. The back, close and more views are looked up again on each call.
     */
    public void initTopBar() {
        if (topBarView == null) {
            topBarView = rootView.findViewById(R.id.ime_base_top_bar);
        }
        if (topBarView != null) {
            backView = rootView.findViewById(R.id.view_base_toolbar_back);
            closeView = rootView.findViewById(R.id.view_base_toolbar_close);
            moreView = (DrawableTextView) rootView.findViewById(R.id.ime_base_top_bar_more);

            if (!isTopBarEnabled()) {
                hideTopBar();
            } else {
                showTopBar();

                // Unlike the activity, the color is applied only when the top bar is enabled.
                topBarView.setBackgroundColor(getResources().getColor(getToolbarColorRes()));
                RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.ime_base_top_bar_title_wrap);
                if (container != null) {
                    container.removeAllViews();
                    container.addView(createTitleView());
                }
                // The activity is captured when the top bar is initialized. Both listeners finish
                // that activity whatever onBackClick or onCloseClick returns, and do nothing if it
                // was null at that point.
                final FragmentActivity activity = getActivity();
                // 注册事件监听器
                if (isBackEnabled()) {
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onBackClick(v)) {
                                if (activity != null) {
                                    activity.finish();
                                }

                            } else {
                                if (activity != null) {
                                    activity.finish();
                                }
                            }

                        }
                    });
                }

                if (isCloseEnabled()) {
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCloseClick(v)) {
                                if (activity != null) {
                                    activity.finish();
                                }
                            } else {
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    protected boolean isTopBarEnabled() {
        return true;
    }

    protected boolean isDividerAlwaysShown() {
        return false;
    }

    /**
     * Back, close and more are off by default here, unlike in the activity, where back and more
     * default to on.
     */
    protected boolean isBackEnabled() {
        return false;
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
        return false;
    }

    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    /**
     * Same lazy, reused title view as the activity's, but without a maximum width. Empty titles
     * leave earlier text unchanged.
     */
    private TextView getTitleTextView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextAppearance(getContext(), R.style.IME_Toolbar_Title_White);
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
     * Only makes views visible. The divider is shown only when isDividerAlwaysShown is true.
     */
    public void showTopBar() {
        if (topBarView != null) {
            topBarView.setVisibility(View.VISIBLE);
            // 设置后退按钮可见性
            if (backView != null && isBackEnabled()) {
                backView.setVisibility(View.VISIBLE);
            }
            // 设置关闭按钮可见性
            if (closeView != null && isCloseEnabled()) {
                closeView.setVisibility(View.VISIBLE);
            }
            if (moreView != null && isMoreEnabled()) {
                moreView.setVisibility(View.VISIBLE);
            }
            if (dividerView != null && isDividerAlwaysShown()) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When isDividerAlwaysShown is true, the divider stays visible even though the bar is gone.
     */
    public void hideTopBar() {
        // 设置顶部栏可见性
        if (topBarView != null) {
            topBarView.setVisibility(View.GONE);
        }
        if (dividerView != null && !isDividerAlwaysShown()) {
            dividerView.setVisibility(View.GONE);
        }
    }

    protected View createTitleView() {
        return getTitleTextView();
    }

    @Override
    public void onLoginStateChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses getContext, which is the host activity while the fragment is resumed.
        AnalyticsManager.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.onPause(getContext());
    }
}
