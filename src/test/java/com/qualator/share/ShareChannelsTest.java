/*
 * Each test starts a share from a bare Robolectric host activity, takes the intent that call
 * recorded, builds the share screen it names, and checks the intent that screen sends on to the
 * target app. setUp registers com.tencent.mm, com.tencent.mobileqq and com.sina.weibo with the
 * shadow package manager so they count as installed, and one test removes WeChat again. The
 * channel is picked by an int: dialog items 1 and 2, and ShareManager.share types 1 and 3 to 6,
 * are each expected to reach a given app with given extras. The picture and the result listener
 * are passed through static fields of ShareUtil and ShareManager, which must be set before the
 * share call.
 */
package com.qualator.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.jalnelix.sword.host.view.dialog.ShareDialog;
import com.qualator.share.activity.ShareActivity;
import com.qualator.share.api.ShareListener;
import com.qualator.share.activity.SinaEntryActivity;
import com.qualator.share.util.ShareUtil;
import com.tencent.tauth.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shares as the app starts them (the settings app's share sheet, ShareManager from the keyboard's
 * goods and albums) through ShareActivity / SinaEntryActivity to the WeChat, QQ and Weibo apps'
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChannelsTest {
    private static final String LINK = "https://127.0.0.1/item?id=5001";
    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before the host is built, so every share below finds these apps; only a name
        // and a version code exist, no app really runs, so the Weibo reply is delivered by hand.
        install("com.tencent.mm", 1);
        install("com.tencent.mobileqq", 100);
        install("com.sina.weibo", 10352);
        // The host only starts activities; its shadow records each started intent instead of
        // launching it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Starts the share screen the way the app's call asked for and returns what it sent out. */
    private Intent runShare(Class<? extends Activity> screen) {
        // Robolectric does not launch the recorded intent, so the share screen has to be built
        // from it here.
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails early when the share was routed to some other screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume with the recorded intent, so the screen sees the
        // extras the app passed.
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        // Runs whatever the screen posted to the main looper during set-up, so work deferred by a
        // post is counted before the outgoing intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when the screen started nothing, which the not-installed test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appRecommendationReachesAWeChatChatAndMomentsWithItsLink() {
        ShareDialog dialog = new ShareDialog.Builder(host).setTitle("Try the seller keyboard")
                .setDescription("Orders, parcels and addresses").setLink(LINK).build();
        // Items 1 and 2 are expected to reach WeChat scenes 0 and 1 (item - 1), the chat and the
        // moments; the same dialog is reused for both picks, and each runShare consumes one
        // recorded intent.
        for (int item = 1; item <= 2; item++) {
            dialog.onItemSelected(item);
            Intent wechat = runShare(ShareActivity.class);
            assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
            assertEquals(LINK, wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
            assertEquals(item - 1, wechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        }
    }

    @Test
    public void goodsLinkReachesQqAndQzone() {
        // Type 3 is expected to go to QQ and type 4 to Qzone, both through ShareActivity, with the
        // action in key_action and the share fields in the key_params bundle.
        ShareManager.share(host, "Longjing tea", "250 g, spring picking", "", LINK, 3);
        Intent qq = runShare(ShareActivity.class);
        assertEquals("shareToQQ", qq.getStringExtra("key_action"));
        assertEquals(LINK, qq.getBundleExtra("key_params").getString("targetUrl"));

        ShareManager.share(host, "Longjing tea", "250 g, spring picking", "", LINK, 4);
        Intent qzone = runShare(ShareActivity.class);
        assertEquals("shareToQzone", qzone.getStringExtra("key_action"));
        Bundle params = qzone.getBundleExtra("key_params");
        assertEquals("Longjing tea", params.getString("title"));
        assertEquals(LINK, params.getString("targetUrl"));
    }

    @Test
    public void albumImageReachesWeChatAsAPicture() {
        // The picture travels through a static field, not an argument; with it set, type 6 is
        // expected to send image bytes and no web page URL.
        ShareUtil.shareBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ShareManager.share(host, "", "", "", LINK, 6);
        Intent wechat = runShare(ShareActivity.class);
        // Cleared before the asserts, so a failed assertion cannot leave the static bitmap set for
        // other tests.
        ShareUtil.shareBitmap = null;
        assertNull(wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // Only checks that some encoded bytes arrived, not their format.
        assertTrue(wechat.getByteArrayExtra("_wximageobject_imageData").length > 0);
    }

    @Test
    public void weiboGetsTheLinkAndItsReplyEndsTheShare() {
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] succeeded = new boolean[1];
        ShareManager.setShareListener(new ShareListener() {
            public void onQQError(d error) { }
            public void onQQComplete(Object response) { }
            public void onQQShareError(d error) { }
            public void onQQShareComplete(Object response) { }
            public void onStart() { }
            public void onSuccess() {
                succeeded[0] = true;
            }
            public void onDismiss() { }
            public void onFailure() { }
            public void onCancel() { }
        });
        // Type 5 goes through SinaEntryActivity rather than ShareActivity, so runShare's class
        // check does not apply; the controller is kept to deliver the reply later.
        ShareManager.share(host, "Longjing tea", "250 g, spring picking", "", LINK, 5);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<SinaEntryActivity> controller = Robolectric.buildActivity(SinaEntryActivity.class, started).setup();
        Intent weibo = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals(LINK, weibo.getStringExtra("_weibo_message_url"));

        // newIntent hands the reply to the running SinaEntryActivity the way a returning app
        // would; error code 0 is expected to count as success, call onSuccess and finish the
        // screen.
        controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertTrue(succeeded[0]);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutWeChatNothingIsSentAndTheUserIsTold() {
        // Removing WeChat after setUp registered it leads the share down the not-installed path.
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        ShareManager.share(host, "Longjing tea", "", "", LINK, 1);
        // ShareActivity starts nothing, so runShare returns null.
        assertNull(runShare(ShareActivity.class));
        // The toast uses a custom view, so its text is read from the R.id.wording TextView; the
        // expected Chinese text asks the user to install WeChat before sharing.
        TextView wording = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wording);
        assertEquals("你还没有安装微信，安装后再来分享吧！", wording.getText().toString());
    }
}
