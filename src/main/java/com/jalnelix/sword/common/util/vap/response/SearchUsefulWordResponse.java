/*
 * Holds a list of word strings in a package-private field, printed under the label data.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SearchUsefulWordResponse implements Serializable {
    List<String> datas;

    @Override
    public String toString() {
        return "SearchUsefulWordResponse{" +
                "data=" + datas +
                '}';
    }
}
