/*
 * Serializable holder with public fields and plain getters; img may be null when a value has no
 * picture, and nothing here checks it.
 */
package com.jalnelix.sword.common.util.vap.commonserver.model;

import java.io.Serializable;

/**
 * One selectable value of an attribute group, with its id and optional image.
 */
public class SkuValueModel implements Serializable {
    public String attrId;

    public String attrValue;

    public String img;

    public String getAttrId() {
        return attrId;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getImg() {
        return img;
    }
}
