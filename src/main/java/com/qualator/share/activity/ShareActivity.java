/*
 * Reads share parameters from the launching intent, takes over the listener and callback that
 * ShareUtil leaves in static fields, and picks a ShareChannel for the numeric scene. When there is
 * neither a ShareUtil bitmap nor an image path, it downloads the icon URL first, retrying once
 * with the saved logo, and moves the decoded bitmap to the main thread through a Handler.
 * Otherwise it shares the bitmap or path directly. doShare fills a ShareInfo and calls the
 * channel, then finishShare closes the activity and notifies the callback, except that channels 3,
 * 4 and 5 stay open when a listener is set.
 */
package com.qualator.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.share.QqSharer;
import com.qualator.share.ShareChannelFactory;
import com.qualator.share.ShareInfo;
import com.qualator.share.api.ShareCallback;
import com.qualator.share.api.ShareChannel;
import com.qualator.share.api.ShareListener;
import com.qualator.share.util.ShareUtil;
import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FrescoFetcher;

/**
 * 分享界面拉起类：根据传入的平台参数分享到对应的平台
 */
public class ShareActivity extends Activity {

	private String miniProgram;
	/**
	 * Static, so every instance reads and overwrites the same callback; finishShare calls it
	 * whenever it is set.
	 */
	public static ShareCallback callback;
	/**
	 * Limits the download fallback to a single retry with the saved logo; the failure branch of
	 * the handler sets it.
	 */
	private boolean retried = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			String url = intent.getStringExtra("jump_url");
			String iconUrl = intent.getStringExtra("image_url");
			String imagePath = intent.getStringExtra("image_path");
			String scene = intent.getStringExtra("scene");
			miniProgram = intent.getStringExtra("mini_program");
			String reportType = intent.getStringExtra("reportType");
			String reportMore = intent.getStringExtra("reportMore");
			String reportID = intent.getStringExtra("requestID");

			// Reading and then clearing the static fields hands each listener and callback to one
			// launch only; a later launch without new values sees null.
			listener = ShareUtil.shareListener;
			ShareUtil.shareListener = null;
			callback = ShareUtil.shareCallback;
			ShareUtil.shareCallback = null;

			// 场景6、7不带跳转链接
			if ("6".equals(scene)) {
				url = "";
			} else if ("7".equals(scene)) {
				url = "";
			}

			// Anything other than the exact strings "1" to "9" becomes -1; if the factory returns
			// no channel for a value, the share methods finish at once.
			int channel = parseScene(scene);
			if (TextUtils.isEmpty(iconUrl)) {
				iconUrl = ShareUtil.getSavedLogo();
			}
			// The download path is used only when there is no prepared bitmap and no local path;
			// in the other branch title, content and url are not passed on.
			if (ShareUtil.shareBitmap == null && TextUtils.isEmpty(imagePath)) {
				shareImageUrl(this, channel, iconUrl, title, content, url, reportType,
						reportMore, reportID);
			}else {
				shareBitmap(this, channel, ShareUtil.shareBitmap, reportType, reportMore, reportID,
						imagePath);
			}
		}else {
			finishShare();
		}

	}

	/**
	 * Compares exact strings only, so "10", " 3" or null all give -1.
	 */
	private int parseScene(String scene) {
		if ("1".equals(scene)) {
			return 1;
		}else if("2".equals(scene)) {
			return 2;
		}else if("3".equals(scene)) {
			return 3;
		}else if("4".equals(scene)) {
			return 4;
		}else if("5".equals(scene)) {
			return 5;
		}else if("6".equals(scene)) {
			return 6;
		}else if("7".equals(scene)) {
			return 7;
		}else if("8".equals(scene)) {
			return 8;
		}else if("9".equals(scene)) {
			return 9;
		}
		return -1;
	}

	/**
	 * 分享bitmap
	 */
	private void shareBitmap(Context context, int channel, Bitmap iconBitmap, String reportType,
			String reportMore, String reportID, String imagePath) {
		ShareChannel shareChannel = new ShareChannelFactory().getChannel(channel);
		if (shareChannel == null) {
			finishShare();
			return;
		}
		if (listener != null) {
			shareChannel.setListener(listener);
		}
		// Text fields are passed as empty strings, so this share carries only the bitmap or the
		// image path.
		doShare(context, shareChannel, "", "", "", "", iconBitmap, reportType, reportMore, reportID, channel, imagePath);
	}

	/**
	 * 分享后台链接，优先先下载图片再分享
	 */
	private void shareImageUrl(Context context, int channel, String iconUrl, String title, String content,
			String url, String reportType, String reportMore, String reportID) {

		ShareChannel shareChannel = new ShareChannelFactory().getChannel(channel);
		if (shareChannel == null) {
			finishShare();
			return;
		}
		if (listener != null) {
			shareChannel.setListener(listener);
		}

		// A Handler built without a Looper binds to the calling thread's looper, so messages 100
		// and 101 are handled on the thread that runs onCreate. Each call replaces the field, so
		// the retry's fetch posts to the new handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 100:
						Bitmap bitmap = (Bitmap) msg.obj;
						// Skips the share if the activity is already closing by the time the
						// bitmap arrives.
						if (!isFinishing()) {
							doShare(context, shareChannel, title, content, url, iconUrl, bitmap, reportType, reportMore, reportID, channel, "");
						}
						break;
					case 101:
						// First failure: set retried and start again with the saved logo. Second
						// failure: toast and finish. For example, a bad URL gives 101, retried
						// becomes true, the logo is fetched, and if that also fails the toast is
						// shown.
						if (retried) {
							if (!isFinishing()) {
								ShareUtil.makeToast(ShareActivity.this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
								finishShare();
							}
						}else {
							retried = true;
							shareImageUrl(context, channel, ShareUtil.getSavedLogo(), title, content, url, reportType, reportMore, reportID);
						}
						break;
				}
				super.handleMessage(msg);
			};
		};

		// With an empty URL or an unavailable channel nothing is downloaded, and the share goes
		// ahead with a null bitmap and only the URL string.
		if (!TextUtils.isEmpty(iconUrl) && shareChannel.isAvailable()) {
			try {
				final FetchCallback callback = new FetchCallback() {
					@Override
					public void onSuccess(String id, Bitmap picture) {
						//成功回调
						Message message = new Message();
						message.what = 100;
						// Bitmap.copy gives the handler its own bitmap instead of the one the
						// fetcher passed to the callback.
						Bitmap bitmap = picture.copy(picture.getConfig(), picture.isMutable());
						message.obj = bitmap;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(String id) {
						//失败回调
						Message message = new Message();
						message.what = 101;
						handler.sendMessage(message);
					}

					@Override
					public void onCancel(String id) {
						//取消回调
						if (!isFinishing()) {
							// A cancelled fetch closes the activity directly, without a share or a
							// toast.
							finishShare();
						}
					}
				};

				FetchRequestBuilder.forUri(Uri.parse(iconUrl))
						.setCallback(callback)
						.setFetcher(new FrescoFetcher())
						.setDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
						.build()
						.start();
				
			}catch (Exception e) {
				// An exception while building or starting the request ends the share with a toast,
				// without the logo retry.
				finishShare();
				log.error("WdImageFetch", e);
				ShareUtil.makeToast(ShareActivity.this, "下载图片失败，请再试一下", Toast.LENGTH_SHORT).show();
			}
		}else {
			doShare(context, shareChannel, title, content, url, iconUrl, null, reportType, reportMore, reportID, channel, "");
		}
	}

	private Handler handler;
	private static final Logger log = LoggerFactory.create("ShareActivity");
	ShareListener listener;

	private void doShare(Context context, ShareChannel shareChannel, String title, String content, String url, String iconUrl, Bitmap icon, String reportType,
			String reportMore, String reportID, int channel, String imagePath) {
		// reportMore is stored as reqId and reportID as id; the same bitmap serves as both image
		// and thumbnail.
		ShareInfo info = new ShareInfo();
		info.type = reportType;
		info.reqId = reportMore;
		info.id = reportID;
		info.title = title;
		info.description = content;
		info.jumpUrl = url;
		info.imageUrl = iconUrl;
		info.image = icon;
		info.thumbImage = icon;
		info.imagePath = imagePath;
		info.miniProgramPath = miniProgram;
		shareChannel.share(context, info, channel);
		Log.e("shareInfo", "" + info.toString());
		// Without a listener the activity always closes right after share returns; with one,
		// channels 3, 4 and 5 leave it open.
		if (listener == null) {
			finishShare();
		}else {
			if (channel == 5 || channel == 3 || channel == 4) {
				// 有监听时渠道3、4、5不在此处结束
			}else {
				finishShare();
			}
		}
	}

	/**
	 * finish() runs first, then onFinished on the static callback if one is set; each call
	 * notifies it again.
	 */
	public void finishShare() {
		finish();
		if (callback != null) {
			callback.onFinished();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when QqSharer.tencent is set is the result forwarded to com.tencent.tauth.c.a, with
		// a handler whose three methods do nothing.
		if (QqSharer.tencent != null) {//qq分享回调
			com.tencent.tauth.c.a(requestCode, resultCode, data, new com.tencent.tauth.b() {
				@Override
				public void onComplete(Object o) {

				}

				@Override
				public void onError(com.tencent.tauth.d error) {

				}

				@Override
				public void onCancel() {

				}
			});
		}

	}

}
