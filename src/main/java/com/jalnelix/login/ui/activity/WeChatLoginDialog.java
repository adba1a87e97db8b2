/*
 * Presents a login choice screen offering WeChat authorization or SMS login, and returns the
 * outcome to the caller as an activity result. A WeChat tap sends an auth request through the
 * WeChat SDK. The code WeChat returns arrives as a local broadcast, is exchanged for a
 * LoginResponse through TaskRunner, and the response is then persisted, broadcast and returned.
 * The SMS path hands off to InputMobileNumberActivity, and its OK result is forwarded through
 * onActivityResult. reqCode links the two paths, and canRequest throttles repeated WeChat taps.
 */
package com.jalnelix.login.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalnelix.login.LoginManager;
import com.jalnelix.login.action.ActionNames;
import com.jalnelix.login.action.ActionRegistry;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.net.LoginTask;
import com.jalnelix.login.net.TaskRunner;
import com.jalnelix.login.net.callback.TaskCallback;
import com.jalnelix.login.net.request.ThirdPartyLoginRequest;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.view.ProcessDialog;
import com.jalnelix.login.util.CookieUtil;
import com.jalnelix.login.util.HashUtil;
import com.jalnelix.login.util.PrefsUtil;
import com.jalnelix.login.util.TokenStore;
import com.jalnelix.login.util.ToastUtil;
import com.jalnelix.vap.android.Status;

public class WeChatLoginDialog extends Activity {
    /**
     * 微信登录
     */
    private ImageView wechatLoginButton;
    /**
     * 取消按钮
     */
    private ImageView wechatCancelButton;
    /**
     * 短信登录
     */
    private ImageView msgLoginButton;
    /**
     * 微信API
     */
    private IWXAPI wxApi;

    /**
     * Defaults to -1 when the caller passes no "req_code". It is used both as the request code for
     * the SMS screen and as the value echoed back in the result.
     */
    private int reqCode;
    /**
     * 广播接收，接收微信登录的返回值
     */
    private BroadcastReceiver loginReceiver;
    /**
     * Assigned in initBroadcastReceiver during onCreate, which onDestroy's unregister call relies
     * on.
     */
    private LocalBroadcastManager localBroadcastManager;
    private ProcessDialog processDialog;
    /**
     * 当前登录应用的微信appId
     */
    private String appId;
    /**
     * Cleared when a WeChat request is sent and set again by a background thread after
     * requestDelayMillis.
     */
    private boolean canRequest = true;
    private long requestDelayMillis = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vd_login_dialog_wechat_login);
        readRequestCode();
        loadAppId();
        bindViews();
        initBroadcastReceiver();
    }

    private void readRequestCode() {
        reqCode = getIntent().getIntExtra("req_code", -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops code broadcasts from reaching this finished screen.
        localBroadcastManager.unregisterReceiver(loginReceiver);
    }

    private void initBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.weChatLoginAction);
        loginReceiver = new LoginResultReceiver();
        localBroadcastManager.registerReceiver(loginReceiver, filter);
    }

    private void loadAppId() {
        boolean needLoadDefaultTarget = ActionRegistry.targets != null
                && ActionRegistry.targets.get(LoginManager.getInstance().getAppName()) != null;
        if (needLoadDefaultTarget) {
            // appId stays null when no target is registered for the current app name.
            appId = ActionRegistry.targets.get(LoginManager.getInstance().getAppName()).wxAppId;
        }
    }

    private void bindViews() {
        wechatLoginButton = (ImageView) findViewById(R.id.wechat_login);
        wechatCancelButton = (ImageView) findViewById(R.id.wechat_login_cancel);
        msgLoginButton = (ImageView) findViewById(R.id.msg_login);
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                startWeChatAuth();
            }
        });

        wechatCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatLoginDialog.this.finish();
            }
        });

        msgLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneInput();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also runs when WeChat comes to the foreground, so the progress dialog is gone when the
        // user returns.
        dismissProgress();
    }

    private void openPhoneInput() {
        Intent msgLoginIntent = new Intent(this, InputMobileNumberActivity.class);
        msgLoginIntent.putExtra("app_name", LoginManager.getInstance().getAppName());
        // Jump type 4 marks the plain SMS entry; the session-based entry uses 3.
        msgLoginIntent.putExtra("jump_type", 4);
        msgLoginIntent.putExtra("req_code", reqCode);
        // With a request code of -1 the platform returns no result, so this screen finishes at
        // once instead of waiting to forward one.
        startActivityForResult(msgLoginIntent, reqCode);
        if (reqCode == -1) {
            finish();
        }
    }

    private void startWeChatAuth() {
        // A new reset thread starts on every tap, even when the request below is suppressed. A tap
        // at 0 s sends a request, a tap at 1 s is ignored, and the flag is true again by 3 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(requestDelayMillis);
                    canRequest = true;
                } catch (Exception e) {
                    // A failed sleep leaves canRequest false until a later tap's thread resets it.
                    e.getStackTrace();
                }
            }
        }).start();

        if (canRequest) {
            canRequest = false;
            sendWeChatAuthRequest();
        }
    }

    private void sendWeChatAuthRequest() {
        // Created once, with whatever appId loadAppId found.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        }

        // Each precondition failure shows a toast, clears the progress dialog and closes the
        // screen.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.show(this, "您的手机上未安装微信客户端");
            dismissProgress();
            finish();
            return;
        }

        if (!ToastUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, "网络连接不可用");
            dismissProgress();
            finish();
            return;
        }
        wxApi.registerApp(appId);
        String state = generateAuthState();
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = state;
        wxApi.sendReq(request);
    }

    /**
     * 微信授权登录密钥
     */
    private String generateAuthState() {
        // currentThreadTimeMillis is the calling thread's CPU time in milliseconds, not wall-clock
        // time.
        String currentTime = String.valueOf(SystemClock.currentThreadTimeMillis());
        String hashedState = HashUtil.digest("STATE_SALT_PLACEHOLDER" + currentTime);
        // The state is the prefix, then the time digits, then the last six characters of the
        // digest. For time "1234" it is "wdBuyer1234" followed by six digest characters. The
        // digest must be at least six characters long.
        return "wdBuyer" + currentTime + hashedState.substring(hashedState.length() - 6);
    }

    private void loginWithCode(String code) {
        showProgress();
        LoginTask thirdPartyLoginRequest =
                ThirdPartyLoginRequest.builder().setContext(WeChatLoginDialog.this).setCode(code).build();

        TaskRunner.execute(thirdPartyLoginRequest, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissProgress();
                handleLoginResponse(data);
            }

            @Override
            public void onFailure(Status status) {
                dismissProgress();
                // Code 22025 sends the user to phone input, passing the status message along as
                // the session.
                if (status.getCode() == 22025) {
                    openPhoneInputWithSession(status.getMessage());
                } else {
                    showError(status);
                }
            }
        });
    }

    private void showError(Status err) {
        ToastUtil.show(this, getDisplayMessage(err.getDescription()));
    }

    private String getDisplayMessage(String message) {
        // Falls back to a generic retry message when the server gives no description.
        return TextUtils.isEmpty(message) ? "系统开小差，请稍后重试" : message;
    }

    private void handleLoginResponse(Object data) {
        // The cast assumes the task delivers a LoginResponse on success.
        LoginResponse loginResponse = (LoginResponse) data;
        savePhoneInfo(loginResponse);
        saveTokens(loginResponse);
        saveCookies(loginResponse);
        notifyListeners(loginResponse);
        broadcastLogin(loginResponse);
        // Runs last because it finishes the activity, and every step before it needs the activity
        // still alive.
        returnResult(loginResponse);
    }

    private void returnResult(LoginResponse loginResponse) {
        Intent result = new Intent();
        result.putExtra("login_response", (Parcelable) loginResponse);
        // Sends the caller's "param" back. A "serializable" type reads it as Serializable, any
        // other non-empty type reads it as Parcelable, and no type omits it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("param_type"))) {
            if (getIntent().getStringExtra("param_type").equals("serializable")) {
                result.putExtra("param",
                        getIntent().getSerializableExtra("param"));
            } else {
                result.putExtra("param",
                        (Parcelable) getIntent().getParcelableExtra("param"));
            }
        }

        result.putExtra("code", 1);
        result.putExtra("req_code", reqCode);
        setResult(RESULT_OK, result);
        finish();
    }

    private void broadcastLogin(LoginResponse loginResponse) {
        Intent broadcast = new Intent(ActionNames.loginOrRegisterFinishAction);
        broadcast.putExtra("code", 1);
        // Carries the manager's requestId rather than reqCode, so listeners match on the id held
        // by LoginManager.
        broadcast.putExtra("req_code", LoginManager.getInstance().requestId);
        broadcast.putExtra("login_response", (Parcelable) loginResponse);
        // Limits delivery to receivers in this app's package.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }

    private void saveTokens(LoginResponse loginResponse) {
        String refreshToken = loginResponse.refreshToken;
        String token = loginResponse.token;
        TokenStore.saveRefreshToken(this, refreshToken);
        TokenStore.saveToken(this, token);
    }

    private void saveCookies(LoginResponse loginResponse) {
        CookieUtil.syncCookies(this, loginResponse.cookie);
    }

    private void notifyListeners(LoginResponse loginResponse) {
        int size = LoginManager.getInstance().loginListeners.size();
        for (int i = 0; i < size; i++) {
            LoginManager.getInstance().loginListeners.get(i).onLoginSuccess(loginResponse);
        }
    }

    private void savePhoneInfo(LoginResponse loginResponse) {
        String code = loginResponse.user.code;
        String phone = loginResponse.user.phone;
        // Stored only when both values are present. Otherwise any previously saved pair is kept.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {
            PrefsUtil.putString(this, "user_phone_code", code);
            PrefsUtil.putString(this, "user_phone_number", phone);
        }
    }

    private class LoginResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ActionNames.weChatLoginAction)) {
                String code = intent.getStringExtra("code");
                // An empty code, for example from a cancelled authorization, is ignored and the
                // screen stays open.
                if (!TextUtils.isEmpty(code)) {
                    loginWithCode(code);
                }
            }
        }
    }

    private void openPhoneInputWithSession(String session) {
        Intent msgLoginIntent = new Intent(this, InputMobileNumberActivity.class);
        msgLoginIntent.putExtra("app_name", LoginManager.getInstance().getAppName());
        msgLoginIntent.putExtra("jump_type", 3);
        msgLoginIntent.putExtra("session", session);
        if (!(this instanceof Activity)) {
            msgLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(msgLoginIntent);
    }

    /**
     * 显示正在呼起微信的进度框
     */
    private void showProgress() {
        // Skipped while finishing so no dialog is attached to a closing window. Any failure from
        // show is caught and printed.
        if (this.isFinishing()) {
            return;
        }
        if (processDialog == null) {
            processDialog = new ProcessDialog(this);
        }
        try {
            processDialog.setMessage("正在呼起微信，请稍候");
            processDialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void dismissProgress() {
        if (this.isFinishing()) {
            return;
        }
        if (processDialog != null) {
            try {
                processDialog.dismiss();
                // Cleared so the next showProgress builds a fresh dialog.
                processDialog = null;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a matching, non-null OK result is forwarded and closes this screen. Cancels and
        // other results leave it open for another try.
        if (requestCode == reqCode) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
