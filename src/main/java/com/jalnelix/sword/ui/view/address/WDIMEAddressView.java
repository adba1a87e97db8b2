/*
 * Swipeable address-parsing screen that stacks a login view, a detail view and an error view from
 * one layout. On creation it reads the current input text from WDIMEService, trims it and sends it
 * for analysis. A successful result goes to the detail view, and a failed request, or a failed
 * save from the detail view, shows the error view. StateHelper reports state changes through
 * onStateChanged, which shows the login view only while the state is the empty string.
 */
package com.jalnelix.sword.ui.view.address;

import android.content.Context;

import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.base.SwipeLayout;
import com.jalnelix.sword.ui.view.base.state.StateHelper;
import com.jalnelix.sword.vap.AddressApi;
import com.jalnelix.sword.vap.VapCallback;
import com.jalnelix.sword.vap.request.AnalysisAddressRequest;
import com.jalnelix.sword.vap.response.AnalysisAddressResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapClient;

/**
 * 地址解析界面
 */

public class WDIMEAddressView extends SwipeLayout implements StateHelper.StateListener {

    /**
     * Created with this view as its StateListener, so its changes arrive in onStateChanged.
     */
    private StateHelper stateHelper;
    private WDIMEAddressLoginView loginView;
    private WDIMEAddressDetailView detailView;
    private WDIMEAddressErrorView errorView;
    private AddressApi addressApi;

    public WDIMEAddressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        stateHelper = new StateHelper(this);
        inflate(getContext(), R.layout.view_address_parse, this);
        loginView = (WDIMEAddressLoginView) findViewById(R.id.login_address_parse);
        detailView = (WDIMEAddressDetailView) findViewById(R.id.detail_address_parse);
        // The listener reads errorView only when it fires, after a save request fails. By then
        // errorView has been assigned a few lines below.
        detailView.setOnNetWorkErrListener(new WDIMEAddressDetailView.NetworkErrorListener() {
            @Override
            public void onNetworkError() {
                errorView.setContentVisible(true);
            }
        });
        errorView = (WDIMEAddressErrorView) findViewById(R.id.error_address_parse);

        // The listener is registered before the views are found; stateHelper.check runs only after
        // loginView is found, which onStateChanged needs.
        stateHelper.check(false);

        String address = WDIMEService.getInstance().getInputText().trim();

        addressApi = VapClient.getInstance().create(AddressApi.class);

        loadAddress(address);
        // Detail and error views start invisible; they stay hidden until a callback from
        // loadAddress, or a failed save, makes one of them visible.
        detailView.setContentVisible(false);
        errorView.setContentVisible(false);
    }

    private void loadAddress(String address) {
        AnalysisAddressRequest request = new AnalysisAddressRequest();
        request.address = address;

        // The analysis request is asynchronous. Success calls setDetail, which both fills the
        // detail view and makes it visible. Failure only shows the error view.
        addressApi.analyzeAddress(request, new VapCallback<AnalysisAddressResponse>() {
            @Override
            public void onSuccess(AnalysisAddressResponse analysisAddressResponse) {
                detailView.setDetail(analysisAddressResponse);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                errorView.setContentVisible(true);
            }
        });
    }

    @Override
    public void onStateChanged(String fromState, String toState) {
        // 状态为空时显示登录视图
        boolean isLogin = !toState.equals("");
        loginView.setContentVisible(!isLogin);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
