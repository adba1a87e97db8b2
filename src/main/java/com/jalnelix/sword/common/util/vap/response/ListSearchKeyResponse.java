/*
 * Holds a page of search keys with an end flag and a size. Each SearchKeyResponse pairs a
 * description with an int key.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListSearchKeyResponse implements Serializable {
    public List<SearchKeyResponse> data;
    public boolean end;
    public int size;

    @Override
    public String toString() {
        return "ListSearchKeyResponse{" +
                "end=" + end +
                ", size=" + size +
                ", data=" + data +
                '}';
    }

    @Keep
    public static class SearchKeyResponse implements Serializable {
        public String desc;
        public int key;

        /**
         * The no-arg constructor lets a deserializer create the object before it fills in the
         * fields. Without it, only the two-argument constructor would exist.
         */
        public SearchKeyResponse() {
        }

        /**
         * Sets both fields at once.
         */
        public SearchKeyResponse(String desc, int key) {
            this.desc = desc;
            this.key = key;
        }

        /**
         * Prints desc in quotes and key as a number.
         */
        @Override
        public String toString() {
            return "SearchKeyResponse{" +
                    "desc='" + desc + '\'' +
                    ", key=" + key +
                    '}';
        }
    }
}
