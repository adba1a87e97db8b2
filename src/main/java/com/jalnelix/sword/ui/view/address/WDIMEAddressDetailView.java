/*
 * Shows one parsed address (name, phone, region and street) and lets the user save it.
 * WDIMEAddressView passes the parse result to setDetail, which fills the text views and validates
 * each field. setDetail then shows either the add button or the error button and makes the view
 * visible. Tapping add copies the stored response into a NewAddressRequest and sends it through
 * addressApi; success switches to the success button. A failure goes to networkErrorListener if
 * one was set, or otherwise to a toast. The error button hands this view to Editor.open.
 */
package com.jalnelix.sword.ui.view.address;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.ToastHelper;
import com.jalnelix.sword.vap.AddressApi;
import com.jalnelix.sword.vap.VapCallback;
import com.jalnelix.sword.vap.request.NewAddressRequest;
import com.jalnelix.sword.vap.response.AnalysisAddressResponse;
import com.jalnelix.sword.vap.response.NewAddressResponse;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapClient;

/**
 * 地址解析详情
 */
public class WDIMEAddressDetailView extends FrameLayout {

    private TextView nameView; // 姓名
    private TextView phoneView; // 手机号
    private TextView locationView; // 地址
    private TextView addressView; // 详细地址


    private Button addButton; // 添加按钮
    private Button errorButton; // 错误按钮
    private Button successButton; // 添加成功后显示

    /**
     * Time of the previous add-button tap in milliseconds; it starts at 0, so the first tap always
     * passes the 900 ms check.
     */
    private long lastClickTime; // 最后点击时间

    private AddressApi addressApi;
    /**
     * Kept from setDetail so a later add click can build its request; until setDetail runs it is
     * null and add clicks send nothing.
     */
    private AnalysisAddressResponse analysisResponse;

    private NetworkErrorListener networkErrorListener;


    public WDIMEAddressDetailView(Context context) {
        this(context, null);
    }

    public WDIMEAddressDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEAddressDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The layout must be inflated before any findViewById call, or the lookups would find
        // nothing.
        inflate(getContext(), R.layout.view_address_parse_detail, this);
        nameView = (TextView) findViewById(R.id.txt_address_detail_name);
        phoneView = (TextView) findViewById(R.id.txt_address_detail_phone);
        locationView = (TextView) findViewById(R.id.txt_address_detail_location);
        addressView = (TextView) findViewById(R.id.txt_address_detail_add);
        addButton = (Button) findViewById(R.id.btn_address_add_location);
        errorButton = (Button) findViewById(R.id.btn_address_error_location);
        successButton = (Button) findViewById(R.id.btn_address_success_location);

        addressApi = VapClient.getInstance().create(AddressApi.class);
        bindListeners();
    }

    /**
     * Each field follows one rule: a non-empty server message for that field (nameMsg,
     * phoneNumMsg, areaMsg, detailAddMsg) is shown in red and marks the address invalid. Otherwise
     * the parsed value is shown. If that value is empty, the view keeps whatever text it already
     * had. One invalid field is enough to show the error button instead of the add button.
     */
    public void setDetail(AnalysisAddressResponse analysisAddressResponse) {
        analysisResponse = analysisAddressResponse;
        boolean isValidAddress = true;
        if (TextUtils.isEmpty(analysisAddressResponse.nameMsg)) {
            if (!TextUtils.isEmpty(analysisAddressResponse.buyer_name)) {
                // A name of 20 or more characters is rejected with a red notice. For example, 19
                // characters are shown as-is, while 20 make isValidAddress false.
                if (analysisAddressResponse.buyer_name.length() >= 20) {
                    nameView.setText("收货人姓名不得超过20个字");
                    nameView.setTextColor(Color.RED);
                    isValidAddress = false;
                } else {
                    nameView.setText(analysisAddressResponse.buyer_name);
                }
            }
        } else {
            nameView.setText(analysisAddressResponse.nameMsg);
            nameView.setTextColor(Color.RED);
            isValidAddress = false;
        }

        if (TextUtils.isEmpty(analysisAddressResponse.phoneNumMsg)) {
            if (!TextUtils.isEmpty(analysisAddressResponse.buyer_phone)) {
                phoneView.setText(analysisAddressResponse.buyer_phone);
            }
        } else {
            phoneView.setText(analysisAddressResponse.phoneNumMsg);
            phoneView.setTextColor(Color.RED);
            isValidAddress = false;
        }

        if (TextUtils.isEmpty(analysisAddressResponse.areaMsg)) {
            // Province, city and area are joined with no separator and empty parts are skipped.
            // For example, a province and a city with an empty area give just those two strings
            // back to back.
            String buyer_province_val = analysisAddressResponse.buyer_province_val;
            String buyer_city_val = analysisAddressResponse.buyer_city_val;
            String buyer_area_val = analysisAddressResponse.buyer_area_val;
            StringBuilder stringBuilder = new StringBuilder();

            if (!TextUtils.isEmpty(buyer_province_val)) {
                stringBuilder.append(buyer_province_val);
            }
            if (!TextUtils.isEmpty(buyer_city_val)) {
                stringBuilder.append(buyer_city_val);
            }
            if (!TextUtils.isEmpty(buyer_area_val)) {
                stringBuilder.append(buyer_area_val);
            }
            locationView.setText(stringBuilder.toString());
        } else {
            locationView.setText(analysisAddressResponse.areaMsg);
            locationView.setTextColor(Color.RED);
            isValidAddress = false;
        }
        if (TextUtils.isEmpty(analysisAddressResponse.detailAddMsg)) {
            String buyer_street = analysisAddressResponse.buyer_street;
            if (!TextUtils.isEmpty(buyer_street)) {
                // A street of 40 or more characters is replaced by a red notice and invalidates
                // the address, just as the 20-character name check does.
                if (buyer_street.length() >= 40) {
                    addressView.setText("详细地址不得超过40个字");
                    addressView.setTextColor(Color.RED);
                    isValidAddress = false;
                } else {
                    addressView.setText(analysisAddressResponse.buyer_street);
                }
            }

        } else {
            addressView.setText(analysisAddressResponse.detailAddMsg);
            addressView.setTextColor(Color.RED);
            isValidAddress = false;
        }
        // Buttons are updated before the view is made visible, so it never appears with buttons
        // left over from an earlier result.
        updateButtons(isValidAddress);
        setContentVisible(true);
    }

    public void setContentVisible(boolean visible) {
        // Hiding uses INVISIBLE rather than GONE, so the view still takes its space in the layout.
        int expectVisibility = visible ? VISIBLE : INVISIBLE;
        if (getVisibility() != expectVisibility) {
            setVisibility(expectVisibility);
        }
    }

    /**
     * Valid input shows only the add button; invalid input shows only the error button. The
     * success button is hidden in both cases and is shown only by a successful add request.
     */
    private void updateButtons(boolean isValidate) {
        if (isValidate) {
            if (addButton.getVisibility() != VISIBLE) {
                addButton.setVisibility(VISIBLE);
            }
            if (errorButton.getVisibility() != GONE) {
                errorButton.setVisibility(GONE);
            }
            if (successButton.getVisibility() != GONE) {
                successButton.setVisibility(GONE);
            }

        } else {
            if (addButton.getVisibility() != GONE) {
                addButton.setVisibility(GONE);
            }
            if (errorButton.getVisibility() != VISIBLE) {
                errorButton.setVisibility(VISIBLE);
            }
            if (successButton.getVisibility() != GONE) {
                successButton.setVisibility(GONE);
            }
        }
    }

    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                // 防止重复点击
                if (currentClickTime - lastClickTime > 900) {
                    NewAddressRequest newAddressRequest = new NewAddressRequest();
                    if (analysisResponse != null) {
                        newAddressRequest.is_default = analysisResponse.is_default;
                        newAddressRequest.buyer_name = analysisResponse.buyer_name;
                        newAddressRequest.buyer_phone = analysisResponse.buyer_phone;
                        newAddressRequest.buyer_country = analysisResponse.buyer_country;
                        newAddressRequest.buyer_country_val = analysisResponse.buyer_country_val;
                        newAddressRequest.buyer_province = analysisResponse.buyer_province;
                        newAddressRequest.buyer_province_val = analysisResponse.buyer_province_val;
                        newAddressRequest.buyer_city = analysisResponse.buyer_city;
                        newAddressRequest.buyer_city_val = analysisResponse.buyer_city_val;
                        newAddressRequest.buyer_area = analysisResponse.buyer_area;
                        newAddressRequest.buyer_area_val = analysisResponse.buyer_area_val;
                        newAddressRequest.buyer_street = analysisResponse.buyer_street;
                        try {
                            // buyer_town is a string in the response but a long in the request. If
                            // it is not a number, including null, no request is sent, and the
                            // early return still records the click time so the 900 ms guard keeps
                            // working.
                            newAddressRequest.buyer_town = Long.parseLong(analysisResponse.buyer_town);
                        } catch (NumberFormatException e) {
                            lastClickTime = currentClickTime;
                            return;
                        }

                        addressApi.addAddress(newAddressRequest, new VapCallback<NewAddressResponse>() {
                            @Override
                            public void onSuccess(NewAddressResponse newAddressResponse) {
                                if (addButton.getVisibility() != GONE) {
                                    addButton.setVisibility(GONE);
                                }
                                if (errorButton.getVisibility() != GONE) {
                                    errorButton.setVisibility(GONE);
                                }
                                if (successButton.getVisibility() != VISIBLE) {
                                    successButton.setVisibility(VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(Status status, VapError vapError) {
                                if (null != networkErrorListener) {
                                    networkErrorListener.onNetworkError();
                                } else {
                                    ToastHelper.show("网络异常，请检查网络后重试");
                                }
                            }
                        });
                    }
                }
                lastClickTime = currentClickTime;
            }
        });
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error button does not send any request; it only passes this view to
                // Editor.open.
                Editor.open(WDIMEAddressDetailView.this);
            }
        });
    }

    /**
     * Callback for failed add requests, used in place of the default toast.
     */
    interface NetworkErrorListener {
        void onNetworkError();
    }

    public void setOnNetWorkErrListener(NetworkErrorListener networkErrorListener) {
        this.networkErrorListener = networkErrorListener;
    }

}
