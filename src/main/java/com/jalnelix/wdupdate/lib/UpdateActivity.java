/*
 * Shows the update dialog for the UpdateResponse passed in the launching intent and starts the
 * update when the user accepts. onCreate binds the views. refreshState then picks an install-now
 * state when the APK for apkUrl is already cached, and otherwise an update-now state with title,
 * version and description. onStart repeats that choice every time the activity becomes visible.
 * For updateType 2 the dialog stays open and swaps its button for a progress bar, fed by a
 * listener registered on the UpdateManager singleton; other types hand off to
 * UpdateUtil.startUpdate and close at once.
 */
package com.jalnelix.wdupdate.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualator.wdimage.imagelib.view.WdImageView;

public class UpdateActivity extends Activity {
    /**
     * Null only when the intent lacks the data extra, in which case the activity finishes before
     * any view is used.
     */
    private UpdateResponse response;

    private LinearLayout dialogLayout;
    private TextView contentText;
    private ScrollView contentScroll;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private TextView okButton;
    private TextView installedTitle;
    private WdImageView imageView;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * The activity itself, kept for the install call made from inside nested callbacks.
     */
    private Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = (UpdateResponse) getIntent().getSerializableExtra("data");
        if (response == null) {
            // Calling finish inside onCreate skips onStart, so refreshState never runs against the
            // null response and unbound views.
            finish();
        }else{
            int layout = getIntent().getIntExtra("layout", 0);
            // A layout id of 0, the default when the extra is absent, selects the library's own
            // layout; a custom layout must still hold every id looked up below.
            setContentView(layout == 0 ? R.layout.lib_update_activity : layout);
            activity = this;
            dialogLayout = (LinearLayout) findViewById(R.id.dialog);
            contentText = (TextView) findViewById(R.id.lib_update_content);
            contentScroll = (ScrollView) findViewById(R.id.lib_update_scroll);
            titleText = (TextView) findViewById(R.id.lib_update_id_title);
            titleLayout = (RelativeLayout) findViewById(R.id.update_title);
            okButton = (TextView) findViewById(R.id.lib_update_id_ok);
            installedTitle = (TextView) findViewById(R.id.lib_update_id_title2);
            imageView = (WdImageView) findViewById(R.id.lib_update_img);
            closeButton = (ImageView) findViewById(R.id.lib_update_id_close);
            progressBar = (ProgressBar) findViewById(R.id.lib_update_progress);
            progressText = (TextView)findViewById(R.id.progress_text);
            setupViews();
        }
    }

    private void setupViews() {
            adjustContentHeight();
            refreshState();
            if (!TextUtils.isEmpty(response.getImgUrl())) {
                imageView.loadUri(response.getImgUrl());
            }
            // For updateType 2 the close button is hidden on Wi-Fi; off Wi-Fi it is shown only
            // while UpdateManager reports an install in progress. Other types keep whatever the
            // layout declares.
            if (response.updateType == 2) { //静默安装时，增加取消按钮
                if (UpdateUtil.isWifiConnected()) {
                    closeButton.setVisibility(View.GONE);//在wifi网络下，不允许取消
                } else {
                    if (UpdateManager.getInstance().isInstalling()) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                }
            }
    }

    private void adjustContentHeight() {
        final ViewTreeObserver observer = contentText.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs on every layout pass until the dialog has been shrunk once. If the
                // dialog is taller than 70% of the screen, the scroll area loses the overflow, is
                // rounded down to whole lines, then loses half a line more. Example: a 2000 px
                // screen gives a 1400 limit; a 1600 dialog with a 900 scroll leaves 700; with 60
                // px lines, 700/60 = 11, so the height becomes 11*60 - 30 = 630.
                int maxHeight = UpdateUtil.getScreenHeight(UpdateActivity.this) * 7 / 10;//设置对话框最大高度
                int dialogHeight = dialogLayout.getMeasuredHeight();
                if (dialogHeight > maxHeight) {
                    int contentTextHeight = contentScroll.getHeight() - (dialogHeight - maxHeight);
                    int textLineHeight = contentText.getLineHeight();
                    contentTextHeight /= textLineHeight;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
                    params.height = contentTextHeight * textLineHeight - textLineHeight / 2; //使文本中不出现半行
                    contentScroll.setLayoutParams(params);
                    // Before Jelly Bean the listener is never removed, so it keeps re-checking the
                    // height on later layouts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        contentText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void refreshState(){
        // A cached update file switches the dialog to install mode: title, description and
        // progress are hidden, and only the install button remains.
        if(UpdateUtil.isUpdateFileCached(this, response.apkUrl)){
            titleLayout.setVisibility(View.GONE);
            installedTitle.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(getString(R.string.LibInstallNow));
        }else{
            titleLayout.setVisibility(View.VISIBLE);
            // Falls back to the library's new-version string when the response has no title, then
            // appends " V" and the version name.
            titleText.setText((TextUtils.isEmpty(response.getTitle()) ?
                    getResources().getString(R.string.lib_update_find_new_version) : response.getTitle()) + " V" + response.getVersionName());
            installedTitle.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(getDescription());
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(getString(R.string.LibUpdateNow));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-evaluated on every start, so returning to the dialog after a download has completed
        // shows the install button instead of the update button.
        refreshState();
    }

    public void onUpdate(View v) {
        if (response.updateType == 2) {
            // Each handler posts its view changes through UpdateUtil.runOnMainThread, so they run
            // on the UI thread whichever thread delivers the event.
            UpdateManager.getInstance().setCallback(new DownloadListener() {
                @Override
                public void onStart() {
                    UpdateUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            okButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    Log.e("OnDownloadUpdate", progress + "");
                    UpdateUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(progress + "%");
                        }
                    });
                }

                @Override
                public void onFinish(int code, final String apkPath) {
                    // Only code 200 counts as success; the bar is forced to 100% before installing
                    // because intermediate progress may not reach it.
                    if (code == 200) {
                        UpdateUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText("100%");
                                progressBar.setProgress(100);
                                UpdateUtil.installApk(UpdateActivity.this.activity, apkPath);
                            }
                        });
                    }else{//下载失败时显示更新按钮
                        // Any other code restores the update button, so the user can start the
                        // download again.
                        UpdateUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                okButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                progressText.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            // The handler extra is forwarded as the Messenger that receives download messages; if
            // the extra is absent this is null.
            Messenger messenger = getIntent().getParcelableExtra("handler");
            UpdateUtil.startUpdate(this, response, messenger);
        } else {
            Messenger messenger = getIntent().getParcelableExtra("handler");
            UpdateUtil.startUpdate(this, response, messenger);
            finish();
        }
    }

    private String getDescription() {
        return new StringBuffer().append(response.description).toString();
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key press, including Back, so Back never dismisses the dialog; it closes
        // through onClose, onUpdate or finish.
        return true;
    }
}
