/*
 * Stand-in for the Tencent location SDK (not served): a location fix as the SDK reports it.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();
}
