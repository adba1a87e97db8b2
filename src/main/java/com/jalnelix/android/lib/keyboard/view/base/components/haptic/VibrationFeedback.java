/*
 * Vibrates when a view enters a state, choosing a duration from the user's vibration strength and
 * whether the tap was handled. The system Vibrator is cached weakly and fetched again only after
 * the reference is cleared.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.haptic;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.jalnelix.android.lib.keyboard.presenter.KeyboardAlpha;
import com.jalnelix.android.lib.keyboard.view.base.components.AnimatedStateView;

import java.lang.ref.WeakReference;

/**
 * 触摸反馈控制。
 */
public class VibrationFeedback implements AnimatedStateView.StateListener
{
	private WeakReference<Vibrator> vibratorRef;
	
	@Override
	public void onStateEnter(View view, boolean unhandled)
	{
		// 计算震动时长。
		long vibrationDuration;
		// On a press or a handled tap, the duration is 50 ms scaled by the user's strength setting,
		// so a setting of 0.5 gives 25 ms.
		if (!unhandled) {
			// 按设置的力度比例计算。
			vibrationDuration = (long) (50 * KeyboardAlpha.getVibrationAlpha(view.getContext(), 0));
		} else {
			// An unhandled tap gets a fixed 31 ms whenever the strength setting is above zero,
			// however small it is.
			vibrationDuration = KeyboardAlpha.getVibrationAlpha(view.getContext(), 0) > 0 ? 31 : 0;
		}

		if (vibrationDuration <= 0) {
			return;
		}
		
		// 获取震动句柄。
		Vibrator vibrator;
		if (vibratorRef == null) {
			vibrator = null;
		} else {
			vibrator = vibratorRef.get();
		}

		// The instanceof check skips a null or unexpected service, in which case nothing vibrates.
		if (vibrator == null) {
			Object candidate = view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (candidate instanceof Vibrator) {
				vibrator = (Vibrator) candidate;
				vibratorRef = new WeakReference<Vibrator>(vibrator);
			}
		}

		// 震动。
		if (vibrator != null) {
			vibrator.vibrate(vibrationDuration);
		}
	}

	@Override
	public void onStateExit(View view, boolean isCancel)
	{
	}
}
