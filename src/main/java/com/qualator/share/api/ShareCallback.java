/*
 * Lets a caller learn, through a single method, that the share screen is gone.
 */
package com.qualator.share.api;

/**
 * Told when the share screen has ended.
 */
public interface ShareCallback {

    void onFinished();
}
