/*
 * Single-method callback that receives the device's SuidInfo result.
 */
package com.jalnelix.android.lib.ut;

import com.fenvolin.lib.device.SuidInfo;

/**
 * Gets the device's ids once they are known (null when they could not be had).
 */
public interface DeviceInfoCallback {

    void onResult(SuidInfo suidInfo);
}
