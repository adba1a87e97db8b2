/*
 * Loading overlay for the album panel that inflates a cycling loading view and ignores both show
 * and hide.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.business.album.view.AlbumLoadView;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;

public class WDIMEAlbumLoadingView extends WDIMEWindow<String> {

	public WDIMEAlbumLoadingView(Context context)
	{
		super(context);
	}

	public WDIMEAlbumLoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WDIMEAlbumLoadingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onInit() {
		// Being clickable makes the overlay take touches itself, so taps do not reach the views
		// under it while it is up.
		setClickable(true);
		inflate(getContext(), R.layout.view_album_loading, this);

		AlbumLoadView albumLoadView = (AlbumLoadView)this.findViewById(R.id.view_album_tab_loading);
		// The cycle is set once here and is never changed on show.
		albumLoadView.setCycle(1500);

	}

	/**
	 * The String state passed in is not used.
	 */
	@Override
	protected void onShow(String state) {

	}

	@Override
	protected void onHidden() {

	}
}
