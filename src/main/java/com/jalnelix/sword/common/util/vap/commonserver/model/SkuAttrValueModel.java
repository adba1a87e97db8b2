/*
 * Pairs one attribute title with a list of SkuValueModel entries; GetItemInfoResp.attrList holds a
 * list of these. The public fields and the accessors refer to the same values.
 */
package com.jalnelix.sword.common.util.vap.commonserver.model;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.List;

public class SkuAttrValueModel extends BaseRequest implements Serializable {
    public String attrTitle;

    public List<SkuValueModel> attrValues;

    public String getAttrTitle() {
        return attrTitle;
    }

    public void setAttrTitle(String attrTitle) {
        this.attrTitle = attrTitle;
    }

    public List<SkuValueModel> getAttrValues() {
        return attrValues;
    }

    public void setAttrValues(List<SkuValueModel> attrValues) {
        this.attrValues = attrValues;
    }
}
