/*
 * Collects an amount and an optional note, checks them, and asks the VAP service to create a
 * payment link. On success it opens the send window with the returned link and shop data. Windows
 * are stacked by level: send 1, certification 2, alert 3, login 4. A login change shows or
 * dismisses the login window and dismisses the certification and alert windows. The shop check in
 * onShow raises the alert again. The commit button is enabled only while the amount field has
 * text, and the loading state locks both inputs until the request returns.
 */
package com.jalnelix.sword.keyboard.business.wechatcollection;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.WeipayRequest;
import com.jalnelix.sword.common.util.vap.response.WeipayResponse;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.regex.Pattern;

public class WDIMEWeiPayView extends WeiPayLayout implements View.OnClickListener {

    // 金额输入
    private EditText moneyInput;

    // 提示
    private TextView moneyTip;

    // 备注输入
    private EditText noteInput;

    // 提交
    private View commitButton;

    // 提交文字
    private TextView commitText;

    // 加载按钮
    private ImageView loadingIcon;

    // 加载动画
    private Animation rotateAnimation;

    // vap api 管理者
    private SwordVapApi vapClient = VapCore.getInstance().createService(SwordVapApi.class);

    public WDIMEWeiPayView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // The base class sets up first, then the views are inflated and found. bindListeners must
        // follow initViews because it uses the fields that initViews assigns.
        super.onInit();
        initViews();
        bindListeners();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The shop check runs on each showing, and non-shop users get the alert window at level 3.
        checkMerchant();
    }

    @Override
    protected void onLoginChanged(boolean login) {
        // Every login change lands here, whether it is a login or a logout.
        super.onLoginChanged(login);
        // 如果未登录则提示登录
        toggleLoginView(!login, 4);

        // Both overlays are cleared on any login change. The non-shop alert comes back only on the
        // next onShow, through checkMerchant.
        toggleCertificationView(false, "", 2);
        toggleAlertView(false, "", 3);

    }

    /**
     * 检测当前用户是否为卖家
     */
    private void checkMerchant() {
        // This only shows the alert and never dismisses it. Clearing it is left to onLoginChanged.
        if (!WDIMELoginManager.isShop()) {
            toggleAlertView(true, "非云铺卖家无法发起收款", 3);
        }
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        setBackgroundColor(getResources().getColor(R.color.ime_base_bg));
        inflate(getContext(), R.layout.view_wechat_collection, this);
        // 关闭
        findViewById(R.id.ime_wechat_collection_close).setOnClickListener(this);

        // 金额
        moneyInput = (EditText) findViewById(R.id.ime_wechat_collection_money);

        moneyTip = (TextView) findViewById(R.id.ime_wechat_collection_money_tip);

        // 备注
        noteInput = (EditText) findViewById(R.id.ime_wechat_collection_mark);

        // 提交按钮
        commitButton = findViewById(R.id.ime_wechat_collection_commit);
        commitButton.setOnClickListener(this);
        // The button and its text start disabled, and the amount TextWatcher is the only place
        // that enables them.
        commitButton.setEnabled(false);

        // 提交文字
        commitText = (TextView) findViewById(R.id.ime_wechat_collection_commit_text);
        commitText.setEnabled(false);

        // 加载中按钮
        loadingIcon = (ImageView) findViewById(R.id.ime_wechat_collection_loading);

        // 加载动画
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ime_base_rotate);
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error state that validateMoney sets (red text, empty hint,
                // visible tip) and restores the normal color and hint.
                moneyTip.setVisibility(GONE);
                moneyInput.setTextColor(getResources().getColor(R.color.ime_base_black1));
                moneyInput.setHint("请输入法收款金额（元）");

                // The enabled state tracks only whether the field is empty, so text such as "abc"
                // still enables submit and fails later in validateMoney.
                if (TextUtils.isEmpty(s)) {
                    commitButton.setEnabled(false);
                    commitText.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                    commitText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ime_wechat_collection_close:
                // 关闭处理
                WDIMEWeiPayActivity.closeView(this, true);
                AnalyticsManager.trackClick("weipay_close");
                break;
            case R.id.ime_wechat_collection_commit:
                // 提交支付
                submitPayment();
                AnalyticsManager.trackClick("wx_transfer_submit");
                break;
        }
    }

    /**
     * 提交订单处理
     */
    private void submitPayment() {
        // 检查金额
        if (validateMoney()) {
            // Loading is shown before the emoticon check, so the check has to call hideLoading
            // itself when it rejects the note.
            showLoading();
            // 提交
            final WeipayRequest request = new WeipayRequest();
            // 金额
            final String money = moneyInput.getText().toString();
            // A note containing emoticons stops the request before it is sent, and the inputs are
            // enabled again.
            if (AndroidUtils.containsEmoticon(noteInput.getText())) {
                hideLoading();
                Toast.makeText(getContext(), "留言暂不支持表情", Toast.LENGTH_SHORT).show();
                return;
            }
            // 备注
            final String note = noteInput.getText() != null ? noteInput.getText().toString() : "";
            // The price is sent as the raw field text, not the trimmed value that validateMoney
            // checked.
            request.price = money;
            request.type = 1;
            request.note = note;
            vapClient.createWeipayInfo(request, new VapCallback<WeipayResponse>() {
                @Override
                public void onSuccess(WeipayResponse response) {
                    // Both callbacks end the loading state first, so the inputs are usable again
                    // whatever the outcome.
                    hideLoading();

                    // 显示
                    WeiPayInfo info = new WeiPayInfo();
                    // amount and note come from the values captured at submit time. The links and
                    // shop data come from the response.
                    info.amount = money;
                    info.note = note;
                    info.url = response.url;
                    info.shortUrl = response.short_url;
                    // 商户信息
                    info.shopName = response.shop_name;
                    info.shopLogo = response.shop_logo;

                    toggleSendView(true, info, 1);
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    hideLoading();
                    // Status code 110003 opens the certification window with the server's message.
                    // Every other failure shows the same generic toast.
                    if (status.getCode() == 110003) {
                        // 实名认证失败增加提示
                        toggleCertificationView(true, status.getMessage(), 2);
                    } else {
                        CustomToast.show(getContext(), "网络开小差");
                    }
                }
            });
        }
    }

    /**
     * 显示加载器
     */
    private void showLoading() {
        commitText.setVisibility(GONE);
        loadingIcon.setVisibility(VISIBLE);
        loadingIcon.startAnimation(rotateAnimation);

        // 禁用输入
        moneyInput.setEnabled(false);
        noteInput.setEnabled(false);
    }

    /**
     * 隐藏加载器
     */
    private void hideLoading() {
        commitText.setVisibility(VISIBLE);
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();

        // 启用
        moneyInput.setEnabled(true);
        noteInput.setEnabled(true);
    }

    /**
     * 验证金额
     *
     * @return boolean
     */
    private boolean validateMoney() {
        if (!TextUtils.isEmpty(moneyInput.getText())) {
            String value = moneyInput.getText().toString().trim();
            // The whole part is either 0 or 1 to 10 digits without a leading zero, with an
            // optional point followed by one or two digits. "12.5" and "0.01" pass, while "012",
            // "1." and "1.234" fail.
            if (Pattern.matches("^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$", value)) {
                double amount = Double.valueOf(value);
                // "0" and "0.00" pass the pattern but are rejected here as zero.
                if (amount == 0) {
                    moneyInput.setTextColor(moneyInput.getContext().getResources().getColor(R.color.ime_base_red1));
                    moneyInput.setHint("");
                    moneyTip.setVisibility(VISIBLE);
                    moneyTip.setText("金额不得为0");

                    return false;
                } else if (amount > 999999.99) {
                    moneyInput.setTextColor(moneyInput.getContext().getResources().getColor(R.color.ime_base_red1));
                    moneyInput.setHint("");
                    moneyTip.setVisibility(VISIBLE);
                    moneyTip.setText("金额不得高于999999.99");

                    return false;
                }

                return true;
            } else {
                moneyInput.setTextColor(moneyInput.getContext().getResources().getColor(R.color.ime_base_red1));
                moneyInput.setHint("");
                moneyTip.setVisibility(VISIBLE);
                moneyTip.setText("请输入正确的金额");

                return false;
            }
        } else {
            // An empty field fails without any message, because the TextWatcher already keeps
            // submit disabled in that case.
            return false;
        }
    }
}
