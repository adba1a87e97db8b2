/*
 * Bean for the server's reply to one uploaded part. It holds the part id.
 */
package com.qualator.upload.model;

/**
 * The reply to one uploaded part.
 */
public class PartResult {

    private int partId;

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    @Override
    public String toString() {
        // fastjson serialises the object through its getters, for example {"partId":3}.
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
