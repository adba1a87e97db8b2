/*
 * Serializable response model: a list of splash entries, each carrying an image, a link, a display
 * length and time fields, all kept as the strings the server sends.
 */
package com.jalnelix.android.lib.splash.vap.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The splash screens the server offers; the first one is used.
 */
public class SplashConfigResult implements Serializable {
    /**
     * Null until it is set by whoever fills the model.
     */
    private List<SplashConfigData> data;

    public List<SplashConfigData> getData() {
        return data;
    }

    public void setData(List<SplashConfigData> data) {
        this.data = data;
    }

    /**
     * One splash: image, jump url, seconds shown and the time window it is valid in.
     */
    public static class SplashConfigData implements Serializable {
        private String screenImg;
        private String screenUrl;
        /**
         * A string, not a number; nothing here parses or checks it.
         */
        private String screenSecond;
        /**
         * The start, end and current times are strings too, with no format checked here; comparing
         * them is left to the caller.
         */
        private String startTime;
        private String endTime;
        private String currentTime;

        public String getScreenImg() {
            return screenImg;
        }

        public void setScreenImg(String screenImg) {
            this.screenImg = screenImg;
        }

        public String getScreenUrl() {
            return screenUrl;
        }

        public void setScreenUrl(String screenUrl) {
            this.screenUrl = screenUrl;
        }

        public String getScreenSecond() {
            return screenSecond;
        }

        public void setScreenSecond(String screenSecond) {
            this.screenSecond = screenSecond;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public String toString() {
            // currentTime is left out of this text; every other field appears in quotes, and a
            // null one prints as null.
            return "SplashConfigData{screenImg='" + screenImg + "', screenUrl='" + screenUrl + "', screenSecond='"
                    + screenSecond + "', startTime='" + startTime + "', endTime='" + endTime + "'}";
        }
    }
}
