/*
 * Share sheet overlay that sends the file given at show time to one of three share targets through
 * a DefaultHandler. onShow builds the File and a fresh handler, and onHidden drops both. Each
 * button, and a tap on the sheet's background, hides the sheet afterwards whether or not sharing
 * ran. Showing and hiding slide the panel with a cosine-eased scroll driven by a fixed progress
 * step.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.util.share.DefaultHandler;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

import java.io.File;

public class WDIMEAlbumShareView extends WDIMEWindow<String>{

	private DefaultHandler shareHandler;
	private File shareFile;

	public WDIMEAlbumShareView(Context context)
	{
		super(context);
	}

	public WDIMEAlbumShareView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WDIMEAlbumShareView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onInit() {
		inflate(getContext(), R.layout.view_share, this);

		findViewById(R.id.ime_share_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // With no file or handler set, the tap only hides the sheet and records the click.
                // A false result from the handler shows a short toast.
                if (shareFile != null && shareHandler != null) {
                    if (!shareHandler.shareFile(shareFile))
                        Toast.makeText(getContext(), "您没有安装微信", Toast.LENGTH_SHORT).show();
                }
				hide(Boolean.TRUE);
                AnalyticsManager.trackClick("photo_share");
			}
		});

        findViewById(R.id.ime_share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareFile != null && shareHandler != null) {
                    // The file is shared together with an empty text.
                    if (!shareHandler.shareFileWithText("", shareFile))
                        Toast.makeText(getContext(), "您没有安装微信", Toast.LENGTH_SHORT).show();
                }
                hide(Boolean.TRUE);
                AnalyticsManager.trackClick("photo_share_wechat_wxtimeline");
            }
        });

		findViewById(R.id.ime_share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (shareFile != null && shareHandler != null) {
                    if (!shareHandler.shareFileToQq(shareFile))
                        Toast.makeText(getContext(), "您没有安装QQ", Toast.LENGTH_SHORT).show();
                }
				hide(Boolean.TRUE);
                AnalyticsManager.trackClick("photo_share_qq");
			}
		});


		// Tapping the sheet outside the three buttons dismisses it.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide(Boolean.TRUE);

			}
		});

		setAnimation(new ProgressTracker.ProgressUpdater() {
			@Override
			public float computeStep(float now, float target) {
				// Fixed step per millisecond, so a full 0 to 1 transition takes 250 ms.
				return 0.004f;
			}

			@Override
			public void applyValue(View view, float value) {
				// cosine easing: scrolls the panel between fully hidden and fully shown
				int y = (int) (((float) (Math.cos(Math.PI * (value + 1.0f)) / 2.0) + 0.5f - 1.0f) * view.getHeight());
				view.scrollTo(0, y);
			}
		});

	}

	@Override
	protected void onShow(String path) {
		// A null path becomes File(""), which is not null, so the buttons' null check still
		// passes.
		shareFile = new File(path != null ? path : "");
		// A new handler is built on every show, from the application context.
		shareHandler = ShareHandlers.createDefaultHandler(getContext().getApplicationContext());
	}

	@Override
	protected void onHidden() {
		// Clearing both makes later button taps skip sharing until the next show.
		shareHandler = null;
		shareFile = null;
	}
}
