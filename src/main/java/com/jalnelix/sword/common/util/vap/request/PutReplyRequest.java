/*
 * Holds a list of Category entries, each one a name with a list of words. Category prints both in
 * toString, while the outer class keeps the toString it inherits from Object.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class PutReplyRequest implements Serializable{
    public List<Category> data;

    @Keep
    public static class Category implements Serializable{
        public String name;
        public List<String> words;

        @Override
        public String toString() {
            return "Category{" +
                    "name='" + name + '\'' +
                    ", words=" + words +
                    '}';
        }
    }
}
