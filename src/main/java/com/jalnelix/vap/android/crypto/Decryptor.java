/*
 * Pluggable body decryption that VapRuntime uses when an answer carries x-signkey; the default
 * returns the bytes unchanged.
 */
package com.jalnelix.vap.android.crypto;

/**
 * Decrypts a response body with the key the server names.
 */
public interface Decryptor {

    Decryptor DEFAULT = new Decryptor() {
        @Override
        public byte[] decrypt(byte[] data, String key) {
            return data;
        }
    };

    byte[] decrypt(byte[] data, String key);
}
