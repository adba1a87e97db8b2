/*
 * Shows one remote picture and, once it has loaded, sizes a backing card view to the picture's
 * fitted size. setContent hands the URL to the image view together with a listener. When the final
 * image arrives, the listener measures the image view's padded content box, scales the picture
 * into it with its aspect ratio kept, gives the card exact layout params and makes it visible.
 */
package com.jalnelix.sword.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.WDIMEImageView;

public class WDIMEMsgDetailUnit extends FrameLayout {

    WDIMEImageView picView;//fresco 图片
    View cardView;//fresco 图片背景

	public WDIMEMsgDetailUnit(Context context) {
		this(context, null);
	}

	public WDIMEMsgDetailUnit(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WDIMEMsgDetailUnit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_fx_msg_detail_unit, this);
		cardView = findViewById(R.id.view_msg_detail_card);
		picView = (WDIMEImageView) findViewById(R.id.rdv_ime_msg_pic);
		setBackgroundColor(Color.parseColor("#F0FFFFFF"));
	}

	public void setContent(String picUrl) {
		picView.setImageUrl(picUrl, new BaseControllerListener() {
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
				adjustCardSize(id, (ImageInfo)imageInfo , animatable);
			}

			// Fits the picture inside the padded bounds; comparing cross products avoids division.
			// E.g. bounds 300x400 and a 600x400 picture give 300*400 < 600*400, so the width
			// fills: 300 wide and 300*400/600 = 200 high.
			public void adjustCardSize(String id, ImageInfo imageInfo, Animatable animatable) {
				if(imageInfo == null)
					return ;

				int width = imageInfo.getWidth();
				int height = imageInfo.getHeight();
				int boundWidth = picView.getWidth() - picView.getPaddingLeft() - picView.getPaddingRight();
				int boundHeight = picView.getHeight() - picView.getPaddingTop() - picView.getPaddingBottom();
				// Skips sizing when the image view is not laid out yet or the image reports no
				// size, leaving the card as it was.
				if(width <= 0 || height <= 0 || boundWidth <= 0 || boundHeight <= 0) return;

				//图片较宽就宽铺满，图片较高就高铺满。
				int realWidth;
				int realHeight;
				if(boundWidth * height < width * boundHeight) {
					realWidth = boundWidth;
					realHeight = realWidth * height / width;
				} else {
					realHeight = boundHeight;
					realWidth = realHeight * width / height;
				}

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realWidth, realHeight);
				cardView.setLayoutParams(lp);
				if(cardView.getVisibility() != View.VISIBLE) {
					cardView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
