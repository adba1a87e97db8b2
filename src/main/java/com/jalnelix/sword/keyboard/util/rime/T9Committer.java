/*
 * Runs T9 simulation off the caller's thread: a lazily created singleton owns a started
 * HandlerThread whose Handler passes each posted "commit" string to RimeManager.simulateT9Input,
 * so simulations run one at a time in posting order.
 */
package com.jalnelix.sword.keyboard.util.rime;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class T9Committer {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile T9Committer instance;
	private HandlerThread thread;
	private Handler handler;

	private T9Committer() {
		thread = new HandlerThread("simulateForT9");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String commit = bundle.getString("commit");
					RimeManager.simulateT9Input(commit);
				}
			}
		};
	}

	public static T9Committer getInstance() {
		if (instance == null) {
			synchronized (T9Committer.class) {
				if (instance == null) {
					instance = new T9Committer();
				}
			}
		}
		return instance;
	}

	public synchronized void commit(String suggestion) {
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("commit", suggestion);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
