/*
 * Location adapter that keeps the Context it is given and a LocationProvider.Helper, and nests a
 * serializable holder for a last known location. Its static block refuses to load the class unless
 * the Tencent location SDK is on the classpath.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocationManager;
import com.jalnelix.android.lib.adaptee.LocationProvider;

import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class TencentLocate implements LocationProvider {

    private LocationProvider.Helper helper = new LocationProvider.Helper();
    // Stored exactly as passed, not converted to the application context.
    private Context context;

    public TencentLocate(Context context) {
        this.context = context;
    }

    static class GpsManager {
        /**
         * Plain data holder with public mutable fields. Numbers stay 0.0 and strings stay null
         * until they are set.
         */
        public static class LastKnownLocation implements Serializable {
            public double longitude;
            public double latitude;
            public double altitude;
            public double accuracy;
            public String nation;
            public String province;
            public String city;
            public String cityCode;
            public String district;
            public String town;
            public String village;
            public String street;
            public String streetNo;
            public String address;

            /**
             * Lists every field in declaration order, with strings in single quotes, so a null
             * string appears as 'null'.
             */
            @Override
            public String toString() {
                return "LastKnownLocation{" +
                        "longitude=" + longitude +
                        ", latitude=" + latitude +
                        ", altitude=" + altitude +
                        ", accuracy=" + accuracy +
                        ", nation='" + nation + '\'' +
                        ", province='" + province + '\'' +
                        ", city='" + city + '\'' +
                        ", cityCode='" + cityCode + '\'' +
                        ", district='" + district + '\'' +
                        ", town='" + town + '\'' +
                        ", village='" + village + '\'' +
                        ", street='" + street + '\'' +
                        ", streetNo='" + streetNo + '\'' +
                        ", address='" + address + '\'' +
                        '}';
            }
        }
    }

    static {
        // Referencing TencentLocationManager.class while this class initializes makes a missing
        // SDK fail here, with a message naming what to add.
        try {
            Class<TencentLocationManager> tencentLocationManagerClass = TencentLocationManager.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile tencent location sdk");
        }
    }
}
