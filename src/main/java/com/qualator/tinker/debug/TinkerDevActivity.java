/*
 * Debug-only screen that shows the local patch state next to the server's patch configuration.
 * Once onCreate passes the access gate, bindViews wires the views, fills the local section through
 * refreshPatchInfo and hooks up the clear and update buttons. fetchPatchConfig then asks the
 * config service for the "app_patch" entry and passes the parsed Patch, or null on any failure, to
 * showPatchInfo. refreshPatchInfo reads only local state, so it runs again after a clear. The
 * server section is filled once each time the screen is created.
 */
package com.qualator.tinker.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnelix.tinker.TinkerManager;
import com.jalnelix.tinker.TinkerPatchDirs;
import com.jalnelix.tinker.TinkerPatchStore;
import com.jalnelix.tinker.hack.HackInitializer;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;
import com.qualator.tinker.update.ConfigService;
import com.qualator.tinker.update.Patch;
import com.qualator.tinker.update.UpdateManager;
import com.jalnelix.vap.android.Status;

import java.io.File;
import java.util.Map;

public class TinkerDevActivity extends Activity {
    /**
     * Views for the local patch state, written only by refreshPatchInfo.
     */
    private TextView patchDirText;
    private TextView patchSupportText;
    private TextView patchForbidenText;
    private TextView patchLoadText;
    private TextView patchLoadInfoText;
    private TextView patchLoadVerifyText;
    private TextView patchStructText;
    private Button clearButton;
    private Button updateButton;

    /**
     * Views for the server patch config, written only by showPatchInfo.
     */
    private TextView patchVersionText;
    private TextView patchStatusText;
    private TextView patchMd5Text;
    private TextView patchAppIdText;
    private TextView patchAppVersionText;
    private TextView patchOsVersionText;
    private TextView patchPlatformText;
    private TextView patchUrlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the gate, but a refused launch finishes and returns before any
        // view is bound or any request is sent.
        setContentView(R.layout.activity_tinker_dev);
        if(!isTinkerDebugAllowed()){
            finish();
            return;
        }
        bindViews();
        fetchPatchConfig();
    }

    /**
     * Only allowed in debuggable builds, when the "tinker" parameter matches the hash of the app's signature.
     */
    private boolean isTinkerDebugAllowed() {

        boolean allow = false;
        // A build without the debuggable flag is refused before the intent is read.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return false;
        }
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // The token may come from the "tinker" query parameter of the data URI or from a "tinker"
        // string extra. Either one matching is enough.
        Uri uri = intent.getData();
        String p1 = null;
        if (uri != null) {
            p1 = uri.getQueryParameter("tinker");
        }
        String p2 = intent.getStringExtra("tinker");
        // With neither source present there is nothing to compare, so the launch is refused here.
        if (TextUtils.isEmpty(p1) && TextUtils.isEmpty(p2)) {
            return false;
        }

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The expected token is the decimal absolute value of the first signature's hashCode.
            // For example, a hash of -4821 gives "4821".
            String sig = String.valueOf(Math.abs(info.signatures[0].hashCode()));
            if(TextUtils.isEmpty(sig)){
                return false;
            }
            allow = TextUtils.equals(p1, sig) || TextUtils.equals(p2, sig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allow;
    }

    private void bindViews() {
        patchDirText = (TextView) findViewById(R.id.patch_dir);
        patchSupportText = (TextView) findViewById(R.id.patch_support);
        patchForbidenText = (TextView) findViewById(R.id.patch_forbiden);
        patchLoadText = (TextView) findViewById(R.id.patch_load);
        patchLoadInfoText = (TextView) findViewById(R.id.patch_load_info);
        patchLoadVerifyText = (TextView) findViewById(R.id.patch_load_verify);
        patchStructText = (TextView) findViewById(R.id.patch_struct);
        clearButton = (Button) findViewById(R.id.patch_clear);
        updateButton = (Button) findViewById(R.id.patch_update);

        patchVersionText = (TextView) findViewById(R.id.patch_version);
        patchStatusText = (TextView) findViewById(R.id.patch_status);
        patchMd5Text = (TextView) findViewById(R.id.patch_md5);
        patchUrlText = (TextView) findViewById(R.id.patch_url);
        patchAppIdText = (TextView) findViewById(R.id.patch_appid);
        patchAppVersionText = (TextView) findViewById(R.id.patch_appversion);
        patchOsVersionText = (TextView) findViewById(R.id.patch_osversion);
        patchPlatformText = (TextView) findViewById(R.id.patch_platform);

        // This must run after every findViewById above, because it writes to those fields.
        refreshPatchInfo();

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is re-read after cleaning so the screen shows that the patch was removed.
                TinkerManager.cleanPatch(TinkerDevActivity.this);
                refreshPatchInfo();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts an update check. The local section is not refreshed here; a clear or
                // a reopen shows any change.
                UpdateManager.checkUpdate(TinkerDevActivity.this);
            }
        });
    }


    private void refreshPatchInfo() {
        File patchDir = TinkerPatchDirs.getPatchDirectory(this);
        // Only the presence of "tinker.apk" in the patch directory is checked. The screen shows
        // its absolute path if it exists, and a notice otherwise.
        File patchFile = new File(patchDir, "tinker.apk");
        if (patchFile.exists()) {
            patchDirText.setText(patchFile.getAbsolutePath());
        } else {
            patchDirText.setText("本地没有patch文件");
        }
        boolean isSupport = HackInitializer.isSupported();
        patchSupportText.setText(String.valueOf(isSupport));

        // These booleans come straight from the patch library and are shown as "true" or "false".
        boolean isForbiden = TinkerPatchStore.isForbidden(this);
        patchForbidenText.setText(String.valueOf(isForbiden));

        boolean isLoad = TinkerManager.isPatchLoaded();
        patchLoadText.setText(String.valueOf(isLoad));


        // Load results for each component, one line each for dex, native libraries and resources.
        patchLoadInfoText.setText(String.format("Dex加载情况:%s\nNativeLibrary加载情况:%s\nResource加载情况:%s",
                TinkerManager.isDexLoaded(),
                TinkerManager.isNativeLibraryLoaded(),
                TinkerManager.isResourceLoaded()));
        // Verification results, on two lines, for dex and resources.
        patchLoadVerifyText.setText(String.format("dexVerify:%s\nresVerify:%s",
                TinkerManager.isDexVerified(),
                TinkerManager.isResourceVerified(this)));

        patchStructText.setText(String.valueOf(TinkerPatchStore.getPatchStruct(this)));


    }

    public void fetchPatchConfig() {
        // Only the "app_patch" key is requested, and onSuccess reads that same key back.
        String[] configKeys = new String[]{"app_patch"};

        ConfigService service = VapClient.getInstance().create(ConfigService.class);

        ConfigService.GetConfigRequest request = new ConfigService.GetConfigRequest();
        // The request carries the current time and an "apiv" of 1 alongside the key list.
        request.setProxy_timestamp(System.currentTimeMillis());
        request.put("apiv", 1);
        request.setKey(configKeys);

        // The callback finishes later. Each path through it, success with a usable Patch or not,
        // ends in exactly one showPatchInfo call.
        service.getConfig(request, new VapCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                try {
                    // An empty or null result, a missing key, or a null parse result all fall
                    // through to the placeholder call below.
                    if (result != null && result.size() > 0) {
                        Object obj = result.get("app_patch");
                        if (obj != null) {
                            // The entry's string form is parsed as JSON into a Patch with
                            // fastjson.
                            Patch patch = JSON.parseObject(obj.toString(), Patch.class);
                            if (patch != null) {
                                showPatchInfo(patch);
                                return;
                            }
                        }
                    }
                    showPatchInfo(null);
                } catch (Throwable e) {
                    showPatchInfo(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Status status) {
                showPatchInfo(null);
                Log.e("Tinker.TinkerDevActivity", "error:" + status);
            }
        });
    }

    /**
     * Copies each server field into its view, or puts the same placeholder text in every view when
     * patch is null. The version is converted with String.valueOf.
     */
    private void showPatchInfo(Patch patch) {
        if(patch != null){
            patchVersionText.setText(String.valueOf(patch.version));
            patchStatusText.setText(patch.status);
            patchMd5Text.setText(patch.md5);
            patchUrlText.setText(patch.url);
            patchAppIdText.setText(patch.appId);
            patchAppVersionText.setText(patch.appVersion);
            patchOsVersionText.setText(patch.osVersion);
            patchPlatformText.setText(patch.platform);
        }else{
            patchVersionText.setText("暂无");
            patchStatusText.setText("暂无");
            patchMd5Text.setText("暂无");
            patchUrlText.setText("暂无");
            patchAppIdText.setText("暂无");
            patchAppVersionText.setText("暂无");
            patchOsVersionText.setText("暂无");
            patchPlatformText.setText("暂无");
        }
    }

}
