/*
 * Holds two lists: banners with title, description, image and URL strings, and stat entries with a
 * name, a value string, a reference URL and an int type.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class HomeIndexResponse implements Serializable {
    public List<HomeBanner> banners;
    /**
     * Each stat value is kept as a string, not a number.
     */
    public List<HomeDataReportItem> stats;

    public static class HomeBanner implements Serializable {
        public String bannerDesc;
        public String bannerImg;
        public String bannerTitle;
        public String bannerUrl;
    }

    public static class HomeDataReportItem implements Serializable {
        public String name;
        public String refUrl;
        public int type;
        public String value;
    }
}
