/*
 * Holds the input of modifyCart: a buyer id, wduss, an id, a count string, a log id and an int
 * current number. The fields are package-private, so code outside this package reads and writes
 * them only through the getters and setters.
 */
package com.jalnelix.sword.common.util.vap.commonserver.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class ModifyQuantityProxyReqDTO extends BaseRequest implements Serializable {
    String buyerId;
    String wduss;
    String id;
    String count;
    String logid;
    /**
     * Sent under the key current_num; as an int it is 0 when never set, while count is a string
     * and stays null.
     */
    @JSONField(name = "current_num")
    int currentNum;

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getWduss() {
        return wduss;
    }

    public void setWduss(String wduss) {
        this.wduss = wduss;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }
}
