/*
 * Contract for encrypting, decrypting and checking a signature over bytes, each call given an
 * Android Context.
 */
package com.qualator.safebox;

import android.content.Context;

/**
 * RSA with the key the native safe box gives a trusted app.
 */
public interface SafeBoxApi {

    byte[] encrypt(Context context, byte[] bytes);

    byte[] decrypt(Context context, byte[] bytes);

    boolean verify(Context context, byte[] bytes, String sign);
}
