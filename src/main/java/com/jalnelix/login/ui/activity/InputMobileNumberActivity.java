/*
 * Collects a country code and phone number, asks the server to send a message code for the chosen
 * purpose, and opens RegisterOrResetActivity once that request succeeds. onCreate reads the intent
 * extras before building the views, then binds listeners and applies theme colors, and the
 * checkbox and text listeners recompute the next button's enabled state. A failed request goes to
 * handleStatus, which routes by status code to a picture captcha dialog, a risk dialog, a password
 * reset, an identity check web page or a toast. The captcha session from the server is kept in
 * sessionMessage and sent with the next submission together with the typed answer. An OK result
 * from the next page is passed back to this page's caller, and a local finish broadcast closes the
 * page.
 */
package com.jalnelix.login.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.action.ActionNames;
import com.jalnelix.login.common.UiThemeConfig;
import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.net.TaskRunner;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.CaptchaImgRequest;
import com.jalnelix.login.net.request.MsgCodeRequest;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.login.model.response.UserContract;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.listener.CaptchaCallback;
import com.jalnelix.login.ui.view.ProcessDialog;
import com.jalnelix.login.ui.util.ViewStyleUtil;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.login.util.ToastUtil;
import com.jalnelix.vap.android.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InputMobileNumberActivity extends WdLoginBaseActivity implements View.OnClickListener {

    /**
     * Created by showProcessDialog and set back to null on dismiss, so this activity keeps at most
     * one progress dialog open at a time.
     */
    private ProcessDialog processDialog;
    /**
     * Set to 101 by submitMobile; the picture captcha dialog resubmits only while it holds that
     * value.
     */
    private int pendingRequestCode;
    /**
     * Read once from LoginManager; when present, its name labels the agreement text and its URL is
     * opened by openAgreement.
     */
    private UserContract userContract;
    /**
     * Captcha session taken from a 30000 or 30001 failure status; once set it stays for the rest
     * of the activity's life, goes with later submissions and is used to fetch the captcha image.
     */
    private String sessionMessage;

    private LinearLayout serviceContainer;
    private LinearLayout parentContainer;
    private RelativeLayout toolBarTitleContainer;
    private TextView toolBarTitle;
    private ImageView toolBarBack;

    private Button nextButton;
    private AppCompatCheckBox serviceCheckBox;
    private TextView serviceText;
    private RelativeLayout countryAndRegionLayout;
    private TextView countryText;
    private TextView codeText;
    private EditText mobileEdit;
    /**
     * Request code supplied by the caller, default -1; used to start the next page and to
     * recognise its result in onActivityResult.
     */
    private int reqCode;

    private int jumpType;  //输入手机号触发来源标志，1------注册 2------找回密码, 3-----绑定手机号，4-----登录
    private String appName; //传入的App名字
    private LoginManager loginManager = LoginManager.getInstance();
    /**
     * Maps area code text such as "86" to a country name; filled lazily by loadCountryCodes on the
     * first lookup.
     */
    private Map<String, String> countryNames;
    /**
     * When true, the number is prefilled from saved preferences and the flag is forwarded to the
     * next page.
     */
    private boolean forceToReset = false;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private FinishAllPagesReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras are read before initViews, which uses jumpType and forceToReset,
        // and the views must exist before listeners and colors are applied; applyThemeColors runs
        // after bindListeners, so its setChecked(true) can fire the checkbox listener and
        // recompute the button state.
        initContentView();
        readIntentExtras();
        initViews();
        registerLocalReceiver();
        bindListeners();
        applyThemeColors();
        // When a session already exists, the status bar is made translucent and the toolbar is
        // padded for it.
        if (LoginManager.getInstance().isLoggedIn()) {
            enableTranslucentStatusBar();
            adjustViewForStatusBar(findViewById(R.id.tool_bar));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerLocalReceiver so the receiver does not outlive
        // the activity.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    //注册本地广播
    private void registerLocalReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Both actions reach FinishAllPagesReceiver, which closes the page only for the finish-all
        // action.
        intentFilter.addAction(ActionNames.weChatLoginAction);
        intentFilter.addAction("action_finish_all_pages");
        receiver = new FinishAllPagesReceiver();
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void initContentView() {
        int layoutId = loginManager.inputMobileLayout;
        // -1 means no custom layout was set in LoginManager, so the bundled one is used; a custom
        // layout must still contain every view id looked up in initViews.
        if (layoutId != -1) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.vd_login_activity_input_mobile);
        }
    }

    /**
     * Each theme group is a list of single-property maps whose values are resource ids, except
     * textSize; for each map only the first matching key in the else-if chain is applied, so a map
     * holding both backgroundColor and textColor only sets the background.
     */
    private void applyThemeColors() {
        final List<HashMap<String, Integer>> loginBtnProps = UiThemeConfig.themeGroups.get("login");
        final List<HashMap<String, Integer>> toolBarProps = UiThemeConfig.themeGroups.get("toolbar");
        final List<HashMap<String, Integer>> serviceProps = UiThemeConfig.themeGroups.get("service");
        final List<HashMap<String, Integer>> backgroundProps = UiThemeConfig.themeGroups.get("app");
        // The sizes come from get(...).size(), so the keys login, toolbar, service and app must
        // all exist in UiThemeConfig.themeGroups or this throws NullPointerException.
        final int sizeOfLogin = UiThemeConfig.themeGroups.get("login").size();
        final int sizeOfToolbar = UiThemeConfig.themeGroups.get("toolbar").size();
        final int sizeOfService = UiThemeConfig.themeGroups.get("service").size();
        final int sizeOfBg = UiThemeConfig.themeGroups.get("app").size();
        // Ends as the last backgroundColor seen; toolbar entries are applied after login ones, so
        // a toolbar color wins, and the value stays -1 when neither group has one.
        int btnColorForSetting = -1;


        if (sizeOfLogin > 0) {
            for (int i = 0; i < sizeOfLogin; i++) {
                if (loginBtnProps.get(i).containsKey("backgroundColor")) {
                    btnColorForSetting = getResources().getColor(loginBtnProps.get(i).get("backgroundColor"));
                    nextButton.setBackgroundColor(getResources().getColor(loginBtnProps.get(i).get("backgroundColor")));
                } else if (loginBtnProps.get(i).containsKey("textColor")) {
                    nextButton.setTextColor(getResources().getColor(loginBtnProps.get(i).get("textColor")));
                } else if (loginBtnProps.get(i).containsKey("background")) {
                    nextButton.setBackgroundDrawable(getResources().getDrawable(loginBtnProps.get(i).get("background")));
                }
            }
        }

        if (sizeOfToolbar > 0) {
            for (int i = 0; i < sizeOfToolbar; i++) {
                if (toolBarProps.get(i).containsKey("backgroundColor")) {
                    btnColorForSetting = getResources().getColor(toolBarProps.get(i).get("backgroundColor"));
                    findViewById(R.id.tool_bar).setBackgroundColor(getResources().getColor(toolBarProps.get(i).get("backgroundColor")));
                    toolBarBack.setBackgroundColor(getResources().getColor(toolBarProps.get(i).get("backgroundColor")));
                } else if (toolBarProps.get(i).containsKey("textColor")) {
                    toolBarTitle.setTextColor(getResources().getColor(toolBarProps.get(i).get("textColor")));
                } else if (toolBarProps.get(i).containsKey("background")) {
                    findViewById(R.id.tool_bar).setBackgroundDrawable(getResources().getDrawable(toolBarProps.get(i).get("background")));
                } else if (toolBarProps.get(i).containsKey("textSize")) {
                    // The raw value is passed to setTextSize, which reads it as scaled pixels
                    // rather than a resource id.
                    toolBarTitle.setTextSize(toolBarProps.get(i).get("textSize"));
                }
            }
        }

        if (sizeOfService > 0) {
            for (int i = 0; i < sizeOfService; i++) {
                if (serviceProps.get(i).containsKey("backgroundColor")) {
                    serviceText.setBackgroundColor(getResources().getColor(serviceProps.get(i).get("backgroundColor")));
                } else if (serviceProps.get(i).containsKey("textColor")) {
                    serviceText.setTextColor(getResources().getColor(serviceProps.get(i).get("textColor")));
                } else if (serviceProps.get(i).containsKey("background")) {
                    serviceText.setBackgroundDrawable(getResources().getDrawable(serviceProps.get(i).get("background")));
                }
            }
        }
        if (sizeOfBg > 0) {
            for (int i = 0; i < sizeOfBg; i++) {
                if (backgroundProps.get(i).containsKey("backgroundColor")) {
                    parentContainer.setBackgroundColor(getResources().getColor(backgroundProps.get(i).get("backgroundColor")));
                }
            }
        }

        // Runs after all groups so the tint uses the final color chosen above.
        applyCheckBoxTint(btnColorForSetting);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        toolBarBack.setOnClickListener(this);
        countryAndRegionLayout.setOnClickListener(this);

        // The checkbox and text listeners both call updateNextButtonState so either change
        // re-evaluates the button.
        serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButtonState();
            }
        });
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false lets the EditText still handle the touch for focus and cursor placement;
        // the listener only records an analytics click on touch down in the register and
        // find-password flows.
        mobileEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (jumpType == 1) {
                        //注册
                        trackClick("signin_phone", "点击注册手机号输入框");
                    } else if (jumpType == 2) {
                        trackClick("forgetpsw_phone", "点击手机号输入框");
                    }
                }
                return false;
            }
        });

    }

    private void updateNextButtonState() {
        // Example: box checked and "138" typed gives enabled, while clearing the field or
        // unchecking the box disables it; the length counts untrimmed text, so a single space also
        // enables it.
        nextButton.setEnabled(serviceCheckBox.isChecked() && mobileEdit.getText().length() > 0);
    }

    private void readIntentExtras() {
        // Missing extras default to jump type 1, request code -1 and no forced reset.
        jumpType = getIntent().getIntExtra("jump_type", 1);
        appName = getIntent().getStringExtra("app_name");
        reqCode = getIntent().getIntExtra("req_code", -1);
        forceToReset = getIntent().getBooleanExtra("force_to_reset", false);

        countryNames = new HashMap<>();
        userContract = LoginManager.getInstance().userContract;
        // An empty or missing app_name extra falls back to the name held by LoginManager.
        if (TextUtils.isEmpty(appName)) {
            appName = LoginManager.getInstance().getAppName();
        }
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.next);
        serviceCheckBox = (AppCompatCheckBox) findViewById(R.id.service_checker);
        serviceText = (TextView) findViewById(R.id.service);
        countryAndRegionLayout = (RelativeLayout) findViewById(R.id.country_and_region);
        countryText = (TextView) findViewById(R.id.country);
        codeText = (TextView) findViewById(R.id.code);
        mobileEdit = (EditText) findViewById(R.id.mobile);
        //初始化toolbar
        toolBarTitleContainer = (RelativeLayout) findViewById(R.id.tool_bar_title_container);
        toolBarTitle = (TextView) findViewById(R.id.tool_bar_title);
        toolBarBack = (ImageView) findViewById(R.id.tool_bar_back);
        serviceContainer = (LinearLayout) findViewById(R.id.service_container);
        parentContainer = (LinearLayout) findViewById(R.id.parent_container);

        // Types 1 and 3 leave the agreement row as the layout defines it; every other type gets
        // the generic title and shows the row only for type 4.
        if (jumpType == 1) {
            toolBarTitle.setText("注册");
        } else if (jumpType == 3) {
            toolBarTitle.setText("绑定手机号");
        } else {
            toolBarTitle.setText("输入手机号");
            serviceContainer.setVisibility(jumpType == 4 ? View.VISIBLE : View.GONE);
        }
        // Starts disabled; the listeners, the forced-reset branch or handleStatus enable it later.
        nextButton.setEnabled(false);

        // The number is set here before bindListeners adds the text watcher, so the watcher does
        // not run and the button is enabled explicitly instead.
        if (forceToReset) {
            String countryCode = PrefsUtil.getString(this, "user_phone_code");
            String phoneNum = PrefsUtil.getString(this, "user_phone_number");

            String country = getCountryName(countryCode);
            countryText.setText(country);
            // codeText holds the code with a leading plus sign, such as "+86", which later steps
            // strip with substring(1).
            codeText.setText("+" + countryCode);
            mobileEdit.setText(phoneNum);

            countryText.setClickable(false);
            codeText.setClickable(false);
            mobileEdit.setClickable(false);
            nextButton.setEnabled(true);
        }

        ViewStyleUtil.expandTouchArea(serviceText, 30, 30, 30, 30);

        if (userContract != null && !TextUtils.isEmpty(userContract.contractName)) {
            serviceText.setText(userContract.contractName);
        }
    }

    private void applyCheckBoxTint(int color) {
        // The first state (not checked) is gray; the checked state uses the theme color, and since
        // 0xffffffff is the int -1, both an opaque white theme color and the -1 no-color default
        // become colorPrimary.
        ColorStateList checkBoxTintList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        0xff888888,
                        color == 0xffffffff ? getResources().getColor(R.color.colorPrimary) : color
                }
        );
        CompoundButtonCompat.setButtonTintList(serviceCheckBox, checkBoxTintList);
        // Checking the box fires the change listener when the state actually changes, so the next
        // button is recomputed from the current text.
        serviceCheckBox.setChecked(true);
    }

    private String getCountryName(String code) {
        // A code with no entry returns null, which leaves the country label empty; if loading
        // yields no entries the map stays empty and the next lookup reads the file again.
        if (countryNames.isEmpty()) {
            loadCountryCodes();
        }
        return countryNames.get(code);
    }

    private void loadCountryCodes() {
        InputStream is = null;
        try {
            // A copy in the app's files directory takes precedence over the bundled asset of the
            // same name.
            File targetFile = new File(this.getFilesDir(), "zh_zero_code.txt");
            if (targetFile.exists()) {
                is = new FileInputStream(targetFile);
            } else {
                AssetManager am = getAssets();
                is = am.open("zh_zero_code.txt");
            }
            byte[] buffer = PrefsUtil.readBytes(is);
            String szJs = new String(buffer);
            if (!TextUtils.isEmpty(szJs)) {
                // Expects an array of objects with string "i", integer "c" and string "n"; each
                // entry is stored under its area code as text, so "c":86 becomes key "86".
                JSONArray jsonArray = new JSONArray(szJs);

                int startIdx = 0;
                String index = "";

                for (int i = startIdx; i < jsonArray.length(); i++) {
                    try {
                        String indexLetter = jsonArray.getJSONObject(i).getString("i");
                        // Both branches store the same mapping; the index letter only updates the
                        // local grouping variable, and a later entry with the same area code
                        // overwrites an earlier one.
                        if (index.equalsIgnoreCase(indexLetter)) {
                            SelectCountryActivity.CountryItem countryItem = new SelectCountryActivity.CountryItem();
                            countryItem.indexLetter = index;
                            countryItem.areaCode = jsonArray.getJSONObject(i).getInt("c");
                            countryItem.countryName = jsonArray.getJSONObject(i).getString("n");
                            countryNames.put(Integer.toString(countryItem.areaCode), countryItem.countryName);
                        } else {
                            index = indexLetter;
                            SelectCountryActivity.CountryItem countryItem = new SelectCountryActivity.CountryItem();
                            countryItem.indexLetter = index;
                            countryItem.areaCode = jsonArray.getJSONObject(i).getInt("c");
                            countryItem.countryName = jsonArray.getJSONObject(i).getString("n");
                            countryNames.put(Integer.toString(countryItem.areaCode), countryItem.countryName);
                        }
                    } catch (Exception e) {
                        // A malformed entry is skipped without stopping the loop over the rest.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure keeps whatever entries were stored before it.
            Log.e("load category error", e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The code request is sent at once; the agreement box and the number length are checked
        // only in goToRegisterOrReset after the server answers.
        if (id == R.id.next) {
            if (jumpType == 1) {
                //注册
                trackClick("signin_next", "点击下一步按钮");
            } else if (jumpType == 2) {
                trackClick("forgetpsw", "点击下一步按钮");
            }
            //点击获取验证码
            submitMobile("");

        } else if (id == R.id.service) {
            trackClick("signin_usa", "点击用户服务协议按钮");
            openAgreement();

        } else if (id == R.id.tool_bar_back) {
            finish();

        } else if (id == R.id.country_and_region) {
            trackClick("signin_area", "点击国家或区域选择按钮");
            Intent intent = new Intent(InputMobileNumberActivity.this, SelectCountryActivity.class);
            // Request code 100 marks the country picker's result in onActivityResult.
            startActivityForResult(intent, 100);
        }
    }

    private void trackClick(String markName, String action) {
        // Analytics failures are printed and swallowed so the click handling still proceeds.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("description", action);
            WDUT.commitClickEvent(markName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a successful code request with isFrequently false, and for status 20012 with
     * true and the server description as msg.
     */
    private void goToRegisterOrReset(boolean isFrequently, String msg) {
        if (!serviceCheckBox.isChecked()) {
            ToastUtil.show(this, "请勾选用户服务协议!");
            return;
        }
        if (!isMobileValid()) {
            ToastUtil.show(this, "请输入11位手机号!");
            return;
        }
        Intent intentRegist = new Intent(InputMobileNumberActivity.this, RegisterOrResetActivity.class);
        intentRegist.putExtra("jump_type", jumpType);
        intentRegist.putExtra("app_name", appName);
        // Drops the first character of the code text, e.g. "+852" becomes "852"; an empty code
        // text would make substring throw.
        intentRegist.putExtra("code", codeText.getText().toString().trim().substring(1, codeText.getText().toString().trim().length()));
        intentRegist.putExtra("number", mobileEdit.getText().toString().trim());
        intentRegist.putExtra("isFrequently", isFrequently);
        intentRegist.putExtra("msg", msg);
        intentRegist.putExtra("req_code", reqCode);
        intentRegist.putExtra("force_to_reset", forceToReset);
        // Only the bind flow forwards the caller's session.
        if (jumpType == 3) {
            intentRegist.putExtra("session", getIntent().getStringExtra("session"));
        }
        // Forwards the caller's "param" extra, keeping whether it was serializable or parcelable;
        // any type other than "serializable" is read back as parcelable.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")) {
                intentRegist.putExtra("param_type", "serializable");
                intentRegist.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intentRegist.putExtra("param_type", "parcelable");
                intentRegist.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        // Started for result with the caller's code, so onActivityResult can forward an OK result
        // and close this page.
        startActivityForResult(intentRegist, reqCode);
    }

    private boolean isMobileValid() {
        // Only +86 requires exactly 11 characters; other codes pass at any length. Example: "+86"
        // with a 10-digit number fails, "+1" with the same number passes.
        return !(codeText.getText().toString().equals("+86") &&
                mobileEdit.getText().toString().length() != 11);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the progress dialog once the page is no longer visible; the request callback's
        // later dismiss then finds nothing to close.
        dismissProcessDialog();
    }

    private void showProcessDialog() {
        //如果已经销毁掉了，就不要创建dialog
        if (this.isDestroyed() || processDialog != null) {
            return;
        }
        processDialog = new ProcessDialog(this);
        processDialog.setMessage("正在提交，请稍候");
        processDialog.show();
    }

    private void dismissProcessDialog() {
        //如果已经销毁掉了，就不要dismiss dialog
        if (this.isDestroyed()) {
            return;
        }

        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    private void submitMobile(final String captcha) {
        // Marks a message-code request as pending so the captcha dialog's submit knows to resubmit
        // it.
        pendingRequestCode = 101;
        showProcessDialog();
        final String code = codeText.getText().toString().trim().substring(1, codeText.getText().toString().trim().length());
        final String mobile = mobileEdit.getText().toString().trim();
        // The captcha is enabled only when both a session and an answer are present: the first tap
        // sends "" with no captcha, while a resubmission from the captcha dialog after a 30000 or
        // 30001 status sends the stored session with the typed answer.
        LoginTask request = MsgCodeRequest.builder()
                .setGoal(jumpType)
                .setCountryCode(code)
                .setPhone(mobile)
                .setContext(this)
                .setCaptchaSession(TextUtils.isEmpty(sessionMessage) ? "" : sessionMessage)
                .setCaptchaAnswer(TextUtils.isEmpty(captcha) ? "" : captcha)
                .setCaptchaEnabled(!TextUtils.isEmpty(sessionMessage) && !TextUtils.isEmpty(captcha))
                .build();
        TaskRunner.execute(request, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissProcessDialog();
                // Success still goes through goToRegisterOrReset, which can stop with a toast if
                // the box is unchecked or the number length fails.
                goToRegisterOrReset(false, "");
            }

            @Override
            public void onFailure(Status status) {
                dismissProcessDialog();
                handleStatus(status);
            }
        });
    }

    private void handleStatus(final Status status) {
        // Case labels take precedence over the range test in default, so 30001 through 30004 never
        // reach the identity dialog; the range covers 30005 to 39999. Example: 30500 opens
        // identity verification, 40000 shows a toast.
        final int code = status.getCode();
        switch (code) {
            case 20012:
                goToRegisterOrReset(true, status.getDescription());
                break;
            case 30000:
            case 30001:
                // The session arrives in the status message and is kept for the captcha image
                // request and the next submission.
                sessionMessage = status.getMessage();
                showPicCaptchaDialog(status);
                ToastUtil.show(this, describeOrDefault(status.getDescription()));
                break;
            case 23:
                ToastUtil.show(InputMobileNumberActivity.this, "服务器开小差!");
                break;
            case 30002:
                showCaptchaRiskDialog(status);
                break;
            case 30003:
                showResetPasswordDialog(status);
                break;
            case 30004:
                ToastUtil.show(InputMobileNumberActivity.this,
                        describeOrDefault(status.getDescription()));
                break;
            default:
                if (code > 30000 && code < 40000) {
                    showIdentityVerifyDialog(status);
                } else {
                    ToastUtil.show(InputMobileNumberActivity.this,
                            describeOrDefault(status.getDescription()));
                }
                break;
        }
        // 刷新失败后重置点击
        nextButton.setEnabled(false);
        // After any failure the button is disabled and re-enabled two seconds later, which blocks
        // repeated taps in that window; the re-enable does not recheck the agreement box or the
        // number field.
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * The dialog's action requests a fresh code without a captcha answer.
     */
    private void showCaptchaRiskDialog(final Status status) {
        final RiskyDialog dialog = new RiskyDialog(
                InputMobileNumberActivity.this, R.style.risky_dialog)
                .setMessage(describeOrDefault(status.getDescription()))
                .setResetText("接收验证码");
        dialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                dialog.dismiss();
                submitMobile("");
            }
        });
        dialog.show();
    }

    private void showResetPasswordDialog(final Status status) {
        final RiskyDialog dialog = new RiskyDialog(
                InputMobileNumberActivity.this, R.style.risky_dialog)
                .setMessage(describeOrDefault(status.getDescription()))
                .setResetText("修改密码");
        dialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                dialog.dismiss();
                goToResetPassword();
            }
        });
        dialog.show();
    }

    /**
     * Opens the next page in password-reset mode with the same number, without waiting for a
     * result, so onActivityResult never sees it.
     */
    private void goToResetPassword() {
        Intent intentReset = new Intent(InputMobileNumberActivity.this, RegisterOrResetActivity.class);
        intentReset.putExtra("jump_type", 2);
        intentReset.putExtra("app_name", appName);
        intentReset.putExtra("code", codeText.getText().toString().trim()
                .substring(1, codeText.getText().toString().trim().length()));
        intentReset.putExtra("number", mobileEdit.getText().toString().trim());
        intentReset.putExtra("req_code", reqCode);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")) {
                intentReset.putExtra("param_type", "serializable");
                intentReset.putExtra("param", getIntent().getSerializableExtra("param"));
            } else {
                intentReset.putExtra("param_type", "parcelable");
                intentReset.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }
        startActivity(intentReset);
    }

    private String describeOrDefault(String description) {
        // Empty or null descriptions become a generic retry message.
        return TextUtils.isEmpty(description) ? "系统开小差，请稍后重试" : description;
    }

    private void showIdentityVerifyDialog(final Status status) {
        final RiskyDialog dialog = new RiskyDialog(
                InputMobileNumberActivity.this, R.style.risky_dialog)
                .setMessage(describeOrDefault(status.getDescription()))
                .setResetText("身份验证");
        dialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                // The dialog is not dismissed here, so it stays open behind the web page.
                openVerifyWebPage(status);
            }
        });
        dialog.show();
    }

    private void openVerifyWebPage(final Status status) {
        // A one-element array lets the anonymous callback append to the URL, since locals captured
        // by inner classes must be effectively final; the LoginManager security URL is used when
        // set, otherwise a built-in address.
        final String[] url = {TextUtils.isEmpty(LoginManager.getInstance().securityUrl) ? "https://sso.shopco.example/login/verify.php" : LoginManager.getInstance().securityUrl};
        WDUT.getUDID(this, new WDUT.UDIDCallback() {
            @Override
            public void onResult(String result) {
                // Appends the app id, the device id passed to this callback and the status
                // sub-code as query parameters.
                url[0] += "?appid=" + ToastUtil.getAppId();
                url[0] += "&cuid=" + result;
                url[0] += "&status_code=" + status.getSubCode();
                Intent intent = new Intent(InputMobileNumberActivity.this, WdLoginWebViewActivity.class);
                intent.putExtra("isRisky", true);
                intent.putExtra("url", url[0]);
                startActivity(intent);
            }
        });
    }

    private void loadCaptchaImage(final CaptchaCallback callback) {
        TaskRunner.execute(CaptchaImgRequest.builder()
                .setSessionId(sessionMessage)
                .build(), new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                // The response carries the image as Base64 text, decoded here into raw bytes for
                // the dialog.
                String imgBase64 = ((CaptchaImgResponse) result).imgByte;
                byte[] decode = Base64.decode(imgBase64, Base64.DEFAULT);
                if (callback != null)
                    callback.onLoaded(decode);
            }

            @Override
            public void onFailure(Status status) {
                // A failed captcha load shows the placeholder image in the open dialog.
                dismissProcessDialog();
                if (callback != null)
                    callback.onUnavailable();
            }
        });
    }

    private void showPicCaptchaDialog(final Status status) {
        // 加载失败时显示的占位图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_loading_error);
        // Encoded once as PNG bytes so a failed load, first or refreshed, shows the placeholder
        // through the same showPicture call as a server image.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        final byte[] picData = baos.toByteArray();

        final PicRiskyDialog dialog = new PicRiskyDialog(
                InputMobileNumberActivity.this,
                R.style.risky_dialog);

        dialog.setListener(new PicRiskyDialog.PicRiskyCallback() {
            @Override
            public void onSubmit(String checkCode) {
                // Only a pending message-code request is resubmitted; the dialog closes first and
                // the typed code goes to submitMobile as the captcha answer.
                if (pendingRequestCode == 101) {
                    dialog.dismiss();
                    submitMobile(checkCode);
                }
            }

            @Override
            public void onRefresh() {
                // Refresh fetches a new image for the same stored session.
                loadCaptchaImage(new CaptchaCallback() {
                    @Override
                    public void onLoaded(byte[] data) {
                        dialog.showPicture(data);
                    }

                    @Override
                    public void onUnavailable() {
                        dialog.showPicture(picData);
                    }
                });
            }
        });
        // The dialog is shown before the first image request, which fills it with the image or the
        // placeholder when the load ends.
        dialog.show();
        loadCaptchaImage(new CaptchaCallback() {
            @Override
            public void onLoaded(byte[] data) {
                dialog.showPicture(data);
            }

            @Override
            public void onUnavailable() {
                dialog.showPicture(picData);
            }
        });
    }

    private void openAgreement() {
        // The default is replaced by the contract URL when one is set; the per-app fallback below
        // is reached only when that URL is blank but not empty, such as "  ", because
        // TextUtils.isEmpty does not trim.
        String url = "https://vmspub.shopco.example/gaia/5813/facd0114.html";
        if (userContract != null && !TextUtils.isEmpty(userContract.contractUrl)) {
            url = userContract.contractUrl;
        }
        if (TextUtils.isEmpty(url.trim())) {
            // The fallback address is chosen by appName, with the final else covering any name not
            // listed.
            if (appName.equals("buyer")) {
                //买家版
                url = "https://h5.shopco.example/m/wb-agreement/index/index.html";

            } else if (appName.equals("fenvolin")) {
                url = "http://common.m.tradeco.example/login/reg.html";

            } else if (appName.equals("jinribanjia")) {
                url = "https://h5.shopco.example/app-common-h5/reg-banjia/index.html";

            } else if (appName.equals("quanqiugou")) {
                url = "https://static.tradeco.example/app/daigou/agreement/index.html";

            } else {
                url = "https://h5.shopco.example/m/wb-agreement/index/index.html";
            }
        }
        Intent intent = new Intent(InputMobileNumberActivity.this, WdLoginWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("app_name", appName);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) { //处理手机号国家地区编号获取步骤

            if (resultCode == RESULT_OK) {
                // The returned code text replaces codeText as is; later steps drop its first
                // character, so it is expected to start with the plus sign.
                final String countryName = data.getStringExtra("country");
                final String code = data.getStringExtra("code");
                countryText.setText(countryName);
                codeText.setText(code);
            }
        } else if (requestCode == reqCode) {

            if (resultCode == RESULT_OK) {
                // Forwards the next page's result data to this page's caller and closes, so the
                // caller receives the outcome directly.
                setResult(RESULT_OK, data);
                finish();
            }
        }
        // The superclass handler runs for every request code after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the page only for the finish-all action; the other registered action is delivered
     * here but changes nothing.
     */
    private class FinishAllPagesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_finish_all_pages")) {
                finish();
            }
        }
    }
}
