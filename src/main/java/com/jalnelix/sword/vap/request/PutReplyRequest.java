package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 快捷回复需要实现快捷回复分类的创建、编辑和删除操作。
 */
@Keep
public class PutReplyRequest implements Serializable {

    /**
     * Public, as the JSON library sends only public fields or those with a getter.
     */
    public List<Category> data;

    @Keep
    public static class Category implements Serializable {

        public List<String> words;
        public String       name;

        @Override
        public String toString() {
            return "Category{"
                    + "name='"
                    + name
                    + '\''
                    + ", words="
                    + words
                    + '}';
        }
    }
}
