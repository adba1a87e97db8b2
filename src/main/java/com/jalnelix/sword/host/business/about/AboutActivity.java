/*
 * Shows the app's about screen. It has a version label, the cache size, links to the privacy and
 * information pages, a manual update check and a cache-clear action. onCreate binds the views,
 * sets this activity as click listener for the four route rows and as long-click listener for the
 * build area, then fills in the cache size and version. If the launching intent asks for it,
 * onCreate also starts an update check. A check started from the update row passes this activity
 * as its listener, so onCheckResult can tell the user that no newer version exists.
 */
package com.jalnelix.sword.host.business.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.CacheManager;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.ThreadUtil;
import com.jalnelix.sword.common.util.update.UpdateManager;
import com.jalnelix.sword.common.view.RouteView;
import com.jalnelix.sword.host.util.DebugToolLauncher;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.wdupdate.lib.UpdateCallback;
import com.jalnelix.wdupdate.lib.UpdateResponse;

public class AboutActivity extends IMEBaseActivity implements View.OnClickListener, View.OnLongClickListener,UpdateCallback {

    private TextView versionText;
    private RouteView licenseItem;
    private RouteView informationItem;
    private RouteView updateItem;
    private RouteView clearCacheItem;
    private ImageView logoImage;
    private LinearLayout mBuildWrap;
    private TextView mBuildInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        logoImage = (ImageView) findViewById(R.id.app_logo);
        versionText = (TextView) findViewById(R.id.app_version);
        licenseItem = (RouteView) findViewById(R.id.ime_license);
        informationItem = (RouteView) findViewById(R.id.ime_information);
        updateItem = (RouteView) findViewById(R.id.ime_update);
        clearCacheItem = (RouteView) findViewById(R.id.ime_clear_cache);
        mBuildWrap = (LinearLayout) findViewById(R.id.build_wrap);
        mBuildInfo = (TextView) findViewById(R.id.build_info);

        licenseItem.setOnClickListener(this);
        informationItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        mBuildWrap.setOnLongClickListener(this);

        // Fills the cache size row: reads the cache and sets the info text.
        showCacheSize();
        // Writes the version label.
        showVersion();
        checkUpdateIfAsked();
    }

    /**
     * Checks only when the intent extras hold showUpdate set to true. A missing intent, missing
     * extras or missing key all skip the check, since getBoolean defaults to false. The check
     * passes a null listener, unlike the update row, so this activity is not handed as the result
     * listener.
     */
    private void checkUpdateIfAsked() {
        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                boolean result=bundle.getBoolean("showUpdate");
                if(result){
                    UpdateManager.getInstance().checkUpdateWithListener(null);
                }
            }
        }
    }

    private void showCacheSize() {
        long cacheSize = 0;
        // Any exception while reading the cache leaves cacheSize at 0, so the row shows the fixed
        // 0KB label instead of failing the screen.
        try {
            cacheSize = CacheManager.getCacheSize(getApplicationContext());
        } catch (Exception e) {

        }
        // Zero and negative sizes both fall to the literal 0KB text. Only positive sizes go
        // through formatSize.
        if (cacheSize > 0) {
            clearCacheItem.setInfoText(CacheManager.formatSize(cacheSize));
        } else {
            clearCacheItem.setInfoText("0KB");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ime_license:
                JumpNavigator.openUrlWithArg(this,getString(R.string.privacy_url),getString(R.string.category));
                break;
            case R.id.ime_information:
                JumpNavigator.openUrlWithArg(this,"https://pages.example/info/information.html",getString(R.string.category));
                break;
            case R.id.ime_update:
                // Passes this activity as listener so onCheckResult receives the outcome of a
                // check the user asked for.
                UpdateManager.getInstance().checkUpdateWithListener(this);
                break;
            case R.id.app_logo:
                DebugToolLauncher.startDebugTools(this);
                break;
            case R.id.app_version:
                break;
            case R.id.ime_clear_cache:
                // Shows the loading fragment first. After a 500 ms delay the runnable clears the
                // cache, removes the loading fragment and recomputes the size, so the row reflects
                // what is left.
                showFragmentByTag("loading");
                ThreadUtil.executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CacheManager.clearCache(getApplicationContext());
                        dismissFragment("loading");
                        showCacheSize();
                    }
                }, 500);
                break;
        }
    }

    private void showVersion() {
        String versionName = AndroidUtils.getVersionName(this);
        // Puts a v before the version name inside a fixed label; a version name of 2.3.1 ends the
        // label with v2.3.1.
        String currentVersion=String.format("当前版本号：v%s",versionName);
        versionText.setText(currentVersion);
    }

    @Override
    protected String getTitleText() {
        return "关于";
    }

    @Override
    protected int getContentLayoutRes(){
        return R.layout.ime_base_layout;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    public void onCheckResult(int resultCode, UpdateResponse response) {
        // Only result codes 0 and 500 show the up-to-date toast; any other code gets no message
        // from this method.
        if(resultCode== 0||resultCode== 500){
            Toast.makeText(this,"当前版本已是最新版本",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // Long presses on the build info area are consumed
        return id == R.id.build_wrap;
    }
}
