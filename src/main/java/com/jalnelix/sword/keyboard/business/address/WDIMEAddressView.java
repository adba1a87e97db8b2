/*
 * Reads the whole text from the input service, sends it for address analysis, shows the parsed
 * fields and lets the user save them as a new address. onShow decides between the guide, the login
 * prompt and an analysis request. A successful analysis goes to setAnalysisAddress, which stores
 * the response in analysisResult, fills four labels and makes exactly one of three buttons
 * visible. The add button builds a create request from that stored response. onRetry reruns the
 * analysis. addressApi is created in onInit, so no request may be made before it.
 */
package com.jalnelix.sword.keyboard.business.address;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.request.AnalysisAddressRequest;
import com.jalnelix.sword.common.util.vap.request.NewAddressRequest;
import com.jalnelix.sword.common.util.vap.response.AnalysisAddressResponse;
import com.jalnelix.sword.common.util.vap.response.NewAddressResponse;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

public class WDIMEAddressView extends AddressLayout {
    /**
     * Labels filled by setAnalysisAddress with either a parsed value or, in red, a validation
     * message.
     */
    private TextView nameText;
    private TextView phoneText;
    private TextView locationText;
    private TextView detailText;

    /**
     * After an analysis result or a successful save, exactly one of these three buttons is
     * visible.
     */
    private Button addLocationButton;
    private Button errorLocationButton;
    private Button successLocationButton;

    private SwordVapApi addressApi;
    /**
     * Latest analysis response. It stays null until the first success, and while null the add
     * button sends nothing.
     */
    private AnalysisAddressResponse analysisResult;

    public WDIMEAddressView(Context context) {
        super(context);
    }

    /**
     * initViews must come before bindListeners, because the listeners are attached to buttons that
     * initViews looks up.
     */
    @Override
    public void onInit() {
        super.onInit();
        initViews();
        bindListeners();
    }

    @Override
    public void onShow() {
        super.onShow();
        String address = WDIMEService.getInstance().getAllText();
        // Priorities used here are 3 for the guide, 2 for the login prompt and 1 for errors. Empty
        // text shows the guide and skips the login check and analysis. Any text dismisses the
        // guide.
        showGuide(TextUtils.isEmpty(address), 3);
        if (!TextUtils.isEmpty(address)) {
            boolean loggedIn = WDIMELoginManager.isLoggedIn();
            showLoginPrompt(!loggedIn, 2);
            if (loggedIn) {
                analyzeAddress();
            }
        }
    }

    /**
     * 解析地址
     */
    private void analyzeAddress() {
        // Clears any error left from an earlier request before a new one starts.
        showError(null, 1);
        // Reads the text again rather than reusing onShow's copy, so onRetry analyses whatever is
        // current.
        String address = WDIMEService.getInstance().getAllText();
        AnalysisAddressRequest requestParams = new AnalysisAddressRequest();
        requestParams.address = address;
        addressApi.analysisAddress(requestParams, new VapCallback<AnalysisAddressResponse>() {
            @Override
            public void onSuccess(AnalysisAddressResponse data) {
                setAnalysisAddress(data);
            }

            @Override
            public void onFailure(Status status, VapError error) {
                // Status code 2 reopens the login prompt. Any other failure shows the status
                // description as an error for 2000 ms, then dismisses it.
                if (status != null && status.getCode() == 2) {
                    showLoginPrompt(true, 2);
                } else {
                    showError(status.getDescription(), 1);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError(null, 1);
                        }
                    }, 2000);
                }
            }
        });
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_address, this);

        nameText = (TextView) findViewById(R.id.txt_address_detail_name);
        phoneText = (TextView) findViewById(R.id.txt_address_detail_phone);
        locationText = (TextView) findViewById(R.id.txt_address_detail_location);
        detailText = (TextView) findViewById(R.id.txt_address_detail_add);


        addLocationButton = (Button) findViewById(R.id.btn_address_add_location);
        errorLocationButton = (Button) findViewById(R.id.btn_address_error_location);
        successLocationButton = (Button) findViewById(R.id.btn_address_success_location);

        // The API service is created here, so analyzeAddress must not run before onInit.
        addressApi = VapCore.getInstance().createService(SwordVapApi.class);
    }

    private void bindListeners() {
        addLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 500 ms, a save needs a new touch gesture and more than half a second since
                // the last accepted click.
                if (acceptClick(500)) {
                    AnalyticsManager.trackClick("address_add");
                    showError(null, 1);

                    NewAddressRequest requestParams = new NewAddressRequest();

                    // Every request field is copied from the stored analysis response. If there is
                    // no response yet, nothing is sent.
                    if (analysisResult != null) {
                        requestParams.is_default = analysisResult.is_default;
                        requestParams.buyer_name = analysisResult.buyer_name;
                        requestParams.buyer_phone = analysisResult.buyer_phone;
                        requestParams.buyer_country = analysisResult.buyer_country;
                        requestParams.buyer_country_val = analysisResult.buyer_country_val;
                        requestParams.buyer_province = analysisResult.buyer_province;
                        requestParams.buyer_province_val = analysisResult.buyer_province_val;
                        requestParams.buyer_city = analysisResult.buyer_city;
                        requestParams.buyer_city_val = analysisResult.buyer_city_val;
                        requestParams.buyer_area = analysisResult.buyer_area;
                        requestParams.buyer_area_val = analysisResult.buyer_area_val;
                        requestParams.buyer_street = analysisResult.buyer_street;
                        try {
                            // Long.parseLong throws NumberFormatException for null as well as for
                            // non-numeric text, so both cases reach the catch. For example, "12"
                            // becomes 12.
                            requestParams.buyer_town = Long.parseLong(analysisResult.buyer_town);
                        } catch (NumberFormatException e) {
                            // The town is left unset when the value cannot be parsed.
                        }
                        addressApi.createAddress(requestParams, new VapCallback<NewAddressResponse>() {
                            @Override
                            public void onSuccess(NewAddressResponse data) {
                                // On a successful save only the success button stays visible. The
                                // checks avoid setting a visibility that is already in place.
                                if (addLocationButton.getVisibility() != GONE) {
                                    addLocationButton.setVisibility(GONE);
                                }

                                if (errorLocationButton.getVisibility() != GONE) {
                                    errorLocationButton.setVisibility(GONE);
                                }

                                if (successLocationButton.getVisibility() != VISIBLE) {
                                    successLocationButton.setVisibility(VISIBLE);
                                }
                                CustomToast.show(getContext(), "已添加至个人收货地址列表，下单时可直接选择");
                            }

                            @Override
                            public void onFailure(Status status, VapError error) {
                                // Failures are handled the same way as in analyzeAddress: code 2
                                // opens the login prompt, and anything else shows a two-second
                                // error.
                                if (status != null && status.getCode() == 2) {
                                    showLoginPrompt(true, 2);
                                } else {
                                    showError(status.getDescription(), 1);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError(null, 1);
                                        }
                                    }, 2000);
                                }
                            }
                        });
                    }
                }
            }
        });

        errorLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the guide at the same priority onShow uses, leaving the parsed fields on
                // screen.
                showGuide(true, 3);
            }
        });
    }

    /**
     * Validates each of four fields in the same way. A non-empty server message for the field is
     * shown in red and blocks saving. Otherwise the value is shown, with local limits of 20
     * characters for the name and 40 for the street. An empty value with no message leaves the
     * label's current text unchanged. Any blocked field sends the user to the error button instead
     * of the add button.
     */
    public void setAnalysisAddress(AnalysisAddressResponse data) {
        this.analysisResult = data;
        //字段非法校验
        boolean canSave = true;
        if (TextUtils.isEmpty(data.nameMsg)) {
            if (!TextUtils.isEmpty(data.buyer_name)) {
                // The check is length >= 20, so a 19-character name passes and a 20-character name
                // is rejected.
                if (data.buyer_name.length() >= 20) {
                    nameText.setText("收货人姓名不得超过20个字");
                    nameText.setTextColor(Color.RED);
                    canSave = false;
                } else {
                    nameText.setText(data.buyer_name);
                }
            }
        } else {
            nameText.setText(data.nameMsg);
            nameText.setTextColor(Color.RED);
            canSave = false;
        }

        if (TextUtils.isEmpty(data.phoneNumMsg)) {
            // The phone number has no local length check; only a server message can block it.
            if (!TextUtils.isEmpty(data.buyer_phone)) {
                phoneText.setText(data.buyer_phone);
            }
        } else {
            phoneText.setText(data.phoneNumMsg);
            phoneText.setTextColor(Color.RED);
            canSave = false;
        }

        if (TextUtils.isEmpty(data.areaMsg)) {
            String province = data.buyer_province_val;
            String city = data.buyer_city_val;
            String area = data.buyer_area_val;

            // Joins the province, city and area display values with no separator, skipping empty
            // ones. Values "A", empty and "C" give "AC", and all empty gives an empty label.
            StringBuilder addressBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(province)) {
                addressBuilder.append(province);
            }
            if (!TextUtils.isEmpty(city)) {
                addressBuilder.append(city);
            }
            if (!TextUtils.isEmpty(area)) {
                addressBuilder.append(area);
            }
            locationText.setText(addressBuilder.toString());
        } else {
            locationText.setText(data.areaMsg);
            locationText.setTextColor(Color.RED);
            canSave = false;
        }

        if (TextUtils.isEmpty(data.detailAddMsg)) {
            String addressDetail = data.buyer_street;
            if (!TextUtils.isEmpty(addressDetail)) {
                // Uses the same >= test as the name, so 40 characters is already too long.
                if (addressDetail.length() >= 40) {
                    detailText.setText("详细地址不得超过40个字");
                    detailText.setTextColor(Color.RED);
                    canSave = false;
                } else {
                    detailText.setText(data.buyer_street);
                }
            }
        } else {
            detailText.setText(data.detailAddMsg);
            detailText.setTextColor(Color.RED);
            canSave = false;
        }

        // When saving is allowed only the add button is shown; otherwise only the error button is.
        if (canSave) {
            if (addLocationButton.getVisibility() != VISIBLE) {
                addLocationButton.setVisibility(VISIBLE);
            }
            if (errorLocationButton.getVisibility() != GONE) {
                errorLocationButton.setVisibility(GONE);
            }
            if (successLocationButton.getVisibility() != GONE) {
                successLocationButton.setVisibility(GONE);
            }
        } else {
            if (addLocationButton.getVisibility() != GONE) {
                addLocationButton.setVisibility(GONE);
            }
            if (errorLocationButton.getVisibility() != VISIBLE) {
                errorLocationButton.setVisibility(VISIBLE);
            }
            if (successLocationButton.getVisibility() != GONE) {
                successLocationButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onRetry() {
        analyzeAddress();
    }
}
