/*
 * Plays a platform key-click sound effect through AudioManager at the user's volume ratio when a
 * view enters a state. setSoundEffect chooses the effect type, and the AudioManager is cached
 * weakly and looked up again once the reference is cleared.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.sound;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.KeyboardAlpha;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;

import java.lang.ref.WeakReference;

/**
 * 按钮声效。
 */
public class AudioFeedback implements AnimatedStateView.StateListener
{
	private int soundEffect;
	private WeakReference<AudioManager> managerRef;
	
	public AudioFeedback()
	{
		// Uses the standard key sound until setSoundEffect picks another.
		soundEffect = AudioManager.FX_KEYPRESS_STANDARD;
	}
	
	/** @param effect 1: 删除键, 2: 空格键, 3: 回车键, 其他: 标准按键 */
	public void setSoundEffect(int effect)
	{
		// Resets to standard first, so any value other than 1, 2 or 3, including 0 or a negative,
		// falls back to the standard key sound.
		soundEffect = AudioManager.FX_KEYPRESS_STANDARD;

		switch (effect) {
			case 1:
				soundEffect = AudioManager.FX_KEYPRESS_DELETE;
				break;
			case 2:
				soundEffect = AudioManager.FX_KEYPRESS_SPACEBAR;
				break;
			case 3:
				soundEffect = AudioManager.FX_KEYPRESS_RETURN;
				break;
		}
	}
	
	@Override
	public void onStateEnter(View view, boolean unhandled)
	{
		float volume;
		// Only a press or a handled tap plays, at the user's volume ratio. Zero skips the call.
		if (!unhandled) {
			volume = KeyboardAlpha.getVolumeAlpha(view.getContext(), 0);
		} else {
			volume = 0;
		}
		
		if (volume <= 0) {
			return;
		}
		
		AudioManager audioManager;
		if (managerRef == null) {
			audioManager = null;
		} else {
			audioManager = managerRef.get();
		}

		// The manager is fetched lazily on the first play or after the weak reference is cleared;
		// if the service is missing, the press stays silent.
		if (audioManager == null) {
			Object candidate = view.getContext().getSystemService(Context.AUDIO_SERVICE);
			if (candidate instanceof AudioManager) {
				audioManager = (AudioManager) candidate;
				managerRef = new WeakReference<AudioManager>(audioManager);
			}
		}

		if (audioManager != null) {
			audioManager.playSoundEffect(soundEffect, volume);
		}
	}

	@Override
	public void onStateExit(View view, boolean isCancel)
	{
	}
}
