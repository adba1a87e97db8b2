/*
 * Search bar for the fast-orders page: an EditText with clear and cancel buttons. Typing reports
 * each non-blank, trimmed query to a registered SearchActionListener and reveals the clear button.
 * Cancel notifies the listener, empties the field and hides the soft keyboard, while clear only
 * empties the field. Setting the bar VISIBLE asks the input method to show the keyboard for the
 * field.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;

/**
 * 快速填单页面 搜索框视图栏
 * 展示搜索框和隐藏键盘功能
 *
 */

public class WDIMESearchView extends RelativeLayout implements View.OnClickListener {

    /**
     * May be null. Every call site checks for null, so events are dropped until a listener is set.
     */
    private SearchActionListener searchListener;
    /**
     * 输入框
     */
    private EditText searchInput;
    /**
     * 清空按钮
     */
    private View clearButton;

    public WDIMESearchView(Context context) {
        this(context, null);
    }

    public WDIMESearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMESearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 注册用户操作回调
     */
    public void setSearchActionListener(SearchActionListener searchActionListener) {
        this.searchListener = searchActionListener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_fast_orders_search, this);
        clearButton = findViewById(R.id.ime_fast_orders_search_clear);
        clearButton.setOnClickListener(this);
        findViewById(R.id.ime_fast_orders_cancel).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.ime_fast_orders_search_et);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //若输入框内容不为空，则显示清空按钮
                if (s.length() != 0) {
                    clearButton.setVisibility(VISIBLE);
                }
                // Because the query is trimmed, input of only spaces is not reported, and "ab " is
                // reported as "ab". Deleting down to an empty field sends nothing, so the listener
                // is never told the query became empty.
                String query = s.toString().trim();
                //若输入内容不为空，则通知外层处理动作
                if (!TextUtils.isEmpty(query) && searchListener != null) {
                    searchListener.onQueryChanged(query);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        });
        searchInput.requestFocus();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        //当视图显示的时候，主动唤起软键盘
        if (visibility == VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchInput, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ime_fast_orders_cancel://取消搜索
                if (searchListener != null) {
                    searchListener.onCancel();
                }
                //清空输入框内容
                searchInput.setText("");
                // The setText("") just before this line also fires the text watcher, but empty
                // text is neither reported nor hides the clear button. Focus stays on the field
                // while the keyboard is hidden.
                searchInput.requestFocus();
                hideKeyboard();
                AnalyticsManager.trackClick("package_order_search_cancel");
                break;
            case R.id.ime_fast_orders_search_clear://清空输入内容
                searchInput.setText("");
                clearButton.setVisibility(GONE);
                AnalyticsManager.trackClick("package_order_search_clear");
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token identifies which window's soft keyboard to hide.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface SearchActionListener {

        /**
         * 输入框内容变化
         * @param query 当前输入内容
         */
        void onQueryChanged(String query);

        /**
         * 用户点击“取消”按钮
         */
        void onCancel();
    }
}
