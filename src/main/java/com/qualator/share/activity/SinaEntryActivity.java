/*
 * Shares to Weibo from the launching intent: onCreate gets weiboApi from m.a with
 * ShareUtil.weiboAppKey, passes the intent to it, and reads the share fields from the same intent.
 * If an image URL is given, the image is downloaded and the flow resumes on the main thread
 * through a Handler. Otherwise buildShareInfo runs at once: it stores a ShareInfo, reports a click
 * event and calls sendWeiboShare to build and send the request. Results come back through a(c),
 * which informs the listener taken from ShareUtil and finishes; onNewIntent passes later intents
 * to weiboApi with this activity.
 */
package com.qualator.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.sina.weibo.sdk.a.j;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.g;
import com.sina.weibo.sdk.api.share.i;
import com.sina.weibo.sdk.api.share.m;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.share.R;
import com.qualator.share.ShareInfo;
import com.qualator.share.api.ShareListener;
import com.qualator.share.util.ShareUtil;
import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FrescoFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 新浪分享回调
 */
public class SinaEntryActivity extends Activity implements e.a_2 {

	private Logger log = LoggerFactory.create("SinaEntryActivity");
	// 微博分享 API 实例
	private f weiboApi;

	/**
	 * Set only by buildShareInfo; reportShare and sendWeiboShare read it, so it must be built
	 * before either runs.
	 */
	private ShareInfo  shareInfo;

	/**
	 * @see {@link Activity#onCreate}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接收微客户端博请求的数据。
		shareFromIntent();
	}

	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Creates weiboApi here if onCreate did not, for example because an exception skipped it.
		if (weiboApi == null) {
			weiboApi = m.a(this, ShareUtil.weiboAppKey);
		}
		weiboApi.a(intent, this);
	}

	private void shareFromIntent() {
		// Any exception in this block is caught and ignored, and the activity stays open.
		try {
			if (getIntent() != null) {
				weiboApi = m.a(this, ShareUtil.weiboAppKey);
				// 处理微博返回的结果
				weiboApi.a(getIntent(), this);

				Intent intent = getIntent();
				String title = intent.getStringExtra("title");
				String content = intent.getStringExtra("content");
				String url = intent.getStringExtra("jump_url");
				String iconUrl = intent.getStringExtra("image_url");
				String reportType = intent.getStringExtra("reportType");
				String reportMore = intent.getStringExtra("reportMore");
				String reportID = intent.getStringExtra("requestID");

				// The listener is taken once and the static field cleared; ShareUtil.shareCallback
				// is not read here.
				listener = ShareUtil.shareListener;
				ShareUtil.shareListener = null;

				loadAndShare(iconUrl, title, content, url, reportType,
						reportMore, reportID);
			}else {
				this.finish();
			}
		} catch (Exception e) {
		}
	}

	private void loadAndShare(final String iconUrl, final String title, final String content,
							  final String url, final String reportType, final String reportMore, final String reportID) {
		
		// Bound to the looper of the thread that calls onCreate, so buildShareInfo and the failure
		// toast run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					Bitmap bitmap = (Bitmap) msg.obj;
					if (!SinaEntryActivity.this.isFinishing()) {
						buildShareInfo(title, content, url, iconUrl, bitmap, reportType, reportMore, reportID);
					}
					break;
					
				// A failed download finishes with a toast; there is no retry with a fallback
				// image.
				case 101:
					if (!SinaEntryActivity.this.isFinishing()) {
						finish();
						ShareUtil.makeToast(SinaEntryActivity.this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
					}
					break;
				}

				super.handleMessage(msg);
			}
		};
		
		if (!TextUtils.isEmpty(iconUrl)) {
			try {
				final FetchCallback callback = new FetchCallback() {
					@Override
					public void onSuccess(String id, Bitmap picture) {
						Message message = new Message();
						message.what = 100;
						// The fetched bitmap is passed on as it is, without a copy.
						message.obj = picture;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(String id) {
						Message message = new Message();
						message.what = 101;
						handler.sendMessage(message);
					}

					@Override
					public void onCancel(String id) {
						// A cancelled fetch closes the activity without sharing or showing a
						// toast.
						if (!SinaEntryActivity.this.isFinishing()) {
							finish();
						}
					}
				};

				FetchRequestBuilder.forUri(Uri.parse(iconUrl))
						.setCallback(callback)
						.setFetcher(new FrescoFetcher())
						.build()
						.start();
			}catch (Exception e) {
				finish();
				ShareUtil.makeToast(SinaEntryActivity.this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
			}
		}else {
			// With no URL the share goes ahead with a null bitmap, and sendWeiboShare then uses
			// the bundled icon as the thumbnail.
			buildShareInfo(title, content, url, iconUrl, null, reportType, reportMore, reportID);
		}
	}
	
	private Handler handler;
	
	private void buildShareInfo(String title, String content, String url, final String iconUrl, Bitmap thumbBitmap,
			String reportType, String reportMore, String reportID) {
		shareInfo = new ShareInfo();
		shareInfo.type = reportType;
		shareInfo.reqId = reportMore;
		shareInfo.id = reportID;
		shareInfo.title = title;
		shareInfo.description = content;
		shareInfo.jumpUrl = url;
		shareInfo.imageUrl = iconUrl;
		shareInfo.image = thumbBitmap;
		shareInfo.thumbImage = thumbBitmap;
		if (LogConfig.isEnabled()) {
			Log.e("shareInfo", "" + shareInfo.toString());
		}
		
		// Reporting comes before sending, so the event is committed even when sendWeiboShare stops
		// at one of its toasts.
		reportShare();
		sendWeiboShare();
	}
	
	private boolean sendWeiboShare() {
		boolean success;
		// If weiboApi.a() or weiboApi.b() returns false, a toast is shown and success is false;
		// nothing is sent and the activity is not finished here.
		if (!weiboApi.a()) {
			ShareUtil.makeToast(SinaEntryActivity.this, "你还没有安装微博，安装后再来分享吧！",
					Toast.LENGTH_SHORT).show();
			success = false;
		}else if (!weiboApi.b()) {
			ShareUtil.makeToast(SinaEntryActivity.this, "您的微博客户端版本过低，请升级到最新版本!",
					Toast.LENGTH_SHORT).show();
			success = false;
		}else {
			weiboApi.d();
			
			String title = shareInfo.title;
			String summary = shareInfo.description;
			
			// Long text is cut to its first characters; for example, a 600-character title keeps
			// characters 0 to 511.
			if (title != null && title.length() > 512) {
				title = title.substring(0, 512);
			}
			if (summary != null && summary.length() > 1024) {
				summary = summary.substring(0, 1024);
			}
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.d_3 = title;
			mediaObject.e = summary;
			mediaObject.c = j.a();
			mediaObject.a = shareInfo.jumpUrl;
			
			Bitmap thumbBitmap = shareInfo.thumbImage;
			// A missing thumbnail falls back to R.drawable.share_icon_sina; one wider than 200 is
			// scaled with 200 as the target. The result goes to ShareUtil.compressToMaxKb with
			// 16.0.
			if (thumbBitmap == null) {
				Drawable drawable = getResources().getDrawable(R.drawable.share_icon_sina);
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				thumbBitmap = bitmapDrawable.getBitmap();
			}else if (thumbBitmap.getWidth() > 200) {
				thumbBitmap = ShareUtil.scaleBitmap(thumbBitmap, 200);
			}
			mediaObject.f = ShareUtil.compressToMaxKb(thumbBitmap, 16.0);
			
			// Two request shapes: when weiboApi.c() returns at least 10351 and an image exists, a
			// b message carries optional text, the image and the web page. Otherwise an a_2
			// message carries only the web page.
			if (weiboApi.c() >= 10351 && shareInfo.image != null) {
				// 初始化微博的分享消息
		        com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();  
		        if (!TextUtils.isEmpty(summary)) {
		        	TextObject textObject = new TextObject();
					textObject.g = summary;
					weiboMessage.a = textObject;
				}
		        if (shareInfo.image != null) {
		        	int width = shareInfo.image.getWidth();
		        	// Width is capped at 640 before scaling: 1080 becomes 640, while 480 stays
		        	// 480.
		        	if (width > 640) {
		        		width = 640;
		        	}
					Bitmap imageBitmap = ShareUtil.scaleBitmap(shareInfo.image, width);
					ImageObject imageObject = new ImageObject();
					imageObject.a(imageBitmap);
					weiboMessage.b = imageObject;
				}

				weiboMessage.c = mediaObject ; 
				
				i request = new i();  
		        // The request's a field is the current time in milliseconds as a string.
		        request.a = String.valueOf(System.currentTimeMillis()); 
		        request.b = weiboMessage ;
		        
		        success = weiboApi.a(SinaEntryActivity.this, request);
			} else {
				com.sina.weibo.sdk.api.a_2 multimessage = new com.sina.weibo.sdk.api.a_2();
		        multimessage.a = mediaObject ; 
		        g request = new g ();  
		        request.a = String.valueOf(System.currentTimeMillis()); 
		        request.b = multimessage ; 
		        success = weiboApi.a(SinaEntryActivity.this, request);
			}
		}
		
		return success;
	}
	
	// 分享结果回调
	@Override
	public void a(c baseResp) {
		// b values 0, 1 and 2 call onSuccess, onCancel and onFailure, each followed by finish; a
		// null response or any other value leaves the activity open and the listener uninformed.
		if (baseResp != null) {
			switch (baseResp.b) {
			case 0:
				if (listener != null) {
					listener.onSuccess();
				}
				finish();
				break;
			case 1:
				if (listener != null) {
					listener.onCancel();
				}
				finish();
				break;
			case 2:
				if (listener != null) {
					listener.onFailure();
				}
				finish();
				break;
			}
		}
	}
	
	private ShareListener listener;
	// 分享埋点
	private void reportShare() {
		try {
			// Reporting happens only when ShareUtil.reportEnabled is set or the app name is "wdbuyer";
			// an exception, such as a null app name, is only logged.
			if (ShareUtil.reportEnabled || ShareUtil.appName.equals("wdbuyer")) {
				Map<String, String> properties = new HashMap<String, String>();
				// The event carries shareInfo.id, shareInfo.type and the Weibo channel under
				// ShareUtil's key names.
				properties.put(ShareUtil.keyId, shareInfo.id);
				properties.put(ShareUtil.keyFrom, shareInfo.type);
				properties.put(ShareUtil.keyChannel, ShareUtil.channelWeibo);
				WDUT.commitClickEvent(ShareUtil.clickEventName, properties);
			}
		} catch (Exception e) {
			log.debug("not init app reporter" + e.toString());
		}
		// The debug line is written only while LogConfig is enabled.
		if (LogConfig.isEnabled()) {
			log.debug("share to " + ShareUtil.channelWeibo + "." + shareInfo.toString());
		}
	}
}
