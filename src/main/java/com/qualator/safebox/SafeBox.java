/*
 * Wraps RSA encryption, decryption and signature checks around a public key string returned by
 * DefaultSecurityConfig's native getPublicKey. The constructor loads the "safe_box" native
 * library, and it is the only place here that does so, so it must run before
 * DefaultSecurityConfig's native methods are called. Every exception is printed and swallowed, so
 * callers get null or false instead.
 */
package com.qualator.safebox;

import android.content.Context;
import android.text.TextUtils;

import com.getkeepsafe.relinker.ReLinker;
import com.fenvolin.AppInfo;
import com.qualator.safebox.codec.ByteCodec;
import com.qualator.safebox.security.DefaultSecurityConfig;
import com.qualator.safebox.security.crypto.RsaUtil;

import java.security.PublicKey;
import java.security.Signature;

public class SafeBox implements SafeBoxApi {

	private static boolean loaded = false;

	public SafeBox() {
		super();
		loadLibrary(AppInfo.getApplication());
	}

	@Override
	public byte[] encrypt(Context context, byte[] bytes) {
		try {
			String pk = DefaultSecurityConfig.getPublicKey(context);
			// A null or empty key falls through to the trust check. Trusted or not, this path ends
			// at the null return below; the untrusted case only adds a printed exception.
			if (pk != null && !TextUtils.isEmpty(pk)) {
				return RsaUtil.encrypt(bytes, RsaUtil.getPublicKey(pk));
			} else {
				if(!isTrusted(context)) {
					throw new Exception("error sign key for your apk");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public byte[] decrypt(Context context, byte[] bytes) {
		try {
			String pk = DefaultSecurityConfig.getPublicKey(context);
			if (pk != null && !TextUtils.isEmpty(pk)) {
				return RsaUtil.decrypt(bytes, RsaUtil.getPublicKey(pk));
			} else {
				if(!isTrusted(context)) {
					throw new Exception("error sign key for your apk");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isTrusted(Context context) {
		return DefaultSecurityConfig.canTrust(context);
	}

	@Override
	public boolean verify(Context context, byte[] bytes, String sign) {
		boolean b_ret = false;
		try {
			PublicKey pubKey = RsaUtil.getPublicKey(DefaultSecurityConfig.getPublicKey(context));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(bytes);
			b_ret = signature.verify(ByteCodec.decode(sign));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_ret;
	}

	private synchronized void loadLibrary(Context context) {
		if (loaded)
			return;

		ReLinker.loadLibrary(context, "safe_box");
		// The flag is set only after ReLinker returns. A failed load therefore throws out of the
		// constructor, and a later SafeBox tries the load again.
		loaded = true;
	}
}
