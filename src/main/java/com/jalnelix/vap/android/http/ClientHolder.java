/*
 * Volatile reference to the OkHttpClient that VapRuntime reads on each call, so setClient swaps
 * the client for every later call.
 */
package com.jalnelix.vap.android.http;

import okhttp3.OkHttpClient;

/**
 * Holds the current OkHttpClient, so callers keeping the holder see a rebuilt client.
 */
public class ClientHolder {

    private volatile OkHttpClient client;

    public ClientHolder(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }
}
