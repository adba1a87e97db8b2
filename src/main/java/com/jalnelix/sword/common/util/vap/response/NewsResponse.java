/*
 * Holds a list of news entries with an end flag. Each WDIMENews has an id, type, title, content,
 * user id, reference URL, receive time and a hasRead flag.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class NewsResponse implements Serializable {
    public List<WDIMENews> data;
    public boolean end;

    @Override
    public String toString() {
        return "NewsResponse{" +
                "data=" + data +
                ", end=" + end +
                '}';
    }

    @Keep
    public static class WDIMENews implements Serializable {
        public String content;
        public boolean hasRead;
        /**
         * id and receiveTime are boxed Longs and may be null, while hasRead and type default to
         * false and 0.
         */
        public Long id;
        public Long receiveTime;
        public String referenceUrl;
        public String title;
        public int type;
        public String userId;

        /**
         * The order of fields in the output differs from the order in which they are declared.
         */
        @Override
        public String toString() {
            return "WDIMENews{" +
                    "id=" + id +
                    ", type=" + type +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", userId=" + userId +
                    ", receiveTime=" + receiveTime +
                    ", referenceUrl='" + referenceUrl + '\'' +
                    ", hasRead=" + hasRead +
                    '}';
        }
    }
}
