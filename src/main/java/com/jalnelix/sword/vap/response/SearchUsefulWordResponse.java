/*
 * Wraps a list of strings returned by a useful-word search.
 */
package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SearchUsefulWordResponse implements Serializable {

    /**
     * Package-private, so only code in this package can read it directly.
     */
    List<String> datas;

    @Override
    public String toString() {
        // The list is labelled data here; a null list prints as data=null.
        return "SearchUsefulWordResponse{" +
                "data=" + datas +
                '}';
    }
}
