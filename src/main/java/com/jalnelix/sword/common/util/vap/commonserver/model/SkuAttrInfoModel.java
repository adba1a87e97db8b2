/*
 * Serializable data holder whose fields are public, so callers may read or set them directly and
 * the getters are only a convenience.
 */
package com.jalnelix.sword.common.util.vap.commonserver.model;

import java.io.Serializable;
import java.util.List;

/**
 * One combination of attribute value ids and the SKU it stands for.
 */
public class SkuAttrInfoModel implements Serializable {
    public List<String> attrIds;

    public SkuModel attrInfo;

    public List<String> getAttrIds() {
        return attrIds;
    }

    public SkuModel getAttrInfo() {
        return attrInfo;
    }
}
