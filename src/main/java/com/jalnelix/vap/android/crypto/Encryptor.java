/*
 * Pluggable body encryption that VapRuntime uses for signed calls; the default returns the bytes
 * unchanged.
 */
package com.jalnelix.vap.android.crypto;

/**
 * Encrypts a request body with the given key.
 */
public interface Encryptor {

    Encryptor DEFAULT = new Encryptor() {
        @Override
        public byte[] encrypt(byte[] data, String key) {
            return data;
        }
    };

    byte[] encrypt(byte[] data, String key);
}
