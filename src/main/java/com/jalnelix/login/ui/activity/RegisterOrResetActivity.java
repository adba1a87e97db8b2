/*
 * Drives a single screen where the user enters an SMS code (and sometimes a password) after a code
 * was already sent. Depending on the jump type, it submits a password setting, a password login or
 * an SMS login. Intent extras and LoginManager state are read once in onCreate, and those values
 * pick the layout, title and visible fields. A 60-second handler countdown gates the resend link.
 * Each request records pendingAction so that a picture-captcha challenge from handleError can
 * rerun the same request with the user's answer. On success, the response is persisted, listeners
 * are notified, results are broadcast and returned to the caller.
 */
package com.jalnelix.login.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.listener.UserInfoListener;
import com.jalnelix.login.action.ActionNames;
import com.jalnelix.login.common.UiThemeConfig;
import com.jalnelix.login.net.TaskRunner;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.CaptchaImgRequest;
import com.jalnelix.login.net.request.LoginByMsgRequest;
import com.jalnelix.login.net.request.MsgCodeRequest;
import com.jalnelix.login.net.request.PasswordLoginRequest;
import com.jalnelix.login.net.request.RegisterOrResetRequest;
import com.jalnelix.login.model.response.CaptchaImgResponse;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.listener.CaptchaCallback;
import com.jalnelix.login.ui.view.ProcessDialog;
import com.jalnelix.login.util.CookieUtil;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.login.util.ToastUtil;
import com.jalnelix.vap.android.Status;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up once in bindViews and must be bound before setListeners or applyStyleConfig
 * run, since both dereference these fields without null checks.
 */
public class RegisterOrResetActivity extends WdLoginBaseActivity implements View.OnClickListener {
    private EditText msgCodeEditText;
    private RelativeLayout pwdContainer;
    private RelativeLayout phoneNumberLLyt;
    private TextView numberTV;
    private TextView countryTV;
    private EditText pwdEditText;
    private Button mSubmitBtn;
    private ImageView eyeBtn;
    private RelativeLayout tool_bar_title_rlyt;
    private LinearLayout parentLayout;
    private TextView tool_bar_title;
    private ImageView tool_bar_back;
    private TextView tipMessageTV;

    //跳转类型，决定页面标题、布局与提交的请求
    private int jumpType;
    private String countryCode;
    private String number;

    private ProcessDialog progressDialog;

    /**
     * Seconds left before resend is allowed; reset to 60 whenever a code is sent and decremented
     * once per handler tick.
     */
    private int countTime = 60;
    /**
     * Stays -1 when the starter passed no req_code; returnResult then shows a toast instead of
     * setting a result and finishing.
     */
    private int requestCode = -1;
    private long requestId = -1;
    /**
     * Captcha session taken from the status message of a 30000/30001 failure; while empty, the
     * requests send "" and leave captcha off.
     */
    private String token;
    //密码是否可见
    private boolean isVisible = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;

    private boolean forceToReset = false;
    private String password;
    private LoginManager sdkConfig = LoginManager.getInstance();

    /**
     * Both stay black unless the "msg" theme group supplies colours; handleMessage uses them for
     * the enabled and counting states of the resend link.
     */
    private int textColor = Color.BLACK;
    private int unableTextColor = Color.BLACK;

    private static final int ACTION_SET_PASSWORD = 101;
    private static final int ACTION_REQUEST_MSG_CODE = 102;
    private static final int ACTION_MSG_CODE_LOGIN = 103;
    private static final int ACTION_PHONE_LOGIN = 104;
    /**
     * Holds whichever ACTION_ constant was set by the last request started, so the captcha
     * dialog's submit knows which request to repeat.
     */
    private int pendingAction;

    /**
     * Registered for two actions, but only "action_finish_all_pages" closes the page; any other
     * matching broadcast arrives and is ignored.
     */
    private class ActionFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_finish_all_pages")) {
                finish();
            }
        }

    }

    /**
     * The order matters: the layout must exist before views are bound, and the intent extras must
     * be read before bindViews, which uses jumpType and number to pick the title and fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        readIntentExtras();
        bindViews();
        registerReceiver();
        setListeners();
        applyStyleConfig();

        if (LoginManager.getInstance().isLoggedIn()) {
            enableTranslucentStatusBar();
            adjustViewForStatusBar(findViewById(R.id.tool_bar));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Clearing pending messages stops the countdown from touching destroyed views; nulling the
     * handler lets requestSmsCode's late success callback skip restarting it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(0);
        mHandler = null;
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);//销毁广播
    }

    private void registerReceiver() {
        // 广播发送, 接收， 使用局部广播管理器
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionNames.weChatLoginAction);
        intentFilter.addAction("action_finish_all_pages");
        mBroadcastReceiver = new ActionFinishReceiver();
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Created during field initialisation on the main thread, so ticks run on the UI thread.
     * Trace: at 60 the text shows "60s" and the counter drops to 59, and so on down to 1. At the
     * tick that reads 0 the counter becomes -1, and the "0s" text is replaced at once by the
     * enabled resend label, about 60 seconds after the start.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            tipMessageTV.setText("重新发送（" + countTime + "s）");
            countTime--;
            if (countTime < 0) {
                tipMessageTV.setText("重新发送");
                tipMessageTV.setTextColor(textColor);
                tipMessageTV.setClickable(true);//不显示倒计时
            } else {
                tipMessageTV.setTextColor(unableTextColor);
                tipMessageTV.setClickable(false);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        ;
    };


    /**
     * 加载布局文件
     */
    private void initLayout() {
        int layoutId;
        if (getIntent().getIntExtra("jump_type", -1) == 1) {
            layoutId = sdkConfig.registerLayout;
        } else {
            layoutId = sdkConfig.resetLayout;
        }
        if (layoutId != -1) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.vd_login_activity_register_or_reset);
        }
    }


    /**
     * 界面样式
     */
    private void applyStyleConfig() {
        List<HashMap<String, Integer>> login = UiThemeConfig.themeGroups.get("login");
        List<HashMap<String, Integer>> toolbar = UiThemeConfig.themeGroups.get("toolbar");
        List<HashMap<String, Integer>> msg = UiThemeConfig.themeGroups.get("msg");
        List<HashMap<String, Integer>> app = UiThemeConfig.themeGroups.get("app");
        int loginSize = UiThemeConfig.themeGroups.get("login").size();
        int toolbarSize = UiThemeConfig.themeGroups.get("toolbar").size();
        int msgSize = UiThemeConfig.themeGroups.get("msg").size();
        int appSize = UiThemeConfig.themeGroups.get("app").size();

        if (loginSize > 0) {
            for (int i = 0; i < loginSize; i++) {
                if (login.get(i).containsKey("backgroundColor")) {
                    mSubmitBtn.setBackgroundColor(getResources().getColor(login.get(i).get("backgroundColor")));
                } else if (login.get(i).containsKey("textColor")) {
                    mSubmitBtn.setTextColor(getResources().getColor(login.get(i).get("textColor")));
                } else if (login.get(i).containsKey("background")) {
                    mSubmitBtn.setBackgroundDrawable(getResources().getDrawable(login.get(i).get("background")));
                }
            }
        }
        if (toolbarSize > 0) {
            for (int i = 0; i < toolbarSize; i++) {
                if (toolbar.get(i).containsKey("backgroundColor")) {
                    findViewById(R.id.tool_bar).setBackgroundColor(getResources().getColor(toolbar.get(i).get("backgroundColor")));
                } else if (toolbar.get(i).containsKey("textColor")) {
                    tool_bar_title.setTextColor(getResources().getColor(toolbar.get(i).get("textColor")));
                } else if (toolbar.get(i).containsKey("background")) {
                    findViewById(R.id.tool_bar).setBackgroundDrawable(getResources().getDrawable(toolbar.get(i).get("background")));
                }
            }
        }
        if (msgSize > 0) {
            for (int i = 0; i < msgSize; i++) {
                if (msg.get(i).containsKey("textColor")) {
                    textColor = getResources().getColor(msg.get(i).get("textColor"));
                    tipMessageTV.setTextColor(textColor);
                } else if (msg.get(i).containsKey("unableTextColor")) {
                    unableTextColor = getResources().getColor(msg.get(i).get("unableTextColor"));
                }
            }
        }
        if (appSize > 0) {
            for (int i = 0; i < appSize; i++) {
                if (app.get(i).containsKey("backgroundColor")) {
                    parentLayout.setBackgroundColor(getResources().getColor(app.get(i).get("backgroundColor")));
                }
            }
        }
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        mSubmitBtn.setOnClickListener(this);
        tool_bar_back.setOnClickListener(this);
        tipMessageTV.setOnClickListener(this);
        msgCodeEditText.setOnClickListener(this);
        pwdEditText.setOnClickListener(this);
        eyeBtn.setOnClickListener(this);
        // Any non-empty password enables submit. For jump types outside 3, -1 and 4, this watcher
        // is the only one that toggles the button.
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mSubmitBtn.setEnabled(true);
                } else if (s.length() == 0) {
                    mSubmitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        msgCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the password-less flows (3, -1, 4) tie submit to the code field, dimming
                // the button to alpha 0.3 when the field is empty and restoring full opacity when
                // it has text.
                if (s.length() > 0 && (jumpType == 3 || jumpType == -1 || jumpType == 4)) {
                    mSubmitBtn.setAlpha((float) 1.0);
                    mSubmitBtn.setEnabled(true);
                } else if (s.length() == 0 && (jumpType == 3 || jumpType == -1 || jumpType == 4)) {
                    mSubmitBtn.setAlpha((float) 0.3);
                    mSubmitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false lets the EditText still receive the touch for focus and cursor placement
        // after the analytics event is sent.
        msgCodeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("setpsw_pin", "点击验证码输入框");
                }
                return false;
            }
        });

        pwdEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    trackClick("setpsw_pin", "点击验证码输入框");
                }
                return false;
            }
        });
    }

    /**
     * 绑定view控件
     */
    private void bindViews() {
        msgCodeEditText = findViewById(R.id.msg_code);
        pwdContainer = findViewById(R.id.input_password_container);
        phoneNumberLLyt = findViewById(R.id.phone_number_container);
        numberTV = findViewById(R.id.phone_number);
        countryTV = findViewById(R.id.tag_country_code);
        pwdEditText = findViewById(R.id.password);
        mSubmitBtn = findViewById(R.id.submit);
        eyeBtn =  findViewById(R.id.eye);

        tool_bar_title_rlyt = findViewById(R.id.tool_bar_title_container);
        parentLayout = findViewById(R.id.parent_container);
        tool_bar_title = findViewById(R.id.tool_bar_title);
        tool_bar_back = findViewById(R.id.tool_bar_back);
        tipMessageTV = findViewById(R.id.tip_msg);

        if (jumpType == 3) {
            tool_bar_title.setText("绑定手机号");
        } else if (jumpType == -1) {
            tool_bar_title.setText("输入验证码");
        } else if (jumpType == 4) {
            tool_bar_title.setText("快速登录");
        } else {
            tool_bar_title.setText("设置登录密码");
        }
        if (jumpType == 3) {
            phoneNumberLLyt.setVisibility(View.VISIBLE);
            pwdContainer.setVisibility(View.GONE);
            numberTV.setText(number);
            countryTV.setText(countryCode);
        } else if (jumpType == -1 || jumpType == 4) {
            phoneNumberLLyt.setVisibility(View.VISIBLE);
            numberTV.setText(number);
            countryTV.setText(countryCode);
            pwdContainer.setVisibility(View.GONE);
            mSubmitBtn.setText("登录");
        } else {
            phoneNumberLLyt.setVisibility(View.GONE);
            pwdContainer.setVisibility(View.VISIBLE);
        }
        countTime = 60;
        mHandler.sendEmptyMessage(0);
        mSubmitBtn.setEnabled(false);//输入内容之前禁止点击

        // When the sender flagged isFrequently, its own "msg" extra is shown in place of the "code
        // sent" toast.
        if (getIntent().getBooleanExtra("isFrequently", false)) {
            ToastUtil.show(RegisterOrResetActivity.this, getIntent().getStringExtra("msg"));
        } else {
            ToastUtil.show(RegisterOrResetActivity.this, "验证码已发送到: " + number);
        }
    }

    /**
     * 获取intent传递过来的信息
     */
    private void readIntentExtras() {
        // Defaults to 1 here, while initLayout falls back to -1 for its layout choice.
        jumpType = getIntent().getIntExtra("jump_type", 1);
        countryCode = getIntent().getStringExtra("code");
        number = getIntent().getStringExtra("number");

        requestCode = getIntent().getIntExtra("req_code", -1);
        // requestId comes from LoginManager, not the intent; the broadcasts send it as req_code,
        // while returnResult sends requestCode.
        requestId = LoginManager.getInstance().requestId;
        forceToReset = getIntent().getBooleanExtra("force_to_reset", false);
        password = getIntent().getStringExtra("password");
    }

    /**
     * Submit routes by jumpType: -1 goes to password login, 4 to SMS login, and every other type
     * (such as 1, 2 or 3) to the register/reset request. A plain tap on the resend label always
     * asks for a new code without a captcha answer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            trackClick("setpsw_finish", "点击完成按钮");
            if (jumpType == -1) {
                submitPhoneLogin();
            } else if (jumpType == 4) {//免密码登录
                submitMsgCodeLogin(false, "");
            } else {
                submitPasswordSetting("");
            }
        } else if (id == R.id.tool_bar_back) {
            finish();
        } else if (id == R.id.tip_msg) {
            trackClick("setpsw_resend", "点击重新发送按钮");
            requestSmsCode("");
        } else if (id == R.id.eye) {
            trackClick("eye", "点击'明文/密文切换'按钮");
            togglePasswordVisibility();
        }
    }


    /**
     * Captcha is turned on only when both a session token and an answer are present; a tap on the
     * resend link passes "", so it goes uncaptcha'd even after a token was stored.
     */
    private void requestSmsCode(String pictureCaptcha) {
        pendingAction = ACTION_REQUEST_MSG_CODE;
        TaskRunner.execute(MsgCodeRequest.builder()
                .setGoal(jumpType)
                .setCountryCode(countryCode)
                .setPhone(number)
                .setContext(this)
                .setCaptchaSession(TextUtils.isEmpty(token) ? "" : token)
                .setCaptchaAnswer(TextUtils.isEmpty(pictureCaptcha) ? "" : pictureCaptcha)
                .setCaptchaEnabled(TextUtils.isEmpty(token) || TextUtils.isEmpty(pictureCaptcha) ? false : true)
                .build(), new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                // Restarts the countdown only after the server accepts, so a failed send leaves
                // the resend link enabled.
                countTime = 60;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Status status) {
                handleError(status);
            }
        });
    }


    /**
     * The goal is always 4 no matter what jumpType is. The SMS code is trimmed before sending, and
     * the caller decides captchaEnabled: false from a button tap, true from the captcha dialog.
     */
    private void submitMsgCodeLogin(boolean captchaEnabled, String pictureCaptcha) {
        showProgress();
        pendingAction = ACTION_MSG_CODE_LOGIN;
        LoginByMsgRequest.builder()
                .setContext(this)
                .setCountryCode(countryCode)
                .setPhone(number)
                .setGoal(4)
                .setCaptchaSession(TextUtils.isEmpty(token) ? "" : token)
                .setCaptchaAnswer(TextUtils.isEmpty(pictureCaptcha) ? "" : pictureCaptcha)
                .setVcode(msgCodeEditText.getText().toString().trim())
                .setCaptchaEnabled(captchaEnabled)
                .build().execute(new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                handleLoginSuccess(result);
            }

            @Override
            public void onFailure(Status status) {
                dismissProgress();
                broadcastResult(status);
                handleError(status);
            }
        });
    }

    /**
     * pendingAction is set before validation, so a rejected password still marks this as the
     * action to retry. The password comes from the intent extra, not the hidden input field;
     * pwdContainer is GONE for jump type -1, so validatePassword passes.
     */
    private void submitPhoneLogin() {
        pendingAction = ACTION_PHONE_LOGIN;
        if (validatePassword()) {
            showProgress();
            TaskRunner.execute(PasswordLoginRequest.builder()
                    .setContext(this)
                    .setCountryCode(countryCode)
                    .setPhone(number)
                    .setPassword(password)
                    .setCaptchaSession(TextUtils.isEmpty(token) ? "" : token)
                    .setMsgCode(msgCodeEditText.getText().toString().trim())
                    .setCaptchaEnabled(true)
                    .build(), new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleLoginSuccess(result);
                }

                @Override
                public void onFailure(Status status) {
                    dismissProgress();
                    broadcastResult(status);
                    handleError(status);
                }
            });
        }
    }

    /**
     * Session data is persisted before listeners and broadcasts fire, so receivers can read the
     * stored tokens and cookies. returnResult may finish the activity when a request code was
     * given.
     */
    private void handleLoginSuccess(Object result) {
        LoginResponse loginResponse = (LoginResponse) result;
        savePhoneInfo(loginResponse);
        saveTokens(loginResponse);
        saveCookies(loginResponse);
        notifyLoginListeners(loginResponse);
        broadcastLoginResponse(loginResponse);
        returnResult((Parcelable) loginResponse);
        dismissProgress();
    }

    /**
     * isVisible starts false, so the first tap applies the masking transformation and hide icon,
     * then flips the flag; the next tap shows plain text with the show icon.
     */
    private void togglePasswordVisibility() {
        if (isVisible) {
            pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeBtn.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_show));
        } else {
            pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeBtn.setImageDrawable(getResources().getDrawable(R.drawable.eye_icon_hide));
        }
        isVisible = !isVisible;
    }


    /**
     * 上报UT点击事件
     */
    private void trackClick(String controlName, String desc) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("description", desc);
            WDUT.commitClickEvent(controlName, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both checks must pass before the progress dialog or request starts. Unlike the login paths,
     * the code and password are sent untrimmed, and the intent's "session" extra is passed through
     * as-is.
     */
    private void submitPasswordSetting(String pictureCaptcha) {
        pendingAction = ACTION_SET_PASSWORD;

        if (validatePassword() && validateMsgCode()) {
            showProgress();
            String msgCode = msgCodeEditText.getText().toString();
            String password = pwdEditText.getText().toString();
            TaskRunner.execute(RegisterOrResetRequest.builder()
                    .setContext(this)
                    .setType(jumpType)
                    .setCountryCode(countryCode)
                    .setPhone(number)
                    .setVcode(msgCode)
                    .setCaptchaSession(TextUtils.isEmpty(token) ? "" : token)
                    .setCaptchaAnswer(TextUtils.isEmpty(pictureCaptcha) ? "" : pictureCaptcha)
                    .setUseCaptcha(TextUtils.isEmpty(token) || TextUtils.isEmpty(pictureCaptcha) ? false : true)
                    .setSession(getIntent().getStringExtra("session"))
                    .setPassword(password)
                    .build(), new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Only jump type 2 gets the success toast; every type then goes through the
                    // shared login-success handling.
                    if (jumpType == 2)
                        ToastUtil.show(RegisterOrResetActivity.this, "密码设置成功");
                    handleLoginSuccess(result);
                }

                @Override
                public void onFailure(Status status) {
                    broadcastResult(status);
                    handleError(status);
                    dismissProgress();
                }
            });
        }
    }


    /**
     * Saves only when both the code and the number are non-empty, so a response missing either
     * leaves the previously stored pair unchanged.
     */
    private void savePhoneInfo(LoginResponse loginResponse) {
        String countryCode = loginResponse.user.code;
        String phone = loginResponse.user.phone;
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phone)) {
            PrefsUtil.putString(this, "user_phone_code", countryCode);
            PrefsUtil.putString(this, "user_phone_number", phone);
        }
    }

    /**
     * Counts characters without trimming, so a code of only spaces passes here.
     */
    private boolean validateMsgCode() {
        String code = msgCodeEditText.getText().toString();

        if (String.valueOf(code).length() <= 0) {
            ToastUtil.show(RegisterOrResetActivity.this, "请输入验证码!");
            return false;
        }
        return true;
    }

    /**
     * The specific codes 30000, 30001, 30002 and 30004 are checked before the 30001–39999 range,
     * so they never reach the risk dialog; for example, 30003 opens showRiskyDialog, while 30002
     * offers to resend the code. Code 21006 restarts the login flow with quick login skipped,
     * reusing this page's requestCode and requestId.
     */
    private void handleError(Status status) {
        int code = status.getCode();
        if (code == 21006) {
            LoginManager.getInstance().skipQuickLogin = true;
            LoginManager.getInstance().startLoginInternal(this, requestCode, requestId);
            ToastUtil.showRetryToast(this);

        } else if ((code == 30000) || code == 30001) {
            token = status.getMessage();
            showPicCaptchaDialog(status);
            ToastUtil.show(RegisterOrResetActivity.this, getDisplayMessage(status.getDescription()));
        } else if (code == 30004) {
            ToastUtil.show(RegisterOrResetActivity.this, getDisplayMessage(status.getDescription()));
        } else if (code == 30002) {
            showReceiveCodeDialog(status);
        } else if (code == 23) {
            ToastUtil.show(RegisterOrResetActivity.this, "服务器开小差!");
        } else if (code > 30000 && code < 40000) {
            showRiskyDialog(status);
        } else {
            ToastUtil.show(RegisterOrResetActivity.this, getDisplayMessage(status.getDescription()));
        }

        // Runs for every error code: submit is disabled and re-enabled by a post 2000 ms later,
        // even if the text watchers had disabled it.
        mSubmitBtn.setEnabled(false);//2s后恢复可点击
        mSubmitBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSubmitBtn.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Gives a generic fallback text whenever the server description is null or empty.
     */
    private String getDisplayMessage(String description) {
        return TextUtils.isEmpty(description) ? "系统开小差，请稍后重试" : description;
    }

    /**
     * 显示风控提示
     */
    private void showRiskyDialog(final Status status) {
        RiskyDialog riskyDialog = new RiskyDialog(RegisterOrResetActivity.this, R.style.risky_dialog)
                .setMessage(getDisplayMessage(status.getDescription()))
                .setResetText("身份验证");
        riskyDialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                openRiskVerifyWeb(status);
            }
        });
        riskyDialog.show();
    }

    /**
     * A one-element array is used because the URL is rebuilt inside the anonymous callback, which
     * can only capture effectively final locals. Query parameters are appended only once the UDID
     * arrives, so the web page opens asynchronously.
     */
    private void openRiskVerifyWeb(final Status status) {
        final String[] url = {TextUtils.isEmpty(LoginManager.getInstance().securityUrl) ? "https://sso.example/login/verify.php" : LoginManager.getInstance().securityUrl};
        WDUT.getUDID(this, new WDUT.UDIDCallback() {
            @Override
            public void onResult(String udid) {
                // These appends assume the base URL has no query string, since "?" is always added
                // first.
                url[0] = url[0] + "?appid=" + ToastUtil.getAppId();
                url[0] = url[0] + "&cuid=" + udid;
                url[0] = url[0] + "&status_code=" + status.getSubCode();
                Intent intent = new Intent(RegisterOrResetActivity.this, WdLoginWebViewActivity.class);
                intent.putExtra("isRisky", true);
                intent.putExtra("url", url[0]);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示帮忙接收提示
     */
    private void showReceiveCodeDialog(Status status) {
        RiskyDialog riskyDialog = new RiskyDialog(RegisterOrResetActivity.this, R.style.risky_dialog)
                .setMessage(getDisplayMessage(status.getDescription()))
                .setResetText("接收验证码");
        riskyDialog.setListener(new RiskyDialog.RiskyCallback() {
            @Override
            public void onReset() {
                requestSmsCode("");
            }
        });
        riskyDialog.show();
    }

    /**
     * Uses the current token as the image session. The server's imgByte is Base64-decoded before
     * being handed to the callback, and a failure also closes any progress dialog.
     */
    private void loadCaptchaImage(final CaptchaCallback callback) {
        TaskRunner.execute(CaptchaImgRequest.builder()
                .setSessionId(token)
                .build(), new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                CaptchaImgResponse captchaImgResponse = (CaptchaImgResponse) result;
                byte[] decode = Base64.decode(captchaImgResponse.imgByte, Base64.DEFAULT);
                if (callback != null) {
                    callback.onLoaded(decode);
                }
            }

            @Override
            public void onFailure(Status status) {
                dismissProgress();
                //验证码获取失败
                if (callback != null) {
                    callback.onUnavailable();
                }
            }
        });
    }

    /**
     * The bundled error image is encoded once as PNG bytes so that both the first load and any
     * refresh can fall back to it when the captcha image fetch fails. The dialog is shown before
     * the image arrives, so it first appears without a picture.
     */
    private void showPicCaptchaDialog(Status status) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_loading_error);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        final byte[] imgByte = output.toByteArray();

        final PicRiskyDialog picRiskyDialog = new PicRiskyDialog(RegisterOrResetActivity.this, R.style.risky_dialog);
        picRiskyDialog.setListener(new PicRiskyDialog.PicRiskyCallback() {
            @Override
            public void onSubmit(String result) {
                picRiskyDialog.dismiss();
                // Each branch reruns the request that triggered the challenge, passing the typed
                // answer. ACTION_PHONE_LOGIN calls submitPhoneLogin, which takes no answer
                // argument and sends the stored token.
                if (pendingAction == ACTION_SET_PASSWORD) {
                    submitPasswordSetting(result);
                } else if (pendingAction == ACTION_REQUEST_MSG_CODE) {
                    requestSmsCode(result);
                } else if (pendingAction == ACTION_MSG_CODE_LOGIN) {
                    submitMsgCodeLogin(true, result);
                } else if (pendingAction == ACTION_PHONE_LOGIN) {
                    submitPhoneLogin();
                }
            }

            @Override
            public void onRefresh() {
                loadCaptchaImage(new CaptchaCallback() {
                    @Override
                    public void onLoaded(byte[] imgByte) {
                        picRiskyDialog.showPicture(imgByte);
                    }

                    @Override
                    public void onUnavailable() {
                        picRiskyDialog.showPicture(imgByte);
                    }
                });
            }
        });
        picRiskyDialog.show();
        loadCaptchaImage(new CaptchaCallback() {
            @Override
            public void onLoaded(byte[] imgByte) {
                picRiskyDialog.showPicture(imgByte);
            }

            @Override
            public void onUnavailable() {
                picRiskyDialog.showPicture(imgByte);
            }
        });
    }

    /**
     * Applies only while the password container is visible. The trimmed length must be 6 to 16, so
     * "  abc  " trims to 3 characters and is rejected.
     */
    private boolean validatePassword() {
        if (pwdContainer.getVisibility() != View.GONE) {
            String pwdString = pwdEditText.getText().toString().trim();
            if (TextUtils.isEmpty(pwdString)) {
                ToastUtil.show(RegisterOrResetActivity.this, "密码不能为空!");
                return false;
            }
            if (pwdString.length() < 6 || pwdString.length() > 16) {
                ToastUtil.show(RegisterOrResetActivity.this, "密码的有效长度是6-16个字符!!");
                return false;
            }
        }
        return true;
    }

    /**
     * The failure broadcast carries code 2 and the Status as a Serializable extra; unlike the
     * success broadcast, no package is set on it.
     */
    private void broadcastResult(Status status) {
        Intent intent = new Intent(ActionNames.loginOrRegisterFinishAction);
        intent.putExtra("code", 2);
        intent.putExtra("req_code", requestId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("status", status);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * 广播登录信息
     */
    private void broadcastLoginResponse(LoginResponse loginResponse) {
        Intent intent = new Intent(ActionNames.loginOrRegisterFinishAction);
        intent.setPackage(getPackageName());
        intent.putExtra("code", 1);
        intent.putExtra("req_code", requestId);
        intent.putExtra("login_response", (Parcelable) loginResponse);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
            if(getIntent().getStringExtra("param_type").equals("serializable")){
                intent.putExtra("param", getIntent().getSerializableExtra("param"));
            }else{
                intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
            }

        }
        sendBroadcast(intent);

        // A second, separate broadcast is sent only when params2 holds a non-null "redirect"
        // entry.
        if(params2!=null&&params2.get("redirect")!=null){
            String redirect = params2.get("redirect");
            if(redirect!=null){
                Intent redirectIntent = new Intent(ActionNames.commonRedirectAction);
                redirectIntent.putExtra("redirect", redirect);
                sendBroadcast(redirectIntent);
            }
        }
    }

    /**
     * 返回结果
     */
    private void returnResult(Parcelable loginResponse) {
        if (requestCode == -1) {
            ToastUtil.showLoginSuccessToast(RegisterOrResetActivity.this);
        } else {
            Intent intent = new Intent();
            intent.putExtra("login_response", loginResponse);
            if(!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))){
                if(getIntent().getStringExtra("param_type").equals("serializable")){
                    intent.putExtra("param", getIntent().getSerializableExtra("param"));
                }else{
                    intent.putExtra("param", (Parcelable) getIntent().getParcelableExtra("param"));
                }
            }
            intent.putExtra("code", 1);
            intent.putExtra("req_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Both tokens are written as received, with no empty check, so a missing value overwrites the
     * stored one.
     */
    private void saveTokens(LoginResponse loginResponse) {
        String refresh_token = loginResponse.refreshToken;
        String token = loginResponse.token;
        TokenStore.saveRefreshToken(this, refresh_token);
        TokenStore.saveToken(this, token);
    }

    private void saveCookies(LoginResponse loginResponse) {
        List cookies = loginResponse.cookie;
        CookieUtil.syncCookies(this, cookies);
    }

    /**
     * Closing the progress dialog here keeps it from staying open, or leaking, when the user
     * leaves during a request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    /**
     * LoginManager's login listeners are called in index order, using a size read before the loop
     * starts. User-info listeners are then called with the same response.
     */
    private void notifyLoginListeners(LoginResponse loginResponse) {
        int n = sdkConfig.loginListeners.size();
        for (int i = 0; i < n; i++) {
            sdkConfig.loginListeners.get(i).onLoginSuccess(loginResponse);
        }
        for (UserInfoListener listener : LoginManager.getInstance().userInfoListeners) {
            listener.onUserInfoChanged(loginResponse);
        }
    }


    /**
     * Returns early once the activity is destroyed. The dialog and its message are created only
     * when none exists, so repeated calls reuse one instance.
     */
    private void showProgress() {
        if (isDestroyed())
            return;
        if (progressDialog == null) {
            progressDialog = new ProcessDialog(RegisterOrResetActivity.this);
            progressDialog.setMessage("正在提交，请稍候");
        }
    }

    /**
     * Setting the field to null after dismissing means the next showProgress builds a fresh dialog
     * instead of reusing a dismissed one.
     */
    private void dismissProgress() {
        if (isDestroyed())
            return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
