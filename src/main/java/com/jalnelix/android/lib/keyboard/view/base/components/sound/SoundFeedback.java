/*
 * Plays a skin sound file when a view enters a state, through one shared SoundPool wrapper. The
 * wrapper loads each path on first use and plays it when loading finishes, then plays it at once
 * on later presses. Whenever refresh runs from the skin notifier the wrapper registers with, it
 * drops every loaded sound and rebuilds the pool.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.sound;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.KeyboardAlpha;
import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.util.RefreshDispatcher;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;

import java.util.HashMap;
import java.util.Set;

/**
 * 声效反馈组件。
 */
@SuppressWarnings("deprecation")
public class SoundFeedback implements AnimatedStateView.StateListener
{
	private String soundPath;
	
	public SoundFeedback(String soundUri) {
		Uri uri = Uri.parse(soundUri);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String path = uri.getPath();

		if ("file".equals(scheme)) {
			soundPath = host + (path == null ? "" : path);
		}
	}
	
	@Override
	public void onStateEnter(View view, boolean unhandled)
	{
		// 音量计算。
		float volume;
		// Sound plays only on a press or a handled tap. An unhandled tap forces the volume to 0,
		// which returns early.
		if (!unhandled) {
			volume = KeyboardAlpha.getVolumeAlpha(view.getContext(), 0);
		} else {
			volume = 0;
		}
		
		if (volume <= 0) {
			return;
		}

		// 没有可用的声音文件。
		if (TextUtils.isEmpty(soundPath)) {
			return;
		}

		// 播放！
		SoundPoolHolder.instance.playOrLoad(soundPath, volume);
	}

	@Override
	public void onStateExit(View view, boolean isCancel)
	{
	}
	
	/**
	 * 负责管理支持SoundPool在版本间兼容的封装类。
	 * 具体来说，在版本号小于21时，使用SoundPool()；
	 * 在版本号大于等于21时，使用SoundPool.Builder()。
	 * 同时处理加载事件。
	 */
	protected static class SoundPoolHolder
		extends RefreshDispatcher.Refreshable
		implements SoundPool.OnLoadCompleteListener
	{
		public static SoundPoolHolder instance = new SoundPoolHolder();
		
		private HashMap<String, SoundEntry> entries;
		private SoundPool soundPool;

		private SoundPoolHolder() {
			SkinUtil.notifier.register(this);
		}

		/**
		 * Requires refresh to have run first, because entries and soundPool are only created
		 * there. A new path starts a load, stores the volume for onLoadComplete to use, and
		 * returns true. A path that is still loading returns false and plays nothing, and a loaded
		 * path plays at once.
		 */
		public boolean playOrLoad(String path, float volume)
		{
            boolean play = false;
            SoundEntry entry = entries.get(path);
			if (entry == null) {
				entry = new SoundEntry();
				entry.loaded = false;
				entry.soundId = soundPool.load(path, 1);
				entry.volume = volume;
				entries.put(path, entry);
                play = true;
			} else if (entry.loaded) {
				soundPool.play(entry.soundId, volume, volume, 0, 0, 1.0f);
                play = true;
			}
            return play;
		}

		@Override
		protected void refresh()
		{
			// The map is replaced before the old pool is released, because sound IDs from a
			// released pool no longer apply. The new pool plays at most 5 streams at once.
			entries = new HashMap<String, SoundEntry>();

			if (soundPool != null) {
				soundPool.release();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Android 5.0+ 使用SoundPool.Builder。
				soundPool = new SoundPool.Builder()
				.setMaxStreams(5)
				.setAudioAttributes(new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
					.build()
				).build();
			} else {
				// 5.0之前。
				soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
			}
			soundPool.setOnLoadCompleteListener(this);
		}

		@Override
		public void onLoadComplete(SoundPool sp, int sampleId, int status)
		{
			// Ignores callbacks from a released pool and failed loads with a nonzero status. A
			// failed entry stays unloaded, so later presses of that path stay silent.
			if (sp == soundPool && status == 0) {
				Set<String> keys = entries.keySet();
				SoundEntry entry;
				
				for (String key : keys) {
					entry = entries.get(key);
					if (entry != null && !entry.loaded && entry.soundId == sampleId) {
						entry.loaded = true;
						soundPool.play(entry.soundId, entry.volume, entry.volume, 0, 0, 1.0f);
					}
				}
			}
		}

		private static class SoundEntry
		{
			public boolean loaded;
			public int soundId;
			public float volume;
		}
	}
}
