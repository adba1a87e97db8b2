/*
 * Ties the Rime engine and the handwriting service to the lifetime of the input service. On create
 * the engine is prepared and the handwriting service is bound. Each time the keyboard window
 * hides, the engine session restarts and handwriting recognition runs. Destroy syncs user data,
 * clears handwriting data and unbinds, while a configuration change shuts the engine down after
 * the superclass has handled it.
 */
package com.jalnelix.sword.keyboard;

import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.android.lib.handwrite.service.WDHandWriteService;
import com.jalnelix.android.lib.ime.RimeFiles;
import com.jalnelix.sword.common.util.HandWriteManager;
import com.jalnelix.sword.keyboard.util.rime.RimeManager;

public class RimeService extends BaseService {

	@Override
	public void onCreate() {

		super.onCreate();

		// the engine's shared data (the stroke dictionary) from the assets to its data directory
		RimeFiles.copyRimeAssets(this, false, false);
		RimeManager.init(this);

		WDHandWriteService.bind(getApplicationContext(), false);
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
	}

	@Override
	public void onWindowShown() {

		super.onWindowShown();
	}

	@Override
	public void onWindowHidden() {

		super.onWindowHidden();

		// Closing and reopening gives the next showing of the keyboard a fresh engine session.
		RimeManager.closeSession();
		RimeManager.startSession();

		HandWriteManager.getInstance(RimeService.this).recognizeImage();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		RimeManager.syncUserData();

		HandWriteManager.getInstance(RimeService.this).clearData();

		WDHandWriteService.unbind(getApplicationContext());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		RimeManager.shutdown();
	}
}
